/*
 * Header for the edit page. After the base setup, it inflates resume_save_header into
 * BaseFragment's own mRootView, so the inherited setTitle searches this layout. It exposes the
 * back and save views.
 */
package com.lanlevio.zskd.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.widget.ClearEditText;

/**
 * 简历编辑首页
 */
public class ResumEditFragment extends BaseFragment {

    public String TAG = "ResumEditFragment";
    /**
     * Hides BaseFragment's mViewBack; the base copy still holds the view found in fragment_common.
     */
    public View mViewBack = null;
    public View mViewSave = null;

    //输入框
    public ClearEditText clearEditText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(
                R.layout.resume_save_header, null);

        mViewBack = mRootView.findViewById(R.id.mBack);
        mViewSave = mRootView.findViewById(R.id.viewSave);

        return mRootView;
    }
}
