/*
 * Builds and drives the campus recruitment list page inside a WelcomeFragment. init inflates the
 * layout, maps row view ids to JSON keys and wires the pull-to-refresh list, so it must run before
 * any other method touches the views. GetDataTask resets the page index and the shared jaData
 * array and loads page 0; GetNextTask requests the page at nPageIndex and appends to the same
 * array. Both tasks send the info type, school name, an optional keyword and the selected
 * location, then bind jaData to the adapter and re-enable pulling. Row taps open a reused detail
 * fragment and report a view; the adapter's buttons store the row in selectData before scheduling
 * or sharing it.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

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
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.fragment.welcome.adapter.CampusRecrAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘信息
 */
public class RecruitmentPage {

    // 首页视图
    private WelcomeFragment fragment = null;
    // 下拉刷新视图
    private PullToRefreshListView mPullRefreshListView;
    // 值映射
    private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
    // 资源页面 ID
    private final static int RES_PAGE_ID = 2130903243;
    // 数据列表
    private JSONArray jaData = null;
    // 页面索引值
    private int nPageIndex = 0;

    // 基础视图
    private View base = null;
    // 上下文
    private Context context = null;
    private static final String TAG = "RecruitmentPage";

    // 所属学院
    private String strSchoolName = null;
    /**
     * Sent as strInfoType on every request this page makes, and also used as the local attention
     * type and the statistics label.
     */
    private String INFO_TYPE = "CampusRecr";
    /**
     * The row whose schedule or share button was last pressed; the button handlers set it before
     * addAttention or the share call reads it.
     */
    private JSONObject selectData = null;
    // 分享工具
    private ShareUtil shareUtil = null;

    //地点
    private JSONObject selectedHotCity = null;
    /**
     * Clickable location bar; tapping it asks the welcome fragment to open the city picker for
     * INFO_TYPE.
     */
    private View mViewAddress = null;
    private TextView txtAddress = null;

    /** 招聘信息 --- 明细 **/
    private RecruitmentDetailFragment mRecruitmentDetailFragment = null;
    /**
     * The ListView wrapped by the pull widget; a null adapter on it tells both tasks that this is
     * the first completed load.
     */
    private ListView actualListView = null;
    /**
     * Created by the first completed load, so it is null before that, including when the first
     * task's onPreExecute runs.
     */
    private CampusRecrAdapter mAdapter = null;

