/*
 * Lists resumes as single-line rows, each showing a title read from one JSON item, using the
 * context and data array kept by the base adapter. Like the other list adapters here, it keeps one
 * inflated view per position in its own cache instead of recycling convertView. On every call it
 * rebinds the cached view's ViewWrapper.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeAdapter extends BaseInfoAdapter {
	String TAG = "ResumeAdapter";
	private List<View> mListCacheView = new ArrayList<View>();

	
	/**
	 * 调用父类构造方法
	 * 
	 * @param context
	 * @param datas
	 */
	public ResumeAdapter(Context context, JSONArray datas) {
		super(context, datas);

	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		View itemView;
		// The first request for a position inflates and caches its row; later requests fetch the
		// row by index and only refresh the title.
		if (cachedView(mListCacheView, position) == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.list_my_resume_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(itemView, data);
			itemView.setTag(viewWrapper);
			cacheView(mListCacheView, position, itemView);
		} else {
			itemView = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) itemView.getTag();
			viewWrapper.setData(data);
		}

		return itemView;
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
			TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);
			
			// The JSON key comes from mapLayout, looked up by the title view's id.
			String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.txtTitle));
			txtTitle.setText(strTitle);
		}
	}
}
