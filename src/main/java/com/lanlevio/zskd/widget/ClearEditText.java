/*
 * Adds a clear icon to an EditText by putting a stored drawable in the right compound-drawable
 * slot while the field is focused and has text, and removing it otherwise. Releasing a tap over
 * that slot empties the text. The icon comes from the layout's right drawable or, if there is
 * none, a system icon sized to the text.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时在右侧显示清除图标，点击图标清空内容.
 * 清除图标取布局中的drawableRight，没有设置时使用系统的清除图标.
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	/**
	 * Mirrors the focus state so onTextChanged knows whether text changes should affect the icon.
	 */
	private boolean hasFoucs = false;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Drawable[] drawables = getCompoundDrawables();
		// Index 2 is the right drawable in left, top, right, bottom order.
		mClearDrawable = drawables[2];
		if (mClearDrawable == null) {
			mClearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			if (mClearDrawable != null) {
				// A square 1.2 times the text size: 40 px text gives a 48 px icon.
				int size = (int) (getTextSize() * 1.2f);
				mClearDrawable.setBounds(0, 0, size, size);
			}
		} else if (mClearDrawable.getBounds().isEmpty()) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		hasFoucs = hasFocus();
		// Starts hidden unless focused with text; a layout's right drawable is then held only in
		// mClearDrawable.
		setClearIconVisible(hasFoucs && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checked on release only while the icon is displayed. The hit area lies between the text
		// area's right edge and the right padding: width 500, total right padding 60 and padding
		// 10 accept x strictly between 440 and 490.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText for normal cursor and focus handling.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFoucs = focused;
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Text set while the field is unfocused leaves the icon alone.
		if (hasFoucs) {
			setClearIconVisible(text.length() > 0);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏
	 */
	public void setClearIconVisible(boolean visible) {
		// Without an icon nothing changes.
		if (mClearDrawable == null) {
			return;
		}
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		// Replaces only the right slot, and only when it differs, keeping the other three
		// drawables.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
