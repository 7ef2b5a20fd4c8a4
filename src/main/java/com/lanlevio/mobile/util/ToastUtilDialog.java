/*
 * Shows short-lived message dialogs (collection, cancel-collection, plain hint, incomplete resume)
 * built from inflated layouts inside WelcomeDetailDailog windows. Callers take the singleton from
 * getInstance and call inital once on a Looper thread. They can then call a toShow method from any
 * thread; it stores the caller's Context in a shared field and posts a Message whose what code
 * picks the dialog. ToastHandler, running on the initializing thread, reads that field and calls
 * the matching show method, which reuses a cached dialog, shows it, schedules its dismissal with a
 * Timer, then sizes the window and fills in the text.
 */
package com.lanlevio.mobile.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 以弹窗形式提示用户信息的工具类</p>
 * 在使用前需要进行初始化：ToastUtilDialog.getInstance().inital();
 */
public class ToastUtilDialog {
	private static final String TAG = "ToastUtilDialog";
	/**
	 * 使用 Hander实现Toast的线程排队处理 Handler 对象
	 */
	private Handler mHandler = null;
	private static final int MSG_COMMON_COLLECTION = 0; // 收藏提示
	private static final int MSG_COMMON_CANCEL_COLLECTION = 1; // 取消收藏提示
	private static final int MSG_COMMON_NEW = 2; // 显示普通信息文本
	private static final int MSG_COMMON_COMPLETE = 3; // 简历完善度文本提示
	/**
	 * Written by each toShow call and read only when the handler processes the message, so a
	 * message uses whichever Context was stored last.
	 */
	private Context context = null;

	/**
	 * 初始化
	 */
	public void inital() {
		if (null == mHandler) {
			// The handler binds to the calling thread's Looper, so dialogs are shown on that
			// thread; toShow calls made before this would use a null handler.
			mHandler = new ToastHandler();
		} else {
			Log.w(TAG, "ToastUtilDialog 已被初始化....");
		}
	}

	public static ToastUtilDialog toast = null;

	public static ToastUtilDialog getInstance() {
		// Lazily creates the one shared instance, which is held in a public static field.
		if (toast == null) {
			toast = new ToastUtilDialog();
			return toast;
		} else {
			return toast;
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param strMsg
	 */
	public void toShowMsg(String strMsg, Context context) {
		// The context is stored before posting so the handler can read it when the message
		// arrives.
		this.context = context;
		Message msg = new Message();
		msg.what = MSG_COMMON_NEW;
		Bundle postData = new Bundle();
		postData.putString("msg", strMsg);
		msg.setData(postData);
		mHandler.sendMessage(msg);
	}

	/**
	 * 显示收藏信息
	 * 
	 * @param strMsg
	 */
	public void toShowCollectionMsg(String strMsg, Context context) {
		this.context = context;
		Message msg = new Message();
		msg.what = MSG_COMMON_COLLECTION;
		Bundle postData = new Bundle();
		postData.putString("msg", strMsg);
		msg.setData(postData);
		mHandler.sendMessage(msg);
	}

	/**
	 * 显示取消收藏提示信息
	 * 
	 * @param strMsg
	 */
	public void toShowCancelCollectionMsg(String strMsg, Context context) {
		this.context = context;
		Message msg = new Message();
		msg.what = MSG_COMMON_CANCEL_COLLECTION;
		Bundle postData = new Bundle();
		postData.putString("msg", strMsg);
		msg.setData(postData);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 显示保存简历提示如果完整度不够
	 * @param strMsg
	 */
	public void toShowCompleteMsg(String strMsg, Context context) {
		this.context = context;
		Message msg = new Message();
		msg.what = MSG_COMMON_COMPLETE;
		Bundle postData = new Bundle();
		postData.putString("msg", strMsg);
		msg.setData(postData);
		mHandler.sendMessage(msg);
	}

	View mViewPopupCollection;
	WelcomeDetailDailog dialogCollection = null;
	private Context dialogCollectionContext = null;

	public void showCollectionPop(Context context, String strMsg) {
		if (!StringUtil.isEmpty(strMsg)) {
			// A new dialog is built on first use or when the caller's Context differs from the one
			// the cached dialog was made with; otherwise the same dialog is shown again.
			if (dialogCollection == null || dialogCollectionContext != context) {
				dialogCollection = new WelcomeDetailDailog(context,
						R.style.dialogToast);
				dialogCollectionContext = context;
			}
			dialogCollection.setCanceledOnTouchOutside(false);
			dialogCollection.show();
			// One Timer per call dismisses the dialog after 1000 ms and then cancels itself so its
			// thread ends.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					dialogCollection.dismiss();
					t.cancel();
				}
			}, 1000);
			Window dialogWindow = dialogCollection.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// The window is fixed at 206 by 103 units, each passed through DensityUtil.dip2px with
			// this context.
			p.height = DensityUtil.dip2px(context, 103f);
			p.width = DensityUtil.dip2px(context, 206f);
			dialogWindow.setAttributes(p);
			// The content view is inflated and set after show, so the layout is rebuilt on every
			// call even when the dialog is reused.
			mViewPopupCollection = LayoutInflater.from(context).inflate(
					R.layout.popup_collection_dialog, null);
			TextView tvConText = (TextView) mViewPopupCollection
					.findViewById(R.id.txtContent);
			tvConText.setText(strMsg);
			dialogCollection.setContentView(mViewPopupCollection);
		}
	}

