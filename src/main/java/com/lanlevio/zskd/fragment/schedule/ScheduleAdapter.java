/*
 * Backs a list of schedule items, where each row of a JSON array becomes a cached row view showing
 * title, time, place, view count, a start/expiry tip and heart and share buttons. Each row keeps
 * its own JSON in an "strIntro" string; ViewWrapper parses it and reads fields under the keys that
 * the inherited mapLayout gives for each view id. getView makes one row per position and rebinds
 * it on later calls. Clicks on the heart and share buttons go to the listeners set through the two
 * setters, which get the parsed item.
 */
package com.lanlevio.zskd.fragment.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleAdapter extends BaseInfoAdapter {

	String TAG = "ScheduleAdapter";
	private UserService mUserService = new UserService();
	/**
	 * Both stay null until their setters run; a null listener makes that button's click do
	 * nothing.
	 */
	private HandleOnAttentionBtnClick handlerAttentionBtnCLK = null;
	private HandleOnShareBtnClick handlerShareBtnCLK = null;
	private JSONArray jaNameArray = null;
	/**
	 * Holds one row view per list position, so a position always gets back its own row.
	 */
	private List<View> mListCacheView = new ArrayList<View>();
	private int itemHeight = 0;

	/**
	 * Callbacks for the heart button; they receive the parsed "strIntro" object, not the outer
	 * row.
	 */
	public interface HandleOnAttentionBtnClick {
		public void excute(JSONObject postData);
	}

	public interface HandleOnShareBtnClick {
		public void excute(JSONObject postData);
	}

	public ScheduleAdapter(Context context, JSONArray datas) {
		super(context, datas);
		mListCacheView.clear();
	}

	public void addJSONArray(JSONArray jaNameArray) {
		this.jaNameArray = jaNameArray;
	}

	/**
	 * Ignores convertView and reuses rows by position through mListCacheView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		// With no row cached for this position, a new row is inflated, tagged with its ViewWrapper
		// and stored; otherwise the stored row is rebound to the current data.
		if (cachedView(mListCacheView, position) == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_schedule_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(view, data, position);
			view.setTag(viewWrapper);
			cacheView(mListCacheView, position, view);
		} else {
			view = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) view.getTag();
			viewWrapper.setData(data, position);
		}

		return view;
	}

	public void setHandlerAttentionBtnCLK(HandleOnAttentionBtnClick handler) {
		this.handlerAttentionBtnCLK = handler;
	}

	public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler) {
		this.handlerShareBtnCLK = handler;
	}

	/**
	 * While itemHeight is 0 this returns 118 dp converted to pixels for the current screen
	 * density.
	 */
	public int getItemHeight() {
		if (itemHeight == 0) {
			return DensityUtil.dip2px(context, 118);
		}
		return itemHeight;
	}

	/**
	 * Shows the stored view count plus one for a row that was just opened, such as "12" shown as
	 * "13次浏览"; a count that is not a whole number makes Integer.valueOf throw.
	 */
	public void onItemClickUpdateUI(View view, JSONObject data) {
		TextView txtViewCount = (TextView) view.findViewById(R.id.txtViewCount);
		String strJsonItem = JsonUtil.getString(data, "strIntro");
		JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
		if (jsonData != null) {
			String srtViewCount = JsonUtil.getString(jsonData,
					this.mapLayout.get(R.id.txtViewCount));
			int intNewViewCount = Integer.valueOf(srtViewCount) + 1;
			String strNewViewCount = String.valueOf(intNewViewCount);
			txtViewCount.setText(strNewViewCount + "次浏览");
		}
	}

	/**
	 * Holds the row view and the item bound to it, and refreshes every field on each setData call.
	 */
	class ViewWrapper {
		JSONObject data = null;
		View base = null;
		TextView txtIsReade = null;
		int position = 0;

		public ViewWrapper(View base, JSONObject data, int position) {
			this.base = base;
			this.position = position;
			setData(data, position);
		}

		/** 设置item显示内容 */
		public void setData(JSONObject data, int position) {
			this.data = data;

			// The item's fields live in a JSON string that is parsed again on each bind.
			String strJsonItem = JsonUtil.getString(data, "strIntro");
			JSONObject jsonData = JsonUtil.newJSON(strJsonItem);

			TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);

			TextView txtPublishTime = (TextView) base
					.findViewById(R.id.txtPublishTime);

			TextView txtAddress = (TextView) base.findViewById(R.id.txtAddress);

			final TextView txtTip = (TextView) base.findViewById(R.id.txtTip);

			final TextView txtViewCount = (TextView) base
					.findViewById(R.id.txtViewCount);

			String strTitle = JsonUtil.getString(jsonData,
					mapLayout.get(R.id.txtTitle));


			String strPublishTime = JsonUtil.getString(jsonData,
					mapLayout.get(R.id.txtPublishTime));

			String strAddress = JsonUtil.getString(jsonData,
					mapLayout.get(R.id.txtAddress));

			String strViewCount = JsonUtil.getString(jsonData, mapLayout.get(R.id.txtViewCount));
			txtViewCount.setText(strViewCount +"次浏览");

			String strSchool = JsonUtil.getString(jsonData, "strSchoolName");

			// Puts the school name straight before the address with no separator.
			txtAddress.setText("举办地点：" + strSchool + strAddress);

			txtTitle.setText(strTitle);
			txtPublishTime.setText("举办时间：" + strPublishTime);
			
			// The time is normalized and then parsed; when that gives an empty string or no date,
			// the tip is not touched.
			String strTime = StringUtil.getTimeByStyle(strPublishTime);
			if(!StringUtil.isEmpty(strTime)){
				Date date = StringUtil.strToDateLong(strTime);
				if(date != null){
					Long time = date.getTime();
					Date dt = new Date();
					long NowTime = dt.getTime();
					//没过去一天
					long oneDay = 24*60*60*1000;
					// Within the coming day shows "即将开始", e.g. an event 20 hours ahead; more than
					// a day past shows "已经过期", e.g. 48 hours ago; an event 3 hours ago or 30 hours
					// ahead hides the tip.
					if((time - NowTime)< oneDay && (time-NowTime) >0){
						txtTip.setVisibility(View.VISIBLE);
						txtTip.setBackgroundResource(R.color.login_button_bg);
						txtTip.setText("即将开始");
					}else if((NowTime - time)> oneDay){
						txtTip.setVisibility(View.VISIBLE);
						txtTip.setBackgroundResource(R.color.font_list_dark_gray);
						txtTip.setText("已经过期");
					}else{
						txtTip.setVisibility(View.GONE);
					}
				}
			}

			String lId = JsonUtil.getString(jsonData, "lId");
			int nResHeartId = R.drawable.img_list_rc_0;

			// A filled heart marks items already followed under the "CampusRecr" type with this
			// lId.
			boolean isAttentioned = AttentionService.getInstance()
					.isAttentioned("CampusRecr", lId);

			if (isAttentioned) {
				nResHeartId = R.drawable.img_list_rc_2;
			}

			final ImageView imgHeart = (ImageView) base
					.findViewById(R.id.btnSchedule);
			imgHeart.setImageResource(nResHeartId);

			// Both click listeners capture this parsed object from the current bind.
			final JSONObject postData = jsonData;
			imgHeart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handlerAttentionBtnCLK != null) {
						handlerAttentionBtnCLK.excute(postData);
						// The heart turns filled only when a listener is set, and a click never
						// clears it.
						imgHeart.setImageResource(R.drawable.img_list_rc_2);
					}
				}
			});


			final ImageView imgShare = (ImageView) base
					.findViewById(R.id.btnShare);
			imgShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handlerShareBtnCLK != null) {
						handlerShareBtnCLK.excute(postData);
					}
				}
			});

		}
	}

}
