/*
 * Hosts two swipeable pages, job information and on-site recruitment, in a ViewPager whose
 * position is kept in step with a two-item footer radio group in both directions. Whenever the
 * fragment becomes visible or a page is selected, it first clears pages flagged through the static
 * emptyData methods. It then applies a default location from the user's school configuration if no
 * location has been chosen for that page, and loads the current page's data unless it is already
 * loaded. The search button and a hot-city pick both act on whichever page is current; picks
 * arrive through onHotCitySelected after showHotCitySelcet has opened a shared HotCityFragment.
 */
package com.lanlevio.zskd.fragment.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.PageAdapter;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.search.SearchInfoFragment;
import com.lanlevio.zskd.fragment.search.SearchRecruitmentFragment;
import com.lanlevio.zskd.widget.CustomRadioGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 就业信息、现场招聘 fragment
 */
public class RecruitFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {
    public static final String TAG = "RecruitFragment";
    /**
     * Static so that code holding no reference to this fragment can request a clear through
     * emptyDataInfo; the flag is consumed once on the next visibility.
     */
    private static boolean emptyInfo = false;
    private static boolean emptyRecruitment = false;

    private CustomRadioGroup footer;
    /**
     * Footer labels; their order must match the order of pages added to mViewList, index 0 being
     * job information and 1 on-site recruitment.
     */
    private String[] itemText = new String[]{"招聘信息", "现场招聘"};
    View mViewLoading = null;

    private ViewPager viewpager = null;
    private List<View> mViewList = new ArrayList<View>();
    private LocalHandler mHandler = null;

    private View pageInfo = null;
    private OutInfoPage infoPage = null;
    private View pageRecruitment = null;
    private OutRecruitmentPage recruitmentPage = null;
    private HotCityFragment mHotCityFragment = null;
    private View mViewSearch = null;
    private SearchInfoFragment mSearchInfoFragment = null;
    private SearchRecruitmentFragment mSearchRecruitmentFragment = null;

