/*
 * Hosts a three-page ViewPager (notice, info and recruitment pages) and keeps a CustomRadioGroup
 * footer in step with it: page scrolling drives the footer, and footer taps drive the pager. Page
 * data loads lazily, through a posted LocalHandler message or on page selection. A repeating Timer
 * posts to the field handler, which starts three AsyncTasks that fetch the newest id per page and
 * raise footer badges through isVisibleNewTimer. The SmCenter button either opens a login fragment
 * or queues a login event on LocalThread; its result comes back through mHandler to
 * handleLoginSmartCenter. The static isChangedSchool flag lets other code ask onFragmentVisible to
 * reload everything for a new school.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.PageAdapter;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.info.HotCityFragment;
import com.lanlevio.zskd.fragment.me.SmCenterFragment;
import com.lanlevio.zskd.fragment.me.SmCenterGuideFragment;
import com.lanlevio.zskd.fragment.me.SmCenterLoginFragment;
import com.lanlevio.zskd.widget.CustomRadioGroup;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WelcomeFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {

    /**
     * Footer labels, one per page; footer index i, mViewList index i and the pager item i all mean
     * the same page (0 notice, 1 info, 2 recruitment), and every index switch in this class relies
     * on that order.
     */
    private String[] itemText = {"重要通知", "招聘信息", "现场招聘"};

    public static final String TAG = "WelcomeFragment";

    private CustomRadioGroup footer;//下导航

    View mViewLoading = null;

    private ViewPager viewpager = null;
    private List<View> mViewList = new ArrayList<View>();
    private View pageNotice = null;
    private NoticePage noticePage = null;
    private View pageInfo = null;
    private InfoPage infoPage = null;
    private View pageRecruitment = null;
    private RecruitmentPage recruitmentPage = null;

    /**
     * Created in initService on the thread that runs onCreateView; it receives both the deferred
     * page-load message and the login result posted from LocalThread.
     */
    private LocalHandler mHandler = null;

    private HotCityFragment mHotCityFragment = null;

    private View mViewSmCenter = null;
    private View mImgSmCenter = null;
    private SmCenterFragment mZHZXFragment = null;
    /**
     * Spinner shown while a login request is in flight; it is not cancelable, so only
     * handleLoginSmartCenter dismisses it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Worker that receives login events from toLoginSmartCenter and calls loginSmartCenter from
     * threadProc.
     */
    private LocalThread mThread = null;
    private SmCenterLoginFragment mZHZXLoginFragment = null;
    /**
     * School name from the job-hunter JSON; it keys school config lookups, the max-id requests and
     * the stored badge ids, and stays null until checkSchoolConfig finds a job hunter.
     */
    private String strSchoolName = null;
    private SmCenterGuideFragment mZHZXGuideFragment = null;

    /**
     * Both are null when no refresh schedule is active; startTimer creates them as a pair and
     * stopTimer clears them as a pair.
     */
    private TimerTask task = null;
    private Timer timer = null;
    /**
     * Cached copy of the "bindCode" preference; page loading and the timer need it to equal "1"
     * together with a token.
     */
    private String strBind = null;
    View mViewPopupResume = null;
    WelcomeDetailDailog dialogResume = null;

    /**
     * 学校配置是否已经更新了
     */
    private static boolean isChangedSchool = false;


    /***
     * @annotation 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_welcome, null);
        // The thread and handler must exist before initView, because initView may post to mHandler
        // right away.
        initService();
        initView();
        return mRootView;
    }

    /***
     * @annotation 初始化服务
     */
    public void initService() {
        mThread = new LocalThread();
        // The thread is started before mHandler is assigned; this holds up only because login
        // events are queued from showWisdom, which runs after view creation has set mHandler.
        mThread.start();
        mHandler = new LocalHandler();
    }

    /***
     * @annotation 初始化视图
     */
    public void initView() {
        getActivity();
        mViewSmCenter = mRootView.findViewById(R.id.btnSmCenter);
        mImgSmCenter = mRootView.findViewById(R.id.imgSmCenter);
        mViewSmCenter.setOnClickListener(onViewClickListener);
        mViewLoading = mRootView.findViewById(R.id.loading);
        setViewLoading(mViewLoading, R.id.header);
        // Each page object builds its own view in init(); the three views are added below in the
        // fixed 0/1/2 order that the footer labels use.
        noticePage = new NoticePage(getActivity(), this);
        Log.e(TAG, "notice page init");
        pageNotice = noticePage.init(); //加载ViewPage中的View
        infoPage = new InfoPage(getActivity(), this);
        pageInfo = infoPage.init();
        recruitmentPage = new RecruitmentPage(getActivity(), this);
        pageRecruitment = recruitmentPage.init();
        mViewList.add(pageNotice);
        mViewList.add(pageInfo);
        mViewList.add(pageRecruitment);
        footer = (CustomRadioGroup) mRootView.findViewById(R.id.main_footer);
        for (int i = 0; i < itemText.length; i++) {
            footer.addItem(itemText[i]); //把下导航数据加载到CustomRadioGroup
        }
        PageAdapter adapter = new PageAdapter(mViewList, getActivity()); //初始化ViewPage适配器
        viewpager = (ViewPager) mRootView.findViewById(R.id.pager);
        //设置pager滚动监听
        MainBodyPageChangeListener pageChangeListener = new MainBodyPageChangeListener(footer);
        // The listener is attached before the adapter, so it is in place for the first page
        // callbacks.
        viewpager.setOnPageChangeListener(pageChangeListener); //显示adapter中的View
        viewpager.setAdapter(adapter);
        // Starts the footer on the pager's current item, which is 0 for a new pager.
        footer.setCheckedIndex(viewpager.getCurrentItem());
        footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged() {
                // A footer tap moves the pager; the pager's own listener then updates banner state
                // and lazy loading.
                viewpager.setCurrentItem(footer.getCheckedIndex());
            }

        });
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("登录中，请稍后");
        // Not cancelable, so repeated taps on the SmCenter button can't start a second login while
        // it shows.
        mProgressDialog.setCancelable(false);
        //获取学校配置
        checkSchoolConfig();
