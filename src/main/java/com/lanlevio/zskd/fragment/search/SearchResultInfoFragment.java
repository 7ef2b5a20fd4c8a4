/*
 * Shows a searchable, paged list of "Position" items fetched from the server, and lets the user
 * tick rows and send one chosen resume to all ticked positions. When the fragment becomes visible
 * it reads the keyword and location from its arguments and posts a delayed message to
 * LocalHandler, which starts GetDataTask; GetDataTask loads page 0 and binds PositionAdapter, and
 * GetNextTask appends later pages to the same jaData. Tick state lives in checkMap, keyed by item
 * lId and shared with the adapter, and getStringJsonData turns it into the payload that is sent.
 * Applying runs as a chain: events queued on LocalThread fetch the resume list, check the profile
 * and send the resume, and each result is posted back through mHandler, which was created on the
 * thread running onCreateView.
 */
package com.lanlevio.zskd.fragment.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.KeyboardUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ResumeListAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.info.HotCityFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.welcome.adapter.PositionAdapter;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.widget.ClearEditText;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultInfoFragment extends BaseFragment implements
		HotCityFragment.OnSelectedListener {
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	public String TAG = "SearchResultInfoFragment";
	EditText edtSubject;
	EditText edtPosition;
	EditText edtEmail;
	private ClearEditText clearEditText;
	private HotCityFragment mHotCityFragment = null;
	private String strKeyword = null;
	private View mViewCancel;
	/**
	 * Maps list-row view ids to the JSON keys that PositionAdapter shows in them; filled in
	 * initView.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Next page to request: GetDataTask resets it to 0, and each non-empty page received adds 1.
	 */
	private int nPageIndex = 0;
	private Context context = null;
	/**
	 * Accumulated list items; GetDataTask replaces it with a new array and GetNextTask appends to
	 * it.
	 */
	private JSONArray jaData = null;
	private String strSchoolName = null;
	private String INFO_TYPE = "Position";
	private ListView actualListView = null;
	private PullToRefreshListView mPullRefreshListView;
	private PositionAdapter mAdapter = null;
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	/**
	 * Location filter; getSelectedHotCity turns it into the strLocation request parameter.
	 */
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	private SearchInfoFragment mSearchInfoFragment = null;
	/**
	 * Set just before opening the city picker, so the next onFragmentVisible keeps the picked city
	 * instead of re-reading the arguments.
	 */
	Boolean isToHotCity = false;
	private TextView txtAllCheck = null;
	/**
	 * lId to "check_yes" or "check_no" for each row the user has touched; rows never touched have
	 * no entry.
	 */
	HashMap<String, String> checkMap = new HashMap<String, String>();
	private LocalThread mThread = null;
	WelcomeDetailDailog dialogResume = null;
	private JSONArray mResumeList = null;
	private LoginFragment mLoginFragment = null;
	private ResumeService mResumeService = null;
	private TextView mViewTd = null;
	private InfoDetailFragment mInfoDetailFragment = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Index of the ticked row in the resume dialog, or -1 when none is ticked.
	 */
	private int checkPosition = -1;
	private String strGetHotData = null;
	private LocalHandler mHandler = null;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	/**
	 * Set when opening the detail page, so coming back from it does not reload the list; cleared
	 * on that return.
	 */
	private Boolean isFormDetail = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is inflated without a parent; initService runs before initView so mHandler
		// and mThread exist before any listener can use them.
		mRootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.welcome_info_search, null);
		setZIndex(2);
		initService();
		initView();
		initViewPage();
		return mRootView;
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Coming back from the city picker, the picked city is already set by onHotCitySelected,
		// so the arguments are not read again.
		if (isToHotCity) {
			isToHotCity = false;
		} else {
			strGetHotData = getArguments().getString("selectedHotCity");
			JSONObject getHotData = null;
			if (strGetHotData != null) {
				getHotData = JsonUtil.newJSON(strGetHotData);
			}
			// The location label is set only for "province" entries; otherwise selectedHotCity
			// keeps its earlier value.
			if (getHotData != null && getHotData.has("strType")
					&& JsonUtil.getString(getHotData, "strType")
							.equals("province")) {
				String strLocation = JsonUtil.getString(getHotData,
						"strItemName");
				txtAddress.setText(strLocation);
				selectedHotCity = getHotData;
			}
			strKeyword = getArguments().getString("strKeyword");
			clearEditText.setText(strKeyword);
		}
		// The load is delayed 500 ms through mHandler so the loading view is shown before
		// GetDataTask starts.
		if (!isFormDetail) {
			showLoading();
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			mHandler.sendMessageDelayed(message, 500);
		} else {
			isFormDetail = false;
		}
	}

	public void initView() {

		// One spinner dialog, reused for the whole send flow; it cannot be cancelled, so each path
		// of the send chain must dismiss it.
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
		txtAllCheck.setOnClickListener(onViewClickListener);

		shareUtil = new ShareUtil(getActivity());

		mViewCancel = mRootView.findViewById(R.id.btnCancel);
		mViewCancel.setOnClickListener(onViewClickListener);

		mViewLoading = mRootView.findViewById(R.id.loading);

		clearEditText = (ClearEditText) mRootView
				.findViewById(R.id.filter_edit);

		// Enter in the search box reloads the list and records the keyword; see onKeyListener.
		clearEditText.setOnKeyListener(onKeyListener);

		if (ApplicationController.getInstance().hasToken()) {
			JSONObject jsonUser = ApplicationController.getInstance()
					.getJobHunter();
			if (jsonUser != null) {
				strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}

		// Title, keywords, publish time and view count are the fields each row shows.
		mMapLayout.put(R.id.txtTitle, "strTitle");
		mMapLayout.put(R.id.blockKeyword, "strKeywords");
		mMapLayout.put(R.id.txtPublishTime, "strPublishTime");
		mMapLayout.put(R.id.txtViewCount, "nViewCount");
	}

	public void initViewPage() {

		mViewAddress = mRootView.findViewById(R.id.viewAddress);
		txtAddress = (TextView) mRootView.findViewById(R.id.txtAddress);
		mViewAddress.setOnClickListener(onViewClickListener);

		mPullRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.pull_refresh_list);

		// Pull mode 1 reloads from the first page and mode 2 loads the next one; pulling is turned
		// off until the task's onPostExecute turns it back on, so two loads cannot overlap.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(int currMode) {
						mPullRefreshListView.setPullToRefreshEnabled(false);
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
		// Row click opens the detail page and records a view; see OnPtlItemClickListener.
		actualListView.setSelector(ApplicationController
				.getStateListDrawable());

	}

	public void initService() {
		mResumeService = new ResumeService();
		// The worker is started before the handler is created, which works because nothing is
		// queued on it until a user action.
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}

	/**
	 * The detail fragment is created and registered once, then reused; its argument bundle is
	 * overwritten on every call with the clicked item's URL, title and raw JSON.
	 */
	public void toInfoDetailFragment(JSONObject data) {
		isFormDetail = true;
		String strSharedUrl = JsonUtil.getString(data, "strURL");
		String strTitle = JsonUtil.getString(data, "strTitle");
		// The title is passed as both the title and the share text.
		String strText = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
		String strEmail = JsonUtil.getString(data, "strEmail");

		if (mInfoDetailFragment == null) {
			mInfoDetailFragment = new InfoDetailFragment();
			mInfoDetailFragment.setBackFragment(this);
			((FragmentMainActivity) FragmentMainActivity.getInstance())
					.addPage2Fragment(mInfoDetailFragment);
			mInfoDetailFragment.setArguments(new Bundle());
		}

		mInfoDetailFragment.setZIndex(2);
		mInfoDetailFragment.getArguments()
				.putString("strSharedUrl", strSharedUrl);
		mInfoDetailFragment.getArguments().putString("strTitle", strTitle);
		mInfoDetailFragment.getArguments().putString("strText", strText);
		mInfoDetailFragment.getArguments().putString("strUrl", strUrl);
		// The detail page gets only a flag: "notEmpty" when the item has an email containing "@",
		// else "isEmpty".
		if (!StringUtil.isEmpty(strEmail) && strEmail.contains("@")) {
			mInfoDetailFragment.getArguments()
					.putString("strEmail", "notEmpty");
		} else {
			mInfoDetailFragment.getArguments().putString("strEmail", "isEmpty");
		}
		mInfoDetailFragment.getArguments().putString("data", data.toString());
		OnInfoClick(mInfoDetailFragment, this);
	}

	public void toSearchFragment() {
		// Created once, then reused on later calls.
		if (mSearchInfoFragment == null) {
			mSearchInfoFragment = new SearchInfoFragment();
			mSearchInfoFragment.setBackFragment(this);
			((FragmentMainActivity) FragmentMainActivity.getInstance())
					.addPage2Fragment(mSearchInfoFragment);
		}
		mSearchInfoFragment.setZIndex(1);
		OnInfoClick(mSearchInfoFragment, this);
	}

	public void setAddress(String strLocation) {
		txtAddress.setText(strLocation);
	}

	/**
	 * Called by the city picker; the label falls back to "不限" unless a province was picked, and
	 * the list reloads from page 0.
	 */
	public void onHotCitySelected(JSONObject jsonLocation) {
		selectedHotCity = jsonLocation;
		String strLocation = "不限";
		if (jsonLocation != null && jsonLocation.has("strType")
				&& JsonUtil.getString(jsonLocation, "strType").equals("province")) {
			strLocation = JsonUtil.getString(jsonLocation, "strItemName");
		}
		txtAddress.setText(strLocation);
		getDataList();
	}

	/**
	 * Returns strItemName for any object that has strType, province or not, so the request filter
	 * can hold a location the label does not show.
	 */
	public String getSelectedHotCity(JSONObject jsonLocaition) {
		return jsonLocaition != null && jsonLocaition.has("strType") ? JsonUtil
				.getString(jsonLocaition, "strItemName") : null;
	}

	/**
	 * The picker fragment is created once; strInfoType is written into its arguments on every
	 * call.
	 */
	public void showHotCitySelcet(String strInfoType) {
		if (mHotCityFragment == null) {
			mHotCityFragment = new HotCityFragment();
			mHotCityFragment.setBackFragment(this);
			mHotCityFragment.setOnSelectedListener(this);
			((FragmentMainActivity) FragmentMainActivity.getInstance())
					.addPage2Fragment(mHotCityFragment);
			mHotCityFragment.setArguments(new Bundle());
		}
		mHotCityFragment.setZIndex(2);
		mHotCityFragment.getArguments().putString("type", strInfoType);
		OnInfoClick(mHotCityFragment, this);
	}

	/**
	 * Picker callback; the info type is ignored because this screen only lists positions.
	 */
	@Override
	public void onHotCitySelected(String strInfoType, JSONObject location) {
		onHotCitySelected(location);
	}

	public void getDataList() {
		new GetDataTask().execute();
	}

	public void getNextList() {
		new GetNextTask().execute();
	}

	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnCancel: {
				((FragmentMainActivity) FragmentMainActivity.getInstance())
						.showPage2BackFragment(getBackFragment(),
								SearchResultInfoFragment.this);
				break;
			}

			// The button's label holds the toggle state: "全选" ticks every row and "取消全选" clears
			// them.
			case R.id.txtAllCheck:
				if (mAdapter != null) {
					if (txtAllCheck.getText().toString().trim().equals("全选")) {
						mAdapter.checkAllOrCancel("check_yes");
						txtAllCheck.setText("取消全选");
						// checkMap is replaced by the adapter's own map, so both keep the same
						// tick state; with three rows ticked the button reads "投递3".
						checkMap = (HashMap<String, String>) mAdapter
								.getCheckMap();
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
					} else if (txtAllCheck.getText().toString().trim()
							.equals("取消全选")) {
						// The map is cleared before the adapter unticks rows, so no stale
						// "check_yes" entries are left to be sent.
						checkMap.clear();
						mAdapter.checkAllOrCancel("check_no");
						txtAllCheck.setText("全选");
						mViewTd.setText("投递");
					}
				}

				break;
			case R.id.txtTd: {
				// getStringJsonData returns null when no row is ticked, which shows the "select a
				// position" hint instead of starting the apply flow.
				String strJaData = getStringJsonData();
				if (strJaData == null) {
					ToastUtilDialog.getInstance().toShowMsg("请选择要投递的职位",
							getActivity());

				} else {
					toApplyPosition();
				}
				break;
			}
			case R.id.no_network: {
				toRefresh();
				break;
			}
			case R.id.no_info: {
				toNoDataRefresh();
				break;
			}
			case R.id.viewAddress: {
				isToHotCity = true;
				showHotCitySelcet(INFO_TYPE);
				break;
			}
			default:
				break;
			}
		}
	};

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bHandled = false;
			// Only the Enter key-up is handled; returning false for other keys lets the edit box
			// process them normally.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				KeyboardUtil.hideKeyboard(getActivity(), clearEditText);
				String strKeyword = clearEditText.getText().toString();
				if (strKeyword.length() <= 0) {
					// GetDataTask reads the keyword from the edit box itself, so an empty box
					// lists everything and records no history.
					getDataList();
					bHandled = true;
				} else {
					getDataList();

					// Search history is kept as a serialized list under "search"/"SearchFragment",
					// newest first.
					String strList = SharedPreferencesUtil.getSharePreference(
							getActivity(), "search", "SearchFragment");
					if (!strList.equals("")) {
						LinkedList<String> list;
						try {
							list = SharedPreferencesUtil
									.String2SceneList(strList);
							int nSize = list.size();
							int nRemoveIndex = -1;
							// Finds the last earlier copy of the keyword so it can be moved to the
							// front rather than stored twice.
							for (int i = 0; i < nSize; i++) {
								String strValue = list.get(i);
								if (strValue.equals(strKeyword)) {
									nRemoveIndex = i;
								}
							}
							if (nRemoveIndex != -1) {
								list.remove(nRemoveIndex);
							}
							// The history holds at most 5 entries: with [a,b,c,d,e], typing "c"
							// gives [c,a,b,d,e] and typing "f" drops "e" to give [f,a,b,c,d].
							if (list.size() < 5) {
								list.addFirst(strKeyword);
							} else {
								list.remove(list.size() - 1);
								list.addFirst(strKeyword);
							}
							String strNewList = SharedPreferencesUtil
									.SceneList2String(list);
							SharedPreferencesUtil.setSharePreference(
									getActivity(), "search", strNewList,
									"SearchFragment");

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "Position");
							// The analytics event is counted only here, when earlier history
							// existed.
							UMengUtil.statisticsCountMap(getActivity(),
									"1000004", map);
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						// No stored history yet, so the new list starts with just this keyword; it
						// is empty here, so the size check always takes the first branch.
						LinkedList<String> list = new LinkedList<String>();
						if (list.size() < 10) {
							list.addFirst(strKeyword);
						} else {
							list.remove(list.size() - 1);
							list.addFirst(strKeyword);
						}
						String strNewList;
						try {
							strNewList = SharedPreferencesUtil
									.SceneList2String(list);
							SharedPreferencesUtil.setSharePreference(
									getActivity(), "search", strNewList,
									"SearchFragment");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					bHandled = true;
				}

			}
			return bHandled;
		}
	};

	public void toApplyPosition() {
		// Without a login token the login prompt is shown; otherwise the worker fetches the resume
		// list, and handleGetResumeList opens the resume chooser.
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			showLoginPop(getActivity().getApplicationContext());
		} else {
			Bundle event = new Bundle();
			event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
			mThread.addEvent(event);

		}
	}

	static String strTip = "您需要登录可以继续操作";

	AlertDialog dialog = null;

	public void showLoginPop(Context context) {

		// The dialog is built on the first call only; it is shown before its window is sized and
		// given custom content, and later calls just show it again.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
			// Width is 80 % of the screen (1080 px gives 864 px) and height is 220 dp converted to
			// pixels.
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
				public void onClick(View v) {
					dialog.dismiss();
					// The login fragment is created and registered once, and returns to this
					// fragment.
					if (mLoginFragment == null) {
						mLoginFragment = new LoginFragment();
						((FragmentMainActivity) FragmentMainActivity
								.getInstance())
								.addPage2Fragment(mLoginFragment);
						mLoginFragment
								.setBackFragment(SearchResultInfoFragment.this);
						mLoginFragment.setZIndex(1);
					}
					OnInfoClick(mLoginFragment, SearchResultInfoFragment.this);
					((FragmentMainActivity) FragmentMainActivity.getInstance())
							.showPage2Fragment(mLoginFragment,
									SearchResultInfoFragment.this);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}
		// The tip text is set on every call, so both first and repeated shows display strTip.
		TextView txtTip = (TextView) mViewPopup.findViewById(R.id.txtTip);
		txtTip.setText(strTip);
	}

	/**
	 * Builds a new resume chooser dialog on every call from mResumeList, so it needs
	 * handleGetResumeList to have filled that list first.
	 */
	public void showResumeFilePop() {

		itemLayoutMap.put(R.id.txtTitle, "strResumeName");
		dialogResume = new WelcomeDetailDailog(getActivity(), R.style.dialog);
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Dims the activity window while the chooser is open; the dismiss listener below restores
		// full opacity.
		lp.alpha = (float) 0.6;
		getActivity().getWindow().setAttributes(lp);

		dialogResume.show();
		int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
		double realWidth = screenWidth * 0.8;
		double dialogWidth = screenWidth * 0.8;
		Window dialogWindow = dialogResume.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
		// Dialog is 80 % of the screen wide and 240 dp high, centred.
		dialogParams.height = DensityUtil.dip2px(getActivity()
				.getApplicationContext(), 240); // 高度
		dialogParams.width = (int) realWidth;
		dialogWindow.setAttributes(dialogParams);

		mViewPopupResume = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.popup_resume_file, null);

		mViewPopupResume = (LinearLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_resume_file, null);

		listViewResume = (ListView) mViewPopupResume
				.findViewById(R.id.radiolistview);

		// Single-choice selection of a resume; see onItemClickListener.
		listViewResume.setOnItemClickListener(onItemClickListener);

		resumeAdapter = new ResumeListAdapter(getActivity(), mResumeList);
		resumeAdapter.setMapLayout(itemLayoutMap);

		listViewResume.setAdapter(resumeAdapter);
		dialogResume.setContentView(mViewPopupResume);
		View btnQuickSend = mViewPopupResume.findViewById(R.id.blockQuickSend);
		btnQuickSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing guard keeps repeated taps from queuing more profile checks while a
				// send is in progress.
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
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = (float) 1.0;
				getActivity().getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Worker that runs the blocking network calls for the apply flow; each action posts its result
	 * to mHandler.
	 */
	class LocalThread extends ThreadExt {
		public static final int ACTION_SEND_RESUME = 0;
		public static final int ACTION_APPLY_POSITION = 1;
		public static final int ACTION_GET_RESUME = 2;
		public static final int ACTION_CHECK_PERFECT = 3;

		@Override
		public void threadProc(Bundle event) {
			// Each event Bundle carries its action code under "ACTION".
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_SEND_RESUME: // 申请职位.
			{
				sendResume(event);
				break;
			}

			case ACTION_APPLY_POSITION: // 获取简历列表.
			{
				getResumeList();
				break;
			}

			// Falls through into default, which does nothing, so the missing break has no effect.
			case ACTION_CHECK_PERFECT: // 检查资料完整性.
				checkPerfect();

			default: {
				break;
			}
			}

		}
	}

	/**
	 * Fetches the resume list and hands it to the handler as a JSON string inside the message's
	 * Bundle.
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
	 * Asks the server whether the user's profile is complete; handleCheckPerfect decides whether
	 * to go on and send.
	 */
	public void checkPerfect() {

		JSONObject jsonResult = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL
				+ "/checkStudentInfo.m";

		jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);
		Message msg = mHandler
				.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Last step of the send chain; without a selected resume it stops the progress dialog and
	 * shows a hint instead of sending.
	 */
	public void sendResume(Bundle event) {

		if (selectedResume == null) {
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			ToastUtilDialog.getInstance().toShowMsg("请先选择简历",
					getActivity());
		} else {
			String id = JsonUtil.getString(selectedResume, "lId");
			JSONObject jsonResult = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL
					+ "/sendResume.m";
			HashMap<String, String> params = new HashMap<String, String>();
			String strJaData = getStringJsonData();
			// The request pairs the selected resume's lId with the ticked positions built by
			// getStringJsonData.
			params.put("lResumeId", id);
			params.put("jaPosition", strJaData);
			jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
			Bundle data = new Bundle();
			data.putString("strJsonResult", jsonResult.toString());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Walks jaData in list order and keeps only the rows whose lId maps to "check_yes"; checkMap
	 * keys with no matching loaded row are ignored.
	 */
	public String getStringJsonData() {
		JSONArray jaJsondata = new JSONArray();
		for (int i = 0; i < jaData.length(); i++) {
			JSONObject jsonItem = (JSONObject) JsonUtil
					.getItemByIndex(jaData, i);
			String lId = JsonUtil.getString(jsonItem, "lId");
			if (checkMap.containsKey(lId)) {
				if (checkMap.get(lId).equals("check_yes")) {
					String strEmail = JsonUtil.getString(jsonItem, "strEmail");
					String lComId = JsonUtil.getString(jsonItem, "lComId");
					String strComName = JsonUtil.getString(jsonItem,
							"strCompanyName");
					String lPositionId = JsonUtil.getString(jsonItem, "lId");
					// Each entry carries email, company id, company name and position id; with
					// three rows loaded and only the second ticked, the result is a one-element
					// array.
					JSONObject jsonItemData = new JSONObject();
					JsonUtil.put(jsonItemData, "strEmail", strEmail);
					JsonUtil.put(jsonItemData, "lComId", lComId);
					JsonUtil.put(jsonItemData, "strComName", strComName);
					JsonUtil.put(jsonItemData, "lPositionId", lPositionId);
					jaJsondata.put(jsonItemData);
				}
			}
		}
		String strJsonData = null;
		// Null rather than "[]" when nothing is ticked, which callers test to detect an empty
		// selection.
		if (jaJsondata.length() == 0) {
			strJsonData = null;
		} else {
			strJsonData = jaJsondata.toString();
		}
		return strJsonData;
	}

	View mViewPopup = null;
	View mViewPopupResume = null;
	ListView listViewResume = null;
	ResumeListAdapter resumeAdapter = null;
	HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();
	JSONObject selectedResume = null;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the ticked resume again unticks it, so at most one resume is selected at a
			// time.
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
	 * The reply nests its status as return.nCode and its data as response.cdoList; a missing
	 * "return" object is treated as a network error.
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
				JSONObject response = JsonUtil.getJSONOBject(jsonResult,
						"response");
				mResumeList = JsonUtil.getJSONArray(response, "cdoList");
				// An empty list shows a hint to upload a resume instead of an empty chooser.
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

	public void toCheckPerfect() {

		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
		mThread.addEvent(event);
	}
	public void toSendResume() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
		mThread.addEvent(event);
	}

	/**
	 * NSTATE 0 moves on to sending; 99999 is shown as a network error, other positive codes show
	 * RESULT_TEXT, and negative codes show the busy message.
	 */
	private void handleCheckPerfect(Bundle data) {
		String strJSON = data.getString("strJsonResult");
		// With no result string, nothing happens and the progress dialog stays up.
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");

			if (nState == 0) {
				toSendResume();
			} else if (nState == 99999) {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
						getActivity());
			} else if (nState > 0) {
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
	 * The progress dialog and the resume chooser are closed before the result is read, whatever
	 * the outcome.
	 */
	private void handleSendResume(Bundle data) {

		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);

		dialogResume.dismiss();
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");

			if (nState == 0) {
				ToastUtilDialog.getInstance().toShowMsg("投递成功", getActivity());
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
		}
	}

	/**
	 * Retry from the no-network view: it stays on that view when offline, and otherwise reloads
	 * after a 500 ms delay so the loading view appears first.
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
	 * Retry from the empty-result view; unlike toRefresh it does not check the network first.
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
	 * Each show/hide pair swaps one placeholder view against the main content.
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

	/**
	 * Tick button on a list row: toggles the row's entry in checkMap, updates its icon and
	 * recounts the ticked rows.
	 */
	class MyHandleOnTdBtnClick implements PositionAdapter.HandleOnTdBtnClick {

		@Override
		public void excute(JSONObject data, View view) {
			String lId = JsonUtil.getString(data, "lId");
			String strCount;
			ImageView imgTd = (ImageView) view.findViewById(R.id.imgTd);
			// strTag is read once before either check, so after the first branch flips the value
			// the second check still sees the old one and only one branch runs.
			if (checkMap.containsKey(lId)) {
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
			// Counts every "check_yes" value, including rows loaded by earlier pages; zero shows
			// the bare "投递" label.
			int count = 0;
			for (String s : checkMap.values()) {
				if (s.equals("check_yes")) {
					count++;
				}
			}
			strCount = String.valueOf(count);
			if (strCount.equals("0")) {
				mViewTd.setText("投递");
			} else {
				mViewTd.setText("投递" + strCount);
			}

		}

	}

	/**
	 * Share button on a row: shares the item's URL, using its title as both title and text.
	 */
	class MyHandleOnShareBtnClick implements PositionAdapter.HandleOnShareBtnClick {

		@Override
		public void excute(JSONObject data) {
			selectData = data;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShareOther(strSharedUrl, strTitle, strText);
		}

	}

	/**
	 * The adapter's item is checked for null before use; a tap opens the detail page, updates the
	 * row through the adapter and reports a view in the background.
	 */
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getAdapter().getItem(position) != null) {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(
						position);
				toInfoDetailFragment(data);

				mAdapter.onItemClickUpdateUI(view, data);

				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName",
						JsonUtil.getString(data, "strSchoolName"));

				new HandleDataClickTask().execute(params);

			}

		}
	}

	/**
	 * Reports one view of an item to addViewCount.m; the reply is ignored, since there is no
	 * onPostExecute.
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
			mapParams.put("strSchoolName",
					JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}

	}

	/**
	 * Runs on the looper of the thread that created it and passes worker results to the matching
	 * UI method; MSG_HANDLE_DELAY starts a fresh list load.
	 */
	class LocalHandler extends Handler {
		public static final int MSG_GET_RESUME_LIST = 0;
		public static final int MSG_HANDLE_CHECK_PERFECT = 1;
		public static final int MSG_HANDLE_SEND_RESUME = 2;
		public static final int MSG_HANDLE_DELAY = 3;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_RESUME_LIST: {
				handleGetResumeList(msg.getData());
				break;
			}
			case MSG_HANDLE_CHECK_PERFECT: {
				handleCheckPerfect(msg.getData());
				break;
			}
			case MSG_HANDLE_SEND_RESUME: {
				handleSendResume(msg.getData());
				break;
			}
			case MSG_HANDLE_DELAY: {
				getDataList();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	/**
	 * Loads the first page, replacing whatever was loaded before; tick state in checkMap is kept
	 * across reloads because it is keyed by lId.
	 */
	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The keyword is read from the edit box before the background work starts, so typed
			// text always wins over the argument value.
			strKeyword = clearEditText.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Resets paging and starts a new array; the adapter keeps showing the old array until
			// onPostExecute hands it the new one.
			nPageIndex = 0;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			JSONObject jsonResult = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL
					+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			// Always page 0 here; the school, keyword and location parameters are added only when
			// present.
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			String strSchoolName = ApplicationController.getInstance()
					.getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			if (!StringUtil.isEmpty(strKeyword)) {
				mapParams.put("strKeyword", strKeyword);
			}
			String strLocation = getSelectedHotCity(selectedHotCity);
			if (strLocation != null) {
				mapParams.put("strLocation", strLocation);
			}
			jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,
					mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading();
			// NSTATE 0 with items shows the list and moves to page 1; with no items it shows the
			// empty view; 99999 shows the no-network view; other codes show a toast over the
			// current view.
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() != 0) {
					hiddenNowork();
					hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaList);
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
			// The adapter is created on the first result and reused afterwards with the new data
			// and the current checkMap.
			if (actualListView.getAdapter() == null) {
				mAdapter = new PositionAdapter(mRootView.getContext(), jaData,
						checkMap);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			// Ends the pull animation and turns pulling back on, which onRefresh turned off.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	/**
	 * Appends the next page to jaData without resetting it; failures only show a toast and leave
	 * the loaded list as it is.
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			strKeyword = clearEditText.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject jsonResult = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL
					+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			// Uses the current page index: after one page it asks for page 1, and it moves to 2
			// only if that page has items, so an empty page is asked for again next time.
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			if (!StringUtil.isEmpty(strKeyword)) {
				mapParams.put("strKeyword", strKeyword);
			}
			String strSchoolName = ApplicationController.getInstance()
					.getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			String strLocation = getSelectedHotCity(selectedHotCity);
			if (strLocation != null) {
				mapParams.put("strLocation", strLocation);
			}
			jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,
					mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() != 0) {
					JsonUtil.appendJSONArray(jaData, jaList);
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
			// Creates the adapter if no first-page load has bound one yet; otherwise it refreshes
			// the existing one.
			if (actualListView.getAdapter() == null) {
				mAdapter = new PositionAdapter(mRootView.getContext(), jaData,
						checkMap);
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.setHandleOnTdBtnClick(new MyHandleOnTdBtnClick());
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.setCheckMap(checkMap);
				mAdapter.notifyDataSetChanged();
			}
			// Same reset as GetDataTask, so the next pull is allowed.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

}
