/*
 * Pages a banner ViewPager over a list of views, one per JSON banner item. updateDatas rebuilds
 * that list: it inflates view_banner per item, sizes the image from setImageScale, attaches the
 * stored click listener and loads strBannerUrl. Views take these settings only when they are
 * built, so setImageScale and setOnEditBtnClickListener must run before updateDatas. The
 * constructor's list is held by reference, so clearing it here clears the caller's list.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyImageUtil;
import com.lanlevio.zskd.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter{

	public static final String TAG = "BannerAdapter";  

	//所有的view的数组
	public List<View> mViews = null;
	public JSONArray mDatas = null;
	Context mContext = null;
	/**
	 * Both sizes stay 0 until setImageScale runs, and setViewData copies them into the image's
	 * layout params unchanged.
	 */
	private int mImageWidth;
	private int mImageHeight = 0;
	View.OnClickListener onClickListener = null;
	public BannerAdapter(Context context, List<View> views, JSONArray datas){
		mViews = views;
		mContext = context;
		mDatas = datas;
	}
	public void setImageScale(int nWidth,int nHeight) {
		mImageWidth =nWidth;
		mImageHeight = nHeight;
	}
	/**
	 * 返回view的个数
	 */
	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}
	/**
	 * 实例化viewPage，  container:放置view的容器
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);

		return mViews.get(position);
	}

	/**
	 * 删除viewPage上指定位置的view
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// ViewPager may destroy a page created from an older, longer list after updateDatas; the
		// bound check skips those positions.
		if(position < mViews.size()) {
			container.removeView(mViews.get(position));
		}
	}

	//用新的数据来更新
	public void updateDatas(JSONArray datas) {
		// Cleared first, so a null array leaves the pager with zero pages.
		mViews.clear();
		mDatas = datas;
		if(datas == null) {
			notifyDataSetChanged();
		}
		else {
			for(int i=0;i<datas.length();i++) {
				JSONObject item  = JsonUtil.getItemByIndex(datas, i);

				View view = LayoutInflater.from(mContext).inflate(R.layout.view_banner, null);
				setViewData(view,item);
				// Index i always equals the current size here, so this appends in data order.
				mViews.add(i,view);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 给各个layout中的view设置数据
	 * 
	 * @param view
	 * @param jsonItem
	 */
	private void setViewData(View view, JSONObject jsonItem) {
		NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imgBanner);
		networkImageView.setOnClickListener(onClickListener);
		ViewGroup.LayoutParams layoutParams = networkImageView.getLayoutParams();
		layoutParams.height = mImageHeight;
		layoutParams.width = mImageWidth;
		networkImageView.setLayoutParams(layoutParams);
		networkImageView.setDefaultImageResId(R.drawable.img_hide_banner);
		networkImageView.setErrorImageResId(R.drawable.img_hide_banner);
		String strImageUrl = JsonUtil.getString(jsonItem, "strBannerUrl");
		
		// An empty URL skips the network load and shows the placeholder directly; the same
		// drawable is shown while loading and on error.
		if(strImageUrl.length() != 0) {
			VolleyImageUtil.toGetHttpImage(networkImageView, strImageUrl);
		}
		else {
			networkImageView.setImageResource(R.drawable.img_hide_banner);
		}
		Log.e(TAG,"banner url:"+strImageUrl);
	}
	public void setOnEditBtnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}
}
