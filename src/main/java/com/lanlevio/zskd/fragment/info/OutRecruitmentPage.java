/*
 * Shows a paged pull-to-refresh list of CampusRecr info items fetched from the server, filtered by
 * an optional keyword and a chosen or default location, inside a host RecruitFragment. init must
 * run first: it inflates the page, fills the view-to-field map and wires listeners. GetDataTask
 * reloads page 0 into a fresh jaData and GetNextTask appends the page at nPageIndex; both share
 * that array and index and create or refresh the adapter when they finish. Row taps open a reused
 * detail fragment and report a view count, while the adapter's buttons either add the item to the
 * schedule, with a flying-icon animation, or share it. Location state arrives through
 * onHotCitySelected and onDftHotCitySelected and is read back by getSelectedHotCity each time a
 * request is built.
 */
package com.lanlevio.zskd.fragment.info;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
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
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.search.SearchRecruitmentFragment;
import com.lanlevio.zskd.fragment.welcome.adapter.CampusRecrOutAdapter;
import com.lanlevio.zskd.fragment.welcome.fragment.RecruitmentDetailFragment;
import com.lanlevio.zskd.service.AttentionService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutRecruitmentPage {
	
	private static final String TAG = "OutRecruitmentPage";
	private RecruitFragment fragment = null;
	/**
	 * Maps a row view id to the JSON field it displays; it is handed to the adapter through
	 * setMapLayout when the adapter is first created.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Rows loaded so far, handed to the adapter. It is null until the first GetDataTask starts,
	 * which replaces it with a new empty array.
	 */
	private JSONArray jaData = null;
	/**
	 * Index of the next page to request. GetDataTask resets it to 0, and each non-empty page
	 * result adds 1, so GetNextTask asks for the page after the last one received.
	 */
	private int nPageIndex = 0;
	private PullToRefreshListView mPullRefreshListView ;
	private View base = null;
	private Context context = null;
	private String strSchoolName = null;
	/**
	 * Sent as strInfoType on every list, view-count and attention request.
	 */
	private String INFO_TYPE = "CampusRecr";
	/**
	 * Row whose schedule or share button was pressed last; addAttention sends it, so the button
	 * handlers set it first.
	 */
	private JSONObject selectData = null;
	private ShareUtil shareUtil = null;
	/**
	 * Last location chosen through onHotCitySelected; it stays null until a choice is made, and
	 * getSelectedHotCity then falls back to the default location.
	 */
	private JSONObject selectedHotCity = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	private static final int RES_PAGE_ID = R.layout.welcome_recruitment;
	private ListView actualListView = null;
	private  CampusRecrOutAdapter mAdapter = null;
	private SearchRecruitmentFragment mSearchRecruitmentFragment = null;
	private RecruitmentDetailFragment mRecruitmentDetailFragment = null;
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	/**
	 * Default location code and name from onDftHotCitySelected; both must be non-empty for the
	 * code to be used as a filter.
	 */
	private String strDftLocation = null;
	private String strDftLocationName = null; 
	
	public OutRecruitmentPage(Context context, RecruitFragment fragment) {
		super();
		this.context = context;
		this.fragment = fragment;
	}
	
	/**
	 * Order matters: initViewPage looks up views in base, so the layout must be inflated first.
	 * The returned view is the page root for the host to attach.
	 */
	public View init() {
		base = fragment.getActivity().getLayoutInflater()
				.inflate(RES_PAGE_ID, null);
		initData();
		initViewPage();
		shareUtil = new ShareUtil(fragment.getActivity());
		return base;
	}
	
	/**
	 * Turns true as soon as a GetDataTask assigns its fresh array in the background, before that
	 * task's request has finished.
	 */
	public boolean isLoadedData() {
		return (jaData != null);
	}
	
	/**
	 * Clears the rows so isLoadedData reports false until the next full reload starts.
	 */
	public void emptyData() {
		if (jaData != null) {
			jaData = null;
		}
	}
	
	public void getDataList(JSONObject... params) {
		new GetDataTask().execute(params);
	}
	
	public void getNextDataList(JSONObject... params) {
		new GetNextTask().execute(params);
	}
	
	/**
	 * Copies the school name from the job hunter profile only when a login token exists, then
	 * registers which JSON field fills each row text view.
	 */
	public void initData() {
		if (ApplicationController.getInstance().hasToken()) {
			JSONObject jsonUser = ApplicationController.getInstance()
					.getJobHunter();
			if (jsonUser != null) {
				strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
			}
		}
		mMapLayout.put(R.id.txtTitle, "strTitle");
		mMapLayout.put(R.id.txtPublishTime, "strBeginTime");
		mMapLayout.put(R.id.txtAddress, "strAddress");
		mMapLayout.put(R.id.txtCreateTime, "dtCreateTime");
		mMapLayout.put(R.id.txtViewCount, "nViewCount");
	}

	/**
	 * Looks up the empty-state views, address bar and list. A pull gesture turns pulling off until
	 * the started task's onPostExecute turns it back on, so only one load runs at a time.
	 */
	public void initViewPage() {
		mViewNoNetWork = base.findViewById(R.id.no_network);
		mViewNoInfo = base.findViewById(R.id.no_info);
		mViewContent = base.findViewById(R.id.viewCottent);
		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		mViewAddress = base.findViewById(R.id.viewAddress);
		txtAddress = (TextView)base.findViewById(R.id.txtAddress);
		mViewAddress.setOnClickListener(onViewClickListener);
		mPullRefreshListView = (PullToRefreshListView) base
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int currMode) {
				mPullRefreshListView.setPullToRefreshEnabled(false);
				// 1: pulled down to reload, 2: pulled up to load the next page
				if(currMode == 1) {
					// Gesture-started tasks get no parameters, so these requests carry no
					// strKeyword.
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
	}
	
	/**
	 * One shared listener: the no-network view retries with a connectivity check, the no-info view
	 * retries directly, and the address bar asks the host to show the location picker.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.no_network:
				toRefresh();
				break;
			case R.id.no_info:
				toNoDataRefresh();
				break;
			case R.id.viewAddress:
				showHotCitySelcet(INFO_TYPE);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Items that are null at the tapped position are ignored. Otherwise the tap opens the detail
	 * page, lets the adapter mark the row, and reports the view in the background.
	 */
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (parent.getAdapter().getItem(position) == null) {
			} else {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(
						position);
				toRecruitmentDetailFragment(data);
				mAdapter.onItemClickUpdateUI(view, data);
				JSONObject map = new JSONObject();
				JsonUtil.put(map, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(map, "strInfoType", INFO_TYPE);
				JsonUtil.put(map, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
				new HandleDataClickTask().execute(map);
			}
		}
	}
	
	/**
	 * Sends the view-count request in the background. It has no onPostExecute, so its result is
	 * not used.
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
	
	/**
	 * The detail fragment and its argument Bundle are created on the first tap and reused; every
	 * later tap overwrites the same keys before the host switches to it. Both the title and text
	 * arguments are filled from strTitle.
	 */
	public void toRecruitmentDetailFragment(JSONObject data) {
		String strSharedUrl = JsonUtil.getString(data, "strURL");
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strText = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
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
		fragment.OnInfoClick(mRecruitmentDetailFragment, fragment);
	}
	
	/**
	 * Delegates to the host fragment, which is expected to report the choice back through
	 * onHotCitySelected.
	 */
	public void showHotCitySelcet(String strInfoType) {
		fragment.showHotCitySelcet(strInfoType);
	}
	
	/**
	 * Resolves the strLocation filter. A null choice gives the default code, or null when the
	 * default code or name is empty. A choice with noLimit gives null. A choice with strType gives
	 * its strItemCode. Any other choice falls back to the default. For example, a choice of
	 * {"strType":"province","strItemCode":"X"} gives "X".
	 */
	public String getSelectedHotCity(JSONObject jsonLocaition) {
		String strType = null;
		if (jsonLocaition == null) {
			if (StringUtil.isEmpty(strDftLocation) || StringUtil.isEmpty(strDftLocationName)) {
				strType = null;
			} else {
				strType = strDftLocation;
			}
		} else {
			if (jsonLocaition.has("noLimit")) {
				strType = null;
			} else {
				if (jsonLocaition.has("strType")) {
					strType = JsonUtil.getString(jsonLocaition, "strItemCode");
				} else {
					if (StringUtil.isEmpty(strDftLocation) || StringUtil.isEmpty(strDftLocationName)) {
						strType = null;
					} else {
						strType = strDftLocation;
					}
				}
			}
		}
		return strType;
	}
	
	/**
	 * Stores the choice and reloads from page 0. The label shows strItemName only for a province
	 * choice, and the fixed label otherwise, even when getSelectedHotCity still sends a code.
	 */
	public void onHotCitySelected(JSONObject jsonLocation) {
		selectedHotCity = jsonLocation;
		String strName = "不限";
		if ((jsonLocation != null) && (jsonLocation.has("strType") && JsonUtil.getString(jsonLocation, "strType").equals("province"))) {
			strName = JsonUtil.getString(jsonLocation, "strItemName");
		} 
		txtAddress.setText(strName);
		getDataList();
	}
	
	/**
	 * Only stores the default and updates the label. It does not reload, so the new default
	 * applies from the next request on.
	 */
	public void onDftHotCitySelected(String strLocation, String strLocationName) {
		strDftLocation = strLocation;
		strDftLocationName = strLocationName;
		if (StringUtil.isEmpty(strLocationName) || StringUtil.isEmpty(strLocation)) {
			txtAddress.setText("不限");
		} else {
			txtAddress.setText(strLocationName);
		}
	}
	
	/**
	 * Changes only the label text, not the location used for requests.
	 */
	public void setAddress(String strLocation) {
		txtAddress.setText(strLocation);
	}

	/**
	 * Full reload: resets the page index and rows, requests page 0 with the type, school, optional
	 * keyword and location, and rebuilds the list from the answer.
	 */
	private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// These run on the background thread before the request is sent, so jaData is already
			// an empty array while the request is pending.
			nPageIndex = 0;
			jaData = new JSONArray();
			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL
					+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			String strSchoolName = ApplicationController.getInstance()
					.getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			JSONObject jsonParam = null;
			// Only the first parameter object is read, and only its strKeyword field.
			if ((params != null) && (params.length != 0)) {
				jsonParam = params[0];
				if (jsonParam.has("strKeyword")) {
					mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
				}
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
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// NSTATE 0 with a non-empty LIST appends the rows and advances the page. An empty LIST
			// shows the no-info view. 99999 shows the no-network view. Other positive states toast
			// RESULT_TEXT, and negative states toast a fixed busy message.
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				if (jaList.length() != 0) {
					hiddenNowork();
					hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				} else {
					// hiddenNowork makes the content visible, so showNoInfo has to come after it
					// for the content to end up hidden.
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
				ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
			} else {
				hiddenNowork();
				hiddenNoInfo();
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						fragment.getActivity());
			}
			
			// The adapter is built lazily on the first completed load, and either task may build
			// it. After that, each load passes the current array through updateDatas.
			if (actualListView.getAdapter() == null) {
				mAdapter = new CampusRecrOutAdapter(
						base.getContext(), jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
				mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				actualListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			// Closes the pull header and turns pulling back on, which onRefresh turned off when
			// the gesture started.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}
	}

	/**
	 * Loads the page at the current nPageIndex without resetting anything, and appends it to
	 * jaData. Failures only toast and leave the shown views as they are.
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String loginURL = ApplicationController.SERVER_URL
					+ "/getLatestInfoList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
			String strSchoolName = ApplicationController.getInstance()
					.getSchoolName();
			if (strSchoolName != null) {
				mapParams.put("strMySchool", strSchoolName);
			}
			JSONObject jsonParam = null;
			if ((params != null) && (params.length != 0)) {
				jsonParam = params[0];
				if (jsonParam.has("strKeyword")) {
					mapParams.put("strKeyword", JsonUtil.getString(jsonParam, "strKeyword"));
				}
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
			fragment.hiddenLoading(mAdapter);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An empty page leaves nPageIndex unchanged, so a later pull asks for the same
				// page again.
				if (jaList.length() != 0) {
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				} else {
					ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了",
							fragment.getActivity());
				}
			} else if (nState == 99999) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
						fragment.getActivity());
			} else if (nState > 0) {
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
			} else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
						fragment.getActivity());
			}
			
			if (actualListView.getAdapter() == null) {
				mAdapter = new CampusRecrOutAdapter(
						base.getContext(), jaData);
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
	
	/**
	 * Adapter callback for the schedule button: stores the row for addAttention, along with the
	 * row view used as the animation start.
	 */
	class MyHandleOnAttentionBtnClick implements CampusRecrOutAdapter.HandleOnAttentionBtnClick {
		@Override
		public void excute(JSONObject data, View view) {
			selectData = data;
			addAttention(view);
		}
	}
	
	/**
	 * Adapter callback for the share button. It shares the row's strURL with strTitle used as both
	 * title and text.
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

	/**
	 * Records the attention through AttentionService, then posts it to the server and toasts the
	 * outcome from NSTATE: 0 added, 1 already added, anything else passed to showDataError.
	 */
	class AttentionTask extends AsyncTask<JSONObject, Void, JSONObject> {
		private View view = null;
		public AttentionTask(View view) {
			this.view = view;
		}

	    private ImageView buyImg;
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String lInfoId = JsonUtil.getString(params[0], "lId");
			String strIntro = params[0].toString();
			AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);

			String strURL = ApplicationController.SERVER_URL
					+ "/addAttention.m";
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
			postParams.put("strInfoType", INFO_TYPE);
			postParams.put("strIntro", params[0].toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, postParams);
			System.out.println(jsonResult);
			 // The same NSTATE is read again in onPostExecute, where only 0 starts the animation.
			 int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				ToastUtilDialog.getInstance().toShowMsg("加入日程成功", fragment.getActivity());
			} else if (state == 1) {
				ToastUtilDialog.getInstance().toShowMsg("已加入日程", fragment.getActivity());
			} else {
				ApplicationController.showDataError(state, fragment.getActivity());
			}
			return jsonResult;
		}

		/**
		 * On success, a new icon is flown from the row's window position, and the row's
		 * btnSchedule image is switched to the added state.
		 */
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if (state == 0) {
				int[] start_location = new int[2];
				view.getLocationInWindow(start_location);
				buyImg = new ImageView(fragment.getActivity());
				buyImg.setImageResource(R.drawable.img_list_rc_0);
				setAnim(buyImg, start_location);
				ImageView img = (ImageView) view.findViewById(R.id.btnSchedule);
				img.setImageResource(R.drawable.img_list_rc_2);
			}
		}
	}
	
	/**
	 * Without a login token this only shows a toast. Otherwise it logs an analytics event with the
	 * type and source "out", then starts AttentionTask with selectData.
	 */
	private void addAttention(View view) {
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if (!bHasToken) {
			ToastUtilDialog.getInstance().toShowMsg("请先登录", fragment.getActivity());
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", INFO_TYPE);
			map.put("source", "out");
			UMengUtil.statisticsCountMap(fragment.getActivity(), "1000002", map);
			new AttentionTask(view).execute(selectData);
		}
	}
	
	/**
	 * Moves v, placed in a full-window overlay at start_location, toward a point near the bottom
	 * of the screen. X moves linearly while Y accelerates, so the path curves, and the duration
	 * grows with the straight-line distance.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        
        View view = addViewToAnimLayout(anim_mask_layout, v,
                start_location);
        int[] end_location = new int[2];
        int nScreenWidth = DensityUtil.getScreenWidthPx((Activity) context);
        int nScreenHeight = DensityUtil.getScreenHeightPx((Activity) context);
 
        // Target is five eighths of the screen width minus 15dp, and 50dp above the bottom edge.
        // For a 1080 px wide screen that is 675 px minus 15dp in pixels.
        end_location[0] = nScreenWidth * 5 / 8 - DensityUtil.dip2px(fragment.getActivity(), 15);
        end_location[1] = nScreenHeight - DensityUtil.dip2px(fragment.getActivity(), 50);
 
        // Offsets from the start to the target. For example, start (100,400) and target (600,1700)
        // give endX 500 and endY 1300.
        int endX = 0 - start_location[0] + end_location[0];
        int endY = end_location[1] - start_location[1];
        // With those numbers len is 1940000 and the square root is about 1392.8. Splitting the
        // string at the dot keeps the whole part, 1392.
        long len = endX * endX + endY * endY;
        Double l = Math.sqrt(len);
        String lStr = String.valueOf(l);
        int fz = Integer.parseInt(lStr.split("\\.")[0]);
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0,
                0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
 
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
                endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
 
        AnimationSet set = new AnimationSet(false);
 
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // Integer arithmetic: 800*1392/1431 gives 778 ms, and a distance of 1431 px gives exactly
        // 800 ms.
        set.setDuration(800 * fz / 1431);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                // The icon is shown only while the animation runs, then hidden with GONE when it
                // ends.
                v.setVisibility(View.VISIBLE);
            }
 
            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
 
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
 
	}
	
	/**
	 * Overlay that holds the flying icon. It is replaced by a new overlay on every setAnim call.
	 */
	private ViewGroup anim_mask_layout;// 动画层

	/**
	 * Adds a transparent full-size LinearLayout to the window's decor view, so children can be
	 * positioned in window coordinates like those from getLocationInWindow.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) fragment.getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(fragment.getActivity().getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Positions the view by setting its left and top margins to the window location, since the
	 * overlay is a LinearLayout that places children by margins.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * Like the detail page, the search fragment is created and registered once and reused on later
	 * calls.
	 */
	public void toSearchFragment() {
		if (mSearchRecruitmentFragment == null) {
			mSearchRecruitmentFragment = new SearchRecruitmentFragment();
			mSearchRecruitmentFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mSearchRecruitmentFragment);
		}
		mSearchRecruitmentFragment.setZIndex(1);
		fragment.OnInfoClick(mSearchRecruitmentFragment, fragment);
	}
	
	/**
	 * When offline, only a toast is shown and the no-network view stays. When online, it hides
	 * that view, shows loading, and reloads from page 0 after 500 ms on a Handler tied to the
	 * calling thread's looper.
	 */
	public void toRefresh() {
		boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
		if (!isConnected) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况", fragment.getActivity());
		} else {
			hiddenNowork();
			fragment.showLoading();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getDataList();
				}
			}, 500);
		}
	}
	
	/**
	 * Same delayed reload, but without a connectivity check.
	 */
	public void toNoDataRefresh() {
		hiddenNoInfo();
		fragment.showLoading();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataList();
			}
		}, 500);
	}
	
	/**
	 * Each show or hide pair also toggles the main content. A hide call makes the content visible
	 * even if the other empty-state view is still shown, so call order decides what ends up
	 * visible.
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
	
	
}
