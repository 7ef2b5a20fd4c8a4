/*
 * Lists conditions in rows with three text fields, each read from the item through the JSON key
 * that mapLayout holds for that view's id. It recycles convertView through a ViewWrapper tag. Each
 * time updateDatas runs, it passes a fixed row height in pixels and the new row count to the
 * registered OnUpdateDatasListener. registerOnDatasUpdateListener must therefore be called before
 * the first update.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSConditionAdapter extends BaseInfoAdapter {
	String TAG = "SSConditionAdapter";
	/**
	 * Row height in dp; DensityUtil.dip2px turns it into pixels for the listener.
	 */
	int ITEM_HEIGHT = 68;
	OnUpdateDatasListener interfaze = null;

	Context context = null;

	/**
	 * 调用父类构造方法
	 * 
	 * @param context
	 * @param datas
	 */
	public SSConditionAdapter(Context context, JSONArray datas) {
		super(context, datas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_ss_condition_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView, data);
			convertView.setTag(viewWrapper);
		} else {
			ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
			viewWrapper.setData(data);
		}

		return convertView;
	}

	@Override
	public void updateDatas(JSONArray datas) {
		super.updateDatas(datas);
		// Read after super.updateDatas, so the count reflects the new array.
		int count = getCount();
		int itemHeight = DensityUtil.dip2px(context, ITEM_HEIGHT);
		// interfaze is used without a null check, so a listener must be registered first.
		interfaze.onUpdate(itemHeight, count);

	}

	class ViewWrapper {
		JSONObject data = null;
		View base = null;

		public ViewWrapper(View base, JSONObject data) {
			this.base = base;
			setData(data);
		}

		public void setData(JSONObject data) {
			this.data = data;

			TextView txtView1 = (TextView) base.findViewById(R.id.feedBack);
			String strTxt1 = JsonUtil
					.getString(data, mapLayout.get(R.id.feedBack));
			txtView1.setText(strTxt1);

			TextView txtView2 = (TextView) base.findViewById(R.id.txt_ss_bao1);
			String strTxt2 = JsonUtil.getString(data,
					mapLayout.get(R.id.txt_ss_bao1));
			txtView2.setText(strTxt2);

			TextView txtView3 = (TextView) base.findViewById(R.id.txt_ss_bao2);
			String strTxt3 = JsonUtil.getString(data,
					mapLayout.get(R.id.txt_ss_bao2));
			txtView3.setText(strTxt3);

		}
	}

	public void registerOnDatasUpdateListener(OnUpdateDatasListener interfaze) {
		this.interfaze = interfaze;
	}

	/**
	 * Receives the pixel height of one row and the number of rows each time the data changes.
	 */
	public interface OnUpdateDatasListener {
		public void onUpdate(int itemHeight, int count);
	}

}
