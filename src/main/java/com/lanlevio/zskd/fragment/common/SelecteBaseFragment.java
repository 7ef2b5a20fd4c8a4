/*
 * Base with a filter box. After the base setup, it inflates include_nodata_info as its root and
 * exposes the back view and the edit box. It clears the box whenever the fragment is hidden, so
 * the box starts empty when the fragment is shown again.
 */
package com.lanlevio.zskd.fragment.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.widget.ClearEditText;

public class SelecteBaseFragment extends BaseFragment {

    public String TAG = "SelecteBaseFragment";

    public View mRootView = null;

    Fragment mBackFragment = null;

    public View mViewBack = null;

    /**
     * Not assigned in this class.
     */
    public ListView listView = null;
    //输入框
    public ClearEditText mClearEditText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.include_nodata_info, null);
        mViewBack = mRootView.findViewById(R.id.mBack);
        //输入框
        mClearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);

        return mRootView;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();

        //恢复成默认状态
        if (mClearEditText != null) {
            mClearEditText.setText("");
        }
    }
}
