/*
 * Builds a full-size, stretched ImageView and starts Universal Image Loader on the given url, so
 * the caller gets the view before the image arrives.
 */
package com.lanlevio.zskd.cycleviewpager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * ImageView创建工厂
 */
public class ViewFactory {

	/**
	 * 获取ImageView视图的同时加载显示url
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The shared loader is initialised on first use with its default configuration, built from
		// the application context.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		imageLoader.displayImage(url, imageView);
		return imageView;
	}
}
