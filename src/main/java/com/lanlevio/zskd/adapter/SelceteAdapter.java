/*
 * Backs a list of names where each row shows a name and a check image that is visible only when
 * the name also appears in a separate JSON array of selected names. addList swaps in the names and
 * empties the per-position row cache. getView builds missing rows on demand in position order and
 * re-applies the check state each time. updateSelectedList swaps the selected array and refreshes
 * only the rows already built, while addJSONArray alone changes nothing on screen until the next
 * getView.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SelceteAdapter extends BaseAdapter {
	private List<String> list = null;
	private JSONArray jaNameArray = null;
	public LayoutInflater inflater = null;
	public Context context ;
	/**
	 * Holds one inflated row per list position, with the index equal to the position; rows are
	 * never reused for another position.
	 */
	private List<View> mListCacheView = new ArrayList<View>();
	
	public SelceteAdapter(Context context) {
		this.context = context;
		list = new ArrayList<String>();
		inflater = LayoutInflater.from(context);
	}
	public void addList(List<String> list) {
		this.list = list;
		
		//重置缓存中位置
		mListCacheView.clear();
		this.notifyDataSetChanged();
	}
	public void addJSONArray(JSONArray jaName){
		this.jaNameArray = jaName;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// Inflates every missing row up to the requested position, so a first call for position 2
		// on an empty cache builds rows 0, 1 and 2, each labelled with its own list entry;
		// convertView is not used.
		while (position >= mListCacheView.size()) {
			int index = mListCacheView.size();
			ViewHolder holder = new ViewHolder();
			view = inflater.inflate(R.layout.selceted_item,null);
			holder.text = (TextView) view.findViewById(R.id.txtPositionName);
			holder.imgCheck = (ImageView) view.findViewById(R.id.btnTd);
			holder.text.setText(list.get(index));
			
			view.setTag(holder);
			mListCacheView.add(view);
		}
		view = mListCacheView.get(position);
		
		setSelectedView(position);
		
		return view;
	}
	
	/**
	 * Does a linear scan of the selected array; when no array is set, the check image keeps its
	 * last visibility.
	 */
	private void setSelectedView(int position){
		String name = (String)list.get(position);
		if(jaNameArray != null){
			int nVis = View.GONE;
			for(int i=0;i<jaNameArray.length();i++){
				String selectedName = (String)JsonUtil.getObjectItemByIndex(jaNameArray, i);
				if(name.equals(selectedName)){
					nVis = View.VISIBLE;
					break;
				}
			}
			
			View view = mListCacheView.get(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.imgCheck.setVisibility(nVis);
		}
	}
	public class ViewHolder {
		public TextView  text;
		public ImageView imgCheck;
	}
	
	/**
	 * Re-evaluates only the rows built so far; later rows pick up the new selection in getView.
	 */
	public void updateSelectedList(JSONArray jaName){
		if(list!=null){
			jaNameArray = jaName;
			
			for(int i=0;i<mListCacheView.size();i++){
				setSelectedView(i);
			}
		}
	}
}
