/*
 * Lists rows from the inherited datas array, each showing a keyword text and a status text looked
 * up in codeMap by the row object's lId value. The status is painted red when it equals "未完成".
 * Instead of the grid's recycled convertView, getView keeps its own per-position list of views
 * through the inherited cachedView and cacheView helpers, so each position reuses the view first
 * built for it and only rebinds data. updateDatas swaps both the array and the map and redraws;
 * views already stored stay and are rebound on the next getView.
 */
package com.lanlevio.zskd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InquiryAdapter extends BaseInfoAdapter {

	String TAG = "InquiryAdapter";

	Context context = null;
	HashMap<String, String> codeMap = null;
	private List<View> mListCacheView = new ArrayList<View>();

	/*
	 * 构造函数
	 * 
	 * @param context
	 * @param datas
	 * @param codeMap
	 */
	public InquiryAdapter(Context context, JSONArray datas,
			HashMap<String, String> codeMap) {
		super(context, datas);

		this.context = context;
		this.codeMap = codeMap;
		mListCacheView.clear();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View convertView1 = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		// convertView is ignored; a position with no stored view gets a fresh inflate that
		// cacheView files under that position, and later calls fetch it by index.
		if (cachedView(mListCacheView, position) == null) {

			convertView1 = LayoutInflater.from(context).inflate(
					R.layout.popup_resume_selecte_double, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView1, data,
					position);
			convertView1.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView1);

		} else {
			convertView1 = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) convertView1.getTag();
			viewWrapper.setData(data, position);
		}

		return convertView1;
	}

	public void updateDatas(JSONArray datas, HashMap<String, String> codeMap) {

		this.datas = datas;
		this.codeMap = codeMap;

		notifyDataSetChanged();
	}

	/* 封装视图数据，使整理思路更加清晰 */
	class ViewWrapper {

		JSONObject data = null;
		View base = null;
		int position = 0;

		public ViewWrapper(View base, JSONObject data, int position) {
			this.base = base;
			this.position = position;
			setData(data, position);
		}

		@SuppressLint("ResourceAsColor")
		public void setData(JSONObject data, int position) {
			this.data = data;

			TextView mTxtContent = null;
			TextView mtxtResult = null;
			String strTxt1 = null;

			// lId is the lookup key into codeMap for this row's status.
			String lId = JsonUtil.getString(data, "lId");

			mTxtContent = (TextView) base.findViewById(R.id.blockKeyword);

			strTxt1 = JsonUtil.getString(data, mapLayout.get(R.id.blockKeyword));
			mTxtContent.setText(strTxt1);

			mtxtResult = (TextView) base.findViewById(R.id.txtKeyword1);
			String strTxt2 = "";
			// An empty map leaves the status as an empty string; a non-empty map without this lId
			// gives null.
			if (codeMap.size() > 0) {
				strTxt2 = codeMap.get(lId);
			}

			mtxtResult.setText(strTxt2);

			// The null check covers an lId missing from the map; only this exact text turns red,
			// and other values leave the color unchanged.
			if (strTxt2 != null && strTxt2.equals("未完成")) {

				mtxtResult.setTextColor(Color.rgb(255, 0, 0));
			}
		}

	}
}
