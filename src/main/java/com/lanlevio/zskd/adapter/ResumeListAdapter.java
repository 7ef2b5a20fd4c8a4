/*
 * Lists resumes for selection, one title per row, with a check image that setCheckItem switches
 * between two drawables. Rows are cached by position in mListCacheView. setCheckItem walks that
 * same list, so only rows that have already been created get their image changed.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeListAdapter extends BaseInfoAdapter {
	String TAG = "ResumeAdapter";
	private List<View> mListCacheView = new ArrayList<View>();

	
	/**
	 * 调用父类构造方法
	 * 
	 * @param context
	 * @param datas
	 */
	public ResumeListAdapter(Context context, JSONArray datas) {
		super(context, datas);

	}
	
	

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		View itemView;
		// Fills any gap in the cache so that the list index always equals the position; e.g. with
		// 2 cached views and position 5, views for positions 2, 3 and 4 are inflated and bound to
		// their own items, then position 5 is appended below.
		while (mListCacheView.size() < position) {
			View gapView = LayoutInflater.from(context).inflate(R.layout.list_resume_apply_item, null);
			gapView.setTag(new ViewWrapper(gapView, JsonUtil.getItemByIndex(datas, mListCacheView.size())));
			mListCacheView.add(gapView);
		}
		// A position equal to the cache size is the next one to append; a smaller position already
		// has a cached view.
		if (position == mListCacheView.size()) {
			itemView = LayoutInflater.from(context).inflate(R.layout.list_resume_apply_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(itemView, data);
			itemView.setTag(viewWrapper);
			mListCacheView.add(itemView);
		} else {
			itemView = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) itemView.getTag();
			viewWrapper.setData(data);
		}

		return itemView;
	}
	
	
	
	public void setCheckItem(int position){
		// Marks the row at position with the checked image and every other cached row with the
		// unchecked one; a position outside the cache leaves all rows unchecked.
		for(int i=0;i<mListCacheView.size();i++){
			
			ImageView img = (ImageView)mListCacheView.get(i).findViewById(R.id.imgButton);
			if(position==i){
				img.setImageResource(R.drawable.img_list_check_4);
			}else{
				img.setImageResource(R.drawable.img_list_check_3);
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

		public void setData(JSONObject data) {
			this.data = data;
			TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);
			
			String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.txtTitle));
			txtTitle.setText(strTitle);
		}
	}
}
