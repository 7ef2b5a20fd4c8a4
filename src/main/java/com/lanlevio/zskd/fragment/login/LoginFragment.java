/*
 * Drives a login screen: the click listener checks the two fields on the UI thread, hashes the
 * password with MD5 and queues a login event on a worker thread. The worker posts the credentials
 * to the server. On success it stores the user, job-hunter and school data in the application
 * controller and shared preferences, registers push tags and fetches the binding state. It then
 * posts one message to a handler, whose handleLogin closes the progress dialog and opens the
 * welcome page or the profile-completion page. The worker and the handler share the isHasSchool
 * flag, which steers that last step.
 */
package com.lanlevio.zskd.fragment.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.MD5Util;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.service.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

	public String TAG = "LoginFragment";
	
	private EditText edtLoginId = null;
	private EditText edtPassword = null;
	
	private TextView mTxtForget = null;
	private TextView mTxtRegister = null;
	
	private Button btnLogin = null;
	
	private ProgressDialog mProgressDialog = null;

	private LocalThread mThread = null;
	private UserService mUserService = null;
	private LocalHandler mHandler = null;
	private RegisterFragment mRegisterFragment=null;
	private ForgotFragment mForgotFragment=null;
	private ResumeService mResumeService=null;
	private PerFirstFragment mPerfectInfoFirstFragment=null;
	/**
	 * Set to false on the worker thread when the job-hunter record has no school name; handleLogin
	 * then skips the response checks, opens profile completion and sets it back to true for the
	 * next attempt.
	 */
	private Boolean isHasSchool = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_login, null);
		// Services come first so the worker thread is already running before any listener wired in
		// initView can queue a login.
		initService();
		initView();
		return mRootView;
	}
	
	public void initView(){
		this.edtLoginId = (EditText) mRootView.findViewById(R.id.edtLoginId);
		this.edtPassword = (EditText) mRootView.findViewById(R.id.edtPassword);


		this.btnLogin = (Button) mRootView.findViewById(R.id.btnLogin);
		this.btnLogin.setOnClickListener(onCLKListnerLogin);
		
		this.mTxtForget = (TextView) mRootView.findViewById(R.id.txtForget);
		mTxtForget.setOnClickListener(onCLKListnerForget);
		
		this.mTxtRegister = (TextView) mRootView.findViewById(R.id.txtRegister);
		mTxtRegister.setOnClickListener(onCLKListnerRegister);

		this.mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("登录中，请稍后");
		this.mProgressDialog.setCancelable(false);
		this.mViewBack.setVisibility(View.GONE);
		this.mViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a z-index of 2 the back fragment is shown through the page-2 path together
				// with this fragment; any other value uses the page-1 path.
				if(getZIndex()==2){
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(),LoginFragment.this);
				}
				else{
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				}
			}
		});
	}
	
	public void initService() {
		this.mResumeService=new ResumeService();
		this.mUserService = new UserService();
		// The login listener queues Bundles on this thread with addEvent, and threadProc
		// dispatches each one by its ACTION value.
		this.mThread = new LocalThread();
		mThread.start();
		// A Handler built with no arguments binds to the looper of the thread that creates it,
		// here the UI thread running onCreateView, so handleLogin runs where it may touch views.
		mHandler = new LocalHandler();
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// Both fields are cleared each time the fragment becomes visible, so a returning user
		// never sees the last credentials typed.
		if(edtLoginId.length()!=0){
			edtLoginId.setText("");
		}
		if(edtPassword.length()!=0){
			edtPassword.setText("");
		}
	}
	/**
	 * Returns 0 when both fields are filled, 1 when the login id is empty and 2 when only the
	 * password is empty; with both empty the id is checked first, so the result is 1.
	 */
	private int checkLoginInfo() {
		int nCode = 0;
		String strLoginId = edtLoginId.getText().toString();
		String strPassword = edtPassword.getText().toString();
		if (strLoginId.length() == 0) {
			nCode = 1;// 用户名不能为空
		} else if (strPassword.length() == 0) {
			nCode = 2;// 密码不能为空
		} 
		return nCode;
	}
	/**
	 * Any code other than 1 or 2 leaves the message empty, and it is still passed to toShowMsg.
	 */
	private void showErrorMsg(int nCode) {
		String strMsg = "";
		switch (nCode) {
		case 1: {
			strMsg = "请输入用户名";
		}
			break;
		case 2: {
			strMsg = "请输入密码";
		}
			break;
		}
		ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
	}
	/**
	 * Runs on the worker thread and blocks on each request in turn; every path ends by sending
	 * MSG_HANDLE_LOGIN to the handler.
	 */
	private void onLogin(Bundle event) {
        //登录
		String strLoginId = event.getString("loginId");
		// This value is already the MD5 hex string made by the click listener, so it is sent
		// without further hashing.
		String hexPassword = event.getString("password");

		JSONObject jsonResult=new JSONObject();
        String loginURL = ApplicationController.SERVER_URL+"/login.m";
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("strMobile", strLoginId);
        params.put("strPassword",hexPassword);
        jsonResult=VolleyUtil.getInstance().sendRequest(loginURL,params);

        JSONObject jsonBind=null;
		// Only NSTATE 0 stores session data; any other state goes straight to the message, and
		// handleLogin picks the error text for it.
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState==0) {

			String lUserId = JsonUtil.getString(jsonResult, "lUserId");
			String strToken=JsonUtil.getString(jsonResult, "strToken");
			
	    	JSONObject jsonUser=new JSONObject();
	    	JsonUtil.put(jsonUser, "lUserId", lUserId);
	    	JsonUtil.put(jsonUser, "strToken", strToken);
	    	
	    	// A minimal user holding only the id and token is saved and set first; the full record
	    	// read back from mUserService then replaces it in the controller.
	    	mUserService.updateUserInfo(jsonUser);
	    	ApplicationController.getInstance().setUser(jsonUser);
			//保存登录信息
	        JSONObject user=mUserService.getUser(lUserId);
	        ApplicationController.getInstance().setUser(user);
	        
	        JSONObject jsonResult2=mResumeService.getJobHunter();
	        // A null job-hunter result skips the profile and school steps, but push tags and the
	        // binding check still run.
	        if(jsonResult2!=null){
				JSONObject jsonJobHunter=JsonUtil.getJSONOBject(jsonResult2,"cdoItem");
	        	//1保存简历信息
				if(jsonJobHunter==null){
					ToastUtilDialog.getInstance().toShowMsg("用户信息异常，请稍后重试", getActivity());
					// This message carries no data, so handleLogin finds no strJsonResult and
					// returns after closing the dialog, unless isHasSchool is false.
					mHandler.sendEmptyMessage(LocalHandler.MSG_HANDLE_LOGIN);
					return;
				}
				mUserService.updateBaseInfo(jsonJobHunter);
		        JSONObject user1=mUserService.getUser(lUserId);
		        ApplicationController.getInstance().setUser(user1);
				ApplicationController.getInstance().setJobHunter(jsonJobHunter);
				//2保存json字符串到xml文件
				String strUser = user1.toString();
				String strJsonJobHunter=jsonJobHunter.toString();
				SharedPreferencesUtil.setSharePreference(getActivity(),"user",strUser,"ApplicationController");
				SharedPreferencesUtil.setSharePreference(getActivity(), "jsonJobHunter", strJsonJobHunter, "ApplicationController");
				//3.获取学校配置
				String strSchoolName=JsonUtil.getString(jsonJobHunter, "strSchoolName");
				SharedPreferencesUtil.setSharePreference(getActivity(),"strSchoolName",strSchoolName,"ApplicationController");
				// A non-empty school name triggers a blocking school-config fetch; an empty one
				// marks the login for profile completion.
				if(!StringUtil.isEmpty(strSchoolName)){
					getSchoolByName(strSchoolName);
				}else{
					isHasSchool=false;
				}
	        }
			Set<String> tags = new HashSet<String>();
			// Tags are the trimmed school name from the login response, when present, and the
			// trimmed login id; callback only logs the result.
			String strSchoolName = JsonUtil.getString(jsonResult, "strSchoolName");
			if (strSchoolName != null) {
				tags.add(strSchoolName.trim());
			}
			tags.add(strLoginId.trim());
			JPushInterface.setAliasAndTags(getActivity()
					.getApplicationContext(), null, tags, callback);
			// The binding state is fetched only after a successful login and is added to the
			// message only when it is not null.
			jsonBind=	mResumeService.getIsBind();
		}
		
		Message msg = mHandler.obtainMessage();
		msg.what = LocalHandler.MSG_HANDLE_LOGIN;
        Bundle data = new Bundle();
        data.putString("strJsonResult", jsonResult.toString());
        if(jsonBind!=null){
        	data.putString("bind", jsonBind.toString());
        }
        msg.setData(data);
        mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the UI thread; the dialog is closed first so that it never stays open, whichever
	 * branch follows.
	 */
	private void handleLogin(Bundle data) {
		mProgressDialog.dismiss();
		mProgressDialog.setProgress(0);
		if(!isHasSchool){
			toPerfectInfo();
			isHasSchool=true;
		}else{
			String strJSON = data.getString("strJsonResult");
			if(strJSON==null)
				return;
			JSONObject jsonResult = JsonUtil.newJSON(strJSON);
			String strBind=data.getString("bind");
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			if (nState ==0) {
				// The binding response's NSTATE is compared as the string "0"; any other value
				// shows a toast and stops without changing the page.
				JSONObject jsonBind=JsonUtil.newJSON(strBind);
				if(!JsonUtil.getString(jsonBind, "NSTATE").equals("0")){
					ToastUtilDialog.getInstance().toShowMsg("请求绑定信息失败...", getActivity());
					return;
				}
				
				// "1" opens the welcome page and "0" opens profile completion; any other value
				// opens neither, but the keyboard is still hidden.
				String strBindCode=JsonUtil.getString(jsonBind, "nBind");//0：没绑定 1：绑定
				SharedPreferencesUtil.setSharePreference(getActivity(),"bindCode",strBindCode,"LoginFragment");
				if(strBindCode.equals("1")){
					FragmentMainActivity.getInstance().showWelcome();
				}
				if(strBindCode.equals("0")){
					toPerfectInfo();
				}
				//收起软键盘
				InputMethodManager imm2=(InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(edtLoginId.getWindowToken(), 0); //强制隐藏键盘	
				imm2.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0); //强制隐藏键盘	
			}else if(nState==1 || nState==404){
				String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
				ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
			}else{
				ApplicationController.showDataError(nState, getActivity());
			}
		}
	}
	
	private void handleUpdateProcess(Bundle data) {
		// The progress is always set to 5, whatever the Bundle holds.
		int nProgress = 5;
		mProgressDialog.setProgress(nProgress);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start here and the page end in onPause both use TAG, so the analytics timing
		// pairs up.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	class LocalHandler extends Handler {

		public static final int MSG_HANDLE_LOGIN = 0;
		public static final int MSG_HANDLE_UPDATE_PROCESS = 1;
		/**
		 * handleMessage dispatches only the first two codes; any other code, this one included,
		 * reaches only the base handleMessage.
		 */
		public static final int MSG_GET_HUNTER = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLE_LOGIN: {
				handleLogin(msg.getData());
			}
				break;
			case MSG_HANDLE_UPDATE_PROCESS: {
				handleUpdateProcess(msg.getData());
			}
			}
			super.handleMessage(msg);
		}

	}

	class LocalThread extends ThreadExt {
		public static final int ACTION_ON_LOGIN = 0;

		@Override
		public void threadProc(Bundle event) {
			// Bundle.getInt returns 0 for a missing key, so an event without an ACTION also counts
			// as ACTION_ON_LOGIN.
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_ON_LOGIN: {
				onLogin(event);
			}
				break;
			}
		}
	}
	
	View.OnClickListener onCLKListnerLogin=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//注销
			JSONObject user= ApplicationController.getInstance().getUser_2();
			if(user!=null){
				JsonUtil.put(user, "strToken", "");
				mUserService.updateTOKEN(user);
				ApplicationController.getInstance().setUser(null);
				ApplicationController.getInstance().setJobHunter(null);
				VolleyUtil.getInstance().invalidCookie();
			}
			int nCode = checkLoginInfo();
			if (nCode != 0) {
				showErrorMsg(nCode);
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.setProgress(0);
				mProgressDialog.show();
				String loginId = edtLoginId.getText().toString();
				String password = edtPassword.getText().toString();
				// Only the MD5 hex of the password leaves the UI thread and goes to the server.
				String hexPassword = MD5Util.md5_hex(password);

				Bundle event = new Bundle();
				event.putInt("ACTION", LocalThread.ACTION_ON_LOGIN);
				event.putString("loginId", loginId);
				event.putString("password", hexPassword);
				mThread.addEvent(event);
			}
		}
	};
	
	TagAliasCallback callback = new TagAliasCallback() {

		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);
			Log.i(TAG, "TagAliasCallback setresponseCode:" + tags);
		}
	};
	
	View.OnClickListener onCLKListnerForget=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The forgot-password page is created and registered only on the first click, with
			// this fragment as its back target, and is reused after that.
			if(mForgotFragment==null){
				mForgotFragment=new ForgotFragment();
				mForgotFragment.setBackFragment(LoginFragment.this);
				FragmentMainActivity.getInstance().addPage2Fragment(mForgotFragment);
			}
			OnInfoClick(mForgotFragment,LoginFragment.this);
		}
	};
	
	View.OnClickListener onCLKListnerRegister=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The register page is created and registered once in the same way, then reused.
			if(mRegisterFragment==null){
				mRegisterFragment=new RegisterFragment();
				mRegisterFragment.setBackFragment(LoginFragment.this);
				FragmentMainActivity.getInstance().addPage2Fragment(mRegisterFragment);
			}
			OnInfoClick(mRegisterFragment,LoginFragment.this);
		}
	};

	/**
	 * Called on the worker thread from onLogin; on NSTATE 0 the cdoItem is saved as the school
	 * config, and any other state goes to showDataError.
	 */
	protected JSONObject getSchoolByName(String strSchoolName) {
		JSONObject jsonResult=new JSONObject();
        String loginURL = ApplicationController.SERVER_URL+"/getSchoolByName.m";
        HashMap<String,String> mapParams = new HashMap<String,String>();
        mapParams.put("strSchoolName", strSchoolName);
        jsonResult=VolleyUtil.getInstance().sendRequest(loginURL,mapParams);

		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState == 0) {
			JSONObject jsonSchool=JsonUtil.getJSONOBject(jsonResult, "cdoItem");
			if(jsonSchool!=null){
				SchoolConfigSp.getInstance().setSchoolConfig(jsonSchool);
			}
		}
		else{
			ApplicationController.showDataError(nState,getActivity());
		}
		return jsonResult;
	
	}
	/**
	 * The profile-completion page is created and registered once; its z-index is set to 2 on every
	 * call before it is shown, and this fragment is its back target.
	 */
	public void toPerfectInfo(){
		if(mPerfectInfoFirstFragment==null){
			mPerfectInfoFirstFragment=new PerFirstFragment();
			mPerfectInfoFirstFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mPerfectInfoFirstFragment);
		}
		mPerfectInfoFirstFragment.setZIndex(2);
		OnInfoClick(mPerfectInfoFirstFragment,LoginFragment.this);
	}
}
