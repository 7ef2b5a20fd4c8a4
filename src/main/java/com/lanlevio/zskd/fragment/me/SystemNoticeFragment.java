/*
 * Shows the system notice page from a fixed server path in a WebView, loading it when the fragment
 * becomes visible and skipping the load once a previous attempt succeeded. onCreateView attaches
 * the content layout, raises the fragment's z-index, creates the main-thread handler and
 * configures the WebView, all of which onFragmentVisible relies on. The per-attempt WebViewClient
 * hides the loading view 500 ms after the page finishes, or immediately on an error with a dialog
 * message. onResume and onPause bracket Umeng page timing under TAG.
 */
package com.lanlevio.zskd.fragment.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 系统通知
 *
 */
public class SystemNoticeFragment extends BaseFragment {
	public String TAG = "SystemNoticeFragment";
	private View mContentView = null;
	private WebView mWebView = null;
	private String strUrl = null;
	
	private LocalHandler mHandler = null;
	/**
	 * Set true only after a page finishes with no error reported to that attempt's client; while
	 * it is false, every onFragmentVisible starts a fresh load.
	 */
	private boolean isLoadOk = false;
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initContent(inflater);
		this.setZIndex(1);
		initService();
		initView();
		return this.mRootView;
	}
	
	public void initContent(LayoutInflater inflater){
		setTitle("系统通知");
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview, null);
		container.addView(mContentView);
		
		mViewBack.setOnClickListener(buttonClickListener);
	}

	@Override
	public void onFragmentVisible() {
		// 获取页面数据
		super.onFragmentVisible();
		// Once the page has loaded, returning to this fragment keeps the existing content instead
		// of reloading it.
		if(!isLoadOk){
			showLoading();
			
			strUrl = ApplicationController.SERVER_URL + "/about/noticeandroid.html";
			mWebView.loadUrl(strUrl);
			// A new client is created for each attempt, so isLoadError starts false for every load
			// and an error from an earlier attempt cannot block a later success.
			mWebView.setWebViewClient(new WebViewClient() {
				private boolean isLoadError = false;
				@Override 
				public void onPageFinished(WebView mWebView,String strUrl) {
					super.onPageFinished(mWebView, strUrl);
					// The loading view is hidden 500 ms after the finish callback, via mHandler on
					// the main thread, rather than immediately.
					Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
					mHandler.sendMessageDelayed(message, 500);
					// When onReceivedError has fired for this client, isLoadOk stays false and the
					// next time the fragment becomes visible it retries the load.
					isLoadOk = !isLoadError;
				}

				@Override 
				public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
					mWebView.loadUrl(strUrl);
					return true; 
				}

				@Override 
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					isLoadError = true;
					view.stopLoading();
					// On the error path the loading view is hidden at once instead of through the
					// delayed message.
					hiddenLoading();
					ToastUtilDialog.getInstance().toShowMsg("页面请求失败", getActivity());
				} 
			}); 
		}
	}

	public void initView(){
		mViewLoading = this.mRootView.findViewById(R.id.loading);
		
		mWebView = (WebView) this.mRootView.findViewById(R.id.webview);
		WebSettings setting = mWebView.getSettings();
		setting.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		setting.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		setting.setJavaScriptEnabled(true);
	}
	
	
	public void initService(){
		mHandler = new LocalHandler();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing starts here and ends in onPause under the same TAG, so both calls must
		// use the same name.
		MobclickAgent.onPageStart(TAG); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	class LocalHandler extends Handler{
		public static final int MSG_HANDLE_DELAY = 0;
		public static final int MSG_HANDLE_ACCOUNT = 1;

		public void handleMessage(Message msg){
			switch (msg.what) {
				case MSG_HANDLE_DELAY:{
					hiddenLoading();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
