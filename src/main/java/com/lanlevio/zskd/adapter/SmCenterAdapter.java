/*
 * Shows one row per entry, each with a school name and a logo image read from a JSON array. The
 * row count comes from the string list, while row content is read from the JSON array at the same
 * position, so addList must receive the two aligned. Rows are cached per position through
 * BaseInfoAdapter's static helpers and rebound to the current JSON object whenever they are shown
 * again. addList and clearList both empty the cache so rows get rebuilt, but only addList notifies
 * the list.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyImageUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmCenterAdapter extends BaseAdapter {
	private List<String> list = null;
	public LayoutInflater inflater = null;
	public Context context ;
	JSONArray jaData = null;
	private List<View> mListCacheView = new ArrayList<View>();
	
	public SmCenterAdapter(Context context) {
		this.context = context;
		list = new ArrayList<String>();
		jaData = new JSONArray();
		mListCacheView.clear();
	}
	public void addList(List<String> list, JSONArray data) {
		this.list = list;
		this.jaData = data;
		//重置缓存中位置
		mListCacheView.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the JSON object at this position, not the string.
		JSONObject mData = JsonUtil.getItemByIndex(jaData, position);
        return mData;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		JSONObject mData = JsonUtil.getItemByIndex(jaData, position);
		// A position with no stored row gets a freshly inflated one, wrapped and stored at that
		// position. Otherwise the row stored at the same index is rebound to the current data.
		if (BaseInfoAdapter.cachedView(mListCacheView, position) == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sm_item,null);
			ViewWrapper wrapper = new ViewWrapper(view, mData, position);
			view.setTag(wrapper);
			BaseInfoAdapter.cacheView(mListCacheView, position, view);
		} else {
			view = (View) mListCacheView.get(position);
			ViewWrapper wrapper = (ViewWrapper)view.getTag();
		     wrapper.setData(mData, position);
		}
		return view;
	}
	
	/**
	 * Empties the row cache without notifying, so rows are rebuilt as getView is next called for
	 * each position.
	 */
	public void clearList() {
        if (mListCacheView != null) {
            mListCacheView.clear();
        }
    }
	
	class ViewWrapper {

        JSONObject data = null;
        View base = null;
        int position = 0;
       
        public ViewWrapper(View base, JSONObject data, int position) {
            this.base = base;
            this.data = data;
            this.position = position;
            setData(this.data, position);
        }
   
        public void setData(JSONObject data, int position) {
            
            NetworkImageView img = (NetworkImageView) base.findViewById(R.id.img);
            TextView txtSchool = (TextView)base.findViewById(R.id.txtSchool);
            
            // Forces the logo to 44 by 44 pixels, the unit LayoutParams uses, on every bind.
            ViewGroup.LayoutParams lp = img.getLayoutParams();
        	lp.height = 44;
        	lp.width = 44;
        	img.setLayoutParams(lp);
            img.setDefaultImageResId(R.drawable.welcome_2job);
            img.setErrorImageResId(R.drawable.welcome_2job);
            
            String strPicUrl = JsonUtil.getString(data, "strLogoSmall");
            String strName = JsonUtil.getString(data, "strSchoolName");
            txtSchool.setText(strName);
            // An empty logo URL shows a local drawable. Otherwise the image is fetched through
            // VolleyImageUtil, with the default and error drawables set above covering the load
            // time and any failure.
            if (strPicUrl.length() != 0) {
            	VolleyImageUtil.toGetHttpImage(img, strPicUrl);
            } else {
            	img.setImageResource(R.drawable.welcome_0);
            }
            
        }
    }
}
