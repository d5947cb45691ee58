/*
 * Shows the about screen, taking its layout and title from Options.PRODUCT_TYPE.
 */
package com.ralbenia.elcloud.as;

import android.app.Activity;
import android.os.Bundle;

import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Options;

/**
 * The program's about screen, per product type.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only product type 1 gets the plain about layout and title; every other value gets the
		// about_as ones.
		if (Options.PRODUCT_TYPE == 1) {
			setContentView(R.layout.about);
			setTitle(R.string.ttb_about);
		} else {
			setContentView(R.layout.about_as);
			setTitle(R.string.ttb_about_as);
		}
	}
}
