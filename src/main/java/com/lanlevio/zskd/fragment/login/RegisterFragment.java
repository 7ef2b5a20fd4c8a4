/*
 * Provides a registration screen that takes a mobile number, password and SMS code, sends them to
 * the server and, on success, caches the new user and moves on to the profile form. Click
 * listeners validate the fields and queue Bundle events keyed by ACTION to LocalThread, whose
 * threadProc calls onRegister or onGetCode. Those post their outcome as Messages to LocalHandler,
 * which updates the views. VerifyCodeThread posts its countdown ticks to that same handler.
 * initService must run before initView and before any click, because the listeners and resetCode
 * use the threads and handler it creates.
 */
package com.lanlevio.zskd.fragment.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.MD5Util;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.codeThread.VerifyCodeThread;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.service.UserService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements SelecteSchoolFragment.OnSelectedlListener so the school picker can hand its choice
 * back through selectSchool.
 */
public class RegisterFragment extends BaseFragment implements SelecteSchoolFragment.OnSelectedlListener {
    public String TAG = "RegisterFragment";

    private EditText edtMobileNO = null;
    private EditText edtPassword = null;
    private EditText edtCode = null;
    private ProgressDialog mProgressDialog = null;
    private View btnNext = null;
    private TextView btnCode = null;
    private View btnAgree = null;

    /**
     * Countdown thread for the code button, wired in initService to post
     * MSG_HANDLE_UPDATE_LEFTTIME ticks to mHandler.
     */
    private VerifyCodeThread mVerifyCodeThread = null;
    private LocalThread mThread = null;
    private LocalHandler mHandler = null;

    /**
     * Package-visible so DialogBackClickListener can dismiss it.
     */
    AlertDialog dialog = null;
    View mViewPopup = null;

    private UserService mUserService = null;

    private AgreementFragment mAgreeFragment = null;
    SelecteSchoolFragment mSelecteSchoolFragment = null;
    private JSONObject selectedSchool = null;
    /**
     * True while the school picker is open, so onFragmentVisible skips resetData and the typed
     * fields survive the round trip; only selectSchool sets it back to false.
     */
    boolean isSelectFragment = false;

    private View mViewBack = null;
    private ResumeService mResumeService = null;

    private PerFirstFragment mPerfectInfoFirstFragment = null;

    OnClickListener onCLKListenerNext = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user the application already holds is logged out first: its token is blanked and
            // saved, the cached user and job hunter are cleared and the cookie is invalidated, so
            // registration starts without a session.
            JSONObject user = ApplicationController.getInstance()
                    .getUser_2();

            if (user != null) {
                JsonUtil.put(user, "strToken", "");
                mUserService.updateTOKEN(user);
                ApplicationController.getInstance().setUser(null);
                ApplicationController.getInstance().setJobHunter(null);
                VolleyUtil.getInstance().invalidCookie();
            }

            // Stops any running code countdown and restores the code button label before
            // validating.
            resetCode();
            int nCode = checkValidation();
            if (nCode != 0) {
                showErrorMsg(nCode);
            }
            else if (!mProgressDialog.isShowing()) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();

                // The field values are copied into the event here, and onRegister reads them back
                // under these same keys.
                Bundle event = new Bundle();
                event.putInt("ACTION", LocalThread.ACTION_ON_REGISTER);

                String strMobile = edtMobileNO.getText().toString();
                String strPassword = edtPassword.getText().toString();
                String strCode = edtCode.getText().toString();