    /**
     * Only stores references; no view exists until init is called.
     */
    public RecruitmentPage(Context context, WelcomeFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Order matters: base must be inflated before initViewPage looks up views in it.
     */
    public View init() {
        base = fragment.getActivity().getLayoutInflater()
                .inflate(RES_PAGE_ID, null);

        // 初始化值映射
        initData();

        // 初始化页面
        initViewPage();

        // 分享
        shareUtil = new ShareUtil(fragment.getActivity());

        // The caller attaches this view; the page holds on to it for later lookups and for the
        // adapter's context.
        return base;
    }


    /**
     * 是否已经加载过数据
     */
    public boolean isLoadedData() {
        // jaData stays null until the first GetDataTask starts its background work and replaces it
        // with an empty array, so this returns true even when the first page came back empty or
        // failed.
        if (jaData != null) {
            return true;
        }
        return false;
    }

    /**
     * 根据从服务端获取的对应类型数据默认取第一页，填充到页面
     */
    public void getDataList(JSONObject... params) {
        // The params are optional; only the first one's strKeyword is read by the task.
        new GetDataTask().execute(params);
    }

    /**
     * 获取下一页数据
     *
     * @param params
     */
    public void getNextDataList(JSONObject... params) {
        // Requests the page at the current nPageIndex, which only moves forward after a non-empty
        // page arrives.
        new GetNextTask().execute(params);
    }

    /**
     * 初始化值映射
     */
    public void initData() {
        // The school name is read only for a logged-in user with a job-hunter record; otherwise
        // the field stays null.
        if (ApplicationController.getInstance().hasToken()) {
            JSONObject jsonUser = ApplicationController.getInstance()
                    .getJobHunter();
            if (jsonUser != null) {
                strSchoolName = JsonUtil.getString(jsonUser, "strSchoolName");
            }
        }

        // The adapter uses this map to fill each row, e.g. the view R.id.txtTitle shows the row's
        // strTitle value.
        mMapLayout.put(R.id.txtTitle, "strTitle");
        mMapLayout.put(R.id.txtPublishTime, "strBeginTime");
        mMapLayout.put(R.id.txtAddress, "strAddress");
        mMapLayout.put(R.id.txtCreateTime, "dtCreateTime");
        mMapLayout.put(R.id.txtViewCount, "nViewCount");
    }

    /**
     * 初始化页面
     */
    public void initViewPage() {
        // 无网络、无数据及内容视图
        mViewNoNetWork = base.findViewById(R.id.no_network);
        mViewNoInfo = base.findViewById(R.id.no_info);
        mViewContent = base.findViewById(R.id.viewCottent);
        // 绑定监听事件
        mViewNoNetWork.setOnClickListener(onViewClickListener);
        mViewNoInfo.setOnClickListener(onViewClickListener);

        mViewAddress = (View) base.findViewById(R.id.viewAddress);
        txtAddress = (TextView) base.findViewById(R.id.txtAddress);
        mViewAddress.setOnClickListener(onViewClickListener);

        // 下拉刷新列表
        mPullRefreshListView = (PullToRefreshListView) base
                .findViewById(R.id.pull_refresh_list);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh(int currMode) {
                        // Pulling is turned off while a load runs and turned back on at the end of
                        // each task's onPostExecute, so a second pull cannot start a parallel
                        // load.
                        mPullRefreshListView.setPullToRefreshEnabled(false);
                        // Mode 1 (pull down) reloads from page 0; mode 2 (pull up) loads the next
                        // page.
                        if (currMode == 1) {
                            // 下拉刷新
                            new GetDataTask().execute();
                        } else if (currMode == 2) {
                            // 上拉加载
                            new GetNextTask().execute();
                        }
                    }
                });
        // 获取实际的 ListView 对象
        actualListView = mPullRefreshListView.getRefreshableView();
        // 绑定列表点击事件
        OnPtlItemClickListener listener = new OnPtlItemClickListener();
        actualListView.setOnItemClickListener(listener);
        // Gives the rows the application's shared pressed-state selector.
        actualListView.setSelector(ApplicationController.getStateListDrawable());
    }

    /**
     * 跳转到招聘详情页面
     *
     * @param data
     */
    public void toRecruitmentDetailFragment(JSONObject data) {
        // The row's strURL fills both the shared URL and the page URL, and strTitle fills both the
        // title and the share text.
        String strSharedUrl = JsonUtil.getString(data, "strURL");
        String strTitle = JsonUtil.getString(data, "strTitle");
        String strText = JsonUtil.getString(data, "strTitle");
        String strUrl = JsonUtil.getString(data, "strURL");

        // The detail fragment is created and registered with the main activity only once; later
        // taps reuse it and overwrite its arguments.
        if (mRecruitmentDetailFragment == null) {
            mRecruitmentDetailFragment = new RecruitmentDetailFragment();

            // 需要在这里设置回传
            mRecruitmentDetailFragment.setBackFragment(fragment);
            FragmentMainActivity.getInstance().addPage2Fragment(
                    mRecruitmentDetailFragment);
            // An empty bundle is attached here because the putString calls below write into
            // getArguments().
            mRecruitmentDetailFragment.setArguments(new Bundle());
        }
        // 设置 z-index
        mRecruitmentDetailFragment.setZIndex(1);

        mRecruitmentDetailFragment.getArguments().putString("strSharedUrl",
                strSharedUrl);
        mRecruitmentDetailFragment.getArguments().putString("strTitle",
                strTitle);
        mRecruitmentDetailFragment.getArguments().putString("strText", strText);
        mRecruitmentDetailFragment.getArguments().putString("strUrl", strUrl);
        // The whole row is passed as a JSON string so the detail page can read any field.
        mRecruitmentDetailFragment.getArguments().putString("data",
                data.toString());

        // Hands the prepared detail fragment to the welcome fragment to show.
        this.fragment.OnInfoClick(mRecruitmentDetailFragment, fragment);
    }


    /**
     * 点击事件
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // no_network retries after a connectivity check, no_info retries directly, viewAddress
            // opens the city picker.
            switch (v.getId()) {
                case R.id.no_network:// 联网
                    toRefresh();
                    break;
                case R.id.no_info:// 无数据
                    toNoDataRefresh();
                    break;
                case R.id.viewAddress:// 地点
                    showHotCitySelcet(INFO_TYPE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 地点
     */
    public void showHotCitySelcet(String strInfoType) {
        fragment.showHotCitySelcet(strInfoType);
    }

    /**
     * Returns strItemCode only when the object carries a strType key; null means no location
     * filter, and the tasks then leave strLocation out of the request.
     */
    public String getSelectedHotCity(JSONObject jsonLocaition) {
        if (jsonLocaition != null && jsonLocaition.has("strType")) {
            return JsonUtil.getString(jsonLocaition, "strItemCode");
        } else {
            return null;
        }
    }

    /**
     * 城市选择，回调函数
     *
     * @param jsonLocation
     */
    public void onHotCitySelected(JSONObject jsonLocation) {
        // Kept so every later first-page or next-page request uses the same location filter.
        selectedHotCity = jsonLocation;
        // The label shows an item name only for type "province"; any other typed selection keeps
        // this label, but its strItemCode is still sent as the filter.
        String strLocation = "不限";
        if (jsonLocation != null && jsonLocation.has("strType")
                && JsonUtil.getString(jsonLocation, "strType").equals("province")) {
            strLocation = JsonUtil.getString(jsonLocation, "strItemName");
        }
        // 更新 UI
        txtAddress.setText(strLocation);
        // 重新加载数据
        getDataList();
    }

    /**
     * 加入日程
     */
    private void addAttention() {
        // Without a login only a toast is shown; no statistics event or request is sent.
        boolean bHasToken = ApplicationController.getInstance().hasToken();
        if (!bHasToken) {
            ToastUtil.toShowMsg("请先登录");
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", INFO_TYPE);
            // Records a statistics event tagged with the info type before the schedule request
            // starts.
            UMengUtil.statisticsCountMap(fragment.getActivity(),"1000002", map);

            // Uses the row stored in selectData by the schedule button handler.
            new AttentionTask().execute(selectData);
        }
    }

    /**
     * 地点
     *
     * @param strLocation
     */
    public void setAddress(String strLocation) {
        txtAddress.setText(strLocation);
    }

    /**
     * 网络下拉加载数据
     */
    public void toRefresh() {
        // Retries only when a connection exists; otherwise the no-network view stays and a toast
        // explains why.
        boolean isConnected = NetUtil.isNetworkConnected(fragment.getActivity());
        if (!isConnected) {
            ToastUtil.toShowMsg("网络异常，请检测网络状况");
        } else {
            hiddenNowork();
            // 弹出加载提示框
            fragment.showLoading();
            // 延迟 500 毫秒调用下拉刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDataList();
                }
            }, 500);
        }
    }

    /**
     * 点击无数据 无网络的View，页面刷新
     */
    public void toNoDataRefresh() {
        // Unlike toRefresh, this path does not check connectivity before reloading.
        hiddenNoInfo();
        // 弹出加载提示框
        fragment.showLoading();
        // 延迟 500 毫秒调用下拉刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataList();
            }
        }, 500);
    }

    /**
     * 列表点击事件处理
     */
    class OnPtlItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Null items are ignored, so tapping a row with no data item does nothing.
            if (parent.getAdapter().getItem(position) != null) {
                JSONObject data = (JSONObject) parent.getAdapter().getItem(
                        position);
                toRecruitmentDetailFragment(data);

                // Lets the adapter update the tapped row's own view.
                mAdapter.onItemClickUpdateUI(view, data);
                // 点击量处理
                JSONObject params = new JSONObject();
                // The view-count report carries the row's lId, the info type and the row's own
                // school name.
                JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
                JsonUtil.put(params, "strInfoType", INFO_TYPE);
                JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
                new HandleDataClickTask().execute(params);
            }
        }

    }

    /**
     * 获取数据
     */
    private class GetDataTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.showLoading(mAdapter);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // The page index and list are reset before the request, so a reload discards earlier
            // pages; the adapter receives the new array in onPostExecute.
            nPageIndex = 0;
            jaData = new JSONArray();
            Log.e(TAG, "doInBackground");
            // 请求网络
            String loginURL = ApplicationController.SERVER_URL
                    + "/getMySchoolInfoList.m";

            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strInfoType", INFO_TYPE);
            // Always "0" here because of the reset just above.
            mapParams.put("nPageIndex", String.valueOf(nPageIndex));

            String strSchoolName = ApplicationController.getInstance().getSchoolName();
            if (strSchoolName != null) {
                mapParams.put("strSchoolName", strSchoolName);
            }

            // A keyword is taken only from the first JSON parameter, and only when it has a
            // strKeyword key.
            if (params != null && params.length != 0) {
                JSONObject jsonParam = params[0];
                if (jsonParam.has("strKeyword")) {
                    mapParams.put("strKeyword",
                            JsonUtil.getString(jsonParam, "strKeyword"));
                }
            }

            //地点
            String strLocation = getSelectedHotCity(selectedHotCity);
            if (strLocation != null) {
                mapParams.put("strLocation",
                        strLocation);
            }

            // The request blocks this background thread; its result is handed to onPostExecute on
            // the UI thread.
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(
                    loginURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            fragment.hiddenLoading(mAdapter);

            // NSTATE 0 is success, 99999 shows the no-network view, a positive value shows the
            // server's RESULT_TEXT, and any other value shows a busy message.
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                // 是否显示最新
                String infoId = JsonUtil.getString(jsonResult, "lMaxId");
                // lMaxId is passed on so the welcome fragment can decide whether to mark
                // recruitment as having new items.
                fragment.isVisibleNew(infoId, "recruitment");

                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                // A non-empty page is appended and the index advanced, e.g. after page 0 arrives
                // nPageIndex becomes 1, so the next pull-up asks for page 1.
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

            // 设置适配器
            if (actualListView.getAdapter() == null) {
                mAdapter = new CampusRecrAdapter(base.getContext(), jaData);
                mAdapter.setMapLayout(mMapLayout);
                mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());
                mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());

                actualListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.updateDatas(jaData);
                mAdapter.notifyDataSetChanged();
            }
            // Ends the pull animation and allows pulling again, whatever the outcome.
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }

    }

    /**
     * Assigned in initViewPage; the show and hide methods below toggle them against the content
     * view.
     */
    View mViewNoNetWork = null;
    View mViewNoInfo = null;
    View mViewContent = null;
    /**
     * 显示无网络
     */
    public void showNowork() {
        // Showing a placeholder hides the content; each hide method makes the content visible
        // again.
        mViewNoNetWork.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }

    /**
     * 隐藏无网络
     */
    public void hiddenNowork() {
        mViewNoNetWork.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }


    /**
     * 显示无数据
     */
    public void showNoInfo() {
        mViewNoInfo.setVisibility(View.VISIBLE);
        mViewContent.setVisibility(View.GONE);
    }

    /**
     * 隐藏无数据
     */
    public void hiddenNoInfo() {
        mViewNoInfo.setVisibility(View.GONE);
        mViewContent.setVisibility(View.VISIBLE);
    }

    /**
     * 获取下一页数据
     */
    private class GetNextTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.showLoading(mAdapter);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // 请求网络
            String loginURL = ApplicationController.SERVER_URL
                    + "/getMySchoolInfoList.m";

            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strInfoType", INFO_TYPE);
            // Uses the index left by the last non-empty page; a failed or empty request does not
            // advance it, so a retry asks for the same page.
            mapParams.put("nPageIndex", String.valueOf(nPageIndex));
            String strSchoolName = ApplicationController.getInstance()
                    .getSchoolName();
            if (strSchoolName != null) {
                mapParams.put("strSchoolName", strSchoolName);
            }

            if (params != null && params.length != 0) {
                JSONObject jsonParam = params[0];
                if (jsonParam.has("strKeyword")) {
                    mapParams.put("strKeyword",
                            JsonUtil.getString(jsonParam, "strKeyword"));
                }
            }

            //地点
            String strLocation = getSelectedHotCity(selectedHotCity);
            if (strLocation != null) {
                mapParams.put("strLocation",
                        strLocation);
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
                if (jaList.length() != 0) {
                    // New rows are added to the end of the existing jaData, keeping earlier pages
                    // in the list.
                    JsonUtil.appendJSONArray(jaData, jaList);
                    nPageIndex++;
                } else {
                    // An empty page leaves nPageIndex unchanged and only shows a toast.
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

            // 设置适配器
            if (actualListView.getAdapter() == null) {
                mAdapter = new CampusRecrAdapter(base.getContext(), jaData);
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
     * 适配器中加入日程按钮的点击处理
     */
    class MyHandleOnAttentionBtnClick implements
            CampusRecrAdapter.HandleOnAttentionBtnClick {

        @Override
        public void excute(JSONObject data, View v) {
            // Stored first because addAttention reads selectData rather than taking the row as an
            // argument.
            selectData = data;
            addAttention();
        }

    }

    class MyHandleOnShareBtnClick implements
            CampusRecrAdapter.HandleOnShareBtnClick {
        @Override
        public void excute(JSONObject data) {
            selectData = data;
            // Shares the row's URL, using its title both as the title and as the text.
            String strSharedUrl = JsonUtil.getString(selectData, "strURL");
            String strTitle = JsonUtil.getString(selectData, "strTitle");
            String strText = JsonUtil.getString(selectData, "strTitle");
            shareUtil.toShareOther(strSharedUrl, strTitle, strText);
        }
    }

    /**
     * 加入日程
     */
    class AttentionTask extends AsyncTask<JSONObject, Void, Void> {


        @Override
        protected Void doInBackground(JSONObject... params) {
            // The row id and the full row JSON are used for both the local save and the server
            // request.
            String lInfoId = JsonUtil.getString(params[0], "lId");
            String strIntro = params[0].toString();

            // 加入本地日程表
            AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId,
                    strIntro);

            // 请求网络
            String strURL = ApplicationController.SERVER_URL
                    + "/addAttention.m";

            // The row is saved to the local schedule before this request is sent, so the local
            // save does not depend on the server's answer.
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
            postParams.put("strInfoType", INFO_TYPE);
            postParams.put("strIntro", params[0].toString());

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,
                    postParams);

            System.out.println(jsonResult);

            // 0 means added and 1 means already scheduled; any other state goes to the
            // application's shared error display.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                ToastUtil.toShowMsg("加入日程成功");
            } else if (state == 1) {
                ToastUtil.toShowMsg("已加入日程");
            } else {
                ApplicationController.showDataError(state);
            }
            // Nothing is returned; all feedback is given in doInBackground.
            return null;
        }
    }

    /**
     * 点击量处理
     */
    class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            Log.i(TAG, "HandleDataClickTask");
            // The server response is ignored; the same row JSON is returned unchanged.
            JSONObject data = params[0];
            String strURL = ApplicationController.SERVER_URL
                    + "/addViewCount.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("lId", JsonUtil.getString(data, "lId"));
            mapParams.put("strInfoType",
                    INFO_TYPE);
            mapParams.put("strSchoolName",
                    JsonUtil.getString(data, "strSchoolName"));
            VolleyUtil.getInstance().sendRequest(strURL, mapParams);
            return data;
        }

    }
}
