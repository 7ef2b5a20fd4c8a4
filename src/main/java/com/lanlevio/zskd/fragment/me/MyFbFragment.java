/*
 * Collects feedback text and posts it to the server, showing a spinner until the reply arrives. A
 * send click on the UI thread queues a Bundle action on LocalThread, whose threadProc runs the
 * blocking request in getHunterData or sendFeedBackData. The JSON reply is posted as a string to
 * LocalHandler, which calls handleGetUser or handleSendFeedBack on the thread that created it.
 * When a token exists, the user's name is fetched first and handleGetUser queues the send;
 * otherwise the send goes out with an empty name. strfb and strUserName are the state the two
 * threads share.
 */
package com.lanlevio.zskd.fragment.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFbFragment extends BaseFragment {
    public String TAG = "MyFbFragment";
    private View mContentView = null;
    private View mViewSend;
    private EditText edtFb;

    /**
     * Created in initService during onCreateView, so its messages are handled on the thread that
     * runs onCreateView.
     */
    private LocalHandler mHandler = null;
    private LocalThread mThread = null;
    /**
     * Name posted with the feedback: empty when there is no token, otherwise filled by
     * handleGetUser before the send is queued.
     */
    String strUserName = null;
    /**
     * Trimmed feedback text, set on the UI thread before any action is queued and read later by
     * the worker in sendFeedBackData.
     */
    String strfb = null;
    /**
     * Non-cancelable spinner; while it shows, send clicks are ignored, and the result handlers
     * dismiss it on completion or error.
     */
    private ProgressDialog mProgressDialog = null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setZIndex(1);

        // initService must run before any click can queue work; initView reads mContentView, so
        // initContent has to come before it.
        initService();
        initContent(inflater);
        initView();

        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        mViewBack = mRootView.findViewById(R.id.mBack);
        setTitle("反馈");

        LinearLayout container = (LinearLayout) mRootView
                .findViewById(R.id.container);

        // The feedback layout is inflated on its own and added inside the base layout's container
        // view.
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(
                R.layout.fragment_fb, null);
        container.addView(mContentView);

        mViewBack.setOnClickListener(buttonClickListener);

    }

    public void initView() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("发送中，请稍后");
        mProgressDialog.setCancelable(false);
        // The send button is looked up in the root view, while the text field is in the inflated
        // content view.
        mViewSend = mRootView.findViewById(R.id.btnCommen);
        edtFb = (EditText) mContentView.findViewById(R.id.feedBack);
        mViewSend.setOnClickListener(buttonClickListener);
    }

    public void initService() {
        mHandler = new LocalHandler();
        mThread = new LocalThread();
        mThread.start();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mBack:
                    FragmentMainActivity.getInstance().showPage1Fragment(
                            getBackFragment());
                    break;
                case R.id.btnCommen:
                    // The check counts untrimmed characters, so text made only of spaces passes
                    // here and is trimmed to an empty string before it is sent.
                    boolean isLegal = edtFb.getText().length() > 0;
                    if (!isLegal) {
                        ToastUtilDialog.getInstance().toShowMsg("请填写反馈信息", getActivity());
                        return;
                    }
                    // An open dialog means a request is in flight, so a second click does nothing.
                    if (mProgressDialog.isShowing()) {

                    } else {
                        mProgressDialog.setProgress(0);
                        mProgressDialog.show();
                        strfb = edtFb.getText().toString().trim();
                        // 应该先获取username
                        boolean isLogined = ApplicationController.getInstance().hasToken();
                        if (!isLogined) {
                            // 如果未登录，直接上传反馈信息即可
                            strUserName = "";
                            toSendFeedBack();
                        } else {
                            // 如果已经登录，先去获取登录用户名 再上传
                            toGetJobHunter();
                        }
                    }
                    break;
            }

        }
    };


    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Earlier text is cleared each time the page is shown again.
        if (edtFb.length() != 0) {
            edtFb.setText("");
        }
    }

    public void toGetJobHunter() {
        Bundle msg = new Bundle();
        msg.putInt(LocalThread.KEY_ACTION, LocalThread.ACTION_GET_HUNTER);
        mThread.addEvent(msg);
    }

    public void toSendFeedBack() {
        Bundle msg = new Bundle();
        msg.putInt(LocalThread.KEY_ACTION, LocalThread.ACTION_SEND_FEEDBACK);
        mThread.addEvent(msg);
    }

    public void getHunterData() {
        String URL = ApplicationController.SERVER_URL + "/getJobHunter.m";

        // Blocking call made on LocalThread; the result travels as a string because a Bundle holds
        // strings, not JSONObject.
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(URL);
        Bundle retData = new Bundle();
        retData.putString(LocalHandler.KEY_JSON_RESULT, jsonResult.toString());
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_HUNTER);
        msg.setData(retData);
        // The reply is delivered 700 ms later, and the feedback send is queued only once it is
        // handled.
        mHandler.sendMessageDelayed(msg, 700);
    }

    public void sendFeedBackData() {
        String URL = ApplicationController.SERVER_URL + "/addFeedback.m";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strContent", strfb);
        params.put("strUserName", strUserName);
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(URL,
                params);

        Bundle retData = new Bundle();
        retData.putString(LocalHandler.KEY_JSON_RESULT, jsonResult.toString());
        Message msg = mHandler.obtainMessage(LocalHandler.MSG_SEND_FEEDBACK);
        msg.setData(retData);
        mHandler.sendMessage(msg);
    }

    public void handleGetUser(Bundle retData) {
        String strJSON = retData.getString(LocalHandler.KEY_JSON_RESULT);
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);

        // A state of 0 is success; 1 and 404 carry a server message in RESULT_TEXT; any other
        // state goes to the app's generic error display.
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        if (nState == 0) {
            // The dialog stays open on success because the send that follows still needs it.
            userData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
            strUserName = JsonUtil.getString(userData, "strUserName");
            toSendFeedBack();
        } else if (nState == 1 || nState == 404) {
            mProgressDialog.dismiss();
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());

        } else {
            mProgressDialog.dismiss();
            ApplicationController.showDataError(nState, getActivity());
        }
    }

    public void handleSendFeedBack(Bundle retData) {

        // Dismissed first, so the spinner closes on every outcome below.
        mProgressDialog.dismiss();
        String strJSON = retData.getString(LocalHandler.KEY_JSON_RESULT);
        JSONObject jsonResult = JsonUtil.newJSON(strJSON);
        int nState = JsonUtil.getInt(jsonResult, "NSTATE");
        // On success, the soft keyboard is hidden through the window of the currently focused view
        // before the toast is shown.
        if (nState == 0) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            ToastUtilDialog.getInstance().toShowMsg("反馈发送成功", getActivity());
            // 统计反馈次数
            UMengUtil.statisticsCount(getActivity(), "1000008");
        } else if (nState == 1 || nState == 404) {
            String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
            ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());

        } else {
            ApplicationController.showDataError(nState, getActivity());
        }
    }

    /**
     * Its what codes match the two work actions of LocalThread, one result handler each.
     */
    class LocalHandler extends Handler {
        public static final String KEY_JSON_RESULT = "strJsonResult";
        public static final int MSG_GET_HUNTER = 0;
        public static final int MSG_SEND_FEEDBACK = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_HUNTER:
                    handleGetUser(msg.getData());
                    break;
                case MSG_SEND_FEEDBACK:
                    handleSendFeedBack(msg.getData());
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Worker that maps the KEY_ACTION in each Bundle it processes to one blocking request; an
     * unknown action does nothing.
     */
    public class LocalThread extends ThreadExt {
        public static final String KEY_ACTION = "ACTION";
        public static final int ACTION_GET_HUNTER = 0;
        public static final int ACTION_SEND_FEEDBACK = 1;

        @Override
        public void threadProc(Bundle msg) {
            int action = msg.getInt(KEY_ACTION);

            switch (action) {
                case ACTION_GET_HUNTER:
                    getHunterData();
                    break;
                case ACTION_SEND_FEEDBACK:
                    sendFeedBackData();
                    break;
            }
        }

    }

    /**
     * Last user record read in handleGetUser; only strUserName is taken from it.
     */
    private JSONObject userData = null;
    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under TAG; onPause ends it with the same name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
