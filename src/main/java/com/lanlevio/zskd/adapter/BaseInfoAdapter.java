/*
 * Base for list adapters backed by a JSONArray: count and items come straight from the array, a
 * null array counts as empty, and the item id is the position. Subclasses supply getView, look up
 * the JSON field for each view id in mapLayout, and can use the static helpers to keep a
 * position-indexed row view cache.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.lanlevio.mobile.util.JsonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseInfoAdapter extends BaseAdapter {

	public JSONArray datas = null;
	public Context context = null;
	
	//存放布局id和对应server字段(JsonUtil中getString函数的第二个参数)
	//eg. 
	//	mapLayout.put(R.id.txtName, "strPositionName");
	//	mapLayout.put(R.id.txtCompany, "strComName");

	public HashMap<Integer, String> mapLayout = null;

	public BaseInfoAdapter(Context context, JSONArray datas) {
		this.context = context;
		this.datas = datas;
		
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return datas != null ? JsonUtil.getItemByIndex(datas, position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMapLayout(HashMap<Integer, String> map) {
		mapLayout = map;
	}
	public void updateDatas(JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	//行视图缓存：position 处还没有视图时为 null
	protected static View cachedView(List<View> cache, int position) {
		// A position past the end yields null rather than an index error, e.g. size 3 and position
		// 5 gives null.
		return position < cache.size() ? cache.get(position) : null;
	}

	//把行视图存在它的 position 处，其间未显示过的位置留空
	protected static void cacheView(List<View> cache, int position, View view) {
		// Pads with nulls so set can reach the index: caching position 4 into an empty list adds
		// five nulls, then replaces index 4.
		while (cache.size() <= position) {
			cache.add(null);
		}
		cache.set(position, view);
	}

	public void removeItem(int index) {
		// The array is replaced by the one removeByIndex returns, and the list redraws from it.
		datas = JsonUtil.removeByIndex(datas, index);
		
		notifyDataSetChanged();
	}
	
}
