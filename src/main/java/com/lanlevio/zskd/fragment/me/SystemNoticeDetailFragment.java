/*
 * Shows one system notice in a WebView by appending the notice id from the fragment arguments to
 * the server base URL and loading it after a short delay. onCreateView attaches the content
 * layout, creates the main-thread handler and configures the WebView. Each time the fragment
 * becomes visible, onFragmentVisible reads "lId", shows the loading view and posts a message that
 * LocalHandler turns into a loadWebView call 500 ms later. The WebViewClient installed there hides
 * the loading view once the page finishes or fails, so mHandler and mWebView must exist before the
 * fragment is shown.
 */
package com.lanlevio.zskd.fragment.me;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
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

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通知详情
 *
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) 
public class SystemNoticeDetailFragment extends BaseFragment {
	public String TAG = "RecordDetailFragment";
	private View mContentView = null;
	
	// Notice id taken from the arguments; loadWebView appends it to SERVER_URL with no separator
	// added, so the id value must already form the rest of the path.
	private String lId = null;

	private LocalHandler mHandler = null;
	private String strUrl = null;
	private WebView mWebView = null;
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), SystemNoticeDetailFragment.this);
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initContent runs first so that initView's lookups search mRootView after the content
		// layout is attached, and initService must run before onFragmentVisible, which uses
		// mHandler.
		initContent(inflater);
		initService();
		initView();
		return this.mRootView;
	}
	
	public void initContent(LayoutInflater inflater){
		setTitle("系统通知详情");
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.include_nodata_resume, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(buttonClickListener);
	}
	
	@Override
	public void onFragmentVisible() {
		// 获取页面数据
		super.onFragmentVisible();
		
		Bundle bd = this.getArguments();
		// getArguments() must be non-null here; a missing "lId" key leaves lId null, and the
		// concatenation in loadWebView then ends the URL with the text "null".
		lId = bd.getString("lId");
		
		showLoading();
		// The load is deferred 500 ms through mHandler instead of being called directly, and the
		// loading view shown above stays up until the WebViewClient hides it.
		Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
		mHandler.sendMessageDelayed(message, 500);
	}
	
	public void loadWebView(){
		strUrl = ApplicationController.SERVER_URL+lId;
		
		mWebView.loadUrl(strUrl);
		// Followed links stay inside this WebView, and the loading view is hidden either when the
		// page finishes or on a load error, which also shows a toast.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override 
			public void onPageFinished(WebView mWebView,String strUrl) {
				super.onPageFinished(mWebView, strUrl);
				hiddenLoading();
			} 
			
			@Override 
			public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
				// Returning true after loading the URL here keeps the system from handing the link
				// to another app.
				mWebView.loadUrl(strUrl);
				return true; 
			}
			
			@Override 
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				view.stopLoading();
				hiddenLoading();
				ToastUtil.toShowMsg("页面请求失败"); 
			}
		}); 
	}

	public void initView(){
		mViewLoading = this.mRootView.findViewById(R.id.btnAgree);
		
		mWebView=(WebView) this.mRootView.findViewById(R.id.webview);
		WebSettings setting = mWebView.getSettings();
		// Wide viewport plus overview mode fit the page to the screen width; pinch zoom stays
		// available while the on-screen zoom buttons are hidden.
		setting.setUseWideViewPort(true); 
		mWebView.getSettings().setSupportZoom(true); 
		mWebView.getSettings().setBuiltInZoomControls(true); 
		setting.setLoadWithOverviewMode(true); 
		mWebView.getSettings().setDisplayZoomControls(false); 
		setting.setJavaScriptEnabled(true);
		
	}

	public void initService(){
		// A Handler built without a Looper argument binds to the thread running onCreateView, the
		// main thread, so loadWebView and its WebView calls run on the UI thread.
		mHandler = new LocalHandler();
	}
		
	class HandleGetUrlTask extends AsyncTask<JSONObject, Void, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strURL = ApplicationController.SERVER_URL+"/getInfoById.m";

			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", lId);
			mapParams.put("strInfoType", "Position");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			
			if(state==0){
				JSONObject jsonData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
				if(jsonData==null){
					ToastUtil.toShowMsg("信息不存在");
				}
			}else if(state==99999){
				ToastUtil.toShowMsg("网络异常，请稍候重试...");
			}else if(state>0){
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg( strMsg);
			}else{
				ToastUtil.toShowMsg( "服务器繁忙，请稍候重试...");
			}
		}
	}
	
	class LocalHandler extends Handler{
		public static final int MSG_HANDLE_DELAY = 0;

		public void handleMessage(Message msg){
			// Only MSG_HANDLE_DELAY is acted on; any other what value falls through to the default
			// Handler handling.
			switch (msg.what) {
				case MSG_HANDLE_DELAY:{
					loadWebView();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
