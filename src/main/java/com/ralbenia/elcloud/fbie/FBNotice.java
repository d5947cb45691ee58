/*
 * Shows a notice screen whose title and image depend on Options.product_sub_type, and reports the
 * user's choice to the caller through the result code. The confirm button returns
 * FBLoginActivity.RESULT_GO_CONNECT and the settings button returns RESULT_RESET, and each
 * finishes at once. Back returns RESULT_FINISH and also broadcasts the
 * com.ralbenia.elcloud.fbie.action.FINISH action.
 */
package com.ralbenia.elcloud.fbie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralbenia.elcloud.rdp.Options;

public class FBNotice extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 10000;
	Button btn_confirm;
	FBNotice mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// Any failure while building the screen is only printed, and the activity stays open with
		// whatever was set up before the failure.
		try
		{
			mContext = this;
			
			setContentView(R.layout.fb_notice);
			ImageView splashImage = (ImageView)findViewById(R.id.FbSplashImageView);
			
	    	// Other sub types keep the layout's own image and the default title.
	    	if ( Options.product_sub_type == 100 )
	    	{
	    		setTitle(R.string.fb_app_name_ie);
	    		splashImage.setImageResource(R.drawable.fb_notice_ie8);
	    	}
	    	else if ( Options.product_sub_type == 101 )
	    	{
	    		setTitle(R.string.fb_app_name_hanword);
	    		splashImage.setImageResource(R.drawable.fb_notice_hanword);
	    	}
	    	else if ( Options.product_sub_type == 103 )
	    	{
	    		setTitle(R.string.fb_app_name_ichitaro);
	    		splashImage.setImageResource(R.drawable.fb_notice_ichitaro);
	    	}
			
			btn_confirm = (Button) findViewById(R.id.fb_notice_btn_ok);
			btn_confirm.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	    		public void onClick( View v )
	    		{
	    			setResult( FBLoginActivity.RESULT_GO_CONNECT );
	    			finish();
	    		}
	    	});
			
			Button btn_setting = (Button)findViewById(R.id.fb_notice_btn_setting);
			btn_setting.setOnClickListener(new View.OnClickListener() {
	        	
				@Override
	        	public void onClick(View v) {
					setResult( FBLoginActivity.RESULT_RESET );
					finish();
				}
			});
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
	    // Returning true marks every touch that reaches the activity as handled.
	    return true;
	}

    @Override
    public void onBackPressed() {   	
    	// The result is set before finish, so the caller receives RESULT_FINISH; the broadcast is
    	// sent afterwards.
    	setResult( FBLoginActivity.RESULT_FINISH );
        finish();
        
        Intent finishBroadcastIntent = new Intent("com.ralbenia.elcloud.fbie.action.FINISH"); 
        sendBroadcast(finishBroadcastIntent); 
    }       
}