    /**
     * Overwritten with the job hunter's school name each time a default location is looked up.
     */
    private String strSchoolName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(TAG, "onCreateView");
        // Replaces any root view set by the base class with this fragment's own layout, which
        // initView then searches.
        mRootView = this.getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_recruitment, null);

        // initService must come before any visibility call, because onFragmentVisible posts
        // through the handler.
        initService();
        initView();

        return mRootView;
    }

    public void initService() {
        mHandler = new LocalHandler();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Each flag is reset before clearing, so one request clears its page only once.
        if (emptyInfo) {
            emptyInfo = false;
            infoPage.emptyData();
        }
        if (emptyRecruitment) {
            emptyRecruitment = false;
            recruitmentPage.emptyData();
        }

        // Only the current page gets a default location here; the other page is handled in
        // onPageSelected when the user moves to it.
        int intCurrentItem = viewpager.getCurrentItem();
        JSONObject jsonLocation = null;
        if (intCurrentItem == 0) {// 当前页：招聘信息
            jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("Position");
            // A stored location counts as a choice only if it has strType (a city pick) or
            // noLimit; anything else, such as null or an empty object, falls back to the school
            // default. For example, after picking "no limit" the stored object holds only noLimit,
            // so no default overrides it.
            if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                // 首次使用，或从没选取过，从SP中获取默认值
                JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
                if (jsonJobHunter != null) {
                    ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                    // 从缓存里面获取学校配置
                    strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
                    JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                    if (jsonSchool != null) {
                        // 获取默认的城市
                        String strDftLocation = JsonUtil.getString(jsonSchool, "strProvinceName");
                        // Job information takes only the province name as its default.
                        infoPage.onDftHotCitySelected(strDftLocation);
                    }
                }
            }
        }
        if (intCurrentItem == 1) {// 当前页：现场招聘
            jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("CampusRecr");
            if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                // 首次使用，或从没选取过，从SP中获取默认值
                JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
                if (jsonJobHunter != null) {
                    ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                    // 从缓存里面获取学校配置
                    strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
                    JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);

                    if (jsonSchool != null) {
                        // On-site recruitment takes both the parent item code and the province
                        // name.
                        String strDftLocation = JsonUtil.getString(jsonSchool, "strParentItemCode");
                        String strDftLocationName = JsonUtil.getString(jsonSchool, "strProvinceName");
                        recruitmentPage.onDftHotCitySelected(strDftLocation, strDftLocationName);
                    }
                }
            }
        }

        // A zero delay still goes through the message queue, so the load runs after this method
        // and the default location above have finished; LocalHandler loads a page only if it has
        // no data yet.
        Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Sets a flag only; the job information page is cleared the next time this fragment becomes
     * visible.
     */
    public static void emptyDataInfo() {
        emptyInfo = true;
    }

    public static void emptyDataRecruitment() {
        emptyRecruitment = true;
    }

    public void initView() {
        mViewSearch = mRootView.findViewById(R.id.btnSearch);
        mViewSearch.setOnClickListener(onViewClickListener);

        mViewLoading = mRootView.findViewById(R.id.loading);
        setViewLoading(mViewLoading, R.id.title);

        // 招聘信息
        infoPage = new OutInfoPage(getActivity(), this);
        // Each page object builds its own view, and the order in which the views are added to
        // mViewList sets the page index used throughout.
        pageInfo = infoPage.init();
        // 现场招聘
        recruitmentPage = new OutRecruitmentPage(getActivity(), this);
        pageRecruitment = recruitmentPage.init();

        mViewList.add(pageInfo);
        mViewList.add(pageRecruitment);

        footer = (CustomRadioGroup) mRootView.findViewById(R.id.main_footer);
        for (int i = 0; i < itemText.length; i++) {
            footer.addItem(itemText[i]);
        }

        //创建适配器
        PageAdapter adapter = new PageAdapter(mViewList, this.getActivity());
        //查找组件
        viewpager = (ViewPager) mRootView.findViewById(R.id.pager);
        //注册页面改变监听器
        MainBodyPageChangeListener pageChangeListener = new MainBodyPageChangeListener(footer);
        viewpager.setOnPageChangeListener(pageChangeListener);
        //设置适配器
        viewpager.setAdapter(adapter);

        // Starts the footer on the pager's current page, which is 0 for a new adapter.
        footer.setCheckedIndex(viewpager.getCurrentItem());
        //为底部导航条注册监听器
        footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged() {
                // Tapping a footer item moves the pager, and the pager listener in turn updates
                // the footer as pages scroll.
                viewpager.setCurrentItem(footer.getCheckedIndex());
            }
        });
    }

    public void showHotCitySelcet(String strInfoType) {
        // The hot city fragment is created, wired and registered with the activity only once and
        // reused afterwards; its argument bundle is kept, and only the "type" entry changes on
        // each call.
        if (mHotCityFragment == null) {
            mHotCityFragment = new HotCityFragment();
            mHotCityFragment.setBackFragment(this);
            mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);

            mHotCityFragment.setArguments(new Bundle());
        }
        // 热门城市的Fragment
        mHotCityFragment.setZIndex(1);
        // Z-index 1 makes HotCityFragment return through showPage1Fragment after a pick or back
        // press, and the type written here is the key it stores the selection under.
        mHotCityFragment.getArguments().putString("type", strInfoType);
        OnInfoClick(mHotCityFragment, this);
    }

    public void toSearchFragment() {
        // Search goes to the page currently shown; any other index does nothing.
        int currentItem = viewpager.getCurrentItem();
        if (currentItem == 0) {
            infoPage.toSearchFragment();
        } else if (currentItem == 1) {
            recruitmentPage.toSearchFragment();
        }
    }

    @Override
    public void onHotCitySelected(String strInfoType, JSONObject location) {
        // Before initView the pager is null and a pick is dropped; otherwise the location goes to
        // the page currently shown, whatever strInfoType holds.
        if (viewpager != null) {
            int intCurrentItem = viewpager.getCurrentItem();
            if (intCurrentItem == 0) {
                infoPage.onHotCitySelected(location);
            } else if (intCurrentItem == 1) {
                recruitmentPage.onHotCitySelected(location);
            }
        }
    }

    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY = 0;

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    // Same guard as the pick callback: nothing loads until the pager exists.
                    if (viewpager != null) {
                        int count = viewpager.getCurrentItem();
                        if (count == 0) {//就业信息
                            if (!infoPage.isLoadedData()) {
                                infoPage.getDataList();
                            }
                        } else if (count == 1) {//现场招聘
                            if (!recruitmentPage.isLoadedData()) {
                                recruitmentPage.getDataList();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors pager motion onto the footer so its highlight follows a swipe and settles on the
     * selected page.
     */
    public class MainBodyPageChangeListener implements ViewPager.OnPageChangeListener {

        private CustomRadioGroup customRadioGroup;

        public MainBodyPageChangeListener(CustomRadioGroup c) {
            customRadioGroup = c;
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
            //page状态改变的时候调用

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            //position 当前页导航图标的索引
            //positionOffset 页面滑动的百分比
            //positionOffsetPixels 在屏幕上的item滑动的像素距离
            if (positionOffset != 0) {
                // A nonzero offset means a swipe is in progress between page position and position
                // + 1, and the footer blends those two items. For example, with the footer checked
                // at 1, swiping back to 0 reports position 0, which differs from the checked
                // index, so the pair becomes 0 and 1 with the reported offset, just as in a
                // forward swipe from 0.
                int index_first = 0;
                int index_second = 1;
                if (position == customRadioGroup.getCheckedIndex()) {
                    index_first = customRadioGroup.getCheckedIndex();
                    index_second = customRadioGroup.getCheckedIndex() + 1;
                } else {
                    index_first = customRadioGroup.getCheckedIndex() - 1;
                    index_second = customRadioGroup.getCheckedIndex();
                }
                customRadioGroup.itemChangeChecked(index_first, index_second, positionOffset);
            } else {
                // At offset 0 the pager rests on position, so the footer is checked there
                // directly.
                customRadioGroup.setCheckedIndex(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            //page选中的时候调用
            switch (position) {
                case 0:
                    // Applies the same default-location rule as onFragmentVisible, but only when
                    // the page has not loaded data yet, and then loads it at once rather than
                    // through the handler; changing the rule means changing both places.
                    if (!infoPage.isLoadedData()) {
                        JSONObject jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("Position");
                        if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                            // 首次使用，或从没选取过，从SP中获取默认值
                            JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
                            if (jsonJobHunter != null) {
                                ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                                // 从缓存里面获取学校配置
                                strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
                                JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                                if (jsonSchool != null) {
                                    // 获取默认的城市
                                    String strDftLocation = JsonUtil.getString(jsonSchool, "strProvinceName");
                                    infoPage.onDftHotCitySelected(strDftLocation);
                                }
                            }
                        }
                        infoPage.getDataList();
                    }
                    break;
                case 1:
                    if (!recruitmentPage.isLoadedData()) {
                        // Recruitment reads its own stored key, so a choice made for job
                        // information does not count here.
                        JSONObject jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("CampusRecr");
                        if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                            // 首次使用，或从没选取过，从SP中获取默认值
                            JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
                            if (jsonJobHunter != null) {
                                ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                                // 从缓存里面获取学校配置
                                strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
                                JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);

                                if (jsonSchool != null) {
                                    String strDftLocation = JsonUtil.getString(jsonSchool, "strParentItemCode");
                                    String strDftLocationName = JsonUtil.getString(jsonSchool, "strProvinceName");
                                    recruitmentPage.onDftHotCitySelected(strDftLocation, strDftLocationName);
                                }
                            }
                        }
                        recruitmentPage.getDataList();
                    }
                    break;
            }
        }
    }

    /**
     * The search button is the only view id this listener handles.
     */
    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSearch:
                    toSearchFragment();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause are reported under TAG to the analytics agent as
        // a pair.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
