/*
 * Header with a search box. It inflates cityheader in place of the base layout, but still runs the
 * base onCreateView for the loading dialog, and wires a search button, a cancel button and an
 * Enter key handler on the edit box. Tapping search focuses the box, hides the search button and
 * toggles the keyboard; cancel clears the box, shows the button and hides the keyboard. Hiding the
 * fragment resets the box. Resume and pause report page start and end to MobclickAgent under this
 * class's TAG.
 */
package com.lanlevio.zskd.fragment.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

/**
 * 带搜索框的城市选择界面
 */
public class CityBaseFragment extends BaseFragment {

    public String TAG = "CityBaseFragment";
    /**
     * These fields hide BaseFragment's fields of the same name. BaseFragment's own methods keep
     * reading the base copies, which is why setTitle is overridden below to search this class's
     * mRootView.
     */
    public View mRootView = null;
    Fragment mBackFragment = null;
    public View mViewBack = null;
    private View mViewSearch = null;
    private View mViewCancel = null;
    public ClearEditText clearEditText = null;
    public View mNoLimit = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call still runs so the loading dialog and base fields get set up; its returned
        // view is then discarded.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(
                R.layout.cityheader, null);
        mViewBack = mRootView.findViewById(R.id.mBack);
        mNoLimit = mRootView.findViewById(R.id.txtNoLimit);
        //搜索框
        mViewSearch = mRootView.findViewById(R.id.search1);
        clearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);

        clearEditText.setOnKeyListener(onKeyListener);
        //取消键
        mViewCancel = mRootView.findViewById(R.id.btnCancel);


        mViewSearch.setOnClickListener(viewOnClickListener);
        mViewCancel.setOnClickListener(viewOnClickListener);
        return mRootView;
    }

    View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //搜索
                case R.id.search1:
                    // Both focusable flags are set before requestFocus so the box can take focus
                    // in touch mode.
                    clearEditText.setFocusable(true);
                    clearEditText.setFocusableInTouchMode(true);
                    clearEditText.requestFocus();
                    mViewSearch.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;

                //取消搜索
                case R.id.btnCancel:
                    // Clearing the text and showing the search button again returns the header to
                    // its idle state.
                    clearEditText.setText("");
                    mViewSearch.setVisibility(View.VISIBLE);
                    InputMethodManager imm1 = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm1.hideSoftInputFromWindow(clearEditText.getWindowToken(), 0);
                    break;
            }
        }
    };

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-up of Enter is handled, and it is consumed; every other event returns
            // false so the edit box processes it normally.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                return false;
            }
            return true;
        }

    };

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
        // The null check covers a hide that comes before onCreateView; mViewSearch is set in the
        // same method, so it is non-null whenever clearEditText is.
        if (clearEditText != null) {
            clearEditText.setText("");
            mViewSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String strTitle) {
        TextView txtHeader = (TextView) mRootView.findViewById(R.id.tvTop);
        txtHeader.setText(strTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause; both use CityBaseFragment's own TAG field.
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
