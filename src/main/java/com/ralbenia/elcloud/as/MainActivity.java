/*
 * Launch screen that loads the stored settings, checks that the fields the product type needs are
 * filled, and enables or disables the connect button from that check. A press on connect warns
 * first when the active network is mobile, then shows a progress dialog and, 200 ms later, runs
 * onConnect on the UI thread. onConnect loads the config through ProcessConnect, checks the user,
 * then checks the server (VM info or NLB), and on success stores the run parameters in Common and
 * starts SessionActivity. On any failure, or on return from the session, the button background is
 * reset and createEvent runs again to re-check settings and re-arm the button. State is shared
 * through static fields of Options, PreferenceManager and Common, and onDestroy calls Common.exit.
 */
package com.ralbenia.elcloud.as;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.common.PreferenceManager;
import com.ralbenia.elcloud.common.ProcessConnect;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class MainActivity extends Activity {
    /**
     * Result of the settings check in createEvent; moveConnectActivity reads it to refuse a
     * connection when required fields are empty.
     */
    private boolean isClickable = true;
    /**
     * Kept so setConnection can dismiss the mobile-data warning once the user confirms it.
     */
    private AlertDialog ad = null;
    /**
     * Set by setConnection or onCreateDialog; showMessage and onRestart dismiss it, so it can
     * still refer to an already closed dialog.
     */
    private ProgressDialog progressDlg = null;
    
    // 메시지 ID
    public final int        PROGRESS_DIALOG                 = 0;
    private final int       ALERT_DIALOG = 1;
    /**
     * setConnection posts this through a Handler made on the UI thread, so onConnect also runs on
     * the UI thread, after the progress dialog has been shown.
     */
    private Runnable runConnect = new Runnable() {
		public void run() {
			onConnect();
		}
	};
	
	/**
	 * Still in use: onActivityResult handles RESULT_GET_CODE, and onConnect passes RESULT_SESSION
	 * when starting SessionActivity.
	 */
	@Deprecated
	public static final int RESULT_GET_CODE = 100;
	@Deprecated
	public static final int RESULT_SESSION = 101;
    
    /**
     * Runs before any lifecycle callback; the same Log.LEVEL comparison also decides whether the
     * catch blocks below print stack traces.
     */
    public MainActivity() 
    {        
        // 로그 레벨 3 (DEBUG)
        Log.setLevel(android.util.Log.DEBUG);
        if(Log.LEVEL <= android.util.Log.DEBUG){
            Options.loginProcessHide = false;
        }
    }
    
    /**
     * @name : initialize
     * @Description : initialize preference manager
     * @return : void
     */
    private void initialize()
    {
    	// Each product type keeps its own preference file, so switching types never mixes stored
    	// settings.
    	SharedPreferences preferences = getSharedPreferences((Options.PRODUCT_TYPE==1)?PreferenceManager.ELCLOUD_PREFERENCE:PreferenceManager.AS_PREFERENCE, Context.MODE_PRIVATE);
    	// createEvent later reads PreferenceManager's static fields (id, password, server and
    	// debug values), so onCreate calls this before setIdField and createEvent.
    	PreferenceManager.getInstance().setSettingPreference(preferences, this);
    }
    
    /**
     * @name : setIdField
     * @Description : set Id Field Value
     * @return : void
     */
    private void setIdField() 
    {
    	// Also publishes the version name and code into Options for the rest of the app; a failure
    	// partway keeps whatever was already set.
    	try {
            TextView versionText = (TextView) findViewById(R.id.main_version);
        
            // set version
            PackageInfo pInfo    = getPackageManager().getPackageInfo(getPackageName(), 0);
            Options.version      = pInfo.versionName;
            Options.version_code = pInfo.versionCode;
            versionText.setText("Ver "+Options.version);
            
            // Shows the stored user id from the preference file when the layout has this field.
            TextView editText = (TextView) findViewById(R.id.main_user_id);
            if(editText != null){
                editText.setText(PreferenceManager.getInstance().getPreferenceString(R.string.pref_user_id, this));
            }
            
        } catch(Exception e) {
        	// Either branch ends the method; stack traces are printed only when the log level is
        	// DEBUG or lower.
        	if(Log.LEVEL > android.util.Log.DEBUG){
	            return;
	        } else {
	        	e.printStackTrace();
	        }
        }
    }
    
    /**
     * @name : createEvent
     * @Description : each event handling
     * @return : void
     */
    private void createEvent() 
    {
	    // Re-run after every failed or finished connection: it recomputes isClickable from the
	    // current settings and copies the display options into Options again.
	    Button   ibConnect   = (Button) findViewById(R.id.btn_connect);
	    
	    // 접속정보 체크
	    isClickable = true;
	    // PRODUCT_TYPE 1 needs an id and a password, 0 also needs server IP and port; any other
	    // value skips the check and leaves the button enabled.
	    if(Options.PRODUCT_TYPE == 1){
	        if(PreferenceManager.id == null ||
	                PreferenceManager.id.equals("") ||
	                PreferenceManager.password == null ||
	                PreferenceManager.password.equals("")){
	            Toast.makeText(this, getString(R.string.toast_dialog_setting_msg), Toast.LENGTH_SHORT).show();
	            isClickable = false;
	        }
	    }else if(Options.PRODUCT_TYPE == 0){
	        if(PreferenceManager.id == null ||
	                PreferenceManager.id.equals("") ||
	                PreferenceManager.password == null ||
	                PreferenceManager.password.equals("") ||
	                PreferenceManager.serverIp == null ||
	                PreferenceManager.serverIp.equals("") ||
	                PreferenceManager.serverPort == null ||
	                PreferenceManager.serverPort.equals("")){
	            Toast.makeText(this, getString(R.string.toast_dialog_setting_msg), Toast.LENGTH_SHORT).show();
	            isClickable = false;
	        }
	    }
	    
	    // 개발자 서버
	    if(PreferenceManager.debugMode != null && PreferenceManager.debugMode.equals("true")){
	        if(PreferenceManager.debugServerIp == null ||
	                PreferenceManager.debugServerIp.equals("") ||
	                PreferenceManager.debugServerPort == null ||
	                PreferenceManager.debugServerPort.equals("")){
	            Toast.makeText(this, "Development Server 정보가 셋팅되지 않았습니다.", Toast.LENGTH_SHORT).show();
	            isClickable = false;
	        }
	        Options.debugConnect     = true;
	        Options.debugServerIp    = PreferenceManager.debugServerIp;
	        try
            {
                // A non-numeric port such as "abc" throws NumberFormatException and falls back to
                // 3389; a null port also throws here.
                Options.debugServerPort = Integer.parseInt(PreferenceManager.debugServerPort);
            }
            catch(Exception e)
            {
                Options.debugServerPort = 3389;
            }
	        Options.debugStartProgram = PreferenceManager.debugStartProgram;
	    }
	    
	    // 화면 설정
	    Options.screenMode = PreferenceManager.screenMode;
	    // Only modes 1 and 2 set connect_mode; any other value keeps the previous connect_mode.
	    if(Options.screenMode == 1){
	        Options.connect_mode = "-desktop"; //데스크톱 연결
	    }else if(Options.screenMode == 2){
	    	Options.connect_mode = "-appmode"; //앱 모드 연결
	    }
	    Options.keepOnScreen = PreferenceManager.keepScreen; // 화면 상시 보기
	    Options.diskMapping = PreferenceManager.diskMapping; // 로컬 디스크 매핑
	    
	    // Button Click Event
	    ibConnect.setEnabled(isClickable);
	    // The click handler makes the button unclickable to block double taps; calling
	    // setOnClickListener again in the next createEvent makes it clickable again.
	    ibConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	   ((Button)v).setClickable(false);   // 더블 클릭 방지
               v.setBackgroundResource(R.drawable.btn_main_click);
               moveConnectActivity(); 
            }
        });
    }
    
    /**
     * @name : moveAboutActivity
     * @Description : about Activity이동
     * @return : void
     */
    private void moveAboutActivity() 
    {
    	Intent it = new Intent(this, AboutActivity.class);
		startActivity(it);
    }
    
    /**
     * @name : moveConnectActivity
     * @Description : connect Activity 이동
     * @return : void
     */
    private void moveConnectActivity()
    {
    	// Repeats the settings toast instead of connecting when createEvent found missing fields.
    	if (!isClickable) 
    	{
	        Toast.makeText(this, getString(R.string.toast_dialog_setting_msg), Toast.LENGTH_SHORT).show();
	    } 
	    else 
	    {
	    	// On a mobile network the user must confirm; OK continues into setConnection, while
	    	// Cancel restores the normal button background and re-arms it through createEvent.
	    	if (is3G()) 
	    	{
	    		ad = new AlertDialog.Builder(this)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle(R.string.alert_dialog_warn_title)
	                .setMessage(R.string.alert_dialog_warn_3g)
	                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	setConnection();
	                    } 
	                } ) 
	                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	dialog.cancel();
	                    	Button ibConnect = (Button)findViewById(R.id.btn_connect);
	                    	ibConnect.setBackgroundResource(R.drawable.btn_selector_main);
	                    	createEvent();
	                    } 
	                } ) 
	                .create();
	            ad.show(); 
	        } 
	    	else 
	    	{
	    		setConnection();
	        }

	    }
    }
    
    /**
     * @name : is3G
     * @Description : 3G check
     * @return : boolean
     */
    private boolean is3G()
    {
    	// Besides the mobile-network answer, this fills Options.localMacAddress and
    	// Options.localIpAddress as a side effect; with no active network it returns false.
    	boolean is3G = false;
    	
    	ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo        activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        
        if (activeNetInfo != null) 
        { 
        	if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        	{
        		is3G = true;
        	}
        	else 
        	{
        		is3G = false;
        	}
        } 
        
        WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		Options.localMacAddress = wifiInfo.getMacAddress();
		
		int ipAddress = wifiInfo.getIpAddress();
		
		// Zero means Wi-Fi has no address, so the address is taken from the network interfaces
		// instead.
		if(ipAddress != 0)
		{
			Options.localIpAddress = String.format(
					"%d.%d.%d.%d", 
					(ipAddress  &  0xff),
					(ipAddress  >>  8  & 0xff),
					(ipAddress  >>  16  & 0xff),
					(ipAddress  >>  24  & 0xff));
		}
		else 
		{
			Options.localIpAddress = getLocalIpAddress();
		}
		
		Log.d("TEST", "mac address = " + Options.localMacAddress);
		Log.d("TEST", "ip address = " + Options.localIpAddress);
        return is3G;
    }
    
    /**
     * @name : getLocalIpAddress
     * @Description : wifi ip가 없을 때 얻어오는 ip주소
     * @return : String
     */
    private String getLocalIpAddress() 
    {
    	// Returns the first non-loopback address in interface enumeration order, IPv4 or IPv6, or
    	// null if there is none or enumeration throws.
    	String ip = null;
    	try 
    	{
    		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
    		while (en.hasMoreElements()) 
    		{
    			NetworkInterface intf = en.nextElement();
    			Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
    			while (enumIpAddr.hasMoreElements()) 
    			{
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				if (!inetAddress.isLoopbackAddress()) 
    				{
    					ip = inetAddress.getHostAddress();
    					return ip;
    				}
    			}
    		}
    	} catch(Exception e) {
    		if(Log.LEVEL <= android.util.Log.DEBUG){
    			e.printStackTrace();
    		}
    	}
    	
    	return ip;
    }
    
    /**
     * @name : onCreateOptionsMenu
     * @Description : 메뉴버튼생성
     * @return : boolean
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	Log.d("Activity", "[MainActivity] onCreateOptionMenu");
        populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * @name : populateMenu
     * @Description : 메뉴설정
     * @return : void
     */
    private void populateMenu(Menu menu) {
    	// The string resource IDs double as menu item IDs, and selectMenu switches on those same
    	// values.
    	menu.add(0, R.string.mnu_setting, 0, R.string.mnu_setting).setIcon(android.R.drawable.ic_menu_preferences);
    	menu.add(0, R.string.mnu_about, 0, R.string.mnu_about).setIcon(android.R.drawable.ic_menu_info_details);
    }
    
    /**
     * @name : onOptionsItemSelected
     * @Description : 옵션 메뉴 이벤트 처리
     * @return : boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	Log.d("Activity", "[MainActivity] onOptionItemSelected");
        return selectMenu(item);
    }
    
    /**
     * @name : selectMenu
     * @Description : 메뉴 이벤트 처리
     * @return : boolean
     */
    private boolean selectMenu(MenuItem item) 
    {
    	// Every item, matched or not, reports the selection as handled.
    	switch (item.getItemId()) {
    	case R.string.mnu_about:
    		{
    			Intent intent = new Intent(MainActivity.this, AboutActivity.class);
    			startActivity(intent);
    		}
    		break;
    	case R.string.mnu_setting: 
    		{
    			Intent conf_intent = new Intent(MainActivity.this, SettingActivity.class);
    			startActivity(conf_intent);
    		}
    		break;
        }
    	
        return true;
    }
    
    /**
     * On create 
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
    	// Any exception during setup prints a trace at DEBUG level and closes the screen.
    	Log.d("Activity", "[MainActivity] onCreate");
        try 
        {
        	Options.isFbMode = false;
        	DisplayMetrics dm = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(dm);
        	// Stored as height x width, so a 1080 by 1920 portrait display gives "1920x1080".
        	Options.system_resolution = String.valueOf(dm.heightPixels)+"x"+String.valueOf(dm.widthPixels);
        	
            // The layout must be set before findViewById can find main_bg, the version text or the
            // connect button.
            setContentView(R.layout.main);
            ImageView mainBg = (ImageView)findViewById(R.id.main_bg);
            if(Options.PRODUCT_TYPE == 1){
                setTitle(R.string.ttb_main);
                mainBg.setBackgroundResource(R.drawable.elcloud_main);
            }else if(Options.PRODUCT_TYPE == 0){
                setTitle(R.string.ttb_main_as);
                mainBg.setBackgroundResource(R.drawable.as_main);
            }
            initialize();
            setIdField();
            createEvent();
            
            // super.onCreate runs only after the screen and listeners are set up.
            super.onCreate(savedInstanceState);
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
            this.finish();
        }
    }
    
    /**
     * @name : onRestart
     * @Description : 저장된 ID가 있다면 불러와서 뿌려준다.
     * @return : void
     */
    @Override
    protected void onRestart() 
    {
    	// Refreshes the id field and re-runs the settings check when the user comes back from
    	// another screen, and closes any progress dialog left from a connection attempt.
    	Log.d("Activity", "[MainActivity] onRestart");
        try
        {
            super.onRestart();
            setIdField();
            createEvent();
            if(progressDlg!=null){
                progressDlg.dismiss();
                removeDialog(PROGRESS_DIALOG);
            }
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @name : onResume
     * @Description : onResume 상태로 전달
     * @return : void
     */
    @Override
    protected void onResume() 
    {
    	Log.d("Activity", "[MainActivity] onResume");
        try 
        {
            super.onResume();
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * @name : changeLanguage
     * @Description : 언어 변경
     * @return : void
     */
    private void changeLanguage(int index)
    {
        // Index 0 gives Korean, 1 English, 2 Japanese; any other index builds a Locale from the
        // empty string.
        try
        {
            String languageToLoad = "";
            if(index == 0)
            {
                languageToLoad = "ko";
            }
            else if(index == 1)
            {
                languageToLoad = "en";
            }
            else if(index == 2)
            {
                languageToLoad = "ja";
            }
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // The new locale goes into the base context's resources, so resource strings looked up
            // afterwards use it.
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @name : onBackPressed
     * @Description : 종료
     * @return : void
     */
    @Override
    public void onBackPressed() 
    {
    	Log.d("Activity", "[MainActivity] onBackPressed");
        try
        {
            // super.onBackPressed finishes the activity, and finish is also called explicitly
            // afterwards.
            super.onBackPressed();
            this.finish();
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @name : onDestroy
     * @Description : onDestroy 상태로 전달
     * @return : void
     */
    @Override
    protected void onDestroy()
    {
    	Log.d("Activity", "[MainActivity] onDestory");
    	try
    	{
    	    // Common.exit runs before super.onDestroy, so it runs even if the platform call then
    	    // throws.
    	    Common.exit();
    	    
            super.onDestroy();
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @name : onPause
     * @Description : onPause 상태로 전달
     * @return : void
     */
    @Override
    protected void onPause() 
    {
    	Log.d("Activity", "[MainActivity] onPause");
        try
        {
            super.onPause();
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @name : onConnect
     * @Description : 웹 접속 수행
     * @return : void
     */
    protected void onConnect() 
    {
    	// Three checks run in order (loadConfig, checkUserInfo, then the server check), and each
    	// failure shows connect.getErrMsg(), resets the button and re-arms it through createEvent.
    	try
        {
    		ProcessConnect connect = new ProcessConnect(this);
    		if(connect.loadConfig())
    		{
    			if(connect.checkUserInfo())
    			{
    			    // The configured host and port are copied into Common before the server check
    			    // runs.
    			    Common.webServerAddress = Options.hostname;
    			    Common.webServerPort = Options.port;
    			    boolean chkServer;
    			    
    			    // Options.isDstation chooses which server check is made.
    			    if(Options.isDstation){
    			        chkServer = connect.checkVmInfo();
    			    }else {
    			        chkServer = connect.checkNLB();
    			    }
	    	        if(!chkServer)
	    	        {
	    	            showMessage(getString(R.string.alert_dialog_info_title), connect.getErrMsg());
	    	            Button btnConnect   = (Button) findViewById(R.id.btn_connect);
	    	        	btnConnect.setBackgroundResource(R.drawable.btn_selector_main);
	    	        	createEvent();
	    	        }
	    	        else
	    	        {
	    	            // Stored for SessionActivity, which is started only when screenMode is 1;
	    	            // its return reaches onActivityResult under RESULT_SESSION.
	    	            Common.runParams = connect.getRunParams();
	    	            
	    	            if(Options.screenMode == 1)
	    	            {
	    	                Intent intent = new Intent(this, SessionActivity.class);
	    	                startActivityForResult(intent, RESULT_SESSION);
	    	            }
	    	            else if(Options.screenMode == 2)
	    	            {
	    	                
	    	            }
	    	        }
	    	    }
    	        else
    	        {
    	            showMessage(getString(R.string.alert_dialog_info_title), connect.getErrMsg());
    	            Button btnConnect   = (Button) findViewById(R.id.btn_connect);
    	            btnConnect.setBackgroundResource(R.drawable.btn_selector_main);
    	            createEvent();
    	        }
    		}
    		else
    		{
    			showMessage(getString(R.string.alert_dialog_info_title), connect.getErrMsg());
    			Button btnConnect   = (Button) findViewById(R.id.btn_connect);
    			btnConnect.setBackgroundResource(R.drawable.btn_selector_main);
    			createEvent();
    		}
        } catch(Exception e) {
            if(Log.LEVEL <= android.util.Log.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @name : setConnection
     * @Description : 본 접속
     * @return : void
     */
    private void setConnection() {
    	// Closes the mobile-data warning when the connection came through its OK button.
    	if (ad != null) {
    		ad.dismiss();
    	}
    	// The dialog is indeterminate and cancelable, and the empty cancel listener means
    	// cancelling only hides it; the posted runConnect still runs.
    	progressDlg = ProgressDialog.show(this, 
    	        (Options.PRODUCT_TYPE==1)?getString(R.string.alert_dialog_connect_title):getString(R.string.alert_dialog_connect_title_as), 
    	        getString(R.string.alert_dialog_connect_content), true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {}
        });
    	
    	Handler resetHandler = new Handler();
    	resetHandler.postDelayed(runConnect, 200);
    }
    
    /**
     * Only PROGRESS_DIALOG gets a dialog; any other id returns null.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
	{
    	Log.d("Activity", "[MainActivity] onCreateDialog");
		Dialog dlg = null;
		switch(id)
		{
			case PROGRESS_DIALOG:
			{
			        progressDlg = ProgressDialog.show(this, 
			                (Options.PRODUCT_TYPE==1)?getString(R.string.alert_dialog_connect_title):getString(R.string.alert_dialog_connect_title_as), 
			                getString(R.string.alert_dialog_connect_content), true, true, new DialogInterface.OnCancelListener() {
			            public void onCancel(DialogInterface dialog) {}
			        });
	                dlg = progressDlg;
			}
			break;
		}
		return dlg;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For RESULT_GET_CODE the returned intent's action string is shown unless the result was
        // cancelled; for RESULT_SESSION the button is reset and re-armed whatever the result code.
        if(requestCode == RESULT_GET_CODE){
            if (resultCode != RESULT_CANCELED) {
                showMessage(data.getAction());
            }
        } else if(requestCode == RESULT_SESSION){
            Button btnConnect = (Button)findViewById(R.id.btn_connect);
            btnConnect.setBackgroundResource(R.drawable.btn_selector_main);
            createEvent();
        }
    }
    
	/**
	 * Closes the progress dialog first so the message is the visible dialog; its single button
	 * just closes it.
	 */
	private void showMessage(String msg)
	{
		if(progressDlg!=null){
			progressDlg.dismiss();
			removeDialog(PROGRESS_DIALOG);
		}
		
	    new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(msg)
        .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                
            } 
        }) 
        .create()
        .show();
	}
	
	
	/**
	 * Same as the one-argument form but with a title and the text in a centered 16sp TextView with
	 * small padding.
	 */
	private void showMessage(String title, String msg)
	{
		if(progressDlg!=null){
			progressDlg.dismiss();
			removeDialog(PROGRESS_DIALOG);
		}
		
		
		// 메시지 TextView 객체 생성
		TextView tv   = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tv.setText(msg);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 10, 5, 10);
		tv.setTextSize(16);
		
		new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(title)
        .setView(tv)
        .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                
            } 
        }) 
        .create()
        .show();
	}
}
