/*
 * Builds list rows in code, each with a group letter above a name. A row shows the letter only
 * when it is the first item in the list with the same uppercased first character;
 * getSectionForPosition gives that character and getPositionForSection scans for its first
 * occurrence. If equal letters are not next to each other, only the first occurrence gets a
 * header.
 */
package com.lanlevio.zskd.px;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanlevio.zskd.R;

import java.util.List;

/**
 * 按首字母分组的名称列表：每组第一项上方显示该组的字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private final List<SortModel> list;
	private final Context mContext;

	public SortAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			holder = new ViewHolder();
			holder.tvLetter = new TextView(mContext);
			// The letter view gets the R.id.catalog id.
			holder.tvLetter.setId(R.id.catalog);
			holder.tvLetter.setPadding(20, 4, 20, 4);
			holder.tvTitle = new TextView(mContext);
			holder.tvTitle.setPadding(20, 16, 20, 16);
			row.addView(holder.tvLetter);
			row.addView(holder.tvTitle);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);

		int section = getSectionForPosition(position);
		// Each call scans from the start of the list, so the cost grows with list length.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		return convertView;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 该位置所在分组的首字母
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// The section is the character code of the uppercased first letter: "b..." gives 'B' = 66;
		// null or empty letters give -1, which no item matches, so no header shows.
		return letters == null || letters.length() == 0 ? -1 : Character.toUpperCase(letters.charAt(0));
	}

	/**
	 * 首字母为 section 的第一项的位置，没有则为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0 && Character.toUpperCase(sortStr.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the two position lookups are used.
		return null;
	}
}
