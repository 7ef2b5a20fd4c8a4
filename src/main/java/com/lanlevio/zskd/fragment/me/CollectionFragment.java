/*
 * Shows the user's saved job positions in a pull-to-refresh list, where they can open a position's
 * detail page, delete an entry from a long-press menu, tick positions and send one chosen resume
 * to every ticked position. GetDataTask and GetNextTask load pages, keep only items whose
 * strInfoType is "Position", accumulate them in jaData and bind or refresh CollectionAdapter.
 * Ticks live in checkMap, keyed by lId, which is shared with the adapter and read back by
 * getStringJsonData when sending. Sending is a chain that alternates between the LocalThread
 * worker and LocalHandler on the UI thread: fetch resume list, show picker, check profile, send
 * resume, show result. initService must run before onFragmentVisible, because the first load is
 * posted through mHandler.
 */
package com.lanlevio.zskd.fragment.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.CollectionAdapter;
import com.lanlevio.zskd.adapter.ResumeListAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on BaseFragment, which supplies mRootView, mViewBack, mViewLoading and the loading, title
 * and page-switching helpers used below.
 */
public class CollectionFragment extends BaseFragment {

	public String TAG = "CollectionFragment";
	private View mContentView = null;

	/**
	 * Maps a list-row view id to the JSON key whose value that view displays. The adapter receives
	 * it through setMapLayout when it is first created.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Page number sent with the next request. GetDataTask resets it to 0 and a load that adds rows
	 * increments it, so after the first load of 8 positions a pull from the bottom asks for page
	 * 1.
	 */
	private int nPageIndex = 0;

	/**
	 * 下拉刷新列表
	 */
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Every row loaded so far. It stays null until the first GetDataTask runs, is replaced by a
	 * new array on each full reload, and is appended to by both load tasks.
	 */
	private JSONArray jaData = null;
	/**
	 * Sent as strInfoType on every list and view-count request. It is also the type key used when
	 * removing a deleted entry from AttentionService.
	 */
	private String INFO_TYPE = "Position";

	/**
	 * 实际ListView
	 */
	private ListView actualListView = null;

	/**
	 * 列表适配器
	 */
	private CollectionAdapter mAdapter = null;

	private JSONObject selectData = null;

	private TextView txtAllCheck = null;
	private View viewAllCheck = null;
	private ImageView imgAllCheck = null;
	/**
	 * Tick state per position lId, with values "check_yes" or "check_no". A missing key counts as
	 * unticked. The same map is handed to the adapter on every bind.
	 */
	HashMap<String, String> checkMap = new HashMap<String, String>();
	/**
	 * Worker that receives Bundles carrying an "ACTION" int. It runs the blocking network calls of
	 * the resume-sending chain.
	 */
	private LocalThread mThread = null;
	WelcomeDetailDailog dialogResume = null;
	private JSONArray mResumeList = null;
	private LoginFragment mLoginFragment = null;

	private ResumeService mResumeService = null;
	private TextView mViewTd = null;

	private InfoDetailFragment mInfoDetailFragment = null;

	private ProgressDialog mProgressDialog = null;
	/**
	 * Index of the resume ticked in the picker, or -1 when none is ticked. Tapping the ticked row
	 * again resets it.
	 */
	private int checkPosition = -1;
	private String strGetHotData = null;

	private LocalHandler mHandler = null;

	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;

