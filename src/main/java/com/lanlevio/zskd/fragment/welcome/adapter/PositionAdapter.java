/*
 * Renders a JSON array of items as list rows, each showing a title, formatted publish time, view
 * count, up to four space-separated keywords and, for items whose "strEmail" contains "@", a check
 * image with a tappable area. Each position is inflated once and kept in mListCacheView, and a
 * ViewWrapper stored as the row's tag rebinds fresh JSON into the same widgets. checkMap, keyed by
 * each item's "lId", holds "check_yes"/"check_no" marks that pick the check image.
 * checkAllOrCancel rewrites the map and refreshes the list, while a tap is only forwarded to the
 * HandleOnTdBtnClick callback with the row's data and view.
 */
package com.lanlevio.zskd.fragment.welcome.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionAdapter extends BaseInfoAdapter {
	private UserService mUserService = new UserService();
	private HandleOnShareBtnClick handlerShareBtnCLK = null;
	private HandleOnTdBtnClick handlerTdBtnCLK = null;
	/**
	 * Row views indexed by list position, filled through cacheView; getView reuses these instead
	 * of convertView.
	 */
	private List<View> mListCacheView = new ArrayList<View>();
	/**
	 * Check state per item "lId": "check_yes" shows the checked image, while "check_no" or no
	 * entry shows the unchecked one.
	 */
	private HashMap<String,String> checkMap = new HashMap<String,String>();
	String TAG = "PositionAdapter";
	/**
	 * The adapter keeps the caller's map object itself and then clears it, so the caller's map
	 * starts empty and marks added here are visible through the same reference.
	 */
	public PositionAdapter(Context context, JSONArray data, HashMap<String,String> checkMaps){
		super(context, data);
		this.context = context;
		checkMap = checkMaps;
		mListCacheView.clear();
		checkMaps.clear();
	}

	/**
	 * Replacing the map affects only rows bound afterwards; nothing here refreshes the list.
	 */
	public void setCheckMap(HashMap<String, String> checkMap) {
		this.checkMap = checkMap;
	}

	public HashMap<String, String> getCheckMap() {
		return checkMap;
	}

	/**
	 * 分享按钮点击接口
	 */
	public interface HandleOnShareBtnClick {
		void excute(JSONObject data);
	}
	public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler) {
		handlerShareBtnCLK = handler;
	}
	/**
	 * 投递按钮点击接口
	 */
	public interface HandleOnTdBtnClick {
		/**
		 * Receives the tapped row's JSON and the clicked view, which is the viewTd area, not the
		 * check image.
		 */
		void excute(JSONObject data,View view);
	}
	public void setHandleOnTdBtnClick(HandleOnTdBtnClick handler) {
		handlerTdBtnCLK = handler;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView");
		View view = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		// A position is inflated only the first time. Later calls ignore convertView and return
		// the same cached View, rebinding it to the current item so the row stays in step with
		// datas.
		if (cachedView(mListCacheView, position) == null) {
			view =  LayoutInflater.from(context).inflate(R.layout.list_info_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(view, data);
			view.setTag(viewWrapper);
			cacheView(mListCacheView, position, view);
		} else {
			view = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) view.getTag();
			viewWrapper.setData(data);
		}
		return view;
	}
	/**
	 * Tag object tying a row view to the item it currently shows; setData must rewrite every
	 * widget because the same view is rebound to new data.
	 */
	class ViewWrapper {
		JSONObject data = null;
		View base = null;
		public ViewWrapper(View base, JSONObject data) {
			this.base = base;
			setData(data);
		}
		public JSONObject getData() {
			return data;
		}
		public void setData(JSONObject data) {
			// 数据赋值
			this.data = data;

			// 设置控件
			TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);
			TextView txtPublishTime = (TextView) base.findViewById(R.id.txtPublishTime);
			TextView txtViewCount = (TextView) base.findViewById(R.id.txtViewCount);
			TextView txtCanTd = (TextView) base.findViewById(R.id.txtCanTd);
			// JSON keys come from mapLayout, keyed by view id, so which field fills each widget is
			// not fixed in this class.
			String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.txtTitle));
			String strPublishTime = JsonUtil.getString(data, mapLayout.get(R.id.txtPublishTime));
			String strViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtViewCount));
			String strEmail = JsonUtil.getString(data,"strEmail");

			// 格式化时间
			String strNewPublishTime = StringUtil.getTimeByStyle(strPublishTime);

			//设置控件的大小
			int nScreenWidth = DensityUtil.getScreenWidthPx((Activity)context);
			// Caps the title width so 114dp of the row stays free; e.g. on a 1080px-wide screen
			// where 114dp is 342px, the title gets at most 738px.
			txtTitle.setMaxWidth(nScreenWidth - DensityUtil.dip2px(context, 114));
			txtTitle.setText(strTitle);
			txtPublishTime.setText(strNewPublishTime);

			if (strNewPublishTime != null) {
				txtViewCount.setText(new StringBuilder().append(strViewCount).append("次浏览").toString());
			}
			// 设置关键字
			String strKeyWords = JsonUtil.getString(data, mapLayout.get(R.id.blockKeyword));
			this.setKeywordsView(strKeyWords);

			// Final copy so the click listener below sends this binding's item; each later setData
			// installs a new listener carrying the new item.
			final JSONObject postData = data;
			final ImageView imgTd = (ImageView) base.findViewById(R.id.imgTd);

			// 投递点击事件
			View viewTd = base.findViewById(R.id.viewTd);
			String lId= JsonUtil.getString(postData, "lId");
			if(!StringUtil.isEmpty(strEmail) && strEmail.contains("@")){
				txtCanTd.setVisibility(View.VISIBLE);
				imgTd.setVisibility(View.VISIBLE);
				// A stored value other than "check_no" or "check_yes" leaves the image from the
				// previous binding unchanged.
				if (checkMap.containsKey(lId)) {
					if (checkMap.get(lId).equals("check_no")){
						imgTd.setImageResource(R.drawable.img_list_check_0);
					}else if(checkMap.get(lId).equals("check_yes")){
						imgTd.setImageResource(R.drawable.img_list_check_1);
					}
				}else{
					imgTd.setImageResource(R.drawable.img_list_check_0);
				}
				viewTd.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (handlerTdBtnCLK != null) {
							handlerTdBtnCLK.excute(postData,v);
						}
					}
				});
			} else{
				txtCanTd.setVisibility(View.GONE);
				imgTd.setVisibility(View.GONE);
			}

		}
		 /**
		  * Shows the first four words in keyword0..keyword3, hiding all four first so a reused row
		  * with fewer words shows no leftovers; e.g. "Java Android SQL" fills three slots and
		  * leaves keyword3 hidden. Words past the fourth are dropped.
		  */
		 private void setKeywordsView(String strKeywords) {
			 	if(strKeywords.length() == 0){
			 		return;
			 	}
		        
				int screenWidth; 
				RelativeLayout layout = (RelativeLayout)base.findViewById(R.id.blockKeyword);
				// Splits on single spaces, so two spaces in a row yield an empty keyword that
				// still takes a visible slot.
				String[] alKeywords = strKeywords.split("\\ ");
				if(alKeywords.length == 0){
					return;
				}
				
				screenWidth = DensityUtil.getScreenWidthPx((Activity)context);
				
				View viewKeyWord0 = (View)base.findViewById(R.id.keyword0);
				View viewKeyWord1 = (View)base.findViewById(R.id.keyword1);
				View viewKeyWord2 = (View)base.findViewById(R.id.keyword2);
				View viewKeyWord3 = (View)base.findViewById(R.id.keyword3);
				
				viewKeyWord0.setVisibility(View.GONE);
				viewKeyWord1.setVisibility(View.GONE);
				viewKeyWord2.setVisibility(View.GONE);
				viewKeyWord3.setVisibility(View.GONE);
				
				
				if(alKeywords.length > 0){
					String strKeyWord= alKeywords[0];
					TextView txtView = (TextView)viewKeyWord0.findViewById(R.id.txtKeyword0);
					
					viewKeyWord0.setVisibility(View.VISIBLE);
					txtView.setText(strKeyWord);
				}
				if(alKeywords.length > 1){
					String strKeyWord= alKeywords[1];
					viewKeyWord1.setVisibility(View.VISIBLE);
					TextView txtView = (TextView)viewKeyWord1.findViewById(R.id.txtKeyword1);
					txtView.setText(strKeyWord);
				}
				if(alKeywords.length > 2){
					String strKeyWord = alKeywords[2];
					viewKeyWord2.setVisibility(View.VISIBLE);
					TextView txtView = (TextView)viewKeyWord2.findViewById(R.id.txtKeyword2);
					txtView.setText(strKeyWord);
				}
				if(alKeywords.length > 3){
					String strKeyWord= alKeywords[3];
					viewKeyWord3.setVisibility(View.VISIBLE);
					TextView txtView = (TextView)viewKeyWord3.findViewById(R.id.txtKeyword3);
					txtView.setText(strKeyWord);
				}
		 }
	}
	/**
	 * Shows the JSON count plus one, e.g. "12" becomes "13次浏览". The JSON item itself is not
	 * changed, so a later rebind shows the stored count, and a non-numeric count makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void onItemClickUpdateUI(View view, JSONObject data) {
		// 浏览次数+1
		TextView txtViewCount = (TextView) view.findViewById(R.id.txtViewCount);
		String srtViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtViewCount));
		int intNewViewCount = Integer.valueOf(srtViewCount);
		intNewViewCount++;
		String strNewViewCount = String.valueOf(intNewViewCount);
		txtViewCount.setText(strNewViewCount + "次浏览");
	}

	/**
	 * "check_no" empties the map, which renders every row unchecked. Any other tag is stored for
	 * every item whose email contains "@", overwriting earlier entries, and items without such an
	 * email get no entry.
	 */
	public void checkAllOrCancel(String strTag){

		if(strTag.equals("check_no")){
			checkMap.clear();
			notifyDataSetChanged();
		}else{
			for (int i = 0 ; i < datas.length(); i++){
				JSONObject jsonItem = JsonUtil.getItemByIndex(datas, i);
				String lId = JsonUtil.getString(jsonItem, "lId");
				String strEmail = JsonUtil.getString(jsonItem, "strEmail");
				if(!StringUtil.isEmpty(strEmail) && strEmail.contains("@")){
					checkMap.put(lId,strTag);
				}
				notifyDataSetChanged();
			}
		}
	}
}
