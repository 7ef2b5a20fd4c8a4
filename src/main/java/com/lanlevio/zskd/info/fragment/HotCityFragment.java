/*
 * Shows a grid of hot cities loaded from the server and turns a tap into a selected location.
 * onCreateView builds the views and the LocalHandler. Each time onFragmentVisible runs, it reads
 * the "type" argument; while no cities are loaded, it shows the loading view and posts a delayed
 * message, and the handler then starts GetHotCityTask. That task's onPostExecute fills the grid
 * and the name-to-code map that onClick reads later. A grid tap or the no-limit view saves the
 * location in SchoolConfigSp under the type, calls the OnSelectedListener, then navigates back by
 * z-index, so setOnSelectedListener must be called before any selection.
 */
package com.lanlevio.zskd.info.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门城市选择页面
 */
public class HotCityFragment extends CityBaseFragment implements GridItemAdapter.OnGridItemClickListener {
    public String TAG = "HotCityFragment";
    //返回页面
    Fragment mBackFragment = null;

    private View mContentView = null;

    /**
     * City names in server order. Every finished GetHotCityTask replaces this with a fresh list,
     * so after a failed request it stays empty and the next onFragmentVisible loads again.
     */
    private List<String> cityList = null;
    /**
     * Maps a city name to its item code and is read by onClick; if two items share a name, the
     * later code wins.
     */
    private Map<String, String> mapCity = null;

    private GridViewForListView mGridView = null;
    private GridItemAdapter MGridAdapter = null;
    /**
     * The "type" argument, used as the SchoolConfigSp key and passed to the listener with every
     * selection.
     */
    private String strInfoType = null;

    /**
     * Created in initService, which onCreateView runs before onFragmentVisible can post to it.
     */
    private LocalHandler mHandler = null;

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBack:                //返回
                    // Z-index 1 returns via showPage1Fragment and 2 via showPage2BackFragment with
                    // this fragment; any other value leaves the page shown.
                    if (getZIndex() == 1) {
                        FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    } else if (getZIndex() == 2) {
                        FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), HotCityFragment.this);
                    }
                    break;
                case R.id.txtNoLimit:
                    // A no-limit choice is stored as an object with the single key "noLimit"
                    // instead of a type, name and code.
                    JSONObject jsonNoLimit = new JSONObject();
                    JsonUtil.put(jsonNoLimit, "noLimit", "不限");

                    // The choice is saved before the listener runs, then the page is left the same
                    // way as the back button.
                    SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, jsonNoLimit);
                    onSelectedListener.onHotCitySelected(strInfoType, jsonNoLimit);

                    if (getZIndex() == 1) {
                        FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    } else if (getZIndex() == 2) {
                        FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), HotCityFragment.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private OnSelectedListener onSelectedListener = null;

    /**
     * 回调接口
     */
    public interface OnSelectedListener {
        public void onHotCitySelected(String infoType, JSONObject location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must run first, because the steps below use mRootView, mViewBack and mNoLimit,
        // which this class never assigns. initContent must also come before initView, which
        // searches mContentView.
        super.onCreateView(inflater, container, savedInstanceState);

        initContent(inflater);
        initService();
        initView();

        return mRootView;
    }

    /**
     * 加载fragment_hot_city界面
     *
     * @param inflater
     */
    public void initContent(LayoutInflater inflater) {
        setTitle("热门城市");
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        // The layout is inflated with the weekName theme and no parent, then added to the
        // container by hand.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.weekName);
        mContentView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_hot_city, null);
        container.addView(mContentView);

        mViewBack.setOnClickListener(onViewClickListener);
        mNoLimit.setOnClickListener(onViewClickListener);
    }

    /**
     * 页面初始化之后调用接口
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Expects arguments holding a "type" string; it is read again on every visibility.
        strInfoType = getArguments().getString("type");

        if (cityList == null || cityList.size() == 0) {
            showLoading();
            // The request starts 500 ms later through LocalHandler, with the loading view already
            // shown.
            Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            mHandler.sendMessageDelayed(message, 500);

        }
    }

    /**
     * Service 初始化
     */
    public void initService() {
        mHandler = new LocalHandler();
    }


    /**
     * 初始化控件
     */
    public void initView() {
        mGridView = (GridViewForListView) mContentView.findViewById(R.id.gridview); //注意，这里的findViewById是从mContentView中去找，不是从mRootView中去找的

        mViewLoading = mRootView.findViewById(R.id.btnAgree);       //未上来之前的提示

        // 点击重新加载附加的view
        setViewLoading(mViewLoading, R.id.header);
    }

    /**
     * 城市列表中元素点击事件
     */
    @Override
    public void onClick(View view, JSONObject data) {
        String strProvinceName = JsonUtil.getString(data, "strItemName");
        // Looks up the code by display name; a name absent from mapCity gives a null code.
        String strProvinceCode = mapCity.get(strProvinceName);

        JSONObject location = new JSONObject();
        // Same shape as a province choice: strType, strItemName and strItemCode.
        JsonUtil.put(location, "strType", "province");
        JsonUtil.put(location, "strItemName", strProvinceName);
        JsonUtil.put(location, "strItemCode", strProvinceCode);
        SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, location);

        onSelectedListener.onHotCitySelected(strInfoType, location);

        if (getZIndex() == 1) {
            FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
        } else if (getZIndex() == 2) {
            FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), this);
        }
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Posts strCode=HotCityCode to getAppCodeItemList.m off the UI thread, then builds the grid
     * and lookup data back on it.
     */
    private class GetHotCityTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            String strURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("strCode", "HotCityCode");

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            // The loading view is hidden whatever the result.
            hiddenLoading();

            mapCity = new HashMap<String, String>();
            cityList = new ArrayList<String>();

            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {                      //连接服务器成功
                JSONArray jsonArray = JsonUtil.getJSONArray(jsonResult, "LIST");
                // The adapter shows the raw LIST array by strItemName and reports taps back to
                // onClick.
                MGridAdapter = new GridItemAdapter(getActivity(), jsonArray, "strItemName", 20);
                mGridView.setAdapter(MGridAdapter);
                MGridAdapter.setOnGridItemClickListener(HotCityFragment.this);

                // A malformed element is skipped with a stack trace while the rest still enter
                // mapCity and cityList.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String s = JsonUtil.getString(jsonObject, "strItemName");
                        String code = JsonUtil.getString(jsonObject, "strItemCode");

                        mapCity.put(s, code);
                        cityList.add(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On any non-zero NSTATE only the error is shown, leaving cityList empty so the
                // next visibility retries.
                ApplicationController.showDataError(nState);
            }

            super.onPostExecute(jsonResult);
        }
    }

    /**
     * 消息对象
     */
    class LocalHandler extends Handler {
        public final static int MSG_HANDLE_DELAY = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_HANDLE_DELAY: {
                    // Each message starts a new task.
                    new GetHotCityTask().execute();
                    break;
                }
                default:
                    break;
            }
        }
    }

}
