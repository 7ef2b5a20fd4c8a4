/*
 * Shows pop-up choices using SearchOldAdapter's one-text-per-row list unchanged.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;

import java.util.List;

/**
 * 下拉选择弹窗的列表，每行显示一个选项文字.
 */
public class ResumePopAdapter extends SearchOldAdapter {

	public ResumePopAdapter(List<String> datas, Context context) {
		super(datas, context);
	}
}
