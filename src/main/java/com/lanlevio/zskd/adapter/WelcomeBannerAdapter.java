/*
 * Pages through a list of prebuilt views, each an image with a drawable set as its default.
 * updateDatas rebuilds that list from drawable ids and sizes each image from the last
 * setImageScale call, so the scale must be set before updateDatas. instantiateItem adds the page's
 * view to the container and returns the same view as the page key, which isViewFromObject compares
 * by identity.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.zskd.R;

import java.util.List;

public class WelcomeBannerAdapter extends PagerAdapter {

    public static final String TAG = "BannerAdapter";
    public List<View> mViews = null;
	Context mContext = null;
	/**
	 * Pixel sizes applied to each banner image; both stay 0 until setImageScale is called.
	 */
	private int mImageWidth;
	private int mImageHeight = 0;
	int[] images;
	
    public  WelcomeBannerAdapter(Context context ,List<View> views,int[] imgs) {
    	mViews = views;
    	mContext = context;
		images = imgs;
    }
    
    public void setImageScale(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
		View v = (View)mViews.get(position);
	
		container.addView(v);
		return mViews.get(position);
    }

 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Skips removal when the list has since shrunk, for example after updateDatas with fewer
    	// ids, where get would throw.
    	if(position < mViews.size()){
    		container.removeView(mViews.get(position));
    	}
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
    }
    
    public void updateDatas(int[] imgs){
    	// Clears the same list object passed to the constructor, so the caller's list changes too.
    	// A null array leaves zero pages.
    	mViews.clear();
    	images = imgs;
    	if(imgs == null){
    		notifyDataSetChanged();
    	}else{
	    	for(int i=0;i<imgs.length;i++){
	    		int imgId = imgs[i];
	    		View v = LayoutInflater.from(mContext).inflate(R.layout.job_detail_image_ad, null);
	    		setViewData(v ,imgId);
				mViews.add(i, v);
	    	}
	    	notifyDataSetChanged();
    	}
    }
    
    private void setViewData(View view,int imgId){
    	NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.imgTitle);
    	
    	ViewGroup.LayoutParams lp = imageView.getLayoutParams();
    	lp.height = mImageHeight;
    	lp.width = mImageWidth;
    	imageView.setLayoutParams(lp);
        imageView.setDefaultImageResId(imgId);
    }
}
