/*
 * Pairs a ProgressBar with a label view so the label shows the percentage and moves along with the
 * bar's filled end. setProgressBar must be called before setPercent, and the label must be a
 * TextView placed in a LinearLayout, because setPercent casts it to both.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 百分比显示的进度条封装
 */
public class NumProgressBar {
	
	View viewNum=null;
	ProgressBar progressBar =null;
	int nWidthFull=0;
	int nWidthNum=0;
	Context context = null;

	public NumProgressBar(Context context){
		this.context = context;
	}
	
	/**
	 * Both widths are read at call time, so they are 0 if the views have not been laid out yet.
	 */
	public void setProgressBar(ProgressBar progressBar,View viewNum){
		this.progressBar = progressBar;
		this.nWidthFull = progressBar.getWidth();
		this.viewNum = viewNum;
		this.nWidthNum = this.viewNum.getWidth();
	}
	public ProgressBar getProgressBar(){
		return this.progressBar;
	}
	
	/**
	 * 进度百分比
	 * @param nPercent
	 */
	public void setPercent(int nPercent){
		progressBar.setProgress(nPercent);
		int nBarWidth = progressBar.getMeasuredWidth();
		
		// The filled width is this share of the measured bar width, and the label is centered on
		// it: a 400 px bar at 50% with a 60 px label gives 200 − 30 = 170 px of left margin, while
		// 5% gives −10, clamped to 0.
		double p = nPercent*0.01*nBarWidth;
		int nWidth = (int)p; //进度宽度
		
		//百分比文字的间距
		int nX = nWidth-viewNum.getMeasuredWidth()/2;
		if(nX<0)
			nX=0;

		((TextView)viewNum).setText(nPercent+"%");
		
		//移动
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewNum.getLayoutParams();
		lp.setMargins(nX, lp.topMargin, 0, lp.bottomMargin);
		viewNum.setLayoutParams(lp);
	}
}
