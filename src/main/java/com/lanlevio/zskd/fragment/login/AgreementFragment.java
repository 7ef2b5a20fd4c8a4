/*
 * Shows a bundled HTML page from the app's assets in a WebView, titled as the user agreement and
 * privacy terms, with a back button. onCreateView lets the base class run first, then initContent
 * inflates the web view layout into the base layout's container and wires the back button. Showing
 * the page starts an analytics page record under TAG.
 */
package com.lanlevio.zskd.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class AgreementFragment extends BaseFragment{
	static final String DETAIL_URL = "file:///android_asset/xieyi.html";
	public String TAG = "AgreementFragment";
	View mContentView = null;
	WebView mWebView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// initContent reads mRootView, which this class never assigns, so it relies on this base
		// call having set it.
		super.onCreateView(inflater, container, savedInstanceState);
		setZIndex(2);
		initContent(inflater);
		setTitle("用户协议与隐私条款");
		return mRootView;
	}
	
	/**初始化内容控件
	 * @param inflater
	 */
	public void initContent(LayoutInflater inflater){
		//初始化内容view
		LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview, null);
		container.addView(mContentView);
		mViewBack = (View)mRootView.findViewById(R.id.mBack);
		
		mViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back swaps to the fragment from getBackFragment, passing this fragment as the
				// one being left.
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), AgreementFragment.this);
			}
		});
		mWebView = (WebView) mContentView.findViewById(R.id.webview);
		mWebView
			.getSettings()
			.setJavaScriptEnabled(true);
		
		mWebView.loadUrl(DETAIL_URL);
	}

	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
	}
	public void onFragmentHidden() {
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	/**
	 * 线程
	 */
	class LocalThread extends ThreadExt {
		public static final int 	ACTION_GET_DATA 			= 0;
		public static final int 	ACTION_ADD_ATTENTION 		= 1;
		
		@Override
		public void threadProc(Bundle event) {
			int nAction = event.getInt("ACTION");
			switch(nAction){
				case ACTION_ADD_ATTENTION:{
				}break;
			}
		}
	}
}
