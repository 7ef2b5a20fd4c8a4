/*
 * Lists collected job entries whose real fields sit as a JSON string under strIntro, and lets the
 * user tick entries that have an email. Rows are cached per position in mListCacheView, and each
 * ViewWrapper reads title, publish time and view count through mapLayout, so setMapLayout must
 * come before the first getView. checkMap, the caller's own map, maps an entry's lId to check_yes
 * or check_no; it picks the checkbox image, and taps on the checkbox area go to the
 * HandleOnTdBtnClick handler.
 */
package com.lanlevio.zskd.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionAdapter extends BaseInfoAdapter {
	String TAG = "CollectionAdapter";

	private UserService mUserService = new UserService();
	private HandleOnTdBtnClick handlerTdBtnCLK = null;
	private List<View> mListCacheView = new ArrayList<View>();
	private HashMap<String, String> checkMap = new HashMap<String, String>();


	public CollectionAdapter(Context context, JSONArray datas, HashMap<String, String> checkMap) {
		super(context, datas);
		this.context = context;
		this.checkMap = checkMap;
		mListCacheView.clear();
		// The map is held by reference, so this also empties the caller's map and drops any
		// selection passed in.
		checkMap.clear();
	}

	public void setCheckMap(HashMap<String, String> checkMap) {
		this.checkMap = checkMap;
	}

	public HashMap<String, String> getCheckMap() {
		return checkMap;
	}


	public interface HandleOnTdBtnClick {
		public void excute(JSONObject data, View view);
	}


	public void setHandleOnTdBtnClick(HandleOnTdBtnClick handler) {
		handlerTdBtnCLK = handler;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertView1 = null;
		Log.d(TAG, "getView");
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		
		// convertView is ignored: a row is inflated once per position and later reused only for
		// that same position.
		if (cachedView(mListCacheView, position) == null) {
			convertView1 = LayoutInflater.from(context).inflate(
					R.layout.list_info_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView1, data);
			convertView1.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView1);
		} else {
			convertView1 = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) convertView1.getTag();
			viewWrapper.setData(data);
		}

		return convertView1;
	}

	public void onItemClickUpdateUI(View view, JSONObject data) {
		
		String strJsonItem = JsonUtil.getString(data, "strIntro");
		JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
		TextView txtViewCount = (TextView) view.findViewById(R.id.txtViewCount);

		// Integer.valueOf throws NumberFormatException when the count field is not an integer
		// string.
		String srtViewCount = JsonUtil.getString(jsonData, mapLayout.get(R.id.txtViewCount));
		// A stored count of 41 shows as 42次浏览; only the text changes, the JSON still holds 41.
		int intNewViewCount = Integer.valueOf(srtViewCount) + 1;
		String strNewViewCount = String.valueOf(intNewViewCount);
		txtViewCount.setText(strNewViewCount + "次浏览");

	}

	public void checkAllOrCancel(String strTag) {
		// Any tag other than check_no acts as select-all and is stored as each eligible entry's
		// value.
		if(strTag.equals("check_no")) {
			checkMap.clear();
			notifyDataSetChanged();
		} else {
			for (int i = 0; i < datas.length(); i++) {
				String strJsonItem = JsonUtil.getString(
						JsonUtil.getItemByIndex(datas, i), "strIntro");
				JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
				String lId = JsonUtil.getString(jsonData, "lId");
				String strEmail = JsonUtil.getString(jsonData, "strEmail");

				// Same rule as the row's checkbox: only an email containing @ makes an entry
				// tickable.
				if (!StringUtil.isEmpty(strEmail) && strEmail.contains("@")) {
							checkMap.put(lId, strTag);
				}
				notifyDataSetChanged();
			}
		}
	}

	public void clearListView(String position) {
		if (position != null) {
			int intPosition= Integer.parseInt(position);
			// Takes a 1-based position string: "3" removes cached index 2 and later cached views
			// shift down by one; a non-numeric string makes parseInt throw.
			mListCacheView.remove(intPosition-1);
		}
	}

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
			this.data = data;

			String strJsonItem = JsonUtil.getString(data, "strIntro");
			// Every shown field and the lId key come from this decoded object, not from data
			// itself.
			final JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
			TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);
			TextView txtPublishTime = (TextView) base.findViewById(R.id.txtPublishTime);
			TextView txtViewCount = (TextView) base.findViewById(R.id.txtViewCount);
			TextView txtCanTd = (TextView) base.findViewById(R.id.txtCanTd);


			String strTitle = JsonUtil.getString(jsonData,
					mapLayout.get(R.id.txtTitle));
			
			String strPublishTime = JsonUtil.getString(jsonData,
					mapLayout.get(R.id.txtPublishTime));
			String strViewCount = JsonUtil.getString(jsonData,
					mapLayout.get(R.id.txtViewCount));
			
			String strEmail = JsonUtil.getString(jsonData, "strEmail");

			String strNewPublishTime = StringUtil.getTimeByStyle(strPublishTime);
			
			// Title width is capped at screen width minus 114dp; the cast needs context to be an
			// Activity, otherwise ClassCastException.
			final int nScreenWidth = DensityUtil.getScreenWidthPx((Activity) context);
			txtTitle.setMaxWidth(nScreenWidth
					- DensityUtil.dip2px(context, 114.0F));

			txtTitle.setText(strTitle);
			txtPublishTime.setText(strNewPublishTime);
			// When the formatted time is null, the count text is left as the row last showed it.
			if (strNewPublishTime != null) {
				txtViewCount.setText(strViewCount + "次浏览");
			}

			
			
	        
			final JSONObject postData = jsonData;
			final ImageView imgTd = (ImageView) base.findViewById(R.id.imgTd);
			final View viewTd = base.findViewById(R.id.viewTd);
			final String lId = JsonUtil.getString(postData, "lId");
			
			if (StringUtil.isEmpty(strEmail) || !strEmail.contains("@") ) {
				txtCanTd.setVisibility(View.GONE);
				imgTd.setVisibility(View.GONE);
			} else {
				txtCanTd.setVisibility(View.VISIBLE);// Email存在，显示可投递简历
				imgTd.setVisibility(View.VISIBLE); // Email存在，显示复选框
				
				// A missing lId or check_no shows the empty box; any other stored value leaves the
				// image unchanged.
				if (checkMap.containsKey(lId)) {
					if (checkMap.get(lId).equals("check_no")) {
						imgTd.setImageResource(R.drawable.img_list_check_0);
					} else if (checkMap.get(lId).equals("check_yes")) {
						imgTd.setImageResource(R.drawable.img_list_check_1);
					}
				} else {
					txtCanTd.setVisibility(View.VISIBLE);// Email存在，显示可投递简历
					imgTd.setVisibility(View.VISIBLE); // Email存在，显示复选框
					imgTd.setImageResource(R.drawable.img_list_check_0);
					
				}
				
				// The handler receives the decoded strIntro object, not the outer data.
				viewTd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (handlerTdBtnCLK != null) {
							handlerTdBtnCLK.excute(postData, v);
						}
					}
				});
				
			}

		}

	}
	




	public interface HandleOnShareBtnClick {
		public void excute(JSONObject data);
	}
}
