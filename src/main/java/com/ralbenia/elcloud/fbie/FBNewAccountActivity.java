/*
 * Shows a full-screen WebView on the new-account sign-up page and sets the title from
 * Options.product_sub_type. onCreate builds the layout, chooses the phone or tablet URL, loads it
 * and installs AccountWebViewClient. That client keeps every link inside the same WebView and
 * clears the cache after each page. The Back key first steps back through the WebView history in
 * onKeyDown, and onBackPressed finishes the activity.
 */
package com.ralbenia.elcloud.fbie;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.rdp.Options;

public class FBNewAccountActivity extends Activity {

	public static final String ID = "FBNewAccountActivity"; 
	WebView webpage;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);         
        
    	// A sub type other than 100, 101 or 103 leaves the activity's default title in place.
    	if ( Options.product_sub_type == 100 )
    		setTitle(R.string.fb_app_name_ie);
    	else if ( Options.product_sub_type == 101 )
    		setTitle(R.string.fb_app_name_hanword);
    	else if ( Options.product_sub_type == 103 )
    		setTitle(R.string.fb_app_name_ichitaro);
        
        LinearLayout ll = new LinearLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        
        webpage = new WebView(this);	
        // JavaScript is enabled before loadUrl, so the page's scripts run from the first load.
        webpage.getSettings().setJavaScriptEnabled(true);
        
        // tablets (width >= 600) get the tablet sign-up page
        String url = "https://" + "www.service.example/" + this.getString(R.string.new_account_url);
        if ( Options.display_width >= 600 )
        	url = "https://" + "www.service.example/" + this.getString(R.string.new_account_tab_url);
        
        Log.d("TEST", "[" + ID + "] url = " + url);
        
        webpage.loadUrl(url);
        webpage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webpage.setWebViewClient(new AccountWebViewClient());
        webpage.setWebChromeClient(new WebChromeClient());
        ll.addView(webpage);
        setContentView(ll, lp);
    }
    
	private class AccountWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into the same view and returning true keeps each clicked link in
			// this WebView rather than handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Passing true also clears the disk cache after every finished page, so sign-up pages
			// are not kept between visits.
			view.clearCache(true);
		}
	}
    
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Back navigates the page history while there is any; once there is none, the key goes to
		// the default Activity handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webpage.canGoBack()) {
			webpage.goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

    @Override 
    public void onBackPressed() {
        // Closes the screen without setting a result.
        finish();
        return;
    }    
    
}
