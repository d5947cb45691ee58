/*
 * Reports device network state, locale, telephony identifiers, Wi-Fi addresses, screen size class
 * and keep-screen-on behaviour through static helpers that take a Context, WindowManager or Window
 * and query Android system services. No state is shared between calls. Each helper that can fail
 * catches its own exceptions and falls back to false, null, an empty string or English, printing
 * stack traces only when Log.LEVEL is at or below the Android DEBUG level. The Wi-Fi address and
 * DNS helpers turn the int addresses from WifiInfo and DhcpInfo into dotted text, low byte first.
 * getLocalIp falls back to scanning network interfaces when Wi-Fi reports no address.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public class MobileUtility {

	// 와이파이가 되는지 여부를 검사
	@SuppressWarnings("deprecation") 
	public static boolean IsWifiAvailable(Context context) {
		ConnectivityManager m_NetConnectMgr = null;
		boolean bConnect = false;

		m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); //ConnectivityManager : 네트워크 연결 관리 클래스
		// Without the connectivity service the answer is simply "not connected".
		if (m_NetConnectMgr == null) {
			return false;
		}

		// 와이파이가 되는지 여부 검사
		try {
			NetworkInfo wifiInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Both must hold, since a network can be available yet not connected; any exception in
			// the query, including dereferencing a missing NetworkInfo, lands in the catch and
			// yields false.
			if (wifiInfo.isAvailable() && wifiInfo.isConnected()) {
				bConnect = true;
			} else {
				bConnect = false;
			}
		} catch(Exception e) {
			bConnect = false;
		}

		return bConnect;
	}
	
	@SuppressWarnings("deprecation") 
	public static boolean Is3GAvailable(Context context) {
		ConnectivityManager m_NetConnectMgr = null;
		boolean bConnect = false;

		m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); //ConnectivityManager : 네트워크 연결 관리 클래스
		if (m_NetConnectMgr == null) {
			return false;
		}

		// 모바일 네트워크가 되는지 여부 검사
		try {
			// Same test as IsWifiAvailable, applied to the mobile data network instead of Wi-Fi.
			NetworkInfo mobileInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo.isAvailable() && mobileInfo.isConnected()) {
				bConnect = true;
			} else {
				bConnect = false;
			}
		} catch(Exception e) {
			bConnect = false;
		}

		return bConnect;
	}

	/**
	 * Returns the textual form of the first non-loopback address found across all interfaces in
	 * enumeration order, which may be IPv4 or IPv6; null if there is none or enumeration throws.
	 */
	private static String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	return inetAddress.getHostAddress();
	                }
	            }
	        }
	    } catch (Exception e) {
	        if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
	        
	    }
	    return null;
	}
	
	public static String getLocaleStr(Context context) {
		String localeStr = null;
		try {
			// Yields text such as "ko_KR" or "en_US"; on any failure the method returns null
			// rather than throwing.
			Locale locale = context.getResources().getConfiguration().locale;
			localeStr = locale.toString();
		}
		catch (Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return localeStr;
	}
	
	/**
	 * Language codes returned by getSupportedLocale; English covers every locale not matched
	 * there.
	 */
	public final static String LOCALE_EN 	=	"EN";
	public final static String LOCALE_KR 	=	"KO";	
	public final static String LOCALE_JA	=	"JA";
	
	public static String getSupportedLocale(Context context) {
		try {
			String locale = getLocaleStr(context);
			// Only "ko"/"ko_KR" and "ja"/"ja_JP" match, ignoring case, so "ko_KP" falls through to
			// English; a null from getLocaleStr throws here and the catch also returns English.
			if (locale.equalsIgnoreCase("ko_KR") || locale.equalsIgnoreCase("ko")) {
				return LOCALE_KR;
			}
			else if (locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("ja_JP")) {
				return LOCALE_JA;
			}
			else {
				return LOCALE_EN; 
			}
		} catch (Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return LOCALE_EN; 
	}
	
	@Deprecated
	private static void printLocaleInfo(Locale locale) {
		Log.d("TEST", "locale toString() = " + locale.toString());
		Log.d("TEST", "getCountry = " + locale.getCountry());
		Log.d("TEST", "getDisplayCountry = " + locale.getDisplayCountry());
		Log.d("TEST", "getDisplayLanguage = " + locale.getDisplayLanguage());
		Log.d("TEST", "getDisplayName = " + locale.getDisplayName());
		Log.d("TEST", "getDisplayVariant = " + locale.getDisplayVariant());
		Log.d("TEST", "getISO3Country = " + locale.getISO3Country());
		Log.d("TEST", "getISO3Language = " + locale.getISO3Language());
		Log.d("TEST", "getLanguage = " + locale.getLanguage());
		Log.d("TEST", "getVariant = " + locale.getVariant());
	}
	
	public static String getIMEI(Context context) {
		String rv = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id becomes "", and so does any exception, since rv keeps its initial "".
			rv = telephonyManager.getDeviceId();
			if (rv == null)	rv = "";
		} catch(Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return rv;
	}
	
	public static String getIMSI(Context context) {
		String rv = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Same fallback to "" as getIMEI, for the subscriber id.
			rv = telephonyManager.getSubscriberId();
			if (rv == null)	rv = "";
		} catch(Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return rv;
	}

	public static String getLocalIp(Context context) {
		String localIp = null;	
		
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    int ip = wifiInfo.getIpAddress();
		    
		    if(ip != 0) {
		    	// The shift binds tighter than the mask, so each term is (ip >> n) & 0xff and sign
		    	// bits from shifting a negative int are dropped.
		    	localIp = String.format("%d.%d.%d.%d", (ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));		    	
		    }
		    else {
		    	localIp = getLocalIpAddress();
		    }
		} catch(Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
	    return localIp;
	}
	
	public static String getLocalMac(Context context) {
		String localMac = null;	
		
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    localMac = wifiInfo.getMacAddress();
		} catch(Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
	    return localMac;
	}

	public static String getLocalDNS1(Context context) {

		String dns_str = null;
		
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			
			int dns1 = dhcpInfo.dns1;
			dns_str = String.format("%d.%d.%d.%d", (dns1 & 0xff),(dns1 >> 8 & 0xff),(dns1 >> 16 & 0xff),(dns1 >> 24 & 0xff));		
		} catch(Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return dns_str;
	}

	public static String getLocalDNS2(Context context) {

		String dns_str = null;
		
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			
			int dns2 = dhcpInfo.dns2;
			// Identical decoding to getLocalDNS1, applied to the secondary DNS field.
			dns_str = String.format("%d.%d.%d.%d", (dns2 & 0xff),(dns2 >> 8 & 0xff),(dns2 >> 16 & 0xff),(dns2 >> 24 & 0xff));		
		} catch(Exception e) {
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return dns_str;
	}
	

	public static boolean isDeviceTablet(WindowManager wm){
		try{
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			
			// Uses the longer side so orientation does not matter: 1280x800 counts as a tablet,
			// 800x480 does not; any failure reading the display returns false.
			if( Math.max(dm.heightPixels, dm.widthPixels) >= 1024){
				return true;
			}			
		}catch(Exception e){
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return false;
	}
	
	public static boolean isDeviceTablet(int width, int height){
		try{			
			// Same 1024-pixel rule as the WindowManager overload, for dimensions the caller
			// already has.
			if( Math.max(height, width) >= 1024){
				return true;
			}			
		}catch(Exception e){
			if(Log.LEVEL <= android.util.Log.DEBUG)
	        {
	        	e.printStackTrace();	
	        }
		}
		return false;
	}
	
	// 디버그 레벨이거나 keep이 true이면 화면을 켜진 상태로 유지
	public static void setKeepOnScreen(Window win, int logLevel, boolean keep){
		// The flag is cleared only when the level is not DEBUG and keep is false; either condition
		// alone keeps the screen on.
		if( logLevel != android.util.Log.DEBUG && !keep){
			win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}			
    }
}
