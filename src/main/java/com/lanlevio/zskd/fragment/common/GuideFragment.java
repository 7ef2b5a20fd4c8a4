/*
 * Guide pager: a ViewPager with one inflated page for each drawable in alImgRes. Dragging past the
 * last page leaves the guide. With no stored token, it opens the login fragment and asks the
 * activity to hide the guide; otherwise it goes to the main page. isScrolling, set from the scroll
 * state, tells a user drag apart from the pager settling on its own.
 */
package com.lanlevio.zskd.fragment.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlevio.mobile.util.ImgUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.ViewPagerAdapter;
import com.lanlevio.zskd.fragment.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragment {

    public String TAG = "GuideFragment";

    View mRootView = null;

    ViewPager mViewPager = null;

    ViewPagerAdapter mPagerAdapter = null;
    List<View> mViewList = null;
    List<String> mTitleList = null;

    /**
     * Sets the page count; the last index of this array is the one that triggers leaving the
     * guide.
     */
    int[] alImgRes = {R.drawable.guide0, R.drawable.guide1, R.drawable.guide2};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base call still builds the base layout and loading dialog; this class keeps
        // fragment_guide in its own mRootView field.
        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_guide, null);
        initView();
        return mRootView;
    }

    public void initView() {
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        View viewPagerView = null;

        int nLength = alImgRes.length;

        mViewList = new ArrayList<View>(nLength);
        // Stays empty; it is only handed to the adapter.
        mTitleList = new ArrayList<String>(nLength);


        for (int i = 0; i < alImgRes.length; i++) {
            viewPagerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_guide, null, false);
            mViewList.add(viewPagerView);

            //set image
            ImageView img = (ImageView) viewPagerView.findViewById(R.id.img);
            ImgUtil.setImageSrc(img, getActivity().getResources(), alImgRes[i], getActivity());
        }

        mPagerAdapter = new ViewPagerAdapter(mViewList, mTitleList);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(onPageChangeListener);

    }

    //标志用户是否是划页面了
    boolean isScrolling = false;

    public LoginFragment mLoginFragment = null;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example with three images: a drag on page 2 that reports offset 0 and 0 pixels means
            // the user pulled beyond the last page, because there is nothing further to scroll.
            if (position == alImgRes.length - 1 && positionOffset == 0 && positionOffsetPixels == 0 && isScrolling) {
                //表示显示到最后一页，再次点击滑动，执行跳转动作

                //判断手机是否登录，直接进入主页面
                if (!ApplicationController.getInstance().hasToken()) {
                    // Created and registered with the activity only once; later triggers reuse the
                    // same instance.
                    if (mLoginFragment == null) {
                        mLoginFragment = new LoginFragment();
                        FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
                    }

                    OnInfoClick(mLoginFragment, GuideFragment.this);
                    FragmentMainActivity.getInstance().hideGuide(GuideFragment.this);
                } else {

                    showMain();
                }

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is ViewPager's dragging state; the idle and settling states clear the flag.
            if (state == 1) {
                //表示正在被划动
                isScrolling = true;
            } else {
                isScrolling = false;
            }
        }
    };

    public void showMain() {
        FragmentMainActivity.getInstance().showMain(GuideFragment.this);
    }

}
