/*
 * Shows a grid of hot cities fetched from the server and records the city the user picks, or a "no
 * limit" choice, as the selected location for the info type given in the "type" argument.
 * onCreateView must run first, because it builds the content, creates the handler and finds the
 * grid, and onFragmentVisible and the fetch both rely on them. Whenever the fragment becomes
 * visible with no cities loaded, it shows the loading view and, 500 ms later through LocalHandler,
 * starts GetHotCityTask, whose result fills the grid adapter, the name-to-code map and the city
 * list. A pick is stored in SchoolConfigSp and passed to the registered OnSelectedListener, and
 * then navigation returns to the back fragment according to the z-index.
 */
package com.lanlevio.zskd.fragment.info;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.GridItemAdapter;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.CityBaseFragment;
import com.lanlevio.zskd.widget.GridViewForListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门城市选择
 */
public class HotCityFragment extends CityBaseFragment implements GridItemAdapter.OnGridItemClickListener{
    /**
     * Page name reported to the analytics agent in onResume and onPause.
     */
    public String TAG = "HotCityFragment";
    Fragment mBackFragment = null;

    private View mContentView = null;
    private List<String> cityList = null;//城市列表
    /**
     * Filled only by GetHotCityTask from each item's strItemName and strItemCode; onClick uses it
     * to turn the tapped name back into a code, so when two items share a name only the later code
     * is kept.
     */
    private Map<String, String> mapCity = null;//城市名称到城市代码的映射
    private GridViewForListView mGridView = null;
    private GridItemAdapter MGridAdapter = null;

    /**
     * Read from the arguments each time the fragment becomes visible, so a reused instance picks
     * up the caller's latest type; it keys both the stored selection and the listener callback.
     */
    private String strInfoType = null;//选择类型：招聘信息或现场招聘

    private LocalHandler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because mRootView, mViewBack and mNoLimit used below are set up by the
        // base class.
        super.onCreateView(inflater, container, savedInstanceState);

        initContent(inflater);
        initService();
        initView();

        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        setTitle("热门城市");
        LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_hot_city, null);
        container.addView(mContentView);

        // The back arrow and the "no limit" entry share one listener that switches on the view id.
        mViewBack.setOnClickListener(onViewClickListener);
        mNoLimit.setOnClickListener(onViewClickListener);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        strInfoType = getArguments().getString("type");
        // The list is replaced by a fresh one after every fetch, so a failed request or an empty
        // LIST leaves it empty and the next visibility fetches again, while a successful load is
        // kept.
        if (cityList == null || cityList.size() == 0) {
            showLoading();
            Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            // The fetch starts half a second later on the main thread, after the loading view is
            // shown.
            mHandler.sendMessageDelayed(message, 500);
        }
    }

    public void initService() {
        mHandler = new LocalHandler();
    }

    public void initView() {
        mGridView = (GridViewForListView)mContentView.findViewById(R.id.gridview);
        mViewLoading = mRootView.findViewById(R.id.loading);
        setViewLoading(mViewLoading, R.id.header);
    }

    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY = 0;

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case MSG_HANDLE_DELAY:
                    new GetHotCityTask().execute();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view, JSONObject data) {
        // data is the grid item the adapter was built from, so its strItemName matches a key put
        // in mapCity.
        String strProvinceName = JsonUtil.getString(data, "strItemName");
        String strProvinceCode = mapCity.get(strProvinceName);

        JSONObject location = new JSONObject();
        // Tagged as a province selection; a stored location that has strType (or noLimit) is how a
        // caller tells that the user has made a choice.
        JsonUtil.put(location, "strType", "province");
        JsonUtil.put(location, "strItemName", strProvinceName);
        JsonUtil.put(location, "strItemCode", strProvinceCode);

        // The selection is saved before the listener runs, so the listener and any later read see
        // the same value.
        SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, location);
        onSelectedListener.onHotCitySelected(strInfoType, location);
        // Index 1 returns to the single-page view and index 2 to the two-page back view with this
        // fragment; any other value leaves the page where it is.
        if(getZIndex() == 1){
            // 返回上一级页面
            FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
        }else if(getZIndex() == 2){
            // 返回上一级页面
            FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), this);
        }
    }

    public interface OnSelectedListener {
        public void onHotCitySelected(String strInfoType, JSONObject location);
    }

    private OnSelectedListener onSelectedListener = null;

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }


    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBack:
                    if(getZIndex() == 1){
                        // 返回上一级页面
                        FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    }else if(getZIndex() == 2){
                        // 返回上一级页面
                        FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), HotCityFragment.this);
                    }
                    break;
                case R.id.txtNoLimit:
                    JSONObject jsonNoLimit = new JSONObject();
                    // Carries no strType or code; the noLimit key alone marks that the user chose
                    // no location filter.
                    JsonUtil.put(jsonNoLimit, "noLimit", "不限");

                    SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, jsonNoLimit);
                    onSelectedListener.onHotCitySelected(strInfoType, jsonNoLimit);
                    if(getZIndex() == 1){
                        // 返回上一级页面
                        FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    }else if(getZIndex() == 2){
                        // 返回上一级页面
                        FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), HotCityFragment.this);
                    }

                    break;
            }
        }
    };

    private class GetHotCityTask extends AsyncTask<Void, Void, JSONObject> {
		/*
		 * 1、doInBackground(Params…) 后台执行，比较耗时的操作都可以放在这里。
		 *    注意这里不能直接操作UI。此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
		 *    在执行过程中可以调用 publishProgress(Progress…) 来更新任务的进度。
		 * 2、onPostExecute(Result) 相当于 Handler 处理 UI 的方式，在这里面可以使用在doInBackground
		 *    得到的结果处理 UI 操作。此方法在主线程执行，任务执行的结果作为此方法的参数返回
		 */

        protected void onPreExecute() {//界面准备
            super.onPreExecute();
        };

        protected JSONObject doInBackground(Void... params) {//网络请求
            // Runs off the main thread and asks the server for the item list whose code is
            // HotCityCode.
            String strURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("strCode", "HotCityCode");

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);

            return jsonResult;
        }

        @Override
		protected void onPostExecute(JSONObject jsonResult) {
            // The loading view is hidden first so it also goes away on failure.
            hiddenLoading();
            mapCity = new HashMap<String, String>();
            cityList = new ArrayList<String>();

            // NSTATE 0 means success; any other state is passed to showDataError and the grid is
            // left as it was.
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {//请求成功
                JSONArray jsonArray = JsonUtil.getJSONArray(jsonResult, "LIST");
                // The adapter shows each item's strItemName and reports taps to this fragment's
                // onClick with that item.
                MGridAdapter = new GridItemAdapter(HotCityFragment.this.getActivity(), jsonArray, "strItemName", 20);
                mGridView.setAdapter(MGridAdapter);
                MGridAdapter.setOnGridItemClickListener(HotCityFragment.this);

                // 取出JSONObject的属性
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String s = JsonUtil.getString(jsonObject, "strItemName");
                        String code = JsonUtil.getString(jsonObject, "strItemCode");
                        mapCity.put(s, code);
                        // 将获取出来的属性放到集合中
                        cityList.add(s);
                    } catch (JSONException e) {
                        // A bad element is skipped and the remaining cities are still loaded.
                        e.printStackTrace();
                    }
                }
            } else {
                ApplicationController.showDataError(nState, HotCityFragment.this.getActivity());
            }
			super.onPostExecute(jsonResult);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
