package com.lanlevio.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class KeyboardUtil {

	/**
	 * 隐藏输入框的软键盘, view 为空时取当前焦点
	 */
	public static void hideKeyboard(Activity activity, View view) {
		if (activity == null) {
			return;
		}
		if (view == null) {
			view = activity.getCurrentFocus();
		}
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