                event.putString("strMobile", strMobile);
                event.putString("strPassword", strPassword);
                event.putString("strCode", strCode);
                mThread.addEvent(event);
            }
        }
    };

    OnClickListener onCLKListenerCode = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps are ignored while the countdown runs, so a new code can only be requested after
            // it ends or is reset.
            if (!mVerifyCodeThread.isRunning()) {
                int nCode = checkVerifyCode();
                if (nCode != 0) {
                    showErrorMsg(nCode);
                }
                else {
                    // The countdown starts through the handler straight away, before the code
                    // request has been sent or answered.
                    Message msg = new Message();
                    msg.what = LocalHandler.MSG_HANDLE_GET_CODE;
                    mHandler.sendMessage(msg);

                    Bundle event = new Bundle();
                    event.putInt("ACTION", LocalThread.ACTION_ON_GET_CODE);

                    event.putString("strSchoolName", "");
                    String strMoible = edtMobileNO.getText().toString();
                    event.putString("strMobile", strMoible);
                    mThread.addEvent(event);
                }
            }
        }
    };

    OnClickListener viewOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // mBack returns to the back fragment, edtSchool opens the school picker, and any
                // other id does nothing.
                case R.id.mBack:
                    FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), RegisterFragment.this);
                    break;
                case R.id.edtSchool:
                    showSelecteSchool();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the result of setAliasAndTags from onRegister; it only logs the response code and
     * the tags.
     */
    TagAliasCallback callback = new TagAliasCallback(){
        @Override
        public void gotResult(int responseCode, String alias,Set<String> tags){

            Log.i(TAG, "TagAliasCallback setresponseCode:"+responseCode);
            Log.i(TAG, "TagAliasCallback setresponseCode:"+tags);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_register, null);
        setZIndex(2);

        initService();
        initView();

        return mRootView;
    }

    public void initService() {
        mUserService = new UserService();
        mResumeService = new ResumeService();

        // The handler is created here, on the thread running onCreateView, so its handleMessage
        // runs on that thread's looper.
        mThread = new LocalThread();
        mThread.start();
        mHandler = new LocalHandler();

        mVerifyCodeThread = new VerifyCodeThread();
        // The countdown thread reports using this what code, which LocalHandler routes to
        // handleUpdateTime.
        mVerifyCodeThread .setMsgWhat(LocalHandler.MSG_HANDLE_UPDATE_LEFTTIME);
        mVerifyCodeThread.setHandler(mHandler);
        mVerifyCodeThread.start();
    }

    public void initView() {
        mViewBack = mRootView.findViewById(R.id.mBack);
        mViewBack.setOnClickListener(viewOnclickListener);

        edtMobileNO = (EditText)mRootView.findViewById(R.id.edtMobileNO);
        edtPassword = (EditText)mRootView.findViewById(R.id.edtPassword);
        edtCode = (EditText)mRootView.findViewById(R.id.edtCode);
        mProgressDialog = new ProgressDialog(getActivity());

        btnNext = (View)mRootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(onCLKListenerNext);

        btnCode = (TextView)mRootView.findViewById(R.id.btnCode);
        btnCode.setOnClickListener(onCLKListenerCode);

        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        btnAgree = mRootView.findViewById(R.id.btnAgree);
        // The agreement page is created and added to the activity only on the first tap; later
        // taps reuse the same instance.
        btnAgree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAgreeFragment == null) {
                    mAgreeFragment = new AgreementFragment();
                    mAgreeFragment.setBackFragment(RegisterFragment.this);

                    FragmentMainActivity.getInstance().addPage2Fragment(mAgreeFragment);
                }

                OnInfoClick(mAgreeFragment, RegisterFragment.this);
            }
        });

    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Returning from the school picker keeps the entered values; every other return clears the
        // fields and the countdown.
        if (!isSelectFragment) {
            resetData();
        }
    }

    public void resetData() {
        if (edtMobileNO.getText().length() != 0) {
            edtMobileNO.setText("");
        }

        if (edtPassword.getText().length() != 0) {
            edtPassword.setText("");
        }

        if (edtCode.getText().length() != 0) {
            edtCode.setText("");
        }

        resetCode();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
    }

    public void showSelecteSchool() {
        // Set before the picker is shown, so this fragment's next onFragmentVisible does not wipe
        // the form.
        isSelectFragment = true;

        // The picker is created, given this fragment as listener and back target, and added to the
        // activity only once.
        if (mSelecteSchoolFragment == null) {
            mSelecteSchoolFragment = new SelecteSchoolFragment();
            mSelecteSchoolFragment.setOnSelectSchoolListener(this);
            mSelecteSchoolFragment.setBackFragment(this);

            FragmentMainActivity.getInstance().addPage2Fragment(mSelecteSchoolFragment);
        }

        OnInfoClick(mSelecteSchoolFragment, this);
    }

    /**
     * Turns the codes from checkValidation and checkVerifyCode into a toast; any code other than 1
     * to 3 leaves the message empty.
     */
    private void showErrorMsg(int nCode) {
        String strMsg = "";
        switch (nCode) {
            case 1:
                strMsg = "请填写手机号";
                break;
            case 2:
                strMsg = "请填写密码";
                break;
            case 3:
                strMsg = "请填写验证码";
                break;
        }

        ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
    }

    /**
     * Returns the first failing check in the order mobile, password, code, or 0 when all three are
     * filled; for example, a filled mobile with empty password and code gives 2, not 3.
     */
    private int checkValidation() {
        int nCode = 0;
        String strLoginId = edtMobileNO.getText().toString();
        String strCode = edtCode.getText().toString();
        String strPassword = edtPassword.getText().toString();

        if (strLoginId.length() == 0) {
            nCode = 1;
        }
        else if (strPassword.length() == 0) {
            nCode = 2;
        }
        else if (strCode.length() == 0) {
            nCode = 3;
        }

        return nCode;
    }

    /**
     * Only the mobile number is needed to request a code: returns 1 when it is empty, else 0.
     */
    private int checkVerifyCode() {
        int nCode = 0;
        String strLoginId = edtMobileNO.getText().toString();
        if (strLoginId.length() == 0) {
            nCode = 1;
        }

        return nCode;
    }

    private void handleUpdateTime(Bundle data) {
        // A nonzero tick puts the remaining seconds in front of the button suffix, so leftTime 45
        // shows 45 followed by that text; a tick of 0 means the countdown ended and restores the
        // default label.
        int leftTime = data.getInt("leftTime");
        if (leftTime != 0) {
            String text = leftTime + "秒后重新获取";
            btnCode.setText(text);
        }
        else {
            resetCode();
        }
    }

    /**
     * Called from the next-button listener, resetData and the final countdown tick, all on the
     * handler and click thread, so the wait below blocks that thread until the countdown thread
     * reports it has stopped.
     */
    public void resetCode() {
        mVerifyCodeThread.stopTime();
        // busy-wait until the countdown thread has stopped
        while (mVerifyCodeThread.isRunning()) {
            if (!mVerifyCodeThread.isRunning()) {
                break;
            }
        }

        btnCode.setText("获取验证码");
    }

    private void handleGetCode() {
        // Asks the countdown thread to start, only after a code request passed checkVerifyCode.
        mVerifyCodeThread.toUpdateLeftTime();
    }

    /**
     * Called from LocalThread.threadProc. It sends the mobile number with TYPE 1 and only logs the
     * returned NSTATE, so nothing reaches the UI whatever the outcome.
     */
    public void onGetCode(Bundle event) {
        String strMoible = event.getString("strMobile");

        String url = ApplicationController.SERVER_URL + "/sendAuthCode.m";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strMobile", strMoible);
        params.put("TYPE", "1");

        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, params);

        int state = JsonUtil.getInt(jsonResult, "NSTATE");
        Log.i("验证码", ""+state);
    }

    /**
     * Called from LocalThread.threadProc. The password is sent as its MD5 hex digest and grade,
     * student code and user name as empty strings. The response is posted back to LocalHandler
     * except when the job hunter record lacks cdoItem.
     */
    private void onRegister(Bundle event) {
        String strMobile = event.getString("strMobile");
        String strPassword = event.getString("strPassword");
        String strCode = event.getString("strCode");

        String hexPassword = MD5Util.md5_hex(strPassword);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("strMobile", strMobile);
        params.put("strPassword", hexPassword);
        params.put("strCode", strCode);
        params.put("strGrade", "");
        params.put("strStudentCode", "");
        params.put("strUserName", "");

        String url = ApplicationController.SERVER_URL + "/registerMobile.m";
        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, params);

        int state = JsonUtil.getInt(jsonResult, "NSTATE");
        // NSTATE 0 means success; any other state skips the local setup and is reported by
        // handleRegister.
        if (state == 0) {
            String lUserId = JsonUtil.getString(jsonResult, "lUserId");
            String strToken = JsonUtil.getString(jsonResult, "strToken");

            // A minimal user holding only id and token is saved and made current first, then
            // replaced by the full record that getUser reads back.
            JSONObject jsonUser = new JSONObject();
            JsonUtil.put(jsonUser, "lUserId", lUserId);
            JsonUtil.put(jsonUser, "strToken", strToken);

            mUserService.updateUserInfo(jsonUser);
            ApplicationController.getInstance().setUser(jsonUser);

            JSONObject user = mUserService.getUser(lUserId);
            ApplicationController.getInstance().setUser(user);

            // A null job hunter result skips the profile and preference steps, but the push tags
            // are still set and the result is still posted.
            JSONObject jsonJobHunterResult = mResumeService.getJobHunter();
            if (jsonJobHunterResult != null) {
                JSONObject jsonJobHunter = JsonUtil.getJSONOBject(jsonJobHunterResult, "cdoItem");
                // Without cdoItem the method returns here, so no MSG_HANDLE_REGISTER is sent and
                // the progress dialog is dismissed at this point instead of in handleRegister.
                if (jsonJobHunter == null) {
                    ToastUtilDialog.getInstance().toShowMsg("服务器异常，请稍候重试...", getActivity());
                    mProgressDialog.dismiss();
                    return;
                }

                // The user is read again after updateBaseInfo, and that reread copy is the one
                // cached and written to preferences.
                mUserService.updateBaseInfo(jsonJobHunter);
                user = mUserService.getUser(lUserId);

                ApplicationController.getInstance().setUser(user);
                ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                String  strUser = user.toString();
                String strJsonJobHunter= jsonJobHunter.toString();
                // Both objects are written as JSON text under the keys user and jsonJobHunter.
                SharedPreferencesUtil.setSharePreference(getActivity(), "user", strUser, "ApplicationController");
                SharedPreferencesUtil.setSharePreference(getActivity(), "jsonJobHunter", strJsonJobHunter, "ApplicationController");
            }
            // Push tags are the trimmed school name from the response, when present, plus the
            // trimmed mobile; the alias argument is null.
            Set<String> tags = new HashSet<>();
            String strSchoolName = JsonUtil.getString(jsonResult, "strSchoolName");
            if(strSchoolName != null){
                tags.add(strSchoolName.trim());
            }
            tags.add(strMobile.trim());
            JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tags, callback);
            mResumeService.getIsBind();
        }

        // obtainMessage ties the message to mHandler, so sendMessage delivers it to
        // LocalHandler.handleMessage on the handler's thread.
        Message msg = mHandler.obtainMessage();
        msg.what = LocalHandler.MSG_HANDLE_REGISTER;

        Bundle data = new Bundle();
        data.putString("strJsonResult", jsonResult.toString());
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler's thread after onRegister. State 0 opens the profile form and hides the
     * keyboard for all three fields, states 1 and 404 show the server's RESULT_TEXT, and any other
     * state goes to showDataError.
     */
    private void handleRegister(Bundle data) {
        mProgressDialog.dismiss();
        mProgressDialog.setProgress(0);

        String strJSON = data.getString("strJsonResult");
        if (strJSON != null) {
            JSONObject jsonResult = JsonUtil.newJSON(strJSON);
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                toPerfectInfo();
                InputMethodManager imm2 = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(edtMobileNO.getWindowToken(), 0);
                imm2.hideSoftInputFromWindow(edtCode.getWindowToken(), 0);
                imm2.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
            }
            else if ((state == 1)
                    || (state == 404)) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            }
            else {
                ApplicationController.showDataError(state, getActivity());
            }
        }
    }

    @Override
    public void selectSchool(JSONObject school) {
        // Clearing the flag here means the next onFragmentVisible resets the form again.
        selectedSchool = school;

        isSelectFragment = false;
    }

    /**
     * Receives the Bundle events queued by the click listeners; threadProc dispatches on ACTION,
     * and any action other than 0 or 1 is ignored.
     */
    class LocalThread extends ThreadExt {
        public static final int ACTION_ON_REGISTER = 0;
        public static final int ACTION_ON_GET_CODE = 1;

        public static final int ACTION_ON_UPDATE_TEXT = 2;

        @Override
        public void threadProc(Bundle event) {
            int action = event.getInt("ACTION");
            switch (action) {
                case ACTION_ON_REGISTER:
                    onRegister(event);
                    break;
                case ACTION_ON_GET_CODE:
                    onGetCode(event);
                    break;
            }
        }
    };

    /**
     * Routes each message by its what code to the handle methods, which update the views and
     * dialogs; codes it does not know are only passed to the base class.
     */
    @SuppressLint("HandlerLeak")
    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_REGISTER = 0;
        public static final int MSG_HANDLE_GET_CODE = 1;

        public static final int MSG_HANDLE_UPDATE_LEFTTIME = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_REGISTER:
                    handleRegister(msg.getData());
                    break;
                case MSG_HANDLE_GET_CODE:
                    handleGetCode();
                    break;
                case MSG_HANDLE_UPDATE_LEFTTIME:
                    handleUpdateTime(msg.getData());
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The profile form is created and added to the activity once; its z-index is set to 2 on every
     * call before OnInfoClick shows it.
     */
    public void toPerfectInfo() {
        if (mPerfectInfoFirstFragment == null) {
            mPerfectInfoFirstFragment = new PerFirstFragment();
            mPerfectInfoFirstFragment.setBackFragment(this);

            FragmentMainActivity.getInstance().addPage2Fragment(mPerfectInfoFirstFragment);
        }

        mPerfectInfoFirstFragment.setZIndex(2);

        OnInfoClick(mPerfectInfoFirstFragment, this);
    }
}
