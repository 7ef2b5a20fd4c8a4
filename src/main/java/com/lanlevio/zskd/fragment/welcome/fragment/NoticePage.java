/*
 * Builds and drives a welcome-screen tab that shows an optional image banner above a paged notice
 * list inside a pull-to-refresh scroll view, and opens detail fragments when a banner or notice is
 * tapped. init must run first, because every task and handler touches the views it creates.
 * getDataList runs GetImageUrlTask while getBannerType is null. Each branch of that task's result
 * handler sets getBannerType and then starts GetNoticeListTask, which resets jaData and nPageIndex
 * and loads the first page. GetNoticeListNextTask appends later pages to the same jaData. After
 * each load, the tasks size mViewGroup by hand from the list's height, plus the banner height when
 * the banner is shown.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.cycleviewpager.ADInfo;
import com.lanlevio.zskd.cycleviewpager.CycleViewPager;
import com.lanlevio.zskd.cycleviewpager.ViewFactory;
import com.lanlevio.zskd.fragment.welcome.adapter.NoticeInfoAdapter;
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
	@SuppressWarnings("unused")
	private final static String TAG = "NoticePage";
	/**
	 * Layout inflated as the root view returned by init; it holds the PullToRefreshScrollView.
	 */
	private final static int RES_PAGE_ID = R.layout.welcome_notice;
	
	private WelcomeFragment fragment = null;
	
	private PullToRefreshScrollView ptlScrollView;
	/**
	 * Maps list-row view ids to the JSON keys whose values those views display; it is filled by
	 * initData and handed to every NoticeInfoAdapter created here.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	/**
	 * Notice items loaded so far. It stays null until GetNoticeListTask's doInBackground replaces
	 * it with a fresh array; next-page results are appended to it in place.
	 */
	private JSONArray jaData = null;
	/**
	 * Number of non-empty pages loaded, sent as nRecordFrom. For example, after the first page and
	 * one next page it is 2, so the following request sends nRecordFrom=2.
	 */
	private int nPageIndex = 0;
	private View base = null;
	private Context context = null;
	/**
	 * Set only by GetNoticeListTask when a token and job-hunter data exist; GetNoticeListNextTask
	 * reuses whatever value it last got, including null.
	 */
	private String strSchoolName = null;
	
	private NoticeDetailFragment mNoticeDetailFragment = null;	
	private ListViewForScrollView actualListView = null;
	private NoticeInfoAdapter mAdapter = null;
	/**
	 * Sent as strInfoType with each view-count request.
	 */
	private String INFO_TYPE = "SchoolAn";
	
	View mViewNoNetWork = null;
	View mViewNoInfo = null;
	View mViewContent = null;
	
	public View mContentView = null;
	
	/**
	 * Container whose height is set explicitly after each list load and when the banner is hidden.
	 */
	private LinearLayout mViewGroup = null;
	private View mViewHideBanner = null;
	
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	
	/**
	 * Set to true by toHideBanner and reset only by setIsBannerHide; while true, list loads keep
	 * the banner frame GONE.
	 */
	private boolean isbannerHide = false;
	
	private BannerDetailFragment mBannerDetailFragment = null;
	ArrayList<String> imageList = new ArrayList<String>();
	
	private String[] imageUrls = null;
	
	/**
	 * Banner state. Null means the banner has not been requested, so getDataList fetches it first.
	 * GetImageUrlTask sets "ok" (images loaded), "0" (no banners) or "false" (non-zero NSTATE).
	 * Both list tasks call equals on it, so the banner task must have run before them.
	 */
	private String getBannerType = null;
	/**
	 * Banner items in the same order as imageList, so a pager position maps to an item by index.
	 */
	private JSONArray jaBanner = null;
	
	private View viewFragment = null;

	/**
	 * The context must be an Activity, because initViewPage casts it to one to read the screen
	 * width.
	 */
	public NoticePage(Context context, WelcomeFragment fragment) {
		super();
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * Returns the inflated root for the caller to attach. Data tasks may only start after this
	 * returns, since it creates every view they update.
	 */
	public View init() {
		base = fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		initData();
		initViewPage();
		
		return base;
	}
	
	/**
	 * jaData is assigned before the request is sent, so this returns true as soon as a first-page
	 * request has started, even if that request later fails.
	 */
	public boolean isLoadedData() {
		return null != jaData ? true : false;
	}
	
	/**
	 * The first call fetches the banner and then the list. Once getBannerType is set, only the
	 * list is reloaded, until setBannerTypeNone clears it.
	 */
	public void getDataList() {
		if(getBannerType == null){
			new GetImageUrlTask().execute();
		}else{
			new GetNoticeListTask().execute();
		}
	}
	
	/**
	 * Requests the page at offset nPageIndex and appends the result to jaData.
	 */
	public void getNextDataList() {
		new GetNoticeListNextTask().execute();
	}
	
	public void initData() {
		mMapLayout.put(R.id.txtTitle, "strTitle");
		mMapLayout.put(R.id.txt_time_moth, "dtPublishDate");
		mMapLayout.put(R.id.txtViewCount, "nViewCount");
	}
	
	/**
	 * Builds the content view inside the scroll view, sizes the banner frame, wires the click
	 * handlers and sets up the list.
	 */
	public void initViewPage() {
		mContentView = fragment.getActivity().getLayoutInflater().inflate(R.layout.internal_welcome_notice, null);
		
		viewFragment = (RelativeLayout) mContentView.findViewById(R.id.viewFragment);
		
		int nScreenWidth = DensityUtil.getScreenWidthPx((Activity)context);
		
		viewFragment.getLayoutParams().width = nScreenWidth;
		// The banner height is computed with integer division before multiplying; for example, a
		// width of 1080 gives 1080/34 = 31, times 10 = 310 px.
		viewFragment.getLayoutParams().height = (nScreenWidth/34)*10;
		
		mViewGroup = (LinearLayout) mContentView.findViewById(R.id.linearLayout1);
		
		mViewNoNetWork = mContentView.findViewById(R.id.no_network);
		mViewNoInfo = mContentView.findViewById(R.id.no_info);
		// 数据显示窗口
		mViewContent = mContentView.findViewById(R.id.viewCottent);
		
		mViewNoNetWork.setOnClickListener(onViewClickListener);
		mViewNoInfo.setOnClickListener(onViewClickListener);
		
		mViewHideBanner = mContentView.findViewById(R.id.viewHideBanner);
		mViewHideBanner.setOnClickListener(onViewClickListener);
		
		ptlScrollView = (PullToRefreshScrollView) base.findViewById(R.id.ptlScrollView);
		
		// The content view goes inside the scroll view's inner view, and the scroll position is
		// reset to the top.
		ptlScrollView.getRefreshableView().addView(mContentView);
		ptlScrollView.getRefreshableView().smoothScrollTo(0, 0);
		
		// Pull-to-refresh stays off until a list task's onPostExecute turns it back on, so no pull
		// can fire before the first load.
		ptlScrollView.setPullToRefreshEnabled(false);
		
		// Refresh turns pulling off again until the started task finishes. Mode 1 reloads from
		// page 0, mode 2 loads the next page, and any other mode starts nothing.
		ptlScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
										@Override
										public void onRefresh(int currMode) {
											ptlScrollView.setPullToRefreshEnabled(false);
											
											if (currMode == 1) {
												// 刷新当前数据
												new GetNoticeListTask().execute();
											} else if (currMode == 2) {
												// 加载更多
												new GetNoticeListNextTask().execute();
											}
										}
									});
		
		actualListView = (ListViewForScrollView) mContentView.findViewById(R.id.listview);
		actualListView.setFocusable(false);
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
		actualListView.setSelector(ApplicationController.getStateListDrawable());
	}
	
	/**
	 * Dispatches on the tapped view's id. no_network checks connectivity before retrying, no_info
	 * retries without checking, and viewHideBanner collapses the banner.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {  
		  public void onClick(View v) {  
		    switch(v.getId()){  
		    case R.id.no_network:
		    	toRefresh();
		      break;  
		    case R.id.no_info:
		    	toNoDataRefresh();
		    	break;
		    case R.id.viewHideBanner:
		    	toHideBanner();
		    	break;
		    }
		  }  
	};
	
	/**
	 * 	跳转到通知详情中
	 * @param data
	 */
	public void toNoticeDetailFragment(JSONObject data){
		// One NoticeDetailFragment is created on first use and reused after that. Each call
		// overwrites "strUrl" in the same argument Bundle, so keys from earlier calls, such as
		// "lId" from showDetailById, stay in it.
		String strUrl = JsonUtil.getString(data, "strURL");
		
        if ( mNoticeDetailFragment == null) {
            mNoticeDetailFragment = new NoticeDetailFragment();
            mNoticeDetailFragment.setBackFragment(fragment);
            // 管理Fragment
            FragmentMainActivity.getInstance().addPage2Fragment(mNoticeDetailFragment);
            mNoticeDetailFragment.setArguments(new Bundle());
        }
        mNoticeDetailFragment.setZIndex(1);
        mNoticeDetailFragment.getArguments().putString("strUrl", strUrl);
        fragment.OnInfoClick(mNoticeDetailFragment, fragment);
	}
	
	/**
	 * @param lId
	 *            	通过ID显示对应的信息详情
	 * @return void
	 */
	public void showDetailById(String lId) {
        // Uses the same shared detail fragment as toNoticeDetailFragment but sets "lId"; any
        // "strUrl" put earlier stays in the Bundle.
        if ( mNoticeDetailFragment == null) {
            mNoticeDetailFragment = new NoticeDetailFragment();
            mNoticeDetailFragment.setBackFragment(fragment);
            // 管理Fragment
            FragmentMainActivity.getInstance().addPage2Fragment(mNoticeDetailFragment);
            mNoticeDetailFragment.setArguments(new Bundle());
        }
        mNoticeDetailFragment.setZIndex(1);
        mNoticeDetailFragment.getArguments().putString("lId", lId);
        fragment.OnInfoClick(mNoticeDetailFragment, fragment);
    }
	
	public void toHideBanner() {
		// Replacing the layout params with new RelativeLayout params drops any rule set earlier,
		// including the BELOW rule that list loads add to the no-info view.
		RelativeLayout.LayoutParams paramsInfo = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsInfo.width = LayoutParams.MATCH_PARENT;
		paramsInfo.height = LayoutParams.MATCH_PARENT;
		mViewNoInfo.setLayoutParams(paramsInfo);
		
		RelativeLayout.LayoutParams paramsNet = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsNet.width = LayoutParams.MATCH_PARENT;
		paramsNet.height = LayoutParams.MATCH_PARENT;
		mViewNoNetWork.setLayoutParams(paramsNet);
		
		isbannerHide = true;
		int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView);
		
		viewFragment.setVisibility(View.GONE);
		
    	// If the list measures 0, mViewGroup keeps whatever height it had before.
    	if(height != 0){
    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
    		params.width = LayoutParams.MATCH_PARENT;
    		params.height = height;
    		mViewGroup.setLayoutParams(params);
    	}
	}
	
	public void toRefresh() {
		// When offline, it only shows a toast and leaves the no-network view in place.
		boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
		
		if (!isConnected) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况", fragment.getActivity());
		} else {
			hiddenNowork();
			
			fragment.showLoading();
			
			// The 500 ms delay runs getDataList on the thread that posted it. The banner is
			// fetched again only if getBannerType is still null.
			new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										getDataList();
									}
								}, 500);
		}
	}
	
	/**
	 * Unlike toRefresh, it does not check connectivity before retrying.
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
	 * Each show method reveals a placeholder and hides mViewContent, and each hidden method does
	 * the reverse. The tasks call them in pairs so that at most one placeholder is visible.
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
	
	@SuppressLint("NewApi")
	private void initialize() {
		views.clear();
		infos.clear();

		// The CycleViewPager is found through the welcome fragment's FragmentManager, so that
		// layout must contain fragment_cycle_viewpager_content.
		cycleViewPager = (CycleViewPager) fragment.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		
		for (int i = 0; i < imageList.size(); i++) {
			ADInfo info = new ADInfo();
			
			info.setUrl(imageList.get(i));
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		views.add(ViewFactory.getImageView(fragment.getActivity(), infos.get(infos.size() - 1).getUrl()));
		
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(fragment.getActivity(), infos.get(i).getUrl()));
		}
		
		views.add(ViewFactory.getImageView(fragment.getActivity(), infos.get(0).getUrl()));
		
		cycleViewPager.setCycle(true);
		
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// A single image gets no automatic wheel; two or more do.
		if (imageList.size() == 1) {
			cycleViewPager.setWheel(false);
		} else {
			cycleViewPager.setWheel(true);
		}
		
		cycleViewPager.setTime(5000);
	
		cycleViewPager.setIndicatorCenter();
	}
	
	/**
	 * Both banner methods do nothing until initialize has set cycleViewPager.
	 */
	public void stopBannerCycle(){
		if(cycleViewPager != null){
			cycleViewPager.setWheel(false);
		}
	}
	
	public void startBannerCycle(){
		if(cycleViewPager != null){
			cycleViewPager.setWheel(true);
		}
	}
	
	/**
	 * In cycle mode the position counts the leading padded view, so position 1 maps to jaBanner
	 * item 0. Outside cycle mode every tap opens item 0. Nothing opens if jaBanner is null.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
											@Override
											public void onImageClick(ADInfo info, int position, View imageView) {
												if (cycleViewPager.isCycle()) {
													position = position - 1;
													if(jaBanner != null){
														JSONObject jsonItem = JsonUtil.getItemByIndex(jaBanner, position);
														// 跳转到信息详情页面
										        		toBannerDetailFragment(jsonItem);
													}
												} else {
													if(jaBanner != null){
														JSONObject jsonItem = JsonUtil.getItemByIndex(jaBanner, 0);
														// 跳转到信息详情页面
										        		toBannerDetailFragment(jsonItem);
													}
												}
											}
										};

	/**
	 * 	跳转到banner详情中
	 * @param data
	 */
	public void toBannerDetailFragment(JSONObject data){
		// Takes title and URL from the item. strSharedData is a JSON string that is parsed again
		// to get the share URL and share text.
		String strTitle = JsonUtil.getString(data, "strTitle");
		String strUrl = JsonUtil.getString(data, "strURL");
		String strShareData = JsonUtil.getString(data, "strSharedData");
		
		//分享数据
		JSONObject jsonShareData = JsonUtil.newJSON(strShareData);
		String strSharedUrl = JsonUtil.getString(jsonShareData, "strSharedURL");
		String strText = JsonUtil.getString(jsonShareData, "strTitle");
		
        // A single BannerDetailFragment is created once and reused; each call overwrites its four
        // argument keys.
        if ( mBannerDetailFragment == null) {
			mBannerDetailFragment = new BannerDetailFragment();
			mBannerDetailFragment.setBackFragment(fragment);
			// 管理Fragment
			FragmentMainActivity.getInstance().addPage2Fragment( mBannerDetailFragment);
			mBannerDetailFragment.setArguments(new Bundle());
        }
        mBannerDetailFragment.setZIndex(1);
        mBannerDetailFragment.getArguments().putString("strSharedUrl", strSharedUrl);
        mBannerDetailFragment.getArguments().putString("strTitle", strTitle);
        mBannerDetailFragment.getArguments().putString("strText", strText);
        mBannerDetailFragment.getArguments().putString("strUrl", strUrl);
        
        fragment.OnInfoClick( mBannerDetailFragment, fragment);
	}
	
	/**
	 * Initialises the global ImageLoader so the banner default drawable shows while loading, for
	 * empty URIs and on failure. It caches in memory and on disk, names disk files by MD5,
	 * processes tasks LIFO, and runs loader threads at priority 5-2 = 3.
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showStubImage(R.drawable.img_banner_dft) // 设置图片下载期间显示的图片
										.showImageForEmptyUri(R.drawable.img_banner_dft) // 设置图片Uri为空或是错误的时候显示的图片
										.showImageOnFail(R.drawable.img_banner_dft) // 设置图片加载或解码过程中发生错误显示的图片
										
										.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
										.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
										.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration
										.Builder(fragment.getActivity().getApplicationContext())
										.defaultDisplayImageOptions(options)
										.threadPriority(Thread.NORM_PRIORITY - 2)
										.denyCacheImageMultipleSizesInMemory()
										.discCacheFileNameGenerator(new Md5FileNameGenerator())
										.tasksProcessingOrder(QueueProcessingType.LIFO)
										.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Clearing the type makes the next getDataList fetch the banner again, and it pins the no-info
	 * view below linearLayout2.
	 */
	public void setBannerTypeNone(){
		getBannerType = null;
		((RelativeLayout.LayoutParams)mViewNoInfo.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.linearLayout2);
	}
	
	/**
	 * Allows the next list load to show the banner again.
	 */
	public void setIsBannerHide(){
		isbannerHide = false;
	}
	
	/**
	 * Loads banner items from getAppBanner.m and always chains the first notice-list load after
	 * them.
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
			JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
			
			String strSchoolName = null;
			
			// The school name is sent only when job-hunter data exists and contains one; otherwise
			// the request carries no parameters.
			if(hunterData != null){
				strSchoolName = JsonUtil.getString(hunterData, "strSchoolName");
			}
			
			if(strSchoolName != null) {
				mapParams.put("strSchoolName", strSchoolName);
			}
			
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,mapParams);
			
			return jsonResult;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if(state == 0){
				int nCount = JsonUtil.getInt(jsonResult, "nCount");	
				
				// The loop runs to the server's nCount, not to jaBanner's length. Each image URL
				// is FILE_SVR_URL followed by strImageURL, and configImageLoader runs once per
				// item.
				if(nCount > 0){
					
					getBannerType = "ok";
					
					imageList.clear();
					
					jaBanner = JsonUtil.getJSONArray(jsonResult, "cdoList");
					
                    for(int i = 0; i < nCount; i++){
						
                    	JSONObject jsonItem = JsonUtil.getItemByIndex(jaBanner, i);
                    	
                    	String  strUrl = JsonUtil.getString(jsonItem,"strImageURL");
                    	
                    	String newUrl = ApplicationController.FILE_SVR_URL + strUrl;
                    	
						imageList.add(newUrl);
						
						configImageLoader();
                    }
                    // The pager is built before the list request starts, so the list task can show
                    // viewFragment when getBannerType is "ok".
                    initialize();
                    new GetNoticeListTask().execute();
				}else{
					getBannerType = "0";
					new GetNoticeListTask().execute();
				}		
			}else{
				getBannerType = "false";
				new GetNoticeListTask().execute();
            }	
		}
	}
	
	// 处理信息的点击数的
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL + "/addViewCount.m";
			
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			
			JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
			String strSchoolName = null;
			if(hunterData != null){
				strSchoolName = JsonUtil.getString(hunterData, "strSchoolName");
			}
			if(strSchoolName != null) {
				mapParams.put("strSchoolName", strSchoolName);
			}
			
			VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			
			return data;
		}
	}
	
	/**
	 * Null items are skipped. Otherwise it opens the detail, lets the adapter update the tapped
	 * row, and records the view.
	 */
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener {	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (null != parent.getAdapter().getItem(position)) {
				JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				
				toNoticeDetailFragment(data);

				mAdapter.onItemClickUpdateUI(view, data);
				JSONObject params = new JSONObject();
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				new HandleDataClickTask().execute(params);
			}
		}
	}

	/*
	 * 加载下一页通知列表
	 * */
	private class GetNoticeListNextTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			Log.e(TAG, "doInBackground");
			
			String loginURL = ApplicationController.SERVER_URL_SHARE_CLS;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			
			mapParams.put("strServiceName", "NjczpService");
			mapParams.put("strTransName", "getSchoolAnList");
			mapParams.put("strSchoolName", strSchoolName);
			mapParams.put("nRecordFrom", String.valueOf(nPageIndex));
			
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
		
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			Log.e(TAG, "onPostExecute");
			
			fragment.hiddenLoading(mAdapter);

			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			
			if (0 == nState) {				
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
				
				// An empty page leaves nPageIndex unchanged, so the next pull asks for the same
				// offset again.
				if (0 == jaList.length()) {
					ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了", fragment.getActivity());
				} else {
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				}
			} else if(nState == 99999){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", fragment.getActivity());
			}else if(nState > 0){
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
			}else {
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", fragment.getActivity());
			}
			
			// 设置显示列表
			if (null == actualListView.getAdapter()) {
				mAdapter = new NoticeInfoAdapter(context, jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			
			ptlScrollView.onRefreshComplete();
			ptlScrollView.setPullToRefreshEnabled(true);
			
			// The banner frame is shown only when it has not been hidden and getBannerType is
			// "ok". Then mViewGroup's height is the list height plus the banner height; for
			// example, 600 + 310 = 910 at a width of 1080. In every other case the banner is GONE
			// and the height is the list height alone, or 0.
			if(isbannerHide == false){
				if(getBannerType.equals("ok")){
					((RelativeLayout.LayoutParams)mViewNoInfo.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.linearLayout2);
					
					viewFragment.setVisibility(View.VISIBLE);
					
					int nScreenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
					int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView) + (nScreenWidth/34)*10;
			    	
			    	if(height != 0){
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = height;
			    		mViewGroup.setLayoutParams(params);
			    	}else{
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = 0;
			    		mViewGroup.setLayoutParams(params);
			    	}	
				}else{
					int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView);
					
					viewFragment.setVisibility(View.GONE);
					
			    	if(height != 0){
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = height;
			    		mViewGroup.setLayoutParams(params);
			    	}else{
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = 0;
			    		mViewGroup.setLayoutParams(params);
			    	}					
				}
			}else{
				int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView);
				
				viewFragment.setVisibility(View.GONE);
				
		    	if(height != 0){
		    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
		    		params.width = LayoutParams.MATCH_PARENT;
		    		params.height = height;
		    		mViewGroup.setLayoutParams(params);
		    	}else{
		    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		    		params.width = LayoutParams.MATCH_PARENT;
		    		params.height = 0;
		    		mViewGroup.setLayoutParams(params);
		    	}					
			}			
			super.onPostExecute(jsonResult);
		}
	}
	
	/**
	 * 获取数据的异步类
	 * **/
	private class GetNoticeListTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			
			fragment.showLoading(mAdapter);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 更新用户数据
			if (ApplicationController.getInstance().hasToken()) {
				JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
				
				if(jsonUser != null) {
					strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
				}			
			}
			
			// A new array replaces jaData here on the background thread. The adapter keeps the old
			// array until onPostExecute passes it the new one.
			jaData = new JSONArray();
			nPageIndex = 0;
			
			String loginURL = ApplicationController.SERVER_URL + "/getSchoolAnList.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			
			mapParams.put("strSchoolName", strSchoolName);
			mapParams.put("nRecordFrom", String.valueOf(nPageIndex));		
            
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL,mapParams);
		
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {	
			fragment.hiddenLoading(mAdapter);
			
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (0 == nState) {
				// 设置当前的列表信息
				String infoId = JsonUtil.getString(jsonResult, "lMaxId");
				// lMaxId is passed to the welcome fragment with the "notice" tag on each
				// successful load.
				fragment.isVisibleNew(infoId, "notice");
				
				JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");

				// An empty first page shows the no-info view in place of the content.
				if (0 == jaList.length()) {
					// 显示当前的信息  			
					hiddenNowork();
					showNoInfo();
				} else {
					hiddenNowork();
					hiddenNoInfo();
					JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				}
			} else if(nState == 99999){
				hiddenNoInfo();
				showNowork();
			}else if(nState > 0){
				hiddenNoInfo();
				hiddenNowork();
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, fragment.getActivity());
			}else {
				hiddenNowork();
				hiddenNoInfo();
				ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", fragment.getActivity());
			}
			
			// 设置显示列表
			if ( null == actualListView.getAdapter() ) {
				
				mAdapter = new NoticeInfoAdapter(context, jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.notifyDataSetChanged();
				
				actualListView.setAdapter(mAdapter);
				
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			
			ptlScrollView.onRefreshComplete();
			ptlScrollView.setPullToRefreshEnabled(true);
			
			// Applies the same banner-and-height rules as the next-page task, so a reload after
			// toHideBanner keeps the banner collapsed.
			if(isbannerHide == false){
				if(getBannerType.equals("ok")){
					((RelativeLayout.LayoutParams)mViewNoInfo.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.linearLayout2);
					
					viewFragment.setVisibility(View.VISIBLE);
					
					int nScreenWidth = DensityUtil.getScreenWidthPx(fragment.getActivity());
					int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView) + (nScreenWidth/34)*10;
			    	
			    	if(height != 0){
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = height;
			    		mViewGroup.setLayoutParams(params);
			    	}else{
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = 0;
			    		mViewGroup.setLayoutParams(params);
			    	}	
				}else{
					viewFragment.setVisibility(View.GONE);
					int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView);
			    						
			    	if(height != 0){
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = height;
			    		mViewGroup.setLayoutParams(params);
			    	}else{
			    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
			    		params.width = LayoutParams.MATCH_PARENT;
			    		params.height = 0;
			    		mViewGroup.setLayoutParams(params);
			    	}					
				}
			}else{
				viewFragment.setVisibility(View.GONE);
				int height = ListViewForScrollView.getListViewHeightBasedOnChildren(actualListView);
				
		    	if(height != 0){
		    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
		    		params.width = LayoutParams.MATCH_PARENT;
		    		params.height = height;
		    		mViewGroup.setLayoutParams(params);
		    	}else{
		    		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		    		params.width = LayoutParams.MATCH_PARENT;
		    		params.height = 0;
		    		mViewGroup.setLayoutParams(params);
		    	}					
			}			
			super.onPostExecute(jsonResult);
		}
	}
}
