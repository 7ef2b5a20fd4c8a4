/*
 * Lists strings one per row, inflating search_old_item and reusing recycled rows through a
 * ViewWrapper kept in the row's tag. A null list counts as empty, and updateData swaps the list
 * and refreshes the view.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.zskd.R;

import java.util.List;

/**
 * 历史搜索记录列表，每行显示一个搜索关键字.
 */
public class SearchOldAdapter extends BaseAdapter {

	List<String> datas = null;
	Context context = null;

	public SearchOldAdapter(List<String> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as no rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position gives null, which setData shows as empty text.
		if (datas == null || position < 0 || position >= datas.size()) {
			return null;
		}
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewWrapper viewWrapper;
		// A row is inflated once and its holder stored in the tag, and recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_old_item, parent, false);
			viewWrapper = new ViewWrapper(convertView);
			convertView.setTag(viewWrapper);
		} else {
			viewWrapper = (ViewWrapper) convertView.getTag();
		}
		viewWrapper.setData((String) getItem(position));
		return convertView;
	}

	/**
	 * 更新列表数据
	 */
	public void updateData(List<String> datas) {
		// Keeps the caller's list reference; null is allowed and empties the list.
		this.datas = datas;
		notifyDataSetChanged();
	}

	class ViewWrapper {
		TextView txt = null;

		public ViewWrapper(View base) {
			// Uses the edtPosition child if it is a TextView, else the row itself if that is a
			// TextView; with neither, setData does nothing.
			View view = base.findViewById(R.id.edtPosition);
			if (view instanceof TextView) {
				txt = (TextView) view;
			} else if (base instanceof TextView) {
				txt = (TextView) base;
			}
		}

		public void setData(String data) {
			if (txt != null) {
				txt.setText(data == null ? "" : data);
			}
		}
	}
}
