/*
 * Hides the soft keyboard from the given activity's window.
 */
package com.talletro.icam.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoard {
	
	/**
	 * 隐藏键盘 
	 * @param activity
	 */
	public static void hideKeyBoard(Activity activity){
		// 隐藏键盘
		View view = activity.getWindow().peekDecorView();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(activity.INPUT_METHOD_SERVICE);
		// peekDecorView returns null while the window has no decor view, so this must run after
		// the activity's content exists.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				0);
	}

}
