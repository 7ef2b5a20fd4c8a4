/*
 * Pages a fixed list of prepared views. The page object is the view itself, added to the pager on
 * demand and removed when destroyed, with titles read from an optional parallel list.
 */
package com.lanlevio.zskd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器：显示固定的一组页面View，标题取自titles(可以为空).
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mViewList = null;
	private List<String> mTitleList = null;

	public ViewPagerAdapter(List<View> viewList, List<String> titleList) {
		this.mViewList = viewList;
		this.mTitleList = titleList;
	}

	@Override
	public int getCount() {
		// A null view list gives no pages.
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		// A view still attached elsewhere is detached first, since ViewGroup.addView rejects a
		// child that already has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null title list or a position past its end gives no title.
		if (mTitleList != null && position >= 0 && position < mTitleList.size()) {
			return mTitleList.get(position);
		}
		return null;
	}
}
