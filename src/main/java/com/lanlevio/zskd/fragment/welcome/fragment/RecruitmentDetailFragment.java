/*
 * Shows an on-site recruitment page in a WebView from the URL given in the fragment arguments, and
 * lets the user share it or add it to their schedule. Every visible call reads the arguments again
 * and reloads the page, because they are never cleared. Adding to the schedule requires a login
 * token. AttentionTask then stores the record locally through AttentionService and posts it to the
 * server, showing a message chosen by the returned state. Share data (URL, title, text) comes from
 * the same arguments and is passed to ShareUtil.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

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
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/***
 * 
 * 现场招聘详情页面
 * 
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class RecruitmentDetailFragment extends BaseFragment {

	private static final String TAG = "RecruitmentDetailFragment";

	WebView mWebView;

	private LocalHandler mHandler = null;

	private View mViewError = null;

	private View btnShare = null;

	private String strUrl = null;

	private String strTitle = null;

	private String strText = null;

	private String strSharedUrl = null;

	private ShareUtil shareUtil = null;

	private View mViewAttention = null;

	// JSON text of the recruitment record from the "data" argument. Its "lId" becomes the
	// attention id, and the whole text is sent as the intro.
	private String strData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.recruitment_detail, null);
		setTitle("现场招聘详情");

		initService();
		initView();

		// ShareUtil is created after initView, so toShare relies on the view being built first.
		shareUtil = new ShareUtil(getActivity());
		return mRootView;

	}

	public void initService() {
		mHandler = new LocalHandler();
	}

	public void initView() {

		mViewAttention = mRootView.findViewById(R.id.btnRecruitment);
		mViewAttention.setOnClickListener(onViewClickListener);

		mViewLoading = mRootView.findViewById(R.id.loading);

		mViewBack = mRootView.findViewById(R.id.mBack);

		btnShare = mRootView.findViewById(R.id.mShare);
		btnShare.setOnClickListener(onViewClickListener);

		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getZIndex() == 1) {
					FragmentMainActivity.getInstance().showPage1Fragment(
							getBackFragment());
				} else if (getZIndex() == 2) {
					FragmentMainActivity.getInstance().showPage2BackFragment(
							getBackFragment(), RecruitmentDetailFragment.this);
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
			case R.id.mShare:
				toShare();
				break;
			case R.id.btnRecruitment:
				addAttention();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();

		// Read on every visibility change; the arguments are not cleared, so showing the fragment
		// again reloads the same page.
		strSharedUrl = getArguments().getString("strSharedUrl");
		strTitle = getArguments().getString("strTitle");
		strText = getArguments().getString("strText");

		strUrl = getArguments().getString("strUrl");

		strData = getArguments().getString("data");
		showLoading();
		mWebView.loadUrl(strUrl);

		// onPageFinished posts message 0 with a 500 ms delay to hide the loading view. Links open
		// inside this WebView, and a load error hides loading and shows a failure toast.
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

		/**
		 * 统计现场招聘阅读量
		 */
		HashMap<String, String> map = new HashMap<String, String>();
		// Each display counts as one read under event "1000003" with type CampusRecr.
		map.put("type", "CampusRecr");
		UMengUtil.statisticsCountMap(getActivity(), "1000003", map);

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

	public void addAttention() {
		// Without a token only a login prompt is shown; nothing is stored or sent.
		boolean bHasToken = ApplicationController.getInstance().hasToken();

		if (!bHasToken) {
			ToastUtilDialog.getInstance().toShowMsg("请先登录", getActivity());
		} else {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "CampusRecr");
			// Counts the add-to-schedule action under event "1000002" before the task starts.
			UMengUtil.statisticsCountMap(getActivity(), "1000002", map);
			JSONObject jsonData = JsonUtil.newJSON(strData);
			new AttentionTask().execute(jsonData);
		}
	}

	class AttentionTask extends AsyncTask<JSONObject, Void, Void> {
		@Override
		protected Void doInBackground(JSONObject... params) {

			// 插入数据库
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strIntro = params[0].toString();
			AttentionService.getInstance().addAttention("CampusRecr", lInfoId,
					strIntro);

			String strURL = ApplicationController.SERVER_URL
					+ "/addAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", "CampusRecr");
			postParams.put("strIntro", params[0].toString());

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, postParams);

			System.out.println(jsonResult);

			int state = JsonUtil.getInt(jsonResult, "NSTATE");

			// State 0 means added, 1 means already in the schedule, and any other state goes to
			// the shared data-error display.
			if (state == 0) {
				ToastUtilDialog.getInstance().toShowMsg("加入日程成功",
						getActivity());
			} else if (state == 1) {
				ToastUtilDialog.getInstance().toShowMsg("已加入日程",
						getActivity());
			} else {
				ApplicationController.showDataError(state, getActivity());
			}

			return null;
		}
	}

	public void toShare() {

		// Uses the share URL, title and text read in the most recent onFragmentVisible.
		shareUtil.toShareOther(strSharedUrl, strTitle, strText);
	}

	class LocalHandler extends Handler {

		/**
		 * Only code 0 is handled: it hides loading after a page finishes.
		 */
		public static final int MSG_HANDLE_DELAY = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				hiddenLoading();
				break;

			default:
				break;
			}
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

	// Hands any download link to another app through an ACTION_VIEW intent.
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
