/*
 * Shows a preview in a WebView, either a server page for a record id or a PDF built from a path
 * and file name. onCreateView inflates the layout and binds the view, and each time the fragment
 * becomes visible onFragmentVisible reads its arguments and loads one of the two URLs. Before each
 * load, synCookies copies the token and user cookies into the WebView cookie store. Hiding the
 * fragment blanks the page, and onResume and onPause report page start and end to MobclickAgent.
 */
package com.lanlevio.zskd.fragment.resume;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class PreviewFragment extends BaseFragment {
	public static final String previewUrl = ApplicationController.SERVER_URL
			+ "/show.htm";

	public String TAG = "PreviewFragment";
	private View mContentView = null;
	private WebView mWebView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Runs first because initContent looks up the container inside mRootView.
		super.onCreateView(inflater, container, savedInstanceState);
		// initContent must come before initView, which finds the WebView inside mContentView.
		initContent(inflater);
		initView();
		return mRootView;
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();

		String strId = this.getArguments().getString("lId");
		String path = this.getArguments().getString("path");
		// Removing path means a later visibility falls back to loadData with lId, unless a caller
		// puts path in again.
		this.getArguments().remove("path");
		String strFileName = this.getArguments().getString("strFileName");
		if(path != null){
			loadDataFj(path,strFileName);
		}else{
			loadData(strId);
		}

	}

	@Override
	public void onFragmentHidden() {
		super.onFragmentHidden();
		if(mWebView != null){
			// Loading an empty document clears the previous preview, so it is not briefly shown on
			// the next visit.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
	}

	public void initContent(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.viewpager_preview, null);
		LinearLayout container = (LinearLayout) mRootView
				.findViewById(R.id.container);
		container.addView(mContentView);
	}

	public void initView() {
		mWebView = (WebView) mContentView.findViewById(R.id.webview);

		this.mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentMainActivity.getInstance().showPage2Fragment(
						getBackFragment(), PreviewFragment.this);
			}
		});

	}

	public void loadData(String strId) {
		// For example, id 42 gives previewUrl + "?lId=42".
		String url = previewUrl + "?lId=" + strId;
		Log.i("preiviewFragment", "url:" + url);
		// Cookies are set for this exact URL before loading, so the WebView request carries the
		// session.
		synCookies(this.getActivity(), url);
		mWebView.loadUrl(url);
	}
	public void loadDataFj(String path, String strFileName) {
		// path is concatenated as is, so it must already end with its separator; path "docs/" and
		// name "cv" give "docs/cv.pdf".
		String url = path + strFileName + ".pdf";
		Log.i("preiviewFragment", "url:" + url);
		synCookies(this.getActivity(), url);
		mWebView.loadUrl(url);
	}

	/**
	 * 同步一下cookie
	 */
	public static void synCookies(Context context, String url) {
		String cookies1 = VolleyUtil.getInstance().getTokenCookie();
		Log.i("preiviewFragment","cookies1:"+(cookies1 != null));

		String cookies = VolleyUtil.getInstance().getUserCookie();

		// createInstance must run before the getInstance call used below for sync.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, cookies1);
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
		String newCookie = cookieManager.getCookie(url);
		// Logs only whether a cookie now exists for the URL, not its value.
		Log.i("preiviewFragment","cookies2:"+(newCookie != null));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same TAG.
		MobclickAgent.onPageEnd(TAG);
	}
}
