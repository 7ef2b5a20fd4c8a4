/*
 * Shows a banner's web page in a WebView with back and share buttons, and lets the page's script
 * open a native keyword search. Each time the fragment becomes visible, it reads the URL, title,
 * share text and share link from its arguments, shows the loading view and loads the URL. The
 * WebViewClient records each started page's URL in mPageUrl, and LocalHandler hides the loading
 * view on the main thread half a second after a page finishes. Script calls to
 * java2js.openActivity are accepted only while the current page shares scheme and authority with
 * the banner URL, and are then posted to the handler to open the search page.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.search.SearchResultInfoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner详情页
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) 
public class BannerDetailFragment extends BaseFragment {
	public static final String TAG = "BannerDetailFragment";
	// Created in initService before any page load; it carries both the delayed loading-hide
	// message and the posted search navigation to the thread that created it.
	private LocalHandler mHandler = null;
	/** ui **/
	private View mViewError = null;
	private View btnShare = null;
	WebView mWebView;
	private String strUrl = null;
	private String strTitle = null;
	private String strText = null;
	private String strSharedUrl = null;
	// volatile because onPageStarted writes it on the UI thread while openActivity reads it on the
	// JavaScript bridge thread.
	private volatile String mPageUrl = null;
	private ShareUtil shareUtil = null;

	private SearchResultInfoFragment mSearchResultInfoFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.banner_detail, null);

		// Must run before onFragmentVisible installs the WebViewClient, since onPageFinished and
		// openActivity both use mHandler.
		initService();
		initView();
		shareUtil = new ShareUtil(this.getActivity());
		return mRootView;
	}

	public void initService() {
		mHandler = new LocalHandler();
	}

	public void initView() {
		mViewLoading = mRootView.findViewById(R.id.loading);
		mViewBack = mRootView.findViewById(R.id.mBack);
		btnShare = mRootView.findViewById(R.id.mShare);

		btnShare.setOnClickListener(onViewClickListener);

		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The z-index picks the stack: 1 returns to the back fragment on page 1, and 2
				// leaves this page-2 fragment for its back fragment; any other value makes the
				// button do nothing.
				if (BannerDetailFragment.this.getZIndex() == 1) {
					FragmentMainActivity.getInstance().showPage1Fragment(BannerDetailFragment.this.getBackFragment());
				} else if (BannerDetailFragment.this.getZIndex() == 2) {
					FragmentMainActivity.getInstance().showPage2BackFragment(BannerDetailFragment.this.getBackFragment(),BannerDetailFragment.this);
				}
			}
		});
		//设置状态值
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);  
		mWebView.getSettings().setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);

		mWebView.getSettings().setDisplayZoomControls(false);  

		settings.setJavaScriptEnabled(true);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		// Page script reaches JavaScriptObject under the name java2js, for example
		// java2js.openActivity(name, keyword).
		mWebView.addJavascriptInterface(new JavaScriptObject(), "java2js");
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Arguments are read again on every show, so one instance can display a different banner
		// each time; getArguments() must not be null here.
		strSharedUrl = getArguments().getString("strSharedUrl");
		strTitle = getArguments().getString("strTitle");
		strText = getArguments().getString("strText");
		strUrl = getArguments().getString("strUrl");

		//设置title
		setTitle(strTitle);

		showLoading();

		// Cleared before loading so openActivity rejects calls until onPageStarted records the new
		// page's URL.
		mPageUrl = null;
		mWebView.loadUrl(strUrl);

		mWebView.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			//页面加载完成后延时隐藏加载框
			public void onPageFinished(WebView mWebView, String strUrl) {
				super.onPageFinished(mWebView, strUrl);
				final Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
				// Hides the loading view 500 ms after the page finishes, via
				// LocalHandler.MSG_HANDLE_DELAY.
				mHandler.sendMessageDelayed(message, 500);
			}
			//监控跳转url
			public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
				// Keeps every link inside this WebView, so each navigation fires onPageStarted and
				// mPageUrl stays current for the origin check.
				mWebView.loadUrl(strUrl);
				return true;
			}

			//加载资源失败
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
				// Stops the load and hides the loading view at once instead of waiting for the
				// delayed message, then tells the user the request failed.
				view.stopLoading();
				hiddenLoading();
				ToastUtilDialog.getInstance().toShowMsg("页面请求失败", getActivity());
			}  
		});


		Map<String, String> map = new HashMap<String, String>();
		UMengUtil.statisticsCount(getActivity(), "1000009");
	}

	@Override
	public void onFragmentHidden() {
		super.onFragmentHidden();
		if (mViewError != null) {
			mViewError.setVisibility(View.GONE);
		}
	}

	/**************************************************************************************************
	 ************************************** 事件区 ****************************************************
	 **************************************************************************************************/
	public void toShare() {
		shareUtil.toShareOther(strSharedUrl, strTitle, strText);
	}

	private boolean isBannerOrigin(String url) {
		if (url == null || strUrl == null) {
			return false;
		}
		Uri base = Uri.parse(strUrl);
		Uri page = Uri.parse(url);
		return String.valueOf(base.getScheme()).equalsIgnoreCase(String.valueOf(page.getScheme()))
				&& String.valueOf(base.getAuthority()).equalsIgnoreCase(String.valueOf(page.getAuthority()));
	}

	// Creates and registers the search fragment only on the first call; later calls reuse it,
	// clearing its arguments so only the new keyword is passed before it is handed to OnInfoClick
	// with this fragment.
	public void toSearchResult(String strKeyword) {
		if (mSearchResultInfoFragment == null) {
			mSearchResultInfoFragment = new SearchResultInfoFragment();
			mSearchResultInfoFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mSearchResultInfoFragment);
			mSearchResultInfoFragment.setArguments(new Bundle());
		}
		mSearchResultInfoFragment.getArguments().clear();
		mSearchResultInfoFragment.getArguments().putString("strKeyword", strKeyword);
		OnInfoClick(mSearchResultInfoFragment, this);
	}

	/**
	 * 监听事件
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mShare:
				toShare();
				break;
			default:
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so Umeng measures the time this page spends in the
		// foreground.
		MobclickAgent.onPageStart("BannerDetailFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BannerDetailFragment");
	}

	/**************************************************************************************************
	 ************************************************************************************************
	 ***************************************** 内部类设置 *********************************************
	 ************************************************************************************************
	 **************************************************************************************************/
	/**
	 * 下载远程文件监听
	 * */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the app; the URL is passed to whatever activity handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class LocalHandler extends Handler {
		public final static int MSG_HANDLE_DELAY = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				hiddenLoading();
				break;
			}
		}
	}

	class JavaScriptObject {
		/**
		 * js的调用方法openActivity 跳转方法
		 * @param strActivity 加载页面  原生点击跳转
		 * @param strKeyword  传过来的值
		 */
		@JavascriptInterface
		public void openActivity( String strActivity, final String strKeyword) {
			// mPageUrl is the most recently started page, so script from a page on another host or
			// scheme that the user navigated to is ignored.
			if (!isBannerOrigin(mPageUrl)) {
				return;
			}
			// Bridge methods run off the UI thread, so the fragment change is posted to the
			// main-thread handler.
			mHandler.post(new Runnable() {
				public void run() {
					toSearchResult(strKeyword);
				}
			});
		}
	}
}
