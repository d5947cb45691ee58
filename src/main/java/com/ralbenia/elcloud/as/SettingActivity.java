/*
 * Shows the settings screen: it loads account, server, display and, in debug builds, maintenance
 * values from the shared preferences into the layout's widgets, then on Save validates them and
 * writes them back through PreferenceManager. onCreate picks the layout by Options.PRODUCT_TYPE,
 * then initialize binds and fills the widgets and createEvent wires the Save button; initialize
 * must run first because validateInput and saveSetting read the fields it assigns. validateInput
 * returns 0, a negative code that blocks saving, or a positive code for an empty port, which
 * saveSetting answers with a message and a default port instead of saving. The debug widgets are
 * bound only when Log.LEVEL is DEBUG or lower, so a null debugCheck tells saveSetting which save
 * overload to call.
 */
package com.ralbenia.elcloud.as;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.common.MobileUtility;
import com.ralbenia.elcloud.common.PreferenceManager;
import com.ralbenia.elcloud.fbie.FBNewAccountActivity;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Options;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * SettingActivity는 계정과 서버 정보 설정을 위한 설정창 화면을 뜻함.
 * 해당 프로그램에서 [설정]이라 명명한 Activity를 의미함
 */
public class SettingActivity extends Activity {

    
    private final String 				TAG = "SettingActivity";
    

    /** 사용자가 선택하게 되는 해상도 값  */
    private Spinner resolutionSpinner;
    
    /** 화면 모드 라디오 버튼 값  */
    private RadioGroup screenMode;
    
    /** Settings ShardPrefrences  */
    private SharedPreferences prefs = null;
    
    /** 화면 유지 / 디스크 매핑 토글 버튼  */
    private ToggleButton keepOnScreen,diskMapping;

    /** spinner resolution Index  */
    private int resolutionIdx = 0;
    
    /** 설정-서버정보설정 option  */
    private EditText serverIp, serverPort;
    
    /** 언어 변경 여부 */
    private boolean isChangeLang = false;
    
    /** 유지보수 옵션 */
    private CheckBox debugCheck = null;
    
    /** 유지보수 옵션 */
    private EditText debug_ServerIp = null;
    
    /** 유지보수 옵션 */
    private EditText debug_ServerPort = null;
    
    /** 유지보수 옵션 */
    private EditText debug_start = null;
    
    /** 유지보수 옵션 */
    private Spinner debug_language = null;
    
    /*********************************************************************
                            error codes                                            
     ********************************************************************/
    public static final int ERR_NOT_USERID         = -101;
    public static final int ERR_NOT_PASSWD         = -102;
    public static final int ERR_NOT_SERVER_IP      = -103;
    /**
     * Positive, unlike the other codes, so saveSetting treats an empty server port as correctable:
     * it shows the message and fills in 80 rather than rejecting the input outright.
     */
    public static final int ERR_NOT_SERVER_PORT    = 104;
    public static final int ERR_INVALID_USERID     = -105;
    public static final int ERR_INVALID_PASSWD     = -106;
    public static final int INVALID_CHAR_USERINFO  = -901;
    public static final int INVALID_CHAR_SERVER_IP  = -902;
    public static final int INVALID_CHAR_SERVER_PORT  = -903;
    
    public static final int ERR_DEBUG_NOT_SERVER_IP = -201;
    /**
     * Also positive: an empty debug port gets its message and the field is refilled with 3389.
     */
    public static final int ERR_DEBUG_NOT_SERVER_PORT = 202;
    
    private EditText userTextFld, passTextFld;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // PRODUCT_TYPE 1 uses the setting layout and 0 the setting_as layout; both must contain
        // main_setting_title and the widget ids that initialize looks up.
        if ( Options.PRODUCT_TYPE == 1)
        {
            setContentView(R.layout.setting);
            TextView tv = (TextView) findViewById(R.id.main_setting_title);
            tv.setText(R.string.ttb_setting);
            
        }
        else if ( Options.PRODUCT_TYPE == 0)
        {
            setContentView(R.layout.setting_as);
            TextView tv = (TextView) findViewById(R.id.main_setting_title);
            tv.setText(R.string.ttb_setting_as);
        }
        
        /*
         * initialize variable
         */
        initialize();

        /*
         * Event 등록
         */
        createEvent();
        
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

 

