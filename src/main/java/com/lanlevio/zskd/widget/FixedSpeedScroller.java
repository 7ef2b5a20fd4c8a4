/*
 * Scroller that ignores any duration its caller passes and runs every scroll over mDuration, 500
 * ms unless changed.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定滚动时长的Scroller，通过反射替换ViewPager的mScroller以控制翻页速度.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * 设置滚动时长(毫秒)，0表示直接切换
	 */
	public void setDuration(int time) {
		// Negative values become 0, so a scroll then ends at once.
		mDuration = time < 0 ? 0 : time;
	}
}
