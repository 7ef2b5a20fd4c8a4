/*
 * Header with an input box. It runs the base setup, then inflates dataheader as its own root and
 * finds the back view, the cancel view and the edit box. An Enter key-up on the box is consumed
 * and toggles the soft keyboard.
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

public class DataBaseFragment extends BaseFragment {
    public String TAG = "DataBaseFragment";

    /**
     * Hides BaseFragment's mRootView, so setTitle is overridden to search dataheader for tvTop.
     */
    public View mRootView = null;

    Fragment mBackFragment = null;

    public View mViewBack = null;

    //取消键
    public View mViewCancel = null;

    public ClearEditText clearEditText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.dataheader, null);
        mViewBack = mRootView.findViewById(R.id.mBack);

        //输入框
        clearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);

        clearEditText.setOnKeyListener(onKeyListener);

        //取消键
        mViewCancel = mRootView.findViewById(R.id.btnCancel);

        return mRootView;
    }

    View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Other keys, and the key-down of Enter, return false and are left to the edit box.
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
    public void setTitle(String strTitle) {
        TextView txtHeader = (TextView) mRootView.findViewById(R.id.tvTop);
        txtHeader.setText(strTitle);
    }
}