    /**
     * ShardPreferences 값 읽어오기  및 initialize value
     */
    private void initialize(){
        // Everything below runs inside one try, so an exception at any step stops the remaining
        // widget setup and is only printed; later widgets then keep their layout defaults.
        try {        
            prefs = PreferenceManager.getInstance().getPreference();
            if(prefs == null)
            {
                // A missing preference store shows an error whose Close button finishes the
                // activity.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                 alert.setTitle(R.string.E_ERROR);
                 alert.setMessage(R.string.E_900);
                 alert.setNegativeButton(R.string.ttb_close, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                         finish();
                     }
                 }).show();
            }
            userTextFld = (EditText) findViewById(R.id.user_id);
            passTextFld = (EditText) findViewById(R.id.user_password);
            resolutionSpinner = (Spinner) findViewById(R.id.user_resolution);
            serverIp = (EditText) findViewById(R.id.server_ip);
            serverPort = (EditText) findViewById(R.id.server_port);
            screenMode = (RadioGroup) findViewById(R.id.screen_mod);
            keepOnScreen = (ToggleButton) findViewById(R.id.ttl_screen_keepon_toggle);
            diskMapping = (ToggleButton) findViewById(R.id.ttl_diskmapping_toggle);
            
            View newAccount = findViewById(R.id.new_account_ll);
            newAccount.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    goNewAccount();
                }
            });
            // Only the Korean locale keeps the new-account entry visible; every other locale the
            // utility reports hides it.
            if(!MobileUtility.getSupportedLocale(this).equals(MobileUtility.LOCALE_KR)){
                //영어나 일문인경우 new Account 버튼 hide..
                newAccount.setVisibility(View.GONE);
            }
            
            // Defaults when a key is missing: resolution index 0, empty user ID and password,
            // empty server IP and port 80.
            resolutionIdx = prefs.getInt(getString(R.string.pref_user_resolution_idx),0);
            userTextFld.setText(prefs.getString(getString(R.string.pref_user_id), ""));
            passTextFld.setText(prefs.getString(getString(R.string.pref_user_password), ""));
            resolutionSpinner.setSelection(resolutionIdx);
            // serverIp and serverPort are null-checked here, and saveSetting likewise falls back
            // to an empty IP and port 80 when they are null.
            if(serverIp!= null) serverIp.setText(prefs.getString(getString(R.string.pref_server_ip), ""));
            if(serverPort!= null) serverPort.setText(prefs.getString(getString(R.string.pref_server_port), "80"));
            
            // Screen mode is stored as 1 or 2; only 2 changes the radio group, so mode 1 relies on
            // the layout's own default check.
            if (prefs.getInt(getString(R.string.pref_screen_mode), 1)
                    ==2){
                screenMode.check(R.id.screen_mod_2);
            }
            
            // Both toggles default to true when unset and are only ever unchecked here, so the
            // layout's checked state stands for true.
            if (!prefs.getBoolean(getString(R.string.pref_keep_screen), true) ) {
                keepOnScreen.setChecked(false);
            }
            if (!prefs.getBoolean(getString(R.string.pref_disk_mapping), true) ) {
                diskMapping.setChecked(false);
            }
            
            // The maintenance section is bound only when logging is at DEBUG or more verbose;
            // otherwise its container is hidden and every debug field stays null, which
            // validateInput and saveSetting test for.
            if(Log.LEVEL <= android.util.Log.DEBUG) {
                // The debug flag is stored as a string; lowercasing lets a stored "TRUE" also
                // count as on. The debug port defaults to 3389.
                String saved_debugMode = prefs.getString(getString(R.string.pref_debug_mode), "false").toLowerCase();
                String saved_debugServerIp = prefs.getString(getString(R.string.pref_debug_server_ip), "");
                String saved_debugServerPort = prefs.getString(getString(R.string.pref_debug_server_port), "3389");
                String saved_debugStartProgram = prefs.getString(getString(R.string.pref_debug_start_program), "");
                int saved_debugLanguage = prefs.getInt(getString(R.string.pref_language), 0);
                
                debugCheck = (CheckBox)findViewById(R.id.debug_mode_chkbox);
                if(saved_debugMode.equals("true"))
                    debugCheck.setChecked(true);
                else
                    debugCheck.setChecked(false);
                    
                debug_ServerIp = (EditText) findViewById(R.id.debug_server_ip);
                debug_ServerIp.setText(saved_debugServerIp);
                
                debug_ServerPort = (EditText) findViewById(R.id.debug_server_port);
                debug_ServerPort.setText(saved_debugServerPort);
                
                debug_start = (EditText) findViewById(R.id.debug_start_program);
                debug_start.setText(saved_debugStartProgram);
                
                debug_language = (Spinner)findViewById(R.id.setting_language);
                // The starting selection comes from the static PreferenceManager.debug_language,
                // which the listener below updates on each change.
                debug_language.setSelection(PreferenceManager.debug_language);
                debug_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected (AdapterView<?> parent, View view, int position, long id){
                        // Each selection of another language applies the locale at once and sets
                        // isChangeLang, so saving brings MainActivity forward instead of only
                        // closing this screen. The spinner's first selection is the saved one.
                        if (position == PreferenceManager.debug_language) return;
                        changeLanguage(position);
                        // Updated after the locale is applied, so a later callback for the same
                        // position returns early.
                        PreferenceManager.debug_language = position;
                        isChangeLang = true;
                        Log.d("TEST", "[Settings] debug langauge");
                    }
                    public void onNothingSelected (AdapterView<?> parent){
                        Log.d("TEST", "[Settings] debug langauge");
                    }
                });
            }else{
                LinearLayout ll = (LinearLayout)findViewById(R.id.debug_mode_ll);
                ll.setVisibility(View.GONE);
            }
           
             
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the new-account screen; CLEAR_TOP reuses an instance already in the task by removing
     * the activities above it instead of stacking another copy.
     */
    private void goNewAccount(){
        
        try {
            Intent intent = new Intent(this, FBNewAccountActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Maps spinner position 0, 1 and 2 to ko, en and ja; any other position leaves an empty
     * language tag, giving a Locale with no language.
     */
    private void changeLanguage(int position) {
    	try {
			String languageToLoad = "";
			if(position == 0)
				languageToLoad  = "ko";
			else if(position == 1)
				languageToLoad  = "en";
			else if(position == 2)
				languageToLoad  = "ja";
			Locale locale = new Locale(languageToLoad);
			// Sets both the JVM default locale and the base context's resource configuration, so
			// strings loaded afterwards through getString use the new language, while views
			// already shown keep their text.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, 
					getBaseContext().getResources().getDisplayMetrics());
    	} catch(Exception e) {
			e.printStackTrace();
		}
    }
    


    /**
     * set Event
     */
    private void createEvent() {    
        // Save is the only action wired here; every path through saving starts with validateInput.
        Button btnSave = (Button) findViewById(R.id.main_setting_save_btn) ;
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSetting();
            }
        });
        
        
    }

    /**
     * check Setting Info
     * @return int
     */
    private int validateInput(){
        // A do-while(false) block lets each failed check break out with its code; checks run in
        // the order user ID, password, delimiter, server fields, debug fields, and the first
        // failure wins. Example: empty ID and empty password return -101 only.
        int check = ERR_NOT_USERID;
        
        do{
            if("".equals(userTextFld.getText().toString()) 
                    || userTextFld.getText().toString() == null){
                check = ERR_NOT_USERID;
                break;
            }
            // Matches an ID made up solely of pipe and backslash characters, such as two pipes; an
            // ID that merely contains one of them among other characters passes this check.
            if(Pattern.matches("[|\\\\]*", userTextFld.getText().toString())){
                check = ERR_INVALID_USERID;
                break;
            }
            
            if("".equals(passTextFld.getText().toString()) 
                    || passTextFld.getText().toString() == null){
                check = ERR_NOT_PASSWD;
                break;
            }
            if(Pattern.matches("[|\\\\]*", passTextFld.getText().toString())){
                check = ERR_INVALID_PASSWD;
                break;
            }
            
            // invalid check: delimiter
            if(userTextFld.getText().toString().contains(Options.DELIMITER)
                    || passTextFld.getText().toString().contains(Options.DELIMITER)){
                check = INVALID_CHAR_USERINFO;
                break;
            }
            
           // Server IP and port are required only for PRODUCT_TYPE 0; an empty port yields the
           // positive 104, which saveSetting handles as a warning.
           if(Options.PRODUCT_TYPE == 0 ){
               if("".equals(serverIp.getText().toString()) 
                       || serverIp.getText().toString() == null){
                   check = ERR_NOT_SERVER_IP;
                   break;
               }
               if("".equals(serverPort.getText().toString()) 
                       || serverPort.getText().toString() == null){
                   check = ERR_NOT_SERVER_PORT;
                   break;
               }
           }
           
               //유지보수용 옵션 체크
           if(Log.LEVEL <= android.util.Log.DEBUG && debugCheck!=null){
               if(debugCheck.isChecked()){
                   if("".equals(debug_ServerIp.getText().toString()) 
                           || debug_ServerIp.getText().toString() == null){
                       check = ERR_DEBUG_NOT_SERVER_IP;
                       break;
                   }
                   if("".equals(debug_ServerPort.getText().toString()) 
                           || debug_ServerPort.getText().toString() == null){
                       check = ERR_DEBUG_NOT_SERVER_PORT;
                       break;
                   }
               }
           }
            
            // Reached only when no check broke out of the block; 0 means the input is valid.
            check = 0;
            
        }while(false);
        
        return check;
    }
    

    /**
     * create Dialog 
     * @param msgCode int
     */
    private void createAlertDialog (int msgCode){
        // Builds a dialog that cannot be cancelled by back or outside touch and has a single close
        // button; the switch below picks the message from the code.
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(SettingActivity.this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.alert_dialog_info_title)
        .setCancelable(false)
        .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        
        switch (msgCode) {
        case ERR_DEBUG_NOT_SERVER_IP:
                // Debug-field messages reuse the normal resource text with a fixed literal label
                // prefixed.
                adBuilder.setMessage("개발 "+getResources().getString(R.string.alert_dialog_isnot_server_ip));
                break;
            
        case ERR_NOT_USERID:
            adBuilder.setMessage(R.string.alert_dialog_isnot_userid);
            break;

        case ERR_NOT_PASSWD:
            adBuilder.setMessage(R.string.alert_dialog_isnot_passwd);
            break;
            
        case ERR_INVALID_PASSWD:
            adBuilder.setMessage(R.string.alert_dialog_invalid_passwd);
            break;
            
            
        case ERR_NOT_SERVER_IP:
            adBuilder.setMessage(R.string.alert_dialog_isnot_server_ip);
            break;
        
        // 202 and 104 are the values of ERR_DEBUG_NOT_SERVER_PORT and ERR_NOT_SERVER_PORT written
        // as literals; both port messages append the default-port text to the missing-port text.
        case 202:
                adBuilder.setMessage("개발 "+getResources().getString(R.string.alert_dialog_isnot_server_port)
                        +"\n"+getResources().getString(R.string.alert_dialog_default_port));
                break;
        case 104:
            adBuilder.setMessage(getResources().getString(R.string.alert_dialog_isnot_server_port)
                    +"\n"+getResources().getString(R.string.alert_dialog_default_port));
            break;
            
        case INVALID_CHAR_SERVER_PORT:
            adBuilder.setMessage(R.string.alert_dialog_invalid_server_port);
            break;
            
        case INVALID_CHAR_SERVER_IP:
            adBuilder.setMessage(R.string.alert_dialog_invalid_server_ip);
            break;
            
        case INVALID_CHAR_USERINFO:
            adBuilder.setMessage(R.string.alert_dialog_input_char_error);
                break;
        case ERR_INVALID_USERID:
            adBuilder.setMessage(R.string.alert_dialog_invalid_userid);
            break;
        // Any code without a case, including 0, shows the literal "unknown error".
        default:
            adBuilder.setMessage("unknown error");
            
            break;
        }
        
        adBuilder.create().show();
    }
    

    /**
     * create setting value in ShardPrefrences 
     */
    private void saveSetting(){
        
        // Branches on the sign of the result: a negative code only shows its message and leaves
        // the screen open with the input unchanged.
        int check = validateInput();        
        if(check < 0){//음수인 ERROR code
            createAlertDialog(check);
        }else{                  
            
            // An empty port shows its message and refills the field with 80, but nothing is saved;
            // the user must press Save again. Example: IP filled, port empty gives 104, the field
            // becomes 80 and a second Save passes validation.
            if(check == ERR_NOT_SERVER_PORT)
            {
                createAlertDialog(check);
                serverPort.setText("80");
            }
            else if( check == ERR_DEBUG_NOT_SERVER_PORT)
            {
                // Same handling for the debug port, refilled with 3389.
                createAlertDialog(check);
                debug_ServerPort.setText("3389");
            }
            else{
                // Converts widget state back to the stored forms initialize reads: screen mode 1
                // or 2 and two booleans.
                int screenMode_value = 1;
                if(screenMode.getCheckedRadioButtonId() 
                        == R.id.screen_mod_2)
                    screenMode_value = 2;
                
                boolean isKeepScreen = true;
                if(!keepOnScreen .isChecked())
                    isKeepScreen = false;
                
                boolean isDiskMapping = true;
                if(!diskMapping.isChecked())
                    isDiskMapping = false;
                
                
                // A null debugCheck means the maintenance widgets were never bound, so the
                // overload without debug values is used.
                if(debugCheck == null) {
                    // An empty or absent IP is saved as an empty string and an empty or absent
                    // port as 80, matching the defaults initialize reads.
                    PreferenceManager.getInstance().saveSettingPreference(
                        PreferenceManager.getInstance().getPreference(),
                        userTextFld.getText().toString(), 
                        passTextFld.getText().toString(),
                        resolutionSpinner.getSelectedItem().toString(), 
                        resolutionSpinner.getSelectedItemPosition(),                     
                        (serverIp != null && serverIp.getText()!=null && 
                                   !serverIp.getText().toString().equals("")) ? serverIp.getText().toString(): "", 
                        (serverPort != null && serverPort.getText()!=null && 
                                    !serverPort.getText().toString().equals("")) ? serverPort.getText().toString() :"80", 
                        screenMode_value, 
                        isKeepScreen,
                        isDiskMapping,
                        getApplicationContext());
                    
                }
                else {
                    String isDebugMode = "false";
                    if(debugCheck.isChecked())
                        isDebugMode = "true";
                    
                    String m_serverIp = "", m_serverPort = "", m_startProgram = "";
                    int m_language = 0;
                    // Debug values are trimmed before saving; an unbound field saves as empty, and
                    // an unbound language spinner as position 0.
                    m_serverIp = (debug_ServerIp==null) ? "" : debug_ServerIp.getText().toString().trim();
                    m_serverPort = (debug_ServerPort==null) ? "" : debug_ServerPort.getText().toString().trim();
                    m_startProgram = (debug_start==null) ? "" : debug_start.getText().toString().trim();
                    m_language = (debug_language==null) ? 0: debug_language.getSelectedItemPosition();
                    
                    PreferenceManager.getInstance().saveSettingPreference(
                            PreferenceManager.getInstance().getPreference(),
                            userTextFld.getText().toString(), 
                            passTextFld.getText().toString(),
                            resolutionSpinner.getSelectedItem().toString(), 
                            resolutionSpinner.getSelectedItemPosition(),                     
                            (serverIp != null && serverIp.getText()!=null && 
                                       !serverIp.getText().toString().equals("")) ? serverIp.getText().toString() : "", 
                            (serverPort != null && serverPort.getText()!=null && 
                                        !serverPort.getText().toString().equals("")) ? serverPort.getText().toString() :"80", 
                            screenMode_value, 
                            isKeepScreen,                            
                            isDiskMapping,
                            isDebugMode,
                            m_serverIp,
                            m_serverPort,
                            m_startProgram,
                            m_language,
                            getApplicationContext());
                    
                    //Global변수에 바로 반영
                    try {
                        // Copies the debug values into the Options statics so they apply without
                        // rereading preferences. A port that Integer.parseInt rejects, such as
                        // "33a9", sets Options.debugServerPort to 3389 while the stored string
                        // keeps the typed text.
                        Options.debugServerIp = m_serverIp;
                        Options.debugServerPort = Integer.parseInt(m_serverPort);
                        Options.debugStartProgram = m_startProgram;
                    }catch(Exception e) {
                        Options.debugServerPort = 3389;
                    }
                }
                
                    // If the language changed during this visit, MainActivity is started with
                    // CLEAR_TOP, which removes this screen when MainActivity is below it in the
                    // task; otherwise the screen simply closes.
                    if (!isChangeLang)
                        finish();
                    else
                    {
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                
            }
        }
    }
}
