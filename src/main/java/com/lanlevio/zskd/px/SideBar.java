/*
 * Draws LETTERS from top to bottom in equal rows and maps a touch's height to a row index. When
 * the finger moves onto a new letter, it notifies the listener and shows the letter in the
 * optional text view. Release or cancel clears the highlight and hides that view. The choose field
 * links touch and drawing: touch handling sets it and onDraw colours that row.
 */
package com.lanlevio.zskd.px;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的 A-Z 索引条：按住或滑过一个字母时通知监听者，并在 TextView 中显示该字母
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter; -1 when nothing is pressed.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Rows have whole-pixel heights: a height of 550 gives 20 px per row and leaves 10 px
		// blank at the bottom.
		int singleHeight = height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// Text is 70% of the row height but at least 10; 20 px rows give 14.
			paint.setTextSize(Math.max(10, singleHeight * 0.7f));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The text baseline sits at the bottom of row i.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		final int height = getHeight();
		// Scales y over the full height to an index: with height 540 and y 45, 45/540*27 = 2.25,
		// truncated to 2, which is "C". A zero height gives -1.
		final int c = height == 0 ? -1 : (int) (event.getY() / height * LETTERS.length);

		// Release or cancel resets the state and still consumes the event.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Only a change to a valid index fires the callback, so a letter fires once however many
		// move events land on it; indices past the ends from sliding outside the bar are ignored.
		if (oldChoose != c && c >= 0 && c < LETTERS.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
