/*
 * Eagerly created singleton that starts the JPush push service on an AsyncTask background thread,
 * turning on debug logging first. An exception during init is logged and not passed on, so callers
 * get no signal of failure.
 */
package com.lanlevio.mobile.util;

import android.os.AsyncTask;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanlevio.zskd.activity.ApplicationController;

public class JPushUtil {
	private static final String TAG = "JPushUtil";
	private boolean isDebugMode = true;
	private static JPushUtil instance = new JPushUtil();
	public static JPushUtil getInstance(){
		return instance;
	}
	
	public void initJPushService(){
		JPushInitTask task = new JPushInitTask();
		task.execute();
	}
	
	private class JPushInitTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			JPushInterface.setDebugMode(isDebugMode); 			// 设置开启日志,发布时请关闭日志
			try{
				JPushInterface.init(ApplicationController.getInstance().getBaseContext());				// 初始化 JPush
			}catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return null;
		}
	    
	}
}
