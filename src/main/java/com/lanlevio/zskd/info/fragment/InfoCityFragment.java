/*
 * Lets the user pick a province and then a school in it, saving each choice as the selected
 * location. On first visibility, GetProvinceTask fetches the Location1Code items into a grid and
 * into mapProvince. A province tap saves and reports that province. GetSchoolTask then fetches its
 * SchoolCode items in the background into listSchoolName and mapSchool, and handleGetSchoolList
 * shows them sorted by pinyin initial with a letter side bar. A school tap saves a "school"
 * location built from mapSchool and returns to the back fragment; the no-limit view saves an empty
 * object instead.
 */
package com.lanlevio.zskd.info.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ListViewUtils;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.GridItemAdapter;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.CityBaseFragment;
import com.lanlevio.zskd.px.CharacterParser;
import com.lanlevio.zskd.px.PinyinComparator;
import com.lanlevio.zskd.px.SideBar;
import com.lanlevio.zskd.px.SortAdapter;
import com.lanlevio.zskd.px.SortModel;
import com.lanlevio.zskd.widget.GridViewForListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal切换高校页面
 *
 */
public class InfoCityFragment extends CityBaseFragment implements GridItemAdapter.OnGridItemClickListener {
    public String TAG = "InfoCityFragment";
    //返回页面
    Fragment mBackFragment = null;

    private View mContentView = null;

    /**
     * School names in server order. Each GetSchoolTask replaces this on its background thread, and
     * it is read only after that task succeeds.
     */
    private List<String> listSchoolName = null;
    /**
     * Maps a school name to its full server item; with duplicate names, the later item wins.
     */
    private Map<String, JSONObject> mapSchool = null;

    /**
     * Null until provinces load, and reset to null when the request fails, which makes
     * onFragmentVisible request them again.
     */
    private List<String> provinceList = null;
    /**
     * Maps a province name to its code and is read when a province is tapped.
     */
    private Map<String, String> mapProvince = null;

    /**
     * Gives the pinyin of a name's first character, from which the index letter is taken.
     */
    private CharacterParser characterParser = CharacterParser.getInstance();

    private GridViewForListView mGridView = null;
    private GridItemAdapter MGridAdapter = null;

    private String strInfoType = null;

    //ListView相关
    private SideBar sideBar;
    /**
     * Shows the letter being touched on the side bar; it is attached in handleGetSchoolList.
     */
    private TextView dialog;
    private ListView sortListView;
    /**
     * Created for each school list. The side bar and item clicks both read it, so they work only
     * after a school list has loaded.
     */
    private SortAdapter adapter;

    /**
     * The school list after filledData and the pinyin sort, in display order.
     */
    private List<SortModel> sourceDateList;
    private PinyinComparator pinyinComparator = new PinyinComparator();


    String INFO_ZW_TYPE = "Position";       //招聘
    String INFO_ZPH_TYPE = "Jobfair";       //招聘会
    String INFO_XJH_TYPE = "CampusRecr";    //宣讲会
    String INFO_DW_TYPE = "Company";        //单位


