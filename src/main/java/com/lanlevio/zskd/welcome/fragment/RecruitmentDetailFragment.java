/*
 * Shows an on-site recruitment page in a WebView and lets the user share it or add it to their
 * schedule. On every visit the arguments supply the page URL, the share text and the item's JSON,
 * and the page reloads with a client that hides the spinner after loading. The attention button
 * passes the stored item JSON to AttentionTask, which saves it in the local AttentionService cache
 * first and then posts it to the server. LocalHandler only serves the delayed spinner hide.
 */
package com.lanlevio.zskd.welcome.fragment;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.service.AttentionService;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class RecruitmentDetailFragment extends BaseFragment {
	private static String TAG = "RecruitmentDetailFragment";

	private LocalHandler mHandler = null;
	// Bound to the creating thread's looper; its one code hides the loading view after a page
	// finishes.
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_HANDLE_DELAY:
				hiddenLoading();
				break;
			}
		}
	}
	
	private View mViewError = null;
	WebView mWebView;
	private View btnShare = null; // 分享
	private String strUrl = null;
	private String strTitle = null;
	private String strText = null;
	// Share link, title and text are taken from the arguments on each visit and passed unchanged
	// to ShareUtil.
	private String strSharedUrl = null;
	
	private ShareUtil shareUtil = null;
	
	private View mViewAttention = null; // 关注
	// JSON text of the recruitment item from the data argument; addAttention parses it and
	// AttentionTask reads its lId.
	private String strData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = inflater.inflate(R.layout.fragment_job_recruiting_detail, null);
		setTitle("现场招聘详情");
		
		initService();
		initView();
		
		shareUtil = new ShareUtil(getActivity());
		
		return mRootView;
	}
	
	public void initService(){
		mHandler = new LocalHandler();
	}
	
	public void initView() {
		
		mViewAttention = mRootView.findViewById(R.id.mAttention);
        // The attention and share buttons share onViewClickListener, which dispatches on the view
        // id.
        mViewAttention.setOnClickListener(onViewClickListener);     
		
		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		mViewBack = mRootView.findViewById(R.id.mBack);
		btnShare = mRootView.findViewById(R.id.mShare);
		btnShare.setOnClickListener(onViewClickListener);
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
							getBackFragment(),RecruitmentDetailFragment.this);
				
			}
		});
	
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		WebSettings set = mWebView.getSettings();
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
		
		// The arguments are read again and never cleared, so the page reloads each time the
		// fragment is shown; a missing key gives null.
		strSharedUrl = getArguments().getString("strSharedUrl");
		strTitle = getArguments().getString("strTitle");
		strText = getArguments().getString("strText");
		strUrl = getArguments().getString("strUrl");
		strData = getArguments().getString("data");
		showLoading();
		mWebView.loadUrl(strUrl);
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
					// Loading the link here and returning true keeps followed links inside this
					// WebView.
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
			case R.id.mShare:
				toShare();
				break;
			case R.id.mAttention:
				addAttention();
				break;
			}
		}
	};

	public void addAttention(){
		// Without a login token only a hint is shown; otherwise a statistics event tagged
		// CampusRecr is counted and the item JSON goes to AttentionTask.
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if(!bHasToken){
			ToastUtil.toShowMsg("请先登录");
		}else {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("type", "CampusRecr");
			UMengUtil.statisticsCountMap(getActivity(),"1000002",map);
			JSONObject jsonData = JsonUtil.newJSON(strData);
			new AttentionTask().execute(jsonData);	
		}
	}
	
	public void toShare(){
		// Uses the values captured by the most recent onFragmentVisible.
		shareUtil.toShareOther(strSharedUrl,strTitle,strText);
	}
	
	
	// Web view 下载监听
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The WebView does not save the file itself; the URL is handed to whichever app
			// handles ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}


	// Runs on an AsyncTask background thread with the item JSON as its only parameter; the local
	// cache is written before the server call, so the item stays saved locally even when the
	// request fails.
	class AttentionTask extends AsyncTask<JSONObject, Void, Void> {
		
		@Override
		protected Void doInBackground(JSONObject... params) {

			// The item's lId becomes lInfoId and the whole JSON becomes the intro text, both for
			// the cache and for the request.
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strInfoType = "CampusRecr";
			String strIntro = params[0].toString();
			
			/* 首先增加本地缓存 */
			AttentionService.getInstance().addAttention(strInfoType, lInfoId, strIntro);
			      
			/* 提交到服务端 */
			String strURL = ApplicationController.SERVER_URL + "/addAttention.m";
			
			HashMap<String,String> postParams = new HashMap<String,String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", "CampusRecr");
			postParams.put("strIntro", params[0].toString());

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,postParams);
			System.out.println(jsonResult);
	        
		    // NSTATE 0 means newly added and 1 means already in the schedule; any other value goes
		    // to the shared data error display.
		    int state = JsonUtil.getInt(jsonResult, "NSTATE");
			
			if(state==0){
				ToastUtil.toShowMsg("加入日程成功");
			}
			else if (state == 1) {
				ToastUtil.toShowMsg("已加入日程");
			}
			else{
				ApplicationController.showDataError(state);			  
		    }
					
			return null;	
		}
	}
	
}
