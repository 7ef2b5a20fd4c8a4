/*
 * Supplies list rows for notices from a JSONArray, each inflated from list_notice_item with title,
 * month, day and view count. getView keeps one view per position in mListCacheView and rebinds it
 * through its ViewWrapper tag on later requests. onItemClickUpdateUI raises a row's shown view
 * count after an item click.
 */
package com.lanlevio.zskd.fragment.welcome.adapter;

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

public class NoticeInfoAdapter extends BaseInfoAdapter {

	String TAG = "NoticeInfoAdapter";
	private UserService mUserService = new UserService();
	Context context = null;
	private List<View> mListCacheView = new ArrayList<View>();
	
	public NoticeInfoAdapter(Context context, JSONArray datas) {
		super(context, datas);
		this.context = context;
		mListCacheView.clear();
	}

	/**
	 * Ignores convertView: the first request for a position inflates and stores a view, and later
	 * requests fetch it by position and call setData with the current item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		View convertView1;
        ViewWrapper viewWrapper;
        
        if (cachedView(mListCacheView, position) == null) {
	        convertView1 = LayoutInflater.from(context).inflate(R.layout.list_notice_item, null);
	        viewWrapper = new ViewWrapper(convertView1, data);
	        convertView1.setTag(viewWrapper);
	        cacheView(mListCacheView, position, convertView1);
        } else {
	        convertView1 = mListCacheView.get(position);	   	      
            viewWrapper = (ViewWrapper)convertView1.getTag();
            viewWrapper.setData(data);
	    }
	    
        return convertView1;
	}
	
	//更新页面元素
	public void onItemClickUpdateUI(View v, JSONObject data){
		
		TextView txtViewCount = (TextView) v.findViewById(R.id.txtViewCount);
		
		String srtViewCount = JsonUtil.getString(data,mapLayout.get(R.id.txtViewCount));
		
		// "5" shows "6次浏览"; a null or non-numeric count makes Integer.valueOf throw, and data
		// itself is not updated.
		int intNewViewCount = Integer.valueOf(srtViewCount) + 1;
    	String strNewViewCount = String.valueOf(intNewViewCount);
    	txtViewCount.setText(strNewViewCount + "次浏览");
	}
	
	class ViewWrapper
	{
		JSONObject data = null;
		View base = null;
		
		public ViewWrapper(View base, JSONObject data)
		{
		    this.base = base;
		    setData(data);		    
		}
		
		public void setData(final JSONObject data){
		
			this.data = data;		
					
			TextView mTxtTitle = (TextView) base.findViewById(R.id.txtTitle);
			TextView mTxtTimeMouth = (TextView) base.findViewById(R.id.txt_time_moth);
			TextView mTxtTimeDay = (TextView) base.findViewById(R.id.txt_time_day);
			TextView mTxtViewCount = (TextView) base.findViewById(R.id.txtViewCount);
			
			String strTitle = JsonUtil.getString(data,mapLayout.get(R.id.txtTitle));
			// The date string is read under the key mapLayout gives for the month view, and both
			// the month and day labels are built from it.
			String str_time = JsonUtil.getString(data,mapLayout.get(R.id.txt_time_moth));
			
    	    String mouth[] = str_time.split("-");   //时间格式 2015-09-18  分解成为[2015]、[09]、[18]
    	            	
			// Needs at least three dash-separated parts: "2015-09-18" gives "2015-09" and "18",
			// while a string with fewer parts throws ArrayIndexOutOfBoundsException.
			String strMouth = (String)((mouth[0])+"-"+(mouth[1]));
			String strDay = (String)(mouth[2]);
			String strViewCount = JsonUtil.getString(data,mapLayout.get(R.id.txtViewCount));
			
			mTxtTitle.setText(strTitle);			
			mTxtTimeMouth.setText(strMouth);
			if(strDay != null && strMouth != null ){
				mTxtTimeDay.setText(strDay);
				mTxtViewCount.setText(strViewCount + "次浏览");
			}	
		
		}
	}
}
