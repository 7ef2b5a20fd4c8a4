/*
 * Turns a JSON array of campus events into list rows. getView inflates one row per position and
 * keeps it in mListCacheView through the base class's cachedView and cacheView, ignoring
 * convertView, and ViewWrapper fills each row from that item's JSON, reading each text with the
 * key that mapLayout holds for the view id. Heart and share image clicks pass the row's JSON to
 * handlers set through setHandlerAttentionBtnCLK and setHandleOnShareBtnClick, and a click does
 * nothing while no handler is set. onItemClickUpdateUI shows a view count one higher than the
 * stored one.
 */
package com.lanlevio.zskd.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampusRecrAdapter extends BaseInfoAdapter
{
	String TAG = "CampusRecrAdapter";
	private UserService mUserService = new UserService();
	
	private HandleOnAttentionBtnClick   handlerAttentionBtnCLK = null;
	private HandleOnShareBtnClick 		handlerShareBtnCLK	   = null;
	
	
	private JSONArray   jaNameArray = null;
	
	private List<View> mListCacheView = new ArrayList<View>();

	public CampusRecrAdapter(Context context, JSONArray datas)
	{
		super(context, datas);
		
		mListCacheView.clear();
	}

	public void addJSONArray (JSONArray jaNameArray)
	{
		this.jaNameArray = jaNameArray;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		ViewWrapper viewWrapper = null;
		
		// A cached row for this position is reused and rebound, so the list keeps one View per
		// position; the else branch reads mListCacheView by position, so it relies on cached rows
		// sitting at their position's index.
		if (cachedView(mListCacheView, position) == null)
		{
			itemView = LayoutInflater.from(context).inflate(R.layout.welcome_info_search, null);

			viewWrapper = new ViewWrapper(itemView, data, position);
			itemView.setTag(viewWrapper);
			cacheView(mListCacheView, position, itemView);
		}
		else
		{
			itemView = mListCacheView.get(position);
			viewWrapper = (ViewWrapper)itemView.getTag();
			// Rebinding also replaces both click listeners, so clicks on a reused row carry the
			// current item.
			viewWrapper.setData(data, position);
		}
		
		return itemView;
	}
	
	public void setHandlerAttentionBtnCLK(HandleOnAttentionBtnClick handler)
	{
		handlerAttentionBtnCLK = handler;
	}
	
	public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler)
	{
		handlerShareBtnCLK = handler;
	}
	
	public void onItemClickUpdateUI(View view, JSONObject data)
	{
		TextView txtViewCount = (TextView) view.findViewById(R.id.txtAddress);
		
		String srtViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtAddress));;
		
		// Integer.valueOf throws NumberFormatException when the stored count is not a decimal
		// integer; for "12" the row shows "13次浏览". The JSON is not changed, so a later rebind
		// shows 12 again.
		int intNewViewCount = Integer.valueOf(srtViewCount).intValue() + 1;
		String strNewViewCount = String.valueOf(intNewViewCount) ;
		
		txtViewCount.setText(strNewViewCount + "次浏览");
	}
	
	/**
	 * Holds a row's base view and the JSON last bound to it; the row View keeps the wrapper as its
	 * tag so getView can find it again.
	 */
	class ViewWrapper
	{
		JSONObject data 	= null;
		View	   base 	= null;
		TextView   txtIsReade = null;
		int 	   position = 0;

		public ViewWrapper(View base, JSONObject data, int position)
		{
			this.base = base;
			this.position = position;
			setData(data, position);
		}

		public void setData(JSONObject data, int position)
		{
			this.data = data;
			
			TextView txtTitle = (TextView) base.findViewById(R.id.edtPosition);
			TextView txtPublishTime = (TextView) base.findViewById(R.id.viewHideBanner);
			TextView txtAddress = (TextView) base.findViewById(R.id.edtNature);
			TextView txtCreateTime = (TextView) base.findViewById(R.id.viewOutBg);
			TextView txtViewCount = (TextView) base.findViewById(R.id.txtAddress);

			String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.edtPosition));
			String strPublishTime = JsonUtil.getString(data, mapLayout.get(R.id.viewHideBanner));
			String strAddress = JsonUtil.getString(data, mapLayout.get(R.id.edtNature));
			String strCreateTime = JsonUtil.getString(data, mapLayout.get(R.id.viewOutBg));
			String strViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtAddress));
			
			txtTitle.setText(strTitle);
			txtPublishTime.setText("举办时间：" + strPublishTime);
			txtAddress.setText("举办地点：" + strAddress);
			txtCreateTime.setText(strCreateTime);
			txtViewCount.setText(strViewCount + "次浏览");
			
			String lId = JsonUtil.getString(data, "lId");
			// Attention state is looked up by the "CampusRecr" category and the item's lId.
			boolean isAttentioned = AttentionService.getInstance().isAttentioned("CampusRecr", lId);
			int nResHeartId = R.drawable.shape_edt_blue;
			if (isAttentioned)
			{
				nResHeartId = R.drawable.shape_edt_blue;
			}
			final ImageView imgHeart = (ImageView) base.findViewById(R.id.imgButton);
			imgHeart.setImageResource(nResHeartId);
			// Captured as final so that both listeners send the JSON bound in this call.
			final JSONObject postData = data;
			imgHeart.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					if(null != handlerAttentionBtnCLK)
					{
						handlerAttentionBtnCLK.excute(postData);
						imgHeart.setImageResource(R.drawable.shape_edt_blue);
					}
				}});
					
			
			/** 分享*/
			ImageView imgShare = (ImageView) base.findViewById(R.id.txt_time_day);
			imgShare.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					if(null != handlerShareBtnCLK)
					{
						handlerShareBtnCLK.excute(postData);
					}
				}
			});
		}
	}
	
	/**
	 * Receives the JSON of the row whose heart was clicked; after it returns, the heart image is
	 * set again.
	 */
	public interface HandleOnAttentionBtnClick
	{
		public abstract void excute(JSONObject postData);
	}
	
	/**
	 * Receives the JSON of the row whose share image was clicked.
	 */
	public interface HandleOnShareBtnClick
	{
		public abstract void excute(JSONObject postData);
	}
}
