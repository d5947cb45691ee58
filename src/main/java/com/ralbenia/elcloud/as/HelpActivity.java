/*
 * Shows an online user guide in a full-screen WebView, picking the page from Options.PRODUCT_TYPE
 * and keeping every followed link inside the same view. The back key first walks back through the
 * view's page history and only leaves the activity once there is nothing left to go back to.
 */
package com.ralbenia.elcloud.as;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Options;

public class HelpActivity extends Activity {
	public static final String ID = "HelpActivity";
	
	WebView webpage;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
    	
    	webpage = new WebView(this);
        webpage.getSettings().setJavaScriptEnabled(true);
        
        // PRODUCT_TYPE: 1 = ELCLOUD, 0 = AS
        String url = null;
        // For a PRODUCT_TYPE other than 1 or 0 neither branch runs, and url is still null when it
        // reaches loadUrl.
        if(Options.PRODUCT_TYPE == 1){
            url = "http://www.vendor.example"+getResources().getString(R.string.url_elcloud_guide);
        }else if(Options.PRODUCT_TYPE == 0){
            url = "http://www.vendor.example"+getResources().getString(R.string.url_clouder_guide);
        }
        webpage.loadUrl(url);
        
        // Returning true after loading the link in this view keeps navigation inside the activity
        // instead of handing the URL to another app.
        webpage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
            	// The cache, including files on disk (true), is wiped after every finished page,
            	// so each visit fetches the guide again.
            	view.clearCache(true);
            }
        });
        webpage.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webpage.setWebChromeClient(new WebChromeClient());   
        
        ll.addView(webpage);
        setContentView(ll, lp);
        
    }
    
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
    	boolean bBack = false;
    	// With history, back steps one page back and the key is consumed; otherwise the default
    	// key handling decides.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webpage.canGoBack()) {
    		webpage.goBack();   
    		bBack = true;   
    	} else {
    		bBack = super.onKeyDown(keyCode, event);
    	}
    	return bBack;
    }
    
    @Override    
    public void onBackPressed() {
    	// Any back press that reaches this point ends the help screen.
    	finish();
    }
}
