/*
 * Shows a pull-to-refresh list of campus recruitment postings, filtered by a typed keyword, the
 * user's school and an optional selected province. When the fragment becomes visible, it reads the
 * keyword and province from its arguments, and a 500 ms delayed handler message then starts
 * GetDataTask. GetDataTask resets paging and fetches page 0. Pulling up runs GetNextTask, which
 * appends the next page into the same jaData array and nPageIndex counter. Tapping a row opens a
 * reused detail fragment and reports a view count, the adapter's buttons add an attention entry or
 * share, and pressing Enter also records the keyword in a recent-search history kept in shared
 * preferences.
 */
package com.lanlevio.zskd.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.KeyboardUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.info.fragment.HotCityFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.welcome.adapter.CampusRecrOutAdapter;
import com.lanlevio.zskd.welcome.fragment.RecruitmentDetailFragment;
import com.lanlevio.zskd.widget.ClearEditText;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultRecruitmentFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {
	/**
	 * Log tag used by the background tasks.
	 */
	public String TAG = "SearchResultRecruitmentFragment";
	private PullToRefreshListView mPullRefreshListView;
	private ClearEditText clearEditText;
	private String strKeyword = null;
	/**
	 * Maps view ids inside a list row to the JSON field each one shows; it is handed to the
	 * adapter when the adapter is first created.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Index of the next page to request. GetDataTask resets it to 0 and each non-empty result
	 * increments it, so after the first load it is 1 and GetNextTask asks for page 1.
	 */
	private int nPageIndex = 0;
	/**
	 * Rows from every page loaded since the last refresh, shared by both tasks and passed to the
	 * adapter.
	 */
	private JSONArray jaData = null;
	private String strSchoolName = null;
	/**
	 * Info type sent with every request and also used as the attention type and statistics tag.
	 */
	private String INFO_TYPE = "CampusRecr";
	private ListView actualListView = null;
	private CampusRecrOutAdapter mAdapter = null;
	/**
	 * Row last acted on by the attention or share button; AttentionTask is started with it.
	 */
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	/**
	 * Province chosen from the arguments or the city picker; getSelectedHotCity turns it into the
	 * strLocation request parameter.
	 */
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	/**
	 * Set just before opening the city picker, so the next onFragmentVisible keeps the picked city
	 * and the typed keyword instead of reloading both from the arguments.
	 */
	Boolean isToHotCity = false;
	private String strLocation = null;
	private RecruitmentDetailFragment mRecruitmentDetailFragment = null;
	private HotCityFragment mHotCityFragment = null;
	private String strGetHotData = null;
	private View mViewCancel;
	/**
	 * Created in initService during onCreateView, so delayed messages are handled on the thread
	 * that built the view.
	 */
	private LocalHandler mHandler = null;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = getLayoutInflater(savedInstanceState).inflate(
				2130903244, null);
		setZIndex(2);
		// initService must run before onFragmentVisible, which posts to mHandler; initViewPage
		// needs mRootView from the inflate above.
		initService();
		initView();
		initViewPage();
		return mRootView;
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		if (isToHotCity) {
			isToHotCity = false;
		} else {
			// Only a hot-city entry whose strType is "province" is applied; any other value leaves
			// selectedHotCity and the address label as they were.
			strGetHotData = getArguments().getString("selectedHotCity");
			JSONObject getHotData = JsonUtil.newJSON(strGetHotData);
			if (getHotData != null) {
				if (getHotData.has("strType")) {
					if (JsonUtil.getString(getHotData, "strType").equals(
							"province")) {
						String strLocation = JsonUtil.getString(getHotData,
								"strItemName");
						txtAddress.setText(strLocation);
						selectedHotCity = getHotData;
					}
				}
			}
			// The keyword goes into the edit box because the tasks read the keyword from the box
			// in onPreExecute, not from this field.
			strKeyword = getArguments().getString("strKeyword");
			clearEditText.setText(strKeyword);
		}
		// The loading view shown here is hidden by whichever task's onPostExecute runs next; the
		// fetch itself starts 500 ms later via MSG_HANDLE_DELAY.
		showLoading();
		Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
		mHandler.sendMessageDelayed(message, 500);
	}

	public void initView() {
		mViewNoNetWork = mRootView.findViewById(R.id.btnImport);
		mViewNoInfo = mRootView.findViewById(R.id.viewParent);
		mViewContent = mRootView.findViewById(R.id.block6);
		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		shareUtil = new ShareUtil(getActivity());
		mViewCancel = mRootView.findViewById(R.id.btnCancel);
		mViewCancel.setOnClickListener(onViewClickListener);
		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		clearEditText = (ClearEditText) mRootView
				.findViewById(R.id.filter_edit);
		clearEditText.setOnKeyListener(onKeyListener);
		if (ApplicationController.getInstance().hasToken()) {
			JSONObject jsonUser = ApplicationController.getInstance()
					.getJobHunter();
			if (jsonUser != null) {
				strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}
		// Row view id to JSON field pairs consumed by the adapter when it binds each posting.
		mMapLayout.put(R.id.edtPosition, "strTitle");
		mMapLayout.put(R.id.viewHideBanner, "strBeginTime");
		mMapLayout.put(R.id.edtNature, "strAddress");
		mMapLayout.put(R.id.viewOutBg, "dtCreateTime");
		mMapLayout.put(R.id.txtAddress, "nViewCount");
	}

	public void initViewPage() {
		mViewAddress = mRootView
				.findViewById(R.id.recruitment_search_address_layout);
		txtAddress = (TextView) mRootView.findViewById(R.id.edtNature);
		mViewAddress.setOnClickListener(onViewClickListener);
		mPullRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.btnExitLogin);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(int currMode) {
						// Pulling stays disabled until onPostExecute re-enables it, so a gesture
						// cannot start a second task while one is running.
						mPullRefreshListView.setPullToRefreshEnabled(false);
						// Mode 1 reloads from page 0; mode 2 appends the next page.
						if (currMode == 1) {
							// 刷新操作
							new GetDataTask().execute();
						} else if (currMode == 2) {
							// 加载操作
							new GetNextTask().execute();
						}
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController
				.getStateListDrawable());
	}

	public void initService() {
		mHandler = new LocalHandler();
	}

	/**
	 * The detail fragment is created and registered once, then reused: each call overwrites the
	 * same argument keys, and strText carries the title again.
	 */
	public void toRecruitmentDetailFragment(JSONObject data) {
		String strSharedUrl = JsonUtil.getString(data, "strURL");
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strText = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
		if (mRecruitmentDetailFragment == null) {
			mRecruitmentDetailFragment = new RecruitmentDetailFragment();
			mRecruitmentDetailFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mRecruitmentDetailFragment);
			mRecruitmentDetailFragment
					.setArguments(new Bundle());
		}
		mRecruitmentDetailFragment.setZIndex(2);
		mRecruitmentDetailFragment.getArguments().putString(
				"strSharedUrl",
				strSharedUrl);
		mRecruitmentDetailFragment.getArguments().putString("strTitle",
				strTitle);
		mRecruitmentDetailFragment.getArguments().putString("strText", strText);
		mRecruitmentDetailFragment.getArguments().putString("strUrl", strUrl);
		mRecruitmentDetailFragment.getArguments().putString("data",
				data.toString());
		OnInfoClick(mRecruitmentDetailFragment, this);
	}

	/**
	 * Like the detail page, the picker is created once and reused; only its "type" argument
	 * changes per call.
	 */
	public void showHotCitySelcet(String strInfoType) {
		if (mHotCityFragment == null) {
			mHotCityFragment = new HotCityFragment();
			mHotCityFragment.setBackFragment(this);
			mHotCityFragment.setOnSelectedListener(this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mHotCityFragment);
			mHotCityFragment.setArguments(new Bundle());
		}
		mHotCityFragment.setZIndex(2);
		mHotCityFragment.getArguments().putString("type", strInfoType);
		OnInfoClick(mHotCityFragment, this);
	}

	/**
	 * Returns the entry's strItemCode, or null when there is no selection or it lacks strType; a
	 * null result means the request omits strLocation.
	 */
	public String getSelectedHotCity(JSONObject jsonLocaition) {
		if (jsonLocaition == null || !jsonLocaition.has("strType")) {
			return null;
		}
		String strCode = JsonUtil.getString(jsonLocaition, "strItemCode");
		return strCode;
	}

	/**
	 * The label shows the item name only for province entries; a null or non-province selection
	 * shows the fixed no-restriction text. Either way the list reloads at once.
	 */
	public void onHotCitySelected(JSONObject jsonLocation) {
		selectedHotCity = jsonLocation;
		String strLocation = "不限";
		if (jsonLocation != null) {
			if (jsonLocation.has("strType")) {
				if (JsonUtil.getString(jsonLocation, "strType").equals(
						"province")) {
					strLocation = JsonUtil.getString(jsonLocation, "strItemName");
				}
			}
		}
		txtAddress.setText(strLocation);
		getDataList();
	}

	public void setAddress(String strLocation) {
		txtAddress.setText(strLocation);
	}

	private void addAttention() {
		// Without a login token only a toast is shown; otherwise a statistics event is counted and
		// AttentionTask runs on selectData.
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			ToastUtil.toShowMsg("请先登录");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", INFO_TYPE);
		UMengUtil.statisticsCountMap(getActivity(),
				"1000002", map);
		new AttentionTask().execute(selectData);
	}

	public void getDataList() {
		new GetDataTask().execute();
	}

	@Override
	public void onHotCitySelected(String strInfoType, JSONObject location) {
		// The picker's info type is ignored; only the location is used.
		onHotCitySelected(location);
	}

	public void toRefresh() {
		// When offline this only toasts and leaves the no-network view showing; otherwise it
		// restores the content, shows loading and reloads after 500 ms.
		boolean isConnected = NetUtil.isNetworkConnected(getActivity());
		if (!isConnected) {
			ToastUtil.toShowMsg("网络异常，请检测网络状况");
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

	public void toNoDataRefresh() {
		hiddenNoInfo();
		showLoading();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getDataList();
			}
		}, 500);

	}

	public void showNowork() {
		// Each show/hidden pair swaps one overlay with mViewContent: showing the overlay hides the
		// content, and hiding it shows the content again.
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

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on the Enter key's release and consumes it by returning true; any other
			// key returns false so the edit box still handles it.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				KeyboardUtil.hideKeyboard(getActivity(), clearEditText);
				String strKeyword = clearEditText.getText().toString();
				// Both branches reload the list; only a non-empty keyword is recorded. The length
				// check uses the untrimmed text, so a keyword of only spaces is recorded, though
				// the request trims it away.
				if (strKeyword.length() <= 0) {
					getDataList();
				} else {
					getDataList();
					String sharerecExistence = SharedPreferencesUtil
							.getSharePreference(getActivity(), "search2",
									"SearchFragment");
					// With a stored history, the keyword is deserialized out, any earlier copy is
					// removed, and it is pushed to the front, dropping the last item when five
					// remain. Example: [a,b,c,d,e] plus c gives [c,a,b,d,e]; plus f gives
					// [f,a,b,c,d].
					if (!sharerecExistence.equals("")) {
						LinkedList<String> previous = null;
						try {
							previous = SharedPreferencesUtil
									.String2SceneList(sharerecExistence);
							int previousNum = previous.size();
							int indexPREP = -1;
							// Keeps the last matching index, so only one copy of a duplicated
							// keyword is removed.
							for (int i = 0; i < previousNum; i++) {
								String strValue = previous.get(i);
								if (strValue.equals(strKeyword)) {
									indexPREP = i;
								}
							}
							if (indexPREP != -1) {
								previous.remove(indexPREP);
							}
							if (previous.size() < 5) {
								previous.addFirst(strKeyword);
							} else {
								previous.remove(previous.size() - 1);
								previous.addFirst(strKeyword);
							}
							String str = SharedPreferencesUtil
									.SceneList2String(previous);
							SharedPreferencesUtil.setSharePreference(
									getActivity(), "search2", str,
									"SearchFragment");
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// With no stored history, a new one is started holding only this keyword.
						LinkedList<String> result = new LinkedList<String>();
						if (result.size() < 10) {
							result.addFirst(strKeyword);
						} else {
							result.remove(result.size() - 1);
							result.addFirst(strKeyword);
						}
						try {
							String str = SharedPreferencesUtil
									.SceneList2String(result);
							SharedPreferencesUtil.setSharePreference(
									getActivity(), "search2", str,
									"SearchFragment");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			}
			return false;
		}
	};

	View.OnClickListener onViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.viewParent:
				toNoDataRefresh();
				break;
			case R.id.btnImport:
				toRefresh();
				break;
			case R.id.recruitment_search_address_layout:
				// The flag must be set before the picker opens so that returning to this fragment
				// skips reloading from the arguments.
				isToHotCity = true;
				showHotCitySelcet(INFO_TYPE);
				break;
			case R.id.btnCancel:
				// Leaves the search results and shows the fragment this one was opened from.
				FragmentMainActivity.getInstance().showPage2Fragment(
						getBackFragment(), SearchResultRecruitmentFragment.this);
				break;
			}
		}

	};

	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;
		public static final int MSG_HANDLE_ACCOUNT = 1;

		@Override
		public void handleMessage(Message msg) {
			// Only MSG_HANDLE_DELAY triggers work; MSG_HANDLE_ACCOUNT and any other code are
			// ignored.
			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				getDataList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 记录用户点击行为
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");

			// The tapped row's params are built by OnPtlItemClickListener. The request takes lId
			// and strSchoolName from them, uses INFO_TYPE for the type, and returns the params
			// unchanged with no post-processing.
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL
					+ "/addViewCount.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put(
					"strSchoolName",
					JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);

			return data;
		}

	}

	/**
	 * 招聘信息列表点击事件，跳转招聘详情
	 */
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions whose adapter item is null are ignored; otherwise the detail page opens,
			// the adapter updates the tapped row's look, and a view-count report is sent in the
			// background.
			if (parent.getAdapter().getItem(position) != null) {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(
						position);
				toRecruitmentDetailFragment(data);
				mAdapter.onItemClickUpdateUI(view, data);

				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(
						params,
						"strSchoolName",
						JsonUtil.getString(data, "strSchoolName"));
				new HandleDataClickTask().execute(params);
			}
		}

	}

	class AttentionTask extends AsyncTask<JSONObject, Void, Void> {

		@Override
		protected Void doInBackground(JSONObject... params) {
			// The attention is first recorded through AttentionService with the whole row JSON as
			// its intro, then posted to the server with the same values.
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strIntro = params[0].toString();
			AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId,
					strIntro);

			String strURL = ApplicationController.SERVER_URL
					+ "/addAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", INFO_TYPE);
			postParams.put("strIntro", params[0].toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, postParams);
			System.out.println(jsonResult);
			// NSTATE 0 means the entry was added to the schedule and 1 means it was already there;
			// any other state goes to the shared error handler.
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				ToastUtil.toShowMsg("加入日程成功");
			} else if (state == 1) {
				ToastUtil.toShowMsg("已加入日程");
			} else {
				ApplicationController.showDataError(state);
			}
			return null;
		}

	}

	// 点击关注
	class MyHandleOnAttentionBtnClick implements
			CampusRecrOutAdapter.HandleOnAttentionBtnClick {
		@Override
		public void excute(JSONObject data) {
			selectData = data;
			addAttention();
		}

	}

	class MyHandleOnShareBtnClick implements
			CampusRecrOutAdapter.HandleOnShareBtnClick {

		@Override
		public void excute(JSONObject data) {
			selectData = data;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShareOther(strSharedUrl, strTitle, strText);
		}

	}

	// 加载最新招聘信息列表
	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

		public GetDataTask() {
			super();
		}

		// 设置预装载
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			strKeyword = clearEditText.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Runs on the background thread. It resets paging and replaces jaData with an empty
			// array, so a refresh discards every previously loaded page.
			nPageIndex = 0;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL
					+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			// Always "0" here because of the reset above.
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			String strSchoolName = ApplicationController.getInstance()
					.getSchoolName();
			// School, keyword and location are sent only when present, so an empty keyword and no
			// selected province give an unfiltered list.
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
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {

			hiddenLoading();
			// NSTATE 0 with rows appends them and advances the page; 0 with no rows shows the
			// no-info view; 99999 shows the no-network view; any other positive state toasts the
			// server's RESULT_TEXT; a negative state toasts a busy message.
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
				ToastUtil.toShowMsg(strMsg);
			} else {
				hiddenNowork();
				hiddenNoInfo();
				ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
			}

			// The adapter is created on the first completed load by either task; later loads pass
			// it the current jaData and redraw.
			if (actualListView.getAdapter() == null) {
				mAdapter = new CampusRecrOutAdapter(mRootView.getContext(),
						jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			// Ends the refresh animation and re-enables the pulling that onRefresh disabled.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	// 加载下一页招聘信息列表
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {

		public GetNextTask() {
			super();
		}

		// 设置预装载
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reads the box the same way as GetDataTask, so text edited without pressing Enter
			// also filters the next page.
			strKeyword = clearEditText.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String loginURL = ApplicationController.SERVER_URL
					+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			// After two non-empty pages since the last refresh this is 2. An empty or failed page
			// does not advance it, so pulling again requests the same page.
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
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {

			hiddenLoading();
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// Unlike a refresh, outcomes here only produce toasts; rows already loaded stay in the
			// list and the overlay views are not touched.
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() != 0) {
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				} else {
					ToastUtil.toShowMsg("没有更多的数据了");
				}
			} else if (nState == 99999) {
				ToastUtil.toShowMsg("网络异常，请稍候重试...");
			} else if (nState > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			} else {
				ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
			}
			// Same lazy adapter setup as GetDataTask, for when the first completed load is a
			// next-page request.
			if (actualListView.getAdapter() == null) {
				mAdapter = new CampusRecrOutAdapter(mRootView.getContext(),
						jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}
}
