/*
 * Shows a banner's web page in a WebView with a loading indicator, a share button and back
 * navigation. onCreateView inflates the layout, creates the handler and wires the views and
 * WebView settings; onFragmentVisible then reads the URL, title and share text from the arguments,
 * loads the page and installs the page client. The loading indicator is hidden 500 ms after a page
 * finishes, through LocalHandler. Page script can call java2js.openActivity, which is posted to
 * the handler and opens a reused search result fragment with the given keyword.
 */
package com.lanlevio.zskd.welcome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.search.SearchResultInfoFragment;

@SuppressLint( { "JavascriptInterface", "SetJavaScriptEnabled" })
@SuppressWarnings("deprecation")
public class BannerDetailFragment extends BaseFragment {
   
   // Created in initService on the thread running onCreateView, so both the delayed hide-loading
   // message and the JavaScript callbacks run on that thread's looper.
   private LocalHandler mHandler = null;
   private View mViewError = null;
   
   private View btnShare = null;
   WebView mWebView;
   private String strUrl = null;
   private String strTitle = null;
   private String strText = null;
   private String strSharedUrl = null;
   
   private ShareUtil shareUtil = null;
   
   // Created on the first search request and reused afterwards; later requests change only its
   // arguments.
   private SearchResultInfoFragment mSearchResultInfoFragment = null;
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      mRootView = inflater.inflate(R.layout.banner_detail, null);
      // The handler must exist before a page load or a JavaScript call can post to it.
      initService();
      initView();
      shareUtil = new ShareUtil(getActivity());
      return mRootView;
   }
   
   public void initService() {
      mHandler = new LocalHandler();
   }
   
   public void initView() {
      mViewLoading = mRootView.findViewById(R.id.btnAgree);
      mViewBack = mRootView.findViewById(R.id.mBack);
      btnShare = mRootView.findViewById(R.id.mShare);
      btnShare.setOnClickListener(onViewClickListener);
      mViewBack.setOnClickListener(new View.OnClickListener() {
         public void onClick(View mView) {
            // Level 1 goes back through showPage1Fragment and level 2 through
            // showPage2BackFragment with this fragment; any other level leaves the click with no
            // effect.
            if (getZIndex() == 1) {
               FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
            }
            else if (getZIndex() == 2) {
               FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), BannerDetailFragment.this);
            }
         }
      });
      
      mWebView = (WebView) mRootView.findViewById(R.id.webview);
      
      WebSettings settings = mWebView.getSettings();
      // A wide viewport together with overview mode lays the page out at its own width and then
      // zooms out to fit the screen.
      settings.setUseWideViewPort(true);
      // 打开页面时，自适应屏幕，缩放页面
      mWebView.getSettings().setSupportZoom(true);
      mWebView.getSettings().setBuiltInZoomControls(true);
      // 打开页面时， 自适应屏幕
      settings.setLoadWithOverviewMode(true);
      // Pinch zoom stays available while the on-screen zoom buttons are hidden.
      mWebView.getSettings().setDisplayZoomControls(false);
      settings.setJavaScriptEnabled(true);
      mWebView.setDownloadListener(new MyWebViewDownLoadListener());
      // Page script reaches JavaScriptObject under the name java2js, for example
      // java2js.openActivity(name, keyword).
      mWebView.addJavascriptInterface(new JavaScriptObject(), "java2js");
   }
   
   private class MyWebViewDownLoadListener implements DownloadListener {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
         long contentLength) {
         // Downloads are not done in the WebView; the URL is handed to whatever app answers
         // ACTION_VIEW for it.
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(intent);
      }
   }
   
   @Override
   public void onFragmentVisible() {
      super.onFragmentVisible();
      // Read on every show, so the same instance can display a different banner each time it
      // becomes visible.
      strSharedUrl = getArguments().getString("strSharedUrl");
      strTitle = getArguments().getString("strTitle");
      strText = getArguments().getString("strText");
      strUrl = getArguments().getString("strUrl");
      
      setTitle(strTitle);
      showLoading();
      
      mWebView.loadUrl(strUrl);
      // Each show installs a fresh client, replacing the one from the previous show.
      mWebView.setWebViewClient(new WebViewClient() {
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
            // The indicator is hidden 500 ms after the page reports finished, rather than at once.
            mHandler.sendMessageDelayed(msg, 500);
         }
         
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the link keeps navigation inside this WebView instead
            // of an outside browser.
            view.loadUrl(url);
            return true;
         }
         
         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops loading and hides the indicator.
            view.stopLoading();
            hiddenLoading();
            ToastUtil.toShowMsg("页面请求失败");
         }
      });
   }
   
   @Override
   public void onFragmentHidden() {
      super.onFragmentHidden();
      if (mViewError != null) {
         mViewError.setVisibility(View.GONE);
      }
   }

   public void toShare(){
      // Shares strSharedUrl, which may differ from the loaded strUrl.
      shareUtil.toShareOther(strSharedUrl, strTitle, strText);
   }
   
   class LocalHandler extends Handler {
      
      public static final int MSG_HANDLE_DELAY = 0;
      
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case MSG_HANDLE_DELAY:
               hiddenLoading();
               break;
            default:
               break;
         }
      }
   }
   
   class JavaScriptObject {
      @JavascriptInterface
      public void openActivity(String strActivity, final String strKeyword) {
         // Bridge methods are called on a WebView background thread; posting moves the fragment
         // switch onto the handler's thread.
         mHandler.post(new Runnable() {
            public void run() {
               toSearchResult(strKeyword);
            }
         });
      }
   }
   
   public void toSearchResult(String strKeyword){
      // On first use the fragment is registered as a page-2 fragment whose back target is this
      // fragment.
      if (mSearchResultInfoFragment == null) {
         mSearchResultInfoFragment = new SearchResultInfoFragment();
         mSearchResultInfoFragment.setBackFragment(this);
         FragmentMainActivity.getInstance().addPage2Fragment(mSearchResultInfoFragment);
         mSearchResultInfoFragment.setArguments(new Bundle());
      }
      // Clearing first leaves only the new keyword in the reused arguments.
      mSearchResultInfoFragment.getArguments().clear();
      mSearchResultInfoFragment.getArguments().putString("strKeyword", strKeyword);
      OnInfoClick(mSearchResultInfoFragment, this);
   }
   
   View.OnClickListener onViewClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         switch (v.getId()) {
            // Only the share button is registered with this listener.
            case R.id.mShare:
               toShare();
               break;
            
         }
      }
   };
}
