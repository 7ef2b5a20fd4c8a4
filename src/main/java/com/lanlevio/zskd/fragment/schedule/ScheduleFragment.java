/*
 * Shows an on-site recruitment schedule made of a calendar above a list, filled from the user's
 * attention list on the server. Each time the fragment becomes visible, GetDataTask fetches the
 * list, keeps only campus-recruitment entries in jaData, binds them to the adapter and gives the
 * calendar a per-day count of entries. Tapping a calendar day narrows the list to entries starting
 * that day. Tapping a row opens a shared detail fragment and reports a view count. Long-pressing a
 * row offers a delete that calls the server and then reloads. The placeholder views for no network
 * and no info are switched by the four show/hide helpers according to the server's state code.
 */
package com.lanlevio.zskd.fragment.schedule;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.clander.CalendarView;
import com.lanlevio.zskd.clander.ClickDataListener;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.RecruitmentDetailFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.widget.ClearEditText;
import com.lanlevio.zskd.widget.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment {
	public String TAG = "ScheduleFragment";
	/**
	 * Pairs each row view id with the JSON key whose value belongs in it; handed to the adapter
	 * through setMapLayout when the adapter is first created.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	private ClearEditText clearEditText;
	private int nPageIndex = 0;
	/**
	 * Campus-recruitment entries from the latest load; null until the first load starts, then
	 * replaced by a fresh array on every load, and read by the calendar filter and the per-day
	 * count.
	 */
	private JSONArray jaData = null;
	private String strSchoolName = null;
	private String INFO_TYPE = "CampusRecr";
	private ListViewForScrollView actualListView = null;
	private ScheduleAdapter mAdapter = null;
	private View mViewCancel;
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	Boolean isToHotCity = false;
	CalendarView calendarview = null;
	private String strLocation = null;
	private PullToRefreshScrollView ptlScrollView = null;
	private LinearLayout mViewGroup = null;
	public View mContentView = null;
	/**
	 * Entries matching the last tapped calendar day; rebuilt from jaData on each tap.
	 */
	public JSONArray JaSelecteData = null;
	private RecruitmentDetailFragment mRecruitmentDetailFragment = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		mRootView = this.getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_schedule, null);
		//设置标题
		setTitle("现场招聘日程");

		// Order matters: initView needs mRootView for the loading view and creates mContentView,
		// which initViewPage then places inside the pull-to-refresh scroll view.
		initService();
		initView();
		initViewPage();
		return mRootView;
	}

	public void initService() {

	}

	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	public void initView() {


		mContentView = this.getActivity().getLayoutInflater()
				.inflate(R.layout.internal_schedule_main, null);

		mViewNoNetWork = mContentView.findViewById(R.id.no_network);
		mViewNoInfo = mContentView.findViewById(R.id.no_info);
		mViewContent = mContentView.findViewById(R.id.viewCottent);


		//检查网络
		mViewNoNetWork.setOnClickListener(onViewClickListener);

		mViewGroup = (LinearLayout) mContentView
				.findViewById(R.id.linearLayout1);
		this.mViewLoading = mRootView.findViewById(R.id.loading);
		shareUtil = new ShareUtil(getActivity());

		// Row views and the JSON key each one shows: title, begin time, address and view count.
		mMapLayout.put(R.id.txtTitle, "strTitle");
		mMapLayout.put(R.id.txtPublishTime, "strBeginTime");
		mMapLayout.put(R.id.txtAddress, "strAddress");
		mMapLayout.put(R.id.txtViewCount, "nViewCount");

		calendarview = (CalendarView) mContentView
				.findViewById(R.id.calendarview);
		// On a day tap, keeps the entries whose begin time parses to the same instant as the
		// chosen year-month-day and shows only those. Nothing happens before the first load has
		// created jaData.
		calendarview.setClickDataListener(new ClickDataListener() {

			@Override
			public void clickData(String year, String month, String day) {
				JaSelecteData = new JSONArray();
				if (jaData != null) {
					for (int i = 0; i < jaData.length(); i++) {
						JSONObject data = JsonUtil.getItemByIndex(jaData, i);
						String strJsonItem = JsonUtil.getString(data, "strIntro");
						JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
						String strBeginTime = JsonUtil.getString(jsonData,
								"strBeginTime");
						// An entry without a begin time, or one that fails to parse, ends the
						// scan, so the entries after it are not checked for that day.
						if (StringUtil.isEmpty(strBeginTime))
							break;
						strBeginTime = StringUtil.getTimeByStyle(strBeginTime);

						Date data1 = strToDateLong(strBeginTime);
						if (data1 == null)
							break;
						strBeginTime = year + "-" + month + "-" + day;
						Date data2 = strToDateLong(strBeginTime);
						if (data2 == null)
							break;
						if (data1.getTime() == data2.getTime()) {
							JaSelecteData.put(data);
						}
					}
					if (mAdapter != null) {
						mAdapter.updateDatas(JaSelecteData);
						mAdapter.notifyDataSetChanged();
					}
					// An empty match still replaces the list, so the user sees an empty list along
					// with the toast.
					if (JaSelecteData != null && JaSelecteData.length() == 0)
						ToastUtilDialog.getInstance().toShowMsg("当天没有日程信息",
								getActivity());

				}
			}
		});

	}

	/**
	 * Parses a date in year-month-day form with dash separators into a Date at the start of that
	 * day. One-digit parts are zero-padded first, so a month of 3 becomes 03. It returns null on
	 * empty input, on anything other than three parts, on a year that is not four characters long,
	 * or when SimpleDateFormat cannot parse the padded text, because parse with a ParsePosition
	 * returns null instead of throwing.
	 */
	public static Date strToDateLong(String strDate) {
		Date date = null;
		if (!StringUtil.isEmpty(strDate)) {
			String[] alDate = strDate.split("-");
			if (alDate.length != 3)
				return date;
			String year = alDate[0];
			if (year.length() != 4)
				return date;
			String month = alDate[1];
			String day = alDate[2];
			if (month.length() < 2)
				month = "0" + month;
			if (day.length() < 2)
				day = "0" + day;
			strDate = year + "-" + month + "-" + day;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);
			date = formatter.parse(strDate, pos);
		}
		return date;

	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// isFormDetail is set when a row opens the detail page, so coming back from it skips
		// exactly one reload and keeps the list and its state as they were.
		if (!isFormDetail) {
			showLoading();
			new GetDataTask().execute();
		}else {
			isFormDetail = false;
		}

	}

	/**
	 * True once any load has started, because doInBackground assigns a new array to jaData before
	 * the request returns.
	 */
	public boolean isLoadedData() {
		return jaData != null;
	}

	public void initViewPage() {


		ptlScrollView = (PullToRefreshScrollView) mRootView
				.findViewById(R.id.ptlScrollView);
		ptlScrollView.getRefreshableView().addView(mContentView);
		ptlScrollView.getRefreshableView().smoothScrollTo(0, 0);
		// Pull-to-refresh stays off until the first load completes; onPostExecute turns it on.
		ptlScrollView.setPullToRefreshEnabled(false);
		ptlScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int currMode) {
				// Only refresh mode 1 triggers a reload; other modes are ignored.
				if (currMode == 1) {
					new GetDataTask().execute();
				}
			}
		});

		actualListView = (ListViewForScrollView) mContentView
				.findViewById(R.id.listview);
		actualListView.setFocusable(false);

		OnPtlItemClickListener listener = new OnPtlItemClickListener();

		actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController
				.getStateListDrawable());

		// Long presses on the list open the delete menu built in onCreateContextMenu.
		registerForContextMenu(actualListView);

	}

	/**
	 * Opens the detail page for the tapped row. If the row's strIntro text parses, it also updates
	 * that row through the adapter and reports a view, taking the id and school name from the
	 * parsed intro, not from the outer row object.
	 */
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (parent.getAdapter().getItem(position) == null)
				return;

			JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
			toRecruitmentDetailFragment(data);
			String strJsonItem = JsonUtil.getString(data, "strIntro");
			JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
			if (jsonData != null) {
				mAdapter.onItemClickUpdateUI(view, data);
				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(jsonData, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName",
						JsonUtil.getString(jsonData, "strSchoolName"));
				new HandleDataClickTask().execute(params);
			}
		}
	}

	private Boolean isFormDetail = false;
	/**
	 * Creates the detail fragment on first use and registers it with the main activity once; later
	 * taps reuse it and overwrite the same argument keys. The title fills both strTitle and
	 * strText, and strURL fills both URL arguments.
	 */
	public void toRecruitmentDetailFragment(JSONObject data) {
		isFormDetail = true;
		String strJsonItem = JsonUtil.getString(data, "strIntro");
		JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
		String strSharedUrl = JsonUtil.getString(jsonData, "strURL");
		String strTitle = JsonUtil.getString(jsonData, "strTitle");
		String strText = JsonUtil.getString(jsonData, "strTitle");
		String strUrl = JsonUtil.getString(jsonData, "strURL");

		if (mRecruitmentDetailFragment == null) {
			mRecruitmentDetailFragment = new RecruitmentDetailFragment();
			mRecruitmentDetailFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mRecruitmentDetailFragment);
			mRecruitmentDetailFragment.setArguments(new Bundle());
		}
		mRecruitmentDetailFragment.setZIndex(1);
		mRecruitmentDetailFragment.getArguments().putString("strSharedUrl",
				strSharedUrl);
		mRecruitmentDetailFragment.getArguments().putString("strTitle",
				strTitle);
		mRecruitmentDetailFragment.getArguments().putString("strText", strText);
		mRecruitmentDetailFragment.getArguments().putString("strUrl", strUrl);
		mRecruitmentDetailFragment.getArguments().putString("data",
				strJsonItem.toString());
		this.OnInfoClick(mRecruitmentDetailFragment, this);
	}

	/**
	 * Loads the attention list. The work thread resets nPageIndex and jaData, so a reload replaces
	 * the data instead of appending to the previous result.
	 */
	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			nPageIndex = 0;
			jaData = new JSONArray();

			Log.e(TAG, "doInBackground");

			String loginURL = ApplicationController.SERVER_URL
					+ "/getAttentionList.m";

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL);

			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading();
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");

			// NSTATE 0 is success, 99999 shows the no-network view, any other positive value shows
			// the server's RESULT_TEXT, and anything else, including a missing or failed response,
			// shows the busy message. In every case the adapter is refreshed from jaData.
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				JSONArray jaNewList = new JSONArray();
				if (jaList.length() == 0) {
					// The show/hide helpers each set mViewContent as well, so order matters:
					// showNoInfo runs last here and leaves the content hidden.
					hiddenNowork();
					showNoInfo();
				} else {
					hiddenNowork();
					hiddenNoInfo();
					for (int i = 0; i < jaList.length(); i++) {
						JSONObject jsonItem = JsonUtil
								.getItemByIndex(jaList, i);
						String strType = JsonUtil.getString(jsonItem,
								"strInfoType");
						// Only entries whose strInfoType is CampusRecr are kept; other kinds of
						// attention are dropped.
						if (strType != null
								&& strType.equals("CampusRecr")) {
							jaNewList.put(jsonItem);
						}
					}
					JsonUtil.appendJSONArray(jaData, jaNewList);

					nPageIndex++;
				}
			} else if (nState == 99999) {
				hiddenNoInfo();
				showNowork();
			} else if (nState > 0) {
				hiddenNoInfo();
				hiddenNowork();
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance()
						.toShowMsg(strMsg, getActivity());
			} else {
				hiddenNowork();
				hiddenNoInfo();
				ToastUtilDialog.getInstance().toShowMsg(
						"服务器繁忙，请稍候重试...", getActivity());
			}
			// The adapter and its button handlers are created once; later loads just swap in the
			// new jaData.
			if (actualListView.getAdapter() == null) {
				mAdapter = new ScheduleAdapter(mRootView.getContext(), jaData);

				mAdapter.setMapLayout(mMapLayout);
				// 加入关注按钮点击事件监听
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());

				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			ptlScrollView.onRefreshComplete();
			ptlScrollView.setPullToRefreshEnabled(true);

			// Builds the calendar's per-day counts keyed by the day's start time in milliseconds,
			// stored as text. With two entries on one day and one on another, that produces two
			// keys with counts of 2 and 1.
			HashMap<String, String> infoMap = new HashMap<String, String>();

			for (int i = 0; i < jaData.length(); i++) {
				JSONObject data = JsonUtil.getItemByIndex(jaData, i);
				String strJsonItem = JsonUtil.getString(data, "strIntro");
				JSONObject jsonData = JsonUtil.newJSON(strJsonItem);
				String strPublishTime = JsonUtil.getString(jsonData,
						"strBeginTime");
				// Like the day filter, an entry with no usable begin time stops the counting, so
				// later entries are left out of the calendar.
				if (StringUtil.isEmpty(strPublishTime))
					break;
				// Only the part before the first space is parsed, so any time-of-day suffix on the
				// begin time is ignored.
				strPublishTime = strPublishTime.split(" ")[0];
				Date data1 = strToDateLong(strPublishTime);
				if (data1 == null)
					break;
				long time = data1.getTime();
				String strNewTime = String.valueOf(time);

				if (infoMap.containsKey(strNewTime)) {
					String count = infoMap.get(strNewTime);
					int intCount = Integer.parseInt(count);
					infoMap.put(strNewTime, String.valueOf(intCount + 1));
				} else {
					infoMap.put(strNewTime, String.valueOf(1));
				}

			}
			calendarview.setMapData(infoMap);

			// The list is measured from its children and 337dp is added for the content above it.
			// The total becomes the fixed height of the container inside the scroll view so that
			// everything scrolls together.
			int height = ListViewForScrollView
					.getListViewHeightBasedOnChildren(actualListView)
					+ DensityUtil.dip2px(getActivity(), 337.0F);
			if (height != 0) {
				mViewGroup.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				mViewGroup.getLayoutParams().height = height;
			}

			super.onPostExecute(jsonResult);
		}
	}

	//添加关注点击事件监听
	class MyHandleOnAttentionBtnClick implements
			ScheduleAdapter.HandleOnAttentionBtnClick {

		@Override
		public void excute(JSONObject data) {
			// The row goes into selectData before addAttention runs.
			selectData = data;
			addAttention();
		}
	}

	// 加入日程并上报服务器
	class AttentionTask extends AsyncTask<JSONObject, Void, Void> {
		@Override
		protected Void doInBackground(JSONObject... params) {
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strIntro = params[0].toString();
			AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);

			String strURL = ApplicationController.SERVER_URL
					+ "/addAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", INFO_TYPE);
			postParams.put("strIntro", params[0].toString());
			int state = JsonUtil.getInt(VolleyUtil.getInstance().sendRequest(
					strURL, postParams), "NSTATE");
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

	//上报点击次数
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

	//分享按钮点击事件监听
	class MyHandleOnShareBtnClick implements
			ScheduleAdapter.HandleOnShareBtnClick {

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
	 * Without a login token this only asks the user to log in. With one, it records an analytics
	 * count event tagged with the info type and shows the added message.
	 */
	private void addAttention() {

		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			ToastUtilDialog.getInstance().toShowMsg("请先登录", getActivity());
			return;
		} else {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", INFO_TYPE);
			UMengUtil.statisticsCountMap(getActivity(), "1000002", map);
			ToastUtilDialog.getInstance().toShowMsg("已加入日程，长按可删除", getActivity());
		}

	}

	/**
	 * Any params are passed on to GetDataTask, which does not read them.
	 */
	public void getDataList(JSONObject... params) {
		new GetDataTask().execute(params);
	}

	// add contextmenu menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The ListView is stored as the item's action view so that onContextItemSelected can get
		// back to the list and its adapter.
		if (v instanceof ListView) {
			menu.setHeaderTitle("操作");
			MenuItem item = menu.add(0, 1, 0, "删除");
			item.setActionView(v);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ListView listView = (ListView) item.getActionView();
		if (item.getActionView() instanceof ListView) {

			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// Two ids go to the delete task: lId from the outer row is sent to the server, and
			// strId from the parsed strIntro is used to remove the local copy.
			int position = menuInfo.position;
			JSONObject data = (JSONObject) listView.getAdapter().getItem(
					position);
			String strJsonItem = JsonUtil.getString(data, "strIntro");
			JSONObject json = JsonUtil.newJSON(strJsonItem);
			String strId = JsonUtil.getString(json, "lId");
			String lId = JsonUtil.getString(data, "lId");

			JSONObject params = new JSONObject();
			JsonUtil.put(params, "lId", lId);
			JsonUtil.put(params, "strId", strId);
			new DeleteAttentionTask().execute(params);
		}
		return super.onContextItemSelected(item);
	}

	// 取消关注
	class DeleteAttentionTask extends AsyncTask<JSONObject, Void, JSONObject> {
		String strId = null;

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String lId = JsonUtil.getString(params[0], "lId");
			strId = JsonUtil.getString(params[0], "strId");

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
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			// Only a successful delete clears the local attention and reloads the list; on failure
			// the list stays as it was.
			if (state == 0) {
				ToastUtilDialog.getInstance().toShowMsg("删除成功",
						getActivity());
				AttentionService.getInstance().removeAttention(INFO_TYPE, strId);
				new GetDataTask().execute();
			} else {
				ApplicationController.showDataError(state, getActivity());
			}
		}
	}

	View.OnClickListener onViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Only the no-network placeholder is registered with this listener, so a tap on it
			// retries the load.
			switch (view.getId()) {
				case R.id.no_network:
					toRefresh();
					break;
			}
		}
	};

	public void toRefresh(){
		// The reload only starts when a connection exists. It runs 500ms after the loading view is
		// shown, on a Handler tied to the calling thread's looper.
		final boolean isConnected = NetUtil.isNetworkConnected(getActivity());
		if (!isConnected) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况", getActivity());
		} else {
			hiddenNowork();
			showLoading();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getDataList();
				}
			}, 500);
		}
	}

	/**
	 * Works like toRefresh but skips the network check; meant to retry from the no-info
	 * placeholder.
	 */
	public void toNoDataRefresh(){
		hiddenNoInfo();
		showLoading();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataList();
			}
		}, 500);
	}

	/**
	 * Each helper shows or hides one placeholder and sets the main content to the opposite state,
	 * so the last helper called decides whether the content is visible.
	 */
	public void showNowork(){
		mViewNoNetWork.setVisibility(View.VISIBLE);
		mViewContent.setVisibility(View.GONE);
	}
	public void hiddenNowork(){
		mViewNoNetWork.setVisibility(View.GONE);
		mViewContent.setVisibility(View.VISIBLE);
	}
	public void showNoInfo(){
		mViewNoInfo.setVisibility(View.VISIBLE);
		mViewContent.setVisibility(View.GONE);
	}
	public void hiddenNoInfo(){
		mViewNoInfo.setVisibility(View.GONE);
		mViewContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics page tracking, started here and ended in onPause, using TAG as the page
		// name.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
