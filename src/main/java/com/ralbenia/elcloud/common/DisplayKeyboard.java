package com.ralbenia.elcloud.common;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The session's special keyboard (F-keys, arrows, editing keys), loaded from XML.
 */
public class DisplayKeyboard extends Keyboard {

	public DisplayKeyboard(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
	}
}
