/*
 * A recruitment-detail screen that loads a job page in a WebView, lets the user share it, and lets
 * the user apply with one of their uploaded resumes. Network work runs on a LocalThread worker,
 * which posts each JSON result as a string back to LocalHandler on the UI thread. The apply flow
 * goes: apply button, then a login check, then fetching the resume list, then a resume-picker
 * dialog, then a profile check, then sending the resume, with each step queued only after the
 * previous reply arrives. The item-click listener sets selectedResume and mResumeList, and the
 * worker later reads both.
 */
package com.lanlevio.zskd.welcome.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.resume.ResumeListAdapter;
import com.lanlevio.zskd.http.service.ResumeService;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class InfoDetailFragment extends BaseFragment {
	
	// Configured once in initView; each time the fragment becomes visible, onFragmentVisible
	// points it at strUrl again.
	WebView mWebView;
	// Created in initService on the thread running onCreateView, so its messages are handled on
	// the UI thread.
	private LocalHandler mHandler = null;
	
	private View mViewError = null;
	private View btnShare = null;
	// Each of these comes from the fragment arguments in onFragmentVisible, so they change each
	// time the fragment is shown.
	private String strUrl = null;
	private String strTitle = null;
	private String strText = null;
	private String strSharedUrl = null;
	// JSON text for the position, which getStringJsonData reshapes into the jaPosition parameter
	// for sending.
	private String strData = null;
	// Layout flag read from the arguments: "isEmpty" hides the bottom view, "notEmpty" shows it,
	// and any other value leaves the layout unchanged.
	private String strEmail = null;
	private ShareUtil shareUtil = null;
	private View mViewTd = null;
	private View mViewBottom = null;
	
	// Started in initService; every apply, check and send request is queued onto this single
	// worker, so those requests run one at a time.
	private LocalThread mThread = null;
	private LoginFragment mLoginFragment = null;
	private ResumeService mResumeService = null;
    // Filled by handleGetResumeList and passed to the adapter each time showResumeFilePop builds
    // the picker.
    private JSONArray mResumeList = null; 
    
    
    /**
	 * 简历投递选择Dialog
	 */
	WelcomeDetailDailog dialogResume = null;
	// Spinner shown while the profile check and the send are in flight; every failure path
	// dismisses it and resets its progress to 0.
	private ProgressDialog mProgressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = inflater.inflate(R.layout.list_resume_practice_item, null);
		setTitle("招聘信息详情");
		
		initService();
		initView();
		shareUtil = new ShareUtil(getActivity());
		return mRootView;
	}
	
	
	
	// The worker must be started here before any click can call addEvent on it; the handler must
	// exist before the worker posts replies.
	public void initService(){
		mResumeService = new ResumeService();
		mHandler = new LocalHandler();
		mThread = new LocalThread();
		mThread.start();
	}
	
	public void initView(){
		
		// Built once and reused for every submission; it is not cancelable, so only a handler
		// reply or a missing-selection path closes it.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        mProgressDialog.setMessage("投递中，请稍后");  
        mProgressDialog.setCancelable(false);
		
		mViewTd = mRootView.findViewById(R.id.img_add_email);
		mViewBottom = mRootView.findViewById(R.id.txtRegister);
		mViewTd.setOnClickListener(onViewClickListener);
		mViewLoading = mRootView.findViewById(R.id.btnAgree);
		
		mViewBack = mRootView.findViewById(R.id.mBack);
		btnShare = mRootView.findViewById(R.id.mShare);
		btnShare.setOnClickListener(onViewClickListener);
		
		// zIndex 1 returns through the page-1 container and zIndex 2 through the page-2 back
		// transition; any other zIndex makes the button do nothing.
		mViewBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (getZIndex() == 1){
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				} else if (getZIndex() == 2){
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), InfoDetailFragment.this);
				}
			}
		});
		
		/* 加载html，设置 */
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        mWebView.getSettings().setSupportZoom(true); // 支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebView.getSettings().setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		
		// Downloads are not handled in the WebView itself; they go to MyWebViewDownLoadListener.
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		
		
	}
	
	@Override
	public void onFragmentVisible(){
		super.onFragmentVisible();
		
		// getArguments() must be non-null and must contain strEmail, because strEmail.equals is
		// called on it directly.
		strSharedUrl = getArguments().getString("strSharedUrl");
		strTitle = getArguments().getString("strTitle");
		strText = getArguments().getString("strText");
		strUrl = getArguments().getString("strUrl");
		strData = getArguments().getString("data");
		strEmail = getArguments().getString("strEmail");
		
		if (strEmail.equals("isEmpty")){
			mViewBottom.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// No bottom margin here because the bottom view is hidden, so the page can take the
			// freed space.
			lp.setMargins(0, 0, 0, 0);
			mWebView.setLayoutParams(lp);			
		} else if (strEmail.equals("notEmpty")){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// A 40-pixel bottom margin keeps the page clear of the bottom view shown on the next
			// line; setMargins takes pixels, not dp.
			lp.setMargins(0, 0, 0, 40);
			mWebView.setLayoutParams(lp);
			mViewBottom.setVisibility(View.VISIBLE);
		}
		// The loading view stays up until either the delayed MSG_HANDLE_DELAY message or
		// onReceivedError hides it.
		showLoading();
		mWebView.loadUrl(strUrl);
		mWebView.setWebViewClient(new WebViewClient() {  
			public void onPageFinished(WebView mWebView, String strUrl) {  
                super.onPageFinished(mWebView, strUrl);  
                // Hiding the loader 500 ms after the page finishes gives the page time to render
                // before it is revealed.
                Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
                mHandler.sendMessageDelayed(message, 500);
            }
			
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {  
		        // Loading every link in this same WebView and returning true keeps navigation
		        // inside the fragment instead of opening a browser.
		        mWebView.loadUrl(strUrl);  
		        return true;  
		    }
		    
		    public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
			    view.stopLoading();
				hiddenLoading();
				ToastUtil.toShowMsg("页面请求失败");
			}
		});
	}
	
	@Override
	public void onFragmentHidden(){
		super.onFragmentHidden();
		// The null check is needed because initView never assigns mViewError.
		if(mViewError != null){
			mViewError.setVisibility(View.GONE);
		}
	}
	
	public void toLoadDefautWeb(){
		mViewError.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener onViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.mShare:
				toShare();
				break;
				
			// The apply flow starts only if the position JSON can be built; a null result shows a
			// toast instead.
			case R.id.img_add_email:
				String strJaData = getStringJsonData();
				if(strJaData == null){
					ToastUtil.toShowMsg("职位信息不正确，请稍后重试");
				} else {
					toApplyPosition();
				}
				break;
			}
		}
	};
	
	private class MyWebViewDownLoadListener implements DownloadListener {  
        @Override  
        public void onDownloadStart(String url, String userAgent,  String contentDisposition, String mimetype, long contentLength) {  
            // The download URL is handed to whatever app handles ACTION_VIEW for it, usually a
            // browser, which then performs the download.
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);  
        }  
    }
	
	public void toShare() {
		shareUtil.toShareOther(strSharedUrl, strTitle, strText);
	}
	
	public void toApplyPosition(){
		// Without a token the user is sent to log in first; with one, the resume list is fetched
		// on the worker and the reply continues in handleGetResumeList.
		boolean bHasToken = ApplicationController.getInstance().hasToken();
		if(!bHasToken){
			showLoginPop(getActivity().getApplicationContext());
		} else {
			Bundle event = new Bundle();
			event.putInt("ACTION", LocalThread.ACTION_APPLY_POSITION);
			mThread.addEvent(event);
		}
	}
	
	AlertDialog dialog = null;
	View mViewPopup = null;
	View mViewPopupResume = null;
	ListView listViewResume = null;
	ResumeListAdapter resumeAdapter = null;
	
	// Maps a row view id to the JSON key the ResumeListAdapter shows in it; here edtPosition shows
	// strResumeName.
	HashMap<Integer, String> itemLayoutMap = new HashMap<Integer, String>();
	static String strTip = "您需要登录可以继续操作";
	EditText edtEmail;
	EditText edtPosition;
	EditText edtSubject;
	// The dialog is built once and later calls only show it again. It is shown before setLayout so
	// that its window is sized after creation. Width is 80% of the screen, for example 1080 px
	// becomes 864 px, and height is 220 dp converted to pixels.
	public void showLoginPop(Context context){
		if(dialog == null){
			dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
			double realWidth = (double) screenWidth * (double)0.8; 
			double realHeight = DensityUtil.dip2px(context, 220);
			dialog.getWindow().setLayout((int)realWidth, (int)realHeight);
			mViewPopup = LayoutInflater.from(context).inflate(2130903175, null);
			dialog.setContentView(mViewPopup);
			View btnToLogin = mViewPopup.findViewById(R.id.umeng_update_content);
			View btnCancel = mViewPopup.findViewById(R.id.btnCancel);
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The LoginFragment is created and registered with the activity only on the
					// first tap. Later taps reuse it, with this fragment as its back target at
					// zIndex 2.
					if(mLoginFragment == null){
						mLoginFragment = new LoginFragment();
						FragmentMainActivity.getInstance().addPage2Fragment(mLoginFragment);
						mLoginFragment.setBackFragment(InfoDetailFragment.this);
						mLoginFragment.setZIndex(2);
					}
					OnInfoClick(mLoginFragment, InfoDetailFragment.this);
					FragmentMainActivity.getInstance().showPage2Fragment(
							mLoginFragment, InfoDetailFragment.this);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					dialog.dismiss();
				}
			});
		} else {
			dialog.show();
		}
		// The tip text is set on every call, on both the first-build path and the reuse path.
		TextView txtTip = (TextView) mViewPopup.findViewById(R.id.btnCommen);
		txtTip.setText(strTip);
	}
	
	// A new dialog and a new adapter are built on every call from the current mResumeList, so the
	// list always shows the latest fetch. The activity window is dimmed to alpha 0.6 while the
	// dialog is open, and the dismiss listener restores it to 1.
	public void showResumeFilePop(){
		
		itemLayoutMap.put(R.id.edtPosition, "strResumeName");
		
		dialogResume = new WelcomeDetailDailog(getActivity(), 2131099669); 
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.6f;
		getActivity().getWindow().setAttributes(lp);
		
		dialogResume.show(); 
		
		int screenWidth = DensityUtil.getScreenWidthPx(getActivity());
		double realWidth = (double) screenWidth * (double)0.8; 
		double realHeight = (double) screenWidth * (double)0.8; 

		Window dialogWindow = dialogResume.getWindow(); 
		dialogWindow.setGravity(Gravity.CENTER); 
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
		// The height is fixed at 240 dp converted to pixels. The width is 80% of the screen width,
		// for example 720 px becomes 576 px.
		p.height = (int)(p.height = DensityUtil.dip2px(getActivity().getApplicationContext(), 240));
		p.width = (int)realWidth; 
		dialogWindow.setAttributes(p); 
		mViewPopupResume = LayoutInflater.from(getActivity().getApplicationContext()).inflate(2130903171, null);
		mViewPopupResume = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2130903171, null); 
		listViewResume = (ListView) mViewPopupResume.findViewById(R.id.umeng_common_notification);
		listViewResume.setOnItemClickListener(onItemClickListener);
		resumeAdapter = new ResumeListAdapter(getActivity(), mResumeList);
		resumeAdapter.setMapLayout(itemLayoutMap);
		listViewResume.setAdapter(resumeAdapter);
		dialogResume.setContentView(mViewPopupResume);
		View btn1 = mViewPopupResume.findViewById(R.id.umeng_common_title);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The isShowing guard makes repeated taps do nothing while a check or send is in
				// flight, so only one chain is queued at a time.
				if(!mProgressDialog.isShowing()){
					mProgressDialog.setProgress(0);
					mProgressDialog.show();
					toCheckPerfect();
				}
			}
		});
		dialogResume.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}
	// Index of the checked row, or -1 when none is checked; it is kept in step with
	// selectedResume.
	private int checkPosition = -1;
	JSONObject selectedResume = null;
	// Tapping the checked row again clears the selection; tapping another row moves it. For
	// example, tapping row 2 checks it, tapping 2 again gives -1 and null, and tapping 3 then
	// checks 3.
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position == checkPosition){
				resumeAdapter.setCheckItem(-1);
				checkPosition = -1; 
				selectedResume = null;
			} else {
				checkPosition = position;
				selectedResume = (JSONObject)listViewResume.getAdapter().getItem(position);
				resumeAdapter.setCheckItem(position);
			}
		}
		
	};
	
	
	
	class LocalHandler extends Handler {
		/**
		 * The message codes are separate from LocalThread's action codes; each code carries the
		 * worker's JSON reply under "strJsonResult".
		 */
		public static final int MSG_HANDLE_DELAY = 0;
		public static final int MSG_GET_RESUME_LIST = 1;
		public static final int MSG_HANDLE_CHECK_PERFECT = 2;
		public static final int MSG_HANDLE_SEND_RESUME = 3;

		/**
		 * Runs on the UI thread and turns each worker reply into UI changes by dispatching on
		 * msg.what.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_HANDLE_DELAY:
				hiddenLoading();
				break;

			case MSG_GET_RESUME_LIST:
				Bundle retData = msg.getData();
				handleGetResumeList(retData);
				break;
				
			case MSG_HANDLE_CHECK_PERFECT:
				Bundle retData2 = msg.getData();
				handleCheckPerfect(retData2);
				break;
				
			case MSG_HANDLE_SEND_RESUME:
				Bundle retData3 = msg.getData();
				handleSendResume(retData3);
				break;

			}
		}
	}
	
	/**
	 * 简历处理
	 */
	class LocalThread extends ThreadExt {
		/**
		 * Each queued Bundle carries its action under "ACTION"; unknown values fall through the
		 * switch and are ignored.
		 */
		public static final int ACTION_SEND_RESUME = 0;
		public static final int ACTION_APPLY_POSITION = 1;
		public static final int ACTION_CHECK_PERFECT = 3;

		/**
		 * Runs the blocking service call for each action off the UI thread; results return only
		 * through mHandler.
		 */
		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
				case ACTION_APPLY_POSITION:
					getResumeList();
					break;
				case ACTION_CHECK_PERFECT:
					checkPerfect();
					break;
				case ACTION_SEND_RESUME:
					sendResume(event);
					break;
			}
		}
	}
	
	// An NSTATE of 0 means the reply carries LIST. An empty list gives a toast instead of a
	// picker, and any other state goes to the app's shared error display.
	public void handleGetResumeList(Bundle retData){
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState == 0) {
			mResumeList = JsonUtil.getJSONArray(jsonResult, "LIST");
			if(mResumeList.length() > 0){
				showResumeFilePop();
			} else {
				ToastUtil.toShowMsg("没有简历，请先前往简历界面上传简历");
			}
		} else {
			ApplicationController.showDataError(nState);
		}
	}
	
	// Queued from the picker's submit button after the progress dialog is shown; its reply reaches
	// handleCheckPerfect.
	public void toCheckPerfect(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_CHECK_PERFECT);
		mThread.addEvent(event);
	}
	
	// Queued only from handleCheckPerfect when the check returns state 0, so a resume is sent only
	// after a passing check.
	public void toSendResume(){
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_SEND_RESUME);
		mThread.addEvent(event);
	}
	
	// Runs on the worker. The reply is turned into a string so it can travel in the message
	// Bundle.
	public void getResumeList(){
		JSONObject jsonResult = mResumeService.getResumeFileList();
		Bundle retData = new Bundle();
		retData.putString("strJsonResult", jsonResult.toString());
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_GET_RESUME_LIST);
		msg.setData(retData);
		mHandler.sendMessage(msg);
	}
	
	// Runs on the worker and asks the server for the checkStudentInfo result with no parameters,
	// then posts the reply to the handler.
	public void checkPerfect(){
		JSONObject json = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL + "/checkStudentInfo.m";
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL);
		
		Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_CHECK_PERFECT);
		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	// Reads selectedResume, which the UI thread sets from the item-click listener. With no
	// selection it stops the flow before any request is made.
	public void sendResume(Bundle event){
		
		if(selectedResume == null){
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			ToastUtil.toShowMsg("请先选择简历");
		} else {
			// The resume's lId becomes lResumeId; the position array from getStringJsonData
			// becomes jaPosition.
			String id = JsonUtil.getString(selectedResume, "lId");

			JSONObject json = new JSONObject();
			String loginURL = ApplicationController.SERVER_URL + "/sendResume.m";
			HashMap<String, String> params = new HashMap<String, String>();
			String strJaData = getStringJsonData();
			params.put("lResumeId", id);
			params.put("jaPosition", strJaData);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);
			
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_SEND_RESUME);
			Bundle data = new Bundle();
			data.putString("strJsonResult", jsonResult.toString());
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 返回封装好的Json数据
	 */
	public String getStringJsonData(){
		// Builds a one-element array from strData. It copies strEmail, lComId and strTitle under
		// their own names, and renames strCompanyName to strComName and lId to lPositionId. For
		// example, {"lId":"7","strCompanyName":"A"} gives
		// [{..,"strComName":"A","lPositionId":"7",..}]. The locals strEmail and strTitle hide the
		// fields of the same names.
		JSONArray jaJsondata = new JSONArray();
		
		JSONObject jsonItem = JsonUtil.newJSON(strData);
		JSONObject jsonItemData = new JSONObject();
		String strJsonData;
    	
    	String strEmail = JsonUtil.getString(jsonItem, "strEmail");
    	String lComId = JsonUtil.getString(jsonItem, "lComId");
    	String strComName = JsonUtil.getString(jsonItem, "strCompanyName");
    	String lPositionId = JsonUtil.getString(jsonItem, "lId");
    	String strTitle = JsonUtil.getString(jsonItem, "strTitle");
    	
    	JsonUtil.put(jsonItemData, "strEmail", strEmail);
    	JsonUtil.put(jsonItemData, "lComId", lComId);
    	JsonUtil.put(jsonItemData, "strComName", strComName);
    	JsonUtil.put(jsonItemData, "lPositionId", lPositionId);
    	JsonUtil.put(jsonItemData, "strTitle", strTitle);
    	
    	jaJsondata.put(jsonItemData);
    	
    	if (jaJsondata.length() == 0){
        	strJsonData = null;
        } else {
        	strJsonData = jaJsondata.toString();
        }
    	
    	return strJsonData;
	}
	
	// State 0 moves on to the send. State 99999 shows a fixed network toast. A positive state
	// shows the server's RESULT_TEXT, and a negative state shows a fixed busy toast. Each non-zero
	// state also closes the spinner. A null reply string changes nothing and leaves the spinner
	// showing.
	private void handleCheckPerfect(Bundle data){
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if(state == 0){
				toSendResume();
			} else if (state == 99999){
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtil.toShowMsg("网络异常，请稍候重试...");
			} else if (state > 0){
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtil.toShowMsg(strMsg);
			} else {
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
				ToastUtil.toShowMsg("服务器繁忙，请稍候重试...");
			}
		}
	}
	
	private void handleSendResume(Bundle data){
		// The spinner and the picker close first, whatever the result, so even a failed send
		// returns the user to the detail page.
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
		dialogResume.dismiss();
		String strJSON = data.getString("strJsonResult");
		if (strJSON != null) {
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			int state = JsonUtil.getInt(jsonResult, "NSTATE");
			if(state == 0){
				ToastUtil.toShowMsg("投递成功");
			} else {
				ApplicationController.showDataError(state);
			}
		}
	}

}
