/*
 * Builds and drives one page of a pull-to-refresh list of recruitment entries of type
 * "CampusRecr", whose root view init inflates and returns to the owning RecruitFragment.
 * GetDataTask resets the page index and the shared jaData array, then fetches page 0. GetNextTask
 * fetches the page at nPageIndex and appends it to the same array; both tasks advance the index
 * only when a non-empty LIST comes back. Each request combines the school name, an optional
 * keyword and a location code that getSelectedHotCity picks from selectedHotCity or the stored
 * default. Item clicks open a reused detail fragment and report a view count, and the adapter's
 * buttons share an entry or add it to attentions. init must run before any list, address or
 * status-view method, because those methods use the views it looks up.
 */
package com.lanlevio.zskd.info.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.search.SearchRecruitmentFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.welcome.adapter.CampusRecrOutAdapter;
import com.lanlevio.zskd.welcome.fragment.RecruitmentDetailFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutRecruitmentPage {
	
	private PullToRefreshListView mPullRefreshListView;

	private RecruitFragment fragment = null;
	/**
	 * Maps list-row view ids to the JSON keys the adapter reads for each entry; it is filled in
	 * initData and handed to the adapter when the adapter is first created.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Entries accumulated across pages; null until a GetDataTask runs, which is what isLoadedData
	 * tests, and each GetDataTask replaces it with a new empty array before requesting.
	 */
	private JSONArray jaData = null;
	private static final String TAG = "RecruitmentPage";
	/**
	 * Index of the next page to request: 0 after a reset, then incremented once per non-empty page
	 * received.
	 */
	private int nPageIndex = 0;
	private View base = null;
	private Context context = null;
	private String strSchoolName = null;
	private static final int RES_PAGE_ID = 2130903242;
	private String INFO_TYPE = "CampusRecr";
	/**
	 * Entry most recently targeted by a share or attention button; addAttention passes it to
	 * AttentionTask.
	 */
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	/**
	 * Last location picked in the hot-city selector, or null; getSelectedHotCity reads it on every
	 * request.
	 */
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	private ListView actualListView = null;
	private CampusRecrOutAdapter mAdapter = null;
	private SearchRecruitmentFragment mSearchRecruitmentFragment = null;
	private RecruitmentDetailFragment mRecruitmentDetailFragment = null;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	
	/**
	 * Default location code and display name from onDftHotCitySelected; they are used only when
	 * both are non-empty.
	 */
	private String strDftLocation = null;
	private String strDftLocationName = null;
	

	/**
	 * Only stores references; no view exists until init is called.
	 */
	public OutRecruitmentPage(Context context, RecruitFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public View init() {
		base = fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		// The field map is filled before the views are wired; shareUtil is created afterwards and
		// is only needed later by the share button handler.
		initData();
		initViewPage();
		shareUtil = new ShareUtil(fragment.getActivity());

		return base;
	}

	/**
	 * Becomes true as soon as a GetDataTask reaches doInBackground, even before its response
	 * arrives.
	 */
	public boolean isLoadedData() {
		return jaData != null;
	}

	public void emptyData() {
		if (jaData != null) {
			jaData = null;
		}
	}

	/**
	 * Only the first JSONObject is read, and only its "strKeyword" value, which is sent as a
	 * keyword filter.
	 */
	public void getDataList(JSONObject... params) {
		new GetDataTask().execute(params);
	}

	public void getNextDataList(JSONObject... params) {
		new GetNextTask().execute(params);
	}

	public void initData() {
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (bHasToken) {
			JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
			if (jsonUser != null) {
				this.strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}

		// These keys decide which entry field the adapter shows in which row view.
		mMapLayout.put(R.id.edtPosition, "strTitle");
		mMapLayout.put(R.id.viewHideBanner, "strBeginTime");
		mMapLayout.put(R.id.edtNature, "strAddress");
		mMapLayout.put(R.id.viewOutBg, "dtCreateTime");
		mMapLayout.put(R.id.txtAddress, "nViewCount");
	}

	public void initViewPage() {
		// Three status views: a no-network view, an empty-result view and the content view; the
		// show/hidden methods below swap one status view against the content view.
		this.mViewNoNetWork = this.base.findViewById(R.id.btnImport);
		this.mViewNoInfo = this.base.findViewById(R.id.viewParent);
		this.mViewContent = this.base.findViewById(R.id.block6);
		this.mViewNoNetWork.setOnClickListener(onViewClickListener);
		this.mViewNoInfo.setOnClickListener(onViewClickListener);
		
		this.mViewAddress = this.base.findViewById(R.id.block1);
		this.txtAddress = (TextView) this.base.findViewById(R.id.edtNature);
		this.mViewAddress.setOnClickListener(onViewClickListener);

		this.mPullRefreshListView = (PullToRefreshListView) this.base.findViewById(R.id.btnExitLogin);
		this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int currMode) {
				// Pulling stays disabled until the started task's onPostExecute re-enables it, so
				// a second pull cannot start an overlapping load.
				mPullRefreshListView.setPullToRefreshEnabled(false);
				// mode 1 reloads from the first page, mode 2 loads the next page
				if (currMode == 1) {
					new GetDataTask().execute();
				} else if (currMode == 2) {
					new GetNextTask().execute();
				}
			}
		});

		// Item clicks are attached to the inner ListView, not to the pull-to-refresh wrapper.
		this.actualListView = mPullRefreshListView.getRefreshableView();
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		this.actualListView.setOnItemClickListener(listener);
		this.actualListView.setSelector(ApplicationController.getStateListDrawable());

	}

	/**
	 * One listener serves the address bar, the no-network view and the empty-result view,
	 * dispatching on the clicked view's id.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.block1:
				showHotCitySelcet(INFO_TYPE);
				break;
			case R.id.btnImport:
				toRefresh();
				break;
			case R.id.viewParent:
				toNoDataRefresh();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both the shared URL and the opened URL come from "strURL", and both title and text come from
	 * "strTitle".
	 */
	public void toRecruitmentDetailFragment(JSONObject data) {
		String strSharedUrl = JsonUtil.getString(data, "strURL");
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strText = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");

		// Created and registered with the main activity only once, and given an empty Bundle so
		// the later getArguments calls are non-null; later clicks overwrite the same arguments.
		if (mRecruitmentDetailFragment == null) {
			mRecruitmentDetailFragment = new RecruitmentDetailFragment();
			mRecruitmentDetailFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mRecruitmentDetailFragment);
			mRecruitmentDetailFragment.setArguments(new Bundle());
		}

		mRecruitmentDetailFragment.setZIndex(1);
		mRecruitmentDetailFragment.getArguments().putString("strSharedUrl", strSharedUrl);
		mRecruitmentDetailFragment.getArguments().putString("strTitle", strTitle);
		mRecruitmentDetailFragment.getArguments().putString("strText", strText);
		mRecruitmentDetailFragment.getArguments().putString("strUrl", strUrl);
		mRecruitmentDetailFragment.getArguments().putString("data", data.toString());
		
		fragment.OnInfoClick(mRecruitmentDetailFragment,fragment);
	}
	

	public void showHotCitySelcet(String strInfoType) {
		fragment.showHotCitySelcet(strInfoType);
	}
	
	/**
	 * Returns the location code to send, or null so that no strLocation parameter is added. For
	 * example, with a default code "A" and a default name "B": a null selection gives "A"; a
	 * selection with "noLimit" gives null even though a default exists; a selection with "strType"
	 * gives its "strItemCode"; a selection with neither key gives "A".
	 */
	public String getSelectedHotCity(JSONObject jsonLocaition) {
		String strLocationCode = null;
		if (jsonLocaition == null) {
			if (StringUtil.isEmpty(this.strDftLocation) || StringUtil.isEmpty(this.strDftLocationName)) {
				
			} else {
				strLocationCode = this.strDftLocation;
			}
			
		} else {
			if (!jsonLocaition.has("noLimit")) {
				if (!jsonLocaition.has("strType")) {
					if (StringUtil.isEmpty(this.strDftLocation) || StringUtil.isEmpty(this.strDftLocationName)) {
						
					} else {
						strLocationCode = this.strDftLocation;
					}
				} else {
					strLocationCode = JsonUtil.getString(jsonLocaition, "strItemCode");
				}
			}
		}

		return strLocationCode;
	}
	
	/**
	 * The label shows "不限" unless strType is "province", in which case it shows strItemName; a
	 * non-province typed selection still filters by its strItemCode. The method then reloads from
	 * page 0.
	 */
	public void onHotCitySelected(JSONObject jsonLocation) {
		this.selectedHotCity = jsonLocation;
		String strLocation = "不限";
		if (jsonLocation != null) {
			if (jsonLocation.has("strType")) {
				if (JsonUtil.getString(jsonLocation, "strType").equals("province")) {
					strLocation = JsonUtil.getString(jsonLocation, "strItemName");
				}
			}
		}
		
		this.txtAddress.setText(strLocation);

		this.getDataList();
	}
	
	/**
	 * Only stores the default and updates the label; it does not reload the list.
	 */
	public void onDftHotCitySelected(String strLocation, String strLocationName) {
		this.strDftLocation = strLocation;
		this.strDftLocationName = strLocationName;
		if (StringUtil.isEmpty(strLocationName) || StringUtil.isEmpty(strLocation)) {
			this.txtAddress.setText("不限");
		} else {
			this.txtAddress.setText(strLocationName);
		}
	}
	
	public void setAddress(String strLocation) {
		this.txtAddress.setText(strLocation);
	}

	/**
	 * 增加收藏
	 */
	private void addAttention() {
		// Logged-out users only get a toast and no request is made.
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			ToastUtil.toShowMsg("请先登录");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", INFO_TYPE);
			// Counts the attention action in UMeng analytics, tagged with the info type, before
			// the task starts.
			UMengUtil.statisticsCountMap(fragment.getActivity(), "1000002", map);

			// selectData was set by the attention button handler just before this call.
			new AttentionTask().execute(selectData);
		}
	}

	public void toSearchFragment() {
		if (mSearchRecruitmentFragment == null) {
			mSearchRecruitmentFragment = new SearchRecruitmentFragment();
			mSearchRecruitmentFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mSearchRecruitmentFragment);
		}
		mSearchRecruitmentFragment.setZIndex(1);
		fragment.OnInfoClick(mSearchRecruitmentFragment,fragment);
	}

	/**
	 * When offline it only shows a toast and the no-network view stays up; otherwise it restores
	 * the content view, shows loading and reloads page 0 after 500 ms on the calling thread's
	 * looper.
	 */
	public void toRefresh() {
		boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
		if (!isConnected) {
			ToastUtil.toShowMsg("网络异常，请检测网络状况");
		} else {
			hiddenNowork();
			fragment.showLoading();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getDataList();
				}
			}, 500);
		}
	}
	
	/**
	 * Same delayed reload of page 0 as toRefresh, triggered from the empty-result view, without a
	 * network check.
	 */
	public void toNoDataRefresh() {
		hiddenNoInfo();
		fragment.showLoading();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataList();
			}
		}, 500);
	}

	/**
	 * Each show/hidden pair flips the content view opposite to the status view, so the last call
	 * decides whether the content is visible.
	 */
	public void showNowork() {
		this.mViewNoNetWork.setVisibility(View.VISIBLE);
		this.mViewContent.setVisibility(View.GONE);
	}

	public void hiddenNowork() {
		this.mViewNoNetWork.setVisibility(View.GONE);
		this.mViewContent.setVisibility(View.VISIBLE);
	}

	public void showNoInfo() {
		this.mViewNoInfo.setVisibility(View.VISIBLE);
		this.mViewContent.setVisibility(View.GONE);
	}

	public void hiddenNoInfo() {
		this.mViewNoInfo.setVisibility(View.GONE);
		this.mViewContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 异步获取校园招聘列表数据
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Requests the page at the current nPageIndex; after a first load of page 0 that index
			// is 1.
			String loginURL = ApplicationController.SERVER_URL + "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			String strSchoolName = ApplicationController.getInstance().getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}

			if (params != null) {
				if (params.length != 0) {
					JSONObject jsonParam = params[0];
					if (jsonParam.has("strKeyword")) {
						mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
					}
				}
			}
			
			// The location is resolved when the request is built, so it follows the latest
			// selection or default.
			String strLocation = getSelectedHotCity(selectedHotCity);
			if (strLocation != null) {
				mapParams.put("strLocation", strLocation);
			}

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// NSTATE 0 is success, 99999 gets a network toast, a positive value shows the server's
			// RESULT_TEXT, and anything else gets a busy toast; the status views are left as they
			// are for paging.
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() != 0) {
					// Example: after page 0 returned 10 rows the index is 1; a next page of 10
					// rows makes jaData 20 rows and the index 2. An empty page leaves the index
					// unchanged, so the next pull asks for the same page.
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
			// The adapter is created by whichever task completes first; every later completion
			// only swaps in jaData and refreshes.
			if (actualListView.getAdapter() == null) {
				mAdapter = new CampusRecrOutAdapter(base.getContext(), jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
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

	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The reset happens before the request, so earlier pages are dropped even when this
			// request fails and the list then shows the new empty array.
			nPageIndex = 0;
			jaData = new JSONArray();

			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL + "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			String strSchoolName = ApplicationController.getInstance().getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			if (params != null) {
				if (params.length != 0) {
					JSONObject jsonParam = params[0];
					if (jsonParam.has("strKeyword")) {
						mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
					}
				}
			}
			
			String strLocation = getSelectedHotCity(selectedHotCity);
			if (strLocation != null) {
				mapParams.put("strLocation", strLocation);
			}

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// A non-empty list shows the content, an empty list shows the empty-result view, 99999
			// shows the no-network view, and other states keep the content visible and show a
			// toast.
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
			if (actualListView.getAdapter() == null) {
				mAdapter = new CampusRecrOutAdapter(base.getContext(), jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				// updateDatas passes the array instance that this task created in doInBackground.
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows with a null item are ignored.
			if (parent.getAdapter().getItem(position) != null) {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				toRecruitmentDetailFragment(data);
				// Lets the adapter mark the clicked row as viewed.
				mAdapter.onItemClickUpdateUI(view, data);
				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
				// Reports the view count in the background.
				new HandleDataClickTask().execute(params);
			}
		}

	}

	/**
	 * The request's response is not read, and no UI step follows the request.
	 */
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL + "/addViewCount.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName", JsonUtil.getString(data, "strSchoolName"));
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}
	}

	/**
	 * Shares the entry's URL, using its title as both title and text.
	 */
	class MyHandleOnShareBtnClick implements CampusRecrOutAdapter.HandleOnShareBtnClick {
		@Override
		public void excute(JSONObject data) {
			selectData = data;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShareOther(strSharedUrl, strTitle, strText);
		}

	}

	class MyHandleOnAttentionBtnClick implements CampusRecrOutAdapter.HandleOnAttentionBtnClick {
		@Override
		public void excute(JSONObject data) {
			selectData = data;
			addAttention();
		}
	}

	/**
	 * Records the attention locally through AttentionService first and then posts it to the server
	 * with the whole entry JSON as strIntro. NSTATE 0 means it was added, 1 means it was already
	 * added, and any other state goes to showDataError.
	 */
	class AttentionTask extends AsyncTask<JSONObject, Void, Void> {
		@Override
		protected Void doInBackground(JSONObject... params) {
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strIntro = params[0].toString();
			AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);

			String strURL = ApplicationController.SERVER_URL + "/addAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", INFO_TYPE);
			postParams.put("strIntro", params[0].toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
			System.out.println(jsonResult);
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
}
