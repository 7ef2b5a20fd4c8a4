package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉选择弹窗的列表，每行显示一个选项文字.
 */
public class ResumePopAdapter extends BaseAdapter {

	List<String> datas = null;
	Context context = null;

	public ResumePopAdapter(List<String> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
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
		TextView txt;
		if (convertView instanceof TextView) {
			txt = (TextView) convertView;
		} else {
			txt = new TextView(context);
			float density = context.getResources().getDisplayMetrics().density;
			int paddingH = (int) (15 * density + 0.5f);
			int paddingV = (int) (12 * density + 0.5f);
			txt.setPadding(paddingH, paddingV, paddingH, paddingV);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setSingleLine();
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			txt.setTextColor(0xFF333333);
			txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		String data = (String) getItem(position);
		txt.setText(data == null ? "" : data);
		return txt;
	}
}
