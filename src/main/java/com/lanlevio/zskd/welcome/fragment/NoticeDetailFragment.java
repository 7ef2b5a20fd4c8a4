/*
 * Shows an important-notice page in a WebView, either straight from a strUrl argument or after
 * asking the server for the address of a notice given by lId. The lId lookup crosses threads:
 * toGetUrl posts a delayed message to LocalHandler, handleToGetURL queues an event on LocalThread,
 * its threadProc runs getUrl for the blocking request, and getUrl posts the reply back so
 * handleGetUrl can load the page or report the error. informUrl is written on the worker and read
 * on the handler's thread after that reply message. initService must run before toGetUrl, because
 * it creates both the handler and the thread.
 */
package com.lanlevio.zskd.welcome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class NoticeDetailFragment extends BaseFragment {
	private LocalHandler mHandler = null;
	// Created in onCreateView without an explicit Looper, so it runs on the creating thread; the
	// three codes hide the spinner, handle the server reply, or hand a lookup to the worker.
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;
		public static final int MSG_HANDLE_GET_URL = 1;
		public static final int MSG_HANDLE_TO_GET_URL = 2;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_HANDLE_DELAY:
				hiddenLoading();
				break;
			case MSG_HANDLE_GET_URL:
				handleGetUrl(msg.getData());
				break;
			case MSG_HANDLE_TO_GET_URL:
				handleToGetURL(msg.getData());
				break;
			}
		}
	}

	private View mViewError = null;
	WebView mWebView;
	
	private View btnShare = null; // 分享
	private String strUrl = null;
	private LocalThread mThread = null;
	
	// True only between onCreateView starting an lId lookup and the first onFragmentVisible, which
	// then skips a second lookup and resets it.
	private Boolean isCreate = false;
	private String lId;
	// Page address from cdoItem.strURL of a successful reply; a reply with any other state leaves
	// the previous value in place.
	private String informUrl = null;
	// School name of the logged-in user, added to the lookup request only when present.
	private String strSchoolName = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = inflater.inflate(R.layout.fragment_notice_detail, null);
		setTitle("重要通知详情");
		
		initService();
		initView();

		// The arguments are cleared after use so later visibility callbacks do not fetch the same
		// notice again.
		if(getArguments().containsKey("lId")){
			this.lId = getArguments().getString("lId");
			showLoading();
			toGetUrl(lId);
			this.isCreate = true;
			getArguments().clear();
		}
		
		return mRootView;
	}
	
	public void initService(){
		mHandler = new LocalHandler();
		mThread = new LocalThread();
		mThread.start();
	}
	
	public void initView() {
		JSONObject userData = ApplicationController.getInstance().getJobHunter();
		if(userData!=null) this.strSchoolName = JsonUtil.getString(userData, "strSchoolName");
		
		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		mViewBack = mRootView.findViewById(R.id.mBack);
		mViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The back target depends on which page stack showed this fragment; for any other
				// z-index the click does nothing.
				if (getZIndex() == 1)
					FragmentMainActivity.getInstance().showPage1Fragment(
							getBackFragment());
				else if (getZIndex() == 2)
					FragmentMainActivity.getInstance().showPage2BackFragment(
							getBackFragment(), NoticeDetailFragment.this);
				
			}
		});
	


		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		WebSettings set = mWebView.getSettings();
		// Wide viewport with overview mode fits the page to the screen width, and pinch zoom stays
		// available while the zoom buttons are hidden.
		set.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);  
		mWebView.getSettings().setBuiltInZoomControls(true);  
		set.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);//隐藏控制按钮   

		mWebView.getSettings().setJavaScriptEnabled(true);//用于在WebView中启用JavaScript执行。默认false
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());//用于启用下载内容的监听器
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		
		// A direct strUrl loads at once; clearing the arguments here also drops any lId sent with
		// it, so the lId check below then finds nothing.
		if(getArguments().containsKey("strUrl")){
			this.strUrl = getArguments().getString("strUrl");	
			showLoading();
			mWebView.loadUrl(strUrl);
			getArguments().clear();
		}
		// The first call after creation only resets the flag, since onCreateView already queued
		// the lookup; later calls check for a new lId and install the page client.
		if(this.isCreate){
			isCreate = false;
		}else{
			if(getArguments().containsKey("lId")){
				this.lId = getArguments().getString("lId");
	            
				toGetUrl(lId);
				Log.e(TAG, lId);
				getArguments().clear();
			}
			// This client is installed only on visits where isCreate was false; after an lId
			// lookup, loadWebView installs its own.
			mWebView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageFinished(WebView mWebView, String strUrl) {
					
					super.onPageFinished(mWebView, strUrl);
					
					/* 加载完成后处理 */
					Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
					// The spinner is hidden half a second after the page reports it has finished.
					mHandler.sendMessageDelayed(message, 500);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
					// Loading the link here and returning true keeps followed links inside this
					// WebView instead of handing them to another app.
					mWebView.loadUrl(strUrl);
					
					return true;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					
					view.stopLoading();
					hiddenLoading();
					ToastUtil.toShowMsg("页面请求失败");
				}			
			});
		}
	}

	@Override
	public void onFragmentHidden() {
		super.onFragmentHidden();
		
		if(this.mViewError!=null) this.mViewError.setVisibility(View.GONE);
	}

	public void toLoadDefautWeb(){
		mViewError.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nId = v.getId();
			switch(nId){
			}
		}
	};

	// The lId travels in the message Bundle; after 500 ms the handler passes it on to the worker
	// thread.
	public void toGetUrl(String lId){
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_TO_GET_URL);
		Bundle data = new Bundle();
		data.putString("lId", lId);		
		msg.setData(data);		
		mHandler.sendMessageDelayed(msg, 500);
	}
	
	private void handleToGetURL(Bundle data){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_URL);
		event.putString("lId", data.getString("lId"));
				
		mThread.addEvent(event);			
	}

	// Runs on LocalThread: VolleyUtil.sendRequest returns the parsed reply directly, so this call
	// blocks until the server answers. The reply is sent back as a string because a Bundle cannot
	// hold a JSONObject.
	private void getUrl(Bundle event) {
		String lId = event.getString("lId");
		JSONObject data = new JSONObject();

		String loginURL = ApplicationController.SERVER_URL_SHARE_CLS;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("strServiceName", "NjczpService");
		map.put("strTransName", "getSchoolAnURL");
		map.put("lId", lId);
		if(this.strSchoolName!=null) map.put("strSchoolName", this.strSchoolName);

		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,map);
        Log.e(TAG, map.toString());
        Log.e(TAG, jsonResult.toString());
		
        int state = JsonUtil.getInt(jsonResult, "NSTATE");
        Log.e(TAG,""+state);
        
	    // Only state 0 carries a URL: a reply with NSTATE 0 and cdoItem.strURL sets informUrl,
	    // while NSTATE 1 leaves it unchanged.
	    if(state==0){
	    	JSONObject cdoItem = JsonUtil.getJSONOBject(jsonResult,"cdoItem");
	    	this.informUrl = JsonUtil.getString(cdoItem, "strURL");
	    	Log.e(TAG,this.informUrl);
	    }

		Message msg =  mHandler.obtainMessage();
		msg.what = LocalHandler.MSG_HANDLE_GET_URL;

		Bundle bundle = new Bundle();
		bundle.putString("strJsonResult", jsonResult.toString());

		msg.setData(bundle);

		mHandler.sendMessage(msg);
	}

	// Runs on the handler thread after getUrl. State 0 loads informUrl, 1 or 404 show the server's
	// RESULT_TEXT, and any other state goes to the shared data error display; the failure paths
	// hide the spinner here, while success leaves that to onPageFinished.
	private void handleGetUrl(Bundle data){
		String strJSON = data.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		
		int state = JsonUtil.getInt(jsonResult, "NSTATE");
		if(state==0){
			loadWebView();
		}else if(state==1||state==404){
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtil.toShowMsg(strMsg);
			hiddenLoading();
		}else{
			ApplicationController.showDataError(state);	
			hiddenLoading();
		}
	}

	// Loads informUrl and then installs the same client behaviour as onFragmentVisible, so the
	// spinner hides 500 ms after this page finishes.
	public void loadWebView(){
		mWebView.loadUrl(informUrl);
		mWebView.setWebViewClient(new WebViewClient() {
				
			@Override
			public void onPageFinished(WebView mWebView, String strUrl) {
					
				super.onPageFinished(mWebView, strUrl);
					
				/* 加载完成后处理 */
				Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
				mHandler.sendMessageDelayed(message, 500);
			}
				
			@Override
			public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
				mWebView.loadUrl(strUrl);
					
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					
				view.stopLoading();
				hiddenLoading();
				ToastUtil.toShowMsg("页面请求失败");
			}			
		});
	}


	// Web view 下载监听
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * The WebView does not save the file itself; the URL is handed to whichever app handles
		 * ACTION_VIEW for it.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	// Worker that receives Bundles queued through addEvent; threadProc reads ACTION, handles only
	// ACTION_GET_URL and ignores any other value.
	class LocalThread extends ThreadExt{
		public final static int ACTION_GET_URL = 0;
		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch(action){
			case ACTION_GET_URL:
				getUrl(event);
				break;
			}
		}
	}
}
