/*
 * LinearLayout whose height comes from the screen width: one quarter of the width less horizontal
 * padding, plus vertical padding, with each child measured as a square of that quarter. Measuring
 * also gives every child a click listener that stores its index and passes it to the registered
 * OnChildViewClickListener. getCurrIndex returns the current page of an attached ViewPager, or
 * otherwise the last clicked index.
 */
package com.lanlevio.zskd.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.DensityUtil;

/**
 * weight效果
 */
public class WeightView2 extends LinearLayout{
	
	public int nChildCount = 4;
	Context context = null;
	OnChildViewClickListener childViewClickListener = null;
	
	float hight = 0;//高度
	/**
	 * While false, each onMeasure pass sets a new click listener on every child, replacing any
	 * previous one.
	 */
	boolean bInit = false;//是否已在View的子View添加了事件
	private static final String TAG = "WeightView2";
	private ViewPager viewPager;
	/**
	 * Last clicked child index; used by getCurrIndex only when no ViewPager is attached.
	 */
	private int currIndex = 0;

	public WeightView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The context is cast to Activity to read the screen width in pixels, so it must be one.
		int nScreenWidth = DensityUtil.getScreenWidthPx((Activity)context);
		//LinearLayout 默认padding
		int nPaddingLeft = 10;
		int nPaddingTop = 0;
		int nPaddingRight = 10;
		int nPaddingDown = 20;
		// Padding is forced to 10, 0, 10, 20 px on every measure, with no top padding, overriding
		// any padding from layout attributes.
		setPadding(nPaddingLeft, nPaddingTop, nPaddingRight, nPaddingDown);
		
		int nPaddingHorizontal = getPaddingLeft()+getPaddingRight(); //水平padding总合
		int nPaddingVertical = getPaddingBottom()+getPaddingTop();	//垂直padding总和
		
		// For a 1080 px screen: (1080 − 20) / 4 = 265, so each child is 265 px square and this
		// view's height is 265 + 20 = 285 px.
		float weightWidth = (nScreenWidth - nPaddingHorizontal)/4f;
		float weightHeight = weightWidth;
		setMeasuredDimension(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(((int)weightHeight)+nPaddingVertical, MeasureSpec.EXACTLY));
		
		int nChildCount = this.getChildCount();
		for(int i=0;i<nChildCount;i++){
			View child = this.getChildAt(i);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)weightHeight,MeasureSpec.EXACTLY);
			// One exact spec serves as both width and height, making each child square.
			child.measure(childHeightMeasureSpec, childHeightMeasureSpec);
			
			//添加事件
			if(bInit==false){
				final int index = i;
				child.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stored before the callback, even when no listener is set, so
						// getCurrIndex reflects the click.
						currIndex = index;
						if(childViewClickListener!=null){
							childViewClickListener.onClick(index);
						}else{
							Log.e(TAG, "childViewClickListener is null,please set!!");
						}
						
					}
				});
			}
		}
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener childViewClickListener){
		this.childViewClickListener = childViewClickListener;
	}
	
	
	public interface OnChildViewClickListener{
		void onClick(int position);
	}


	public int getCurrIndex() {
		// An attached ViewPager's current item is returned in place of the clicked index.
		if(viewPager!=null)
			return viewPager.getCurrentItem();
		return currIndex;
	}


	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}
	
}
