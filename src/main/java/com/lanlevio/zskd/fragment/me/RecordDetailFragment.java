/*
 * Shows one application record's detail as a web page. Each time the fragment becomes visible it
 * reads the "lId" argument, shows the loading view and, after a 500 ms handler delay, runs a
 * background task. That task posts lId with strInfoType "Position" to the server's getInfoById.m.
 * On NSTATE 0 the response's cdoItem.strURL is loaded into a JavaScript-enabled WebView, whose
 * client hides the loading view when the page finishes or fails; other states become toast
 * messages. Downloads started in the page are handed to an external app through an ACTION_VIEW
 * intent.
 */
package com.lanlevio.zskd.fragment.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请记录详情界面
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class RecordDetailFragment extends BaseFragment {

	// Page name passed to MobclickAgent in onResume and onPause.
	public String TAG = "RecordDetailFragment";
	
	private View mContentView = null;
	// Read from the fragment arguments on every visible event and sent as the request's "lId"
	// parameter.
	private String lId = null;
	private LocalHandler mHandler = null;
	private String strUrl = null;
	private WebView mWebView;
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBack:
				// Returns to the fragment from getBackFragment, passing this fragment as the one
				// being left.
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), RecordDetailFragment.this);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		 
		// Order matters: initService creates mHandler, which onFragmentVisible posts to, and
		// initView sets mWebView, which the task result uses.
		initContent(inflater);
		initService();
		initView();
		
		return mRootView;
	}
	
	/**
	 * 初始化
	 */
	public void initContent(LayoutInflater inflater){
		setTitle("申请记录详情");
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		// Inflated without a parent, then added to the container, so the later findViewById calls
		// on mRootView can reach the webview and loading views inside it.
		mContentView = LayoutInflater.from(this.mRootView.getContext()).inflate(R.layout.fragment_webview, null);
		container.addView(mContentView);
		//返回按钮监听
		mViewBack.setOnClickListener(buttonClickListener);
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Expects arguments holding "lId"; if the fragment has no arguments, this line throws a
		// NullPointerException.
		lId = this.getArguments().getString("lId");
		//---显示网页读取的view
		showLoading();
		//发送获取URL请求
		Message message = mHandler.obtainMessage(0);
		// Message code 0 is MSG_HANDLE_DELAY, so the URL request starts 500 ms from now on the
		// handler's thread.
		mHandler.sendMessageDelayed(message, 500);
		//UMeng统计
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("type", "record");
		UMengUtil.statisticsCountMap(getActivity(), "1000003", map);
	}
	
	/**
	 * init view data
	 */
	public void initView(){
		//初始化全局界面布局
		mViewLoading = mRootView.findViewById(R.id.loading);
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		// Wide viewport plus overview mode fit the page to the screen width; zoom works by pinch
		// with no on-screen controls.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	/**
	 * 初始化服务组件service
	 */
	public void initService()
	{
		mHandler = new LocalHandler();
	}
	
	/**
	 * 注册Umeng
	 */
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(TAG);
	}
	
	/**
	 * Umeng
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * WebView 下载监听器
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Opens the URL in whichever app handles ACTION_VIEW; startActivity throws if no app
			// can handle it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	/**
	 * 处理延时消息的Handler
	 */
	class LocalHandler extends Handler {
		
		public static final int MSG_HANDLE_DELAY = 0;
		
		public static final int MSG_HANDLE_DELAY_WEB = 1;
		
		public static final int MSG_HANDLE_DELAY_WEB_NODATA = 2;
		
		@Override
		public void handleMessage(Message msg) {
			// Code 0 starts the request; 1 means the page finished; 2 means the server returned no
			// item.
			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				new HandleGetUrlTask().execute();
				break;
			case MSG_HANDLE_DELAY_WEB:
				hiddenLoading();
				break;
			case MSG_HANDLE_DELAY_WEB_NODATA:
				hiddenLoading();
				if (mWebView !=null) {
					// Loads an empty page so that any earlier record's content is no longer shown.
					mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
					ToastUtilDialog.getInstance().toShowMsg("信息不存在", getActivity());
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 获取webview URL
	 */
	class HandleGetUrlTask extends AsyncTask<JSONObject, Void, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			//post to net
			String strURL = ApplicationController.SERVER_URL + "/getInfoById.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", lId);
			mapParams.put("strInfoType", "Position");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return jsonResult;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			// State rules: 0 is success; 99999 is a network error; any other positive value shows
			// the server's RESULT_TEXT (e.g. 3 → that text); a negative value shows a busy
			// message.
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			// On any non-zero state the loading view hides at once; on 0 it stays until the page
			// finishes or fails, or the no-data message arrives.
			if (state != 0) {
				hiddenLoading();
			}
			if (state == 0) {
				JSONObject jsonData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
				if ( jsonData == null ){
					// With no cdoItem, after 500 ms the loading view hides, the page is blanked
					// and an "information missing" toast appears.
					Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY_WEB_NODATA);
					mHandler.sendMessageDelayed(message, 500);
				}else {
					strUrl = JsonUtil.getString(jsonData, "strURL");
					mWebView.loadUrl(strUrl);
					// The client is set right after loadUrl in the same main-thread call, so it is
					// already in place when the page callbacks arrive.
					mWebView.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageFinished(WebView mWebView, String strUrl) {
							super.onPageFinished(mWebView, strUrl);
							Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY_WEB);
							mHandler.sendMessageDelayed(message, 500);
						}
						@Override
						public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
							mWebView.loadUrl(strUrl);
							return true;
						}
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							// Stops loading and hides the loading view, since onPageFinished's
							// message may never arrive for a failed page.
							view.stopLoading();
							hiddenLoading();
							ToastUtilDialog.getInstance().toShowMsg("页面请求失败", getActivity());
						}
					});
				}
			}else if (state == 99999 ){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
			}else if (state > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			}else{
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
			}
		}
	}
}
