/*
 * Shows short or long Android toasts from any thread by posting the text in a Message to one
 * static Handler, which displays it with the application's base context. inital must run first, on
 * a thread with a Looper, because the handler binds to the thread that creates it and the toShow
 * methods use it directly.
 */
package com.lanlevio.mobile.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanlevio.zskd.activity.ApplicationController;

/**
 * 以Toast形式提示用户信息的工具类</p>
 * 在使用前需要进行初始化：ToastUtil.inital();
 */
public class ToastUtil {
	private static final String TAG = "ToastUtil";
	/**
	 * 使用 Hander实现Toast的线程排队处理 Handler 对象
	 */
	private static Handler mHandler = null;

	private static final int MSG_COMMON = 0; // 显示普通信息文本
	private static final int MSG_LONG = 1; // 显示长信息文本

	/**
	 * 初始化
	 */
	public static void inital() {
		// Repeat calls keep the first handler and only log a warning.
		if (null == mHandler) {
			mHandler = new ToastHandler();
		} else {
			Log.w(TAG, "ToastUtil 已被初始化....");
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param strMsg
	 */
	public static void toShowMsg(String strMsg) {
		Message msg = new Message();
		msg.what = MSG_COMMON;
		Bundle postData = new Bundle();
		// The text travels under the key msg, which handleMessage reads back.
		postData.putString("msg", strMsg);
		msg.setData(postData);
		mHandler.sendMessage(msg);
	}

	/**
	 * 显示长提示信息
	 * 
	 * @param strMsg
	 */
	public static void toShowMsgLong(String strMsg) {
		Message msg = new Message();
		msg.what = MSG_LONG;
		Bundle postData = new Bundle();
		postData.putString("msg", strMsg);
		msg.setData(postData);
		mHandler.sendMessage(msg);
	}

	static class ToastHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMMON:
				showMsg(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
				break;
			case MSG_LONG:
				showMsg(msg.getData().getString("msg"), Toast.LENGTH_LONG);
				break;
			// Unknown what codes are ignored.
			default:
				;
			}

			super.handleMessage(msg);
		}

		// 显示信息
		private static void showMsg(String strMsg, int length) {
			Toast.makeText(
					ApplicationController.getInstance().getBaseContext(),
					strMsg, length).show();
		}
	}
}
