/*
 * ListView whose measured height covers every item, so an enclosing ScrollView scrolls it as one
 * block.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中使用的ListView，高度按全部条目展开，自身不滚动.
 */
public class ListViewForScrollViewEasyList extends ListView {

	public ListViewForScrollViewEasyList(Context context) {
		super(context);
	}

	public ListViewForScrollViewEasyList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// it holds.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
