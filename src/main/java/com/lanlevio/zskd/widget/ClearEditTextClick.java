/*
 * Puts a clear icon in the right compound drawable slot while there is text, and hides it when the
 * text is empty. A touch that starts on the icon takes over the whole gesture: lifting over the
 * icon clears the text, and no event in that gesture reaches EditText. All other touches go
 * through to EditText. The icon is the layout's right drawable, or a system icon sized from the
 * text size when none is set.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 点击选择的输入框(不可获得焦点，由点击事件弹出选择框填写内容).
 * 有内容时在右侧显示清除图标，点击图标只清空内容，不触发点击事件.
 * 清除图标取布局中的drawableRight，没有设置时使用系统的清除图标.
 */
public class ClearEditTextClick extends EditText {

	private Drawable mClearDrawable;
	private boolean isTouchClear = false;

	public ClearEditTextClick(Context context) {
		super(context);
		init();
	}

	public ClearEditTextClick(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		Drawable[] drawables = getCompoundDrawables();
		mClearDrawable = drawables[2];
		if (mClearDrawable == null) {
			// Fallback icon, 1.2 times the text size square: 20 px text gives 24 px.
			mClearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			if (mClearDrawable != null) {
				int size = (int) (getTextSize() * 1.2f);
				mClearDrawable.setBounds(0, 0, size, size);
			}
		} else if (mClearDrawable.getBounds().isEmpty()) {
			// setCompoundDrawables draws nothing without bounds, so a layout drawable without
			// bounds gets its intrinsic size.
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(getText().length() > 0);
	}

	private boolean isInClearIcon(MotionEvent event) {
		// The x must fall between the start of the total right padding and the inner padding,
		// which is where the right drawable sits; while hidden it never matches.
		return getCompoundDrawables()[2] != null
				&& event.getX() > (getWidth() - getTotalPaddingRight())
				&& event.getX() < (getWidth() - getPaddingRight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The choice is made once on DOWN and holds for the whole gesture.
			isTouchClear = isInClearIcon(event);
			break;
		case MotionEvent.ACTION_UP:
			if (isTouchClear) {
				isTouchClear = false;
				if (isInClearIcon(event)) {
					setText("");
				}
				// Consumed even if the finger slid off the icon, in which case nothing is cleared.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isTouchClear) {
				isTouchClear = false;
				return true;
			}
			break;
		default:
			break;
		}
		// MOVE and other events of a clear gesture are consumed too.
		if (isTouchClear) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Can run from the EditText constructor before init sets mClearDrawable;
		// setClearIconVisible then returns early.
		setClearIconVisible(text.length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		if (mClearDrawable == null) {
			return;
		}
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		// Only replaces the drawables when the right one actually changes.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
