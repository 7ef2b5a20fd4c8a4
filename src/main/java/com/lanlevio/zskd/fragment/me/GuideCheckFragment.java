/*
 * Shows a remote page in an embedded WebView inside the BaseFragment shell, titled 生源核对.
 * onCreateView must run before onFragmentVisible, because it creates the LocalHandler and the
 * configured WebView that the later method uses. Each onFragmentVisible call loads the "url2"
 * argument behind the loading dialog. A new WebViewClient then hides the dialog 50 ms after the
 * page finishes, by posting to LocalHandler. Hiding runs the page's clearData() script, and resume
 * and pause bracket an analytics page view named by TAG.
 */
package com.lanlevio.zskd.fragment.me;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class GuideCheckFragment extends BaseFragment{
	public String TAG="GuideCheckFragment";
	View mContentView = null;
	WebView mWebView;

	private String strUrl;
	private LocalHandler mHandler = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initService();
        setZIndex(2);
        initContent(inflater);
        setTitle("生源核对");
        return mRootView;
    }

	public void initService() {
		// Made with no Looper argument inside onCreateView, so it binds to the UI thread's looper
		// and hiddenLoadingDialog later runs on that thread.
		mHandler = new LocalHandler();
	}

    public void initContent(LayoutInflater inflater) {
        LinearLayout container = (LinearLayout)mRootView.findViewById(R.id.container);
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate( R.layout.fragment_webview, null);
        container.addView(mContentView);

        mViewBack = mRootView.findViewById(R.id.mBack);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(),GuideCheckFragment.this);
            }
        });

        // Found through mRootView only because mContentView was just added to the container;
        // before that addView the WebView is not a descendant of mRootView.
        mWebView = (WebView) mRootView.findViewById(R.id.webview);
        //自适应屏幕
        WebSettings mWebSettings = mWebView.getSettings();
        // Wide viewport with overview mode lays the page out at its own width, then zooms out to
        // fit the screen; pinch zoom stays on while the zoom buttons are hidden.
        mWebSettings.setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Back with page history is consumed; the matching ACTION_UP
                // and Back with no history return false and are left to normal handling.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
                    {
                        mWebView.goBack(); // goBack()表示返回WebView的上一页面
                        return true;
                    }
                }
                return false;
            }

        });
    }

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
        Log.e("ZMQYFragment", "onFragmentVisible");
        Bundle args = getArguments();
        // The arguments must carry a "url2" string; if getArguments() returns null this line
        // throws NullPointerException.
        strUrl=args.getString("url2");
        showLodingDialog();
        mWebView.loadUrl(strUrl);
        // Each onFragmentVisible call installs a fresh client, replacing the one set the previous
        // time.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView mWebView, String strUrl) {
                super.onPageFinished(mWebView, strUrl);
                android.os.Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
                //页面加载完成后延迟50毫秒再隐藏加载对话框
                mHandler.sendMessageDelayed(message,50);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
                // Keeps every followed link inside this WebView: the link is loaded here, and
                // returning true tells the WebView the host handled it.
                mWebView.loadUrl(strUrl);
                return true;
            }
        });
	}

	@Override
	public void onFragmentHidden() {
		Log.e("ZMQYFragment", "onFragmentHidden");
		if (mWebView != null) {
            String strJavascript = "javascript:clearData()";
            mWebView.loadUrl(strJavascript);
        }
	}

    class LocalHandler extends Handler {
        public static final int MSG_HANDLE_DELAY = 0;

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HANDLE_DELAY:
                    hiddenLoadingDialog();
                    break;
                default:
                    break;
            }

        }

    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
