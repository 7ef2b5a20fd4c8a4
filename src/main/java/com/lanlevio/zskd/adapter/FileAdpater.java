/*
 * Lists a FileExplorer.Item array, showing each item's file text beside its icon. A null array
 * gives an empty list, and updateDatas swaps in a new array and redraws. Rows are recycled through
 * convertView, with a ViewWrapper in the tag that refills both views.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.FileExplorer;
import com.lanlevio.zskd.R;

public class FileAdpater extends BaseAdapter {

	private Context context = null;
	private FileExplorer.Item[] datas = null;

	public FileAdpater(Context context, FileExplorer.Item[] datas) {
		this.context = context;
		this.datas = datas;
	}


	@Override
	public int getCount() {
		
		return datas != null ? datas.length : 0;
		
	}

	@Override
	public Object getItem(int position) {
		
		// Position is not bounds-checked; an index past the array throws
		// ArrayIndexOutOfBoundsException.
		return datas != null ? datas[position] : null;
		
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileExplorer.Item item = datas[position];
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.file_item, null);
			ViewWrapper wrapper = new ViewWrapper(convertView, item);
			// The wrapper constructor only stores the item, so setData must run here to fill a new
			// row.
			wrapper.setData(item);
			convertView.setTag(wrapper);
		} else {

			ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
			wrapper.setData(item);
		}

		return convertView;
	}

	public void updateDatas(FileExplorer.Item[] datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	class ViewWrapper {
		private View base = null;
		private FileExplorer.Item item = null;

		public ViewWrapper(View base, FileExplorer.Item item) {
			this.base = base;
			this.item = item;
		}

		public void setData(FileExplorer.Item item) {
			this.item = item;

			TextView textView = (TextView) base.findViewById(R.id.txt1);
			
			textView.setText(item.file);

			ImageView imgIcon = (ImageView) base.findViewById(R.id.img);
			// item.icon is taken as a drawable resource id and resolved through the ImageView's
			// resources.
			Drawable drawable = imgIcon.getResources().getDrawable(
					item.icon);
			imgIcon.setImageDrawable(drawable);
		}
	}

}
