package cn.sharesdk.onekeyshare.theme.classic;

import android.view.View;

public class OnClickListenerExt implements View.OnClickListener {


	View.OnClickListener listener = null;
	String label = null;
	String title = null;

	private OnClickListenerExt onClickListener;

	/**
	 * The wrapped listener must be non-null, because onClick calls it after doPrefixClick without
	 * a check.
	 */
	public OnClickListenerExt(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Prints label, then title; each prints "null" if its setter was never called.
	 */
	public void doPrefixClick() {
		System.out.println(label);
		System.out.println(title);
	}

	//this is a wrapper class of original OnClickListener
	//you can do more something before click really work
	//this is infact a UI Filter
	@Override
	public void onClick(View v) {
		//do your operate
		doPrefixClick();

		//then invoke original onClickListener
		listener.onClick(v);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOnEditBtnClickListener(OnClickListenerExt editBtnClickListener) {
		this.onClickListener = editBtnClickListener;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
