/*
 * Edits the self-description part of a resume: the current text arrives in the "strDesc" argument,
 * pre-fills an EditText whose length counter is capped at 200, and is posted to the server on
 * save. Saving trims the input, rejects empty text locally, and otherwise runs UpdateDescTask,
 * which shows a non-cancelable spinner and sends the text with type "5" to updateResumeInfo. The
 * task reads the "return" object of the response: code 0 reports success and navigates back,
 * positive codes show the server's message, and anything else shows a generic error.
 */
package com.lanlevio.zskd.fragment.resume;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.mobile.util.EditTextUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.ResumEditFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 简历个人描述编辑
 *
 */
public class DescEditFragment extends ResumEditFragment {

	public static final String TAG = "DescEditFragment";
	
	/**
	 * Sent as the "type" request parameter with every save.
	 */
	private static final String updateType = "5";
	
	private View mContentView = null;
	private EditText edtInput = null;
	private TextView txtInputCount = null; 
	
	/**
	 * Character limit handed to EditTextUtil.setCount together with the counter TextView.
	 */
	private int intWordLimit = 200;
	private String strDesc = null;
	
	private ProgressDialog mProgressDialog = null;
	
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), DescEditFragment.this);
					break;
				case R.id.viewSave:
					saveData();
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initContent();
		initService();
		initView();
		return this.mRootView;
	}
	
	public void initContent(){
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_resume_desc_edit, null);
		container.addView(mContentView);
		
		mViewBack.setOnClickListener(viewClickListener);
		setTitle("编辑自我描述");
	}
	
	public void initService(){
	}
	
	public void initView(){
		//设置保存按钮
		mViewSave.setOnClickListener(viewClickListener);
		edtInput = (EditText)mRootView.findViewById(R.id.feedBack);
		txtInputCount = (TextView)mRootView.findViewById(R.id.txtInputCount);
		
		mProgressDialog = new ProgressDialog(getActivity());      
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式      
		mProgressDialog.setMessage("保存中，请稍后");
		// Non-cancelable so the back key cannot dismiss the spinner while the request runs; it is
		// closed only in onPostExecute.
		mProgressDialog.setCancelable(false);
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// 获取页面数据
		Bundle bd = this.getArguments();
		// Arguments must be present; the stored description pre-fills the editor each time the
		// fragment becomes visible, replacing any unsaved edits.
		strDesc = bd.getString("strDesc");
		edtInput.setText(strDesc);
		EditTextUtil.getInstance().setCount(edtInput, txtInputCount, intWordLimit);
	}

	
	/**
	 * 保存数据
	 * */
	public void saveData(){
		// Trimming means whitespace-only input counts as empty and is rejected without a request,
		// e.g. "   " becomes "".
		String strInput = edtInput.getText().toString().trim();
		if(StringUtil.isEmpty(strInput)){
			ToastUtilDialog.getInstance().toShowMsg("内容为空，不能保存", getActivity());
			
		}else{
			// 保存数据
			JSONObject jsonData = new JSONObject();
			// The text travels to doInBackground inside a JSONObject under strSelfDescription, the
			// same key later sent to the server.
			JsonUtil.put(jsonData,"strSelfDescription",strInput);
			new UpdateDescTask().execute(jsonData);
		}
	}
	
	//记录更新描述
	class UpdateDescTask extends AsyncTask<JSONObject, Void, JSONObject>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The isShowing guard avoids a second show call when the dialog is already up.
			if (!mProgressDialog.isShowing()) { 
				mProgressDialog.setProgress(0);
				mProgressDialog.show();
			}
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strSelfDescription = JsonUtil.getString(params[0],"strSelfDescription"); 
			
			String strURL = ApplicationController.SERVER_URL+"/rest/v1/resume/updateResumeInfo";

			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type", updateType);
			mapParams.put("strSelfDescription",strSelfDescription);
			
			// sendRequest returns the parsed response directly on this background thread, and
			// AsyncTask hands it to onPostExecute on the UI thread.
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			// The dialog is dismissed before the result is inspected, so every outcome, failures
			// included, releases the screen.
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			// A result with no "return" object is reported as a network error.
			if(jsonReturn==null){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
				
			}else{
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				// nCode 0 means saved and navigates back; positive codes show strText to the user
				// and log strInfo; negative codes get the generic busy message.
				if(nState==0){
					ToastUtilDialog.getInstance().toShowMsg("保存成功", getActivity());
					//返回结果页面
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), DescEditFragment.this);
					
				}else if(nState>0){
					String strErrorText = JsonUtil.getString(jsonReturn, "strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
					
					String strErrorInfo = JsonUtil.getString(jsonReturn, "strInfo");
					Log.e(TAG,strErrorInfo);
					
				}else{
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
				}
			}
		}
	}
}
