/*
 * Shows a notice page in a WebView, looking up the page's URL on the server from the "lId"
 * argument. toGetUrl posts a delayed message to LocalHandler. The handler queues an event on
 * LocalThread, whose getUrl sends the request off the UI thread, stores the URL in informUrl and
 * posts the JSON result back. handleGetUrl then loads the page, shows the server's message, or
 * reports a data error. The isCreate flag coordinates onCreateView and onFragmentVisible so that
 * the first showing does not fetch the URL twice.
 */
package com.lanlevio.zskd.welcome.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.service.UserService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Suppresses the lint warning for the setJavaScriptEnabled call in initContent.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WelcomeDetailFragment extends BaseFragment {
    public String TAG = "WelcomeDetailFragment";

    View mContentView = null;
    WebView mWebView;
    View mViewLoading = null;
    /**
     * Notice id taken from the arguments and sent to the server as the "lId" parameter.
     */
    private String lId;
    private String strUrl;
    private LocalHandler mHandler = null;
    private UserService mUserService = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // showLoading and hiddenLoading dereference this view without a null check, so it must be
        // found before any load starts.
        mViewLoading = mRootView.findViewById(R.id.btnAgree);
        // initService must run before toGetUrl below, because toGetUrl posts to mHandler.
        initService();
        initView();
        initContent(inflater);
        setTitle("通知详情");

        Log.e(TAG, "onCreateView");
        // getArguments() is assumed non-null. The URL is fetched here only when "lId" is present,
        // and isCreate tells the next onFragmentVisible to skip its own fetch.
        if (getArguments().containsKey("lId")) {
            lId = getArguments().getString("lId");
            toGetUrl(lId);
            isCreate = true;
        }
        return mRootView;
    }

    /**
     * Reads the school name from the application's job hunter JSON; getUrl sends it as an optional
     * parameter and omits it while it is null.
     */
    public void initView() {
        JSONObject userData = ApplicationController.getInstance().getJobHunter();
        if (userData != null) {
            strSchoolName = JsonUtil.getString(userData, "strSchoolName");
        }
    }

    // 初始化Service and Handler
    public void initService() {
        // The handler is created before the thread is started, because getUrl on the worker thread
        // posts its result to mHandler.
        mThread = new LocalThread();
        mHandler = new LocalHandler();
        mUserService = new UserService();
        mThread.start();
    }

    public void initContent(LayoutInflater inflater) {
        // Wraps the activity in the weekName style so the placeholder inflated below uses that
        // theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.weekName);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);

        mContentView = localInflater.inflate(R.layout.include_nodata_resume, null);
        container.addView(mContentView);

        mViewBack = mRootView.findViewById(R.id.mBack);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMainActivity mainActivity = FragmentMainActivity.getInstance();
                // Back navigation depends on the z-index: 1 shows the back fragment on page 1, 2
                // shows it on page 2 and passes this fragment along, and any other value does
                // nothing.
                if (getZIndex() == 1) {
                    mainActivity.showPage1Fragment(getBackFragment());
                } else if (getZIndex() == 2) {
                    mainActivity.showPage2BackFragment(getBackFragment(), WelcomeDetailFragment.this);
                }
            }
        });

        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // 设置webview推荐使用的窗口。使用html的一些标签
        settings.setUseWideViewPort(true);
        // 是否可缩放
        mWebView.getSettings().setSupportZoom(true);
        // 是否使用内置缩放机制
        mWebView.getSettings().setBuiltInZoomControls(true);
        // webview是否使用预览模式加载界面
        settings.setLoadWithOverviewMode(true);
        // 设置默认的是否使用WebView内置的缩放组件，由浮动在窗口上的缩放控制和手势缩放控制组成。
        mWebView.getSettings().setDisplayZoomControls(false);

        //启动JavaScript
        settings.setJavaScriptEnabled(true);

        // Downloads are not handled inside the WebView but handed to another app through
        // MyWebViewDownLoadListener.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView mWebView, String strUrl) {
                super.onPageFinished(mWebView, strUrl);
                hiddenLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
                mWebView.loadUrl(strUrl);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hiddenLoading();
                ToastUtil.toShowMsg("页面请求失败");
            }
        });
    }

    /**
     * Loads informUrl, which getUrl sets on the worker thread before posting the message that
     * leads here.
     */
    public void loadWebView() {
        showLoading();
        mWebView.loadUrl(informUrl);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        Log.e(TAG, "onFragmentVisible");
        // The indicator is shown even without "strURL"; it is hidden by onPageFinished,
        // onReceivedError or handleGetUrl.
        showLoading();
        if (getArguments().containsKey("strURL")) {
            strUrl = getArguments().getString("strURL");
            showLoading();
            mWebView.loadUrl(strUrl);
        }

        // Example: onCreateView fetches and sets isCreate to true; the first onFragmentVisible
        // only clears it; after the fragment is hidden and shown again, the fetch runs here.
        if (isCreate) {
            isCreate = false;
        } else {
            if (getArguments().containsKey("lId")) {
                lId = getArguments().getString("lId");
                toGetUrl(lId);
                Log.e(TAG, lId);
            }
        }
    }

    @Override
    public void onFragmentHidden() {
        Log.e("ZMQYFragment", "onFragmentHidden");
        if (mWebView != null) {
            String strJavascript = "javascript:clearData()";
            mWebView.loadUrl(strJavascript);
        }
    }

    /**
     * Handles a two-stage flow: MSG_HANDLE_TO_GET_URL, sent by toGetUrl, queues work on
     * LocalThread, and MSG_HANDLE_GET_URL, sent by getUrl, delivers the server result.
     */
    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_GET_URL = 1;
        public static final int MSG_HANDLE_TO_GET_URL = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_HANDLE_GET_URL:
                    handleGetUrl(msg.getData());
                    break;

                case MSG_HANDLE_TO_GET_URL:
                    handleToGetURL(msg.getData());
                    break;
            }
        }

        /**
         * The ACTION key routes the event to getUrl in LocalThread.threadProc.
         */
        private void handleToGetURL(Bundle data) {
            Bundle event = new Bundle();
            event.putInt("ACTION", LocalThread.ACTION_GET_URL);
            event.putString("lId", data.getString("lId"));
            mThread.addEvent(event);
        }

    }

    /**
     * The request is queued only after a 500 ms delay, and the handler is bound to the thread that
     * created it in initService.
     */
    public void toGetUrl(String lId) {
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_TO_GET_URL);
        Bundle data = new Bundle();
        data.putString("lId", lId);
        msg.setData(data);
        mHandler.sendMessageDelayed(msg, 500);
    }

    private LocalThread mThread = null;

    /**
     * Runs on LocalThread, taking the response as the return value of sendRequest.
     */
    private void getUrl(Bundle event) {
        String lId = event.getString("lId");

        JSONObject jsonResult = new JSONObject();
        String loginURL = ApplicationController.SERVER_URL_SHARE_CLS;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strServiceName", "NjczpService");
        params.put("strTransName", "getSchoolAnURL");
        params.put("lId", lId);
        if (strSchoolName != null) {
            params.put("strSchoolName", strSchoolName);
        }

        jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);
        Log.e(TAG, params.toString());
        Log.e(TAG, jsonResult.toString());
        int state = JsonUtil.getInt(jsonResult, "NSTATE");
        Log.e(TAG, state + "");

        // informUrl changes only when NSTATE is 0; otherwise it keeps its previous value, and
        // handleGetUrl does not load it.
        if (state == 0) {
            informUrl = JsonUtil.getString(JsonUtil.getJSONOBject(jsonResult, "cdoItem"), "strURL");
            Log.e(TAG, informUrl);
        }

        Message msg = mHandler.obtainMessage();
        msg.what = LocalHandler.MSG_HANDLE_GET_URL;
        Bundle data = new Bundle();
        // The result travels as a string because a Bundle cannot hold a JSONObject; handleGetUrl
        // parses it again.
        data.putString("strJsonResult", jsonResult.toString());
        msg.setData(data);

        mHandler.sendMessage(msg);

    }

    /**
     * Runs on the handler's thread. Example: NSTATE 0 loads the page, NSTATE 1 or 404 toasts
     * RESULT_TEXT, and any other value such as 500 goes to showDataError.
     */
    private void handleGetUrl(Bundle data) {
        hiddenLoading();
        String strJSON = data.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);

        int state = JsonUtil.getInt(jsonResult, "NSTATE");
        if (state == 0) { // 表示成功
            loadWebView();
        } else if (state == 1 || state == 404) { // 数据处理错误。只返回错误信息。
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtil.toShowMsg(strMsg);
        } else { // 服务端错误
            ApplicationController.showDataError(state);
        }
    }

    private String strSchoolName = null;
    /**
     * Written by getUrl on the worker thread and read by loadWebView.
     */
    private String informUrl = null;

    @Override
    public void showLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenLoading() {
        mViewLoading.setVisibility(View.GONE);
    }

    /**
     * Runs each event added through addEvent; only ACTION_GET_URL is dispatched, and other actions
     * are ignored.
     */
    class LocalThread extends ThreadExt {
        public static final int ACTION_GET_URL = 0;

        @Override
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            switch (action) {
                case ACTION_GET_URL:
                    getUrl(event);
                    break;
            }
        }
    }

    private class MyWebViewDownLoadListener implements
            DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Opens the download URL with ACTION_VIEW so that another app can handle it;
            // startActivity throws ActivityNotFoundException if no app can.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * True between a fetch started in onCreateView and the next onFragmentVisible.
     */
    private Boolean isCreate = false;
}
