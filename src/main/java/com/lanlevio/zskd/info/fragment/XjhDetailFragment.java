/*
 * Shows a detail page in a WebView, with a share menu and an add-to-favourites action.
 * onCreateView starts the LocalThread worker, inflates the layout and configures the WebView.
 * onFragmentVisible parses the "strJSON" argument into mDetailData and loads its "strURL" into the
 * WebView. The menu button opens the share sheet, whose extra action queues an
 * ACTION_ADD_ATTENTION event. The worker then posts the item to the server and shows a toast with
 * the result. mDetailData is shared by the UI and the worker, so onFragmentVisible must run before
 * sharing or favouriting.
 */
package com.lanlevio.zskd.info.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Suppresses lint warnings for the JavaScript setting enabled in initContent.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class XjhDetailFragment extends BaseFragment implements PlatformListFakeActivity.OnShareButtonClickListener {

	WebView mWebView;
	// Tip text written into the login dialog on every showLoginPop call.
	static String strTip = "您需要登录可以继续操作";
	public String TAG = "XjhDetailFragment";

	// Sent as "strInfoType" with every add-attention request.
	String INFO_TYPE = "CampusRecr";
	// Background worker created in initService; work reaches it only through addEvent bundles
	// carrying an "ACTION" int.
	private LocalThread mThread = null;
	ListView actualListView = null;
	private LoginFragment mLoginFragment = null;
	boolean flag = true;
	View mViewLoading = null;
	View mMenuView = null;
	// Null until onFragmentVisible parses the arguments. loadWebView skips when it is null, but
	// toShare and addAttention read it without a check.
	private JSONObject mDetailData = null;
	// Created lazily on the first share, then reused.
	private ShareUtil shareUtil = null;
	private String[] alUserField = { "strUserName" };
	private String[] alResumeField = { "strResumeName", "strPhoto", "strEducationExp", "strObjective" };
	private String[] alObjectiveField = { "QWGZXZ", "QWCSZW", "QWGZCS", "QWGZCS" };
	// Built on the first showLoginPop call and reshown afterwards, so its listeners are attached
	// only once.
	AlertDialog dialog = null;
	View mViewPopup = null;

	// Passed to the share sheet as an extra action; tapping it runs the favourite flow in
	// toAddAttention.
	OnClickListener onAtteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			toAddAttention();
		}
	};

	@Override
	public void showLoading() {
		mViewLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenLoading() {
		mViewLoading.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The worker must be running before any favourite action can queue an event. initContent
		// must run before returning, because it assigns mRootView.
		initService();
		initContent(inflater);
		initView();
		setTitle("宣讲会详情");
		return mRootView;
	}

	public void initService() {
		mThread = new LocalThread();
		mThread.start();
	}

	public void initView() {

	}

	public void initContent(LayoutInflater inflater) {

		// Inflating through a themed wrapper applies that style to every view in the layout.
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.weekName);
		mRootView = inflater.cloneInContext(context).inflate(R.layout.fragment_list_both, null);

		// The loading overlay toggled by showLoading and hiddenLoading; it must be found before
		// loadWebView runs.
		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		setViewLoading(mViewLoading, R.id.header);

		mViewBack = mRootView.findViewById(R.id.mBack);
		mViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "" + getZIndex());
				// At z index 2 the fragment returns through the page-2 stack and passes itself
				// along. Any other index shows the back fragment as a page-1 fragment.
				if (getZIndex() == 2) {
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), XjhDetailFragment.this);
				} else {
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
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
		WebSettings mWebSetting;
		// 获取设置
		mWebSetting = mWebView.getSettings();
		// 是否优先使用广 视图 的尺寸, 针对 有 viewport 设置 生效
		mWebSetting.setUseWideViewPort(true);
		// 是否允许用户 缩放
		mWebView.getSettings().setSupportZoom(true);
		// 是否启用内置的缩放机制（手势和控件）
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 是否是使用概览模式加载 页面 ， 即 当页面宽度大于 WebView 宽度时，将页面缩小 来适应webview 的宽度
		mWebSetting.setLoadWithOverviewMode(true);
		// 是否显示 缩放控件 ，false 则不 出现控件
		mWebView.getSettings().setDisplayZoomControls(false);
		// 是否使用JavaScript 脚本
		mWebSetting.setJavaScriptEnabled(true);
	}

	// Shows the overlay, loads "strURL" from the detail data, then attaches the download listener
	// and the page client.
	public void loadWebView() {
		if (mDetailData != null) {

			showLoading();
			String strURL = JsonUtil.getString(mDetailData, "strURL");

			mWebView.loadUrl(strURL);

			mWebView.setDownloadListener(new MyWebViewDownLoadListener());

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView mWebView, String strUrl) {
					super.onPageFinished(mWebView, strUrl);
					// Hides the overlay once the page ends, so it does not stay over the content.
					hiddenLoading();
				};

				@Override
				public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
					// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
					mWebView.loadUrl(strUrl);
					// Returning true tells the WebView the link is handled here, because it was
					// just loaded in this same view.
					return true;
				};

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Also hides the overlay on error, then shows a failure toast.
					hiddenLoading();
					ToastUtil.toShowMsg("页面请求失败");
				}

			});
		}

	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();

		// Requires arguments holding "strJSON". The data is parsed again and the page reloaded
		// each time the fragment becomes visible.
		String strJSON = getArguments().getString("strJSON");
		mDetailData = JsonUtil.newJSON(strJSON);
		loadWebView();
	}

	public void showMenu() {
		toShare();
	}

	private void toAddAttention() {

		// Without a token it only shows a toast. With one, it records analytics event "1000002"
		// with type "Position" and queues the favourite request on the worker.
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
		if (shareUtil == null)
			shareUtil = new ShareUtil(getActivity());
		String strSharedUrl = JsonUtil.getString(mDetailData, "strURL");
		// The title also serves as the share text.
		String strTitle = JsonUtil.getString(mDetailData, "strTitle");
		String strText = JsonUtil.getString(mDetailData, "strTitle");
		shareUtil.toShare(strSharedUrl, strTitle, strText, onAtteClickListener);
	}

	// Checks each alUserField key with has() only, not for emptiness. It then needs at least one
	// of the two speciality keys; the loop stops at the first missing key.
	public boolean checkUserInfo() {
		boolean bOK = true;
		JSONObject jobHunter = ApplicationController.getInstance().getJobHunter();
		for (int i = 0; i < alUserField.length; i++) {
			if (!jobHunter.has(alUserField[i])) {
				bOK = false;
				Log.e("", alUserField[i] + " 字段为空");
				break;
			}
		}

		if (bOK) {
			if (!jobHunter.has("strSpecialityName") && !jobHunter.has("strSpecialityName2")) {
				bOK = false;
			}
		}

		return bOK;
	}

	// Each resume key must be present and non-empty; only "strPhoto" may be an empty string.
	// "strObjective" is then parsed as JSON, and each objective key must be present and non-empty.
	// Example: objective {"QWGZXZ":"a","QWCSZW":"","QWGZCS":"b"} fails at QWCSZW.
	public boolean checkResumeInfo(JSONObject jsonResume) {
		boolean bOK = true;
		for (int i = 0; i < alResumeField.length; i++) {
			if (!jsonResume.has(alResumeField[i])) {
				bOK = false;
				break;
			} else if (JsonUtil.getString(jsonResume, alResumeField[i]).equals("")
					&& !alResumeField[i].equals("strPhoto")) {
				bOK = false;
				break;
			}
		}

		if (bOK) {
			String strObjective = JsonUtil.getString(jsonResume, "strObjective");
			if (strObjective.length() == 0) {
				bOK = false;
			} else {
				JSONObject jsonObjective = JsonUtil.newJSON(strObjective);
				for (int j = 0; j < alObjectiveField.length; j++) {
					if (!jsonObjective.has(alObjectiveField[j])) {
						bOK = false;
						break;
					} else if (JsonUtil.getString(jsonObjective, alObjectiveField[j]).equals("")) {
						bOK = false;
						break;
					}
				}
			}
		}
		return bOK;
	}

	public void showLoginPop(Context context) {
		if (dialog == null) {
			// The window is sized and filled only after show(). Example: a 1080 px wide screen
			// gives 864 px, that is 80%, by 220 dp converted to pixels.
			dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();

			int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
			double realWidth = screenWidth * 0.8;
			double realHeight = DensityUtil.dip2px(context, 220);
			dialog.getWindow().setLayout((int) realWidth, (int) realHeight);
			mViewPopup = LayoutInflater.from(context).inflate(2130903175, null);
			dialog.setContentView(mViewPopup);
			View btnToLogin = mViewPopup.findViewById(R.id.umeng_update_content);
			View btnCancel = mViewPopup.findViewById(R.id.btnCancel);

			btnToLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The login fragment is created and added once, with this fragment as its back
					// target at z index 2; later taps reuse it.
					if (mLoginFragment == null) {
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
						mLoginFragment.setBackFragment(XjhDetailFragment.this);
						mLoginFragment.setZIndex(2);
					}
					OnInfoClick(mLoginFragment, XjhDetailFragment.this);
					FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment, XjhDetailFragment.this);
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

		// Runs on both the first and later calls, so the tip text is reset each time.
		TextView txtTip = (TextView) mViewPopup.findViewById(R.id.btnCommen);
		txtTip.setText(strTip);
	}

	@Override
	public void onClick(View v, List<Object> checkPlatforms) {
		// Only the first selected platform is counted. A platform that is none of the three is
		// logged without a "platform" key, under event "1000005".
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
		// Paired with onPageEnd in onPause, under the same TAG, to time the page.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Hands WebView downloads over to an external viewer.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {

			// Hands the download URL to any app that handles ACTION_VIEW, instead of downloading
			// inside the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(intent);
		}

	}

	class LocalThread extends ThreadExt {

		/**
		 * threadProc has no case for ACTION_GET_DATA, so it falls to default and does nothing.
		 */
		public static final int ACTION_GET_DATA = 0;
		public static final int ACTION_ADD_ATTENTION = 1;

		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_ADD_ATTENTION:
				addAttention();
				break;

			default:
				break;
			}

		}

		public void addAttention() {
			// Runs on the worker thread. It sends the item's "lId", INFO_TYPE and the whole detail
			// JSON as "strIntro".
			String strURL = ApplicationController.SERVER_URL + "/addAttention.m";

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("lInfoId", JsonUtil.getString(mDetailData, "lId"));
			params.put("strInfoType", INFO_TYPE);
			params.put("strIntro", mDetailData.toString());

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, params);
			System.out.println(jsonResult);
			// NSTATE 0 means added, and 1 means already saved. Any other state goes to
			// showDataError.
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				ToastUtil.toShowMsg("收藏成功");
			} else if (state == 1) {
				ToastUtil.toShowMsg("已收藏");
			} else {
				ApplicationController.showDataError(state);
			}
		}
	}

	class LocalHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Reads the message code but takes no action on it.
			int what = msg.what;
		}
	}

}
