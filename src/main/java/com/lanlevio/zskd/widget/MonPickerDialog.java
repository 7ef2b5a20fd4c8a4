/*
 * Date dialog for choosing a year and month. It forces the spinner-style picker, hides the day
 * column, and keeps the title as year年month月 while the date moves.
 */
package com.lanlevio.zskd.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 年月选择对话框：滚轮样式的DatePickerDialog，隐藏"日"一栏.
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		// Holo主题下DatePicker为滚轮样式，才能单独隐藏"日"
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
		hideDayField();
		// monthOfYear is 0-based, so March (2) shows as 3月.
		setTitle(year + "年" + (monthOfYear + 1) + "月");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(year + "年" + (month + 1) + "月");
	}

	private void hideDayField() {
		DatePicker datePicker = getDatePicker();
		datePicker.setCalendarViewShown(false);
		// Looks up the framework's own "day" id; if the platform has none, or the view is not
		// found, the day column stays visible.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View dayView = datePicker.findViewById(dayId);
			if (dayView != null) {
				dayView.setVisibility(View.GONE);
			}
		}
	}
}
