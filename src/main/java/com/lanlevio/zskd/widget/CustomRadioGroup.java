/*
 * Lays out equal-width tabs in a row, each a label with a hidden red dot, and paints a tab-wide
 * bar beneath them. addItem appends tabs in order. A tap checks that tab through setCheckedIndex
 * and then fires the listener, while a pager is expected to drive itemChangeChecked during swipes.
 * Both paths write indicatorPosition, counted in tabs, and dispatchDraw turns it into pixels.
 * Label colours are set directly, so whichever of these calls came last decides them.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager上方的导航条：等分排列的标签，底部指示条随页面滑动，标签右上角可显示新消息红点.
 */
public class CustomRadioGroup extends LinearLayout {

	public interface OnItemChangedListener {
		void onItemChanged();
	}

	private static final int COLOR_NORMAL = 0xFF333333;
	private static final int COLOR_CHECKED = 0xFF0193FF;
	private static final int COLOR_NEWS = 0xFFFF3B30;

	/**
	 * One tab: the label plus a 7dp oval dot to its right, aligned to the top and GONE until
	 * setItemNewsCount shows it.
	 */
	private class RadioButton {
		LinearLayout itemView = null;
		TextView text = null;
		View news = null;

		public RadioButton(String string) {
			Context context = getContext();
			itemView = new LinearLayout(context);
			itemView.setOrientation(LinearLayout.HORIZONTAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(0, dip2px(10), 0, dip2px(10));

			text = new TextView(context);
			text.setText(string);
			text.setSingleLine();
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setTextColor(COLOR_NORMAL);
			itemView.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			news = new View(context);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(COLOR_NEWS);
			news.setBackground(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(7), dip2px(7));
			lp.leftMargin = dip2px(3);
			lp.gravity = Gravity.TOP;
			news.setVisibility(View.GONE);
			itemView.addView(news, lp);
		}
	}

	/**
	 * Tabs in insertion order; a tab's index here is also its child index and the index its click
	 * handler captured.
	 */
	private List<RadioButton> lists;
	private int checkedIndex = 0;
	private OnItemChangedListener onItemChangedListener;

	// 指示条位置(以标签为单位，如1.5表示在第2个和第3个标签中间)
	private float indicatorPosition = 0f;
	private Paint indicatorPaint;
	private int indicatorHeight;

	public CustomRadioGroup(Context c) {
		super(c);
		init();
	}

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		lists = new ArrayList<RadioButton>();
		this.setOrientation(LinearLayout.HORIZONTAL);
		setWillNotDraw(false);
		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(COLOR_CHECKED);
		indicatorHeight = dip2px(2);
	}

	/**
	 * Rounds to the nearest pixel: 7dp at density 2.0 gives 14.5, cast to 14.
	 */
	private int dip2px(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void addItem(String text) {
		// The index is taken before adding, so the first tab gets 0. A click fires the listener
		// even when the tab was already checked, and the listener gets no index, so it must call
		// getCheckedIndex.
		final int i = lists.size();
		RadioButton rb = new RadioButton(text);
		rb.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomRadioGroup.this.setCheckedIndex(i);
				if (onItemChangedListener != null) {
					onItemChangedListener.onItemChanged();
				}
			}
		});
		this.addView(rb.itemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		lists.add(rb);
		// Only the label colour is set here; the indicator and the selected state stay as they are
		// until setCheckedIndex runs.
		if (i == checkedIndex) {
			rb.text.setTextColor(COLOR_CHECKED);
		}
	}

	public int getCheckedIndex() {
		return checkedIndex;
	}

	//set current selectedPosition
	public void setCheckedIndex(int index) {
		// Out-of-range indices are ignored. Otherwise the indicator snaps to a whole tab, and the
		// listener is not called.
		if (index < 0 || index >= lists.size()) {
			return;
		}
		for (int i = 0; i < lists.size(); i++) {
			lists.get(i).text.setTextColor(i == index ? COLOR_CHECKED : COLOR_NORMAL);
			lists.get(i).itemView.setSelected(i == index);
		}
		checkedIndex = index;
		indicatorPosition = index;
		invalidate();
	}

	/**
	 * 页面滑动过程中移动指示条，并渐变两个标签的文字颜色
	 *
	 * @param left   左边的标签
	 * @param right  右边的标签
	 * @param offset 从左往右滑动的比例(0~1)
	 */
	public void itemChangeChecked(int left, int right, float offset) {
		int count = lists.size();
		if (count == 0 || left < 0 || right >= count || left > right) {
			return;
		}
		// Example: left 1, right 2, offset 0.25 gives 1.25; tab 1 keeps 75% of the checked colour
		// and tab 2 gets 25%. checkedIndex is not changed here.
		indicatorPosition = left + (right - left) * offset;
		for (int i = 0; i < count; i++) {
			int color;
			// left equal to right means the pager rests on one tab, which then gets the full
			// checked colour.
			if (i == left && i == right) {
				color = COLOR_CHECKED;
			} else if (i == left) {
				color = blendColor(COLOR_CHECKED, COLOR_NORMAL, offset);
			} else if (i == right) {
				color = blendColor(COLOR_NORMAL, COLOR_CHECKED, offset);
			} else {
				color = COLOR_NORMAL;
			}
			lists.get(i).text.setTextColor(color);
		}
		invalidate();
	}

	/**
	 * 设置标签的新消息提示：count大于0显示红点，否则隐藏
	 */
	public void setItemNewsCount(int index, int count) {
		if (index < 0 || index >= lists.size()) {
			return;
		}
		lists.get(index).news.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the bar lies on top of them. Example: 400 px of content, 4
		// tabs and position 1.25 give a bar from 125 to 225 px, 2dp high at the bottom padding
		// edge.
		super.dispatchDraw(canvas);
		int count = lists.size();
		if (count == 0) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float itemWidth = contentWidth / (float) count;
		float left = getPaddingLeft() + indicatorPosition * itemWidth;
		int bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, bottom - indicatorHeight, left + itemWidth, bottom, indicatorPaint);
	}

	/**
	 * Mixes each ARGB channel linearly with ratio clamped to 0..1; 0 returns from and 1 returns
	 * to. Halfway between 0xFF0193FF and 0xFF333333, red is (1+51)/2 = 26.
	 */
	private static int blendColor(int from, int to, float ratio) {
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}
		float inverse = 1 - ratio;
		int a = (int) (((from >> 24) & 0xFF) * inverse + ((to >> 24) & 0xFF) * ratio);
		int r = (int) (((from >> 16) & 0xFF) * inverse + ((to >> 16) & 0xFF) * ratio);
		int g = (int) (((from >> 8) & 0xFF) * inverse + ((to >> 8) & 0xFF) * ratio);
		int b = (int) ((from & 0xFF) * inverse + (to & 0xFF) * ratio);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
