/*
 * Password-reset screen where the user enters a mobile number, a new password and an SMS code.
 * Taps are checked on the UI thread and then queued as Bundle events on LocalThread, which makes
 * blocking HTTP calls through VolleyUtil. Results come back to the main thread as messages to
 * LocalHandler. VerifyCodeThread drives the countdown on the code button by sending tick messages
 * to the same handler. initService must run before initView, and both must run before any tap or
 * visibility change, since those paths use the threads, the handler and the views.
 */
package com.lanlevio.zskd.fragment.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.MD5Util;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.codeThread.VerifyCodeThread;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class ForgotFragment extends BaseFragment {
	
	/**
	 * Also used as the analytics page name in onResume and onPause.
	 */
	public String TAG = "ForgotFragment";
	private EditText edtMobileNO = null;
	private EditText edtPassword = null;
	private EditText edtCode = null;
	private ProgressDialog mProgressDialog = null;
	private View btnReset = null;
	private TextView btnCode = null;
	private LocalHandler mHandler;
	private VerifyCodeThread mVerifyCodeThread = null;
	private LocalThread mThread = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setZIndex(2);
		// This replaces the root view with this screen's layout, so initView must run after it to
		// find its views.
		mRootView = inflater.inflate(R.layout.fragment_forgot, null);
		initService();
		initView();
		return mRootView;
	}
	/*初始化页面*/
	public void initContent(LayoutInflater inflater){
		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), ForgotFragment.this);
			}
		});
	}
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// 清空输入框
		if(this.edtMobileNO.length() != 0) {
			this.edtMobileNO.setText("");
		}
		if (this.edtPassword.length() != 0) {
			this.edtPassword.setText("");
		}
		if (this.edtCode.length() != 0) {
			this.edtCode.setText("");
		}
		resetCode();
	}
	public void onFragmentHidden() {
		super.onFragmentHidden();
		// When hidden, the shared activity window is set back to the adjust mask for soft input.
		FragmentMainActivity.getInstance().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
	}
	
	/*初始化服务*/
	public void initService(){
		//初始化线程
		mThread = new LocalThread();
		// The worker is started before any click can queue an event for it.
		mThread.start();
		//初始化消息接收器
		mHandler = new LocalHandler();
		//初始化验证码线程
		mVerifyCodeThread = new VerifyCodeThread();
		// mHandler must exist before setHandler, so each tick reaches handleUpdateTime on the main
		// thread.
		mVerifyCodeThread.setMsgWhat(LocalHandler.MSG_HANDLE_UPDATE_LEFTTIME);
		mVerifyCodeThread.setHandler(mHandler);
		mVerifyCodeThread.start();
	}
	public void initView(){
		this.edtMobileNO = (EditText)mRootView.findViewById(R.id.edtMobileNO);
		this.edtPassword = (EditText)mRootView.findViewById(R.id.edtPassword);
		this.edtCode = (EditText) mRootView.findViewById(R.id.edtCode);
		this.mProgressDialog = new ProgressDialog(getActivity());
		this.btnReset = mRootView.findViewById(R.id.btnReset);
		this.btnReset.setOnClickListener(this.onCLKListenerReset);
		this.btnCode = (TextView) mRootView.findViewById(R.id.btnCode);
		this.btnCode.setOnClickListener(this.onCLKListenerCode);
		
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mProgressDialog.setMessage("请稍后...");
		this.mProgressDialog.setCancelable(false);
		mViewBack = (View)mRootView.findViewById(R.id.mBack);
		
		mViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), ForgotFragment.this);
			}
		});
	}
	View.OnClickListener onCLKListenerReset = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetCode();
			// 0 means all three fields are filled; 1 to 3 picks the message for the first empty
			// one.
			int nCode = checkValidation();
			if(nCode != 0){
				showErrorMsg(nCode);
			}
			else{				
				// The isShowing check stops a second tap from queuing a duplicate reset. The
				// dialog can't be cancelled and is dismissed only in handleValidateMobile.
				if(!mProgressDialog.isShowing()){
					mProgressDialog.setProgress(0);
					mProgressDialog.show();
					Bundle event = new Bundle();
					event.putInt("ACTION", LocalThread.ACTION_ON_RESET_PWD);
					mThread.addEvent(event);
				}
			}	
		}	
	};
	View.OnClickListener onCLKListenerCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while the countdown runs, so no new code can be requested until it
			// ends.
			if(!mVerifyCodeThread.isRunning()) {
				int nCode = checkVerifyCode();
				if(nCode != 0){
					showErrorMsg(nCode);
				}
				else{
					//显示在倒计时之前
					Message msg = new Message();
					msg.what = LocalHandler.MSG_HANDLE_GET_CODE;
					mHandler.sendMessage(msg);
					Bundle event = new Bundle();
					event.putInt("ACTION", LocalThread.ACTION_ON_GET_CODE);
					event.putString("strMobile", edtMobileNO.getText().toString());
					mThread.addEvent(event);
				}
			}
		}
	};
	/*重置密码*/
	private void onResetPwd(Bundle event){
		String strMobile = edtMobileNO.getText().toString();
		String strPassword = edtPassword.getText().toString();
		strPassword = MD5Util.md5_hex(strPassword);
		String strCode = edtCode.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("strMobile", strMobile);
		params.put("strPassword", strPassword);
		params.put("strCode", strCode);
		String url = ApplicationController.SERVER_URL + "/forgetPassword.m";	
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, params);
		int state = JsonUtil.getInt(jsonResult, "NSTATE");
		if(state == 0){
			Log.i(TAG, "重置密码成功");
		}			
		Message msg = new Message();
		msg.what = LocalHandler.MSG_HANDLE_VALIDATE_MOBILE;
		Bundle data = new Bundle();
		data.putInt("NSTATE", state);
		data.putString("postData", jsonResult.toString());
		msg.setData(data);	
		mHandler.sendMessage(msg);
	}
	/*检验手机号和密码是否输入了*/
	private int checkValidation(){
		int nCode = 0;
		String strLoginId = edtMobileNO.getText().toString();
		String strPassword = edtPassword.getText().toString();
		String strCode = edtCode.getText().toString();
		if(strLoginId.length() == 0){
			nCode = 1;
		}else if(strPassword.length() == 0){
			nCode = 2;
		}else if(strCode.length() == 0){
			nCode = 3;
		}
		return nCode;
	}
	/*检验验证码前手机号是否存在 */
	private int checkVerifyCode(){
		int nCode = 0;
		String strLoginId = edtMobileNO.getText().toString();
		if(strLoginId.length() == 0){
			nCode = 1;
		}
		return nCode;
	}
	private void showErrorMsg(int nCode){
		String strMsg = "";
		switch(nCode){
		case 1:
			strMsg = "请填写手机号";
			break;
		case 2:
			strMsg = "请填写密码";
			break;
		case 3:
			strMsg = "请填写验证码";
			break;
		}
		ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
	}
	/**
	 * 获取验证码网络请求
	 * @param event
	 */
	private void onGetCode(Bundle event) {
		String mobile = event.getString("strMobile");
		String url = ApplicationController.SERVER_URL + "/sendAuthCode.m";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("strMobile", mobile);
		params.put("TYPE", "2");
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(url, params);
		int state = JsonUtil.getInt(jsonResult, "NSTATE");
		Log.i("state", state + "");
	}
	
	/**
	 * 处理获取验证码
	 */
	private void handleGetCode() {
		mVerifyCodeThread.toUpdateLeftTime();
	}
	
	/**
	 * Asks the countdown to stop, then spins on the calling thread until isRunning turns false,
	 * and only then restores the button label.
	 */
	public void resetCode(){
		mVerifyCodeThread.stopTime();
		while (mVerifyCodeThread.isRunning())
		{
			if(!mVerifyCodeThread.isRunning())
			{
				break;
			}
		}
		btnCode.setText("获取验证码");
	}
	
	/**
	 * 处理验证结果
	 * @param data
	 */
	private void handleValidateMobile(Bundle data){
		int state = data.getInt("NSTATE");
		String strFirst = (String) this.edtMobileNO.getText().toString()
				.subSequence(0, 1);
		mProgressDialog.dismiss();
		if (state == 0) {
			ToastUtilDialog.getInstance().toShowMsg("重置密码成功", getActivity());
			FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), ForgotFragment.this);
		} else if (this.edtMobileNO.length() == 11 && strFirst.equals("1")) {
			ToastUtilDialog.getInstance().toShowMsg("重置密码失败，请重新输入或检查网络。。",
					getActivity());
		} else {
			ToastUtilDialog.getInstance().toShowMsg("输入的手机号格式不正确",
					getActivity());
		}
	}
	
	/**
	 * 处理更新验证码时间
	 * @param data
	 */
	private void handleUpdateTime(Bundle data) {
		// A leftTime of 0 ends the countdown and restores the label. A leftTime of 45 shows
		// "45秒后重新获取".
		int leftTime = data.getInt("leftTime");
		if (leftTime == 0) {
			resetCode();
		} else {
			String text = leftTime + "秒后重新获取";
			btnCode.setText(text);
		}
	}
	
	class LocalThread extends ThreadExt {
		public static final int ACTION_ON_RESET_PWD = 0;
		public static final int ACTION_ON_GET_CODE = 1;
		/**
		 * No case in threadProc handles this action, so such events are dropped.
		 */
		public static final int ACTION_ON_UPDATE_TEXT = 2;
		
		@Override
		public void threadProc(Bundle event) {
			int nAction = event.getInt("ACTION");
			switch (nAction) {
			case ACTION_ON_RESET_PWD:
				onResetPwd(event);
				break;
			case ACTION_ON_GET_CODE:
				onGetCode(event);
				break;
			}
		}
	}
	
	/**
	 * Built with no Looper argument inside onCreateView, so it binds to the main thread and its
	 * handlers may touch views.
	 */
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_VALIDATE_MOBILE = 0;
		public static final int MSG_HANDLE_GET_CODE = 1;
		public static final int MSG_HANDLE_UPDATE_LEFTTIME = 2;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HANDLE_VALIDATE_MOBILE:
				handleValidateMobile(msg.getData());
				break;
			case MSG_HANDLE_GET_CODE:
				handleGetCode();
				break;
			case MSG_HANDLE_UPDATE_LEFTTIME:
				handleUpdateTime(msg.getData());
				break;
			}

		}

	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	/**
	 * Ends the analytics page that onResume started under the same TAG.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
