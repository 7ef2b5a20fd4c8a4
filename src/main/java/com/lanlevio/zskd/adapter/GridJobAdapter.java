/*
 * Fills a grid of icons from a list of drawables using two cell layouts: image-only cells at
 * positions 0, 2, 8, 10 and 14, and image-with-caption cells everywhere else. A captioned cell
 * takes its text from txtMap under the position written as a decimal string. The constructor fixes
 * one square cell size from the width passed in, and each inflated cell's image area is set to
 * that square. getView inflates by type and keeps the found views in a ViewHolder1 or ViewHolder2
 * tag; recycled views only get their image and caption rebound. updateData replaces both sources
 * and redraws.
 */
package com.lanlevio.zskd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.Map;

public class GridJobAdapter extends BaseAdapter {

	String TAG = "GridItemAdapter";
	Context context = null;
	ArrayList<Drawable> imgList;
	Map<String, String> txtMap;
	int imgWidth = 0;
	int width;

	public GridJobAdapter(Context context, ArrayList<Drawable> imgList,
			Map<String, String> txtMap, int width) {

		this.context = context;
		this.imgList = imgList;
		this.txtMap = txtMap;
		this.width = width;

		// Takes 15/16 of the width and splits it into quarters; with integer math, width 1080
		// gives 1080*15/16 = 1012, then 1012/4 = 253 pixels per side.
		int allWidth = width * 15 / 16;
		imgWidth = allWidth / 4;
	}

	@Override
	public int getCount() {
		// The cell count follows imgList alone, and a null list gives an empty grid.
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the grid hand back a recycled view only of the same type, which is
		// what lets getView cast the tag to ViewHolder1 or ViewHolder2.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 8 gives type 0 (image only), position 9 gives type 1 (image and
		// caption).
		return (position == 0 || position == 2 || position == 8
				|| position == 10 || position == 14) ? 0 : 1;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder = null;
		Drawable img = imgList.get(position);

		if (convertView == null) {

			if (getItemViewType(position) == 0) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.skyblue_share_platform_list_item, null);

				holder = new ViewHolder1();

				holder.img1 = (ImageView) convertView
						.findViewById(R.id.txtPositionName);

				holder.img1.setLayoutParams(new LinearLayout.LayoutParams(
						imgWidth, imgWidth));

				if (img != null) {
					holder.img1.setImageDrawable(img);
				}

				convertView.setTag(holder);

			} else {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.sm_item, null);

				ViewHolder2 holder2 = new ViewHolder2();

				holder2.text2 = (TextView) convertView
						.findViewById(R.id.txtCompanyName);

				holder2.img2 = (ImageView) convertView
						.findViewById(R.id.custom_radio_button_text);
				holder2.rel2 = (RelativeLayout) convertView
						.findViewById(R.id.txtPositionName);

				holder2.rel2.setLayoutParams(new LinearLayout.LayoutParams(
						imgWidth, imgWidth));

				if (img != null) {
					holder2.img2.setImageDrawable(img);
				}

				// Captions are looked up by position as text, e.g. position 3 reads
				// txtMap.get("3"); with no entry the layout's own text stays.
				String value = txtMap.get(String.valueOf(position));
				if (value != null) {
					holder2.text2.setText(value);
				}

				convertView.setTag(holder2);
			}

		} else {

			// The type matches the one the recycled view was built with, so its tag holds the
			// matching holder.
			if (getItemViewType(position) == 0) {
				holder = (ViewHolder1) convertView.getTag();
				holder.img1.setImageDrawable(img);

			} else {

				ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
				holder2.img2.setImageDrawable(img);
				// Unlike the inflate path, the image and caption are set even when null, so a
				// recycled cell does not keep a previous cell's picture or text.
				holder2.text2.setText(txtMap.get(String.valueOf(position)));

			}
		}

		return convertView;
	}

	/**
	 * 更新列表数据
	 */
	public void updateData(Context ctx, ArrayList<Drawable> imgList,
			Map<String, String> txtMap) {

		this.imgList = imgList;
		this.txtMap = txtMap;

		notifyDataSetChanged();
	}

	public class ViewHolder1 {

		ImageView img1;

	}

	public class ViewHolder2 {

		TextView text2;
		ImageView img2;

		RelativeLayout rel2;
	}

}
