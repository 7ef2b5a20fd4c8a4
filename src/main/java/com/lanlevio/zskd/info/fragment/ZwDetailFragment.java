/*
 * Shows one campus-recruitment posting in a WebView and lets the user favourite it, share it, or
 * apply with a stored resume. Clicks on the UI thread queue Bundle events, keyed by "ACTION", to
 * the LocalThread worker, which makes blocking server calls. The worker returns results through
 * messages to LocalHandler, which runs on the thread that created it. Applying is a chain: load
 * the resume list, show the picker dialog, send the resume, then poll the delivery state a bounded
 * number of times. mDetailData, the edit fields, mProgressDialog and the loop counter are shared
 * by both threads.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.service.UserService;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives the share dialog's platform-click callback, so the chosen platform can be logged
 * with analytics.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ZwDetailFragment extends BaseFragment implements
		PlatformListFakeActivity.OnShareButtonClickListener {
	// Used as the log tag and as the page name for analytics page start and end.
	public String TAG = "ZwDetailFragment";
	WebView mWebView;
	// Sent as strInfoType when the posting is added to the user's favourites.
	String INFO_TYPE = "Position";
	// Source of the resume-file list requested on the worker thread when the user applies.
	private ResumeService mResumeService = null;

	// Built in initService so that it binds to the thread running onCreateView; worker results
	// must reach UI code through it.
	private LocalHandler mHandler = null;
	// Started once in initService; every server request made by this fragment runs on it.
	private LocalThread mThread = null;

	private View mViewTd = null;
	ListView actualListView = null;

	// Created lazily the first time the login popup's register button is used, then reused.
	private LoginFragment mLoginFragment = null;
	boolean flag = true;

	// 简历箱列表
	private JSONArray mResumeList = null;

	// A spinner that cannot be cancelled, shown from resume submission until the first
	// delivery-state reply.
	private ProgressDialog mProgressDialog = null;
	View mViewLoading = null;

	// 简历
	private JSONObject resumeData = null;
	// 菜单
	View mMenuView = null;

	// 详情数据
	private JSONObject mDetailData = null;
	// 用户服务
	private UserService mUserService = null;

	// 分享
	private ShareUtil shareUtil = null;
	// 弹出窗口
	AlertDialog dialog = null;
	View mViewPopup = null;
	// Tip text written into the login popup each time it is shown.
	static String strTip = "您需要登录可以继续操作";

	// Resume picker dialog, built on first use and re-shown afterwards.
	WelcomeDetailDailog dialogResume = null;
	View mViewPopupResume = null;

	ListView listViewResume = null;
	ResumeAdapter resumeAdapter = null;
	// 投递信息
	EditText edtEmail, edtSubject, edtPosition;
	// Maps a row view id to the JSON key it displays; it is handed to ResumeAdapter when the
	// picker is first built.
	HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();

	// 选择的简历
	JSONObject selectedResume = null;
	// 选中简历事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		// Makes selection single-choice across the visible rows, then remembers the tapped item as
		// the resume to send.
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// ListView children cover only visible rows, so child i is adapter position i +
			// nFirst. For example, with nFirst 3 and a tap on position 5, child 2 is skipped.
			int nFirst = listViewResume.getFirstVisiblePosition();
			for (int i = 0; i < listViewResume.getChildCount(); i++) {
				if (i + nFirst != position) {
					ImageView imgView = (ImageView) listViewResume
							.getChildAt(i).findViewById(R.id.txtKeyword0);
					// Every other visible row gets the unselected icon, so at most one row shows
					// as selected.
					imgView.setImageResource(2130838054);
				}
			}
			ImageView imgView = (ImageView) view.findViewById(R.id.txtKeyword0);
			imgView.setImageResource(2130838055);
			// Taken from the adapter by position rather than from the view, so the stored resume
			// matches the tapped row even after scrolling.
			selectedResume = (JSONObject) listViewResume.getAdapter().getItem(
					position);
		}
	};
	// Only the apply button uses this listener; other ids fall through and do nothing.
	View.OnClickListener viewOncClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.txtRegister:
				toApplyPosition();
				break;
			default:
			}
		}
	};
	// Passed to the share helper so a favourite action there runs toAddAttention.
	View.OnClickListener onAtteClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			toAddAttention();
		}
	};

	public void showLoading() {
		mViewLoading.setVisibility(View.VISIBLE);
	}

	public void hiddenLoading() {
		mViewLoading.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Services must exist before content is built, because listeners wired in initContent send
		// events to mThread.
		super.onCreateView(inflater, container, savedInstanceState);
		initService();
		initContent(inflater);
		initView();
		setTitle("校招详情");
		this.setLoadingDialogTip("拼命加载中...");
		return mRootView;
	}

	// The worker reads mHandler only when it posts a result, and events are added only after user
	// actions, so creating the handler after start() is safe in practice.
	public void initService() {
		mResumeService = new ResumeService();
		mThread = new LocalThread();
		mThread.start();
		// UI线程的句柄，工作线程用它发通知
		mHandler = new LocalHandler();

		mUserService = new UserService();
	}

	// Non-cancelable, so the user cannot dismiss it while a submission is in flight;
	// toApplyPosition also refuses to start again while it is showing.
	public void initView() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("投递中，请稍后");
		mProgressDialog.setCancelable(false);
	}

	public void initContent(LayoutInflater inflater) {

		// Inflates with a themed context so the layout picks up that style's attributes.
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				getActivity(), R.style.weekName);
		mRootView = inflater.cloneInContext(contextThemeWrapper).inflate(
				R.layout.fragment_list_singal, null);

		// This view is the loading overlay toggled by showLoading and hiddenLoading.
		this.mViewLoading = mRootView.findViewById(R.id.btnAgree);

		// header
		this.setViewLoading(this.mViewLoading, R.id.header);

		this.mViewTd = mRootView.findViewById(R.id.txtRegister);
		this.mViewTd.setOnClickListener(this.viewOncClickListener);

		// Back navigation depends on the stack level: z-index 2 returns through the page-2 back
		// path, and any other value shows the back fragment on page 1.
		this.mViewBack = mRootView.findViewById(R.id.mBack);
		this.mViewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.e(TAG, getZIndex() + "");
				if (getZIndex() == 2)
					FragmentMainActivity.getInstance().showPage2BackFragment(
							getBackFragment(), ZwDetailFragment.this);
				else
					FragmentMainActivity.getInstance().showPage1Fragment(
							getBackFragment());
			}
		});
		mMenuView = mRootView.findViewById(R.id.btnLogin);
		mMenuView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showMenu();
			}
		});
		// 加载网页
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		// Zoom stays enabled while the on-screen controls are hidden, and wide viewport with
		// overview mode fits the page to the screen width.
		WebSettings settings = mWebView.getSettings();

		// 设置可以支持缩放
		settings.setSupportZoom(true);
		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);
		// 扩大比例的缩放
		settings.setUseWideViewPort(true);
		// 自适应屏幕
		settings.setLoadWithOverviewMode(true);

		// 隐藏缩放工具
		settings.setDisplayZoomControls(false);
		// 启用 JS
		settings.setJavaScriptEnabled(true);

	}

	// The overlay stays visible until the page either finishes loading or fails.
	public void loadWebView() {
		showLoading();
		String strURL = JsonUtil.getString(mDetailData, "strURL");
		mWebView.loadUrl(strURL);
		// Downloads are handed to another app through an ACTION_VIEW intent instead of being saved
		// here.
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		mWebView.setWebViewClient(new WebViewClient() {
			// 网页加载完成时的回调
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hiddenLoading();
			}

			// 在当前WebView中打开链接
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the link in this view and returning true keeps navigation inside the
				// fragment rather than opening a browser.
				view.loadUrl(url);

				return true;

			}

			// 网页加载失败
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// The overlay is hidden on error too, or it would stay over a failed page.
				super.onReceivedError(view, errorCode, description, failingUrl);
				hiddenLoading();
				ToastUtil.toShowMsg("页面请求失败");
			}

		});

	}

	// Reparses the posting from the "strJSON" argument and reloads the page every time the
	// fragment becomes visible, so mDetailData always reflects the current arguments.
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Also resets the poll counter, so a new visit starts status checks from zero.
		this.resetLoopCount();
		{
			String strJSON = getArguments().getString("strJSON");
			mDetailData = JsonUtil.newJSON(strJSON);
			loadWebView();
		}

	}

	/**
	 * 点击菜单按钮
	 */

	public void showMenu() {
		this.toShare();
	}

	// Needs a token; without one it shows a toast and stops, so no event is queued and nothing is
	// logged.
	private void toAddAttention() {
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			ToastUtil.toShowMsg("请先登录");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "Position");
		UMengUtil.statisticsCountMap(this.getActivity(), "1000002", map);
		Bundle event = new Bundle();
		// The worker's addAttention posts mDetailData, so mDetailData must already be loaded.
		event.putInt("ACTION", LocalThread.ACTION_ADD_ATTENTION);
		mThread.addEvent(event);

	}

	// Guards run in order: posting data present, no submission in progress, user logged in. Only
	// then does it queue the resume-list request, which opens the picker.
	public void toApplyPosition() {
		if (mDetailData == null) {
			ToastUtil.toShowMsg("校招数据无效");
			return;
		}

		if (mProgressDialog.isShowing()) {
			return;
		}

		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			// Without a token the login popup is shown instead, and the apply event is not queued.
			showLoginPop(mRootView.getContext());
			return;
		}
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
		mThread.addEvent(event);

	}

	// Counts this submission's status polls from zero and blocks the UI with the progress dialog
	// until the first state reply arrives.
	public void toSendResume(JSONObject jsonResume) {
		this.resetLoopCount();
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
		// The resume travels as a JSON string because the event is a Bundle, and the worker parses
		// it back.
		event.putString("jsonResume", jsonResume.toString());
		mThread.addEvent(event);

	}

	public void toShare() {
		if (shareUtil == null)
			shareUtil = new ShareUtil(this.getActivity());
		String strSharedUrl = JsonUtil.getString(mDetailData, "strURL");
		String strTitle = JsonUtil.getString(mDetailData, "strTitle");
		// The title is used as both the share title and the share text.
		String strText = JsonUtil.getString(mDetailData, "strTitle");
		shareUtil.toShare(strSharedUrl, strTitle, strText,
				this.onAtteClickListener);
	}

	/**
	 * 检测投递是否成功
	 */

	public void toCheckDeliState(long lDeliId) {
		// Incremented before the event is queued, so checkDeliState sees 1 on the first poll, 2 on
		// the second, and 3 on a third, which stops.
		this.addLoopCount();
		Bundle event = new Bundle();
		event.putInt("ACTION", ZwDetailFragment.LocalThread.ACTION_CHECK_DELI_STATE);
		event.putLong("lDeliId", lDeliId);
		mThread.addEvent(event);
	}

	/**
	 * 弹出登录框
	 * 
	 * @param context
	 */
	public void showLoginPop(Context context) {
		// Built once: the dialog is shown and then given its size and content view, and later
		// calls just show it again.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this.getActivity()).create();
			dialog.show();
			int screenWidth = DensityUtil.getScreenWidthPx(this.getActivity());
			// Width is 80% of the screen and height is a fixed 220 dp in pixels; on a 1080 px wide
			// screen the width is 864 px.
			double realWidth = ((double) screenWidth) * 0.8;
			double realHeight = DensityUtil.dip2px(context, 220);
			dialog.getWindow().setLayout((int) (realWidth), (int) (realHeight));

			mViewPopup = LayoutInflater.from(context).inflate(
					2130903175, null);
			dialog.setContentView(mViewPopup);

			View btnRegister = mViewPopup
					.findViewById(R.id.umeng_update_content);
			View btnLogin = mViewPopup.findViewById(R.id.btnCancel);
			btnRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
					// The login fragment is added to the page-2 stack only once, with this
					// fragment as its back target at z-index 2.
					if (mLoginFragment == null) {
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(
								mLoginFragment);
						mLoginFragment.setBackFragment(ZwDetailFragment.this);
						mLoginFragment.setZIndex(2);
					}
					OnInfoClick(mLoginFragment, ZwDetailFragment.this);
					FragmentMainActivity.getInstance().showPage2Fragment(
							mLoginFragment, ZwDetailFragment.this);
				}
			});

			btnLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}
		// Runs on every call, so the tip text is refreshed each time the popup appears.
		TextView txtTip = (TextView) mViewPopup.findViewById(R.id.btnCommen);
		txtTip.setText(strTip);
	}

	/**
	 * 选择简历对话框
	 */
	public void showResumeFilePop() {
		// The first call builds the dialog, list, adapter and submit handler from the current
		// mResumeList; later calls only show the existing dialog.
		if (dialogResume == null) {
			itemLayoutMap.put(R.id.edtPosition, "strResumeName");
			dialogResume = new WelcomeDetailDailog(this.getActivity(),
					2131099669);
			int screenWidth = DensityUtil.getScreenWidthPx(this.getActivity());

			// Both sides use 80% of the screen width, so the dialog is square: 576 x 576 px on a
			// 720 px screen.
			double realWidth = ((double) screenWidth) * 0.8;
			double realHeight = ((double) screenWidth) * 0.8;
			Window dialogWindow = dialogResume.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = (int) realWidth;
			lp.width = (int) realWidth;
			dialogWindow.setAttributes(lp);

			mViewPopupResume = LayoutInflater.from(mRootView.getContext())
					.inflate(2130903171, null);

			mViewPopupResume = (LinearLayout) ((LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(2130903171, null);

			listViewResume = (ListView) mViewPopupResume
					.findViewById(R.id.umeng_common_notification);
			listViewResume.setOnItemClickListener(this.onItemClickListener);

			// The adapter receives the list from handleGetResumeList together with the id-to-key
			// map above.
			resumeAdapter = new ResumeAdapter(this.getActivity(), mResumeList);
			resumeAdapter.setMapLayout(itemLayoutMap);

			listViewResume.setAdapter(resumeAdapter);

			dialogResume.setContentView(mViewPopupResume);
			dialogResume.show();

			View btnSubmit = mViewPopupResume
					.findViewById(R.id.umeng_common_title);

			btnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Checks run in order: profile user name, email, subject, position, selected
					// resume. The first failing check shows a toast and leaves the dialog open.
					JSONObject user = ApplicationController.getInstance()
							.getJobHunter();
					String strUserName = JsonUtil.getString(user, "strUserName");
					if (StringUtil.isEmpty(strUserName)) {
						ToastUtil.toShowMsg("请在我的信息中完善个人资料");
					} else if (StringUtil
							.isEmpty(edtEmail.getText().toString())) {
						ToastUtil.toShowMsg("请填写邮件地址");
					} else if (StringUtil.isEmpty(edtSubject.getText()
							.toString())) {
						ToastUtil.toShowMsg("请填写主题");
					} else if (StringUtil.isEmpty(edtPosition.getText()
							.toString())) {
						ToastUtil.toShowMsg("请填写申请的职位");
					} else if (selectedResume == null) {
						ToastUtil.toShowMsg("请选择简历");
					} else {
						// The send is queued before the dialog closes; the worker reads the edit
						// fields when it builds the request.
						toSendResume(selectedResume);
						dialogResume.dismiss();
					}

				}
			});

		} else {

			dialogResume.show();
		}
		// The email field is refilled from the posting on every show, replacing whatever the user
		// typed earlier.
		String strEmail = JsonUtil.getString(mDetailData, "strEmail");
		edtEmail.setText(strEmail);

	}

	/**
	 * 获取简历
	 * 
	 * @param resumeId
	 */
	public void toGetResume(String resumeId) {

		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_GET_RESUME);
		event.putString("resumeId", resumeId);
		mThread.addEvent(event);

	}

	/**
	 * 处理获取简历的结果
	 * 
	 * @param retData
	 */
	public void handleGetResume(Bundle retData) {
		// NSTATE 0 stores the resume item. States 1 and 404 show the server's RESULT_TEXT, and any
		// other state goes to the shared data-error display.
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState == 0) {
			resumeData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");

		} else if (nState == 1 || nState == 404) {
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtil.toShowMsg(strMsg);
		} else {
			ApplicationController.showDataError(nState);

		}
	}

	public void handleGetResumeList(Bundle retData) {
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState == 0) {
			// On success the list is stored first, because showResumeFilePop builds its adapter
			// from mResumeList.
			mResumeList = JsonUtil.getJSONArray(jsonResult, "LIST");
			showResumeFilePop();
		} else {
			ApplicationController.showDataError(nState);

		}
	}

	// 工作者线程
	class LocalThread extends ThreadExt {
		/**
		 * Action codes carried in the event's "ACTION" key and dispatched by threadProc on the
		 * worker thread.
		 */
		public static final int ACTION_GET_DATA = 0x0000;
		public static final int ACTION_ADD_ATTENTION = 0x0001;
		public static final int ACTION_SEND_RESUME = 0x0002;
		public static final int ACTION_APPLY_POSITION = 0x0003;
		public static final int ACTION_CHECK_DELI_STATE = 0x0004;
		public static final int ACTION_GET_RESUME = 0x0005;

		// 线程的处理函数

		public void threadProc(Bundle event) {
			// Codes without a case fall to default and are ignored.
			int action = event.getInt("ACTION");

			switch (action) {
			case LocalThread.ACTION_ADD_ATTENTION:
				this.addAttention();
				break;
			case LocalThread.ACTION_APPLY_POSITION:

				// Applying starts by fetching the resume list; the picker opens when the result
				// returns to the UI thread.
				this.getResumeList();
				break;
			case LocalThread.ACTION_SEND_RESUME:

				this.sendResume(event);
				break;
			case LocalThread.ACTION_CHECK_DELI_STATE:
				this.checkDeliState(event);
				break;
			default:
				break;
			}
		}

		/**
		 * Blocking favourite request: NSTATE 0 means saved, 1 means already saved, and any other
		 * state goes to the shared error display.
		 */
		public void addAttention() {
			String strURL = ApplicationController.SERVER_URL
					+ "/addAttention.m";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lInfoId",
					JsonUtil.getString(mDetailData, "lId"));
			params.put("strInfoType", INFO_TYPE);
			// The whole posting JSON is sent as the intro text.
			params.put("strIntro", mDetailData.toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, params);
			System.out.println(jsonResult);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				ToastUtil.toShowMsg("收藏成功");
			} else if (nState == 1) {
				ToastUtil.toShowMsg("已收藏");
			} else {
				ApplicationController.showDataError(nState);
			}

		}

		/**
		 * Hands the result back as a JSON string inside a Bundle, for handleGetResumeList on the
		 * handler's thread.
		 */
		public void getResumeList() {
			JSONObject jsonResult = mResumeService.getResumeFileList();
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
			msg.setData(retData);
			mHandler.sendMessage(msg);
		}

		public void sendResume(Bundle event) {
			UMengUtil.statisticsCount(getActivity(), "1000001");

			String strURL = ApplicationController.SERVER_URL
					+ "/sendResume.m";
			// Rebuilt from the string put in the event by toSendResume.
			JSONObject jsonResume = JsonUtil.newJSON(event.getString("jsonResume"));
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject user = ApplicationController.getInstance()
					.getJobHunter();
			String strUserName = JsonUtil.getString(user, "strUserName");
			// The resume id is read as a long and sent as its decimal string.
			String strlId = String.valueOf(JsonUtil.getLong(jsonResume, "lId"));

			String strResumeName = JsonUtil.getString(jsonResume, "strResumeName");
			// These values are read from the dialog's edit fields at send time, on this worker
			// thread.
			params.put("strEmail", edtEmail.getText().toString());
			params.put("strSubject", edtSubject.getText().toString());
			params.put("strPositionName", edtPosition.getText().toString());
			params.put("lResumeId", strlId);
			params.put("strResumeName", strResumeName);
			params.put("strUserName", strUserName);

			params.put("lPositionId",
					JsonUtil.getString(mDetailData, "lId"));
			params.put("strSchoolName",
					JsonUtil.getString(mDetailData, "strSchoolName"));
			// The server reply carries the lDeliId that the status polls need.
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, params);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_TO_CHECK_DELI_STATE);
			msg.setData(retData);
			// Delivered after 1000 ms, so the first status check starts about one second after the
			// send reply.
			mHandler.sendMessageDelayed(msg, 1000);
		}

		/**
		 * Stops once more than nMaxLoopCount polls have been requested, telling the user to check
		 * their deliveries instead; with a limit of 2, at most two status requests are made.
		 */
		public void checkDeliState(Bundle event) {
			if (isMaxLoopCount() ) {
				ToastUtil.toShowMsg("请到“我的投递”中查看");
				return;
			}
			// The delivery id travels with each poll so that handleCheckDeliState can queue the
			// next one.
			long lDeliId = event.getLong("lDeliId");
			String strURL = ApplicationController.SERVER_URL
					+ "/getEmailStateById.m";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lId", lDeliId + "");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, params);
			Bundle retData = new Bundle();
			retData.putString("strJsonResult", jsonResult.toString());
			retData.putLong("lDeliId", lDeliId);
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_CHECK_DELI_STATE);
			msg.setData(retData);
			// The 3000 ms delay spaces consecutive polls about three seconds apart.
			mHandler.sendMessageDelayed(msg, 3000);
		}
	}

	// Created on the thread running onCreateView, so these methods run there and may touch views
	// and dialogs.
	class LocalHandler extends Handler {
		public static final int MSG_ADD_ATTENTION = 0x0001;
		public static final int MSG_GET_RESUME_LIST = 0x0002;
		public static final int MSG_TO_CHECK_DELI_STATE = 0x0003;
		public static final int MSG_CHECK_DELI_STATE = 0x0004;
		public static final int MSG_GET_RESUME = 0x0005;
		public static final int MSG_HANDLE_DELAY = 0x0006;

		// 接收工作线程的消息并分发处理
		public void handleMessage(Message msg) {
			// Codes without a case, including MSG_ADD_ATTENTION and MSG_HANDLE_DELAY, are ignored.
			super.handleMessage(msg);
			switch (msg.what) {
			case LocalHandler.MSG_GET_RESUME_LIST:
				handleGetResumeList(msg.getData());

				break;
			case LocalHandler.MSG_TO_CHECK_DELI_STATE:
				handleToCheckDeliState(msg.getData());

				break;
			case LocalHandler.MSG_CHECK_DELI_STATE:
				handleCheckDeliState(msg.getData());

				break;
			case LocalHandler.MSG_GET_RESUME:
				handleGetResume(msg.getData());

				break;
			default:
				break;
			}
		}

		/**
		 * 处理投递结果，成功后开始检查投递状态
		 * 
		 * @param retData
		 */

		public void handleToCheckDeliState(Bundle retData) {
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// On success the progress dialog stays up and polling begins; on any other state it is
			// dismissed here.
			if (nState == 0) {
				long lDeliId = JsonUtil.getLong(jsonResult, "lDeliId");
				toCheckDeliState(lDeliId);
			} else {
				// State 1 shows the server's message text, and other states use the shared error
				// display.
				mProgressDialog.dismiss();
				if (nState == 1) {
					String strMsg = JsonUtil.getString(jsonResult,
							"RESULT_TEXT");
					ToastUtil.toShowMsg(strMsg);
				} else {
					ApplicationController.showDataError(nState);
				}
			}
		}

		/**
		 * 检查投递结果
		 * 
		 * @param retData
		 */
		public void handleCheckDeliState(Bundle retData) {
			// Dismissed on the first status reply, so any later polls run without the blocking
			// dialog.
			mProgressDialog.dismiss();
			String strJSON = retData.getString("strJsonResult");
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				String strState = JsonUtil.getString(jsonResult, "strState");
				// "FSZ" queues another poll with the same delivery id, "YTD" reports success, and
				// "FSSB" reports failure. Any other value ends polling with no message.
				if (strState.equals("FSZ")) {
					long lDeliId = retData.getLong("lDeliId");
					toCheckDeliState(lDeliId);
				} else if (strState.equals("YTD")) {
					ToastUtil.toShowMsg("投递成功");
				} else if (strState.equals("FSSB")) {
					ToastUtil.toShowMsg("投递失败");
				}

			} else if (nState == 404) {
				// State 404 ends polling with a retry hint.
				ToastUtil.toShowMsg("投递失败，请重新尝试");
			} else {
				ApplicationController.getInstance();
				ApplicationController.showDataError(nState);

			}
		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// The download URL is opened by whichever app handles ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	// Poll counter for the delivery-state checks. It is reset by toSendResume and
	// onFragmentVisible and incremented by toCheckDeliState.
	int nLoopCount = 0;
	// isMaxLoopCount uses a strict greater-than, so counts 1 and 2 poll and count 3 stops.
	int nMaxLoopCount = 2;

	private void resetLoopCount() {
		nLoopCount = 0;
	}

	private void addLoopCount() {
		nLoopCount++;
	}

	private boolean isMaxLoopCount() {
		return nLoopCount > nMaxLoopCount;
	}

	/** 回调结果，点击在哪个平台上进行的分享 **/

	@Override
	public void onClick(View v, List<Object> checkPlatforms) {

		// Only the first checked platform is logged; a platform other than the three listed is
		// logged without a "platform" entry.
		Object obj = checkPlatforms.get(0);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "Position");
		if (obj instanceof Wechat) {
			map.put("platform", "微信好友");
		} else if (obj instanceof WechatMoments) {
			map.put("platform", "微信朋友圈");
		} else if (obj instanceof QQ) {
			map.put("platform", "QQ");
		}
		// Logged with type "Position", matching the favourite event's type.
		UMengUtil.statisticsCountMap(this.getActivity(), "1000005", map);

	}

	@Override
	public void onResume() {

		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG, so analytics can time the page.
		MobclickAgent.onPageStart(TAG); // 统计页面

	}

	@Override
	public void onPause() {
		super.onPause();

		// Must use the same name as onPageStart for the page session to close.
		MobclickAgent.onPageEnd(TAG);

	}
}
