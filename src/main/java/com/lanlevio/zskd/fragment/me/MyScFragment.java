/*
 * Shows three swipeable list pages in a ViewPager with a tab strip titled 校招, 宣讲会 and 招聘会. Each
 * page loads its data only the first time it is selected, either by swiping or through the tab
 * strip's query callback. A long-press context menu deletes a row: the request is queued as a
 * Bundle on the background LocalThread, which calls the server and posts the JSON result back to
 * LocalHandler on the main thread. The same handler runs a delayed first query of the position
 * page when the fragment becomes visible. The item-click listener classes create one detail
 * fragment of each kind on first use, reuse it afterwards, and pass row ids through its arguments
 * Bundle.
 */
package com.lanlevio.zskd.fragment.me;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.info.fragment.XjhDetailFragment;
import com.lanlevio.zskd.info.fragment.ZphDetailFragment;
import com.lanlevio.zskd.info.fragment.ZwDetailFragment;
import com.lanlevio.zskd.widget.FixedSpeedScroller;
import com.lanlevio.zskd.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyScFragment extends BaseFragment {
    public String TAG = "MyScFragment";
    private View mContentView = null;

    /**
     * Holds the page views in tab order: 0 is the position page, 1 the campus-recruitment page and
     * 2 the job-fair page. SelectorAdapter, the two load switches and the delete switch all depend
     * on this order.
     */
    private List<View> mViewList = new ArrayList<View>();
    private ViewPager viewpager = null;

    private View pagePosition = null;
    private View pageJobfair = null;
    private View pageCampusRecr = null;
    private PositionPage positionPage = null;
    private CampusRecrPage campusRecrPage = null;
    private JobfairPage jobfairPage = null;
    private PagerSlidingTabStrip tabs;

    private ZwDetailFragment mZwDetailFragment = null;
    private ZphDetailFragment mZphDetailFragment = null;
    private XjhDetailFragment mXjhDetailFragment = null;

    View mViewLoading = null;

    private LocalThread mThread = null;
    private LocalHandler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Order matters here. initService must create mHandler before onFragmentVisible posts to
        // it, and initContent must inflate mContentView before initView looks up views inside it.
        setZIndex(1);
        initService();
        initContent(inflater);
        initView();

        return mRootView;
    }

    public void initView(){
        // Looks the loading view up again, this time inside the inflated content layout, and
        // replaces the reference found from the root in initContent.
        mViewLoading = mContentView.findViewById(R.id.btnAgree);

        // Each page's init() builds and returns the view that the pager later shows for that page.
        positionPage = new PositionPage(getActivity(), this);
        pagePosition = positionPage.init();

        jobfairPage = new JobfairPage(getActivity(), this);
        pageJobfair = jobfairPage.init();
        campusRecrPage = new CampusRecrPage(getActivity(), this);
        pageCampusRecr = campusRecrPage.init();


        // Cleared first because onCreateView can run again on the same fragment instance when its
        // view is recreated, and appending again would duplicate the pages.
        mViewList.clear();
        mViewList.add(pagePosition);
        mViewList.add(pageCampusRecr);
        mViewList.add(pageJobfair);


        SelectorAdapter adapter = new SelectorAdapter();
        viewpager = (ViewPager) mContentView.findViewById(R.id.scrollView);
        viewpager.setOnPageChangeListener(pageChangeListener);
        viewpager.setAdapter(adapter);



        tabs = (PagerSlidingTabStrip) mContentView.findViewById(R.id.keyword2);
        // Must follow setAdapter, because setTabsValue binds the tab strip to viewpager and the
        // strip builds its tabs from the adapter's titles.
        setTabsValue(tabs);

        setViewPagerScrollSpeed();
    }

    /**
     * The Handler is created on the calling thread, here the main thread, so its messages are
     * handled there. Work queued on mThread runs off the main thread.
     */
    public void initService(){
        mThread = new LocalThread();
        mThread.start();

        mHandler = new LocalHandler();
    }

    @Override
    public void onFragmentVisible(){
        super.onFragmentVisible();

        // Also fires when positionPage has not been built yet. The query itself happens 500 ms
        // later in handleDelayQuery, on the handler's thread.
        if (positionPage == null || !positionPage.isLoadedData()){
            Message msg = mHandler.obtainMessage(LocalHandler.MSG_DELAY_QUERY);
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    public void initContent(LayoutInflater inflater){
        setTitle("我的收藏");

        LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);

        // Inflated with a null parent, so the XML root's layout attributes are dropped and the
        // LinearLayout's default params from addView apply.
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_perfect_info_first, null);

        container.addView(mContentView);

        mViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back returns to the fragment registered as this one's back target, shown through
                // the main activity's page-1 slot.
                FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
            }
        });

        mViewLoading = mRootView.findViewById(R.id.btnAgree);
        // Anchors the loading view relative to the no-record view.
        setViewLoading(mViewLoading, R.id.img_no_record);
    }

    private void setTabsValue(PagerSlidingTabStrip tabs2) {
        // 设置Tab是自动填充满屏幕的
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The data listener lets the tab strip request a page's data by index. It triggers the
        // same one-time load as onPageSelected.
        tabs2.setDataListener(listener);
        tabs2.setViewPager(viewpager);
        tabs2.setFadeEnabled(true);
        tabs2.setShouldExpand(true);
        tabs2.setDividerColorResource(R.color.bg_divider_gray);
        // The divider padding is 15 dp converted to pixels for the screen density.
        tabs2.setDividerPadding(DensityUtil.dip2px(getActivity(), 15));
        // 设置Tab底部线的高度
        tabs2.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs2.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs2.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs2.setIndicatorColor(Color.parseColor("#0193ff"));
        tabs2.setSelectedTextColor(Color.parseColor("#0193ff")); // 选中的文字颜色
        // 设置Tab标题文字的颜色
        tabs2.setTextColor(Color.parseColor("#333333"));
        // 取消点击Tab时的背景色
        tabs2.setTabBackground(0);
    }

    /**
     * Adds RelativeLayout BELOW and ABOVE rules for the given sibling ids, and an id of 0 skips
     * that rule. The view's layout params must be RelativeLayout.LayoutParams, otherwise the cast
     * throws ClassCastException.
     */
    public void setViewLoading(View viewLoading, int nResBelowId, int nResAboveId){
        mViewLoading = viewLoading;

        if(nResBelowId != 0){
            ((RelativeLayout.LayoutParams)mViewLoading.getLayoutParams()).addRule(RelativeLayout.BELOW, nResBelowId);
        }

        if(nResAboveId != 0){
            ((RelativeLayout.LayoutParams)mViewLoading.getLayoutParams()).addRule(RelativeLayout.ABOVE, nResAboveId);
        }
    }

    public void showLoading(BaseAdapter adapter){
        // Shows the loading view only when the adapter is null or empty, so a list that already
        // has rows stays uncovered.
        if (adapter == null || adapter.getCount() == 0){
            mViewLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenLoading(BaseAdapter adapter){
        // Hides the view under the same null-or-empty condition. When the adapter has rows,
        // visibility is left unchanged.
        if (adapter == null || adapter.getCount() == 0){
            mViewLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only ListViews get the delete entry. Storing the ListView as the item's action view lets
        // onContextItemSelected find which list was long-pressed, and item id 1 matches case 1
        // below.
        if (v instanceof ListView){
            menu.setHeaderTitle("操作"); // title的内容
            MenuItem item = menu.add(0, 1, 0, "删除"); // 添加一个MenuItem
            item.setActionView(v);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ListView listView;
        listView = (ListView)item.getActionView();
        if(item.getActionView() instanceof ListView){
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = menuInfo.position;
            JSONObject data;
            // The adapter's row is expected to be a JSONObject. It goes to the page at the pager's
            // current index, so 0, 1 and 2 must match the order of mViewList.
            data = (JSONObject)listView.getAdapter().getItem(position);
            switch (item.getItemId()) {
                case 1:
                    if (viewpager.getCurrentItem() == 0)
                        positionPage.deleteAttention(data);
                    else if (viewpager.getCurrentItem() == 1)
                        campusRecrPage.deleteAttention(data);
                    else if (viewpager.getCurrentItem() == 2)
                        jobfairPage.deleteAttention(data);
                    break;
                default:
                    break;
            }
        }
        // The superclass result is returned whether or not a delete was dispatched.
        return super.onContextItemSelected(item);
    }

    /**
     * Queues a delete event for the worker thread. The keys ACTION, lId and info are the ones
     * threadProc and deleteSc read back.
     */
    private void toDeleteData(String lId, String info){
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_ON_DELETE_SC);
        event.putString("lId", lId);
        event.putString("info", info);
        mThread.addEvent(event);
    }

    /**
     * Runs on the worker thread. It sends the item id and type as a request, waits for the JSON
     * result, then posts that result and the type to the main thread as MSG_DELETE_ATTENTION.
     */
    public void deleteSc(final Bundle event){

        JSONObject jsonResult = new JSONObject();

        HashMap<String, String> params = new HashMap<String, String>();

        String lId = event.getString("lId");
        String info = event.getString("info");

        params.put("lInfoId", lId);
        params.put("strInfoType", info);

        String loginURL = ApplicationController.SERVER_URL + "/deleteAttentionByInfo.m";

        jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);

        Bundle retData = new Bundle();
        // The result travels as a string because a Bundle cannot hold a JSONObject, and
        // handleDeleteAttentionByInfo parses it back.
        retData.putString("strJsonResult", jsonResult.toString());
        retData.putString("info", info);
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_DELETE_ATTENTION);
        msg.setData(retData);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the main thread. NSTATE 0 leaves the UI as it is, and 1 or 404 show the server's
     * RESULT_TEXT as a toast. Any other value, for example 500, goes to
     * ApplicationController.showDataError.
     */
    public void handleDeleteAttentionByInfo(final Bundle retData){

        String strJSON;
        strJSON = retData.getString("strJsonResult");

        JSONObject jsonResult;
        jsonResult = JsonUtil.newJSON(strJSON);

        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        String info = retData.getString("info");

        switch(nState){
            case 0: {
                break;

            }
            case 1:
            case 404: {
                String strMsg;
                strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtil.toShowMsg(strMsg);
                break;

            }
            default: {
                ApplicationController.showDataError(nState);
                break;
            }
        }
    }

    /**
     * Reached 500 ms after onFragmentVisible queued MSG_DELAY_QUERY, and loads the position page's
     * list.
     */
    public void handleDelayQuery(){
        positionPage.getDataList();
    }

    class LocalThread extends ThreadExt {
        public static final int ACTION_ON_DELETE_SC = 0;

        /**
         * Dispatches an event Bundle on its ACTION value. ACTION_ON_DELETE_SC calls deleteSc on
         * this thread, and unknown actions are ignored.
         */
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            String lId = event.getString("lId");

            switch(action){
                case ACTION_ON_DELETE_SC:{
                    deleteSc(event);
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    class LocalHandler extends Handler {
        /**
         * These message codes are separate from LocalThread's ACTION codes, even though both start
         * at 0.
         */
        public static final int MSG_DELETE_ATTENTION = 0;
        public static final int MSG_DELAY_QUERY = 1;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DELETE_ATTENTION: {
                    handleDeleteAttentionByInfo(msg.getData());
                    break;
                }
                case MSG_DELAY_QUERY: {
                    handleDelayQuery();
                    break;
                }
                default:{
                    break;
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts MobclickAgent page tracking under TAG, and onPause ends it with the same key.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * The pages are the views themselves, so isViewFromObject compares by identity. Titles are
     * fixed in the same order as mViewList.
     */
    class SelectorAdapter extends PagerAdapter {
        private final String[] titles = {"校招", "宣讲会", "招聘会"};

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the prebuilt page view to the container and returns that same view as the page
            // key.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bounds check skips removal for any position past the current end of mViewList.
            if(position < mViewList.size())
                container.removeView(mViewList.get(position));
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        /**
         * Loads the selected page's data if it has not been loaded yet.
         */
        @Override
        public void onPageSelected(int position)
        {
            // Cases follow the mViewList order, and isLoadedData keeps each page from querying
            // again on later swipes.
            switch (position)
            {
                case 0:
                    if (!positionPage.isLoadedData())
                        positionPage.getDataList();

                    break;
                case 1:
                    if (!campusRecrPage.isLoadedData())
                        campusRecrPage.getDataList();

                    break;
                case 2:
                    if (!jobfairPage.isLoadedData())
                        jobfairPage.getDataList();

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };

    PagerSlidingTabStrip.IQueryDataListener listener = new PagerSlidingTabStrip.IQueryDataListener() {
        @Override
        public void queryData(int position) {
            // Mirrors onPageSelected, so tapping a tab and swiping both trigger the same one-time
            // load.
            switch (position)
            {
                case 0:
                    if (!positionPage.isLoadedData())
                        positionPage.getDataList();

                    break;
                case 1:
                    if (!campusRecrPage.isLoadedData())
                        campusRecrPage.getDataList();

                    break;
                case 2:
                    if (!jobfairPage.isLoadedData())
                        jobfairPage.getDataList();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates XjhDetailFragment on the first click and reuses it after that. Each click overwrites
     * lId and lComId in its arguments before OnInfoClick shows it.
     */
    public class OnXjhItemClickedListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            JSONObject data;

            data = (JSONObject)parent.getAdapter().getItem(position);
            // A null row item is ignored, and no detail page opens.
            if(data != null){
                String strTxt;
                strTxt = JsonUtil.getString(data, "lId");
                String strTxt2;
                strTxt2 = JsonUtil.getString(data, "lComId");

                if(mXjhDetailFragment == null){
                    mXjhDetailFragment = new XjhDetailFragment();
                    mXjhDetailFragment.setBackFragment(MyScFragment.this);
                    mXjhDetailFragment.setZIndex(2);
                    FragmentMainActivity.getInstance().addPage2Fragment(mXjhDetailFragment);
                    mXjhDetailFragment.setArguments(new Bundle());
                }
                mXjhDetailFragment.getArguments().putString("lId", strTxt);
                mXjhDetailFragment.getArguments().putString("lComId", strTxt2);

                OnInfoClick(mXjhDetailFragment, MyScFragment.this);
            }


        }
    }

    /**
     * Uses the same create-once-and-reuse pattern for ZphDetailFragment, but passes only lId.
     */
    public class OnZphItemClickedListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            JSONObject data;

            data = (JSONObject)parent.getAdapter().getItem(position);
            if(data != null){
                String strTxt;
                strTxt = JsonUtil.getString(data, "lId");

                if(mZphDetailFragment == null){
                    mZphDetailFragment = new ZphDetailFragment();
                    mZphDetailFragment.setBackFragment(MyScFragment.this);
                    mZphDetailFragment.setZIndex(2);
                    FragmentMainActivity.getInstance().addPage2Fragment(mZphDetailFragment);
                    mZphDetailFragment.setArguments(new Bundle());
                }
                mZphDetailFragment.getArguments().putString("lId", strTxt);

                OnInfoClick(mZphDetailFragment, MyScFragment.this);
            }


        }
    }

    /**
     * Uses the same pattern for ZwDetailFragment, passing lId and lComId.
     */
    public class OnZwItemClickedListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            JSONObject data;

            data = (JSONObject)parent.getAdapter().getItem(position);
            if(data != null){
                String strTxt;
                strTxt = JsonUtil.getString(data, "lId");
                String strTxt2;
                strTxt2 = JsonUtil.getString(data, "lComId");

                if(mZwDetailFragment == null){
                    mZwDetailFragment = new ZwDetailFragment();
                    mZwDetailFragment.setBackFragment(MyScFragment.this);
                    mZwDetailFragment.setZIndex(2);
                    FragmentMainActivity.getInstance().addPage2Fragment(mZwDetailFragment);
                    mZwDetailFragment.setArguments(new Bundle());
                }
                mZwDetailFragment.getArguments().putString("lId", strTxt);
                mZwDetailFragment.getArguments().putString("lComId", strTxt2);

                OnInfoClick(mZwDetailFragment, MyScFragment.this);
            }


        }
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller with a FixedSpeedScroller of
     * duration 0, so page changes do not animate over time. If the field is missing or not
     * accessible, the exception is swallowed and the default scroller stays.
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(viewpager.getContext());
            mScroller.setDuration(0);
            mField.set(viewpager, mScroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
