/*
 * Builds and drives a notice list page inside a host WelcomeFragment: init inflates the page,
 * places a header view in a pull-to-refresh scroll view, and wires a list whose rows open a detail
 * fragment. Loading starts at getDataList, which fetches banner images first while getBannerType
 * is still null; that task then always chains into the first-page list task. The first-page and
 * next-page tasks share jaData, nPageIndex and strSchoolName, and both finish by resizing
 * mViewGroup to the measured list height plus the banner height when the banner is shown. Empty,
 * no-network and error results toggle placeholder views whose click handlers retry after a short
 * delay.
 */
package com.lanlevio.zskd.welcome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.cn.androiddevelop.cycleviewpager.ADInfo;
import com.lanlevio.zskd.cn.androiddevelop.cycleviewpager.CycleViewPager;
import com.lanlevio.zskd.cn.androiddevelop.cycleviewpager.ViewFactory;
import com.lanlevio.zskd.welcome.adapter.NoticeInfoAdapter;
import com.lanlevio.zskd.widget.ListViewForScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticePage {

	private static final String TAG = "PositionPage";
	/**
	 * Layout inflated by init as the page root; it must contain the pull-to-refresh scroll view
	 * that initViewPage looks up.
	 */
	private static final int RES_PAGE_ID = 2130903241;
	private WelcomeFragment fragment = null;
	/**
	 * Maps row view ids to the JSON keys the adapter shows; filled by initData and handed to each
	 * new adapter.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Rows of all loaded pages; stays null until the first-page task begins its request, which is
	 * what isLoadedData checks.
	 */
	private JSONArray jaData = null;
	/**
	 * Sent as nRecordFrom; the first-page task resets it to 0, and each non-empty page adds one,
	 * so it counts non-empty pages received.
	 */
	private int nPageIndex = 0;
	private View base = null;
	private Context context = null;
	/**
	 * School name sent with list requests; only the first-page task sets it, and next-page
	 * requests reuse it unchanged.
	 */
	private String strSchoolName = null;
	/**
	 * Created on first use and then reused; later clicks only replace values in its argument
	 * bundle.
	 */
	private NoticeDetailFragment mNoticeDetailFragment = null;
	private ListViewForScrollView actualListView = null;
	private NoticeInfoAdapter mAdapter = null;
	private String INFO_TYPE = "SchoolAn";
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	public View mContentView = null;
	private LinearLayout mViewGroup = null;
	private PullToRefreshScrollView ptlScrollView;
	private CycleViewPager cycleViewPager;
	private View mViewHideBanner = null;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * True after toHideBanner runs; while set, list tasks lay out without the banner.
	 * setIsBannerHide clears it.
	 */
	private boolean isbannerHide = false;
	private BannerDetailFragment mBannerDetailFragment = null;
	/**
	 * Full banner image URLs built by GetImageUrlTask and read by initialize.
	 */
	ArrayList<String> imageList = new ArrayList<String>();
	private String[] imageUrls = null;
	/**
	 * Banner state: null means not fetched yet, so getDataList fetches the banner first; "ok"
	 * means banners exist and are shown; "0" means none were returned and "false" means the
	 * request failed.
	 */
	private String getBannerType = null;
	/**
	 * Banner records as returned by the server; banner click positions index into this array.
	 */
	private JSONArray jaBanner = null;
	/**
	 * Banner container in the header, sized to the screen width in initViewPage.
	 */
	private View viewFragment = null;

	public NoticePage(Context context, WelcomeFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}
	
	
	/**
	 * Inflates the root, fills the key map, then builds the header. base must be assigned first,
	 * because initViewPage finds the scroll view inside it. Returns the root for the host to
	 * attach.
	 */
	public View init() {
		base = fragment.getActivity().getLayoutInflater()
				.inflate(RES_PAGE_ID, null);
		
		this.initData();
		this.initViewPage();
		return base;
	}

	/**
	 * Also true when the first request failed or returned no rows, because jaData is allocated
	 * before the request is sent.
	 */
	public boolean isLoadedData() {
		return jaData != null;
	}
	
	/**
	 * The banner is fetched only while getBannerType is null; after any banner result, only the
	 * list is reloaded.
	 */
	public void getDataList() {
		if (getBannerType == null) {
			new GetImageUrlTask().execute();
		} else {
			new GetNoticeListTask().execute();
		}
	}

	/**
	 * Appends a page using the nPageIndex and strSchoolName left by earlier loads.
	 */
	public void getNextDataList() {
		new GetNoticeListNextTask().execute();
	}
	
	/**
	 * The string values must match the field names of each row's JSON object.
	 */
	public void initData() {
		mMapLayout.put(R.id.edtPosition, "strTitle");
		mMapLayout.put(R.id.btnSchedule, "dtPublishDate");
		mMapLayout.put(R.id.txtAddress, "nViewCount");
	}

	/**
	 * Inflates the header containing the banner, the placeholders and the list, puts it into the
	 * scroll view, and wires the click and refresh listeners.
	 */
	public void initViewPage() {
		mContentView = fragment.getActivity().getLayoutInflater().inflate(R.layout.resume_save_header, null);

		viewFragment = (RelativeLayout) mContentView
				.findViewById(R.id.img_no_info);
		
		int nScreenWidth = DensityUtil
				.getScreenWidthPx((Activity) context);
		viewFragment.getLayoutParams().width = nScreenWidth;
		// The height is width/34*10 with integer division first: a 1080 px screen gives 1080/34 =
		// 31, times 10 = 310 px, slightly less than 1080*10/34.
		viewFragment.getLayoutParams().height = (nScreenWidth / 34) * 10;
		mViewGroup = (LinearLayout) mContentView.findViewById(R.id.keyword3);

		// 无网络、无数据显示
		mViewNoNetWork = mContentView.findViewById(R.id.btnImport);
		mViewNoInfo = mContentView.findViewById(R.id.viewParent);
		mViewContent = mContentView.findViewById(R.id.block6);

		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		mViewHideBanner = mContentView.findViewById(R.id.no_record);
		mViewHideBanner.setOnClickListener(onViewClickListener);
		ptlScrollView = (PullToRefreshScrollView) base.findViewById(R.id.viewOpenLetter);
		ptlScrollView.getRefreshableView().addView(mContentView);
		ptlScrollView.getRefreshableView().smoothScrollTo(0, 0);
		// Pull-to-refresh stays off until the first list task finishes and turns it on.
		ptlScrollView.setPullToRefreshEnabled(false);
		ptlScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int currMode) {
				// Turned off during a refresh so a second pull cannot start another task; each
				// task's onPostExecute turns it back on.
				ptlScrollView.setPullToRefreshEnabled(false);
				// 1: 重新加载列表, 2: 加载下一页
				if (currMode == 1) {
					new GetNoticeListTask().execute();
				} else if (currMode == 2)
					{
					new GetNoticeListNextTask().execute();
				}
			}
		});

		actualListView = (ListViewForScrollView) mContentView.findViewById(R.id.block_editText);
    	
		actualListView.setFocusable(false);
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
    	actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController.getStateListDrawable());
	}

    /**
     * Opens the detail page for the clicked row, lets the adapter update that row's view, then
     * reports the view to the server in the background. Rows whose item is null are ignored.
     */
    class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 处理点击事件
        	if (parent.getAdapter().getItem(position) != null) {
        		JSONObject data = (JSONObject)parent.getAdapter().getItem(position);
        		toNoticeDetailFragment(data);
        		mAdapter.onItemClickUpdateUI(view, data);
        		/**
        		 * 处理点击事件  查看详情
        		 */
        		JSONObject params = new JSONObject();
        		// HandleDataClickTask reads only lId from this object and adds the info type
        		// itself.
        		JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
        		JsonUtil.put(params, "strInfoType", INFO_TYPE);
    			new HandleDataClickTask().execute(params);
        	}
        }
   
    }
	
	/**
	 * Creates the detail fragment once and registers it with the main activity, then on every call
	 * overwrites strUrl in its reused bundle and asks the host to show it.
	 */
	public void toNoticeDetailFragment(JSONObject data) {
		String strUrl = JsonUtil.getString(data, "strURL");
		if (mNoticeDetailFragment == null) {
			mNoticeDetailFragment = new NoticeDetailFragment();
			mNoticeDetailFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mNoticeDetailFragment);
			mNoticeDetailFragment.setArguments(new Bundle());
		}
		mNoticeDetailFragment.setZIndex(1);
		mNoticeDetailFragment.getArguments().putString("strUrl", strUrl);
		fragment.OnInfoClick(mNoticeDetailFragment, fragment);
	}
	
	// 根据id进入详情页
	public void showDetailById(String lId) {
		if (mNoticeDetailFragment == null) {
			mNoticeDetailFragment = new NoticeDetailFragment();
			mNoticeDetailFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mNoticeDetailFragment);
			mNoticeDetailFragment.setArguments(new Bundle());
		}
		mNoticeDetailFragment.setZIndex(1);
		mNoticeDetailFragment.getArguments().putString("lId", lId);
		fragment.OnInfoClick(mNoticeDetailFragment, fragment);
	}

	/**
	 * Posts the view-count update; it returns its input and has no onPostExecute, so the server
	 * response is ignored.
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
			
			// This local variable shadows the field, so this task does not change the school name
			// used by list requests.
			String strSchoolName = null;
			JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
			if (hunterData != null) {
				strSchoolName = JsonUtil.getString(hunterData, "strSchoolName");
			}
			if (strSchoolName != null) {
				mapParams.put("strSchoolName", strSchoolName);
			}
			
		    VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}
		
	}
	
	/**
	 * Reloads from the first record, replacing all rows, and sets the placeholder views from the
	 * result.
	 */
	private class GetNoticeListTask extends
	AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The school name is refreshed only when a token and job-hunter record exist;
			// otherwise the previous value is sent, which is null at first.
			if (ApplicationController.getInstance().hasToken()) {
				JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
				if (jsonUser != null) {
					strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
				}
			}
			// jaData is replaced with a new array here, so onPostExecute must hand the new
			// reference to the adapter through updateDatas.
			jaData = new JSONArray();
			nPageIndex = 0;
			String loginURL = ApplicationController.SERVER_URL + "/getSchoolAnList.m"
					;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strSchoolName", strSchoolName);
			mapParams.put("nRecordFrom", String.valueOf(nPageIndex));

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,
					mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			fragment.hiddenLoading(mAdapter);

			// NSTATE 0 is success, 99999 shows the no-network view, any other positive code shows
			// the server's RESULT_TEXT, and a negative code shows a generic busy message.
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				// The newest id is passed to the host under the "notice" key.
				String infoId = JsonUtil.getString(jsonResult, "lMaxId");
				fragment.isVisibleNew(infoId, "notice");

				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An empty list hides the content behind the no-info view. hiddenNowork runs first
				// because it makes the content visible, and showNoInfo then hides it again.
				if (jaList.length() != 0) {
					hiddenNowork();
					hiddenNoInfo();
					// 添加jaData数据
					JsonUtil.appendJSONArray(jaData, jaList);

					nPageIndex++;
				} else {
					hiddenNowork();
					showNoInfo();
				}
			} else if (nState == 99999) {
				hiddenNoInfo();
				// 网络异常需要重连操作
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

			// The adapter is created on the first completion and reused after that.
			if (actualListView.getAdapter() == null) {
				mAdapter = new NoticeInfoAdapter(
						context, jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData); // for view update...
				mAdapter.notifyDataSetChanged();
			}
			ptlScrollView.onRefreshComplete();
			ptlScrollView.setPullToRefreshEnabled(true);

			// With the banner shown, the no-info view is placed below the banner and the group is
			// sized to list plus banner height. For example, a 600 px list on a 1080 px screen
			// gives 600 + 310 = 910 px.
			if (!isbannerHide && "ok".equals(getBannerType)) {
				((RelativeLayout.LayoutParams) mViewNoInfo.getLayoutParams())
						.addRule(RelativeLayout.BELOW, R.id.no_info);
				viewFragment.setVisibility(View.VISIBLE);
				int screenWidth = DensityUtil
						.getScreenWidthPx(fragment.getActivity());
				int height = ListViewForScrollView
						.getListViewHeightBasedOnChildren(actualListView)
						+ ((screenWidth / 34) * 10);
				if (height != 0) {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = height;
					mViewGroup.setLayoutParams(mParam);
				} else {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = 0;
					mViewGroup.setLayoutParams(mParam);
				}
			} else {
				// Without the banner, the group is sized to the list alone, and an empty list
				// collapses it to 0 px.
				viewFragment.setVisibility(View.GONE);
				int height = ListViewForScrollView
						.getListViewHeightBasedOnChildren(actualListView);
				if (height != 0) {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = height;
					mViewGroup.setLayoutParams(mParam);
				} else {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = 0;
					mViewGroup.setLayoutParams(mParam);
				}
			}
			super.onPostExecute(jsonResult);
		}
	}

	/**
	 * Requests the next page from SERVER_URL_SHARE_CLS, naming the service and transaction, and
	 * leaves jaData and nPageIndex in place so the new rows are appended.
	 */
	private class GetNoticeListNextTask extends
			AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			Log.e(TAG, "doInBackground");
			String loginURL = ApplicationController.SERVER_URL_SHARE_CLS
					;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strServiceName", "NjczpService");
			mapParams.put("strTransName", "getSchoolAnList");
			mapParams.put("strSchoolName", strSchoolName);
			mapParams.put("nRecordFrom", String.valueOf(nPageIndex));

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			Log.e(TAG, "onPostExecute");
			fragment.hiddenLoading(mAdapter);

			// Failures here only show a toast and never toggle the placeholders, so rows already
			// loaded stay visible.
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState == 0) {
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				// An empty page leaves nPageIndex unchanged, so the next pull asks for the same
				// offset again.
				if (jaList.length() != 0) {
					// 添加jaData数据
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

			// Same adapter refresh and group sizing as the first-page task.
			if (actualListView.getAdapter() == null) {
				mAdapter = new NoticeInfoAdapter(
						context, jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData); // for view update...
				mAdapter.notifyDataSetChanged();
			}
			ptlScrollView.onRefreshComplete();
			ptlScrollView.setPullToRefreshEnabled(true);

			if (!isbannerHide && "ok".equals(getBannerType)) {
				((RelativeLayout.LayoutParams) mViewNoInfo.getLayoutParams())
						.addRule(RelativeLayout.BELOW, R.id.no_info);
				viewFragment.setVisibility(View.VISIBLE);
				int screenWidth = DensityUtil
						.getScreenWidthPx(fragment.getActivity());
				int height = ListViewForScrollView
						.getListViewHeightBasedOnChildren(actualListView)
						+ ((screenWidth / 34) * 10);
				if (height != 0) {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = height;
					mViewGroup.setLayoutParams(mParam);
				} else {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = 0;
					mViewGroup.setLayoutParams(mParam);
				}
			} else {
				int height = ListViewForScrollView
						.getListViewHeightBasedOnChildren(actualListView);
				viewFragment.setVisibility(View.GONE);
				if (height != 0) {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = height;
					mViewGroup.setLayoutParams(mParam);
				} else {
					LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0);
					mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
					mParam.height = 0;
					mViewGroup.setLayoutParams(mParam);
				}
			}
			super.onPostExecute(jsonResult);
		}
	}
	
	/**
	 * Routes clicks to a retry for the no-network view, a retry for the no-info view, or hiding
	 * the banner.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnImport:
				toRefresh();
				break;
			case R.id.viewParent:
				toNoDataRefresh();
				break;
			case R.id.no_record:
				toHideBanner();
				break;
			}
		}
	};

	/**
	 * Replaces both placeholders' params with plain match-parent RelativeLayout params, which
	 * drops the rule placing them below the banner. It sets isbannerHide so later loads skip the
	 * banner and shrinks the group to the list height; if that height is 0, the group keeps its
	 * previous height.
	 */
	public void toHideBanner() {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mViewNoInfo.setLayoutParams(param);
		RelativeLayout.LayoutParams paramsNet = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		paramsNet.width = ViewGroup.LayoutParams.MATCH_PARENT;
		paramsNet.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mViewNoNetWork.setLayoutParams(paramsNet);
		isbannerHide = true;
		int height = ListViewForScrollView
				.getListViewHeightBasedOnChildren(actualListView);
		viewFragment.setVisibility(View.GONE);
		if (height != 0) {
			LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, height);
			mParam.width = LinearLayout.LayoutParams.FILL_PARENT;
			mParam.height = height;
			mViewGroup.setLayoutParams(mParam);
		}
	}

	/**
	 * When offline, it only shows a toast and leaves the no-network view in place. Otherwise it
	 * hides that view, shows the host's loading state, and reruns getDataList after 500 ms.
	 */
	public void toRefresh() {
		boolean isConnected = NetUtil.isNetworkConnected(fragment
				.getActivity());
		if (!isConnected) {
			ToastUtil.toShowMsg("网络异常，请检测网络状况");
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
	 * Same delayed retry without the connectivity check.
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
	 * Each toggle pairs one placeholder with mViewContent: showing a placeholder hides the content
	 * and hiding one shows it, so the last call decides whether the content is visible.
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
	 * Builds banner pages. The views are the last image, then every image, then the first, so n
	 * URLs give n+2 views; for example a, b, c gives c, a, b, c, a. Needs imageList to be
	 * non-empty.
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		views.clear();
		infos.clear();
		cycleViewPager = (CycleViewPager) fragment.getFragmentManager().findFragmentById(
				R.id.noDataRefresh);
		for (int i = 0; i < imageList.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(imageList.get(i));
			info.setContent("图片-->" + i);
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(fragment.getActivity(),
				infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(fragment.getActivity(), infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(fragment.getActivity(), infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// With a single image, automatic rotation is turned off.
		if (imageList.size() == 1) {
			cycleViewPager.setWheel(false);
		} else {
			cycleViewPager.setWheel(true);
		}

		// 设置轮播时间
		cycleViewPager.setTime(5000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * Both this and startBannerCycle do nothing before initialize has assigned cycleViewPager.
	 */
	public void stopBannerCycle() {
		if (cycleViewPager != null) {
			cycleViewPager.setWheel(false);
		}
	}

	public void startBannerCycle() {
		if (cycleViewPager != null) {
			cycleViewPager.setWheel(true);
		}
	}

	/**
	 * In cycle mode the position counts the leading wrap-around copy, so subtracting 1 gives the
	 * banner record; for example, position 1 opens record 0. Otherwise the first record is always
	 * opened.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				if (jaBanner != null) {
					JSONObject jsonItem = JsonUtil.getItemByIndex(jaBanner,
							position);
					toBannerDetailFragment(jsonItem);
				}
			} else {
				if (jaBanner != null) {
					JSONObject jsonItem = JsonUtil.getItemByIndex(jaBanner, 0);
					toBannerDetailFragment(jsonItem);
				}
			}

		}
	};

	/**
	 * strSharedData holds a JSON string that is parsed for the share URL and the share title,
	 * which is passed on as strText. The fragment is created once and its bundle is reused, as
	 * with notice details.
	 */
	public void toBannerDetailFragment(JSONObject data) {
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
		String strShareData = JsonUtil.getString(data, "strSharedData");
		JSONObject jsonShareData = JsonUtil.newJSON(strShareData);
		String strSharedUrl = JsonUtil.getString(jsonShareData, "strSharedURL");
		String strText = JsonUtil.getString(jsonShareData, "strTitle");

		if (mBannerDetailFragment == null) {
			mBannerDetailFragment = new BannerDetailFragment();
			mBannerDetailFragment.setBackFragment(fragment);
			FragmentMainActivity.getInstance().addPage2Fragment(mBannerDetailFragment);
			mBannerDetailFragment.setArguments(new Bundle());
		}
		mBannerDetailFragment.setZIndex(1);
		mBannerDetailFragment.getArguments().putString("strSharedUrl",
				strSharedUrl);
		mBannerDetailFragment.getArguments().putString("strTitle", strTitle);
		mBannerDetailFragment.getArguments().putString("strText", strText);
		mBannerDetailFragment.getArguments().putString("strUrl", strUrl);
		fragment.OnInfoClick(mBannerDetailFragment, fragment);
	}

	/**
	 * Sets up the global ImageLoader: the same drawable while loading, for empty URIs and on
	 * failure; memory and disk caches with MD5 file names; lowered thread priority; and LIFO
	 * order, so the newest requests load first.
	 */
	private void configImageLoader() {
		//图片加载
		@SuppressWarnings("deprecation")
		// 初始化ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pin) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.pin) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pin) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				fragment.getActivity().getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Fetches banner records for the user's school. Every result ends by starting the first-page
	 * list task, so the list always loads after a banner attempt.
	 */
	class GetImageUrlTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			fragment.showLoading();

			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {

			String strURL = ApplicationController.SERVER_URL + "/getAppBanner.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			
			String strSchoolName = null;
			JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
			if (hunterData != null) {
				strSchoolName = JsonUtil.getString(hunterData, "strSchoolName");
			}
			
			if (strSchoolName != null) {
				mapParams.put("strSchoolName", strSchoolName);
			}

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
					strURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);

			int state = JsonUtil.getInt(jsonResult, "NSTATE");

			if (state == 0) {
				// The loop is driven by nCount, not by the length of cdoList.
				int nCount = JsonUtil.getInt(jsonResult, "nCount");
				if (nCount > 0) {
					getBannerType = "ok";
					imageList.clear();
				
					jaBanner = JsonUtil.getJSONArray(jsonResult, "cdoList");
					for (int i = 0; i < nCount; i++) {
						String strUrl = JsonUtil.getString(JsonUtil
								.getItemByIndex(jaBanner, i), "strImageURL");
						// Image paths are joined onto FILE_SVR_URL to form full URLs.
						String newUrl=ApplicationController.FILE_SVR_URL + strUrl;
						imageList.add(newUrl);
						// 调用ImageLoader加载图片代码
						configImageLoader();
					}
					initialize();
					new GetNoticeListTask().execute();
				} else {
					getBannerType = "0";
					new GetNoticeListTask().execute();
				}
			} else {
				getBannerType = "false";
				new GetNoticeListTask().execute();
			}
		}

	}

	/**
	 * Makes the next getDataList fetch the banner again, and puts the no-info view back below the
	 * banner.
	 */
	public void setBannerTypeNone() {
		getBannerType=null;
		((RelativeLayout.LayoutParams) mViewNoInfo.getLayoutParams())
					.addRule(RelativeLayout.BELOW, R.id.no_info);
	}	
	
	/**
	 * Lets the next list completion show the banner again if getBannerType is "ok".
	 */
	public void setIsBannerHide() {
		isbannerHide = false;
	}
}
