/*
 * Base for the app's fragments. onCreateView inflates the shared fragment_common header, finds the
 * back view and the loading widget, and builds a spinner progress dialog, so the title and dialog
 * helpers here expect onCreateView to have run first. onHiddenChanged routes each show or hide
 * done through the fragment manager to onFragmentVisible or onFragmentHidden, which subclasses
 * override. Page switching goes through the FragmentMainActivity singleton. A separate "loading
 * more" view, supplied by the subclass, is placed inside a RelativeLayout and shown or hidden on
 * demand.
 */
package com.lanlevio.zskd.fragment.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.widget.DurianLoading;

public class BaseFragment extends Fragment {
    public String TAG = "BaseFragment";
    public View mRootView = null;
    public Fragment mBackFragment = null;
    public View mViewBack = null;
    private boolean bReady = false;
    private DurianLoading dialog = null;
    private int mZIndex = 0;
    public boolean isPrepared = false;// BaseFragment是否数据都准备好了

    private String mStrTip = "努力加载中...";

    //加载对话框
    private ProgressDialog mLoadingDialog = null;

    //加载更多view
    public View mViewLoading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass result is overwritten right away by the inflated fragment_common layout,
        // which setTitle and the back view lookup then search.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        //headView
        mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(
                R.layout.fragment_common, null);

        mViewBack = mRootView.findViewById(R.id.mBack);
        // Needs getActivity(), so it must run once the fragment is attached; the dialog is only
        // built here and is shown by showLodingDialog.
        initLoadingDialog();

        dialog = (DurianLoading) mRootView.findViewById(R.id.tel_login_loading_img);
        return mRootView;
    }

    //设置返回按钮的fragment
    public void setBackFragment(Fragment backFragment) {
        mBackFragment = backFragment;
    }

    //获取返回按钮fragment
    public Fragment getBackFragment() {
        return mBackFragment;
    }

    //设置title
    public void setTitle(String strTitle) {
        // Searches whatever layout this class's mRootView holds, so calling it before onCreateView
        // fails with a null pointer.
        TextView txtHeader = (TextView) mRootView.findViewById(R.id.tvTop);
        txtHeader.setText(strTitle);

    }

    public void init() {

    }

    public void setZIndex(int zindex) {
        mZIndex = zindex;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void OnInfoClick(Fragment toShow, Fragment toHide) {
        FragmentMainActivity.getInstance().showPage2Fragment(toShow, toHide);
    }

    //处理fragment的显示与隐藏
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Branches on isVisible(), which also requires the fragment to be added and its view
        // attached, not only on the hidden argument.
        if (isVisible()) {
            //显示
            onFragmentVisible();
            // isPrepared turns true on the first visible transition and nothing in this class
            // resets it.
            if (!isPrepared) {    //这个变量相当于有了数据标志
                isPrepared = true;
            }
        } else {
            //隐藏，如果隐藏后，需要做资源回收，可以不用表明
            onFragmentHidden();
        }
    }

    //fragment显示的时候，执行此函数
    public void onFragmentVisible() {

    }

    //fragment隐藏的时候，执行此函数
    public void onFragmentHidden() {

    }

    public void initLoadingDialog() {
        mLoadingDialog = new ProgressDialog(getActivity());
        mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Uses mStrTip as it stands when onCreateView runs.
        mLoadingDialog.setMessage(mStrTip);

    }

    public void setLoadingDialogTip(String strTip) {
        mStrTip = strTip;
    }

    public void showLodingDialog() {
        // Cancelable is set after show, so the back key can dismiss the spinner.
        mLoadingDialog.show();
        mLoadingDialog.setCancelable(true);
    }

    public void hiddenLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Reads isHidden from the bundle being saved; when it is true, the fragment is hidden
        // through a new committed transaction.
        if (savedInstanceState != null) {
            boolean hidden = savedInstanceState.getBoolean("isHidden");
            if (hidden) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }

    }

    //页面更新标志
    public boolean isReady() {
        return bReady;
    }

    public void setReady() {
        bReady = true;
    }

    public void resetReady() {
        bReady = false;
    }

    //loading more view
    //默认loading view在列表父容器下面
    public void setViewLoading(View viewLoading, int nResId) {
        // Example: setViewLoading(v, R.id.list) places v below the list and adds no above rule.
        setViewLoading(viewLoading, nResId, 0);
    }

    public void setViewLoading(View viewLoading, int nResBelowId, int nResAboveId) {
        mViewLoading = viewLoading;

        // A zero id adds no rule. The view's layout params must be RelativeLayout params, or the
        // cast throws.
        if (nResBelowId != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewLoading.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, nResBelowId);
        }

        if (nResAboveId != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewLoading.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, nResAboveId);
        }

    }

    public void showLoading(BaseAdapter adapter) {
        // Shows the view only when no adapter exists yet; when an adapter is passed, visibility is
        // left unchanged.
        if (adapter == null) {
            mViewLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenLoading(BaseAdapter adapter) {
        // The adapter argument is ignored; the view is hidden in every case.
        mViewLoading.setVisibility(View.GONE);
    }

    public void showLoading() {
        mViewLoading.setVisibility(View.VISIBLE);
    }

    public void hiddenLoading() {
        mViewLoading.setVisibility(View.GONE);
    }
}
