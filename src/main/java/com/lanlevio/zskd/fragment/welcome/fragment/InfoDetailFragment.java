/*
 * Shows one job posting in a WebView and lets the user bookmark it, share it, or send one of their
 * resumes to it. The posting arrives as fragment arguments, and its JSON (strData) supplies the id
 * and the fields sent to the server. Bookmarking runs through two AsyncTasks that update
 * AttentionService and the server. Applying is a chain of steps. Each step is queued on
 * LocalThread, which calls the network method. The network method posts its result to
 * LocalHandler, whose handler method queues the next step: resume list, resume picker, profile
 * check, then send.
 */
package com.lanlevio.zskd.fragment.welcome.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ResumeListAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The WebView runs page JavaScript, so the lint warnings for enabling it are suppressed for the
 * whole class.
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class InfoDetailFragment extends BaseFragment {

    public static final String TAG = "InfoDetailFragment";
    EditText edtEmail;
    EditText edtPosition;
    EditText edtSubject;
    // Created in initService() during onCreateView, so it is bound to the thread that inflates the
    // view. Network results are posted to it and handled there.
    private LocalHandler mHandler = null;
    WebView mWebView;
    private View mViewError = null;
    private View btnShare = null;

    private String strUrl = null;
    private String strTitle = null;
    private String strText = null;
    private String strSharedUrl = null;
    // Raw JSON of the posting from the "data" argument. The bookmark, the apply payload and the
    // heart icon are all derived from it.
    private String strData = null;
    private String strEmail = null;
    private ShareUtil shareUtil = null;
    private View mViewTd = null;
    private View mViewBottom = null;
    // Receives Bundles carrying an "ACTION" int and runs the matching network method through
    // threadProc.
    private LocalThread mThread = null;
    private LoginFragment mLoginFragment = null;
    private ResumeService mResumeService = null;
    // The "cdoList" array from the last resume-list response. The picker adapter is built from it.
    private JSONArray mResumeList = null;
    WelcomeDetailDailog dialogResume = null;
    private ProgressDialog mProgressDialog = null;
    private int checkPosition = -1;                       //用户选择的简历在listView中的位置
    private ImageView mViewCollection = null;
    private String positionId = null;
    // Used both as the AttentionService category and as the server's strInfoType, so local and
    // remote bookmarks share one key.
    private String INFO_TYPE = "Position";

    static String strTip = "您需要登录可以继续操作";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The thread and handler are set up before initView so that clicks wired there can already
        // queue events.
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.info_detail, null);
        setTitle("招聘信息详情");
        initService();
        initView();

        shareUtil = new ShareUtil(getActivity());
        return mRootView;
    }

    // Must run before any event is queued, because toApplyPosition and toCheckPerfect call
    // mThread.addEvent directly.
    public void initService() {
        mResumeService = new ResumeService();
        mHandler = new LocalHandler();
        mThread = new LocalThread();
        mThread.start();
    }

    public void initView() {
        // One reusable spinner that cannot be cancelled. It is shown by the resume picker's send
        // button and dismissed by whichever handler ends the apply chain.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("投递中，请稍后");
        mProgressDialog.setCancelable(false);

        mViewCollection = (ImageView) mRootView.findViewById(R.id.mCollection);
        mViewCollection.setOnClickListener(onViewClickListener);

        mViewTd = mRootView.findViewById(R.id.btnTd);
        mViewBottom = mRootView.findViewById(R.id.mViewTd);
        mViewTd.setOnClickListener(onViewClickListener);

        mViewLoading = mRootView.findViewById(R.id.loading);
        mViewBack = mRootView.findViewById(R.id.mBack);

        btnShare = mRootView.findViewById(R.id.mShare);
        btnShare.setOnClickListener(onViewClickListener);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The z-index records which page stack opened this fragment. Any value other than
                // 1 or 2 makes the back button do nothing.
                if (getZIndex() == 1) {
                    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
                } else if (getZIndex() == 2) {
                    FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), InfoDetailFragment.this);
                }
            }
        });

        mWebView = (WebView) mRootView.findViewById(R.id.webview);

        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true); //设定支持viewport
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true); //设定支持javascript
        // Downloads started by the page are handed to another app rather than saved here.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mShare:
                    toShare();
                    break;
                case R.id.mCollection:
                    checkCollection();
                    break;
                // The apply button checks first that a position payload can be built, before
                // checking login or fetching resumes.
                case R.id.btnTd:
                    String strJaData = getStringJsonData();
                    if (strJaData == null) {
                        ToastUtilDialog.getInstance().toShowMsg("职位信息不正确，请稍后重试", getActivity());
                        break;
                    }
                    toApplyPosition();
                    break;
            }
        }
    };

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Arguments are read again on every show, because the same fragment instance can be reused
        // for a different posting.
        strSharedUrl = getArguments().getString("strSharedUrl");
        strTitle = getArguments().getString("strTitle");
        strText = getArguments().getString("strText");
        strUrl = getArguments().getString("strUrl");
        strData = getArguments().getString("data");

        /*
         * set the heart icon
         */
        JSONObject jsonItem = JsonUtil.newJSON(strData);
        // A posting without valid JSON or without "lId" keeps whatever heart icon it already had.
        if (jsonItem != null) {
            positionId = JsonUtil.getString(jsonItem, "lId");
            if (!StringUtil.isEmpty(positionId)) {
                boolean isAttentioned = AttentionService.getInstance().isAttentioned(INFO_TYPE, positionId);
                int nResHeartId = R.drawable.img_collection_0;
                if (isAttentioned) {
                    nResHeartId = R.drawable.img_collection_1;
                }
                mViewCollection.setImageResource(nResHeartId);
            }
        }

        strEmail = getArguments().getString("strEmail");
        // The "strEmail" argument must be present. "isEmpty" hides the apply bar and removes the
        // bottom margin. "notEmpty" shows the bar and gives the WebView a 39dp bottom margin so
        // the bar does not cover it. Any other value leaves the layout unchanged.
        if (strEmail.equals("isEmpty")) {
            mViewBottom.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            mWebView.setLayoutParams(lp);
        } else if (strEmail.equals("notEmpty")) {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 39));
            mWebView.setLayoutParams(lp);
            mViewBottom.setVisibility(View.VISIBLE);
        }

        // The spinner stays up until onPageFinished posts MSG_HANDLE_DELAY, or until
        // onReceivedError hides it.
        showLoading();
        mWebView.loadUrl(strUrl);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView mWebView, String strUrl) {
                super.onPageFinished(mWebView, strUrl);
                // Hiding is delayed by 500 ms, so the spinner lingers briefly after the page
                // reports it is finished.
                Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
                mHandler.sendMessageDelayed(message, 500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
                // Every link is loaded inside this WebView instead of going to an external
                // browser.
                mWebView.loadUrl(strUrl);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                hiddenLoading();
                ToastUtilDialog.getInstance().toShowMsg("页面请求失败", getActivity());
            }
        });

        // info detail statistics
        HashMap<String, String> map = new HashMap<String, String>();
        // Counts one detail view under the "Position" type through the analytics helper.
        map.put("type", INFO_TYPE);
        UMengUtil.statisticsCountMap(getActivity(), "1000003", map);
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        // Null-checked because nothing in this class assigns mViewError.
        if (mViewError != null) mViewError.setVisibility(View.GONE);
    }

    // Assumes mViewError has been set elsewhere, since this class never assigns it.
    public void toLoadDefautWeb() {
        mViewError.setVisibility(View.VISIBLE);
    }


    // Toggles the bookmark. The current state comes from the local AttentionService, not from the
    // server. A stored posting is deleted on the server, and an unstored one is added with its
    // full JSON as the intro text.
    public void checkCollection() {
        JSONObject jsonItem = JsonUtil.newJSON(strData);
        if (jsonItem == null) {
            ToastUtilDialog.getInstance().toShowMsg("此条信息有误", getActivity());
            return;
        }

        positionId = JsonUtil.getString(jsonItem, "lId");
        // Both a JSON parse failure and a missing id show the same "invalid item" toast and send
        // no request.
        if (StringUtil.isEmpty(positionId)) {
            ToastUtilDialog.getInstance().toShowMsg("此条信息有误", getActivity());
            return;
        }

        boolean isAttentioned = AttentionService.getInstance().isAttentioned(INFO_TYPE, positionId);
        if (isAttentioned) {
            // cancel collection
            JSONObject params = new JSONObject();
            JsonUtil.put(params, "lId", positionId);
            new DeleteAttentionTask().execute(params);

        }

        if (!isAttentioned) {
            // add collection
            new AttentionTask().execute(jsonItem);
        }
    }

    // Adds a bookmark. The local cache entry is written in doInBackground before the server
    // request is sent. On success it is written again in onPostExecute, keyed by positionId with
    // strData.
    class AttentionTask extends AsyncTask<JSONObject, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String lInfoId = JsonUtil.getString(params[0], "lId");
            String strIntro = params[0].toString();

            // save to local cache
            AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);

            // sync to server
            String strURL = ApplicationController.SERVER_URL + "/addAttention.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
            postParams.put("strInfoType", INFO_TYPE);
            postParams.put("strIntro", params[0].toString());

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
            return jsonResult;
        }

        /**
         * Server states are mapped as follows. 0 (added) and 1 (already exists) both count as
         * bookmarked. 99999 means a network error. Any other positive state shows the server's
         * RESULT_TEXT, and negative states show a busy message.
         */
        protected void onPostExecute(JSONObject jsonResult) {
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0 || nState == 1) {    // success or already exist
                ToastUtilDialog.getInstance().toShowCollectionMsg("已收藏", getActivity());
                AttentionService.getInstance().addAttention(INFO_TYPE, positionId, strData);
                mViewCollection.setImageResource(R.drawable.img_collection_1);

                // collection statistics
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "Position");
                UMengUtil.statisticsCountMap(getActivity(), "1000002", map);
            } else if (nState == 99999) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            } else if (nState > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
        }
    }

    // Removes the bookmark on the server. The local entry is cleared only in onPostExecute, after
    // a matching response.
    class DeleteAttentionTask extends AsyncTask<JSONObject, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String lId = JsonUtil.getString(params[0], "lId");
            String strURL = ApplicationController.SERVER_URL + "/deleteAttentionByInfo.m";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("lInfoId", lId);
            postParams.put("strInfoType", INFO_TYPE);

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
            return jsonResult;
        }

        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);
            // Uses the same state scheme as AttentionTask, except that only 0 counts as success
            // here.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                mViewCollection.setImageResource(R.drawable.img_collection_0);
                ToastUtilDialog.getInstance().toShowCancelCollectionMsg("已取消收藏", getActivity());
                AttentionService.getInstance().removeAttention(INFO_TYPE, positionId);
            } else if (state == 99999) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            } else if (state > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                // This server message says the bookmark does not exist. It is treated like a
                // successful removal, so the local cache and icon are brought back in line with
                // the server.
                if (strMsg.equals("此信息关注不存在")) {
                    mViewCollection.setImageResource(R.drawable.img_collection_0);
                    ToastUtilDialog.getInstance().toShowCancelCollectionMsg("已取消收藏", getActivity());
                    AttentionService.getInstance().removeAttention(INFO_TYPE, positionId);
                } else {
                    ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
                }
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
        }
    }

    public void toShare() {//分享
        shareUtil.toShareOther(strSharedUrl, strTitle, strText);
        // sharedUrl:详情的链接
        // content :分享内容
        // ，title :分享的标题
    }

    // Users who are not logged in see the login popup and no request is made. Logged-in users
    // start the apply chain, whose first step fetches the resume list.
    public void toApplyPosition() {
        boolean bHasToken = ApplicationController.getInstance().hasToken();
        if (!bHasToken) {
            //未登录
            showLoginPop(getActivity().getApplicationContext());
        } else {
            Bundle event = new Bundle();
            event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
            mThread.addEvent(event);
        }
    }

    // Shared state for the popups. dialog is the lazily built login prompt. The resume fields are
    // rebuilt on every showResumeFilePop call.
    AlertDialog dialog = null;
    View mViewPopup = null;
    View mViewPopupResume = null;
    ListView listViewResume = null;
    ResumeListAdapter resumeAdapter = null;
    // Maps the title TextView id in each resume row to the JSON key whose value it shows.
    HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();
    // The resume picked in the list, or null when nothing is selected. sendResume reads it to
    // decide whether to send.
    JSONObject selectedResume = null;

    // The dialog is built once and later calls only re-show it. Its size is 80% of the screen
    // width by 220dp, so a 1080px-wide screen gives 864px. show() comes before setLayout and
    // setContentView so that the window exists when it is sized and filled.
    public void showLoginPop(Context context) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();

            dialog.show();
            // 获取设备的宽度
            int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
            // 按比例设置对话框的宽度
            double realWidth = screenWidth * 0.8;
            double realHeight = DensityUtil.dip2px(context, 220);
            dialog.getWindow().setLayout((int) realWidth, (int) realHeight);

            mViewPopup = LayoutInflater.from(context).inflate(R.layout.popup_tologin, null);
            dialog.setContentView(mViewPopup);

            View btnToLogin = mViewPopup.findViewById(R.id.btnToLogin);
            View btnCancel = mViewPopup.findViewById(R.id.btnCancel);
            btnToLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The login page is created and registered on page 2 only once. After that the
                    // same instance is shown again with this fragment as its back target.
                    if (mLoginFragment == null) {
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
                        mLoginFragment.setBackFragment(InfoDetailFragment.this);
                        mLoginFragment.setZIndex(2);
                    }
                    OnInfoClick(mLoginFragment, InfoDetailFragment.this);
                    FragmentMainActivity.getInstance().showPage2Fragment(mLoginFragment, InfoDetailFragment.this);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
        // Runs on both the first build and a re-show, so the tip text is reset every time.
        TextView txtTip = (TextView) mViewPopup.findViewById(R.id.txtTip);
        txtTip.setText(strTip);
    }

    // Builds a new resume picker on every call, using mResumeList as it stands. The activity
    // window is dimmed to alpha 0.6 while the picker is open, and the dismiss listener restores it
    // to 1. The dialog is centred and sized to 80% of the screen width by 240dp.
    public void showResumeFilePop() {
        itemLayoutMap.put(R.id.txtTitle, "strResumeName");
        dialogResume = new WelcomeDetailDailog(getActivity(), R.style.dialog);
        // 把原先的默认背景变暗
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        dialogResume.show();
        // 获取设备的宽度
        int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
        // 按比例设置对话框的宽度
        double realWidth = screenWidth * 0.8;
        double d = screenWidth * 0.8;

        Window dialogWindow = dialogResume.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        p.height = p.height = DensityUtil.dip2px(getActivity().getApplicationContext(), 240);
        p.width = (int) realWidth;
        dialogWindow.setAttributes(p);

        mViewPopupResume = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.popup_resume_file, null);
        mViewPopupResume = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_resume_file, null);

        // Row taps change selectedResume and checkPosition through onItemClickListener.
        listViewResume = (ListView) mViewPopupResume.findViewById(R.id.radiolistview);
        listViewResume.setOnItemClickListener(onItemClickListener);

        resumeAdapter = new ResumeListAdapter(getActivity(), mResumeList);
        resumeAdapter.setMapLayout(itemLayoutMap);
        listViewResume.setAdapter(resumeAdapter);
        dialogResume.setContentView(mViewPopupResume);

        View btn1 = mViewPopupResume.findViewById(R.id.blockQuickSend);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard means repeated taps start only one profile check while the
                // spinner is up.
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    toCheckPerfect();
                }
            }
        });

        dialogResume.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // 设置回原先的透明度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A second tap on the selected row clears the selection. For example, tapping row 2
            // sets checkPosition to 2, and tapping row 2 again resets it to -1 with selectedResume
            // null. Tapping a different row just moves the selection.
            if (position == checkPosition) {
                // 取消选择的简历
                resumeAdapter.setCheckItem(-1);
                checkPosition = -1;
                selectedResume = null;
            } else {
                // 选中简历
                checkPosition = position;
                selectedResume = (JSONObject) listViewResume.getAdapter().getItem(position);
                resumeAdapter.setCheckItem(position);
            }
        }
    };

    // Handles the result of getResumeList. The outcome code is "nCode" inside the "return" object,
    // not the top-level NSTATE the other handlers use. When it is 0, the resumes are read from
    // response.cdoList. An empty list produces a toast asking the user to upload a resume, and no
    // picker is shown.
    public void handleGetResumeList(Bundle retData) {
        String strJSON = retData.getString("strJsonResult");
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
        // A missing "return" object, including an unparseable body, is reported as a network
        // error.
        if (jsonReturn == null) {
            ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
        } else {
            int nState = JsonUtil.getInt(jsonReturn, "nCode");
            if (nState == 0) { // success
                mResumeList = JsonUtil.getJSONArray(JsonUtil.getJSONOBject(jsonResult, "response"), "cdoList");
                if (mResumeList.length() != 0) {
                    showResumeFilePop();
                } else {
                    ToastUtilDialog.getInstance().toShowMsg("没有简历，请先前往简历界面上传简历", getActivity());
                }
            } else if (nState > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
        }
    }

    // Queued from the picker's send button. The result comes back as MSG_HANDLE_CHECK_PERFECT.
    public void toCheckPerfect() {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
        mThread.addEvent(event);
    }

    // Queued only from handleCheckPerfect after a state of 0, so a resume is sent only once the
    // profile check has passed.
    public void toSendResume() {
        Bundle event = new Bundle();
        event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
        mThread.addEvent(event);
    }

    // Runs from LocalThread.threadProc. The result is turned into a string so it can travel in the
    // Message's Bundle to handleGetResumeList.
    public void getResumeList() {
        JSONObject jsonResult = mResumeService.getResumeFileList();

        Bundle retData = new Bundle();
        retData.putString("strJsonResult", jsonResult.toString());
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
        msg.setData(retData);
        mHandler.sendMessage(msg);
    }

    // Asks the server whether the student's profile is complete, sending no parameters. The reply
    // is passed to handleCheckPerfect through the handler.
    public void checkPerfect() {
        JSONObject params = new JSONObject();
        String loginURL = ApplicationController.SERVER_URL + "/checkStudentInfo.m";

        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);

        Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
        Bundle data = new Bundle();
        data.putString("strJsonResult", jsonResult.toString());
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    // Called through threadProc for ACTION_SEND_RESUME. With no resume selected, it shows a
    // prompt, clears the spinner and sends nothing. Otherwise it posts the resume's lId and the
    // one-item position array to the send endpoint, and the reply goes to handleSendResume.
    public void sendResume(Bundle event) {

        if (selectedResume == null) {
            mProgressDialog.dismiss();
            mProgressDialog.setProgress(0);
            ToastUtilDialog.getInstance().toShowMsg("请先选择简历", getActivity());
        } else {
            String id = JsonUtil.getString(selectedResume, "lId");
            JSONObject params = new JSONObject();
            String loginURL = ApplicationController.SERVER_URL + "/sendResume.m";

            HashMap<String, String> params1 = new HashMap<String, String>();
            String strJaData = getStringJsonData();
            params1.put("lResumeId", id);
            params1.put("jaPosition", strJaData);

            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params1);
            Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
            Bundle data = new Bundle();
            data.putString("strJsonResult", jsonResult.toString());
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    }

    // Builds the apply payload from strData. It is a JSON array with one object, which renames
    // strCompanyName to strComName and lId to lPositionId. It also copies strEmail, lComId and
    // strTitle. For example, a posting {"lId":"7","strTitle":"Dev"} produces an array holding an
    // object with lPositionId "7" and strTitle "Dev".
    public String getStringJsonData() {
        String strJsonData = null;
        JSONArray jaJsondata = new JSONArray();
        String strEmail = null;
        String strComName = null;
        String strTitle = null;
        String lComId = null;
        String lPositionId = null;

        JSONObject jsonItem = JsonUtil.newJSON(strData);
        strEmail = JsonUtil.getString(jsonItem, "strEmail");
        lComId = JsonUtil.getString(jsonItem, "lComId");
        strComName = JsonUtil.getString(jsonItem, "strCompanyName");
        lPositionId = JsonUtil.getString(jsonItem, "lId");
        strTitle = JsonUtil.getString(jsonItem, "strTitle");
        JSONObject jsonItemData = new JSONObject();
        JsonUtil.put(jsonItemData, "strEmail", strEmail);
        JsonUtil.put(jsonItemData, "lComId", lComId);
        JsonUtil.put(jsonItemData, "strComName", strComName);
        JsonUtil.put(jsonItemData, "lPositionId", lPositionId);
        JsonUtil.put(jsonItemData, "strTitle", strTitle);

        // The object is appended even when some of its fields are missing, so the array always
        // holds one entry.
        jaJsondata.put(jsonItemData);
        if (jaJsondata.length() == 0) {
            strJsonData = null;
        } else {
            strJsonData = jaJsondata.toString();
        }
        return strJsonData;
    }

    // Runs the network step for each queued "ACTION". Each step posts its outcome back through
    // mHandler, and unknown action values are ignored.
    class LocalThread extends ThreadExt {
        public static final int ACTION_SEND_RESUME = 0;
        public static final int ACTION_APPLY_POSITION = 1;
        public static final int ACTION_CHECK_PERFECT = 3;

        @Override
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            switch (action) {
                case ACTION_SEND_RESUME:
                    sendResume(event);
                    break;
                case ACTION_APPLY_POSITION:
                    getResumeList();
                    break;
                case ACTION_CHECK_PERFECT:
                    checkPerfect();
                    break;
            }
        }
    }

    // Receives the outcome of each network step in this fragment's apply chain, plus the delayed
    // end of page loading.
    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY = 0;
        public static final int MSG_GET_RESUME_LIST = 1;
        public static final int MSG_HANDLE_CHECK_PERFECT = 2;
        public static final int MSG_HANDLE_SEND_RESUME = 3;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    hiddenLoading();
                    break;
                case MSG_GET_RESUME_LIST:
                    handleGetResumeList(msg.getData());
                    break;
                case MSG_HANDLE_CHECK_PERFECT:
                    handleCheckPerfect(msg.getData());
                    break;
                case MSG_HANDLE_SEND_RESUME:
                    handleSendResume(msg.getData());
                    break;
            }
        }
    }

    // Only state 0 moves on to sending the resume. Every other state ends the chain here,
    // dismissing and resetting the spinner and showing a message. A missing result string leaves
    // the spinner as it is.
    private void handleCheckPerfect(Bundle data) {
        String strJSON = data.getString("strJsonResult");

        if (strJSON != null) {
            JSONObject jsonResult = JsonUtil.newJSON(strJSON);
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) { // success
                toSendResume();
            } else if (state == 99999) {
                mProgressDialog.dismiss();
                mProgressDialog.setProgress(0);
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            } else if (state > 0) {
                mProgressDialog.dismiss();
                mProgressDialog.setProgress(0);
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                mProgressDialog.dismiss();
                mProgressDialog.setProgress(0);
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
        }
    }

    // Opens the download URL with ACTION_VIEW, so the system picks an app that can handle it.
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // The spinner and the resume picker are closed before the result is read, whatever its
    // outcome. Dismissing the picker also restores the activity's alpha through its dismiss
    // listener.
    private void handleSendResume(Bundle data) {
        mProgressDialog.dismiss();
        mProgressDialog.setProgress(0);
        dialogResume.dismiss();
        String strJSON = data.getString("strJsonResult");
        if (strJSON != null) {
            JSONObject jsonResult = JsonUtil.newJSON(strJSON);
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            // Uses the same NSTATE scheme as the other handlers: 0 for success, 99999 for a
            // network error, other positives for the server's RESULT_TEXT, and anything else for a
            // busy message.
            if (state == 0) { // success
                ToastUtilDialog.getInstance().toShowMsg("投递成功", getActivity());
            } else if (state == 99999) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
            } else if (state > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
            }
        }
    }


    // Page-view tracking opened here under TAG is closed by the matching onPageEnd in onPause.
    public void onResume() {
        super.onResume();
        // umeng statistics fragment
        MobclickAgent.onPageStart(TAG);
    }

    public void onPause() {
        super.onPause();
        // umeng statistics fragment
        MobclickAgent.onPageEnd(TAG);
    }
}
