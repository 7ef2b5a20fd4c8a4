/*
 * Shows a paged, pull-to-refresh list of campus recruitment entries from the server, filtered by
 * the search box keyword, a picked location and the user's school. When the fragment becomes
 * visible, it reads the keyword and location from its arguments, then posts a delayed message to
 * LocalHandler, which starts GetDataTask. GetDataTask resets nPageIndex and jaData and loads page
 * 0; GetNextTask appends the next page to the same jaData, and both rebind the adapter to it.
 * Tapping a row opens a reused detail fragment and reports a view count, while the adapter's
 * button callbacks add the row to the schedule or share it. Pressing Enter in the search box
 * reloads the list and records the keyword in a search history kept in shared preferences.
 */
package com.lanlevio.zskd.fragment.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.lanlevio.mobile.util.KeyboardUtil;
import com.lanlevio.mobile.util.NetUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.info.HotCityFragment;
import com.lanlevio.zskd.fragment.welcome.adapter.CampusRecrOutAdapter;
import com.lanlevio.zskd.fragment.welcome.fragment.RecruitmentDetailFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultRecruitmentFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {

    /**
     * Used as the log tag and also as the page name passed to the analytics page start and end
     * calls in onResume and onPause.
     */
    public String TAG = "SearchResultRecruitmentFragment";

    /** 点击取消的控件*/
    private View mViewCancel;
    /** 查询条件 */
    private String strKeyword = null;
    /** 下拉刷新控件 */
    private PullToRefreshListView mPullRefreshListView;
    /** 绑定数据的KEY值 */
    private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
    /**
     * Index of the next page to request. GetDataTask resets it to 0, and each non-empty page (from
     * either task) adds one.
     */
    private int nPageIndex = 0;
    /** 所有的数据 */
    private JSONArray jaData = null;

	private String strSchoolName = null;
    /**
     * Info type sent with every list, view-count and attention request, and used as the history
     * analytics tag.
     */
    private String INFO_TYPE = "CampusRecr";
	private ListView actualListView = null;
	private CampusRecrOutAdapter mAdapter = null;
    /**
     * Row most recently handed to the attention or share callback; addAttention passes it to
     * AttentionTask.
     */
    private JSONObject selectData = null;
    private ShareUtil shareUtil = null;
    /** 所选择的地点信息 */
    private JSONObject selectedHotCity = null;
    private View mViewAddress = null;
    private TextView txtAddress = null;
    /**
     * Set when the city picker opens, so that onFragmentVisible, on return, keeps the picked city
     * and typed keyword instead of reloading them from the arguments.
     */
    Boolean isToHotCity = false;
    private String strLocation = null;
    private RecruitmentDetailFragment mRecruitmentDetailFragment = null;
    /** 热门城市的fragment */
    private HotCityFragment mHotCityFragment = null;
    private String strGetHotData = null;

    private LocalHandler mHandler = null;


    /** 无数据的时候显示 */
    View mViewNoNetWork = null;
    View mViewNoInfo = null;
    /**
     * Set when a row's detail page opens, so the next onFragmentVisible skips the reload once and
     * the list stays as it was.
     */
    private Boolean isFormDetail = false;
    View mViewContent = null;
    private ClearEditText clearEditText;

    /** 覆写搜索框的按下键事件 */
    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        // Only the Enter key's ACTION_UP is handled and consumed by returning true; every other
        // key event returns false and reaches the edit box normally.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 如果点击enter键进行搜索
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                //隐藏键盘
                KeyboardUtil.hideKeyboard(getActivity(), clearEditText);
                //检察是否已经输入内容
                String strKeyword = clearEditText.getText().toString();
                // An empty box still reloads the list, and GetDataTask then leaves out the keyword
                // parameter, but nothing is written to the history.
                if (strKeyword.length() <= 0) {
                    getDataList();
                    return true;
                }
                // The reload starts before the history update; GetDataTask.onPreExecute reads the
                // box text itself, so this local keyword does not feed the request.
                getDataList();
                //1、更新SharePreferences的列表
                String strList = SharedPreferencesUtil.getSharePreference(getActivity(), "search2", "SearchFragment");
                if (!strList.equals("")) {
                    try {
                        LinkedList<String> list = SharedPreferencesUtil.String2SceneList(strList);
                        int j = list.size();
                        // z ends as the index of the last entry equal to the keyword, or -1 if
                        // none matches; removing it lets the keyword move to the front without a
                        // duplicate.
                        int z = -1;
                        for (int i = 0; i < j; i++) {
                            String strValue = list.get(i);
                            if (strValue.equals(strKeyword) ) {
                                z = i;
                            }
                        }
                        if (z != -1) {
                            list.remove(z);
                        }
                        // Keeps the history at five entries. For example, with [a,b,c,d,e] and new
                        // keyword f, size is 5, so e is dropped, giving [f,a,b,c,d]; entering c
                        // instead removes c first, size becomes 4, giving [c,a,b,d,e].
                        if (list.size() < 5) {
                            list.addFirst(strKeyword);
                        } else {
                            list.remove(list.size() - 1);
                            list.addFirst(strKeyword);
                        }
                        strList = SharedPreferencesUtil.SceneList2String(list);
                        SharedPreferencesUtil.setSharePreference(getActivity(), "search2", strList, "SearchFragment");

                        // The search analytics event is counted only in this branch, where a
                        // stored history already existed.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "CampusRecr");
                        UMengUtil.statisticsCountMap(getActivity(), "1000004", map);
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No stored history: a fresh list holding only this keyword is saved.
                    LinkedList<String> list = new LinkedList<String>();
                    if (list.size() < 10) {
                        list.addFirst(strKeyword);
                    } else {
                        list.remove(list.size() - 1);
                        list.addFirst(strKeyword);
                    }
                    try {
                        strList = SharedPreferencesUtil.SceneList2String(list);
                        SharedPreferencesUtil.setSharePreference(getActivity(), "search2", strList, "SearchFragment");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    };

    View.OnClickListener onViewClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // Dispatches on the clicked view's id; the cancel button, the two empty-state views
            // and the address bar all share this listener.
            switch (view.getId()) {
                case R.id.btnCancel: {
                    // Cancel shows the fragment this one was opened from, passing this fragment as
                    // the one being left.
                    FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), SearchResultRecruitmentFragment.this);
                    break;
                }
                // 无网络时
                case R.id.no_network: {
                    toRefresh();
                    break;
                }
                case R.id.no_info: {
                    toNoDataRefresh();
                    break;
                }
                case  R.id.viewAddress : {
                    // Marked before the picker opens so the return path in onFragmentVisible does
                    // not overwrite the selection.
                    isToHotCity = true;
                    showHotCitySelcet(INFO_TYPE);
                    break;
                }
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The steps below must run in this order before onFragmentVisible: initService creates
        // mHandler, and initView and initViewPage bind the views it and the tasks use.
        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.welcome_recruitment_search, null);
        setZIndex(2);
        initService();
        initView();
        initViewPage();

        return mRootView;
    }

    //--------------------------------------------------------------------------------------
    // 控件事件
    //--------------------------------------------------------------------------------------


    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        //选择地点返回
        if (isToHotCity) {
            isToHotCity = false;
        } else {
            // The "selectedHotCity" argument is a JSON string. Only an object whose strType is
            // "province" updates the address label and the filter; anything else keeps the
            // previous selection.
            strGetHotData = getArguments().getString("selectedHotCity");
            JSONObject getHotData = JsonUtil.newJSON(strGetHotData);
            if (getHotData != null && getHotData.has("strType")) {
                if(JsonUtil.getString(getHotData, "strType").equals("province")){
                    String strLocation = JsonUtil.getString(getHotData, "strItemName");
                    txtAddress.setText(strLocation);
                    selectedHotCity = getHotData;
                }
            }
            // The keyword argument replaces the box text, which GetDataTask reads when it starts.
            strKeyword = getArguments().getString("strKeyword");
            clearEditText.setText(strKeyword);
        }

        //从详情返回
        if(!isFormDetail){
            // Shows the loading view, and after 500 ms message 0 (MSG_HANDLE_DELAY) makes
            // LocalHandler call getDataList.
            showLoading();
            Message message = mHandler.obtainMessage(0);
            mHandler.sendMessageDelayed(message, 500);
        }else{
            // Back from the detail page: no reload this time, and the flag is cleared so the next
            // visit reloads.
            isFormDetail = false;
        }

    }

    public void initView() {
        mViewNoNetWork = mRootView.findViewById(R.id.no_network);

        mViewNoInfo = mRootView.findViewById(R.id.no_info);

        mViewContent = mRootView.findViewById(R.id.viewCottent);

        //设置监听
        mViewNoNetWork.setOnClickListener(onViewClickListener);
        mViewNoInfo.setOnClickListener(onViewClickListener);


        shareUtil = new ShareUtil(getActivity());
        // 设置点击取消按钮
        mViewCancel = mRootView.findViewById(R.id.btnCancel);
        mViewCancel.setOnClickListener(onViewClickListener);
        // mViewLoading is the view that showLoading and hiddenLoading toggle.
        mViewLoading = mRootView.findViewById(R.id.loading);
        clearEditText = (ClearEditText)mRootView.findViewById(R.id.filter_edit);
        clearEditText.setOnKeyListener(onKeyListener);
        // The school name is read from the job hunter profile only when a login token exists.
        if (ApplicationController.getInstance().hasToken()) {
            JSONObject jsonUser = ApplicationController.getInstance().getJobHunter();
            if (jsonUser != null) {
                strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
            }
        }

        /**
         * Step 2: 设置绑定数据的KEY值
         */
        mMapLayout.put(R.id.txtTitle, "strTitle");
        mMapLayout.put(R.id.txtPublishTime, "strBeginTime");
        mMapLayout.put(R.id.txtAddress, "strAddress");
        mMapLayout.put(R.id.txtCreateTime, "dtCreateTime");
        mMapLayout.put(R.id.txtViewCount, "nViewCount");

    }

    public void initViewPage() {
        // 设置地址控件
        mViewAddress = mRootView.findViewById(R.id.viewAddress);
        txtAddress = (TextView) mRootView.findViewById(R.id.txtAddress);
        mViewAddress.setOnClickListener(onViewClickListener);


        // 获取下拉刷新控件
        mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.pull_refresh_list);

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            public void onRefresh(int currMode) {
                mPullRefreshListView.setPullToRefreshEnabled(false);
                // 1：下拉刷新，2：上拉加载更多
                if (currMode == 1) {
                    new GetDataTask().execute();
                } else if (currMode == 2) {
					new GetNextTask().execute();
				}
            }
        });

		actualListView = mPullRefreshListView.getRefreshableView();
		// Rows open the detail page through OnPtlItemClickListener.
		OnPtlItemClickListener listener = new OnPtlItemClickListener();
		actualListView.setOnItemClickListener(listener);
        actualListView.setSelector(ApplicationController.getStateListDrawable());
    }

    //--------------------------------------------------------------------------------------
    // 初始化服务
    //--------------------------------------------------------------------------------------

    public void initService() {
        mHandler = new LocalHandler();
    }

    //--------------------------------------------------------------------------------------
    // ACTION
    //--------------------------------------------------------------------------------------

    public void toRecruitmentDetailFragment(JSONObject data) {
        // Set before navigating so the return to this fragment does not reload the list.
        isFormDetail = true;

        String strSharedUrl = JsonUtil.getString(data, "strURL");
        String strTitle = JsonUtil.getString(data, "strTitle");
        String strText = JsonUtil.getString(data, "strTitle");
        String strUrl = JsonUtil.getString(data, "strURL");

        // The detail fragment is created and registered once, then reused; its arguments bundle is
        // overwritten on each tap. The title is sent both as title and as share text.
        if (mRecruitmentDetailFragment == null) {
            mRecruitmentDetailFragment = new RecruitmentDetailFragment();
            mRecruitmentDetailFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mRecruitmentDetailFragment);
            mRecruitmentDetailFragment.setArguments(new Bundle());
        }
        mRecruitmentDetailFragment.setZIndex(2);
        mRecruitmentDetailFragment.getArguments().putString("strSharedUrl", strSharedUrl);
        mRecruitmentDetailFragment.getArguments().putString("strTitle", strTitle);
        mRecruitmentDetailFragment.getArguments().putString("strText", strText);
        mRecruitmentDetailFragment.getArguments().putString("strUrl", strUrl);
        mRecruitmentDetailFragment.getArguments().putString("data", data.toString());

        // OnInfoClick, from BaseFragment, takes the target fragment and this fragment as its
        // arguments.
        OnInfoClick(mRecruitmentDetailFragment, this);
    }

    /**
     * 显示热点城市选择
     */
    public void showHotCitySelcet(String strInfoType) {
        // Like the detail page, the city picker is created, given this fragment as its listener
        // and back target, and registered only once.
        if (mHotCityFragment == null) {
            mHotCityFragment = new HotCityFragment();
            mHotCityFragment.setBackFragment(this);
            mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
            mHotCityFragment.setArguments(new Bundle());
        }
        mHotCityFragment.setZIndex(2);
        // The info type tells the picker which category's cities to offer.
        mHotCityFragment.getArguments().putString("type", strInfoType);
        OnInfoClick(mHotCityFragment, this);
    }

    /**
     * 获取选中城市id
     *
     * @param jsonLocaition
     * @return
     */
    public String getSelectedHotCity(JSONObject jsonLocaition) {
        // Returns strItemCode for any object that has strType, not only provinces; null or an
        // object without strType gives null, and the tasks then send no strLocation.
        if (jsonLocaition != null) {
            if (jsonLocaition.has("strType")) {
                return JsonUtil.getString(jsonLocaition, "strItemCode");
            }
        }
        return null;
    }

    @Override
    public void onHotCitySelected(String strInfoType, JSONObject location) {
        // The info type is ignored; every selection goes to the single-argument handler.
        onHotCitySelected(location);
    }

    /**
     * 响应热点城市选择
     *
     * @param jsonLocation
     */
    public void onHotCitySelected(JSONObject jsonLocation) {
        // The selection is stored as given, even when null. The label shows "不限" unless the type
        // is "province", yet a non-province object with strType still supplies a location code
        // through getSelectedHotCity.
        selectedHotCity = jsonLocation;
        String strLocation = "不限";
        if (jsonLocation != null) {
            if (jsonLocation.has("strType")) {
                if(JsonUtil.getString(jsonLocation, "strType").equals("province")){
                    strLocation = JsonUtil.getString(jsonLocation, "strItemName");
                }
            }
        }
        txtAddress.setText(strLocation);
        // Reloads immediately from page 0 with the new location.
        getDataList();
    }

    public void setAddress(String strLocation) {
        txtAddress.setText(strLocation);
    }


    /**
     * 添加到关注 ---START---
     */
    class AttentionTask extends AsyncTask<JSONObject, Void, JSONObject> {

        private View view = null;
        private ImageView buyImg; // 商品图片

        public AttentionTask(View view) {
            this.view = view;
        }

        protected JSONObject doInBackground(JSONObject... params) {
            // The info id is the row's lId, and the whole row JSON is sent as the intro, both
            // locally and to the server.
            String lInfoId = JsonUtil.getString(params[0], "lId");
            String strIntro = params[0].toString();
            AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);

            String strURL = ApplicationController.SERVER_URL + "/addAttention.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
            postParams.put("strInfoType", INFO_TYPE);
            postParams.put("strIntro", params[0].toString());
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);

            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                ToastUtilDialog.getInstance().toShowMsg("加入日程成功", getActivity());
            } else if (state == 1) {
                ToastUtilDialog.getInstance().toShowMsg("已加入日程", getActivity());
            } else {
                ApplicationController.showDataError(state, getActivity());
            }
            return jsonResult;
        }

        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            // Only state 0 changes the UI: the row's schedule button image is swapped to mark it
            // as added.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                // 执行动画
                int[] start_location = new int[2];
                view.getLocationInWindow(start_location); // 获取点击商品的控件在窗口的位置
                buyImg = new ImageView(getActivity());
                buyImg.setImageResource(R.drawable.img_list_rc_0);// 设置buyImg的图片
                // TODO:变红色
                ImageView banner = (ImageView) view.findViewById(R.id.btnSchedule);
                banner.setImageResource(R.drawable.img_list_rc_2);
            }
        }
    }

    class MyHandleOnAttentionBtnClick implements CampusRecrOutAdapter.HandleOnAttentionBtnClick {
        /**
         * Stores the tapped row first, because addAttention reads selectData rather than taking
         * the row as an argument.
         */
        public void excute(JSONObject data, View view) {
            selectData = data;
            addAttention(view);
        }
    }

    private void addAttention(View view) {
        boolean bHasToken = ApplicationController.getInstance().hasToken();
        // Without a login token, only a login prompt is shown; no analytics event is counted and
        // no request is made.
        if (!bHasToken) {
            ToastUtilDialog.getInstance().toShowMsg("请先登录", getActivity());
            return;
        }
        //进入友盟统计
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", INFO_TYPE);
        map.put("source", "out");
        UMengUtil.statisticsCountMap(getActivity(), "1000002", map);

        new AttentionTask(view).execute(selectData);
    }

    /**
     * 加入购物车动画
     *
     * @param v
     * @param start_location
     */
    private ViewGroup anim_mask_layout;// 动画层

    /**
     * Moves v from start_location toward a point near the bottom of the screen. The X move is
     * linear and the Y move accelerates, so the path curves. For example, on a 1080×1920 screen at
     * density 3 the end is (1080*5/8-20, 1920-150) = (655, 1770); from a start of (100, 400), endX
     * is 555 and endY is 1370.
     */
    private void setAnim(final View v, int[] start_location) {

        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标

        // 获取用户手机屏幕分辨率
        int nScreenWidth = DensityUtil.getScreenWidthPx(getActivity());
        int nScreenHeight = DensityUtil.getScreenHeightPx(getActivity());

        // 获取分享控件的位置
        end_location[0] = nScreenWidth * 5 / 8 - 20;
        end_location[1] = nScreenHeight - DensityUtil.dip2px(getActivity(), 50);

        // 计算位移
        int endX = end_location[0] - start_location[0];// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标

        // 动画1
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // 动画2
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // 创建动画集合
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);

        // 添加动画
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);

        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            public void onAnimationStart(Animation animation) {
                // The moving view becomes visible only once the animation starts, and it is hidden
                // again when it ends.
                v.setVisibility(View.VISIBLE);
            }

            // 动画的重复
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
    }

    // 创建动画层
    private ViewGroup createAnimLayout() {
        // Builds a full-screen, transparent LinearLayout with id Integer.MAX_VALUE and adds it to
        // the window's decor view, so the moving view is drawn above the fragment's layout.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getActivity().getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE); // 最大ID
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view by setting its left and top margins to the given window coordinates, then
     * returns the same view.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 添加到关注 ---END---
     */


    public void getDataList() {
        // Always a full reload from page 0; GetDataTask resets the paging state itself.
        new GetDataTask().execute();
    }

    //刷新控件
    public void toRefresh() {
        // With no network, only a message is shown and the no-network view stays; otherwise that
        // view is hidden, loading is shown, and the list reloads after 500 ms.
        boolean isConnected = NetUtil.isNetworkConnected(getActivity());
        if(!isConnected){
            ToastUtilDialog.getInstance().toShowMsg("网络异常，请检测网络状况",getActivity());
        }else{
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
        // Same delayed reload as toRefresh, but it leaves the no-info view without checking the
        // network.
        hiddenNoInfo();
        showLoading();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getDataList();
            }
        }, 500);
    }

    //--------------------------------------------------------------------------------------
    // UI
    //--------------------------------------------------------------------------------------
    public void showNowork() {
        // Each empty-state view swaps with the content view: showing one hides the content, and
        // hiding one shows the content again.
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



    //--------------------------------------------------------------------------------------
    // 控件的管理
    //--------------------------------------------------------------------------------------


    class LocalHandler extends Handler {

        /**
         * Matches the what value 0 that onFragmentVisible passes to obtainMessage.
         */
        public static final int MSG_HANDLE_DELAY = 0;
        public static final int MSG_HANDLE_ACCOUNT = 1;

        /**
         * The handler is created in onCreateView, so messages are handled on the main thread,
         * where starting an AsyncTask is allowed.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_DELAY: {
                    getDataList();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    //--------------------------------------------------------------------------------------
    // 监听
    //--------------------------------------------------------------------------------------

    /**
     * 列表的监听事件 --- START ---
     */
    class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Null items are ignored; the adapter's items are the row JSON objects from jaData.
            if (parent.getAdapter().getItem(position) != null) {

                // 调用adapter中的方法，变色
                JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
                // The detail page opens first, then the adapter restyles the tapped row, then the
                // view count is reported in the background.
                toRecruitmentDetailFragment(data);
                mAdapter.onItemClickUpdateUI(view, data);
                //进行访问量的请求
                JSONObject params = new JSONObject();
                JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
                JsonUtil.put(params, "strInfoType", INFO_TYPE);
                // The school name sent with the view count is the row's own, not the user's.
                JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
                new HandleDataClickTask().execute(params);
            }
        }
    }


    class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {

        /**
         * Posts the row's lId, the info type and the school name to addViewCount.m. The response
         * is not read, and the input object is returned unchanged.
         */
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

    class MyHandleOnShareBtnClick implements CampusRecrOutAdapter.HandleOnShareBtnClick {
        public void excute(JSONObject data) {
            selectData = data;
            String strSharedUrl = JsonUtil.getString(selectData, "strURL");
            String strTitle = JsonUtil.getString(selectData, "strTitle");
            String strText = JsonUtil.getString(selectData, "strTitle");
            shareUtil.toShareOther(strSharedUrl, strTitle, strText);
        }
    }

    /**
     * Loads the first page and replaces whatever list was shown; used for the first load,
     * pull-down, Enter, location changes and the empty-state retries.
     */
    private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // TODO：添加进度条
            strKeyword = clearEditText.getText().toString().trim();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Resets paging and gives jaData a fresh array, so earlier pages are dropped and the
            // result is appended to an empty list.
            nPageIndex = 0;
            jaData = new JSONArray();
            Log.e(TAG, "doInBackground");
            String loginURL = ApplicationController.SERVER_URL + "/getLatestInfoList.m";

            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strInfoType", INFO_TYPE);
            mapParams.put("nPageIndex", String.valueOf(nPageIndex));
            // The school name comes from ApplicationController and is sent only when non-null. The
            // keyword is sent only when non-empty, and the location only when a selection with
            // strType exists.
            String strSchoolName = ApplicationController.getInstance().getSchoolName();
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
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            hiddenLoading();
            // NSTATE 0 with a non-empty LIST appends it and moves nPageIndex to 1, while an empty
            // LIST shows the no-info view. 99999 shows the no-network view, a positive state shows
            // the server's RESULT_TEXT, and any other state shows a busy message.
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            // jsonResult存放返回的json数据
            if (nState == 0) {
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                if (jaList.length() != 0) {
                    //TODO显示主要页面
                    hiddenNowork();
                    hiddenNoInfo();
                    JsonUtil.appendJSONArray(jaData, jaList);
                    nPageIndex++;
                } else {
                    //TODO 显示没有数据
                    hiddenNowork();
                    showNoInfo();
                }
            }else if (nState == 99999) {
                //TODO显示没有服务器页面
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
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
            // The first result creates the adapter over jaData and wires the attention and share
            // callbacks; later results hand it the current jaData, which is a new array after each
            // reset.
            if (actualListView.getAdapter() == null) {
                mAdapter = new CampusRecrOutAdapter(mRootView.getContext(), jaData);
                mAdapter.setMapLayout(mMapLayout);
                mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
                mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
                actualListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.updateDatas(jaData);
                mAdapter.notifyDataSetChanged();
            }
            // 刷新数据
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }

    }

	/**
	 * Appends the next page without resetting. For example, after a first load nPageIndex is 1, so
	 * a pull-up requests page 1, and a non-empty reply raises the index to 2. An empty reply
	 * leaves the index unchanged and shows a "no more data" message.
	 */
	private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// TODO：添加进度条
			strKeyword = clearEditText.getText().toString().trim();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String loginURL = ApplicationController.SERVER_URL + "/getLatestInfoList.m";

			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("strInfoType", INFO_TYPE);
			// Sends the same filters as GetDataTask; only the page index differs, and the index is
			// not reset.
			mapParams.put("nPageIndex", String.valueOf(nPageIndex));
            String strSchoolName = ApplicationController.getInstance().getSchoolName();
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

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
            hiddenLoading();
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                if (jaList.length() != 0) {
                    // TODO:添加next到列表中
                    JsonUtil.appendJSONArray(jaData, jaList);
					nPageIndex++;
				} else {
                    //TODO 显示没有数据
                    ToastUtilDialog.getInstance().toShowMsg("没有更多的数据了", getActivity());
                }
            }else if (nState == 99999) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            } else if (nState > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
            // The adapter is created here only if no load has set it yet; otherwise the grown
            // jaData is handed to it and redrawn.
            if (actualListView.getAdapter() == null) {
                mAdapter = new CampusRecrOutAdapter(mRootView.getContext(), jaData);
				mAdapter.setMapLayout(mMapLayout);
				mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
                mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());
				mAdapter.notifyDataSetChanged();
				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateDatas(jaData);
				mAdapter.notifyDataSetChanged();
			}
			// 刷新数据
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(true);
			super.onPostExecute(jsonResult);
		}

	}

	@Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same TAG, so time on
        // this screen is counted while it is in the foreground.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
