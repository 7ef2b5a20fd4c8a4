/*
 * Builds the personal menu page and sends each tapped block to its detail page. Each target
 * fragment is created on first use, registered with FragmentMainActivity as a page-2 fragment with
 * this page as its back target, and kept in a field for later taps, which only call OnInfoClick.
 * Blocks 1, 3 and 4 first pass isLogined, which pops a reusable login dialog when there is no
 * token. Block 1 also runs HandleVerifiedTask and opens the info page with the returned count. The
 * exit button's dialog clears push tags, stored preferences, the token, the cached user and the
 * cookies before it sends the user to login.
 */
package com.lanlevio.zskd.fragment.me;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MyFragMent extends BaseFragment implements View.OnClickListener {

    public String TAG = "MyFragMent";
    /**
     * Holds the layout inflated in onCreateView; all block lookups in initView go through it.
     */
    private View mRootView = null;

    private View viewInfo = null;
    private View viewResume = null;
    private View viewLetter = null;
    private View viewCollection = null;
    private View viewRecord = null;
    private View viewNotice = null;
    private View viewfeedBack = null;
    private Button viewExitLogin = null;


    /**
     * Used to save the blanked token when the user logs out.
     */
    private UserService mUserService = null;

    // 页面跳转变量
    private MyInfoFragment mMyInfoOtherFragment = null;
    private MyResumeFragment mMyResumeFragment = null;
    private MyLetterFragment mMyLetterFragment = null;
    private MyFbFragment mMyFbFragment = null;
    private LoginFragment mLoginFragment = null;
    private RecordFragment mRecordFragment = null;
    private SystemNoticeFragment mSystemNoticeFragment = null;
    private CollectionFragment mCollectionFragment = null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_my, null);

        initService();
        initView();



        return mRootView;
    }

    public void initService() {
        mUserService = new UserService();
    }

    public void initView() {
        viewInfo = mRootView.findViewById(R.id.block1);
        viewResume = mRootView.findViewById(R.id.block2);
        viewLetter = mRootView.findViewById(R.id.block3);
        viewRecord = mRootView.findViewById(R.id.block4);
        viewNotice = mRootView.findViewById(R.id.block5);
        viewfeedBack = mRootView.findViewById(R.id.block6);
        viewCollection = mRootView.findViewById(R.id.blockCollection);
        viewExitLogin = (Button) mRootView.findViewById(R.id.btnExitLogin);

        viewInfo.setOnClickListener(this);
        viewResume.setOnClickListener(this);
        viewLetter.setOnClickListener(this);
        viewCollection.setOnClickListener(this);
        viewRecord.setOnClickListener(this);
        viewNotice.setOnClickListener(this);
        viewfeedBack.setOnClickListener(this);
        viewExitLogin.setOnClickListener(this);
    }

    /**
     * Written into the login dialog's text each time showLoginPop runs.
     */
    static  String strTip  = "您需要登录可以继续操作";

    /**
     * Returns whether a token exists; when it doesn't, it also shows the login dialog, so callers
     * just skip their action on false.
     */
    public boolean isLogined() {
        boolean isLogin = true;
        boolean isLogined = ApplicationController.getInstance().hasToken();
        if (!isLogined) {
            isLogin = false;
            // 弹出登录提示
            showLoginPop();
        }

        return isLogin;
    }



    /**
     * Login dialog and its content view, built on the first showLoginPop and reused afterwards;
     * mViewPopup stays null until then.
     */
    AlertDialog dialog = null;
    View mViewPopup = null;

    /**
     * Receives the result of the JPush alias and tag call made on logout, and only logs the
     * response code and the tags.
     */
    TagAliasCallback callback =  new TagAliasCallback(){
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            Log.i(TAG, "TagAliasCallback setresponseCode:"+responseCode);
            Log.i(TAG, "TagAliasCallback tags:"+tags );
        }
    };
    public void showLoginPop() {
        // The first call builds the dialog; later calls only show it again.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            // show() runs before the size and content are set, so the AlertDialog has created its
            // window; the custom layout then replaces its default content.
            dialog.show();

            int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
            // Width is 80% of the screen, truncated by the int cast: 1080 px gives 864, and 1081
            // px gives 864.8, which becomes 864.
            double realWidth = screenWidth * 0.8;
            // Fixed height of 220 dp, converted to pixels for the current screen.
            double realHeight = DensityUtil.dip2px(getActivity(), 220);
            dialog.getWindow().setLayout((int) realWidth, (int) realHeight);
            mViewPopup = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popup_tologin, null);
            dialog.setContentView(mViewPopup);

            View btnToLogin = mViewPopup.findViewById(R.id.btnToLogin);
            View btnCancel = mViewPopup.findViewById(R.id.btnCancel);
            btnToLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // LoginFragment is shared with toLogin, and whichever runs first creates and
                    // registers it.
                    if (mLoginFragment == null) {
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(
                                mLoginFragment);
                        mLoginFragment.setBackFragment(MyFragMent.this);
                    }
                    mLoginFragment.setZIndex(1);
                    OnInfoClick(mLoginFragment, MyFragMent.this);
                    FragmentMainActivity.getInstance().showPage2Fragment(
                            mLoginFragment,MyFragMent.this);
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

        // Runs on both paths, so the tip text is set again whenever the dialog shows.
        TextView txtTip = (TextView) mViewPopup.findViewById(R.id.txtTip);
        txtTip.setText(strTip);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
			// After the login check passes, the verification request decides which count the info
			// page receives.
			case R.id.block1:
				boolean isLogined = isLogined();
				if (isLogined) {
					// 先获取用户是否认证 个人信息
                    new HandleVerifiedTask().execute();
            }
            break;
            // The resume page opens with no login check; its z index is set once, at creation.
            case R.id.block2:
                if (mMyResumeFragment == null) {

                    mMyResumeFragment = new MyResumeFragment();

                    mMyResumeFragment.setZIndex(1);
                    FragmentMainActivity.getInstance().addPage2Fragment(
                            mMyResumeFragment);
                    mMyResumeFragment.setBackFragment(this);
                }

                OnInfoClick(mMyResumeFragment, this);
                break;
            case R.id.block5:
                toSnFragment();
                break;
            case R.id.block3:
                // The letter page is created only after the login check passes.
                if (isLogined()) {
                    if (mMyLetterFragment == null) {

                        mMyLetterFragment = new MyLetterFragment();

                        mMyLetterFragment.setZIndex(1);
                        FragmentMainActivity.getInstance().addPage2Fragment(
                                mMyLetterFragment);
                        mMyLetterFragment.setBackFragment(this);
                    }

                    OnInfoClick(mMyLetterFragment, this);
                }
                break;
            case R.id.blockCollection:
                toCollectionFragment();
                break;
            case R.id.block4:
                // The record page is also gated by login; toRecord handles its creation.
                if (isLogined()) {
                   toRecord();
                }
                break;
            case R.id.block6:
                toFbFragment();
                break;
            // Logging out is confirmed through a dialog before anything is cleared.
            case R.id.btnExitLogin:
                showLoginPopExit();
                break;
        }
    }

    /**
     * Passes strCount through the fragment's arguments: the Bundle is attached once, at creation,
     * and its strCount entry is overwritten on each later call, so the page gets the newest value.
     */
    public void toInfoOther(String strCount) {
        if (mMyInfoOtherFragment == null) {
            mMyInfoOtherFragment = new MyInfoFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(
                    mMyInfoOtherFragment);
            mMyInfoOtherFragment.setBackFragment(this);
            mMyInfoOtherFragment.setArguments(new Bundle());
        }

        mMyInfoOtherFragment.getArguments().putString("strCount", strCount);

        OnInfoClick(mMyInfoOtherFragment, this);
    }

    @Override
    public void onFragmentVisible () {
        super.onFragmentVisible();
        boolean isLogined = ApplicationController.getInstance()
                .hasToken();
        if (!isLogined) {
            viewExitLogin.setVisibility(View.GONE);
        } else {
            viewExitLogin.setVisibility(View.VISIBLE);
            viewExitLogin.setText("退出登录");
        }
    }

    /**
     * The feedback page needs no login; unlike the others, its back fragment is set before it is
     * registered.
     */
    public void toFbFragment() {
        if (mMyFbFragment == null) {
            mMyFbFragment = new MyFbFragment();
            mMyFbFragment.setBackFragment(this);
            FragmentMainActivity.getInstance().addPage2Fragment(mMyFbFragment);
        }
        OnInfoClick(mMyFbFragment, this);
    }

    /**
     * Login entry used after logout; it creates the LoginFragment with z index 1 only if no
     * earlier path has made it.
     */
    public void toLogin() {
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
            mLoginFragment.setBackFragment(this);
            mLoginFragment.setZIndex(1);
        }
        OnInfoClick(mLoginFragment, this);
    }

    public void toRecord() {
        if (mRecordFragment == null) {
            mRecordFragment = new RecordFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(mRecordFragment);
            mRecordFragment.setBackFragment(this);
        }
        OnInfoClick(mRecordFragment, this);
    }

    public void toSnFragment() {
        if (mSystemNoticeFragment == null) {
            mSystemNoticeFragment = new SystemNoticeFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(
                    mSystemNoticeFragment);
            mSystemNoticeFragment.setBackFragment(this);
        }
        OnInfoClick(mSystemNoticeFragment, this);
    }

    public void toCollectionFragment() {
        if (mCollectionFragment == null) {
            mCollectionFragment = new CollectionFragment();
            FragmentMainActivity.getInstance().addPage2Fragment(
                    mCollectionFragment);
            mCollectionFragment.setBackFragment(this);
        }
        OnInfoClick(mCollectionFragment, this);
    }

    /**
     * Blanks the token in the cached user, saves it through UserService, then drops the cached
     * user, job hunter and cookies; toLogin runs even when no user is cached.
     */
    public void exitLogin() {
        JSONObject user = ApplicationController.getInstance().getUser_2();
        if (user != null) {
            JsonUtil.put(user, "strToken", "");

            mUserService.updateTOKEN(user);

            ApplicationController.getInstance().setUser(null);
            ApplicationController.getInstance().setJobHunter(null);
                VolleyUtil.getInstance().invalidCookie();
        }
        toLogin();
    }

    /**
     * Asks the server whether the student's school is verified, off the UI thread, and handles the
     * reply on the UI thread.
     */
    class HandleVerifiedTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String strURL = ApplicationController.SERVER_URL
                    + "/isStudentVerified.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            // The school name comes from the current user record; nothing passed to execute() is
            // used.
            String strSchoolName = JsonUtil.getString(ApplicationController
                    .getInstance().getUser_2(), "strSchoolName");
            mapParams.put("strSchoolName", strSchoolName);
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,
                    mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);

            // A state of 0 with nCount 0 or 1 opens the info page with that count, and other
            // counts do nothing. 99999 is checked before the positive branch, which would
            // otherwise catch it, and shows a network message. Other positive states show
            // RESULT_TEXT, and negative states show a busy message.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");

            if (state == 0) {
                int nCount = JsonUtil.getInt(jsonResult, "nCount");
                Log.e(TAG, String.valueOf(nCount));
                if (nCount == 0) {
                    toInfoOther(String.valueOf(nCount));
                } else if (nCount == 1){
                    toInfoOther(String.valueOf(nCount));
                }

            } else if (state == 99999) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
                        getActivity());
            } else if (state > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
                        getActivity());
            }
        }

    }

    /**
     * Logout dialog and its view, created on the first showLoginPopExit and reused afterwards.
     */
    AlertDialog dialogExit = null;
    View mViewPopupExit = null;
    /**
     * Returns true when there is no token; otherwise it returns false and opens the logout dialog.
     */
    public boolean isExited() {
        boolean isExit = true;
        boolean isLogined = ApplicationController.getInstance().hasToken();
        if (isLogined) {
            isExit = false;
            showLoginPopExit();
        }

        return isExit;
    }
    public void showLoginPopExit() {
        if (dialogExit == null) {
            dialogExit = new AlertDialog.Builder(getActivity()).create();
            dialogExit.show();

            int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
            double realWidth = screenWidth * 0.8;
            // Sized like the login dialog, 80% of screen width, but 162 dp tall.
            double realHeight = DensityUtil.dip2px(getActivity(), 162);
            dialogExit.getWindow().setLayout((int) realWidth, (int) realHeight);
            mViewPopupExit = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popup_toexit, null);
            dialogExit.setContentView(mViewPopupExit);

            View btnToLogin = mViewPopupExit.findViewById(R.id.btnToBack);
            View btnCancel = mViewPopupExit.findViewById(R.id.btnCancel);
            // The confirm button runs the whole logout sequence, then closes the dialog.
            btnToLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The welcome page's timer is stopped only if that page exists.
                    if(FragmentMainActivity.getInstance().getWelcomeFragment() != null) {
                        FragmentMainActivity.getInstance().getWelcomeFragment().stopTimer();
                    }

                    Set<String> tags = new HashSet<>();
                    // Passes a null alias and an empty tag set to JPush for this device; the
                    // callback only logs the outcome.
                    JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tags, callback);
                    // The stored login-related preference values are overwritten with empty
                    // strings.
                    SharedPreferencesUtil.setSharePreferenceFlag(getActivity(), "");
                    SharedPreferencesUtil.setSharePreferenceStuNumber(getActivity(), "");
                    SharedPreferencesUtil.setSharePreferenceName(getActivity(), "");
                    SharedPreferencesUtil.setSharePreferenceSchoolCode(getActivity(), "");
                    SharedPreferencesUtil.setSharePreferenceSchoolName(getActivity(), "");
                    SharedPreferencesUtil.setSharePreferenceSchoolLogo(getActivity(), "");

                   JSONObject user = ApplicationController.getInstance().getUser_2();
                        // Token clearing and the jump to login happen only when a user is cached,
                        // but the dialog closes in either case.
                        if (user != null) {
                            JsonUtil.put(user, "strToken", "");

                            mUserService.updateTOKEN(user);

                            ApplicationController.getInstance().setUser(null);
                            ApplicationController.getInstance().setJobHunter(null);
                            VolleyUtil.getInstance().invalidCookie();
                            // Also stores empty strings for the user and jsonJobHunter entries,
                            // both under ApplicationController.
                            SharedPreferencesUtil.setSharePreference(getActivity(), "", "user",
                                    "ApplicationController");
                            SharedPreferencesUtil.setSharePreference(getActivity(), "", "jsonJobHunter",
                                    "ApplicationController");
                            toLogin();
                        }

                        dialogExit.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogExit.dismiss();
                }
            });
        } else {
            dialogExit.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts under TAG here and ends in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