	private Boolean isFormDetail = false;
	private String strSchoolName = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The base call must come first because it creates mRootView. initContent then inflates
		// the collection layout into it before initView looks up views under the root.
		super.onCreateView(inflater, container, savedInstanceState);
		initContent(inflater);
		setZIndex(1);
		// Starts the worker and creates mHandler on the calling UI thread. Results posted from the
		// worker are therefore handled on the UI thread.
		initService();
		initView();
		initViewPage();
		return mRootView;
	}

	public void initContent(LayoutInflater inflater) {

		// The title means "My collection". The collection layout is inflated without a parent and
		// then added to the base layout's container.
		setTitle("我的收藏");
		LinearLayout container = (LinearLayout) mRootView
				.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(
				R.layout.collection, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(buttonClickListener);
	}

	@Override
	public void onFragmentVisible() {
		// Each time the fragment becomes visible, the loading view is shown and MSG_HANDLE_DELAY
		// is posted 500 ms later. The handler turns that message into getDataList, so the list
		// reloads from page 0 on every visit.
		super.onFragmentVisible();
		showLoading();
		Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
		mHandler.sendMessageDelayed(message, 500);

	}

	public void initView() {

		// A spinner that cannot be cancelled, shown while a resume is being sent. Every failure
		// and finish path of the chain dismisses it and resets progress to 0.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("投递中，请稍后");
		mProgressDialog.setCancelable(false);

		mViewNoNetWork = mRootView.findViewById(R.id.no_network);
		mViewNoInfo = mRootView.findViewById(R.id.no_info);
		mViewContent = mRootView.findViewById(R.id.viewCottent);

		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);

		mViewTd = (TextView) mRootView.findViewById(R.id.txtTd);
		mViewTd.setOnClickListener(onViewClickListener);

		txtAllCheck = (TextView) mRootView.findViewById(R.id.txtAllCheck);
		viewAllCheck = mRootView.findViewById(R.id.viewAllCheck);
		imgAllCheck = (ImageView) mRootView.findViewById(R.id.imgAllCheck);
		viewAllCheck.setOnClickListener(onViewClickListener);
		mViewLoading = mRootView.findViewById(R.id.loading);
		// The school name is read only when a token exists and a job-hunter object is present.
		// Otherwise it stays null.
		if (ApplicationController.getInstance().hasToken()) {
			JSONObject jsonUser = ApplicationController.getInstance()
					.getJobHunter();
			if (jsonUser != null) {
				strSchoolName = JsonUtil.getString(jsonUser,
						"strSchoolName");
			}
		}		
		// Row bindings: title, keywords, publish time and view count, each taken from the row
		// JSON.
		mMapLayout.put(R.id.txtTitle, "strTitle");
		mMapLayout.put(R.id.blockKeyword, "strKeywords");
		mMapLayout.put(R.id.txtPublishTime, "strPublishTime");
		mMapLayout.put(R.id.txtViewCount, "nViewCount");

	}

	public void initViewPage() {

		mPullRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.pull_refresh_list);

		// currMode 1 reloads from page 0 and currMode 2 appends the next page.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(int currMode) {
				// Pulling is disabled while a task runs, and both tasks re-enable it in
				// onPostExecute. A second pull therefore cannot start an overlapping request.
				mPullRefreshListView.setPullToRefreshEnabled(false);
				// 1: pulled from the top (reload), 2: pulled from the bottom (next page)
				if (currMode == 1) {
					new GetDataTask().execute();
				} else if (currMode == 2) {
					new GetNextTask().execute();
				}
			}
		});

		actualListView = mPullRefreshListView.getRefreshableView();
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController.getStateListDrawable());
		// Registering the inner ListView lets a long press on a row open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(actualListView);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Adds a single "Delete" item with id 1. The ListView is stored as the item's action view
		// so onContextItemSelected can reach its adapter.
		if (v instanceof ListView) {
			menu.setHeaderTitle("操作");
			MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "删除");
			item.setActionView(v);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the long-pressed position from the menu info and the row JSON from the adapter. It
		// packs the row's lId, the position and the whole row as a string for DeleteAttentionTask,
		// which needs the row to find the position id inside strIntro.
		ListView listView = (ListView) item.getActionView();
		if (item.getActionView() instanceof ListView) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int position = menuInfo.position;
			JSONObject data = (JSONObject) listView.getAdapter().getItem(
					position);
			String lId = JsonUtil.getString(data, "lId");
			JSONObject params = new JSONObject();
			JsonUtil.put(params, "lId", lId);
			JsonUtil.put(params, "position", String.valueOf(position));
			String strData = data.toString();
			JsonUtil.put(params, "strData", strData);

			new DeleteAttentionTask().execute(params);
		}
		return super.onContextItemSelected(item);

	}

	public void initService() {
		mResumeService = new ResumeService();
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}

	/**
	 * The row holds the real position as a JSON string under strIntro. It is parsed, and its URL,
	 * title and email flag are copied into the detail fragment's arguments. The detail fragment
	 * and its arguments Bundle are created on the first open and then reused, with each open
	 * overwriting the same keys.
	 */
	public void toInfoDetailFragment(JSONObject data) {

		String strJsonItem = JsonUtil.getString(data, "strIntro");
		JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
		isFormDetail = true;
		String strSharedUrl = JsonUtil.getString(jsonData,
				"strURL");
		String strTitle = JsonUtil.getString(jsonData, "strTitle");
		String strText = JsonUtil.getString(jsonData, "strTitle");
		String strUrl = JsonUtil
				.getString(jsonData, "strURL");
		String strEmail = JsonUtil.getString(jsonData, "strEmail");
		if (mInfoDetailFragment == null) {
			mInfoDetailFragment = new InfoDetailFragment();
			mInfoDetailFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mInfoDetailFragment);
			mInfoDetailFragment.setArguments(new Bundle());

		}
		mInfoDetailFragment.setZIndex(2);
		mInfoDetailFragment.getArguments().putString("strSharedUrl",
				strSharedUrl);
		mInfoDetailFragment.getArguments().putString("strTitle", strTitle);
		mInfoDetailFragment.getArguments().putString("strText", strText);
		mInfoDetailFragment.getArguments().putString("strUrl", strUrl);
		// The detail page gets only a flag, not the address. An empty value or any text without
		// "@" gives "isEmpty", and anything containing "@" gives "notEmpty".
		if (StringUtil.isEmpty(strEmail) || !strEmail.contains("@")) {

			mInfoDetailFragment.getArguments().putString("strEmail", "isEmpty");
		} else {
			mInfoDetailFragment.getArguments().putString("strEmail",
					"notEmpty");
		}
		mInfoDetailFragment.getArguments().putString("data",
				jsonData.toString());
		OnInfoClick(mInfoDetailFragment, this);

	}

	public void getDataList() {
		new GetDataTask().execute();
	}

	public void getNextList() {
		new GetNextTask().execute();
	}

	/**
	 * Without a token, the login popup is shown instead. With a token, ACTION_APPLY_POSITION is
	 * queued; LocalThread maps it to getResumeList, the first step of the sending chain.
	 */
	public void toApplyPosition() {
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			showLoginPop(getActivity().getApplicationContext());
		} else {
			Bundle event = new Bundle();
			event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
			mThread.addEvent(event);
		}
	}

	/**
	 * Login prompt text ("you need to log in to continue"). It is written into the popup's tip
	 * view on every call.
	 */
	static String strTip = "您需要登录可以继续操作";
	AlertDialog dialog = null;
	View mViewPopup = null;

	/**
	 * The dialog and its view are built only on the first call and reshown after that. It is shown
	 * before being sized and given the custom view. Its size is 80% of the screen width by 220 dp,
	 * so a 1080 px wide screen gives 864 px.
	 */
	public void showLoginPop(Context context) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();

			int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
			double realWidth = screenWidth * 0.8;
			double realHeight = DensityUtil.dip2px(context, 220);
			dialog.getWindow().setLayout((int) realWidth, (int) realHeight);

			mViewPopup = LayoutInflater.from(context).inflate(
					R.layout.popup_tologin, null);
			dialog.setContentView(mViewPopup);

			View btnToLogin = mViewPopup.findViewById(R.id.btnToLogin);
			View btnCancel = mViewPopup.findViewById(R.id.btnCancel);

			btnToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// The login fragment is created and registered once. Later taps reuse it, with
					// this fragment as its back target.
					if (mLoginFragment == null) {
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(
								mLoginFragment);
						mLoginFragment.setBackFragment(CollectionFragment.this);
						mLoginFragment.setZIndex(1);
					}
					OnInfoClick(mLoginFragment, CollectionFragment.this);
					FragmentMainActivity.getInstance().showPage2Fragment(
							mLoginFragment, CollectionFragment.this);
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

		} else {
			dialog.show();
		}

		TextView txtTip = (TextView) mViewPopup.findViewById(R.id.txtTip);
		txtTip.setText(strTip);

	}

	/**
	 * Builds a new resume picker dialog on every call, listing mResumeList with each row's title
	 * taken from strResumeName. It dims the activity window to alpha 0.6, and the dismiss listener
	 * restores it to 1. The dialog is 80% of the screen width by 240 dp.
	 */
	public void showResumeFilePop() {

		itemLayoutMap.put(R.id.txtTitle, "strResumeName");
		dialogResume = new WelcomeDetailDailog(getActivity(), R.style.dialog);

		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
		dialogResume.show();

		int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
		double realWidth = screenWidth * 0.8;
		double d = screenWidth * 0.8;

		// 设置大小
		Window dialogWindow = dialogResume.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = DensityUtil.dip2px(getActivity().getApplicationContext(),
				240); // 高度设置为240dp
		p.width = (int) realWidth; // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);

		// 初始化自定义样式 dialog
		mViewPopupResume = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.popup_resume_file, null);
		mViewPopupResume = (LinearLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_resume_file, null);
		listViewResume = (ListView) mViewPopupResume
				.findViewById(R.id.radiolistview);
		listViewResume.setOnItemClickListener(onItemClickListener);
		resumeAdapter = new ResumeListAdapter(getActivity(), mResumeList);
		resumeAdapter.setMapLayout(itemLayoutMap);
		listViewResume.setAdapter(resumeAdapter);
		dialogResume.setContentView(mViewPopupResume);
		View btn1 = mViewPopupResume.findViewById(R.id.blockQuickSend);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The isShowing guard keeps repeated taps from queuing the profile check more than
				// once while a send is in progress.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.setProgress(0);
					mProgressDialog.show();
					toCheckPerfect();
				}
			}
		});

		dialogResume.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f; // 0.0-1.0
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Runs on the UI thread for MSG_GET_RESUME_LIST. The status is nCode inside the "return"
	 * object; this endpoint does not use NSTATE. A missing "return" gives a network toast. Code 0
	 * takes the resumes from response.cdoList and opens the picker, or asks the user to upload one
	 * if the list is empty. A positive code shows RESULT_TEXT, and a negative code a busy toast.
	 */
	public void handleGetResumeList(Bundle retData) {
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
		if (jsonReturn == null) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
					getActivity());

		} else {
			int nState = JsonUtil.getInt(jsonReturn, "nCode");

			if (nState == 0) {

				mResumeList = JsonUtil.getJSONArray(
						JsonUtil.getJSONOBject(jsonResult, "response"),
						"cdoList");
				if (mResumeList.length() != 0) {
					showResumeFilePop();
				} else {
					ToastUtilDialog.getInstance().toShowMsg("没有简历，请先前往简历界面上传简历",
							getActivity());
				}
			} else if (nState > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			} else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						getActivity());
			}
		}
	}

	/**
	 * Second step: queues the profile check, which LocalThread runs as checkPerfect.
	 */
	public void toCheckPerfect() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
		mThread.addEvent(event);
	}

	/**
	 * Final step, queued by handleCheckPerfect only after the check returns NSTATE 0.
	 */
	public void toSendResume() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
		mThread.addEvent(event);
	}

	/**
	 * Runs on the worker with a blocking service call. The result crosses to the UI thread as a
	 * JSON string in the message Bundle.
	 */
	public void getResumeList() {
		JSONObject jsonResult = mResumeService.getResumeFileList();
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
		msg.setData(retData);
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs on the worker. It requests checkStudentInfo.m without parameters and hands the raw
	 * result to handleCheckPerfect.
	 */
	public void checkPerfect() {
		JSONObject params = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL
				+ "/checkStudentInfo.m";
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);

		Message msg = mHandler
				.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);

		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);

	}

	/**
	 * Runs on the worker. It stops the chain with a prompt when no resume is ticked in the picker.
	 * Otherwise it posts the resume id and the ticked positions from getStringJsonData to
	 * sendResume.m. The event Bundle is not read.
	 */
	public void sendResume(Bundle event) {

		if (selectedResume == null) {
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			ToastUtilDialog.getInstance().toShowMsg("请先选择简历", getActivity());
		} else {
			String id = JsonUtil.getString(selectedResume, "lId");
			JSONObject params = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL
					+ "/sendResume.m";
			HashMap<String, String> p = new HashMap<String, String>();
			String strJaData = getStringJsonData();
			p.put("lResumeId", id);
			p.put("jaPosition", strJaData);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, p);

			Message msg = mHandler
					.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);

			Bundle data = new Bundle();
			data.putString("strJsonResult", jsonResult.toString());
			msg.setData(data);
			mHandler.sendMessage(msg);

		}

	}

	/**
	 * Walks jaData, parses each row's strIntro and keeps the positions whose inner lId is
	 * "check_yes" in checkMap. Each kept position becomes an object holding email, company id,
	 * company name (from strCompanyName) and lPositionId. For example, three rows with checkMap
	 * {A: yes, B: no} give a one-element array for A. Null, not "[]", means nothing is ticked, and
	 * the delivery button relies on that.
	 */
	public String getStringJsonData() {
		JSONArray jaJsondata = new JSONArray();
		for (int i = 0; i < jaData.length(); i++) {
			String strJsonItem = JsonUtil.getString(
					JsonUtil.getItemByIndex(jaData, i), "strIntro");
			JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
			String lId = JsonUtil.getString(jsonData, "lId");

			if (checkMap.containsKey(lId)
					&& checkMap.get(lId).equals("check_yes")) {
				String strEmail = JsonUtil.getString(jsonData, "strEmail");
				String lComId = JsonUtil.getString(jsonData, "lComId");
				String strComName = JsonUtil.getString(jsonData,
						"strCompanyName");
				String lPositionId = JsonUtil.getString(jsonData, "lId");
				JSONObject jsonItemData = new JSONObject();
				JsonUtil.put(jsonItemData, "strEmail", strEmail);
				JsonUtil.put(jsonItemData, "lComId", lComId);
				JsonUtil.put(jsonItemData, "strComName", strComName);
				JsonUtil.put(jsonItemData, "lPositionId", lPositionId);
				jaJsondata.put(jsonItemData);

			}

		}
		String strJsonData;
		if (jaJsondata.length() == 0) {
			strJsonData = null;
		} else {
			strJsonData = jaJsondata.toString();
		}
		return strJsonData;
	}

	/**
	 * NSTATE 0 continues the chain and leaves the progress dialog open for the send. The 99999,
	 * positive and other branches each close it and show a toast. A null result string does
	 * nothing, so the dialog stays open.
	 */
	private void handleCheckPerfect(Bundle data) {
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				toSendResume();
			} else if (state == 99999) {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
						getActivity());
			} else if (state > 0) {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			} else {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						getActivity());
			}

		}
	}

	/**
	 * Closes both the progress dialog and the resume picker before checking the result, so they
	 * close whatever the outcome. State 0 shows the "delivered" toast.
	 */
	private void handleSendResume(Bundle data) {
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
		dialogResume.dismiss();
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				ToastUtilDialog.getInstance().toShowMsg("投递成功", getActivity());
			} else if (state == 99999) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
						getActivity());
			} else if (state > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			} else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						getActivity());
			}

		}
	}

	/**
	 * Retries only when the network is connected. The load is delayed 500 ms on a main-thread
	 * Handler so the loading view shows first.
	 */
	public void toRefresh() {
		boolean isConnected = NetUtil.isNetworkConnected(getActivity());
		if (!isConnected) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况",
					getActivity());
		} else {
			hiddenNowork();
			showLoading();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getDataList();
				}
			}, 500);
		}
	}

	/**
	 * Unlike toRefresh, this retry does not check the network first.
	 */
	public void toNoDataRefresh() {
		hiddenNoInfo();
		showLoading();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getDataList();
			}
		}, 500);
	}

	/**
	 * The content view and each state overlay are toggled as a pair, so only one of them is
	 * visible at a time.
	 */
	public void showNowork() {
		mViewNoNetWork.setVisibility(View.VISIBLE);
		mViewContent.setVisibility(View.GONE);

	}

	public void hiddenNowork() {
		mViewNoNetWork.setVisibility(View.GONE);
		mViewContent.setVisibility(View.VISIBLE);

	}

	public void showNoInfo() {
		mViewNoInfo.setVisibility(View.VISIBLE);
		mViewContent.setVisibility(View.GONE);

	}

	public void hiddenNoInfo() {
		mViewNoInfo.setVisibility(View.GONE);
		mViewContent.setVisibility(View.VISIBLE);

	}


	/**
	 * The back button returns to the fragment set as this page's back target.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBack:
				FragmentMainActivity.getInstance().showPage1Fragment(
						getBackFragment());
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			// Select-all decides what to do from the current label. "全选" (select all) ticks every
			// row, adopts the adapter's map and counts the ticks; for example, 5 rows give the
			// label "投递5". "取消全选" (cancel select all) clears the map and unticks everything.
			case R.id.viewAllCheck:
				if (mAdapter != null) {
					if (txtAllCheck.getText().toString().trim()
							.equals("全选")) {
						mAdapter.checkAllOrCancel("check_yes");
						txtAllCheck.setText("取消全选");
						imgAllCheck.setImageResource(R.drawable.img_list_check_4);
						checkMap = mAdapter.getCheckMap();
						if (checkMap != null) {
							int count = 0;
							for (String s : checkMap.values()) {
								if (s.equals("check_yes")) {
									count++;
								}
							}
							String strCount = String.valueOf(count);
							mViewTd.setText("投递" + strCount);
						}
						
						// This break matters because the label has just changed to "取消全选". Without
						// it, the second check would match and immediately undo the selection.
						break;
					}
					if (txtAllCheck.getText().toString().trim()
							.equals("取消全选")) {
						checkMap.clear();
						mAdapter.checkAllOrCancel("check_no");
						txtAllCheck.setText("全选");
						imgAllCheck.setImageResource(R.drawable.img_list_check_3);
						mViewTd.setText("投递");

					}
				}
				break;

			// Sending starts only when at least one position is ticked; otherwise the user is
			// asked to choose positions.
			case R.id.txtTd:
				String strJaData = getStringJsonData();
				if (strJaData == null) {
					ToastUtilDialog.getInstance().toShowMsg("请选择要投递的职位",
							getActivity());
				} else {
					toApplyPosition();
				}
				break;

			// Tapping either empty-state overlay is the retry action.
			case R.id.no_network:
				toRefresh();
				break;
			case R.id.no_info:
				toNoDataRefresh();
				break;

			default:
				break;
			}
		}
	};

	View mViewPopupResume = null;
	ListView listViewResume = null;
	ResumeListAdapter resumeAdapter = null;
	/**
	 * Row bindings for the resume picker. showResumeFilePop fills them before creating its
	 * adapter.
	 */
	HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();
	JSONObject selectedResume = null;

	/**
	 * Single choice with toggle. Tapping row 2 ticks it and stores its JSON; tapping row 2 again
	 * clears checkPosition to -1 and selectedResume to null, which sendResume then reports as no
	 * resume chosen.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (position == checkPosition) {
				resumeAdapter.setCheckItem(-1);
				checkPosition = -1;
				selectedResume = null;
			} else {
				checkPosition = position;
				selectedResume = (JSONObject) listViewResume.getAdapter()
						.getItem(position);
				resumeAdapter.setCheckItem(position);
			}

		}

	};

	/**
	 * Toggles the tick of one row, keyed by the row's lId, and swaps its icon. A row not yet in
	 * the map becomes ticked. The delivery label is then recounted: "投递" (deliver) for 0,
	 * otherwise "投递" plus the count.
	 */
	class MyHandleOnTdBtnClick implements CollectionAdapter.HandleOnTdBtnClick {
		@Override
		public void excute(JSONObject data, View view) {
			String lId = JsonUtil.getString(data, "lId");
			ImageView imgTd = (ImageView) view.findViewById(R.id.imgTd);

			if (checkMap.containsKey(lId)) {
				// strTag holds the value read before the first put, so at most one of the two
				// following ifs runs per tap.
				String strTag = checkMap.get(lId);
				if (strTag.equals("check_no")) {
					checkMap.put(lId, "check_yes");
					imgTd.setImageResource(R.drawable.img_list_check_1);
				}
				if (strTag.equals("check_yes")) {
					checkMap.put(lId, "check_no");
					imgTd.setImageResource(R.drawable.img_list_check_0);
				}

			} else {
				checkMap.put(lId, "check_yes");
				imgTd.setImageResource(R.drawable.img_list_check_1);
			}
			int count = 0;
			for (String s : checkMap.values()) {
				if (s.equals("check_yes")) {
					count++;
				}
			}
			String strCount = String.valueOf(count);
			if (strCount.equals("0")) {
				mViewTd.setText("投递");
			} else {
				mViewTd.setText("投递" + strCount);
			}

		}
	};

	/**
	 * Deletes one saved entry. doInBackground keeps the row and position in fields so
	 * onPostExecute can use them on the UI thread. The server call deletes by the row's own lId,
	 * while the local AttentionService removal uses the lId inside strIntro.
	 */
	class DeleteAttentionTask extends AsyncTask<JSONObject, Void, JSONObject> {
		String position = null;
		JSONObject jsonItem = new JSONObject();

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String lId = JsonUtil.getString(params[0], "lId");
			position = JsonUtil.getString(params[0], "position");
			String strData = JsonUtil.getString(params[0], "strData");
			jsonItem = JsonUtil.newJSON(strData);
			String strURL = ApplicationController.SERVER_URL
					+ "/deleteAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lId", lId);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, postParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {

			super.onPostExecute(jsonResult);
			JSONObject jsonData = jsonItem;
			String position = this.position;
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			// On success, the position is also dropped from AttentionService, and the whole list
			// reloads from page 0 rather than removing the row in place. Other states go to the
			// shared error display.
			if (state == 0) {
				ToastUtilDialog.getInstance().toShowMsg("删除成功", getActivity());
				String strJsonItem = JsonUtil.getString(jsonData, "strIntro");
				if (!StringUtil.isEmpty(strJsonItem)) {
					String positionId = JsonUtil.getString(
							JsonUtil.newJSON(strJsonItem), "lId");
					AttentionService.getInstance().removeAttention(INFO_TYPE,
							positionId);
				}

				new GetDataTask().execute();
			} else {
				ApplicationController.showDataError(state, getActivity());
			}

			this.position = null;
		}
	}

	/**
	 * Dispatches each queued Bundle by its ACTION value to the blocking step of the sending chain.
	 * Each step reports back through mHandler.
	 */
	class LocalThread extends ThreadExt {

		public static final int ACTION_SEND_RESUME = 0;
		public static final int ACTION_APPLY_POSITION = 1;
		public static final int ACTION_GET_RESUME = 2;
		public static final int ACTION_CHECK_PERFECT = 3;

		@Override
		public void threadProc(Bundle event) {

			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_SEND_RESUME:
				sendResume(event);
				break;
			case ACTION_APPLY_POSITION:
				getResumeList();
				break;
			case ACTION_GET_RESUME:
				break;
			case ACTION_CHECK_PERFECT:
				checkPerfect();
				break;
			default:
				break;
			}

		}

	}

	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items the adapter returns as null are ignored. Otherwise the detail page opens, the
			// adapter updates the tapped row, and a view-count request is sent with the position
			// id and school name, both read from the row's strIntro.
			if (parent.getAdapter().getItem(position) != null) {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(
						position);
				toInfoDetailFragment(data);
				mAdapter.onItemClickUpdateUI(view, data);
				String strJsonItem = JsonUtil.getString(data, "strIntro");
				JSONObject jsonData = JsonUtil.newJSON(strJsonItem);

				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(jsonData, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil
						.put(params, "strSchoolName", JsonUtil.getString(jsonData, "strSchoolName"));

				new HandleDataClickTask().execute(params);

			}
		}
	}

	/**
	 * Fire-and-forget view-count increment. The server result is returned but never used.
	 */
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL
					+ "/addViewCount.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName", JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);

			return data;

		}

	}

	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Resets the page index and replaces jaData on the background thread before requesting
		 * page 0, so a reload discards the rows collected before.
		 */
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			nPageIndex = 0;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL
					+ "/getAttentionList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading();
			// Only items whose strInfoType is "Position" are kept. Rows are appended and
			// nPageIndex advanced only when at least one survives. For example, a LIST of 10 with
			// 8 positions adds 8 rows and moves to page 1. An empty result shows the no-info view,
			// and state 99999 shows the no-network view.
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {

				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				JSONArray jaNewList = new JSONArray();
				for (int i = 0; i < jaList.length(); i++) {
					JSONObject jsonItem = JsonUtil.getItemByIndex(jaList, i);
					String strType = JsonUtil.getString(jsonItem,
							"strInfoType");
					if (strType != null && strType.equals("Position")) {
						jaNewList.put(jsonItem);
					}

				}
				if (jaNewList.length() != 0) {
					hiddenNowork();
					hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaNewList);
					nPageIndex++;
				} else {
					hiddenNowork();
					showNoInfo();
				}
			} else if (nState == 99999) {
				hiddenNoInfo();
				showNowork();
			} else if (nState > 0) {
				hiddenNoInfo();
				hiddenNowork();
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			} else {
				hiddenNowork();
				hiddenNoInfo();
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						getActivity());
			}

			// The first load creates the adapter. Later loads must hand it the current jaData
			// through updateDatas, because a reload replaces that array.
			if (actualListView.getAdapter() == null) {
				mAdapter = new CollectionAdapter(getActivity(), jaData,checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			// Ends the pull animation and re-enables pulling, which was disabled when the pull
			// began.
			mPullRefreshListView.onRefreshComplete();

			mPullRefreshListView.setPullToRefreshEnabled(true);

			super.onPostExecute(jsonResult);
		}
	}

	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Requests the current nPageIndex without resetting anything, so the rows are added after
		 * those already loaded.
		 */
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String loginURL = ApplicationController.SERVER_URL
					+ "/getAttentionList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				JSONArray jaNewList = new JSONArray();
				for (int i = 0; i < jaList.length(); i++) {
					JSONObject jsonItem = JsonUtil.getItemByIndex(jaList, i);
					String strType = JsonUtil.getString(jsonItem,
							"strInfoType");
					if (strType != null && strType.equals("Position")) {
						jaNewList.put(jsonItem);
					}

				}
				// Paging follows the raw LIST length, not the filtered one. A page with no
				// "Position" items still advances nPageIndex, and only an empty LIST shows "no
				// more data". Error states only show a toast and keep the loaded rows.
				if (jaList.length() != 0) {

					JsonUtil.appendJSONArray(jaData, jaNewList);
					nPageIndex++;
				} else {

					ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了",
							getActivity());
				}

			} else if (nState == 99999) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
						getActivity());
			} else if (nState > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			} else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						getActivity());
			}
			if (actualListView.getAdapter() == null) {
				mAdapter = new CollectionAdapter(getActivity(), jaData,checkMap);
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	/**
	 * Created on the UI thread in initService. It runs the UI-side handler for each worker result,
	 * and turns the delayed message from onFragmentVisible into a full reload.
	 */
	class LocalHandler extends Handler {

		public static final int MSG_GET_RESUME_LIST = 0;
		public static final int MSG_HANDLE_CHECK_PERFECT = 1;
		public static final int MSG_HANDLE_SEND_RESUME = 2;
		public static final int MSG_HANDLE_DELAY = 3;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_RESUME_LIST:
				handleGetResumeList(msg.getData());
				break;
			case MSG_HANDLE_CHECK_PERFECT:
				handleCheckPerfect(msg.getData());
				break;
			case MSG_HANDLE_SEND_RESUME:
				handleSendResume(msg.getData());
				break;
			case MSG_HANDLE_DELAY:
				getDataList();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page tracking under TAG. onPause ends it, so each start is paired with
		// an end.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
