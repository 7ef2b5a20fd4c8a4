/*
 * Turns a JSON array of notices into list rows. getView inflates welcome_info once per position
 * and caches it, and ViewWrapper shows the title, splits a dash-separated date into a month part
 * and a day part, and shows the view count. onItemClickUpdateUI displays the stored view count
 * plus one.
 */
package com.lanlevio.zskd.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeInfoAdapter extends BaseInfoAdapter
{
	String TAG = "NoticeInfoAdapter";
	private UserService mUserService = new UserService();
	
	/**
	 * Context used by getView to inflate rows.
	 */
	Context context = null;
	
	private List<View> mListCacheView = new ArrayList<View>();

	public NoticeInfoAdapter(Context context, JSONArray datas)
	{
		super(context, datas);
		this.context = context;
		
		mListCacheView.clear();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		ViewWrapper viewWrapper = null;
		
		if (cachedView(mListCacheView, position) == null)
		{
			itemView = LayoutInflater.from(context).inflate(R.layout.welcome_info, null);

			viewWrapper = new ViewWrapper(itemView, data);
			itemView.setTag(viewWrapper);
			cacheView(mListCacheView, position, itemView);
		}
		else
		{
			itemView = mListCacheView.get(position);
			viewWrapper = (ViewWrapper)itemView.getTag();
			viewWrapper.setData(data);			
		}
		
		return itemView;
	}
	
	public void onItemClickUpdateUI(View view, JSONObject data)
	{
		TextView txtViewCount = (TextView) view.findViewById(R.id.txtAddress);
		
		String srtViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtAddress));;
		
		// Integer.valueOf throws NumberFormatException when the stored count is not a decimal
		// integer; for "4" the row shows "5次浏览", and the JSON is left unchanged.
		int intNewViewCount = Integer.valueOf(srtViewCount).intValue() + 1;
		String strNewViewCount = String.valueOf(intNewViewCount) ;
		
		txtViewCount.setText(strNewViewCount + "次浏览");
	}
	
	class ViewWrapper
	{
		JSONObject data 	= null;
		View	   base 	= null;
		
		public ViewWrapper(View base, JSONObject data)
		{
			this.base = base;
			setData(data);
		}

		public void setData(JSONObject data)
		{
			this.data = data;
			
			TextView mTxtTitle = (TextView) base.findViewById(R.id.edtPosition);
			TextView mTxtTimeMouth = (TextView) base.findViewById(R.id.btnSchedule);
			TextView mTxtTimeDay = (TextView) base.findViewById(R.id.txtCreateTime);
			TextView mTxtViewCount = (TextView) base.findViewById(R.id.txtAddress);

			String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.edtPosition));
			
			String time = JsonUtil.getString(data, mapLayout.get(R.id.btnSchedule));
			// For "a-b-c" the month text is "a-b" and the day is "c"; for "a-b" the day is null;
			// with no dash at all the month is null too.
			String[] showTime = time.split("-"); 
			// 日期不完整时不显示月、日
			String strMouth = showTime.length > 1 ? showTime[0]+"-"+showTime[1] : null;
			String strDay = showTime.length > 2 ? showTime[2] : null;
			
			String strViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtAddress));
		
			mTxtTitle.setText(strTitle);
			mTxtTimeMouth.setText(strMouth);
			// The day and the view count are set only when both parts exist; otherwise those views
			// keep the text they last held, which on a reused row is the previous binding.
			if(strDay != null && strMouth != null){
				mTxtTimeDay.setText(strDay);
				mTxtViewCount.setText(strViewCount + "次浏览");
			}
		}
	}
}
