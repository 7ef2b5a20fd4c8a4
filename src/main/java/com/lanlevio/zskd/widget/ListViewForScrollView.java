/*
 * ListView subclass whose constructors only forward to ListView, plus a static helper that adds up
 * the heights of all adapter rows and the dividers between them, so a caller can size a list to
 * show every row at once.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewForScrollView extends ListView {
		
	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds each row through the adapter, measures it and sums the heights, then adds one divider
	 * per gap: three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304.
	 */
	public static int getListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		int nWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
		
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A height spec of 0 is UNSPECIFIED mode, so each row reports its natural height.
			listItem.measure(nWidth, 0);// 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
		}

		listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// 返回整个ListView完整显示需要的高度
		return totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	}
}
