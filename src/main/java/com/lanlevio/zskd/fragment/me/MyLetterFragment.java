/*
 * Shows a server page in a WebView inside the base fragment's container, carrying the app's
 * session cookies into the WebView. onCreateView builds the content, creates the handler and finds
 * the WebView. Each onFragmentVisible call copies the token and user cookies into CookieManager
 * for the page URL, loads the page, shows the loading indicator and installs a WebViewClient. When
 * a page finishes, the client posts a delayed message that LocalHandler turns into hiding the
 * indicator. On a load error it hides the indicator at once and shows a toast.
 */
package com.lanlevio.zskd.fragment.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class MyLetterFragment extends BaseFragment {
	public String TAG = "MyLetterFragment";
	
	private View mContentView = null;
	private WebView mWebView;
	private String strUrl = null;
	private LocalHandler mHandler = null;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initContent and initView read mRootView and mViewBack, which this class never assigns,
		// so the superclass call has to come first.
		super.onCreateView(inflater, container, savedInstanceState);
		initContent(inflater);
		this.setZIndex(1);
		// The handler must exist before onPageFinished can post to it.
		initService();
		initView();
		return mRootView;
	}

	public void initContent(LayoutInflater inflater) {
		setTitle("我的求职信");
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_webview, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(buttonClickListener);
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		String tokenCookie = VolleyUtil.getInstance().getTokenCookie();
		// Logs only whether a token exists, never the cookie value.
		Log.i("preiviewFragment", "cookies1 loaded: " + (tokenCookie != null));

		strUrl = ApplicationController.SERVER_URL + "/info/myresume.htm";
		// Cookies are written before loadUrl so that the very first request already carries them.
		synCookies(getActivity(), strUrl);
		mWebView.loadUrl(strUrl);
		showLoading();
		// A new client replaces the previous one on every visible call, so callbacks are never
		// doubled.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// The indicator stays up 500 ms after the page reports finished. The Handler was
				// created on the main thread in onCreateView, so hiddenLoading runs there.
				Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
				mHandler.sendMessageDelayed(message,500);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView. Returning true tells the WebView the app
				// handled the navigation itself.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error path hides the indicator right away instead of waiting for the delayed
				// message.
				view.stopLoading();
				hiddenLoading();
				ToastUtilDialog.getInstance().toShowMsg("页面请求失败", getActivity());
			}
		});
	}

	public void initView() {
		mViewLoading = mRootView.findViewById(R.id.loading);
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		
		// Wide viewport plus overview mode fit the page width to the screen. Pinch zoom stays on,
		// but the on-screen zoom buttons are hidden.
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
	}
	
	public void initService() {
		mHandler = new LocalHandler();
	}
	
	public static void synCookies(Context context, String url) {
		String tokenCookie = VolleyUtil.getInstance().getTokenCookie();
		Log.i("preiviewFragment", "cookies1 loaded: " + (tokenCookie != null));
		String userCookie = VolleyUtil.getInstance().getUserCookie();
		
		// createInstance must run before CookieSyncManager.getInstance() below. sync() then pushes
		// the cookies to the WebView's store.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, tokenCookie);
		cookieManager.setCookie(url, userCookie);
		
		CookieSyncManager.getInstance().sync();	
		
		// Reads the cookies back only to log whether any are now set for the URL.
		String existsCookies = cookieManager.getCookie(url);
		Log.i("preiviewFragment", "cookies2 present: " + (existsCookies != null));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same TAG so the page is timed while resumed.
		MobclickAgent.onPageStart(TAG); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); //统计页面
	}


	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mBack:
				// Back returns to whichever fragment was registered through setBackFragment.
				FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				break;
			default:
				break;
			}
		}
	};


	class JavaScriptInterface {
		private Context mContext;

		public JavaScriptInterface(Context c) {
			mContext = c;
		}

	}
	
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY			= 0;

		@Override
		public void handleMessage(Message msg) {
			// Only MSG_HANDLE_DELAY is acted on; any other code falls through to the default
			// Handler.
			switch (msg.what) {
				case MSG_HANDLE_DELAY:
					hiddenLoading();
				break;
			}

			super.handleMessage(msg);
		}

	}


}
