/*
 * Builds the account-management page: it inflates a themed content layout into the base fragment's
 * container and routes taps on five rows through one click listener. The rows open a sub-page,
 * clear saved search conditions after a confirm dialog, trigger an update check, open a version
 * page, or log out. Logging out clears the JPush tags, blanks six saved preference keys and the
 * stored token, then shows a login fragment. Sub-pages are created once, registered with
 * FragmentMainActivity, and reused on later taps. The logout row is shown only while the
 * application holds a token, and this is checked each time the page becomes visible.
 */
package com.lanlevio.zskd.fragment.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.service.UserService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MyGlFragment extends BaseFragment {
    /**
     * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
     * onPause.
     */
    public String TAG = "MyGlFragment";

    private View mContentView = null;

    private View mBtnExit = null;

    private UserService mUserService = null;

    /**
     * Created on the first logout and reused afterwards, so each later logout shows the same
     * LoginFragment instance again.
     */
    private LoginFragment mLoginFragment = null;

    private View mfeedBack = null;

    private View mClaer = null;

    private View mReputation = null;

    private View mCheckVersion = null;

    private View mVerSionInformation = null;

    private MyFbFragment mMyFbFragment = null;

    private MyVersionFragment mMyVersionFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first because initContent and initView look up views in mRootView.
        super.onCreateView(inflater, container, savedInstanceState);
        setZIndex(1);
        // Order matters: initContent must inflate mContentView before initView searches it for the
        // logout row.
        initService();
        initContent(inflater);
        initView();
        return mRootView;
    }

    public void initContent(LayoutInflater inflater) {
        setTitle("帐号管理");
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        // Wrapping the activity in the weekName style makes views inflated through localInflater
        // take that theme instead of the activity's.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.weekName);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        // The layout is inflated with no parent and then attached to the container by hand on the
        // next line.
        mContentView = localInflater.inflate(R.layout.fragment_perfect_info_second, null);
        container.addView(mContentView);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to whichever fragment was recorded through setBackFragment.
                FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
            }
        });
    }

    public void initView() {
        mfeedBack = mRootView.findViewById(R.id.txtYearLeft);
        mClaer = mRootView.findViewById(R.id.txtYear);
        mBtnExit = mContentView.findViewById(R.id.txt_info_edit);
        mBtnExit.setOnClickListener(btnClickListener);
        mfeedBack.setOnClickListener(btnClickListener);
        mClaer.setOnClickListener(btnClickListener);

        mCheckVersion = mRootView.findViewById(R.id.txtMobileLeft);
        mVerSionInformation = mRootView.findViewById(R.id.txtEmailLeft);
        mCheckVersion.setOnClickListener(btnClickListener);
        mVerSionInformation.setOnClickListener(btnClickListener);
        // mExitView must be set here before onFragmentVisible runs, because that method calls
        // setVisibility on it without a null check.
        mExitView = mRootView.findViewById(R.id.viewEditInfo);
    }

    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each case handles one row; an id not listed here does nothing.
            switch (view.getId()) {
                case R.id.txtYearLeft:
                    // On the first tap the sub-page is created, linked back to this fragment and
                    // registered, and every tap then shows it through OnInfoClick.
                    if (mMyFbFragment == null) {
                        mMyFbFragment = new MyFbFragment();
                        mMyFbFragment.setBackFragment(MyGlFragment.this);
                        FragmentMainActivity.getInstance().addPage2Fragment(mMyFbFragment);
                    }
                    OnInfoClick(mMyFbFragment, MyGlFragment.this);
                    break;
                case R.id.txtYear:
                    new AlertDialog.Builder(mRootView.getContext()).setTitle("清除缓存")
                            .setMessage("确认清除所有本地数据？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the saved conditions for the four category keys
                                    // declared as fields below, and reports success only after all
                                    // four calls return.
                                    mUserService.emptySSCondition(INFO_DW_TYPE);
                                    mUserService.emptySSCondition(INFO_ZW_TYPE);
                                    mUserService.emptySSCondition(INFO_ZPH_TYPE);
                                    mUserService.emptySSCondition(INFO_XJH_TYPE);
                                    String strMsg = "清除成功";
                                    ToastUtil.toShowMsg(strMsg);
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                case R.id.txtEmailLeft:
                    if (mMyVersionFragment == null) {
                        mMyVersionFragment = new MyVersionFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mMyVersionFragment);
                        mMyVersionFragment.setBackFragment(MyGlFragment.this);
                    }
                    OnInfoClick(mMyVersionFragment, MyGlFragment.this);
                    break;
                case R.id.txtMobileLeft:
                    // Stores "true" under "tag" in the checkUpdate preferences before asking
                    // UmengUpdateAgent for an update.
                    setSharePreferenceCheckUpdate("true");
                    UmengUpdateAgent.forceUpdate(getActivity());
                    break;
                case R.id.txt_info_edit:
                    // Logout passes a null alias and an empty tag set to JPush, and the outcome
                    // arrives later in callback.
                    Set<String> tags = new HashSet<String>();
                    JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tags, callback);
                    // Each setter below opens the SmartCenter preferences and commits one key, so
                    // six separate synchronous writes blank the cached user fields.
                    setSharePreferenceFlag("");
                    setSharePreferenceStuNumber("");
                    setSharePreferenceName("");
                    setSharePreferenceSchoolCode("");
                    setSharePreferenceSchoolName("");
                    setSharePreferenceSchoolLogo("");
                    JSONObject user = ApplicationController.getInstance().getUser_2();
                    // The token is blanked and saved through UserService before the in-memory user
                    // and job hunter are set to null and the cookie is invalidated; with no user,
                    // only the preferences and tags are cleared.
                    if (user != null) {
                        JsonUtil.put(user, "strToken", "");
                        mUserService.updateTOKEN(user);
                        ApplicationController.getInstance().setUser(null);
                        ApplicationController.getInstance().setJobHunter(null);
                        VolleyUtil.getInstance().invalidCookie();
                    }

                    // Created with z-index 2 so it is placed above this fragment, which uses 1.
                    if (mLoginFragment == null) {
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
                        mLoginFragment.setBackFragment(MyGlFragment.this);
                        mLoginFragment.setZIndex(2);
                    }
                    OnInfoClick(mLoginFragment, MyGlFragment.this);
                    break;
            }
        }
    };

    /**
     * Only logs the response code and the returned tags, so a failed tag update has no effect on
     * the logout flow.
     */
    TagAliasCallback callback = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String s, Set<String> set) {
            Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);
            Log.i(TAG, "TagAliasCallback tags:" + set);

        }
    };

    public void initService() {
        mUserService = new UserService();
    }

    /**
     * commit writes synchronously, so the flag is stored before forceUpdate runs.
     */
    public void setSharePreferenceCheckUpdate(String tag) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "checkUpdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("tag", tag);
        editor.commit();// 提交修改
    }

    /**
     * This and the five setters after it differ only in the key they write in the SmartCenter
     * file.
     */
    public void setSharePreferenceFlag(String flag) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("flag", flag);
        editor.commit();// 提交修改
    }

    public void setSharePreferenceStuNumber(String stuNumber) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("stuNumber", stuNumber);
        editor.commit();// 提交修改
    }

    public void setSharePreferenceName(String strName) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("strName", strName);
        editor.commit();// 提交修改
    }

    public void setSharePreferenceSchoolCode(String strCode) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("strCode", strCode);
        editor.commit();// 提交修改
    }

    public void setSharePreferenceSchoolName(String strSchoolName) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("strSchoolName", strSchoolName);
        editor.commit();// 提交修改
    }

    public void setSharePreferenceSchoolLogo(String strLogoUrl) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "SmartCenter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString("strLogoUrl", strLogoUrl);
        editor.commit();// 提交修改
    }

    /**
     * Category keys passed to emptySSCondition when the cache is cleared.
     */
    String INFO_DW_TYPE = "Company";
    String INFO_ZW_TYPE = "Position";
    String INFO_ZPH_TYPE = "Jobfair";
    String INFO_XJH_TYPE = "CampusRecr";


    View mExitView = null;

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // The logout row is hidden when there is no token and shown again once a token exists, so
        // it follows login state on every visit.
        if (!ApplicationController.getInstance().hasToken()) {
            mExitView.setVisibility(View.GONE);
        } else {
            mExitView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library can time each visit to this
        // page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
