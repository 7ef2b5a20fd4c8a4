/*
 * Shows an important notice in a WebView, either from a URL passed directly in the arguments or
 * from one the server returns for a notice id ("lId"). For an id, toGetUrl posts a delayed message
 * to LocalHandler. The handler queues an ACTION_GET_URL event on LocalThread, whose threadProc
 * runs getUrl. getUrl sends the request, stores informUrl and posts the JSON result back, and
 * handleGetUrl then either loads the page or shows the error. Arguments are cleared once read, so
 * a later visibility change reloads only when new arguments have been set.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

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

/***
 * 
 * 重要通知详情页
 * 
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class NoticeDetailFragment extends BaseFragment {

	public static final String TAG = "NoticeDetailFragment";

	WebView mWebView;

	private LocalHandler mHandler = null;

	private View mViewError = null;

	private View btnShare = null;

	private String strUrl = null;

	private LocalThread mThread = null;

	// True only between onCreateView having consumed an "lId" and the next onFragmentVisible, so
	// that first visibility does not request the same URL a second time.
	private Boolean isCreate = false;

	private String lId;

	// Written by getUrl on LocalThread when NSTATE is 0, then read by loadWebView once the result
	// message reaches the handler.
	private String informUrl = null;

	private String strSchoolName = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.notice_detail, null);
		setTitle("重要通知详情");

		initService();
		initView();

		// Arguments must be set. Clearing them after use keeps onFragmentVisible from finding this
		// "lId" again.
		if (getArguments().containsKey("lId")) {
			lId = this.getArguments().getString("lId");
			showLoading();
			toGetUrl(lId);
			isCreate = true;
			getArguments().clear();
		}

		return mRootView;
	}

	public void initService() {
		mHandler = new LocalHandler();
		mThread = new LocalThread();
		mThread.start();
	}

	public void initView() {

		// The school name is read only here, so getUrl sends whatever value the logged-in user
		// data had when the view was built.
		JSONObject userData = ApplicationController.getInstance()
				.getJobHunter();
		if (userData != null) {
			strSchoolName = JsonUtil.getString(userData, "strSchoolName");
		}

		mViewLoading = mRootView.findViewById(R.id.loading);
		mViewBack = mRootView.findViewById(R.id.mBack);

		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Z-index 1 and 2 use different back-navigation calls. Any other value leaves the
				// back button doing nothing.
				if (getZIndex() == 1) {
					FragmentMainActivity.getInstance().showPage1Fragment(
							getBackFragment());
				} else if (getZIndex() == 2) {
					FragmentMainActivity.getInstance().showPage2BackFragment(
							getBackFragment(), NoticeDetailFragment.this);
				}
			}
		});

		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());

	}

	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();

		// A direct "strUrl" argument skips the server lookup and loads at once.
		if (getArguments().containsKey("strUrl")) {
			strUrl = this.getArguments().getString("strUrl");
			showLoading();
			mWebView.loadUrl(strUrl);
			getArguments().clear();
		}

		// For example, after creation with lId the first call only resets the flag. A later call
		// that carries a new lId requests its URL, installs the page client and counts a view.
		if (isCreate) {
			isCreate = false;
		} else {
			if (getArguments().containsKey("lId")) {
				lId = this.getArguments().getString("lId");
				toGetUrl(lId);
				Log.e(TAG, lId);
				getArguments().clear();
			}
			// onPageFinished posts message 0 (MSG_HANDLE_DELAY) with a 500 ms delay to hide the
			// loading view. shouldOverrideUrlLoading keeps followed links inside this WebView.
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView mWebView, String strUrl) {
					super.onPageFinished(mWebView, strUrl);

					Message message = mHandler.obtainMessage(0);
					mHandler.sendMessageDelayed(message, 500);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView mWebView,
						String strUrl) {
					mWebView.loadUrl(strUrl);

					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					view.stopLoading();
					hiddenLoading();
					ToastUtilDialog.getInstance().toShowMsg("页面请求失败",
							getActivity());
				}
			});

			// Records a read of a school notice under analytics event "1000003". This runs on
			// every visible call except the first one after creation.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "SchoolAn");
			UMengUtil.statisticsCountMap(getActivity(), "1000003", map);
		}
	}

	@Override
	public void onFragmentHidden() {
		super.onFragmentHidden();

		if (mViewError != null) {
			mViewError.setVisibility(View.GONE);
		}
	}

	public void toLoadDefautWeb() {
		mViewError.setVisibility(View.VISIBLE);
	}

	public void toGetUrl(String lId) {

		// The request starts 500 ms later, from the handler rather than directly.
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_TO_GET_URL);
		Bundle data = new Bundle();
		data.putString("lId", lId);
		msg.setData(data);
		mHandler.sendMessageDelayed(msg, 500);

	}

	private void handleToGetURL(final Bundle data) {

		// Repackages the id with an ACTION code, because threadProc chooses its work by that code.
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_URL);
		event.putString("lId", data.getString("lId"));
		mThread.addEvent(event);
	}

	private void getUrl(final Bundle event) {
		String lId = event.getString("lId");
		JSONObject jsonResult = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL_SHARE_CLS;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("strServiceName", "NjczpService");
		params.put("strTransName", "getSchoolAnURL");
		params.put("lId", lId);
		// The school name is added only when the user data provided one.
		if (strSchoolName != null) {
			params.put("strSchoolName", strSchoolName);
		}
		jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);
		Log.e("NoticeDetailFragment", params.toString());
		Log.e("NoticeDetailFragment", jsonResult.toString());

		// The result is posted back below whatever NSTATE is; only 0 sets informUrl from
		// cdoItem.strURL.
		int state = JsonUtil.getInt(jsonResult, "NSTATE");
		Log.e(TAG, state + "");
		if (state == 0) {

			JSONObject cdoItem = JsonUtil.getJSONOBject(jsonResult, "cdoItem");

			informUrl = JsonUtil.getString(cdoItem, "strURL");
			Log.e(TAG, informUrl);
		}

		Message msg = mHandler.obtainMessage();
		msg.what = LocalHandler.MSG_HANDLE_GET_URL;
		Bundle data = new Bundle();
		// The JSON travels as text in the Bundle and is parsed again in handleGetUrl.
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private void handleGetUrl(final Bundle data) {
		String strJSON = data.getString("strJsonResult");

		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int state = JsonUtil.getInt(jsonResult, "NSTATE");
		// Loading stays visible on success and is hidden when the page finishes. States 1 and 404
		// show the server's RESULT_TEXT, and every other state goes to the shared data-error
		// display.
		if (state == 0) {
			loadWebView();

		} else if (state == 1 || state == 404) {
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			hiddenLoading();
		} else {
			ApplicationController.showDataError(state, getActivity());
			hiddenLoading();

		}
	}

	public void loadWebView() {

		// The page client is installed right after the load begins and does the same work as the
		// one in onFragmentVisible.
		mWebView.loadUrl(informUrl);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView mWebView, String strUrl) {
				super.onPageFinished(mWebView, strUrl);

				Message message = mHandler.obtainMessage(0);
				mHandler.sendMessageDelayed(message, 500);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView mWebView,
					String strUrl) {
				mWebView.loadUrl(strUrl);

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				view.stopLoading();
				hiddenLoading();
				ToastUtilDialog.getInstance().toShowMsg("页面请求失败",
						getActivity());
			}
		});
	}

	class LocalHandler extends Handler {

		/**
		 * what codes: 0 hides loading after a page finishes, 1 carries the server result, 2 starts
		 * the URL request.
		 */
		public static final int MSG_HANDLE_DELAY = 0;
		public static final int MSG_HANDLE_GET_URL = 1;
		public static final int MSG_HANDLE_TO_GET_URL = 2;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				hiddenLoading();
				break;

			case MSG_HANDLE_GET_URL:
				handleGetUrl(msg.getData());
				break;

			case MSG_HANDLE_TO_GET_URL:
				handleToGetURL(msg.getData());
				break;

			default:
				break;
			}
		}
	}

	class LocalThread extends ThreadExt {
		public static final int ACTION_GET_URL = 0;

		/**
		 * Runs getUrl for ACTION_GET_URL events. Other action codes are ignored.
		 */
		public void threadProc(final Bundle event) {
			int action = event.getInt("ACTION");

			switch (action) {
			case ACTION_GET_URL:
				getUrl(event);
				break;
			default:
				break;
			}
		}
	}

	// Hands any download link to another app through an ACTION_VIEW intent instead of downloading
	// it in the WebView.
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing; onPageStart here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
