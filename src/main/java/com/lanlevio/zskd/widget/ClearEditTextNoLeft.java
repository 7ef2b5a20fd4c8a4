/*
 * Builds the parent clear-button input, then removes only its left compound drawable and keeps the
 * top, right and bottom ones.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * 不带左侧图标的清除输入框：获得焦点且有内容时在右侧显示清除图标，点击图标清空内容.
 */
public class ClearEditTextNoLeft extends ClearEditText {

	public ClearEditTextNoLeft(Context context) {
		super(context);
		hideLeft();
	}

	public ClearEditTextNoLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideLeft();
	}

	// 左侧不显示图标
	private void hideLeft() {
		// Runs after super, so it reads whatever drawables the parent set; the array order is
		// left, top, right, bottom.
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(null, drawables[1], drawables[2], drawables[3]);
	}
}
