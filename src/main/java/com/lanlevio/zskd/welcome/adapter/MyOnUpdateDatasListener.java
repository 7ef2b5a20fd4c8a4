/*
 * Switches between a list and a no-result view by item count, and for a nonzero count sets the
 * list's layout height to count times itemHeight. When viewNoResult is null, a zero count changes
 * nothing.
 */
package com.lanlevio.zskd.welcome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class MyOnUpdateDatasListener implements OnUpdateDatasListener
{
	public View viewNoResult = null;
	public ListView listView = null;
	
	public MyOnUpdateDatasListener(ListView listView, View viewNoResult)
	{
		this.viewNoResult = viewNoResult;
		this.listView = listView;
	}

	@Override
	public void onUpdate(int itemHeight, int count)
	{
		if(count == 0)
		{
			if(viewNoResult != null)
			{
				viewNoResult.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		else
		{
			// The list is made visible again only when the no-result view was showing.
			if(viewNoResult != null && viewNoResult.getVisibility() == View.VISIBLE)
			{
				viewNoResult.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			
			// For 5 items of 120 px each the height becomes 600.
			int height = count * itemHeight;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = height;
		}
	}
}
