/*
 * Row of dot images that follows the pages of a ViewPager, built by setViewPager with one
 * ImageView per adapter page and updated by onChange from the pager's page listener. Exactly the
 * dot at the current index shows the selected drawable and the rest show the other one. The last
 * index is kept in nCurrPosition so onPageCountChanged can rebuild the row without losing the
 * highlight. An adapter must be set on the pager before it is attached here.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示当前viewPager的位置点.
 *
 */
public class ViewPagerDotsListDiscover extends LinearLayout {
	
	ViewPager viewPager = null;
	List<ImageView> alImageView = new ArrayList<ImageView>();
	/**
	 * Set by onChange and read by initImageView; 0 means the first dot starts highlighted.
	 */
	int nCurrPosition = 0;
	Context context = null;
	
	public ViewPagerDotsListDiscover(Context context) {
		super(context);
		this.context = context;
	}
	
	public ViewPagerDotsListDiscover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public ViewPagerDotsListDiscover(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setViewPager(ViewPager viewPager){
		this.viewPager = viewPager;
		initImageView();
	}
	
	/**
	 * 在监听器中添加改函数
	 */
	public void onChange(int i){
		nCurrPosition = i;
		// If i matches no dot, all dots show the unselected drawable.
		for(int j=0;j<alImageView.size();j++){
			if(j==i){
				alImageView.get(j).setImageResource(R.drawable.img_header_search);
			}else{
				alImageView.get(j).setImageResource(R.drawable.img_jobhad_logo);
			}
		}
	}
	
	public void onPageCountChanged(){
		this.removeAllViews();
		initImageView();
	}
	
	
	/**
	 * 初始化添加点
	 */
	public void initImageView(){
		this.removeAllViews();
		
		int nCount = 0;
		// Without a pager the count stays 0 and no dots are added.
		if(viewPager!=null){
			 nCount = viewPager.getAdapter().getCount();
		}
		
		// A fresh list replaces the old one so later onChange calls address only the dots now in
		// the layout.
		alImageView = new ArrayList<ImageView>(nCount);
		for(int i=0;i<nCount;i++){
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			alImageView.add(imageView);
			// 8 px left and right padding keeps the wrap-content dots from touching.
			imageView.setPadding(8, 0, 8,0);
			if(i==nCurrPosition){
				imageView.setImageResource(R.drawable.img_header_search);
			}else{
				imageView.setImageResource(R.drawable.img_jobhad_logo);
			}
			
			addView(imageView);
		}
	}
	
}
