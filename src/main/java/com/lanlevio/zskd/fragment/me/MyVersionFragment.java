/*
 * Shows the app name followed by the installed version name in a text view, under a version title.
 * The back button returns to the previous fragment. onCreateView inflates the content before
 * initView looks up the text view, and getVersion falls back to a fixed string if package info
 * cannot be read.
 */
package com.lanlevio.zskd.fragment.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;

public class MyVersionFragment extends BaseFragment {

    private View mContentView = null;
    private TextView txtVersion = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initContent(inflater);
        setZIndex(2);
        initView();

        return mRootView;
    }

    public void initContent(LayoutInflater inflater){
        setTitle(getString(R.string.version_information));

        LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);

        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.include_nodata_record, null);

        container.addView(mContentView);

        mViewBack.setOnClickListener(buttonClickListener);
    }

    public void initView(){
        txtVersion = (TextView)mContentView.findViewById(R.id.viewLetter);
        txtVersion.setText(getVersion());
    }

    /**
     * Joins app_name and versionName with no separator, so a name followed by version 2.1 reads as
     * the name directly followed by 2.1. Any exception while reading package info returns
     * can_not_find_version_name instead.
     */
    public String getVersion() {
        String s;
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            s= getString(R.string.app_name)+version;
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            s=getString(R.string.can_not_find_version_name);
            return s;
        }
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Only the back button's id is handled. It hands showPage2Fragment the back target and
            // this fragment.
            switch (v.getId()) {
                case R.id.mBack:{
                    FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), MyVersionFragment.this);
                    break;
                }
                default: {
                    break;
                }
            }

        }
    };
}
