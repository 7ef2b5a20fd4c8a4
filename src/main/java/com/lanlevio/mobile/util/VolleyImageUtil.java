/*
 * Loads remote images into Volley NetworkImageView or NetWorkCircleImageView views through one
 * lazily built singleton that owns a single request queue. Each load call builds a fresh
 * ImageLoader over that shared queue and the cache from LruImageCache.instance().
 */
package com.lanlevio.mobile.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.widget.NetWorkCircleImageView;

/**
 * Volley 帮助工具类
 */
public class VolleyImageUtil {
    private static VolleyImageUtil mInstance = null;
    private static Context context = null;

    public static VolleyImageUtil getInstance() {
        if (null == mInstance) {
            mInstance = new VolleyImageUtil();
            // The application context is captured once along with the instance, so the queue does
            // not hold on to any caller's activity.
            context = ApplicationController.getInstance().getApplicationContext();
        }
        return mInstance;

    }

    private static String TAG = "VolleyImageUtil";
    public static final String DEFAULT_TAG = "VolleyImageParttens";

    private RequestQueue mRequestQueue = null;

    public RequestQueue getRequestQueue() {
        // Created on the first request and reused afterwards, so every image load shares one
        // queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        return mRequestQueue;
    }

    /**
     * 加载网络Image
     * 
     * @param networkImageView
     * @param imageUrl
     */
    public static void toGetHttpImage(NetworkImageView networkImageView, String imageUrl) {
        LruImageCache lruImageCache = LruImageCache.instance();
        // Only the queue and the cache object are shared between calls; the loader itself is new
        // each time.
        networkImageView.setImageUrl(imageUrl, new ImageLoader(getInstance().getRequestQueue(), lruImageCache));
    }

    /**
     * 加载网络NetWorkCircleImageView
     * 
     * @param networdImageView
     * @param imageUrl
     */
    public static void toGetHttpImage(NetWorkCircleImageView networdImageView, String imageUrl) {
        LruImageCache lruImageCache = LruImageCache.instance();
        networdImageView.setImageUrl(imageUrl, new ImageLoader(getInstance().getRequestQueue(), lruImageCache));
    }
}
