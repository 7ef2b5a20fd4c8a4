/*
 * Pager adapter over a fixed list of views with no titles, so getPageTitle gives null for every
 * page.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * ViewPager适配器：显示固定的一组页面View，没有标题.
 */
public class PageAdapter extends ViewPagerAdapter {

	public PageAdapter(List<View> viewList, Context context) {
		super(viewList, null);
	}
}
