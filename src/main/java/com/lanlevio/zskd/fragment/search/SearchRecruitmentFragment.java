/*
 * Runs the campus recruitment search page with the same flow as the position search. A keyword
 * comes from the text box on Enter, a hot-word grid cell (config key "CampusRecrHotWords") or a
 * history row, and each one goes through toSearchResult into one reused result fragment. The
 * history is kept in shared preferences under "search2", so it stays separate from the position
 * page's "search" list. It is rewritten most-recent-first with at most five entries after each
 * Enter search and reloaded when the fragment becomes visible. The location chosen in a reused
 * city picker is stored in selectedHotCity and sent with every following search.
 */
package com.lanlevio.zskd.fragment.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.KeyboardUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.GridSearchItemAdapter;
import com.lanlevio.zskd.adapter.SearchOldAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.info.HotCityFragment;
import com.lanlevio.zskd.service.ConfigService;
import com.lanlevio.zskd.widget.ClearEditText;
import com.lanlevio.zskd.widget.GridViewForListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询页面
 * 宣讲,进校时间地点列表
 */
public class SearchRecruitmentFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {
    private static final String TAG = "SearchRecruitmentFragment";

    //数据服务
    private ConfigService mConfigService = null;
    private GridViewForListView mGridView = null;//热门推荐
    private GridSearchItemAdapter mGridAdapter = null;//热门推荐adapter
    /**
     * Replaced on each reload in onFragmentVisible and stays null until a history has been saved.
     */
    private LinkedList<String> listOldData = null;//历史搜索数据
    /**
     * Built on the first history load that succeeds, then refreshed through updateData, so the
     * list has no adapter until a search has been stored.
     */
    private SearchOldAdapter mAdapter = null;
    private ListView listOldView = null;//历史搜索列表view
    /**
     * Created by the first search and kept for the life of this fragment.
     */
    private SearchResultRecruitmentFragment mSearchResultRecruitmentFragment = null;

    //GridView数据
    private JSONArray jaLabel = null;

    private ClearEditText clearEditText;
    private View mViewCancel = null;
    private View mViewAddress = null;
    private TextView txtAddress = null;
    /**
     * Used both as the analytics "type" and as the city picker's "type" argument.
     */
    private String INFO_TYPE = "CampusRecr";

    //城市选择控制
    private HotCityFragment mHotCityFragment = null;

