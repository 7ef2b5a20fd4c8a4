/*
 * Shows and edits the signed-in user's online resume: basic info, education, practice, job intent,
 * self-description and photo. Two loads start each time the fragment becomes visible. A background
 * LocalThread fetches job-hunter data and posts it to LocalHandler, which pushes a filtered JSON
 * object into the WebView's local page. Separately, a delayed handler message runs GetResumeTask,
 * which caches the resume JSON in fields and calls LoadData to fill the native views. The photo
 * flow runs from the picker dialog through the activity result and CropHelper to onPhotoCropped,
 * then UpLoadImageTask and UpdateImageTask, which finish by re-running GetResumeTask.
 */
package com.lanlevio.zskd.fragment.resume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlevio.mobile.imagecrop.CropHandler;
import com.lanlevio.mobile.imagecrop.CropHelper;
import com.lanlevio.mobile.imagecrop.CropParams;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.ImgUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UploadUtil;
import com.lanlevio.mobile.util.VolleyImageUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.EduResumeAdapter;
import com.lanlevio.zskd.adapter.PracticeResumeAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.interfaze.OnActivityResult;
import com.lanlevio.zskd.widget.ListViewForScrollViewEasyList;
import com.lanlevio.zskd.widget.NetWorkCircleImageView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint checks for JavaScript in WebViews are suppressed because the embedded resume page is driven
 * by a javascript: URL call from handleGetUser.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class OnLineResumenFragment extends BaseFragment implements  CropHandler, OnActivityResult{
    // Local asset page loaded into mWebView; every navigation the page attempts is redirected back
    // to this same URL.
    static final String DETAIL_URL = "file:///android_asset/myresume.html";
    public static OnLineResumenFragment onLineResumeFragment =  null;
    // listView0 shows education entries through EduResumeAdapter, and listView1 shows practice
    // entries through PracticeResumeAdapter; both get a fresh adapter on each LoadData.
    private ListViewForScrollViewEasyList listView0;
    private ListViewForScrollViewEasyList listView1;
    private WebView mWebView;

    private TextView txtName;
    private TextView txtGender;
    private TextView txtYear;
    private TextView txtMobile;
    private TextView txtEmail;
    private TextView txtIntentContent;
    private TextView txtIntentSecondContent;
    private TextView txtDesc;
    private View viewOpenLine0;
    private View viewOpenLine1;
    private View viewCloseLine0;
    private View viewCloseLine1;
    private View viewEduFirst;
    private View viewPracticeFirst;
    private View viewIntentFirst;
    private View viewDescFirst;
    private View viewOpenLetter = null;
    private View viewCloseLetter = null;

    private View viewEdu;
    private View viewPractice;
    private View viewIntent;
    private View viewDesc;

    private View viewPhoto = null;
    private View viewEditInfo = null;
    private View viewEditEdu = null;
    private View viewEditPractice = null;
    private View viewEditIntent = null;
    private View viewEditDesc = null;

    private EduResumeAdapter adapter0;
    private PracticeResumeAdapter adapter1;

    private DescEditFragment mDescEditFragment = null;
    private EduEditFragment mEduEditFragment = null;
    private EduListFragment mEduListFragment = null;
    private InfoEditFragment mInfoEditFragment = null;
    private IntentEditFragment mIntentEditFragment = null;
    private PracticeEditFragment mPracticeEditFragment = null;
    private PracticeListFragment mPracticeListFragment = null;

    private View viewLetter = null;
    private View viewLetterBtn = null;
    private ScrollView mSrcollView = null;

    private LocalThread mThread = null;
    private LocalHandler mHandler = null;

    // userData is the raw "cdoItem" from the job-hunter response; jsonUserData is rebuilt on each
    // handleGetUser with only the non-empty fields sent to the web page.
    private JSONObject userData = null;
    private JSONObject jsonUserData = null;

    // Each section is kept twice. The String form is passed as an argument to the editor and list
    // fragments, and the parsed form is read by LoadData. Both are written only by
    // GetResumeTask.onPostExecute.
    private String strPhoto = null;
    private String strBaseInfo = null;//hunter基本信息
    private JSONObject jsonBaseInfo = null;
    private String strEducationExp = null;//hunter教育经历
    private JSONArray jaEducationExp = null;
    private String strPracticeExp = null;//实践经历
    private JSONArray jaPracticeExp = null;
    private String strObjective = null;//求职意向
    private JSONObject jsonObjective = null;
    private String strDesc = null; //自我描述

    NetWorkCircleImageView mCircleImageView = null;
    String strPhotoUrl = null;
    // Shared with CropHelper: it supplies the crop shape and size, and its uri is the camera
    // output target.
    CropParams mCropParams = new CropParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_online_resume, null);
        // Order matters: initService creates mHandler before any message can be posted, and
        // initView must run before initViewlayout, which toggles views that initView has looked
        // up.
        initService();
        initView();
        initViewlayout();
        initPhoto();

        setTitle("在线简历");

        return mRootView;
    }

    // Starts the worker thread for network calls. The Handler is built here, on the thread running
    // onCreateView, so handleMessage runs on that thread's looper and may touch views.
    public void initService() {
        mThread = new LocalThread();
        mThread.start();
        mHandler = new LocalHandler();
    }

    // Binds every clickable view to the single viewOnclickListener, which dispatches by view id.
    public void initView() {
        mViewBack = mRootView.findViewById(R.id.mBack);
        mViewBack.setOnClickListener(viewOnclickListener);

        mViewLoading = mRootView.findViewById(R.id.loading);

        viewPhoto = mRootView.findViewById(R.id.viewPhoto);
        viewEditInfo = mRootView.findViewById(R.id.viewEditInfo);
        viewEduFirst = mRootView.findViewById(R.id.viewEduFirst);
        viewPracticeFirst = mRootView.findViewById(R.id.viewPracticeFirst);
        viewIntentFirst = mRootView.findViewById(R.id.viewIntentFirst);
        viewDescFirst = mRootView.findViewById(R.id.viewDescFirst);
        viewOpenLetter = mRootView.findViewById(R.id.viewOpenLetter);
        viewCloseLetter = mRootView.findViewById(R.id.viewCloseLetter);
        viewEditEdu = mRootView.findViewById(R.id.viewEditEdu);
        viewEditPractice = mRootView.findViewById(R.id.viewEditPractice);
        viewEditIntent = mRootView.findViewById(R.id.viewEditIntent);
        viewEditDesc = mRootView.findViewById(R.id.viewEditDesc);

        viewPhoto.setOnClickListener(viewOnclickListener);
        viewEditInfo.setOnClickListener(viewOnclickListener);
        viewEduFirst.setOnClickListener(viewOnclickListener);
        viewPracticeFirst.setOnClickListener(viewOnclickListener);
        viewIntentFirst.setOnClickListener(viewOnclickListener);
        viewDescFirst.setOnClickListener(viewOnclickListener);
        viewOpenLetter.setOnClickListener(viewOnclickListener);
        viewCloseLetter.setOnClickListener(viewOnclickListener);
        viewEditEdu.setOnClickListener(viewOnclickListener);
        viewEditPractice.setOnClickListener(viewOnclickListener);
        viewEditIntent.setOnClickListener(viewOnclickListener);
        viewEditDesc.setOnClickListener(viewOnclickListener);

        txtName = (TextView)mRootView.findViewById(R.id.txtName);
        txtGender =(TextView)mRootView.findViewById(R.id.txtGender);
        txtYear = (TextView)mRootView.findViewById(R.id.txtYear);
        txtMobile = (TextView)mRootView.findViewById(R.id.txtMobile);
        txtEmail =(TextView)mRootView.findViewById(R.id.txtEmail);
        txtIntentContent = (TextView)mRootView.findViewById(R.id.txt_intent_content);
        txtIntentSecondContent = (TextView)mRootView.findViewById(R.id.txt_intent_address_nature);
        txtDesc = (TextView)mRootView.findViewById(R.id.txt_desc_content);

        // Clears all text fields once. LoadData later sets a field only when its value is
        // non-empty, so a field stays blank until data arrives.
        resetData();

        viewOpenLine0 = mRootView.findViewById(R.id.openLine0);
        viewOpenLine1 = mRootView.findViewById(R.id.openLine1);
        viewCloseLine0 = mRootView.findViewById(R.id.closeLine0);
        viewCloseLine1 = mRootView.findViewById(R.id.closeLine1);

        // Measures the open and close labels with UNSPECIFIED specs so their natural widths are
        // known before layout.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        viewOpenLetter.measure(w, h);
        viewCloseLetter.measure(w, h);
        int x = viewOpenLetter.getMeasuredWidth();
        int x2 = viewCloseLetter.getMeasuredWidth();
        int nScreenWidth= DensityUtil.getScreenWidthPx(getActivity());

        // Each decorative line fills half the space beside its label, less 10dp. For example, with
        // a 1080px screen, a 200px label and dip2px(10) = 30, the width is (1080-200)/2-30 =
        // 410px.
        viewOpenLine0.getLayoutParams().width =
                (nScreenWidth-x)/2 - DensityUtil.dip2px(getActivity(),10.0f);
        viewOpenLine1.getLayoutParams().width =
                (nScreenWidth-x)/2 - DensityUtil.dip2px(getActivity(),10.0f);
        viewCloseLine0.getLayoutParams().width =
                (nScreenWidth-x2)/2 - DensityUtil.dip2px(getActivity(),10.0f);
        viewCloseLine1.getLayoutParams().width =
                (nScreenWidth-x2)/2 - DensityUtil.dip2px(getActivity(),10.0f);

        viewLetter = mRootView.findViewById(R.id.viewLetter);
        viewLetterBtn = mRootView.findViewById(R.id.viewLetterBtn);

        mSrcollView = (ScrollView)mRootView.findViewById(R.id.resumeSrcollView);

        listView0 = (ListViewForScrollViewEasyList)mRootView.findViewById(R.id.listView0);
        listView1 = (ListViewForScrollViewEasyList)mRootView.findViewById(R.id.listView1);

        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        WebSettings settings  = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        // 设置webview推荐使用的窗口
        mWebView.getSettings().setSupportZoom(true);// 设置支持缩放
        settings.setLoadWithOverviewMode(true);     // 缩放内容以适应屏幕宽度
        mWebView.getSettings().setDisplayZoomControls(false);
        // JavaScript must be enabled for the javascript:loadData(...) call in handleGetUser to run
        // in the page.
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl(DETAIL_URL);
        // Returning true after reloading DETAIL_URL keeps the WebView pinned to the local resume
        // page instead of following any link.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(DETAIL_URL);
                return true;
            }
        });
    }

    // Every section starts in its empty "first" state until LoadData reports data.
    public void initViewlayout() {
        viewEdu = mRootView.findViewById(R.id.viewEdu);
        viewPractice = mRootView.findViewById(R.id.viewPractice);
        viewIntent = mRootView.findViewById(R.id.viewIntent);
        viewDesc = mRootView.findViewById(R.id.viewDesc);

        eduNoData();
        practiceNoData();
        intentNoData();
        descNoData();

    }

    // Clicks on the photo open the same source dialog as viewPhoto.
    public void initPhoto() {
        mCircleImageView =(NetWorkCircleImageView)mRootView.findViewById(R.id.imgPicture);
        mCircleImageView.setDefaultImageResId(R.drawable.img_photo);
        mCircleImageView.setErrorImageResId(R.drawable.img_photo);
        mCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImgClick();
            }
        });

        // Crop aspect 50:70 and output 150x210 both reduce to 5:7, so the output is not stretched.
        mCropParams.aspectX = 50;
        mCropParams.aspectY = 70;
        mCropParams.outputX = 150;
        mCropParams.outputY = 210;
    }

    // Queues the job-hunter fetch on the worker thread, then schedules GetResumeTask 500ms later
    // through MSG_HANDLE_DELAY. The two results reach the screen independently.
    @Override
    public void onFragmentVisible() {
        toGetJobHunter();
        super.onFragmentVisible();
        Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
        mHandler.sendMessageDelayed(message, 500);//此处delay 加500ms
    }

    //编辑个人基础信息
    public void toEditInfo(String strBaseInfo) {
        // Each editor and list fragment is created once and registered with the main activity. Its
        // Bundle is attached once and then updated in place on later opens. Later calls reuse the
        // same instance and only overwrite the arguments before OnInfoClick shows it.
        if (mInfoEditFragment == null) {
            mInfoEditFragment = new InfoEditFragment();
            mInfoEditFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mInfoEditFragment);
            mInfoEditFragment.setArguments(new Bundle());
            mInfoEditFragment.setZIndex(2);
        }
        mInfoEditFragment.getArguments().putString("strBaseInfo", strBaseInfo);
        OnInfoClick(mInfoEditFragment, this);
    }

    //编辑教育经历
    public void toEditEdu(int position,String strData) {
        if (mEduEditFragment == null) {
            mEduEditFragment = new EduEditFragment();
            mEduEditFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mEduEditFragment);
            mEduEditFragment.setArguments(new Bundle());
            mEduEditFragment.setZIndex(2);
        }
        // The position travels as a String, not an int. The placeholder click passes 0 with empty
        // data.
        mEduEditFragment.getArguments().putString("strData", strData);
        mEduEditFragment.getArguments().putString("position", String.valueOf(position));
        OnInfoClick(mEduEditFragment, this);
    }

    //编辑实践经历
    public void toEditPractice(int position,String strData) {
        if (mPracticeEditFragment == null) {
            mPracticeEditFragment = new PracticeEditFragment();
            mPracticeEditFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mPracticeEditFragment);
            mPracticeEditFragment.setArguments(new Bundle());
            mPracticeEditFragment.setZIndex(2);
        }
        // Same argument keys as the education editor: "strData" and a String "position".
        mPracticeEditFragment.getArguments().putString("strData", strData);
        mPracticeEditFragment.getArguments().putString("position", String.valueOf(position));
        OnInfoClick(mPracticeEditFragment, this);
    }

    //编辑求职意向
    public void toEditIntent(String strObjective) {
        if (mIntentEditFragment == null) {
            mIntentEditFragment = new IntentEditFragment();
            mIntentEditFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mIntentEditFragment);
            mIntentEditFragment.setArguments(new Bundle());
            mIntentEditFragment.setZIndex(2);
        }
        // An empty string is passed from the placeholder, and the cached strObjective is passed
        // from the edit button.
        mIntentEditFragment.getArguments().putString("strObjective", strObjective);
        OnInfoClick(mIntentEditFragment, this);
    }

    //编辑个人描述
    public void toEditDesc(String strDesc) {
        if (mDescEditFragment == null) {
            mDescEditFragment = new DescEditFragment();
            mDescEditFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mDescEditFragment);
            mDescEditFragment.setArguments(new Bundle());
            mDescEditFragment.setZIndex(2);
        }
        // Receives either the cached strDesc or an empty string, depending on which view was
        // clicked.
        mDescEditFragment.getArguments().putString("strDesc", strDesc);
        OnInfoClick(mDescEditFragment, this);
    }

    // Shows the letter section and hides its open button. The scroll to the bottom is posted 200ms
    // later so the newly visible section has been laid out before fullScroll measures the content.
    public void openLetter() {
        viewLetter.setVisibility(View.VISIBLE);
        viewLetterBtn.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSrcollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
            }
        }, 200);
    }

    // Reverses openLetter without scrolling.
    public void closeLetter() {
        viewLetter.setVisibility(View.GONE);
        viewLetterBtn.setVisibility(View.VISIBLE);
    }

    // Opens the education list with the cached JSON array text. This may be null if no resume has
    // loaded yet.
    public void toEduList(String strEducationExp) {
        if (mEduListFragment == null) {
            mEduListFragment = new EduListFragment();
            mEduListFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mEduListFragment);
            mEduListFragment.setArguments(new Bundle());
            mEduListFragment.setZIndex(2);
        }
        mEduListFragment.getArguments().putString("strEducationExp", strEducationExp);
        OnInfoClick(mEduListFragment, this);
    }

    // Opens the practice list with the cached JSON array text, null until a resume with practice
    // data has loaded.
    public void toPracticeList(String strPracticeExp) {
        if (mPracticeListFragment == null) {
            mPracticeListFragment = new PracticeListFragment();
            mPracticeListFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mPracticeListFragment);
            mPracticeListFragment.setArguments(new Bundle());
            mPracticeListFragment.setZIndex(2);
        }
        mPracticeListFragment.getArguments().putString("strPracticeExp", strPracticeExp);
        OnInfoClick(mPracticeListFragment, this);
    }

    // Each has/no-data pair swaps visibility between the section's "first" placeholder and its
    // content view, so exactly one of the two is visible.
    public void eduHasData() {
        viewEduFirst.setVisibility(View.GONE);
        viewEdu.setVisibility(View.VISIBLE);
    }

    public void eduNoData() {
        viewEduFirst.setVisibility(View.VISIBLE);
        viewEdu.setVisibility(View.GONE);
    }

    public void practiceHasData() {
        viewPracticeFirst.setVisibility(View.GONE);
        viewPractice.setVisibility(View.VISIBLE);
    }

    public void practiceNoData() {
        viewPracticeFirst.setVisibility(View.VISIBLE);
        viewPractice.setVisibility(View.GONE);
    }

    public void intentHasData() {
        viewIntentFirst.setVisibility(View.GONE);
        viewIntent.setVisibility(View.VISIBLE);
    }

    public void intentNoData() {
        viewIntentFirst.setVisibility(View.VISIBLE);
        viewIntent.setVisibility(View.GONE);
    }

    public void descHasData() {
        viewDescFirst.setVisibility(View.GONE);
        viewDesc.setVisibility(View.VISIBLE);
    }

    public void descNoData() {
        viewDescFirst.setVisibility(View.VISIBLE);
        viewDesc.setVisibility(View.GONE);
    }

    // Only clears text. Section visibility is handled separately by the *NoData methods.
    public void resetData() {
        txtName.setText("");
        txtGender.setText("");
        txtYear.setText("");
        txtMobile.setText("");
        txtEmail.setText("");
        txtIntentContent.setText("");
        txtIntentSecondContent.setText("");
        txtDesc.setText("");
    }

    // Runs on the caller's thread; the request itself runs later in LocalThread.threadProc.
    public void toGetJobHunter() {
        final Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_GET_HUNTER);
        mThread.addEvent(event);
    }

    // Runs on the worker thread and blocks on the request. The result is passed back as a JSON
    // string in a Bundle, and delivery to the handler is delayed by 700ms.
    public void getHunterData() {
        String url = ApplicationController.SERVER_URL + "/getJobHunter.m";
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url);
        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_HUNTER);
        msg.setData(retData);
        mHandler.sendMessageDelayed(msg, 700);
    }

    // Handles MSG_GET_HUNTER on the handler's thread. Only NSTATE 0 updates anything; any other
    // state leaves the web page and the stored job hunter unchanged.
    public void handleGetUser(Bundle retData) {
        jsonUserData = new JSONObject();
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if(nState == 0) {
            userData =JsonUtil.getJSONOBject(jsonResult, "cdoItem");
            Log.e(TAG,userData.toString());
            // The raw cdoItem is also stored app-wide in ApplicationController.
            ApplicationController.getInstance().setJobHunter(userData);

            // Each of the four fields is copied only when present and non-empty. For example,
            // cdoItem {"strUserName":"A","strGrade":""} yields {"strUserName":"A"}.
            if(userData.has("strSchoolName")) {
                String strSchoolName = JsonUtil.getString(userData,"strSchoolName");
                if(!StringUtil.isEmpty(strSchoolName)) {
                    JsonUtil.put(jsonUserData, "strSchoolName", strSchoolName);
                }
            }

            if(userData.has("strGrade")) {
                String strGrade = JsonUtil.getString(userData,"strGrade");
                if(!StringUtil.isEmpty(strGrade)) {
                    JsonUtil.put(jsonUserData, "strGrade", strGrade);
                }

            }

            if(userData.has("strUserName")) {
                String strUserName = JsonUtil.getString(userData,"strUserName");
                if(!StringUtil.isEmpty(strUserName)) {
                    JsonUtil.put(jsonUserData, "strUserName", strUserName);
                }

            }

            if(userData.has("strSpecialityName")) {
                String strSpecialityName = JsonUtil.getString(userData,"strSpecialityName");
                if(!StringUtil.isEmpty(strSpecialityName)) {
                    JsonUtil.put(jsonUserData, "strSpecialityName", strSpecialityName);
                }
            }

            // The JSON object's text is inlined as the JavaScript argument, e.g.
            // javascript:loadData({"strUserName":"A"}).
            String strJavascript = "javascript:loadData(" + jsonUserData + ")";
            mWebView.loadUrl(strJavascript);
        }
    }

    //获取数据后的显示
    public void LoadData() {
        // Refills the native views from the parsed fields that GetResumeTask set. Each section
        // decides its own has/no-data state.
        if(StringUtil.isEmpty(strDesc)) {
            descNoData();
        }else {
            descHasData();
            txtDesc.setText(strDesc);
        }

        // A missing base-info object leaves the basic fields as they were. Each field is also set
        // only when non-empty.
        if(jsonBaseInfo != null) {
            String strUserName = JsonUtil.getString(jsonBaseInfo,"strUserName");
            String nSex = JsonUtil.getString(jsonBaseInfo,"nSex");
            String dtBirthday = JsonUtil.getString(jsonBaseInfo,"dtBirthday");
            String strMobile = JsonUtil.getString(jsonBaseInfo,"strMobile");
            String strEmail = JsonUtil.getString(jsonBaseInfo,"strEmail");

            if(!StringUtil.isEmpty(strUserName)) {
                txtName.setText(strUserName);
            }
            if(!StringUtil.isEmpty(nSex)) {
                // "1" maps to 男 and "0" to 女; any other value leaves the gender text unchanged.
                if(nSex.equals("1")) {
                    txtGender.setText("男");
                }else if(nSex.equals("0")){
                    txtGender.setText("女");
                }

            }
            if(!StringUtil.isEmpty(dtBirthday)) {
                txtYear.setText(dtBirthday);
            }
            if(!StringUtil.isEmpty(strMobile)) {
                txtMobile.setText(strMobile);
            }
            if(!StringUtil.isEmpty(strEmail)) {
                txtEmail.setText(strEmail);
            }
        }

        if(jsonObjective == null) {
            intentNoData();

        }else {
            String qwzw = JsonUtil.getString(jsonObjective,"qwzw");
            String qwzwxz = JsonUtil.getString(jsonObjective,"qwzwxz");
            String qwcs = JsonUtil.getString(jsonObjective,"qwcs");

            if(!StringUtil.isEmpty(qwzw)) {
                txtIntentContent.setText(qwzw);

            }
            // Second intent line, nature/city: both present gives "a/b", and exactly one present
            // gives that one alone. When both are empty the line is not touched.
            if(!StringUtil.isEmpty(qwzwxz) && !StringUtil.isEmpty(qwcs)) {
                txtIntentSecondContent.setText(qwzwxz + "/" + qwcs);

            }
            if(StringUtil.isEmpty(qwzwxz) && !StringUtil.isEmpty(qwcs)) {
                txtIntentSecondContent.setText(qwcs);

            }

            if(!StringUtil.isEmpty(qwzwxz) && StringUtil.isEmpty(qwcs)) {
                txtIntentSecondContent.setText(qwzwxz);

            }

            // The intent section counts as empty only when all three values are empty.
            if(StringUtil.isEmpty(qwzw) && StringUtil.isEmpty(qwzwxz) && StringUtil.isEmpty(qwcs)) {
                intentNoData();
            }else {
                intentHasData();
            }

        }

        // A null or zero-length array shows the placeholder. Otherwise a new adapter is built over
        // the current array, replacing any earlier one.
        if(jaEducationExp == null || jaEducationExp.length() == 0) {
            eduNoData();
        }else {
            eduHasData();
            adapter0 = new EduResumeAdapter(getActivity(),jaEducationExp);
            adapter0.setTag("first");
            listView0.setAdapter(adapter0);
        }

        if(jaPracticeExp == null || jaPracticeExp.length() == 0) {
            practiceNoData();
        }else {
            practiceHasData();
            adapter1 = new PracticeResumeAdapter(getActivity(),jaPracticeExp);
            adapter1.setTag("first");
            listView1.setAdapter(adapter1);

        }
    }

    // Index 0 of the dialog is the gallery and index 1 the camera. Both first register this
    // fragment with FragmentMainActivity so that the activity's result is forwarded to
    // onActivityResult2.
    public void onImgClick() {

        // 创建AlertDialog对话框
        CharSequence[] items = {"相册","相机"};
        new  AlertDialog.Builder(getActivity()).setTitle("选择图片来源")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ((com.lanlevio.zskd.activity.FragmentMainActivity)getActivity()).registerAcitivyResultInterface(OnLineResumenFragment.this);
                            Intent intent =
                                    CropHelper.buildCropFromGalleryIntent(mCropParams);
                            // The gallery request uses code 1 before KitKat and 3 on KitKat and
                            // later; the camera uses 2. These codes reach CropHelper.handleResult
                            // unchanged.
                            boolean isKitkat = CropHelper.isKitKat;
                            if (!isKitkat) {
                                getActivity().startActivityForResult(intent, 1);
                            } else {
                                getActivity().startActivityForResult(intent, 3);
                            }
                        }else {
                            ((com.lanlevio.zskd.activity.FragmentMainActivity)getActivity()).registerAcitivyResultInterface(OnLineResumenFragment.this);
                            // The camera writes to mCropParams.uri, which onPhotoCropped later
                            // decodes in its else branch.
                            Intent intent =
                                    CropHelper.buildCaptureIntent(mCropParams.uri);
                            getActivity().startActivityForResult(intent, 2);
                        }
                    }
                }).create().show();
    }

    // CropHandler callback with the cropped image.
    public void  onPhotoCropped(Uri uri) {

        Log.d(TAG, "Crop Uri in path: " + uri.getPath());

        // When the result is CropHelper's shared cache file, it is copied under a new name into
        // IMAGE_SAVE_FOLDER. The copy is uploaded and displayed, and the cache file is then
        // cleared. Otherwise the given path is uploaded directly.
        if (uri.getPath().equals(CropHelper.buildUri().getPath())) {

            String path = ApplicationController.IMAGE_SAVE_FOLDER;
            String photoName  =ImgUtil.createFileName();
            String newPath = ImgUtil.savePhotoToSDCard(path, photoName, new File(uri.getPath()));
            Uri newUri = Uri.fromFile(new File(newPath));

            // The upload runs in the background while the local bitmap is shown at once.
            new UpLoadImageTask().execute(newPath);

            mCircleImageView.setImageBitmap(CropHelper.decodeUriAsBitmap(getActivity(), newUri));
            CropHelper.clearCachedCropFile(uri);

        }else {

            new UpLoadImageTask().execute(uri.getPath());
            mCircleImageView.setImageBitmap(CropHelper.decodeUriAsBitmap(getActivity(), mCropParams.uri));
        }
    }

    public void onCropCancel() {
    }

    // Only a toast is shown; the current photo is kept.
    public void onCropFailed(String message) {
        ToastUtil.toShowMsg("图片裁剪失败");

    }

    // Read through the CropHandler interface. It returns the single instance built at field
    // initialisation.
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return getActivity();
    }

    // Receives results forwarded by FragmentMainActivity. Only RESULT_OK results are passed to
    // CropHelper, with this fragment as the handler whose callbacks are the methods above.
    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"调用！！onActivityResult2,requestCode:"+requestCode + ",resultCode:"+resultCode);
        if(resultCode == Activity.RESULT_OK) {
            CropHelper.handleResult(this,requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if(getCropParams() != null) {
            // Removes CropHelper's shared crop cache file before the fragment is destroyed.
            CropHelper.clearCachedCropFile(CropHelper.buildUri( ));
        }
        super.onDestroy();
    }

    //上传图片
    class UpLoadImageTask extends AsyncTask<String,Void, JSONObject> {
        /**
         * First step of the photo chain: it uploads the file to the file server. On NSTATE 0 it
         * passes the whole upload response to UpdateImageTask.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress message is shown on the UI thread before doInBackground starts.
            ToastUtilDialog.getInstance().toShowMsg("上传图片 请稍后", getActivity());
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Only the first path argument is used.
            String strFilePath = params[0];
            File file = new File(strFilePath);
            String requestURL =ApplicationController.FILE_SVR_URL + "/Servlet/imageUpload.svl";
            JSONObject jsonResult = UploadUtil.uploadFile(file, requestURL);

            return jsonResult;

        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            int nState = JsonUtil.getInt(jsonResult,"NSTATE");
            if(nState == 0) {
                new UpdateImageTask().execute(jsonResult);
                ToastUtilDialog.getInstance().toShowMsg("上传成功", getActivity());
            }else {
                ToastUtilDialog.getInstance().toShowMsg("上传失败", getActivity());
            }
        }
    }

    //更新头像
    class UpdateImageTask extends AsyncTask<JSONObject, Void, JSONObject>{
        /**
         * Holds the upload response that doInBackground received.
         */
        JSONObject jsonInfo = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            jsonInfo = params[0];
            // The uploaded image's "url" becomes strPhoto, sent with type "0" to updateResumeInfo.
            String strPhoto = JsonUtil.getString(jsonInfo,"url");
            String strURL = ApplicationController.SERVER_URL + "/rest/v1/resume/updateResumeInfo";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("type", String.valueOf(0));
            mapParams.put("strPhoto", strPhoto);
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult,"return");
            // A missing "return" object is treated as a network failure. nCode 0 triggers a fresh
            // GetResumeTask so the screen shows the stored photo. A positive nCode shows the
            // server's strText, and a negative one shows a busy message.
            if(jsonReturn == null) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            }else {
                int nState = JsonUtil.getInt(jsonReturn,"nCode");
                if(nState == 0) {//重新GET
                    new GetResumeTask().execute();
                }else if (nState > 0) {
                    String strErrorText = JsonUtil.getString(jsonReturn,"strText");
                    ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
                }else {
                    ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
                }
            }
        }
    }

    //获得简历数据
    class GetResumeTask extends AsyncTask<JSONObject, Void, JSONObject> {
        /**
         * Fetches the whole resume with no parameters; the params argument is ignored.
         */
        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            //默认GetResume
            String strURL = ApplicationController.SERVER_URL + "/rest/v1/resume/getResumeInfoById";
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
            return jsonResult;
    }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            // The loading view is hidden whatever the outcome.
            hiddenLoading();
            JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult,"return");
            if(jsonReturn == null) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            }else {
                int nState = JsonUtil.getInt(jsonReturn,"nCode");
                if(nState == 0) {
                    // The resume lives at response.cdoItem, while the status is read from the
                    // sibling "return" object.
                    JSONObject jsonList = JsonUtil.getJSONOBject(JsonUtil.getJSONOBject(jsonResult, "response"), "cdoItem");
                    if(jsonList.length() != 0) {
                        // An empty photo value resets the image to the default drawable, so an old
                        // photo does not remain.
                        strPhoto = JsonUtil.getString(jsonList,"strPhoto");
                        if(!StringUtil.isEmpty(strPhoto)) {
                            VolleyImageUtil.toGetHttpImage(mCircleImageView, strPhoto);

                        }else {
                            mCircleImageView.setImageResource(R.drawable.img_photo);
                        }

                        strDesc = JsonUtil.getString(jsonList,"strSelfDescription");
                        // The String copies are refreshed only when the parsed value is non-null.
                        // The parsed fields are always overwritten, so LoadData sees the current
                        // response.
                        jsonBaseInfo = JsonUtil.getJSONOBject(jsonList,"strBaseInfo");
                        if(jsonBaseInfo != null) {
                            strBaseInfo = jsonBaseInfo.toString();
                        }
                        jaEducationExp = JsonUtil.getJSONArray(jsonList,"strEducationExp");
                        if(jaEducationExp != null) {
                            strEducationExp = jaEducationExp.toString();
                        }
                        jaPracticeExp = JsonUtil.getJSONArray(jsonList,"strPracticeExp");
                        if(jaPracticeExp != null) {
                            strPracticeExp = jaPracticeExp.toString();
                        }
                        jsonObjective = JsonUtil.getJSONOBject(jsonList,"strObjective");
                        if(jsonObjective != null) {
                            strObjective = jsonObjective.toString();
                        }

                        // Runs only after every field above has been assigned.
                        LoadData();
                    }else {
                        ToastUtil.toShowMsg("没有数据");
                    }

                }else if (nState > 0) {
                    // On a positive code, strText is shown to the user and strInfo is logged.
                    String strErrorText = JsonUtil.getString(jsonReturn,"strText");
                    ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
                    String strErrorInfo = JsonUtil.getString(jsonReturn,"strInfo");
                    Log.e(TAG,strErrorInfo);
                }else {
                    ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
                }
        }
    }
}

    // Worker thread that handles event Bundles queued with addEvent, dispatching on the "ACTION"
    // int. The blocking job-hunter request runs here, off the handler's thread.
    class LocalThread extends ThreadExt {
        public static final int ACTION_GET_HUNTER = 1;

        @Override
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            switch(action) {
                case ACTION_GET_HUNTER:{
                    getHunterData();
                }
                default:
                    break;
            }
        }
    }

    // Its message codes are separate from LocalThread's ACTION values, even though both use 1.
    // MSG_HANDLE_DELAY starts GetResumeTask, and MSG_GET_HUNTER passes the fetched data to
    // handleGetUser.
    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY = 0;
        public static final int MSG_GET_HUNTER = 1;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_HANDLE_DELAY:{
                    new GetResumeTask().execute();
                }break;
                case MSG_GET_HUNTER:{
                    handleGetUser(msg.getData());
                }break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // One listener for every clickable view, switching on view id. "First" placeholders open
    // editors with empty data, while edit buttons pass the cached text.
    View.OnClickListener viewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBack:{
                    // Returns to the fragment recorded as this one's back fragment.
                    FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(),OnLineResumenFragment.this);
                }
                break;
                case R.id.viewPhoto:{
                    onImgClick();
                }break;
                case R.id.viewEditInfo:{
                    // Passes the cached base info, or an empty string when StringUtil.isEmpty
                    // reports it empty.
                    if(!StringUtil.isEmpty(strBaseInfo)) {
                        toEditInfo(strBaseInfo);
                    }
                    else {
                        toEditInfo("");
                    }
                }break;
                // The first education entry is opened at position 0 with no data; existing entries
                // go through the list fragment instead.
                case R.id.viewEduFirst:{
                    toEditEdu(0,"");
                }break;
                case R.id.viewEditEdu:{
                    toEduList(strEducationExp);
                }break;
                case R.id.viewPracticeFirst:{
                    toEditPractice(0,"");
                }break;
                case R.id.viewEditPractice:{
                    toPracticeList(strPracticeExp);
                }break;
                case R.id.viewIntentFirst:{
                    toEditIntent("");
                }break;
                case R.id.viewEditIntent:{
                    toEditIntent(strObjective);
                }break;
                case R.id.viewDescFirst:{
                    toEditDesc("");
                }break;
                case R.id.viewEditDesc:{
                    toEditDesc(strDesc);
                }break;
                case R.id.viewOpenLetter:{
                    openLetter();
                }break;
                case R.id.viewCloseLetter:{
                    closeLetter();
                }break;
                default:
                    break;
            }

        }
    };
}
