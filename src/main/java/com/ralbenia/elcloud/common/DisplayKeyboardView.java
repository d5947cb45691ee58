package com.ralbenia.elcloud.common;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * Shows the special keyboard in the session layout.
 */
public class DisplayKeyboardView extends KeyboardView {

	public DisplayKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