    //筛选条件
    private JSONObject selectedHotCity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent into the inherited mRootView, which initView then searches for
        // its child views.
        mRootView = inflater.inflate(R.layout.search_detail, null);
        // This page uses layer 1, and showHotCitySelcet lifts the city picker to layer 2.
        setZIndex(1);
        // Has to precede initView, since initConfigData inside initView reads through
        // mConfigService.
        initService();
        initView();
        return mRootView;
    }

    public void initService(){
        mConfigService = new ConfigService();
    }

    public void initView(){


        this.mViewAddress = mRootView.findViewById(R.id.viewAddress);
        this.txtAddress = (TextView)mRootView.findViewById(R.id.txtAddress);
        this.mViewAddress.setOnClickListener(onViewClickListener);
        // Loads jaLabel before the grid adapter is built from it a few lines below.
        this.initConfigData();
        // 绑定控件
        listOldView = (ListView) mRootView.findViewById(R.id.list);
        mGridView = (GridViewForListView)mRootView.findViewById(R.id.gridview);

        //绑定相关标记并实例化
        mGridAdapter = new GridSearchItemAdapter(getActivity(),jaLabel,"name");
        mGridView.setAdapter(mGridAdapter);

        //搜索框
        clearEditText = (ClearEditText)mRootView.findViewById(R.id.filter_edit);
        // Only this key listener triggers searches typed by the user and the history saving that
        // follows them.
        clearEditText.setOnKeyListener(onKeyListener);

        this.mViewCancel = mRootView.findViewById(R.id.btnCancel);
        this.mViewCancel.setOnClickListener(onViewClickListener);

        //热门推荐点击,进入搜索结果
        OnGridItemClickedListener gridListener = new OnGridItemClickedListener();
        mGridAdapter.setOnGridItemClickListener(gridListener);

        //历史搜索点击,进入搜索结果
        OnListItemClickedListener listener = new OnListItemClickedListener();
        listOldView.setOnItemClickListener(listener);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        //加载历史记录
        String strListOldData = SharedPreferencesUtil.getSharePreference(getActivity(), "search2", "SearchFragment");
        // An empty string means no history has been saved, and the list view then keeps its
        // current adapter, or none on the first visit.
        if (!strListOldData.equals("")){
            try {
                listOldData = SharedPreferencesUtil.String2SceneList(strListOldData);
                if (mAdapter == null){
                    mAdapter = new SearchOldAdapter(listOldData,getActivity());
                    listOldView.setAdapter(mAdapter);
                }else{
                    mAdapter.updateData(listOldData);
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void initConfigData()
    {
        // Each element is a JSON object whose "name" field is shown in the grid and searched when
        // its cell is clicked.
        jaLabel = mConfigService.getConfig("CampusRecrHotWords");
    }

    //点击搜索
    View.OnKeyListener onKeyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-up event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)
                    ) {
                KeyboardUtil.hideKeyboard(getActivity(), clearEditText);
                String strKeyword = clearEditText.getText().toString();
                // A blank keyword is swallowed, with no search and no history write.
                if (strKeyword.length() <= 0){
                    return true;
                }
                // The page switches to results before the history is written, so a failure while
                // saving does not stop the search.
                toSearchResult(strKeyword);
                //保存搜索数据
                String str = SharedPreferencesUtil.getSharePreference(getActivity(), "search2", "SearchFragment");
                if (!str.equals(""))
                {
                    try {
                        LinkedList<String> list = SharedPreferencesUtil.String2SceneList(str);
                        int len = list.size();
                        int index = -1;
                        // The loop ends on the last matching index; removing that entry and
                        // re-adding the keyword moves a repeat to the front rather than
                        // duplicating it.
                        for(int i = 0; i < len; i++)
                        {
                            String strValue = list.get(i);
                            if (strValue.equals(strKeyword))
                            {
                                index = i;
                            }
                        }
                        if(index != -1)
                        {
                            list.remove(index);
                        }
                        // Keeps at most five entries: with [a,b,c,d,e], searching "f" removes "e"
                        // and gives [f,a,b,c,d], while searching "b" first removes it, leaving
                        // [a,c,d,e], and then gives [b,a,c,d,e].
                        if (list.size()<5)
                        {
                            list.addFirst(strKeyword);
                        }
                        else
                        {
                            list.remove(list.size()-1);
                            list.addFirst(strKeyword);
                        }
                        String newStr = SharedPreferencesUtil.SceneList2String(list);
                        SharedPreferencesUtil.setSharePreference(getActivity(), "search2", newStr, "SearchFragment");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type",INFO_TYPE);
                        // The count event is recorded only in this branch, where history already
                        // existed, and it uses the same event id as the position page with a
                        // different "type".
                        UMengUtil.statisticsCountMap(getActivity(), "1000004", map);//结果页 注跟info相同

                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    // No history saved yet: a new list holding only this keyword is serialized and
                    // stored.
                    LinkedList<String> list = new LinkedList<String>();
                    if (list.size()<10)
                    {
                        list.addFirst(strKeyword);
                    }
                    else
                    {
                        list.remove(list.size()-1);
                        list.addFirst(strKeyword);
                    }
                    String newStr = null;
                    try {
                        newStr = SharedPreferencesUtil.SceneList2String(list);
                        SharedPreferencesUtil.setSharePreference(getActivity(), "search2", newStr, "SearchFragment");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Enter is consumed even when saving the history failed.
                return true;
            }
            return false;
        }
    };

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel goes back to the fragment set through setBackFragment, and the address row
            // opens the city picker for INFO_TYPE.
            switch (v.getId()) {
                case R.id.btnCancel:
                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                    break;
                case R.id.viewAddress:
                    showHotCitySelcet(INFO_TYPE);
                    break;
            }
        }
    };

    //点击子项时数据传输,触发后跳转
    public class OnListItemClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int postion,
                                long id) {
            // History items are cast to String, and a null item starts no search.
            String strTxt = (String)adapterView.getAdapter().getItem(postion);
            if(strTxt != null) {
                toSearchResult(strTxt);
            }
        }

    }

    /**
     * GridView 子项点击事件
     *
     */
    public class OnGridItemClickedListener implements GridSearchItemAdapter.OnGridItemClickListener{
        @Override
        public void onClick(View v, JSONObject jsonObject) {
            if(jsonObject != null)
            {
                // The "name" field of the clicked grid object becomes the keyword.
                String strTxt = JsonUtil.getString(jsonObject, "name");
                toSearchResult(strTxt);
            }
        }
    }

    //查询结果
    public void toSearchResult(String strKeyword){

        // Built and registered only on the first search; afterwards the same instance only has its
        // arguments overwritten before being shown again.
        if(mSearchResultRecruitmentFragment == null){
            mSearchResultRecruitmentFragment = new SearchResultRecruitmentFragment();
            mSearchResultRecruitmentFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mSearchResultRecruitmentFragment);
            mSearchResultRecruitmentFragment.setArguments(new Bundle());
        }

        //key word
        mSearchResultRecruitmentFragment.getArguments().putString("strKeyword", strKeyword);

        if(selectedHotCity == null){
            selectedHotCity = new JSONObject();
        }
        // With no city chosen, an empty JSON object is created and "{}" is sent, and the field
        // stays non-null after that.
        String strSelectedHotCity = selectedHotCity.toString();
        mSearchResultRecruitmentFragment.getArguments().putString("selectedHotCity", strSelectedHotCity);

        //切换到搜索结果显示页面
        OnInfoClick(mSearchResultRecruitmentFragment, this);
    }

    public void showHotCitySelcet(String strType){
        // The picker is created once with this fragment as both back target and selection
        // listener, then reused on later opens.
        if(mHotCityFragment == null){
            mHotCityFragment = new HotCityFragment();
            mHotCityFragment.setBackFragment(this);
            mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
            mHotCityFragment.setArguments(new Bundle());
        }
        // Reapplied on every open so the picker stays above this page's layer 1.
        mHotCityFragment.setZIndex(2);
        mHotCityFragment.getArguments().putString("type", strType);
        OnInfoClick(mHotCityFragment, this);
    }

    @Override
    public void onHotCitySelected(String strType, JSONObject jsonLocation) {
        // The picker's reported type is not used; only the location object is passed on.
        onHotCitySelected(jsonLocation);
    }

    public void onHotCitySelected(JSONObject jsonLocation)
    {
        // Kept as received, even null; toSearchResult replaces a null with an empty object on the
        // next search.
        this.selectedHotCity = jsonLocation;
        String strLocation = "不限";
        // Shows "不限" unless the location's "strType" field equals "province", in which case its
        // "strItemName" is shown; a null location or any other type keeps "不限".
        if (jsonLocation != null && jsonLocation.has("strType") && JsonUtil.getString(jsonLocation,"strType").equals("province"))
            strLocation = JsonUtil.getString(jsonLocation,"strItemName");
        this.txtAddress.setText(strLocation);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Matched by onPageEnd in onPause, so each resume-to-pause span is counted as one view of
        // this page.
        MobclickAgent.onPageStart("SearchRecruitmentFragment"); //手动统计页面("SearchRecruitmentFragment"为页面名称，可自定义)
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchRecruitmentFragment"); // 手动统计页面("SearchRecruitmentFragment"为页面名称，可自定义)
    }

}
