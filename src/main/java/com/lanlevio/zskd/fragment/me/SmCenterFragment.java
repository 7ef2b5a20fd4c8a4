/*
 * Lists schools for the "jygl" service, lets the user filter them by name and opens a login page
 * for the school tapped. Each time the fragment becomes visible, a task shows a spinner dialog and
 * fetches the list. It then rebuilds the shared name list, name-to-code map and raw item array and
 * gives them to the adapter. The search box's text changes run filterData against those shared
 * lists. Hiding the fragment clears the adapter's list.
 */
package com.lanlevio.zskd.fragment.me;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.SmCenterAdapter;
import com.lanlevio.zskd.fragment.common.DataBaseFragment;
import com.lanlevio.zskd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmCenterFragment extends DataBaseFragment {
	//智慧中心学校列表
	public String TAG = "SmCenterFragment";
	WebView mWebView;
	private PullToRefreshListView mPullRefreshListView;
	View mContentView = null;
	View mViewLoading = null;
	ClearEditText clearEditText = null;
	ListView actualListView = null;
	SmCenterAdapter adapter = null;
	/**
	 * School names in server order, rebuilt on every load and read by filterData.
	 */
	private List<String> codeList = null;
	private ProgressDialog mProgressDialog = null;
	private SmCenterLoginFragment mZHZXLoginFragment = null;
	/**
	 * Raw school items from the last load, emptied before each request; filterData picks items
	 * from it.
	 */
	private JSONArray lastData = null;
	/**
	 * Holds school name to school code, rebuilt on every load.
	 */
	private Map<String, String> codeMap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setZIndex(1);
		initContent(inflater);
		initView();
		return mRootView;
	}

	public void initContent(LayoutInflater inflater) {
		setTitle("智慧就业中心");
		setZIndex(1);
		LinearLayout container = (LinearLayout) mRootView
				.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(
				R.layout.smartcenter, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentMainActivity.getInstance().showPage1Fragment(
						getBackFragment());

			}
		});

	}

	public void initView() {

		mPullRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(int currMode) {
						// Only mode 1 (pull down) starts a reload here.
						mPullRefreshListView.setPullToRefreshEnabled(false);
						// 1: pull down to refresh
						if (currMode == 1) {
							new GetDataTask().execute();
						}

					}

				});
		actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setOnItemClickListener(onCLKListnerItem);
		clearEditText = (ClearEditText) mRootView
				.findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void filterData(String filterStr) {
		// Filtering does nothing until a load has created the lists and the adapter.
		if (codeList == null || lastData == null || adapter == null) {
			return;
		}
		List<String> filterDataList = new ArrayList<String>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses the full name list itself rather than a copy.
			filterDataList = codeList;
		} else {
			filterDataList.clear();
			for (String str : codeList) {
				// Matching is a plain substring test, so "art" matches both "Art Institute" and
				// "Smart College".
				if (str.indexOf(filterStr) != -1) {
					filterDataList.add(str);
				}
			}
		}

		JSONArray jaFilter = new JSONArray();
		// Items are kept in lastData order, and each one is added once for every equal name in the
		// filtered list. Filtering "art" over the two names above keeps both items.
		for (int i = 0; i < lastData.length(); i++) {
			JSONObject itemJsonObject = JsonUtil.getItemByIndex(lastData, i);
			String strData = JsonUtil
					.getString(itemJsonObject, "strSchoolName");
			for (int j = 0; j < filterDataList.size(); j++) {
				String strName = filterDataList.get(j);
				if (strName.equals(strData)) {
					jaFilter.put(itemJsonObject);
				}
			}
		}
		// The adapter receives the matching names together with their items.
		adapter.addList(filterDataList, jaFilter);
	}

	AdapterView.OnItemClickListener onCLKListnerItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(
					position);
			if (jsonObject != null) {
				String detailName = JsonUtil.getString(jsonObject,
						"strSchoolName");
				String detailCode = JsonUtil.getString(jsonObject,
						"strSchoolCode");
				String strUrl = JsonUtil.getString(jsonObject, "strlogoBig");
				// The login fragment is created and registered once, and each tap overwrites its
				// "title", "code" and "url" arguments with the tapped school's values.
				if (mZHZXLoginFragment == null) {
					mZHZXLoginFragment = new SmCenterLoginFragment();
					mZHZXLoginFragment.setBackFragment(SmCenterFragment.this);
					FragmentMainActivity.getInstance().addPage2Fragment(
							mZHZXLoginFragment);
					mZHZXLoginFragment.setArguments(new Bundle());
				}
				mZHZXLoginFragment.getArguments().putString("title",
						detailName);
				mZHZXLoginFragment.getArguments().putString("code",
						detailCode);
				mZHZXLoginFragment.getArguments().putString("url", strUrl);
				OnInfoClick(mZHZXLoginFragment, SmCenterFragment.this);
			}
		}
	};

	@Override
	public void showLoading() {
		// A new dialog is created on every call, so only the most recent one is held in
		// mProgressDialog.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("加载中，请稍后");
		mProgressDialog.setCancelable(true);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
		}
	}

	@Override
	public void hiddenLoading() {
		// Dismisses the dialog created by the latest showLoading call.
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Unlike a one-shot load, the list is fetched again every time the fragment becomes
		// visible.
		new GetDataTask().execute();
	}


	public void onFragmentHidden() {
		super.onFragmentHidden();
		if (adapter != null) {
			Log.e(TAG, "clearList");
			// The adapter's list is cleared when the fragment is hidden, so the next visit shows
			// only freshly loaded data.
			adapter.clearList();
		}
	}
	

	private class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected JSONObject doInBackground(Void... param) {
			// The raw array is reset before the request, so a failed load leaves it empty.
			lastData = new JSONArray();
			String loginURL = ApplicationController.SERVER_URL
					+ "/getSchoolConfigList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strService", "jygl");
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			hiddenLoading();
			// New name list and map are created before the status check, so an error status hands
			// the adapter empty lists.
			codeList = new ArrayList<String>();
			codeMap = new HashMap<String, String>();
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult,
						"cdoItem");
				if (jaList.length() != 0) {
					JsonUtil.appendJSONArray(lastData, jaList);
				} else {
					ToastUtilDialog.getInstance().toShowMsg("没有数据",
							getActivity());
				}
				// Names and codes are collected for every returned item; an element that can't be
				// read as an object is logged and skipped.
				for (int i = 0; i < jaList.length(); i++) {
					JSONObject jsonObject01;
					try {
						jsonObject01 = jaList.getJSONObject(i);
						String s01 = JsonUtil.getString(jsonObject01, "strSchoolName");
						// 将学校名存入listView
						String detailcode = JsonUtil.getString(jsonObject01,
								"strSchoolCode");
						codeMap.put(s01, detailcode);
						codeList.add(s01);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} else {
				// Every non-zero status is reported through the shared application handler.
				ApplicationController.showDataError(nState, getActivity());
			}
			// The first successful pass creates the adapter with the application context. Later
			// passes give the same adapter the new lists and attach it to the list again.
			if (actualListView.getAdapter() == null) {
				adapter = new SmCenterAdapter(getActivity()
						.getApplicationContext());
				adapter.addList(codeList, lastData);
				adapter.notifyDataSetChanged();
				actualListView.setAdapter(adapter);
			} else {
				adapter.addList(codeList, lastData);
				adapter.notifyDataSetChanged();
				actualListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
	}

}