	View mViewPopupCancelCollection;
	WelcomeDetailDailog dialogCancelCollection = null;

	public void showCollectionCancelPop(Context context, String strMsg) {
		if (!StringUtil.isEmpty(strMsg)) {
			// Unlike the collection dialog, this one is created once and reused whatever Context
			// is passed later.
			if (dialogCancelCollection == null) {
				dialogCancelCollection = new WelcomeDetailDailog(context,
						R.style.dialogToast);
			}
			dialogCancelCollection.setCanceledOnTouchOutside(false);
			dialogCancelCollection.show();
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					dialogCancelCollection.dismiss();
					t.cancel();
				}
			}, 1000);
			Window dialogWindow = dialogCancelCollection.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.height = DensityUtil.dip2px(context, 103f);
			p.width = DensityUtil.dip2px(context, 206f);
			dialogWindow.setAttributes(p);
			mViewPopupCancelCollection = LayoutInflater.from(context).inflate(
					R.layout.popup_collection_cancel_dialog, null);
			TextView tvConText = (TextView) mViewPopupCancelCollection
					.findViewById(R.id.txtContent);
			tvConText.setText(strMsg);
			dialogCancelCollection.setContentView(mViewPopupCancelCollection);
		}
	}

	View mViewPopupComplete;
	WelcomeDetailDailog dialogComplete = null;

	public void showCompletePop(Context context, String strMsg) {
		if (!StringUtil.isEmpty(strMsg)) {
			if (dialogComplete == null) {
				dialogComplete = new WelcomeDetailDailog(context,
						R.style.dialogToast);
			}
			dialogComplete.setCanceledOnTouchOutside(false);
			dialogComplete.show();
			// This dialog stays up for 2000 ms unless its OK view dismisses it sooner.
			Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					dialogComplete.dismiss();
					t.cancel();
				}
			}, 2000);
			Window dialogWindow = dialogComplete.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// Only the height is overridden here; the width keeps the window's current value.
			p.height = DensityUtil.dip2px(context, 100f);
			dialogWindow.setAttributes(p);
			mViewPopupComplete = LayoutInflater.from(context).inflate(
					R.layout.popup_resume_tip_dialog, null);
			TextView tvConText = (TextView) mViewPopupComplete
					.findViewById(R.id.txtContent);
			// The caller passes the name of the missing item, and the fixed suffix says it must be
			// complete before saving.
			tvConText.setText(strMsg + "填写完整才能保存");
			dialogComplete.setContentView(mViewPopupComplete);
			
			View viewOk=(View)mViewPopupComplete.findViewById(R.id.viewOk);
			viewOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogComplete.dismiss();
					
				}
			});
		}
	}

	/**
	 * Inner and non-static so it can read the outer context field and call the outer show methods;
	 * it also owns the plain-hint dialog.
	 */
	class ToastHandler extends Handler {
		String strMsg = null;
		View mViewPopupResume;
		WelcomeDetailDailog dialogResume = null;

		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
			case MSG_COMMON_COLLECTION:
				// Every case reads the text from the msg key set by the toShow methods.
				strMsg = msg.getData().getString("msg");
				showCollectionMsg(strMsg);
				break;
			case MSG_COMMON_CANCEL_COLLECTION:
				strMsg = msg.getData().getString("msg");
				showCollectionCancelMsg(strMsg);
				break;
			case MSG_COMMON_NEW:
				strMsg = msg.getData().getString("msg");
				showMsg(strMsg);
				break;
			case MSG_COMMON_COMPLETE:
				strMsg = msg.getData().getString("msg");
				showCompleteMsg(strMsg);
				break;
			default:
				;
			}

			super.handleMessage(msg);
		}

		// 显示信息
		private void showMsg(String strMsg) {
			showResumeFilePop(context, strMsg);
		}

		// 显示收藏信息
		private void showCollectionMsg(String strMsg) {
			showCollectionPop(context, strMsg);
		}

		// 显示取消收藏提示信息
		private void showCollectionCancelMsg(String strMsg) {
			showCollectionCancelPop(context, strMsg);
		}

		// 显示完善简历提示信息
		private void showCompleteMsg(String strMsg) {
			showCompletePop(context, strMsg);
		}

		/**
		 * Follows the same pattern as the outer show methods, but anchors the dialog at the bottom
		 * of the screen and does not resize it.
		 */
		public void showResumeFilePop(Context context, String strMsg) {
			if (!StringUtil.isEmpty(strMsg)) {
				if (dialogResume == null) {
					dialogResume = new WelcomeDetailDailog(context,
							R.style.dialogToast);
				}
				dialogResume.setCanceledOnTouchOutside(false);
				dialogResume.show();
				final Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						dialogResume.dismiss();
						t.cancel();
					}
				}, 1000);
				Window dialogWindow = dialogResume.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				p.x = 0;
				// With bottom gravity, y lifts the dialog 200 pixels above the bottom edge.
				p.y = 200;
				dialogWindow.setAttributes(p);
				mViewPopupResume = LayoutInflater.from(context).inflate(
						R.layout.popup_hint_dialog, null);
				TextView tvConText = (TextView) mViewPopupResume
						.findViewById(R.id.txtContent);
				tvConText.setText(strMsg);
				dialogResume.setContentView(mViewPopupResume);
			}
		}

	}

}
