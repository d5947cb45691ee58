/*
 * Collects login credentials and remote-session display options, saves them, checks the network
 * and the user, and then starts the remote session screen. onCreate stores the display size in
 * Options, loads saved preferences through initialize, and then opens FBNotice. The request code
 * it uses, RESULT_NOTICE when no id or password is stored and RESULT_NOTICE2 otherwise, lets
 * onActivityResult choose between drawing the settings form and connecting at once. Saving
 * validates the form, writes SharedPreferences, copies the values into the static
 * PreferenceManager and Options fields, and calls goConnect. goConnect leads to processConnect and
 * then onConnect, which starts SessionActivity. An FB_FINISH broadcast closes the activity.
 */
package com.ralbenia.elcloud.fbie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.as.SettingActivity;
import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.common.MobileUtility;
import com.ralbenia.elcloud.common.PreferenceManager;
import com.ralbenia.elcloud.common.ProcessConnect;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class FBLoginActivity extends Activity {

	public static final String PREF_NAME_IE = "fb_elcloud_ie";
	public static final String PREF_NAME_HANWORD = "fb_elcloud_hanword";
	/**
	 * RESULT_SESSION, RESULT_NOTICE, RESULT_NOTICE2 and RESULT_RESTART are used here as request
	 * codes. RESULT_FINISH, RESULT_RESET and RESULT_GO_CONNECT are compared against the resultCode
	 * returned under RESULT_NOTICE2.
	 */
	public static final int RESULT_SESSION = 100;
	public static final int RESULT_NOTICE = 200;
	public static final int RESULT_NOTICE2 = 300;
	public static final int RESULT_FINISH = 400;
	public static final int RESULT_RESET = 500;
	public static final int RESULT_GO_CONNECT = 600;
	public static final int RESULT_RESTART = 900;
	
	/**
	 * Any broadcast with this action reaches finishedReceiver and finishes this activity.
	 */
	public static final String FB_FINISH = "com.ralbenia.elcloud.fbie.action.FINISH";
	/**
	 * Passed to createAlertDialog to pick the no-network message. It sits beside the
	 * SettingActivity error codes in the same switch.
	 */
	public static final int ERR_NOT_AVAILABLE_NETWORK  = -1000;
	
	/**
	 * Static, so these are shared by the whole process. initialize fills them from preferences,
	 * savePrefs overwrites them from the form before validating, and onCreate tests them for empty
	 * strings right after initialize.
	 */
	public static String userid = null; 
	public static String passwd = null;
	// view of draw UI start
	private EditText userIdFld; 
	private EditText passwdFld; 
	private Spinner  resolutionSpinner;
	private RadioGroup  screenMode;
	private ToggleButton keepOnScreen;
	private ToggleButton diskMapping;
	private ToggleButton mouseButton;
	private ToggleButton scrollBar;
	private LinearLayout newAccountLL;
	// view of draw UI end
	
	private Spinner  screenControlSpinner;
	
	/**
	 * Obtained once, in the first initialize call, from PreferenceManager. setDrawUI and savePrefs
	 * both depend on it, so initialize must run before either of them.
	 */
	private SharedPreferences   prefs;
	private Button  saveBtn ;
	@Deprecated
	private boolean isSettingUI = false;
	/**
	 * Spinner positions restored from preferences in setDrawUI and read back from the spinners
	 * when the form is saved.
	 */
	private int  resolutionIdx = 0;
	private int screenControlIdx = 0;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is live for the whole life of
	 * the activity.
	 */
	private BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	private void registerFinishedReceiver() {
		Log.d("Full browser", "[FBLoginActivity] registerFinishedReceiver");
		
		IntentFilter filter = new IntentFilter(FB_FINISH);
		
		registerReceiver(finishedReceiver, filter);
	}
	
	private void unregisterFinishedReceiver() {

		Log.d("Full browser", "[FBLoginActivity] unregisterFinishedReceiver");
		
		unregisterReceiver(finishedReceiver);
	}
	
	public FBLoginActivity() {
		// Sets the shared log level before any lifecycle callback runs.
		Log.setLevel(android.util.Log.INFO);
		Log.d("Full browser", "[FBLoginActivity] constructor");
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("Full browser", "[FBLoginActivity] onCreate");
    	try {
			// Options is static and global. Height comes first, so a portrait screen 1080 wide and
			// 1920 tall gives "1920x1080". The width and height must be set before initialize,
			// because its tablet check reads them.
			Options.isFbMode = true;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Options.system_resolution = String.valueOf(dm.heightPixels) + "x" + String.valueOf(dm.widthPixels);
			Options.display_width = dm.widthPixels;
			Options.display_height = dm.heightPixels;
			Log.d("TEST", "Dispaly Width, Height : " + Options.display_width + ", " + Options.display_height);			
			// initialize has to run before the check below, because it loads userid and passwd
			// from preferences.
			initialize();
	    	super.onCreate(savedInstanceState);
	        registerFinishedReceiver();
	        
	        	// Both branches open FBNotice. Only the request code differs, and it decides what
	        	// onActivityResult does when the notice returns.
	        	if (userid.equals("") || passwd.equals("")) {
	    			Intent intent = new Intent(FBLoginActivity.this, FBNotice.class);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	    			
					startActivityForResult(intent, RESULT_NOTICE);
	        	}
	        	else {
	    			Intent intent = new Intent(FBLoginActivity.this, FBNotice.class);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivityForResult(intent, RESULT_NOTICE2);
	        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Inflates the settings form, binds its views, fills them from prefs and attaches the
     * listeners. It needs prefs already set by initialize. Exceptions are printed, leaving the
     * form as far as it got.
     */
    private void setDrawUI() {
    	try {
	        setContentView(R.layout.setting_fb);
			saveBtn = (Button)findViewById(R.id.fb_setting_save_btn);
			newAccountLL = (LinearLayout) findViewById(R.id.fb_new_account_ll);
			userIdFld = (EditText)findViewById(R.id.fb_user_id);
			passwdFld = (EditText)findViewById(R.id.fb_user_password);
			resolutionSpinner = (Spinner)findViewById(R.id.fb_user_resolution);
			screenMode = (RadioGroup) findViewById(R.id.fb_screen_mod);
			keepOnScreen = (ToggleButton) findViewById(R.id.fb_ttl_screen_keepon_toggle);
			
			diskMapping = (ToggleButton) findViewById(R.id.fb_ttl_diskmapping_toggle);
			mouseButton = (ToggleButton) findViewById(R.id.fb_ttl_mousebutton_toggle);
			scrollBar = (ToggleButton) findViewById(R.id.fb_ttl_scrollbar_toggle);
			
			screenControlSpinner = (Spinner)findViewById(R.id.fb_ttl_screen_control_spinner);
			
			String[] resolutionList = getResources().getStringArray(R.array.resolution);
			// Only index 0 is changed before the loop breaks. Its label gets the device size
			// appended in height-by-width order, for example " (1920x1080)".
			for (int i =0 ; i < resolutionList.length; i++) {
				if (i == 0) { // 무조건 지원
					resolutionList[i] = resolutionList[i] + " (" + Options.display_height +"x"+ Options.display_width +")";
					break;
				}
			}
			
			ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<String>(this,
							  android.R.layout.simple_spinner_item, resolutionList);
			 
			resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			resolutionSpinner.setAdapter(resolutionAdapter);
			// Defaults to position 0, the entry labelled with the device resolution. Screen
			// control defaults to position 1.
			resolutionIdx = prefs.getInt(getString(R.string.pref_user_resolution_idx), 0);
			userIdFld.setText(prefs.getString(getString(R.string.pref_user_id), ""));
			passwdFld.setText(prefs.getString(getString(R.string.pref_user_password), ""));
			resolutionSpinner.setSelection(resolutionIdx);
	
			screenControlIdx = prefs.getInt(getString(R.string.pref_screen_control_idx), 1);
			screenControlSpinner.setSelection(screenControlIdx);
			
			// Stored values are 1 or 2. Only 2 changes the radio group; any other value keeps the
			// layout's default check.
			int screenModeValue = prefs.getInt(getString(R.string.pref_screen_mode), 1);
			
			if (screenModeValue == 2) {
				screenMode.check(R.id.fb_screen_mod_2);
			}	
			// Keep-screen and disk mapping are only ever unchecked here, so the layout's own state
			// stands when the stored value is true. Mouse button and scroll bar are set explicitly
			// both ways.
			if (prefs.getBoolean(getString(R.string.pref_keep_screen), true) == false)
				keepOnScreen.setChecked(false);
			if (prefs.getBoolean(getString(R.string.pref_disk_mapping), true) == false)
				diskMapping.setChecked(false);
			if (prefs.getBoolean(getString(R.string.pref_mousebutton_use), false) == false)
				mouseButton.setChecked(false);
			else
				mouseButton.setChecked(true);
			
			if (prefs.getBoolean(getString(R.string.pref_scrollbar_use), false) == false)
				scrollBar.setChecked(false);
			else
				scrollBar.setChecked(true);
	
			setEvent();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	protected void onDestroy() {
		unregisterFinishedReceiver();
		super.onDestroy();
	}
	
    /**
     * Three cases. With neither Wi-Fi nor mobile data, an alert is shown and the flag is cleared,
     * so closing the alert finishes the activity. With mobile data only, a confirm dialog appears:
     * OK connects and Cancel finishes. With Wi-Fi, it connects directly.
     */
    private void goConnect() {
    	try {
			// Reset on every attempt, so a no-network result from an earlier try does not make a
			// later validation alert finish the activity.
			isAvailableNetwork = true;
			
			if ((MobileUtility.IsWifiAvailable(this) == false) && (MobileUtility.Is3GAvailable(this) == false)) {
				createAlertDialog(ERR_NOT_AVAILABLE_NETWORK);
				isAvailableNetwork = false;
			}
			else if ((MobileUtility.IsWifiAvailable(this) == false) && (MobileUtility.Is3GAvailable(this) == true)) {
				AlertDialog ad = new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.alert_dialog_warn_title)
		    	.setMessage(R.string.alert_dialog_warn_3g)
		    	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                processConnect();
		            }
		        })
		        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
		            	dialog.cancel();
		            	finish();
		            }
		        })
				.create();
				ad.show();
			}
			else {
				processConnect();
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Dismisses any pending validation alert, records the local addresses and shows a cancellable
     * progress dialog. It then posts onConnect 100 ms later on the handler of the current thread,
     * so control returns to the message loop before the connection steps start.
     */
    private void processConnect() {
    	try {
	    	if (alertDialog != null)
				alertDialog.dismiss();
			
			checkNetwork();
			
			try {
			fbProgressDlg = ProgressDialog.show(this, getString(R.string.alert_dialog_connect_title),
					getString(R.string.fb_progress_welcom), true, true,
					new DialogInterface.OnCancelListener(){
			            @Override
			            public void onCancel(DialogInterface dialog) {
			            	// Cancelling calls Common.exit only when bit value 2 of TP_FLAG is
			            	// clear and the log level is above DEBUG. Otherwise it just closes the
			            	// dialog.
			            	if ((Options.TP_FLAG & 2) != 2) {
								if (Log.LEVEL > android.util.Log.DEBUG)
									Common.exit();
							}
			            }
			        });
			} catch (Exception e) {
			}
			
			new Handler().postDelayed(runConnect, 100);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Reopens FBNotice under RESULT_RESTART. When that notice returns, onActivityResult hides the
     * progress dialog and draws the settings form.
     */
    public void restartActivity() {
    	try {
			Intent intent = new Intent(FBLoginActivity.this, FBNotice.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, RESULT_RESTART);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private Runnable runConnect = new Runnable() {
	    public void run() {
	    	onConnect();
	     }
	};

	/**
	 * Read by the close button in createAlertDialog to decide whether closing the alert also
	 * finishes the activity.
	 */
	boolean isAvailableNetwork = true;
	
	/**
	 * Runs three checks in order: load the config, check the user, check NLB. The first failure
	 * shows its error message and stops the chain. The progress text changes at each stage. On
	 * success it sets the static connect mode and run parameters and starts SessionActivity. When
	 * that returns, onActivityResult finishes this activity.
	 */
	protected void onConnect() {
		ProcessConnect connect = new ProcessConnect(this);
		
		fbProgressDlg.setMessage(getResources().getString(R.string.fb_progress_check_user_authetic));
		
		if (!connect.loadConfig_fb()) {
			showMessage(getString(R.string.alert_dialog_info_title), connect.getErrMsg());
		}
		else {
			fbProgressDlg.setMessage(getResources().getString(R.string.fb_progress_authentic));
			
			if (!connect.checkUserInfo()) {
				showMessage(getString(R.string.alert_dialog_info_title), connect.getErrMsg());
			}
			else {
				if (!connect.checkNLB()) {
					showMessage(getString(R.string.alert_dialog_info_title), connect.getErrMsg());
				}
				else {
					fbProgressDlg.setMessage(getResources().getString(R.string.fb_progress_check_user_info));
					Options.connect_mode = "-appmode";
					Common.runParams = connect.getRunParams_fb();
					
					fbProgressDlg.setMessage(getResources().getString(R.string.fb_progress_server_connect));
					
					Intent intent = new Intent(FBLoginActivity.this, SessionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, RESULT_SESSION);
				}
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("Full browser", "[FBLoginActivity] onActivityResult " + requestCode + ", " + resultCode + ", " + data);
    	
		// Dispatches on the request code. RESULT_NOTICE and RESULT_RESTART set isFromNotice and
		// draw the form. RESULT_NOTICE2 acts on the resultCode, and any unlisted result finishes
		// the activity.
		switch (requestCode) {
			case RESULT_SESSION:
				finish();
				break;
			case RESULT_NOTICE:
				isFromNotice = true;
				initialize();
				setDrawUI();
				break;
			case RESULT_NOTICE2:
				if (resultCode == RESULT_FINISH) {
					finish();
				}
				else if (resultCode == RESULT_GO_CONNECT) {
					goConnect();
				}
				else if (resultCode == RESULT_RESET) {
					initialize();
					setDrawUI();	    							        			
				}
				else {
					finish();
				}
				break;
			case RESULT_RESTART:
				if (fbProgressDlg != null) {
					if (fbProgressDlg.isShowing())
						fbProgressDlg.hide();
				}
				isFromNotice = true;
				initialize();
				setDrawUI();
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Non-cancellable error dialog. If the form has not been shown yet, Close calls
	 * restartActivity, which sends the user through FBNotice to the form. For example, a failed
	 * connect after RESULT_GO_CONNECT leads to RESULT_RESTART and then the drawn form. Once the
	 * form is shown, Close only dismisses the progress dialog.
	 */
	private void showMessage(String title, String msg) {
		TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tv.setText(msg);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 10, 5, 10);
		tv.setTextSize(16);

        AlertDialog ad = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(title)
    	.setView(tv)
    	.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!isFromNotice)
					restartActivity();
				else
					fbProgressDlg.dismiss();
            }
        })
        .setCancelable(false)
		.create();
		ad.show();
	}
    
	/**
	 * Shared by processConnect, onConnect, showMessage, onActivityResult and onStop. It is created
	 * only in processConnect.
	 */
	ProgressDialog fbProgressDlg = null;
	/**
	 * Stays false until the form is drawn through the RESULT_NOTICE or RESULT_RESTART result. It
	 * controls what the error dialog's Close button does.
	 */
	boolean isFromNotice = false;
	private void checkNetwork() {

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		Options.localMacAddress = wifiInfo.getMacAddress();
		int ipAddress = wifiInfo.getIpAddress(); 

		if (ipAddress != 0)
		{
			Options.localIpAddress = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		}
		else
			Options.localIpAddress = getLocalIpAddress();
		
		Log.d("TEST", "mac address = " + Options.localMacAddress);
		Log.d("TEST", "ip address = " + Options.localIpAddress);

		int dns1 = wifiManager.getDhcpInfo().dns1;
		String dns_str = String.format("%d.%d.%d.%d", (dns1 & 0xff), (dns1 >> 8 & 0xff), (dns1 >> 16 & 0xff), (dns1 >> 24 & 0xff));
	
		Log.d("TEST", "dns1 = " + dns_str);
	}

	Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
	/**
	 * Holds the most recent validation alert so that processConnect can dismiss it before
	 * connecting.
	 */
	private AlertDialog alertDialog = null;
	
	/**
	 * Save runs savePrefs, and the new-account row opens FBNewAccountActivity. The row is hidden
	 * unless the supported locale equals LOCALE_KR.
	 */
	private void setEvent() {
		try {
			saveBtn.setOnClickListener( new View.OnClickListener() { 
				public void onClick(View v) {
					Log.d("Full browser","save btn click");
					savePrefs();
				}
			}) ;
			
			newAccountLL.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("Full browser","new account ll click");
					goNewAccount();
				}
			});
			
			if(MobileUtility.getSupportedLocale(this).equals(MobileUtility.LOCALE_KR) == false){
	            newAccountLL.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps an error code to its message. A code that matches none of the branches gives a dialog
	 * with a title but no message. The dialog is kept in alertDialog. Closing it finishes the
	 * activity only when isAvailableNetwork is false, which happens only in goConnect's no-network
	 * case.
	 */
	private void createAlertDialog(int code) {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.alert_dialog_info_title)
								.setCancelable(false)
								.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									if (!isAvailableNetwork)
										finish();
								}
							});
			
			if (code == SettingActivity.ERR_NOT_USERID) { // user id
				adBuilder.setMessage(R.string.alert_dialog_isnot_userid);
			}
			else if (code == SettingActivity.ERR_NOT_PASSWD) { // pass word
				adBuilder.setMessage(R.string.alert_dialog_isnot_passwd);
			}
			else if (code == ERR_NOT_AVAILABLE_NETWORK) { // not available network
				adBuilder.setMessage(R.string.err_not_available_network);
			}
			else if( code == SettingActivity.ERR_INVALID_USERID){//아이디 에 특문이 있을때..
				adBuilder.setMessage(R.string.alert_dialog_invalid_userid);
			}else if( code == SettingActivity.ERR_INVALID_PASSWD){//비밀번호.
				adBuilder.setMessage(R.string.alert_dialog_invalid_passwd);
			}
			alertDialog = adBuilder.create();
			alertDialog.show();
	}
	
	/**
	 * Validation order is: empty id, id containing '|' or '\', empty password, password containing
	 * either of those. The first failure shows its alert, and nothing is saved. For example, id
	 * "ab|c" gives ERR_INVALID_USERID. The statics are assigned before validation, so rejected
	 * values stay in them.
	 */
	private void savePrefs() { 
		FBLoginActivity.userid = userIdFld.getEditableText().toString() ;
		FBLoginActivity.passwd = passwdFld.getEditableText().toString();
		
		if (FBLoginActivity.userid == null || FBLoginActivity.userid.equals(""))	{
			createAlertDialog(SettingActivity.ERR_NOT_USERID);
		}
		else if(Pattern.matches(".*[|\\\\].*", FBLoginActivity.userid)){
			createAlertDialog(SettingActivity.ERR_INVALID_USERID);//아이디에 특문이 있으때.
		}
		else if (FBLoginActivity.passwd == null || FBLoginActivity.passwd.equals("")) {
			createAlertDialog(SettingActivity.ERR_NOT_PASSWD);
		}
		else if(Pattern.matches(".*[|\\\\].*", FBLoginActivity.passwd)){
			createAlertDialog(SettingActivity.ERR_INVALID_PASSWD);//패스워드에 특문이 있으때.
		}
		else {
			int screenModeValue = 1;
			resolutionIdx = resolutionSpinner.getSelectedItemPosition();
			if(screenMode.getCheckedRadioButtonId() == R.id.fb_screen_mod_2) {
				screenModeValue = 2;
			}
			boolean isKeepScreen = true;
			if (keepOnScreen.isChecked() == false) {
				isKeepScreen = false;
			}
			boolean isDiskMapping = true;
			if (diskMapping.isChecked() == false)
				isDiskMapping = false;
			
			boolean isMouseButton = true;
			if (mouseButton.isChecked() == false)
				isMouseButton = false;

			boolean isScrollBar = true;
			if (scrollBar.isChecked() == false)
				isScrollBar = false;

			screenControlIdx = screenControlSpinner.getSelectedItemPosition();
				
			// commit writes synchronously. The same values are then copied into the
			// PreferenceManager and Options statics, so they are current before goConnect starts
			// the connection.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(getString(R.string.pref_user_id) , userid);	
			editor.putString(getString(R.string.pref_user_password) , passwd);
			editor.putInt(getString(R.string.pref_user_resolution_idx) , resolutionIdx);
			editor.putString(getString(R.string.pref_user_resolution) ,  resolutionSpinner.getSelectedItem().toString());
			editor.putInt(getString(R.string.pref_screen_mode) , screenModeValue);
			editor.putBoolean(getString(R.string.pref_keep_screen) , isKeepScreen);
			editor.putBoolean(getString(R.string.pref_disk_mapping), isDiskMapping);
			editor.putBoolean(getString(R.string.pref_mousebutton_use), isMouseButton);
			editor.putBoolean(getString(R.string.pref_scrollbar_use), isScrollBar);
			editor.putInt(getString(R.string.pref_screen_control_idx), screenControlIdx);
			editor.commit();
			
			PreferenceManager.id = userid;
			PreferenceManager.password = passwd;
			PreferenceManager.resolution = resolutionSpinner.getSelectedItem().toString();
			PreferenceManager.resolutionIdx = resolutionIdx; 
			PreferenceManager.screenMode = screenModeValue;
			PreferenceManager.keepScreen = isKeepScreen;
			PreferenceManager.diskMapping = isDiskMapping;
			PreferenceManager.mouseButton = isMouseButton;
			PreferenceManager.scrollBar = isScrollBar;
			PreferenceManager.screenControlIdx	= screenControlIdx;
			
			Options.keepOnScreen = isKeepScreen;
			Options.diskMapping = isDiskMapping;
			Options.mouseButton = isMouseButton;
			Options.scrollBar = isScrollBar;
			Options.screenControl = screenControlIdx;
			
			goConnect();
		}
	}// end of savePrefs

	/**
	 * Returns the host address of the first non-loopback address found, in interface enumeration
	 * order. It can be an IPv6 address. Returns null when there is none or the enumeration throws.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
					en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
			     enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
			
		return null;
	}
	
	/**
	 * Started without a request code, so this activity stays underneath and receives no result.
	 */
	private void goNewAccount() {
		try {
			Intent intent = new Intent(FBLoginActivity.this, FBNewAccountActivity.class);
	        startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Can run several times (in onCreate and after notice results), but prefs is created only the
	 * first time. product_sub_type values other than 100, 101 and 103 leave the title unchanged.
	 * It reloads the credentials and flags into the statics and applies keep-screen to the window.
	 */
	private void initialize() {
		if (Options.product_sub_type == 100) {
			this.setTitle(R.string.fb_app_name_ie);
		}
		else if (Options.product_sub_type == 101) {
			this.setTitle(R.string.fb_app_name_hanword);
		}
		else if (Options.product_sub_type == 103) {
			this.setTitle(R.string.fb_app_name_ichitaro);
		}
		
		if (prefs == null) {
			// PRODUCT_TYPE 1 selects the ELCLOUD preference file. Any other value selects the AS
			// file.
			PreferenceManager.getInstance().setSettingPreference(	
			(Options.PRODUCT_TYPE == 1) ? getSharedPreferences(PreferenceManager.ELCLOUD_PREFERENCE, Context.MODE_PRIVATE) : getSharedPreferences(PreferenceManager.AS_PREFERENCE, Context.MODE_PRIVATE), this);
			prefs = PreferenceManager.getInstance().getPreference();
		}
		
		userid = prefs.getString(getString(R.string.pref_user_id), "");
		passwd = prefs.getString(getString(R.string.pref_user_password), "");
		
		Options.keepOnScreen = prefs.getBoolean(getString(R.string.pref_keep_screen), true);
		Options.diskMapping = prefs.getBoolean(getString(R.string.pref_disk_mapping), true);
		
		// mousebutton, scollbar 값을 최초 업데이트 한다.
		if ( prefs.getBoolean(getString(R.string.pref_mousebutton_update),false)==false) {

			SharedPreferences.Editor editor = prefs.edit();
			
			if (MobileUtility.isDeviceTablet(Options.display_width, Options.display_height) == true) {
				editor.putBoolean(getString(R.string.pref_mousebutton_use), true);
				PreferenceManager.mouseButton = true;
				Options.mouseButton = true;
			}
			else {
				editor.putBoolean(getString(R.string.pref_mousebutton_use), false);
				PreferenceManager.mouseButton = false;
				Options.mouseButton = false;
			}
			editor.putBoolean(getString(R.string.pref_mousebutton_update), true);
			editor.commit(); 
		}
		else {
			if (prefs.getBoolean(getString(R.string.pref_mousebutton_use), false) == false) {
				PreferenceManager.mouseButton = false;
				Options.mouseButton = false;
			}
			else {
				PreferenceManager.mouseButton = true;
				Options.mouseButton = true;
			}
		}

		if ( prefs.getBoolean(getString(R.string.pref_scrollbar_update),false)==false) {

			SharedPreferences.Editor editor = prefs.edit();
			
			if (MobileUtility.isDeviceTablet(Options.display_width, Options.display_height) == true) {
				editor.putBoolean(getString(R.string.pref_scrollbar_use), true);
				PreferenceManager.scrollBar= true;
				Options.scrollBar= true;
			}
			else {
				editor.putBoolean(getString(R.string.pref_scrollbar_use), false);
				PreferenceManager.scrollBar= false;
				Options.scrollBar= false;
			}
			editor.putBoolean(getString(R.string.pref_scrollbar_update), true);
			editor.commit(); 
		}
		else {
			if (prefs.getBoolean(getString(R.string.pref_scrollbar_use), false) == false) {
				PreferenceManager.scrollBar= false;
				Options.scrollBar= false;
			}
			else {
				PreferenceManager.scrollBar= true;
				Options.scrollBar= true;
			}
		}

		// Defaults to position 1, matching the default used by setDrawUI.
		PreferenceManager.screenControlIdx = prefs.getInt(getString(R.string.pref_screen_control_idx), 1);
		Options.screenControl = PreferenceManager.screenControlIdx;

		MobileUtility.setKeepOnScreen(getWindow(), Log.LEVEL, Options.keepOnScreen);
	}
	
	public static final String ACTION_FIRST_CONNECT = "action.first.connection";
	
	@Override
	protected void onStop() {
		Log.d("Activity", "[FBLoginActivity] onStop");
		if (fbProgressDlg != null)
			fbProgressDlg.dismiss();
		super.onStop();
	}	
}
