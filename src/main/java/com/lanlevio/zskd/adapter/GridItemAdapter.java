/*
 * Shows a JSONArray as a grid of text cells, each cell showing the value stored under the key
 * passed in, and keeps one cell marked as selected. getView inflates a cell only when the grid
 * offers no recycled view. It binds the cell through a ViewWrapper kept in the view's tag and
 * records every newly inflated view in mListCacheView. A tap clears the selected state on every
 * recorded view, selects the tapped text and hands that text view and its JSON object to the
 * listener given to setOnGridItemClickListener. updateData swaps the array, empties the record and
 * asks the grid to redraw.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridItemAdapter extends BaseAdapter {

	String TAG = "GridItemAdapter";
	JSONArray datas = null;
	Context context = null;
	String invalidData = "无效数据";
	String key = ""; // 每个格子中的展示数据名称
	int height = 0;

	/**
	 * Every view this adapter has inflated since the last reset; the click handler walks it to
	 * deselect cells, so a view not in it keeps its selected state.
	 */
	List<View> mListCacheView = new ArrayList<View>();

	// 监听鼠标点击listview的每个格子事件
	private OnGridItemClickListener onGridItemClickListener = null;

	public interface OnGridItemClickListener {

		void onClick(View view, JSONObject item);

	}

	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		this.onGridItemClickListener = listener;
	}
	
	/**
	 * @param context
	 * @param datas
	 * @param key datas中每个格子里包含的数据名称
	 * @param height 每个格子的高度
	 */
	public GridItemAdapter(Context context, JSONArray datas, String key, int height) {

		this.context = context;
		this.datas = datas;
		this.key = key;
		this.height = height;
		if(mListCacheView != null){
			mListCacheView.clear();
		}
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid instead of failing on length().
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject item = JsonUtil.getItemByIndex(datas, position);
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		// A recycled view already carries its ViewWrapper in its tag, so only its data is rebound;
		// a fresh view is inflated, wrapped and recorded.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);

			TextView txt = (TextView) convertView.findViewById(R.id.txt);
			String typeValue = JsonUtil.getString(data, key);
			txt.setText(typeValue);
			ViewWrapper viewWrapper = new ViewWrapper(convertView, data);
			convertView.setTag(viewWrapper);
			mListCacheView.add(convertView);

		} else {
			
		   ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
		   viewWrapper.setData(data);
		}
		

		return convertView;
	}

	/**
	 * 更新列表数据
	 */
	public void updateData(JSONArray datas) {
		this.datas = datas;
		// The record restarts empty, so only views inflated after this call are deselected by
		// later taps.
		mListCacheView.clear();
		notifyDataSetChanged();
	}

	// 封装视图数据，使整理思路更加清晰
	class ViewWrapper {
		JSONObject data = null;
		View base = null;
		TextView txt = null;

		/**
		 * setData runs again on each recycle, so the click handler reads ViewWrapper.this.data at
		 * tap time and reports the item the cell shows now, not the one it was built with.
		 */
		public ViewWrapper(View base, final JSONObject data) {
			this.base = base;
			txt = (TextView) base.findViewById(R.id.txt);

			setData(data);

			txt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.e(TAG, "grid item click..");
					if (mListCacheView != null) {
						// Deselect all recorded cells first so that, after the next step, the
						// tapped cell is the only selected one among them.
						for (int i = 0; i < mListCacheView.size(); i++) {
							mListCacheView.get(i)
									.findViewById(R.id.txt).setSelected(false);
						}
					}
					txt.setSelected(true);
					
					if (onGridItemClickListener != null) {
						onGridItemClickListener.onClick(txt, ViewWrapper.this.data);
					}
					
				}

			});

		}

		public JSONObject getData() {
			return data;
		}

		public void setData(JSONObject data) {
			this.data = data;

			// The same key is read from every cell's object, so all cells show the same field of
			// their item.
			String typeValue = JsonUtil.getString(data, key);
			txt.setText(typeValue);

		}

	}

}
