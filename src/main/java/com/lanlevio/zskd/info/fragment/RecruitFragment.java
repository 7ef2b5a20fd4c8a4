/*
 * Shows two swipeable pages, job postings at index 0 and on-site recruitment at index 1, in a
 * ViewPager that stays in step with a custom radio-group tab bar. It also decides when each page
 * loads data and which default location it uses. initView builds both page objects and wires the
 * pager and tab bar to follow each other. When the fragment becomes visible, or a page is
 * selected, a page with no stored location choice gets the province from the job hunter's school
 * config, and its data is then loaded if it has none yet. Static flags set by emptyDataInfo and
 * emptyDataRecruitment clear a page on the next visibility, and hot-city picker results go to
 * whichever page is current.
 */
package com.lanlevio.zskd.info.fragment;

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
import com.lanlevio.zskd.search.SearchInfoFragment;
import com.lanlevio.zskd.search.SearchRecruitmentFragment;
import com.lanlevio.zskd.widget.CustomRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecruitFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {
    public String TAG = "RecruitFragment";
    private CustomRadioGroup footer;
    /**
     * Tab labels; their order must match the order of mViewList, because pager positions and tab
     * indexes are used interchangeably (0 = info page, 1 = recruitment page).
     */
    private String[] itemText = {"招聘信息", "现场招聘"};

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
     * Static so the emptyData... methods can be called without an instance; a set flag is consumed
     * and reset on the next onFragmentVisible.
     */
    private static boolean emptyInfo = false;
    private static boolean emptyRecruitment = false;
    /**
     * Overwritten by each default-location lookup in onFragmentVisible and onPageSelected.
     */
    private String strSchoolName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(TAG, "onCreateView");
        // mRootView must be inflated before initView, which finds every child view inside it.
        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_xm, null);

        // The handler must exist before onFragmentVisible posts its load message.
        initService();
        initView();

        return mRootView;
    }

    public void initService() {
        // The no-argument Handler binds to the Looper of the calling thread, so messages are
        // handled on the thread that ran onCreateView.
        mHandler = new LocalHandler();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        if (RecruitFragment.emptyInfo) {
            // The flag is cleared before the page is emptied, so each request is acted on once.
            RecruitFragment.emptyInfo = false;

            infoPage.emptyData();
        }

        if (RecruitFragment.emptyRecruitment) {
            RecruitFragment.emptyRecruitment = false;

            recruitmentPage.emptyData();
        }

        // The visible page decides which stored location key is checked: "Position" for page 0 and
        // "CampusRecr" for page 1.
        int intCurrentItem = viewpager.getCurrentItem();
        JSONObject jsonLocation = null;
        JSONObject jsonJobHunter = null;
        String strDftLocation = null;
        String strDftLocationName = null;
        String strParentItemCode = null;

        if (intCurrentItem == 0) {
            jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("Position");

            // A stored selection counts only if it has "strType" or "noLimit". For example, null
            // or {"strName":"A"} falls through to the school default, while {"noLimit":true}
            // leaves the page's location alone.
            if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                jsonJobHunter = ApplicationController.getInstance().getJobHunter();

                if (jsonJobHunter != null) {
                    ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                    strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");

                    JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                    if (jsonSchool != null) {
                        strDftLocation = JsonUtil.getString(jsonSchool, "strProvinceName");
                        // The info page receives only the province name.
                        infoPage.onDftHotCitySelected(strDftLocation);
                    }
                }
            }
        }

        if (intCurrentItem == 1) {
            jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("CampusRecr");

            if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                jsonJobHunter = ApplicationController.getInstance().getJobHunter();

                if (jsonJobHunter != null) {
                    ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                    strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");

                    JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                    if (jsonSchool != null) {
                        strParentItemCode = JsonUtil.getString(jsonSchool, "strParentItemCode");
                        strDftLocationName = JsonUtil.getString(jsonSchool, "strProvinceName");
                        // The recruitment page receives the school's parent item code as well as
                        // the province name.
                        recruitmentPage.onDftHotCitySelected(strParentItemCode, strDftLocationName);
                    }
                }
            }
        }

        // The load is posted rather than called directly, so it runs after this method returns.
        // The handler re-reads the current page and skips pages that are already loaded.
        Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
        mHandler.sendMessageDelayed(message, 0);

    }

    public static void emptyDataInfo() {
        // Only records the request; the info page is emptied the next time this fragment becomes
        // visible.
        RecruitFragment.emptyInfo = true;
    }

    public static void emptyDataRecruitment() {
        RecruitFragment.emptyRecruitment = true;
    }

    public void initView() {
        // head
        mViewSearch = mRootView.findViewById(R.id.img_add_intent);
        mViewSearch.setOnClickListener(onViewClickListener);

        mViewLoading = mRootView.findViewById(R.id.btnAgree);
        setViewLoading(mViewLoading, R.id.block3);

        infoPage = new OutInfoPage(getActivity(), this);
        pageInfo = infoPage.init();

        recruitmentPage = new OutRecruitmentPage(getActivity(), this);
        pageRecruitment = recruitmentPage.init();

        // Insertion order fixes the page indexes that the rest of this class relies on.
        mViewList.add(pageInfo);
        mViewList.add(pageRecruitment);

        footer = (CustomRadioGroup) mRootView.findViewById(R.id.blockCollection);
        for (int i = 0; i < itemText.length; i++) {
            footer.addItem(itemText[i]);
        }

        //init Viewpage
        PageAdapter adapter = new PageAdapter(mViewList, getActivity());
        viewpager = (ViewPager) mRootView.findViewById(R.id.block4);
        MainBodyPageChangeListener pageChangeListener = new MainBodyPageChangeListener(footer);
        // Swipes update the tab bar through this listener, and the onItemChanged callback below
        // moves the pager when a tab is tapped.
        viewpager.setOnPageChangeListener(pageChangeListener);
        viewpager.setAdapter(adapter);
        // Starts the tab bar on the pager's current page so that the two agree before any swipe.
        footer.setCheckedIndex(viewpager.getCurrentItem());
        footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged() {
                viewpager.setCurrentItem(footer.getCheckedIndex());
            }
        });
    }

    /**
     * The picker fragment is created and registered once, then reused. Its single arguments Bundle
     * has "type" overwritten on each call.
     */
    public void showHotCitySelcet(String strInfoType) {
        if (mHotCityFragment == null) {
            mHotCityFragment = new HotCityFragment();
            mHotCityFragment.setBackFragment(this);
            mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
            // Setting the Bundle only on creation keeps getArguments non-null for the put below on
            // every later call.
            mHotCityFragment.setArguments(new Bundle());
        }

        mHotCityFragment.setZIndex(1);
        mHotCityFragment.getArguments().putString("type", strInfoType);
        OnInfoClick(mHotCityFragment, this);
    }

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_add_intent:
                    toSearchFragment();
                    break;
            }
        }
    };

    /**
     * Search is delegated to the visible page; any other index does nothing.
     */
    public void toSearchFragment() {
        int iCurrentItem = viewpager.getCurrentItem();
        if (iCurrentItem == 0) {
            infoPage.toSearchFragment();
        } else if (iCurrentItem == 1) {
            recruitmentPage.toSearchFragment();
        }
    }

    @Override
    public void onHotCitySelected(String strInfoType, JSONObject location) {
        // Before initView runs, viewpager is null and the result is dropped.
        if (viewpager != null){
            int intCurrentItem = viewpager.getCurrentItem();

            if (intCurrentItem == 0){
                infoPage.onHotCitySelected(location);
            }else if (intCurrentItem == 1){
                recruitmentPage.onHotCitySelected(location);
            }
        }
    }

    /**
     * Keeps the tab bar's indicator in step with drags and settles, and loads a page's data the
     * first time it is selected.
     */
    public class MainBodyPageChangeListener implements ViewPager.OnPageChangeListener {
        private CustomRadioGroup customRadioGroup;

        public MainBodyPageChangeListener(CustomRadioGroup customRadioGroup) {
            this.customRadioGroup = customRadioGroup;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // A non-zero offset means the pager sits between two pages, and arg0 is the left one.
            // Whether the user drags forward from tab 0 (arg0 0 equals the checked index) or back
            // from tab 1 (arg0 0 differs from checked 1), the pair is (0, 1) and arg1 gives the
            // fraction toward page 1.
            if (arg1 != 0.0) {
                int iFirst = 0, iSecond = 0;

                if (arg0 == customRadioGroup.getCheckedIndex()) {
                    iFirst = customRadioGroup.getCheckedIndex();
                    iSecond = (customRadioGroup.getCheckedIndex() + 1);
                } else {
                    iFirst = (customRadioGroup.getCheckedIndex() - 1);
                    iSecond = customRadioGroup.getCheckedIndex();
                }

                customRadioGroup.itemChangeChecked(iFirst, iSecond, arg1);
            } else {
                // An offset of 0 means the pager has settled exactly on page arg0, so the tab
                // snaps to it.
                customRadioGroup.setCheckedIndex(arg0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            JSONObject jsonJobHunter = null;
            JSONObject jsonSchool = null;
            String strDftLocation = null;
            String strParentItemCode = null;
            String strDftLocationName = null;
            JSONObject jsonLocation = null;

            switch (arg0) {
                case 0:
                    // This repeats the default-location step from onFragmentVisible, but only for
                    // a page that has not loaded yet, and it then loads the page directly instead
                    // of going through the handler.
                    if (!infoPage.isLoadedData()) {
                        jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("Position");

                        if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                            jsonJobHunter = ApplicationController.getInstance().getJobHunter();

                            if (jsonJobHunter != null) {
                                ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                                strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");

                                jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                                if (jsonSchool != null) {
                                    strDftLocation = JsonUtil.getString(jsonSchool, "strProvinceName");
                                    infoPage.onDftHotCitySelected(strDftLocation);
                                }
                            }
                        }

                        infoPage.getDataList();
                    }
                    break;
                case 1:
                    if (!recruitmentPage.isLoadedData()) {
                        jsonLocation = SchoolConfigSp.getInstance().getSelectedLocation("CampusRecr");

                        if (jsonLocation == null || (!jsonLocation.has("strType") && !jsonLocation.has("noLimit"))) {
                            jsonJobHunter = ApplicationController.getInstance().getJobHunter();

                            if (jsonJobHunter != null) {
                                ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                                strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");

                                jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                                if (jsonSchool != null) {
                                    strParentItemCode = JsonUtil.getString(jsonSchool, "strParentItemCode");
                                    strDftLocationName = JsonUtil.getString(jsonSchool, "strProvinceName");
                                    recruitmentPage.onDftHotCitySelected(strParentItemCode, strDftLocationName);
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
     * Runs the deferred first load for whichever page is current when the message arrives.
     */
    class LocalHandler extends Handler {

        public final static int MSG_HANDLE_DELAY = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    // Stops here if the view hierarchy has not been built.
                    if (viewpager == null) {
                        return;
                    }

                    int count = viewpager.getCurrentItem();
                    if (count == 0) {
                        if (!infoPage.isLoadedData()) {
                            infoPage.getDataList();
                        }
                    } else if (count == 1) {
                        if (!recruitmentPage.isLoadedData()) {
                            recruitmentPage.getDataList();
                        }
                    }

                    break;
            }
        }

    }

}
