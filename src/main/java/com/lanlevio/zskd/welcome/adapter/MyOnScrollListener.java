/*
 * Logs the last visible position and an estimated scroll offset when a list's scroll state
 * changes; onScroll does nothing.
 */
package com.lanlevio.zskd.welcome.adapter;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

public class MyOnScrollListener implements AbsListView.OnScrollListener
{
	private static String TAG = "MyOnScrollListener"; 
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// With no adapter or no items there is nothing to measure.
		if(view.getAdapter() == null || view.getAdapter().getCount() == 0)
		{
			return;
		}

		int position = view.getLastVisiblePosition();
		Log.e(TAG,"getLastVisiblePosition:" + position);

		// The second log fires only when the offset estimate, which is in pixels, is at least the
		// last visible position.
		int y = getScrollY(view);
		if(y >= position)
		{
			Log.e(TAG, "getLastVisiblePosition:" + y);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
		
	}
	
	public int getScrollY(AbsListView view)
	{
		int scrollY = 0;

		View firstChildView = view.getChildAt(0);
	    if(firstChildView!=null)
	    {
	        //滚过的距离 = item的位置*item的高度 + 当前item滚出界面的距离；
	        int firstVisiblePosition = view.getFirstVisiblePosition();
	        int top = firstChildView.getTop();
	        // Rows at positions 0 and 1 count only the first child's offset. Later rows add
	        // (position - 1) row heights plus 185, so position 3 with top -20 and height 100 gives
	        // 20 + 200 + 185 = 405.
	        if(firstVisiblePosition <= 1)
	        {
	        	scrollY = -top;
	        }
	        else
	        {
	        	scrollY = -top + (firstVisiblePosition - 1)*firstChildView.getHeight() + 185;
	        }
	        
	    }
	    
	    return scrollY;
	}
}
