package com.lanlevio.mobile.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley 图片内存缓存
 */
public class LruImageCache implements ImageCache {
	private static LruImageCache mInstance = null;

	private LruCache<String, Bitmap> mMemoryCache = null;

	private LruImageCache() {
		// 使用最大可用内存的 1/8 作为缓存, 单位 KB
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return (bitmap.getRowBytes() * bitmap.getHeight() + 1023) / 1024;
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (mInstance == null) {
			mInstance = new LruImageCache();
		}
		return mInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}
}
