/*
 * Shows or hides the soft keyboard through InputMethodManager.
 */
package com.youku.emoticons.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

	public static void openSoftKeyboard(Context context, EditText et) {
		// Focus comes first because showSoftInput acts on the view that has focus.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	/** Hides the soft keyboard of the activity that context is. */
	public static void closeSoftKeyboard(Context context) {
		// A context that is not an Activity has no window token here, so nothing happens.
		if (context instanceof Activity) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
		}
	}
}