    View.OnClickListener onViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Back always returns through showPage1Fragment, matching the level 1 set in
                // initContent.
                case R.id.mBack:                //返回
                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    break;
                case R.id.txtNoLimit:
                    // No limit is stored as an empty object, with one fresh instance for the store
                    // and another for the listener.
                    SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, new JSONObject());
                    onSelectedListener.onLocationSelected(strInfoType, new JSONObject());

                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    break;
                default:
                    break;
            }

        }
    };


    //ListView控件点击事件
    AdapterView.OnItemClickListener onCLKListnerItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //这里要利用adapter.getItem(position)来获取当前position所对应的对象
            String strSchoolName = ((SortModel) adapter.getItem(position)).getName();

            // The name comes from adapter.getItem because positions follow the sorted list, not
            // listSchoolName; a null name is ignored.
            if (strSchoolName != null) {
                // The sort model carries only the name, so the code and remark come from the item
                // stored in mapSchool.
                JSONObject jsonSchool = mapSchool.get(strSchoolName);

                JSONObject location = new JSONObject();
                JsonUtil.put(location, "strType", "school");
                JsonUtil.put(location, "strItemName", strSchoolName);
                JsonUtil.put(location, "strItemCode", JsonUtil.getString(jsonSchool, "strItemCode"));
                JsonUtil.put(location, "strRemark", JsonUtil.getString(jsonSchool, "strRemark"));
                SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, location);

                onSelectedListener.onLocationSelected(strInfoType, location);
                // The page is left only after the school is saved and reported.
                FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
            }

        }
    };


    private OnSelectedListener onSelectedListener = null;

    public interface OnSelectedListener {
        public void onLocationSelected(String infoType, JSONObject location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below use mRootView, mViewBack and mNoLimit, which this class never assigns.
        // initContent inflates mContentView before initView searches it.
        super.onCreateView(inflater, container, savedInstanceState);
        initContent(inflater);
        initService();
        initView();
        return mRootView;
    }

    /**
     * 加载internal_schedule_main 界面
     *
     * @param inflater
     */
    public void initContent(LayoutInflater inflater) {
        setTitle("选择省市或高校");
        // Marks this page as level 1.
        setZIndex(1);        //级别-1

        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);

        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.weekName);
        mContentView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.internal_schedule_main, null);

        container.addView(mContentView);

        mViewBack.setOnClickListener(onViewClickListener);
        mNoLimit.setOnClickListener(onViewClickListener);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Expects arguments with a "type" string; it is read again on every visibility.
        strInfoType = getArguments().getString("type");

        // Provinces load once: after success even an empty list is kept, while after a failure the
        // null forces a retry.
        if (provinceList == null) {
            InfoCityFragment.GetProvinceTask getProvinceTask = new InfoCityFragment.GetProvinceTask();
            getProvinceTask.execute();
        }

    }

    /**
     * Service 初始化
     */
    public void initService() {
    }

    /**
     * 初始化控件
     */
    public void initView() {

        // All list widgets come from mContentView, where the inflated layout placed them.
        sideBar = (SideBar) mContentView.findViewById(R.id.txt_intent_edit);
        dialog = (TextView) mContentView.findViewById(R.id.viewEditIntent);
        sortListView = (ListView) mContentView.findViewById(R.id.txt_desc);
        mGridView = (GridViewForListView) mContentView.findViewById(R.id.gridview); //注意，这里的findViewById是从mContentView中去找的，并不是从mRootView中去找的

        mViewLoading = mRootView.findViewById(R.id.btnAgree);		//未上来之前的提示

        // 点击重新加载附加的view
        setViewLoading(mViewLoading, R.id.header);

    }

    /**
     * 为名称列表填充首字母，生成排序数据
     *
     * @param data
     */
    private List<SortModel> filledData(List<String> data) {
        // Builds one SortModel per name, in input order, with its index letter. Each name must be
        // non-null and non-empty, since substring(0, 1) is taken.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(data.get(i));
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(data.get(i).substring(0, 1));
            // Takes the first letter of the pinyin, upper-cased; a pinyin starting with "b" gives
            // "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // Names whose pinyin does not start with A to Z are grouped under "#".
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }


    /**
     * Posts strCode=Location1Code to getAppCodeItemList.m and turns the result into the province
     * grid and mapProvince.
     */
    private class GetProvinceTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown on the UI thread before the request starts.
            showLoading();    //显示进度条
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            String strURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("strCode", "Location1Code");

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            hiddenLoading();
            // Fresh collections are made on every run, so provinces from an earlier load never
            // carry over.
            mapProvince = new HashMap<String, String>();
            provinceList = new ArrayList<String>();

            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {                            //连接服务器成功
                JSONArray jsonArray = JsonUtil.getJSONArray(jsonResult, "LIST");
                // The adapter shows the raw LIST array by strItemName and sends taps to onClick.
                MGridAdapter = new GridItemAdapter(getActivity(), jsonArray, "strItemName", 20);
                mGridView.setAdapter(MGridAdapter);
                MGridAdapter.setOnGridItemClickListener(InfoCityFragment.this);

                // A malformed element is skipped with a stack trace; the others are still mapped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String s = JsonUtil.getString(jsonObject, "strItemName");
                        String code = JsonUtil.getString(jsonObject, "strItemCode");

                        mapProvince.put(s, code);
                        provinceList.add(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ApplicationController.showDataError(nState);
                // Set back to null so the next onFragmentVisible retries.
                provinceList = null;
            }

            super.onPostExecute(jsonResult);
        }
    }

    /**
     * 城市列表中元素点击事件
     * 这里需要进行省市二级联动
     */
    @Override
    public void onClick(View view, JSONObject data) {
        String strProvinceName = JsonUtil.getString(data, "strItemName");
        // The province code for the tapped name, which is also sent as the parent item code for
        // schools.
        String strProvinceCode = mapProvince.get(strProvinceName);

        JSONObject location = new JSONObject();
        JsonUtil.put(location, "strType", "province");
        JsonUtil.put(location, "strItemName", strProvinceName);
        JsonUtil.put(location, "strItemCode", strProvinceCode);
        // The province is saved and reported before any school loads, so leaving now keeps the
        // province as the selection.
        SchoolConfigSp.getInstance().setSelectedLocation(strInfoType, location);

        onSelectedListener.onLocationSelected(strInfoType, location);

        GetSchoolTask getSchoolTask = new GetSchoolTask();
        // The code becomes params[0] in doInBackground.
        getSchoolTask.execute(strProvinceCode);

    }

    /**
     * Fetches the schools under one province code. Parsing happens on the background thread, so
     * onPostExecute only has to display them.
     */
    private class GetSchoolTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();    //显示进度条
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonResult = new JSONObject();
            // New collections are made per request; handleGetSchoolList reads them on the UI
            // thread only after this task finishes.
            listSchoolName = new ArrayList<String>();
            mapSchool = new HashMap<String, JSONObject>();

            String strURL = ApplicationController.SERVER_URL + "/getAppCodeItemList.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("strCode", "SchoolCode");
            // Asks for SchoolCode items whose parent is the given Location1Code item.
            postParams.put("strParentCode", "Location1Code");
            postParams.put("strParentItemCode", params[0]);

            jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                JSONArray jsonArray = JsonUtil.getJSONArray(jsonResult, "LIST");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonUtil.getItemByIndex(jsonArray, i);
                    String strItemName = JsonUtil.getString(jsonObject, "strItemName");

                    // Duplicate names keep the last item in the map but appear twice in the list.
                    mapSchool.put(strItemName, jsonObject);
                    listSchoolName.add(strItemName);
                }
            }

            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            hiddenLoading();
            // NSTATE is read again here to choose between showing the list and showing the error.
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                //显示高校列表
                handleGetSchoolList();
            } else {
                ApplicationController.showDataError(nState);
            }

            super.onPostExecute(jsonResult);
        }
    }


    /**
     * Wires the side bar and item clicks, builds and sorts the display list, sets a new
     * SortAdapter and sizes the ListView to its rows; it runs only after GetSchoolTask succeeds.
     */
    private void handleGetSchoolList() {

        //设置右侧触摸监听
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no school has that letter, so the list stays where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView.setOnItemClickListener(onCLKListnerItem);

        // Names become SortModels with index letters first, so PinyinComparator can order them.
        sourceDateList = filledData(listSchoolName);

        // 根据a-z进行排序源数据
        Collections.sort(sourceDateList, pinyinComparator);

        // The adapter holds the sorted list, so side bar jumps and click positions use the same
        // order.
        adapter = new SortAdapter(getActivity().getApplicationContext(), sourceDateList);
        sortListView.setAdapter(adapter);

        // 根据子项计算ListView的高度
        ListViewUtils listViewUtils = new ListViewUtils();
        // onDrawDown has an empty body, so nothing extra runs after drawing.
        ListViewUtils.OnViewDrawListener onViewDrawListener = new ListViewUtils.OnViewDrawListener() {
            @Override
            public void onDrawDown() {
            }
        };
        listViewUtils.setOnViewDrawListener(onViewDrawListener);
        // The height is computed from the adapter's rows.
        listViewUtils.setListViewHeightBasedOnChildren(sortListView);
    }

    /**
     * Must be set before any selection, because the province, school and no-limit paths all call
     * the listener directly.
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }
}