//已登录且已绑定时加载当前页数据
        strBind = SharedPreferencesUtil.getSharePreference(getActivity().getApplicationContext(), "bindCode", "LoginFragment");
        // Loads the current page only for a user who has a token and whose bindCode is "1";
        // strBind must not be null here because equals is called on it.
        if (ApplicationController.getInstance().hasToken() && strBind.equals("1")) {
            Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            // A zero delay still posts through the message queue, so the load runs after initView
            // and onCreateView return.
            mHandler.sendMessageDelayed(message, 0);
        }
//启动定时器
        startTimer();
    }

    /***
     * @description:显示个人简历弹窗
     */
    public void showResumeFilePop(final Context context) {
        // Builds a centered 240 x 240 dp dialog; on a 2.0 density screen dip2px makes that 480 x
        // 480 px.
        dialogResume = new WelcomeDetailDailog(context, R.style.dialog);
        dialogResume.show();
        Window dialogWindow = dialogResume.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = DensityUtil.dip2px(context, 240);
        p.width = DensityUtil.dip2px(context, 240);
        dialogWindow.setAttributes(p);
        mViewPopupResume = LayoutInflater.from(context).inflate(R.layout.popup_resume_file, null);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewPopupResume = (LinearLayout) inflater.inflate(R.layout.popup_resume_file, null);
        // Content is set after show(), so the window attributes set above apply to the window that
        // is already showing.
        dialogResume.setContentView(mViewPopupResume);
    }

    /**
     * 查看学校配置
     */

    private void checkSchoolConfig() {
        // Reads the job hunter, stores it back, takes its school name and applies any cached
        // config; if there is no job hunter, strSchoolName keeps its current value.
        JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();

        if (jsonJobHunter != null) {
            ApplicationController.getInstance().setJobHunter(jsonJobHunter);
            strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
            // Config comes from local storage keyed by school name; a missing entry leaves the
            // SmCenter image as it is.
            JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
            if (jsonSchool != null) {
                setSchoolConfig(jsonSchool);
            }
        }
    }

    /**
     * 设置学校配置信息
     *
     * @param jsonSchool
     */
    private void setSchoolConfig(JSONObject jsonSchool) {
        // Matches the comma-wrapped token, so it must appear as a whole comma-separated entry of
        // strService. This only ever shows the image, and onFragmentVisible hides it before
        // re-applying the config.
        if (jsonSchool.has("strService") && JsonUtil.getString(jsonSchool, "strService").contains(",jygl,")) {
            mImgSmCenter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示通知公告详情页
     *
     * @param lId
     */
    public void showDetailById(String lId) {
        // Creates a NoticePage if none exists yet, so a detail request can arrive before initView
        // has run.
        if (noticePage == null) {
            noticePage = new NoticePage(getActivity(), this);
        }
        noticePage.showDetailById(lId);
    }

    /**
     * 当fragment被隐藏时的触发的事件
     */
    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        Log.e(TAG, "onFragmentHidden");
        // Banner cycling is stopped while hidden and restarted in onFragmentVisible.
        if (noticePage != null) {
            noticePage.stopBannerCycle();
        }
    }

    /**
     * 当 Fragment 的隐藏状态发生改变的时候就会被触发
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged");
        // Only logs the visibility; the hide and show work happens in onFragmentHidden and
        // onFragmentVisible.
        if (!isVisible()) {
            Log.e(TAG, "false");
        } else {
            Log.e(TAG, "true");
        }
    }

    /**
     * 当fragment被显示时的触发的行为
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        Log.e(TAG, "onFragmentVisible");
        // Resumes the banner, then calls startTimer, which does nothing when a timer is already
        // running.
        if (noticePage != null) {
            noticePage.startBannerCycle();
        }
//启动定时器
        startTimer();
        // Retries the school lookup when the job hunter was not yet available at view creation.
        if (strSchoolName == null) {
            checkSchoolConfig();
        }

        // A school change reloads all three pages with the new school name; otherwise only the
        // current page loads, and only if it has no data yet.
        if (getIsChangedSchool()) {

            JSONObject jsonJobHunter = ApplicationController.getInstance().getJobHunter();
            if (jsonJobHunter == null) {
                ToastUtilDialog.getInstance().toShowMsg("请重新登录", getActivity());
            } else {
                ApplicationController.getInstance().setJobHunter(jsonJobHunter);
                strSchoolName = JsonUtil.getString(jsonJobHunter, "strSchoolName");
                resetChangSchool();
                // Hidden first, because setSchoolConfig can only make it visible, so a school
                // without the token must leave it hidden.
                mImgSmCenter.setVisibility(View.GONE);
                JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
                if (jsonSchool != null) {
                    setSchoolConfig(jsonSchool);
                }
                // Resets the banner state before fetching, so the notice list reloads from a clean
                // banner.
                if (noticePage != null) {
                    noticePage.setBannerTypeNone();
                    noticePage.setIsBannerHide();
                    noticePage.getDataList();
                }
                if (infoPage != null) {
                    infoPage.getDataList();
                }

                if (recruitmentPage != null) {
                    recruitmentPage.getDataList();
                }
            }
        } else {
            // Same deferred current-page load as in initView, but without the token and bind
            // check.
            Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            mHandler.sendMessageDelayed(message, 0);
        }

    }

    /**
     * 获取学校配置是否已经改变
     *
     * @return
     */
    public static boolean getIsChangedSchool() {
        // The flag is static, so it is shared by every instance until resetChangSchool clears it
        // in onFragmentVisible.
        return isChangedSchool;
    }

    /**
     * 学校配置已经改变
     */
    public static void setChangedSchool() {
        // Called from outside this class to make the next onFragmentVisible reload for a new
        // school.
        WelcomeFragment.isChangedSchool = true;
    }

    /**
     * 重置学校配置
     */
    public static void resetChangSchool() {
        WelcomeFragment.isChangedSchool = false;
    }

    /**
     * 显示城市选择页
     */
    public void showHotCitySelcet(String strInfoType) {
        // The city fragment is created and registered once; later calls reuse it and only change
        // its "type" argument.
        if (mHotCityFragment == null) {
            mHotCityFragment = new HotCityFragment();
            mHotCityFragment.setBackFragment(this);
            mHotCityFragment.setOnSelectedListener(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
            mHotCityFragment.setArguments(new Bundle());
        }
        mHotCityFragment.setZIndex(1);
        // Overwrites the same Bundle each time, so the fragment sees the latest info type.
        mHotCityFragment.getArguments().putString("type", strInfoType);
        OnInfoClick(mHotCityFragment, this);
    }

    /**
     * 响应热门城市选择事件
     */
    @Override
    public void onHotCitySelected(String strInfoType, JSONObject location) {
        if (viewpager != null) {
            int intCurrentItem = viewpager.getCurrentItem(); //获取当前页
            // The selection goes to whichever page is showing; page 0 (notices) ignores it.
            if (intCurrentItem == 1) {
                infoPage.onHotCitySelected(location);
            } else if (intCurrentItem == 2) {
                recruitmentPage.onHotCitySelected(location);
            }

        }
    }

    View.OnClickListener onViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the SmCenter button is registered with this listener.
            switch (v.getId()) {
                case R.id.btnSmCenter:
                    showWisdom();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 显示智慧中心
     */
    public void showWisdom() {
        // With the "loginOK" flag the app logs in in the background; otherwise it opens the login
        // fragment for the current school.
        String flag = SharedPreferencesUtil.getSharePreferenceFlag(getActivity());
        if (flag.equals("loginOK")) {
            // The isShowing check stops a second tap from queuing a duplicate login event.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
                toLoginSmartCenter();
            }
        } else {
            // Without a school name there is no config to look up, so the tap does nothing.
            if (strSchoolName == null || strSchoolName.equals("")) {
                return;
            }
            JSONObject jsonSchool = SchoolConfigSp.getInstance().getSchoolConfig(strSchoolName);
            String strSchoolCode = JsonUtil.getString(jsonSchool, "strSchoolCode");
            String strLogoBig = JsonUtil.getString(jsonSchool, "strLogoBig");
            // Created and registered once; the title, code and logo arguments are overwritten on
            // every call.
            if (mZHZXLoginFragment == null) {
                mZHZXLoginFragment = new SmCenterLoginFragment();
                mZHZXLoginFragment.setBackFragment(this);
                FragmentMainActivity.getInstance().addPage2Fragment(mZHZXLoginFragment);
                mZHZXLoginFragment.setArguments(new Bundle());
            }
            mZHZXLoginFragment.getArguments().putString("title", strSchoolName);
            mZHZXLoginFragment.getArguments().putString("code", strSchoolCode);
            mZHZXLoginFragment.getArguments().putString("url", strLogoBig);
            OnInfoClick(mZHZXLoginFragment, this);
        }
    }

    /**
     * 登陆智慧中心的页面
     */
    public void toLoginSmartCenter() {
        // Hands the work to LocalThread, which dispatches on the ACTION key to loginSmartCenter.
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_LOGIN_SMART_CENTER);
        mThread.addEvent(event);
    }

    /**
     * 登陆智慧中心
     */
    public void loginSmartCenter() {
        // Sends the stored name, number and school code to the auth endpoint; sendRequest returns
        // the parsed reply directly.
        String url = ApplicationController.SERVER_URL + "/authLogin.m";
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("strStudentName", SharedPreferencesUtil.getSharePreferenceName(getActivity()));
        mapParams.put("strCode", SharedPreferencesUtil.getSharePreferenceStuNumber(getActivity()));
        mapParams.put("strSchoolCode", SharedPreferencesUtil.getSharePreferenceSchoolCode(getActivity()));
        // jsonResult.toString() below needs a non-null result.
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, mapParams);
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_LOGIN_SMART_CENTER);
        msg.setData(retData);
        // The reply goes back as a string in a Bundle; the 700 ms delay keeps the spinner on
        // screen at least that long before handleLoginSmartCenter dismisses it.
        mHandler.sendMessageDelayed(msg, 700);
    }

    /**
     * 处理登陆信息
     */
    public void handleLoginSmartCenter(Bundle retData) {
        // Dismissed first, so every outcome branch below ends with the spinner gone.
        mProgressDialog.dismiss();
        mProgressDialog.setProgress(0);
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        // States 0 and 1 both open the guide page; 2 and 3 show fixed messages, 404 shows the
        // server's RESULT_TEXT, and any other value goes to showDataError.
        if (nState == 0 || nState == 1) {
            Log.e(TAG, "loginOK");
            String strUrl0 = JsonUtil.getString(jsonResult, "strUrl0");
            String strUrl1 = JsonUtil.getString(jsonResult, "strUrl1");
            String strUrl2 = JsonUtil.getString(jsonResult, "strUrl2");
            String strUrl3 = JsonUtil.getString(jsonResult, "strUrl3");
            // The four URLs keep their 0 to 3 order in the list passed as "strUrl".
            ArrayList<String> urlList = new ArrayList<String>();
            urlList.add(strUrl0);
            urlList.add(strUrl1);
            urlList.add(strUrl2);
            urlList.add(strUrl3);
            // Created and registered once; later logins reuse it with fresh arguments.
            if (mZHZXGuideFragment == null) {
                mZHZXGuideFragment = new SmCenterGuideFragment();
                mZHZXGuideFragment.setBackFragment(this);
                FragmentMainActivity.getInstance().addPage2Fragment(mZHZXGuideFragment);
                mZHZXGuideFragment.setArguments(new Bundle());
            }
            mZHZXGuideFragment.setZIndex(1);
            mZHZXGuideFragment.getArguments().putString("title", SharedPreferencesUtil.getSharePreferenceSchoolName(getActivity()));
            mZHZXGuideFragment.getArguments().putString("url", SharedPreferencesUtil.getSharePreferenceSchoolLogo(getActivity()));
            mZHZXGuideFragment.getArguments().putStringArrayList("strUrl", urlList);
            OnInfoClick(mZHZXGuideFragment, this);
        } else if (nState == 2) {
            String strMsg = "未查询到该学生信息";
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        } else if (nState == 3) {
            String strMsg = "手机号匹配不上";
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        } else if (nState == 404) {
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
        } else {
            // Any state not handled above, for example 500, is passed unchanged to the shared
            // error display.
            ApplicationController.showDataError(nState, getActivity());
        }

    }

    /**
     * 启动定时器，2秒后开始执行，之后每3分钟执行一次
     */
    public void startTimer() {
        Log.e("strBind", strBind + "strBind");
        // Re-reads bindCode each time, so a bind made after view creation lets the timer start.
        strBind = SharedPreferencesUtil.getSharePreference(getActivity().getApplicationContext(), "bindCode", "LoginFragment");
        if (ApplicationController.getInstance().hasToken() && strBind.equals("1")) {
            // Creating the pair only when one is missing stops repeated calls from onResume,
            // onFragmentVisible and initView from stacking timers.
            if (timer == null || task == null) {
                timer = new Timer();
                task = new WelcomeTask();
                // The first run is after 2000 ms, then every 3 * 60 * 1000 = 180000 ms (3
                // minutes).
                timer.schedule(task, 2000, 3 * 60 * 1000);
                Log.e(TAG, "startTimer");
            }
        }

    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // Guard for an active schedule; timer and task are only ever set and cleared together.
        if (timer != null || task != null) {
            timer.cancel();
            timer.purge();
            // Nulling lets startTimer build a new Timer, because a cancelled java.util.Timer can't
            // schedule again.
            timer = null;
            task = null;
            Log.e(TAG, "StopTimer");
        }
    }

    /**
     * 当前fragment暂停，停止计时器，停止banner的定时器
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // The refresh timer and banner cycle run only between onResume and onPause.
        stopTimer();
        if (noticePage != null) {
            noticePage.stopBannerCycle();
        }
        // Page name must match the one in onResume so the analytics start and end events pair up.
        MobclickAgent.onPageEnd("WelcomeFragment");
    }

    /**
     * 当前fragment恢复，启动计时器，启动banner的定时器
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Mirrors onPause: restarts the timer and banner and opens the analytics page.
        startTimer();
        if (noticePage != null) {
            noticePage.startBannerCycle();
        }
        MobclickAgent.onPageStart("WelcomeFragment");
    }

    /**
     * 界面可见性综合判断
     * 有footer栏，判断是否有新条目
     */
    public void isVisibleNew(String maxId, String key) {
        // Compares the server's newest id for a section with the last id stored for this user and
        // school. A higher id raises that section's footer badge, an equal id clears it.
        if (ApplicationController.getInstance().hasToken()) {
            String userId = ApplicationController.getInstance().getUserId_2();
            // Key is section + user id + school name, for example "notice" + "7" + the school
            // name, so ids are tracked per user, section and school.
            String keyGroup = key + userId + strSchoolName;
            String localId = SharedPreferencesUtil.getSharePreference(getActivity(), keyGroup, "WelcomeFragment"); //获取本地保存的id最大值

            // An unseen key reads as "", which is treated as -1, so any non-negative server id
            // counts as new.
            if (localId.equals("")) {
                localId = String.valueOf("-1");
            }
            // An empty server id leaves badges and storage unchanged.
            if (StringUtil.isEmpty(maxId)) {
                return;
            }

            // Both ids must be decimal strings; Long.parseLong throws NumberFormatException
            // otherwise.
            long lMaxId = Long.parseLong(maxId);
            long lLocalId = Long.parseLong(localId);
            // Example: stored "-1" and server "42" gives 42 > -1, so "42" is stored and
            // setItemNewsCount gets 1 for that section's index. A lower server id changes nothing.
            if (lMaxId > lLocalId) {
                Log.e("lMaxId" + lMaxId, lLocalId + "lLocalId");
                if (footer != null) {
                    SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId, "WelcomeFragment");
                    if (key.equals("notice")) {
                        footer.setItemNewsCount(0, 1);
                    } else if (key.equals("info")) {
                        footer.setItemNewsCount(1, 1);
                    } else if (key.equals("recruitment")) {
                        footer.setItemNewsCount(2, 1);
                    }

                }

            }

            // Runs after the block above, but that block stored maxId without changing lLocalId,
            // so the two branches can't both run for one call.
            if (lMaxId == lLocalId) {

                if (footer != null) {
                    SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId, "WelcomeFragment");
                    if (key.equals("notice")) {
                        // Passes -1 for the section's index, the opposite of the 1 passed for a
                        // new id.
                        footer.setItemNewsCount(0, -1);
                    } else if (key.equals("info")) {
                        footer.setItemNewsCount(1, -1);
                    } else if (key.equals("recruitment")) {
                        footer.setItemNewsCount(2, -1);
                    }

                }
            }

        }
    }

    /**
     * 对可见性的判断不做任何操作，判断是否有新条目
     */
    public void isVisibleNewTimer(String maxId, String key) {
        // Timer variant of isVisibleNew: it raises badges for new ids, but on an equal id it only
        // re-stores the id and leaves the badge as it is.
        Log.e(TAG, key + maxId);
        if (ApplicationController.getInstance().hasToken()) {
            String userId = ApplicationController.getInstance().getUserId_2();
            String keyGroup = key + userId + strSchoolName;
            String localId = SharedPreferencesUtil.getSharePreference(getActivity(), keyGroup, "WelcomeFragment"); //获取本地保存的id最大值

            if (localId.equals("")) {
                localId = String.valueOf("-1");
            }
            if (StringUtil.isEmpty(maxId)) {
                return;
            }

            long lMaxId = Long.parseLong(maxId);
            long lLocalId = Long.parseLong(localId);
            // Storing maxId here means the next poll with the same id takes the equal branch and
            // does not raise the badge again.
            if (lMaxId > lLocalId) {
                if (footer != null) {
                    SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId, "WelcomeFragment");
                    if (key.equals("notice")) {
                        Log.e(TAG, "notice得到新消息");
                        footer.setItemNewsCount(0, 1);
                    } else if (key.equals("info")) {
                        Log.e(TAG, "info得到新消息");
                        footer.setItemNewsCount(1, 1);
                    } else if (key.equals("recruitment")) {
                        Log.e(TAG, "recruitment得到新消息");
                        footer.setItemNewsCount(2, 1);
                    }

                }

            }

            // Re-storing an equal id changes nothing visible; no badge is cleared on this path.
            if (lMaxId == lLocalId) {

                if (footer != null) {
                    SharedPreferencesUtil.setSharePreference(getActivity(), keyGroup, maxId, "WelcomeFragment");
                }
            }

        }

    }

    /**
     * Fetches the newest notice id for strSchoolName in the background; it takes no input, and the
     * JSONObject varargs are unused.
     */
    class GetNoticeMaxIdTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Sent with the strSchoolName current when the task runs, which may still be null if
            // no job hunter has been found.
            String strURL = ApplicationController.SERVER_URL + "/getSchoolAnMaxId.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strSchoolName", strSchoolName);
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            // Only state 0 feeds the badge check; any other state is ignored silently.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                String noticeId = JsonUtil.getString(jsonResult, "lMaxId");
                Log.e(TAG, "notice获得：" + noticeId);
                isVisibleNewTimer(noticeId, "notice");

            }

        }

    }

    class GetInfoMaxIdTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Shares its endpoint with GetRecruitmentMaxIdTask; only strInfoType tells the info
            // and recruitment sections apart.
            String strURL = ApplicationController.SERVER_URL + "/getSchoolInfoMaxId.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strSchoolName", strSchoolName);
            // "Position" selects the section whose badge is footer index 1.
            mapParams.put("strInfoType", "Position");
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                String infoId = JsonUtil.getString(jsonResult, "lMaxId");
                Log.e(TAG, "info获得：" + infoId);

                isVisibleNewTimer(infoId, "info");


            }

        }

    }

    class GetRecruitmentMaxIdTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String strURL = ApplicationController.SERVER_URL + "/getSchoolInfoMaxId.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strSchoolName", strSchoolName);
            // "CampusRecr" selects the section whose badge is footer index 2.
            mapParams.put("strInfoType", "CampusRecr");
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                String recruitmentId = JsonUtil.getString(jsonResult, "lMaxId");
                Log.e(TAG, "recruitment获得：" + recruitmentId);

                isVisibleNewTimer(recruitmentId, "recruitment");


            }

        }

    }

    /**
     * 计时任务
     */
    class WelcomeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts what = 1 to handler, which then
            // starts the AsyncTasks from the handler's thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Bound to the thread that constructs the fragment; each what = 1 message starts a fresh
     * instance of all three tasks, since an AsyncTask can execute only once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new GetNoticeMaxIdTask().execute();
                    new GetInfoMaxIdTask().execute();
                    new GetRecruitmentMaxIdTask().execute();
                    break;
                default:
                    break;

            }
        }
    };

    /***
     * 本地handler
     */
    class LocalHandler extends Handler {
        /**
         * These codes are checked only within this handler; they share values with other handlers'
         * codes but never reach them.
         */
        public static final int MSG_HANDLE_DELAY = 0x00;
        public static final int MSG_LOGIN_SMART_CENTER = 0x01;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    // Loads only the page now showing and skips it if that page already has data;
                    // a null pager means the view isn't built yet.
                    if (viewpager != null) {
                        int count = viewpager.getCurrentItem();
                        if (count == 0) {
                            if (!noticePage.isLoadedData()) {
                                noticePage.getDataList();
                            }
                        } else if (count == 1) {
                            if (!infoPage.isLoadedData()) {
                                infoPage.getDataList();
                            }
                        } else if (count == 2) {
                            if (!recruitmentPage.isLoadedData()) {
                                recruitmentPage.getDataList();
                            }
                        }
                    }
                    break;
                // Runs handleLoginSmartCenter on this handler's thread with the Bundle built in
                // loginSmartCenter.
                case MSG_LOGIN_SMART_CENTER:
                    handleLoginSmartCenter(msg.getData());
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles the events queued by toLoginSmartCenter; any action other than
     * ACTION_LOGIN_SMART_CENTER is ignored.
     */
    class LocalThread extends ThreadExt {
        public static final int ACTION_LOGIN_SMART_CENTER = 0x00;

        @Override
        public void threadProc(Bundle event) {
            // A Bundle without "ACTION" reads as 0, which equals ACTION_LOGIN_SMART_CENTER.
            int action = event.getInt("ACTION");
            switch (action) {
                case ACTION_LOGIN_SMART_CENTER:
                    loginSmartCenter();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Moves the footer's checked mark with the pager drag and loads page data when a page is
     * selected.
     */
    public class MainBodyPageChangeListener implements ViewPager.OnPageChangeListener {

        private CustomRadioGroup customRadioGroup;

        public MainBodyPageChangeListener(CustomRadioGroup c) {
            customRadioGroup = c;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // A non-zero offset means a drag between two pages: arg0 is the left page and arg1 is
            // the fraction toward the right one.
            if (arg1 != 0) {
                int left;
                int right;
                // Example: checked 1 and arg0 1 blends items 1 and 2 by arg1; checked 1 and arg0 0
                // means the drag is back toward page 0, so it blends items 0 and 1.
                if (arg0 == customRadioGroup.getCheckedIndex()) { //arg0 :当前position
                    left = customRadioGroup.getCheckedIndex();
                    right = customRadioGroup.getCheckedIndex() + 1;
                } else {
                    left = customRadioGroup.getCheckedIndex() - 1;
                    right = customRadioGroup.getCheckedIndex();
                }
                customRadioGroup.itemChangeChecked(left, right, arg1);
            } else {
                // At offset 0 the pager has settled, so the footer snaps to arg0.
                customRadioGroup.setCheckedIndex(arg0);
            }
        }

        @Override
        public void onPageSelected(int position) {

            // Loads the page's data on first selection; the banner cycles only while page 0 is
            // selected.
            switch (position) {

                case 0:
                    if (!noticePage.isLoadedData()) {
                        noticePage.getDataList();
                    }
                    if (noticePage != null) {
                        noticePage.startBannerCycle();
                    }
                    break;
                case 1:
                    if (!infoPage.isLoadedData()) {
                        infoPage.getDataList();
                    }
                    if (noticePage != null) {
                        noticePage.stopBannerCycle();
                    }
                    break;
                case 2:
                    if (!recruitmentPage.isLoadedData()) {
                        recruitmentPage.getDataList();
                    }
                    if (noticePage != null) {
                        noticePage.stopBannerCycle();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
