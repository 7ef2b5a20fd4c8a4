/*
 * Shows the user's application records as a paged, pull-to-refresh list and opens a detail page
 * for a tapped row. A full load runs 500 ms after the fragment becomes visible, or after a retry
 * tap on the no-network view. It resets the page counter and the accumulated rows, then requests
 * page 0. Pulling up runs a second task that requests the current page and appends to the same
 * shared array. Both tasks build or update the single adapter when they finish, switch the empty
 * and no-network views, and turn pull-to-refresh back on.
 */
package com.lanlevio.zskd.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.RecordAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragment extends BaseFragment {

	public String TAG = "RecordFragment";

	private PullToRefreshListView mPullRefreshListView;
	private View mContentView = null;
	/**
	 * Next page to request: a full load sets it to 0, and it goes up by one only after a non-empty
	 * page arrives. After a first load with rows it is 1, so a pull-up asks for page 1, and an
	 * empty reply leaves it at 1 for the next try.
	 */
	private int nPageIndex = 0;
	private RecordAdapter mAdapter = null;
	/**
	 * Rows gathered across pages and handed to the adapter; each full load replaces it with a
	 * fresh array, and each next-page load appends to it.
	 */
	private JSONArray jaData = null;
	ListView actualListView = null;
	/**
	 * Maps row view ids to the JSON keys whose values they show; it is given to the adapter when
	 * the adapter is created.
	 */
	HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	private LocalHandler mHandler = null;
	private RecordDetailFragment mRecordDetailFragment = null;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	/**
	 * Set when a detail page is opened, so that returning to this fragment skips the automatic
	 * reload once and then clears the flag.
	 */
	private Boolean isFormDetail = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super.onCreateView must run first because initContent and initView look up views under
		// mRootView.
		super.onCreateView(inflater, container, savedInstanceState);
		initContent(inflater);
		setZIndex(1);
		// Creates the handler that onFragmentVisible posts the delayed load through.
		initService();
		initView();
		return mRootView;
	}

	public void initContent(LayoutInflater inflater) {
		setTitle("申请记录");
		LinearLayout container = (LinearLayout) mRootView
				.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(
				R.layout.fragment_list_both, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(buttonClickListener);
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		if (!isFormDetail) {
			// The loading view appears at once, while the request starts only when the handler
			// receives the message 500 ms later.
			showLoading();
			Message message = mHandler
					.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			mHandler.sendMessageDelayed(message, 500);
		} else {
			isFormDetail = false;
		}
	}

	public void initView() {

		mViewNoNetWork = mRootView.findViewById(R.id.no_network);
		mViewNoInfo = mRootView.findViewById(R.id.no_record);
		mViewContent = mRootView.findViewById(R.id.viewCottent);
		mViewNoNetWork.setOnClickListener(onViewClickListener);

		mViewLoading = mRootView.findViewById(R.id.loading);
		mMapLayout.put(R.id.txtPositionName, "strPositionName");
		mMapLayout.put(R.id.txtCompanyName, "strComName");
		mMapLayout.put(R.id.txtSchoolName, "strSchoolName");
		mMapLayout.put(R.id.txtTime, "dtCreateTime");

		mPullRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.pull_refresh_list);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(int currMode) {
						// Pulling stays disabled while a request is in flight; both tasks
						// re-enable it in onPostExecute, so two overlapping loads can't be started
						// by pulling.
						mPullRefreshListView.setPullToRefreshEnabled(false);
						// 1: pull down to refresh, 2: pull up to load the next page
						if (currMode == 1) {
							new GetDataTask().execute();
						} else if (currMode == 2) {
							new GetNextTask().execute();
						}
					}

				});

		// The inner ListView gets the adapter and the item clicks; the pull wrapper only reports
		// refresh gestures.
		actualListView = mPullRefreshListView.getRefreshableView();

		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
	}

	public void toRecordDetailFragment(String strLPositionId) {
		isFormDetail = true;
		// The detail fragment is created and registered once and then reused, and each tap only
		// replaces its "lId" argument.
		if (mRecordDetailFragment == null) {
			mRecordDetailFragment = new RecordDetailFragment();
			mRecordDetailFragment.setBackFragment(RecordFragment.this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mRecordDetailFragment);
			mRecordDetailFragment.setArguments(new Bundle());
		}

		mRecordDetailFragment.setZIndex(2);
		mRecordDetailFragment.getArguments().putString("lId", strLPositionId);
		OnInfoClick(mRecordDetailFragment, RecordFragment.this);
	}

	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A position whose adapter item is null does nothing.
			if (parent.getAdapter().getItem(position) == null) {
			} else {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(
						position);
				if (data != null) {
					String strLPositionId = JsonUtil.getString(data,
							"lPositionId");
					toRecordDetailFragment(strLPositionId);
				}
			}
		}

	}

	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;
		public static final int MSG_HANDLE_ACCOUNT = 1;

		@Override
		public void handleMessage(Message msg) {
			// Only MSG_HANDLE_DELAY starts work; every other message, MSG_HANDLE_ACCOUNT included,
			// is ignored.
			switch (msg.what) {
			case MSG_HANDLE_DELAY: {
				new GetDataTask().execute();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void initService() {
		mHandler = new LocalHandler();
	}

	/**
	 * Loads the next page for a pull-up and appends it without touching the empty or no-network
	 * views, reporting problems by toast instead.
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String loginURL = ApplicationController.SERVER_URL
					+ "/getDeliRecordList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			// Sends the current counter, which already points past the last page received.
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
				// An empty page means there is nothing more to load, so the counter stays where it
				// is.
				if (jaList.length() != 0) {
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				} else {
					ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了",
							getActivity());
				}
			} else if (nState == 99999) { // 网络异常
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
						getActivity());
			} else if (nState > 0) { // 返回自定义的异常信息
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			} else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						getActivity());
			}
			// Whichever task finishes first creates the adapter over jaData; later results only
			// pass in the current array and refresh.
			if (actualListView.getAdapter() == null) {
				mAdapter = new RecordAdapter(getActivity(), jaData);
				mAdapter.setMapLayout(mMapLayout);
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

	/**
	 * Full reload: it clears the paging state and fetches page 0, then decides which of the
	 * content, empty and no-network views to show.
	 */
	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// The counter and the array are reset before the request, so an earlier appended list
			// is dropped even if this request fails.
			nPageIndex = 0;
			jaData = new JSONArray();
			String loginURL = ApplicationController.SERVER_URL
					+ "/getDeliRecordList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading();
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// Status 0 with rows shows the content, and status 0 with no rows shows the no-record
			// view. The other statuses hide the no-record view and show a message or the
			// no-network view.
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
			} else if (nState == 99999) { // 网络异常
				hiddenNoInfo();
				showNowork();
			} else if (nState > 0) { // 返回自定义的异常信息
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
			if (actualListView.getAdapter() == null) {
				mAdapter = new RecordAdapter(getActivity(), jaData);
				mAdapter.setMapLayout(mMapLayout);
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBack: {
				// Going back returns to the fragment that was set as this page's back fragment.
				FragmentMainActivity.getInstance().showPage1Fragment(
						getBackFragment());
				break;
			}
			}
		}
	};

	View.OnClickListener onViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.no_network: {
				// Tapping the no-network view retries the full load through toRefresh.
				toRefresh();
				break;
			}
			}

		}

	};

	public void toRefresh() {
		// The connection is checked first, so the no-network view stays up and only a toast
		// appears while offline.
		boolean isConnected = NetUtil.isNetworkConnected(getActivity());
		if (!isConnected) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况",
					getActivity());
		} else {
			hiddenNowork();
			showLoading();
			// Same 500 ms delay as the first load; the handler is bound to the thread that handles
			// the click.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					new GetDataTask().execute();
				}
			}, 500);
		}
	}

	/**
	 * Each show call hides the content area and each hide call shows it again. Callers therefore
	 * call both hide methods when there are rows, and the last call wins the content's visibility.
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
		// Page-level analytics: the start here pairs with the end in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}

}
