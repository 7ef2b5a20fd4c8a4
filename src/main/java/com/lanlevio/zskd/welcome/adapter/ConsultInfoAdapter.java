/*
 * Turns a JSON array of consultation items into list rows and marks the ones already read. getView
 * inflates and caches one row per position, and ViewWrapper sets the content, the formatted time
 * and the click count. It picks the count's colour and icon from the read flag that UserService
 * returns for the current user, the "com" category and the item's lId. onItemClickUpdateUI records
 * the item as read and rebinds its row at once.
 */
package com.lanlevio.zskd.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultInfoAdapter extends BaseInfoAdapter
{
	String TAG = "ConsultInfoAdapter";
	private UserService mUserService = new UserService();
	
	/**
	 * Context used by getView to inflate rows and by ViewWrapper to resolve colours.
	 */
	Context context = null;
	
	private List<View> mListCacheView = new ArrayList<View>();

	public ConsultInfoAdapter(Context context, JSONArray datas)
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
			itemView = LayoutInflater.from(context).inflate(R.layout.merge_dashline, null);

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
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String lId = JsonUtil.getString(data, "lId");
		// The read is recorded before setData because setData reads the flag back; in the other
		// order the row would keep its unread look until its next bind.
		mUserService.addIsRead(strUserId, "com", lId);
		
		// The view must be a row from getView, whose tag is a ViewWrapper; for any other view the
		// cast fails or the tag is null.
		ViewWrapper viewWrapper = (ViewWrapper)view.getTag();  
		viewWrapper.setData(data);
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
			
			TextView mTxtContent = (TextView) base.findViewById(R.id.blockKeyword);
			String strTxt1 = JsonUtil.getString(data, mapLayout.get(R.id.blockKeyword));
			mTxtContent.setText(strTxt1);

			TextView mTxtTime = (TextView) base.findViewById(R.id.ptlScrollView);
			String strTxt2 = JsonUtil.getString(data, mapLayout.get(R.id.ptlScrollView));
			String time = StringUtil.formatDate(strTxt2);
			mTxtTime.setText(time);
			
			
			String strUserId = ApplicationController.getInstance().getUserId_2(); 
			String lId = JsonUtil.getString(data, "lId");
			boolean bReaded = mUserService.getIsReaded(strUserId, "com", lId);
			int nResColorId = R.color.font_zw_gray;
			int nResDrawableId = R.drawable.logo_flickr;
			// Read items get font_zw_blue and logo_foursquare, and unread items keep font_zw_gray
			// and logo_flickr.
			if (bReaded)
			{
				nResColorId = R.color.font_zw_blue;
				nResDrawableId = R.drawable.logo_foursquare;
			}
			
			
			TextView clickNum = (TextView) base.findViewById(R.id.txt);
			String strClickNum = JsonUtil.getString(data, mapLayout.get(R.id.txt));
			clickNum.setText(strClickNum);
			
			// getColor turns the colour resource id into the ARGB value that setTextColor expects.
			int nColorValue = context.getResources().getColor(nResColorId);
			clickNum.setTextColor(nColorValue);
			
			ImageView imgClickNum = (ImageView) base.findViewById(R.id.name);
			imgClickNum.setImageResource(nResDrawableId);
		}
	}
}
