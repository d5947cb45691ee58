/*
 * Shows a product-specific splash image and the app's version name, then finishes and starts
 * MainActivity. onCreate stores the package versionName and versionCode in Options, and a
 * background thread waits up to _splashTime in 100 ms steps before leaving.
 */
package com.ralbenia.elcloud.as;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenia.elcloud.common.Log;
import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Options;

/**
 * SplashScreen은 어플리케이션 시작시 보이는 Image 관리를 위한 Activity
 */
public class SplashScreen extends Activity {
    /** Splash Screen Active 값 */
    protected boolean _active = true;
    
    /** Splash Screen 실행되는 시간 */
    protected int _splashTime = 3000;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {        
            setContentView(R.layout.splash);
            ImageView splashImage = (ImageView)findViewById(R.id.SplashImageView);
            if(Options.PRODUCT_TYPE  == 0) {
                this.setTitle(R.string.ttb_main_as);
                splashImage.setImageResource(R.drawable.as_splash);
            }
            else if( Options.PRODUCT_TYPE  == 1)
            {
                this.setTitle(R.string.ttb_main);
                splashImage.setImageResource(R.drawable.elcloud_splash);
            }
            // Failures here are printed only at DEBUG log level; the title, image and version text
            // may then be only partly set.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Options.version = pInfo.versionName;
            Options.version_code = pInfo.versionCode;
            TextView version = (TextView) findViewById(R.id.splash_version);
            version.setText("Ver. " + Options.version);
        } catch(Exception ex) {
            if(Log.LEVEL <= android.util.Log.DEBUG)
                ex.printStackTrace();
        }
        

        final SplashScreen screen = this;
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
               
                try {
                    // Sleeps in 100 ms steps until waited reaches _splashTime, 30 steps for 3000,
                    // or until _active becomes false.
                    while(_active && (waited < _splashTime)) {
                        sleep(100);
                        if(_active) {
                            waited += 100;
                        }
                    }
                        
                } catch(InterruptedException e) {
                    // The finally block still runs after this return, so an interrupt ends the
                    // wait early yet still opens MainActivity.
                    return;
                } finally {
                    interrupt();
                    finish();
                    Intent i = new Intent(screen, MainActivity.class);
                    startActivity(i);
                }
              } 
        };
       splashThread.start();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so tapping neither skips nor changes the splash.
        return true;
    }
}
