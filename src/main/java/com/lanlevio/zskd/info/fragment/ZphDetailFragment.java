/*
 * Shows a job fair's detail page in a WebView, using the URL in the JSON passed as the "strJSON"
 * argument. onCreateView starts the worker thread, inflates the layout, wires the back and menu
 * buttons and configures the WebView. Each time the fragment becomes visible, onFragmentVisible
 * parses the arguments into mDetailData, which loadWebView, toShare and the worker's addAttention
 * all read. The menu button opens sharing, and the share UI's attention listener queues an
 * add-attention request that LocalThread posts to the server. The fragment also holds user and
 * resume completeness checks and a reusable login prompt, and reports page views and share
 * platforms to analytics.
 */
package com.lanlevio.zskd.info.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘会详情
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ZphDetailFragment extends BaseFragment implements
		PlatformListFakeActivity.OnShareButtonClickListener {
	// Also used as the page name for MobclickAgent in onResume and onPause, so the start and end
	// events match.
	public String TAG = "ZphDetailFragment";
	// Sent as strInfoType by addAttention.
	String INFO_TYPE = "Jobfair";
	private LocalHandler mHandler = null;
	private LocalThread mThread = null;
	private View mViewTd = null;
	ListView actualListView = null;
	private LoginFragment mLoginFragment = null;
	boolean flag = true;

	private JSONArray mResumeList = null;

	private ProgressDialog mProgressDialog = null;
	View mViewLoading = null;
	private JSONObject resumeData = null;
	View mMenuView = null;

	WebView mWebView;
	private JSONObject mDetailData = null;
	private UserService mUserService = null;
	private ShareUtil shareUtil = null;

	// Keys that checkUserInfo requires in the job hunter JSON; only their presence is checked.
	private String[] alUserField = { "strUserName" };

	// Keys checkResumeInfo requires in a resume; every one except strPhoto must also be non-empty.
	private String[] alResumeField = { "strResumeName", "strPhoto",
			"strEducationExp", "strObjective" };

	// Keys required inside the JSON parsed from a resume's strObjective string.
	private String[] alObjectiveField = { "QWGZXZ", "QWCSZW", "QWGZCS",
			"QWGZCS" };

	// Built on the first showLoginPop call and reused afterwards; mViewPopup keeps its content
	// view so later calls can reset the tip text.
	AlertDialog dialog = null;
	View mViewPopup = null;

	// showLoading and hiddenLoading toggle the view found in initContent, so they need initContent
	// to have run first.
	@Override
	public void showLoading() {
		mViewLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenLoading() {
		mViewLoading.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initService must run before initContent, and initContent assigns the mRootView returned
		// below.
		initService();
		initContent(inflater);
		initView();
		setTitle("招聘会详情");
		return mRootView;
	}

	/**
	 * 初始化后台服务
	 */
	public void initService() {
		// The worker is started here so that events queued later by toAddAttention have a running
		// thread.
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();

		mUserService = new UserService();
	}

	/**
	 * 初始化页面上原件
	 */
	public void initView() {
	}

	/**
	 * 初始化主功能界面
	 */
	public void initContent(LayoutInflater inflater) {
		// Inflating through a themed clone of the inflater applies R.style.weekName to the layout.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.weekName);
		mRootView = inflater.cloneInContext(contextThemeWrapper).inflate(
				R.layout.fragment_list_both, null);

		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		setViewLoading(mViewLoading, R.id.header);

		mViewBack = mRootView.findViewById(R.id.mBack);
		mViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, getZIndex() + "");
				// A z-index of 2 takes the page-2 back path and passes this fragment along; any
				// other value shows the back fragment as a page-1 fragment.
				if (getZIndex() == 2) {
					FragmentMainActivity.getInstance().showPage2BackFragment(
							getBackFragment(), ZphDetailFragment.this);
				} else {
					FragmentMainActivity.getInstance().showPage1Fragment(
							getBackFragment());
				}

			}
		});

		mMenuView = mRootView.findViewById(R.id.btnLogin);
		mMenuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		mWebView = (WebView) mRootView.findViewById(R.id.webview);

		WebSettings settings = mWebView.getSettings();

		// The wide viewport plus overview mode fit the page to the screen width; pinch zoom stays
		// on while the on-screen zoom buttons are hidden.
		settings.setUseWideViewPort(true);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);

		mWebView.getSettings().setDisplayZoomControls(false);

		// 启用JavaScript
		settings.setJavaScriptEnabled(true);
	}

	// Does nothing while mDetailData is null. Otherwise it shows the loading view until
	// onPageFinished or onReceivedError hides it, and installs a new client and download listener
	// on each call.
	public void loadWebView() {
		if (mDetailData != null) {
			showLoading();

			String strURL = JsonUtil.getString(mDetailData, "strURL");
			mWebView.loadUrl(strURL);
			mWebView.setDownloadListener(new MyWebViewDownLoadListener());
			mWebView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView mWebView, String strUrl) {

					super.onPageFinished(mWebView, strUrl);
					hiddenLoading();
				}

				// Loading the URL here and returning true keeps link navigation inside this
				// WebView.
				public boolean shouldOverrideUrlLoading(WebView mWebView,
						String strUrl) {
					// 在WEBVIEW中加载
					mWebView.loadUrl(strUrl);
					return true;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					hiddenLoading();
					ToastUtil.toShowMsg("页面请求失败");
				}
			});
		}
	}

	// Hands each download URL to the system as an ACTION_VIEW intent, so another app handles the
	// file.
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
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Requires arguments holding "strJSON"; the page is reparsed and reloaded every time the
		// fragment becomes visible.
		String strJSON = getArguments().getString("strJSON");
		mDetailData = JsonUtil.newJSON(strJSON);
		loadWebView();
	}

	public void showMenu() {
		toShare();
	}

	// Without a token this only shows a "please log in" toast. With one, it logs analytics event
	// 1000002 with type Position and queues ACTION_ADD_ATTENTION for LocalThread.
	private void toAddAttention() {
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			ToastUtil.toShowMsg("请先登录");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Position");
			UMengUtil.statisticsCountMap(getActivity(), "1000002", map);
			Bundle event = new Bundle();
			event.putInt("ACTION", LocalThread.ACTION_ADD_ATTENTION);
			mThread.addEvent(event);
		}
	}

	public void toShare() {
		if (shareUtil == null) {
			shareUtil = new ShareUtil(getActivity());
		}

		// Both the title and the share text come from strTitle. onAtteClickListener lets the share
		// UI trigger toAddAttention.
		String strSharedUrl = JsonUtil.getString(mDetailData, "strURL");
		String strTitle = JsonUtil.getString(mDetailData, "strTitle");
		String strText = JsonUtil.getString(mDetailData, "strTitle");

		shareUtil.toShare(strSharedUrl, strTitle, strText, onAtteClickListener);
	}

	/**
	 * 检查用户信息是否已填完
	 * 
	 * @return true 信息填完 false 信息未填完
	 */
	public boolean checkUserInfo() {
		// Stops at the first missing alUserField key, then also needs strSpecialityName or
		// strSpecialityName2. For example, {strUserName, strSpecialityName2} passes, while
		// {strUserName} alone fails.
		boolean bOK = true;
		JSONObject jobHunter = ApplicationController.getInstance()
				.getJobHunter();

		for (int i = 0; i < alUserField.length; i++) {
			if (!jobHunter.has(alUserField[i])) {
				bOK = false;
				Log.e("", alUserField[i] + " 字段为空");
				break;
			}
		}

		if (bOK) {
			if (!jobHunter.has("strSpecialityName")
					&& !jobHunter.has("strSpecialityName2")) {
				bOK = false;
			}
		}

		return bOK;
	}

	/**
	 * 检查简历信息
	 */
	public boolean checkResumeInfo(JSONObject jsonResume) {
		// For example, a resume whose strPhoto is "" still passes this loop, but one whose
		// strResumeName is "" fails at once.
		boolean bOK = true;

		// 检查简历合法性
		for (int i = 0; i < alResumeField.length; i++) {
			if (!jsonResume.has(alResumeField[i])) {
				bOK = false;
				break;
			} else {
				if (JsonUtil.getString(jsonResume, alResumeField[i]).equals("")) {
					if (!alResumeField[i].equals("strPhoto")) {
						bOK = false;
						break;
					}
				}
			}
		}

		// 检查求职意向
		if (bOK) {
			String strObjective = JsonUtil.getString(jsonResume,
					"strObjective");
			// An empty objective fails. Otherwise each alObjectiveField key must exist and be
			// non-empty in the parsed JSON, and the method returns false on the first miss.
			if (strObjective.length() == 0) {
				bOK = false;
			} else {
				JSONObject jsonObjective = JsonUtil.newJSON(strObjective);
				for (int i = 0; i < alObjectiveField.length; i++) {
					if (!jsonObjective.has(alObjectiveField[i])) {
						bOK = false;
						return bOK;
					} else {
						if (JsonUtil.getString(jsonObjective,
								alObjectiveField[i]).equals("")) {
							bOK = false;
							return bOK;
						}
					}
				}
			}
		}

		return bOK;
	}

	// 弹出是否登录窗口
	public void showLoginPop(Context context) {
		// The first call shows the dialog before sizing its window to 80% of screen width and
		// 220dp high; on a 1080px screen the width is 864px. Later calls only show it again.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
			double realWidth = screenWidth * 0.8;
			double realHeight = DensityUtil.dip2px(context, 220.0F);
			dialog.getWindow().setLayout((int) realWidth, (int) realHeight);

			mViewPopup = LayoutInflater.from(context).inflate(
					2130903175, null);

			dialog.setContentView(mViewPopup);

			View btnToLogin = mViewPopup.findViewById(R.id.umeng_update_content);

			View btnCancel = mViewPopup.findViewById(R.id.btnCancel);

			btnToLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The login fragment is created and registered as a page-2 fragment once;
					// later taps reuse it.
					if (mLoginFragment == null) {
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(
								mLoginFragment);
						mLoginFragment.setBackFragment(ZphDetailFragment.this);
						mLoginFragment.setZIndex(2);
					}

					OnInfoClick(mLoginFragment,ZphDetailFragment.this);
					
					FragmentMainActivity.getInstance().showPage2Fragment(
							mLoginFragment,ZphDetailFragment.this);
				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}

		// Runs on every call, so the tip shown always matches the static strTip.
		TextView txtTip = (TextView) mViewPopup
				.findViewById(R.id.btnCommen);
		txtTip.setText(strTip);
	}

	static String strTip = "您需要登录可以继续操作";// 提示信息

	// 关注按钮单击事件
	OnClickListener onAtteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toAddAttention();
		}
	};

	class LocalThread extends ThreadExt {
		public static final int ACTION_GET_DATA = 0;
		public static final int ACTION_ADD_ATTENTION = 1;

		@Override
		public void threadProc(Bundle event) {
			// Only ACTION_ADD_ATTENTION has a case here; events with any other ACTION value fall
			// through without effect.
			int action = event.getInt("ACTION");
			switch (action) {

			case ACTION_ADD_ATTENTION:
				addAttention();
				break;
			}

		}

		/**
		 * 添加关注
		 */
		public void addAttention() {
			// Runs on the worker thread and needs mDetailData set by onFragmentVisible. It sends
			// the id, the info type, the whole detail JSON as strIntro and the school name.
			String strURL = ApplicationController.SERVER_URL
					+ "/addAttention.m";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lInfoId",
					JsonUtil.getString(mDetailData, "lId"));
			params.put("strInfoType", INFO_TYPE);
			params.put("strIntro", mDetailData.toString());
			
			params.put("strSchoolName", JsonUtil.getString(mDetailData, "strSchoolName"));

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,
					params);

			System.out.println(jsonResult);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			// NSTATE 0 means the item was saved and 1 means it was already saved; any other value
			// goes to showDataError.
			if (state == 0) {
				ToastUtil.toShowMsg("收藏成功");
			} else {
				if (state == 1) {
					ToastUtil.toShowMsg("已收藏");
				} else {
					ApplicationController.showDataError(state);
				}
			}
		}

	}

	class LocalHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
		}
	}

	@Override
	public void onClick(View v, List<Object> checkPlatforms) {
		// Only the first checked platform is reported. A platform other than the three below adds
		// no platform entry, but event 1000005 is still logged.
		Object platform = checkPlatforms.get(0);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "Position");
		if (platform instanceof Wechat) {
			map.put("platform", "微信好友");
		} else if (platform instanceof WechatMoments) {

			map.put("platform", "微信朋友圈");
		} else if (platform instanceof QQ) {

			map.put("platform", "QQ");
		}
		UMengUtil.statisticsCountMap(getActivity(), "1000005", map);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
