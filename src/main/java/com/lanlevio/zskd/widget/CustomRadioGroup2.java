/*
 * Builds a vertical single-choice group from inflated item views. addItem inflates layoutRdo, sets
 * the text in the idText view, and makes a click on the item select it. setCheckedIndex marks only
 * the chosen item's text as selected, records the index and notifies the listener. The layout and
 * text id are read when each item is built, so changing them affects only items added afterwards.
 */
package com.lanlevio.zskd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CustomRadioGroup2 extends LinearLayout {
	
	public interface OnItemChangedListener {
		void onItemChanged(int checkedIndex);
	}
	
	/**
	 * Holds the inflated row and its text view, built with the layoutRdo and idText values in
	 * force at construction time.
	 */
	private class RadioButton {
		View itemView = null;
		TextView text = null;
		
		@SuppressLint("ResourceAsColor")
		public RadioButton(String string) {
			itemView = inflater.inflate(layoutRdo, null);
			text = (TextView) itemView.findViewById(idText);
			text.setText(string);
		}
	}
	
	private LayoutInflater inflater;
	private List<RadioButton> lists;
	private int layoutRdo = R.layout.popup_collection_dialog;
	private int idText = R.id.closeLine0;
	/**
	 * Starts at 0, but no item is marked as selected until setCheckedIndex is called.
	 */
	private int checkedIndex = 0;
	private OnItemChangedListener onItemChangedListener;
	

	
	public CustomRadioGroup2(Context c) {
		super(c);
		lists = new ArrayList<RadioButton>();
		init();
	}
	
	public CustomRadioGroup2(Context context, AttributeSet attrs) {
		super(context, attrs);
		lists = new ArrayList<RadioButton>();
		init();
	}
	
	//set listView item layout (Must be at the back in construction function. set at first)
	public void setRadioButtonLayout(int resId) {
		layoutRdo = resId;
	}
	
	//set the layout item text id (Must be at the back in construction function. set at first)
	public void setTextId(int resId) {
		idText = resId;
	}
	
	private void init() {
		inflater = LayoutInflater.from(getContext());
		this.setOrientation(LinearLayout.VERTICAL);
	}


	public void addItem(String text) {
		// The index is captured before the item is added, so it equals the item's position; for
		// example, the third item added clicks through to index 2.
		final int i = lists.size();
		RadioButton rb = new RadioButton(text);
		rb.itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "onclick");

				CustomRadioGroup2.this.setCheckedIndex(i);
			}
		});
		this.addView(rb.itemView);
		lists.add(rb);
	}
	
	public int getCheckedIndex() {
		return checkedIndex;
	}
	
	//set current selectedPosition
	public void setCheckedIndex(int index) {

		// Clears the selected state on every other item before marking the chosen one.
		for (int i=0; i<lists.size(); i++) {
			if (i != index) {
				lists.get(i).text.setSelected(i == index);
			}
		}
		// An index outside the list throws IndexOutOfBoundsException, after the other items have
		// already been cleared.
		lists.get(index).text.setSelected(true);
		
		checkedIndex = index;
		
		// The listener is notified even when the same index is chosen again.
		if (this.onItemChangedListener != null) {
			this.onItemChangedListener.onItemChanged(checkedIndex);
		}
	}
	

	
	public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}

}
