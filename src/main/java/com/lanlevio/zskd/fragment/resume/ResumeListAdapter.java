/*
 * Builds list rows for a JSON array and shows one text field per row. Every row it creates is kept
 * in its own list, indexed by position, instead of reusing the views the list hands back. getView
 * creates rows lazily and in order, and rebinds rows that already exist. setCheckItem walks the
 * same cached rows to mark one position as selected.
 */
package com.lanlevio.zskd.fragment.resume;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeListAdapter extends BaseInfoAdapter{
	String TAG = "ResumeAdapter";
	private List<View> mListCacheView = new ArrayList<View>();
	
	public ResumeListAdapter(Context context, JSONArray datas) {
		super(context, datas);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		
		// When the position is past the end of the cache, a row is inflated for every missing
		// index up to it, so the cache has no gaps. For example, with 2 cached rows and position
		// 4, rows 2, 3 and 4 are built, and the last one, row 4, is returned.
		if (position >= mListCacheView.size()) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			while (mListCacheView.size() <= position) {
				JSONObject itemData = JsonUtil.getItemByIndex(datas, mListCacheView.size());
				view = inflater.inflate(R.layout.welcome_notice, null);
				ViewWrapper viewWrapper = new ViewWrapper(view,itemData);
				view.setTag(viewWrapper);
				mListCacheView.add(view);
			}
		} else {

			view = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) view.getTag();
			viewWrapper.setData(data);
		}
	
		return view;
	}
	
	/**
	 * Only cached rows are touched, so a position outside the cache leaves every row with the
	 * unselected image.
	 */
	public void setCheckItem(int position) {
		for (int i=0; i<mListCacheView.size(); i++) {
			View view = mListCacheView.get(i);
			ImageView img = (ImageView) view.findViewById(R.id.txtKeyword0);
			if (position == i) {
				img.setImageResource(R.drawable.shape_dotted_line);
			} else {
				img.setImageResource(R.drawable.shape_button_td);
			}
		}
	}

	class ViewWrapper {
		JSONObject data = null;
		View base = null;

		public ViewWrapper(View base, JSONObject data) {
			this.base = base;
			setData(data);
		}

		/** 设置item显示内容 */
		public void setData(JSONObject data) {
			this.data = data;
			TextView txtTitle = (TextView) base.findViewById(R.id.edtPosition);			
			// The JSON key comes from the base class's mapLayout, looked up by this view's id.
			String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.edtPosition));
			txtTitle.setText(strTitle);			
		}

	}

}
