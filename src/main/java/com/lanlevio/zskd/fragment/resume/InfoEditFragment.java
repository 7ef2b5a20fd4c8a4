/*
 * Edits the basic-information part of a resume inside the frame that ResumEditFragment provides.
 * initContent inflates the form and must run before initView, which reads mContentView. Each time
 * the page becomes visible the fields are refilled from the "strBaseInfo" argument, so unsaved
 * edits are dropped. Saving checks the five fields in order, builds a JSON object and hands it to
 * UpdateSectionTask. IntentEditFragment reuses that task with its own type and key, and on success
 * the task returns to the back page.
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

import com.lanlevio.mobile.util.DateUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.PopWindowUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.ResumEditFragment;
import com.lanlevio.zskd.widget.ClearEditTextClick;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 简历基本信息编辑
 *
 */
public class InfoEditFragment extends ResumEditFragment {

	public static final String TAG = "InfoEditFragment";

	/**
	 * Sent as the "type" request parameter; IntentEditFragment sends "4" through the same task.
	 */
	private static final String updateType = "1";

	private View mContentView = null;

	private EditText edtName = null;
	private ClearEditTextClick edtSex = null;
	private ClearEditTextClick edtBirthday = null;
	private EditText edtMobile = null;
	private EditText edtEmail = null;

	private ProgressDialog mProgressDialog = null;

	/**
	 * One listener serves the back button, the two pickers and the save button, switching on the
	 * view id.
	 */
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					// Back returns to the stored back page without saving, the same call a
					// successful save makes.
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), InfoEditFragment.this);
					break;
				case R.id.edtBirthday:
					//出生年月选择
					ArrayList<String> listYear = new ArrayList<String>();
					// Years run from 50 years before the current year up to the current year
					// inclusive: 51 entries in ascending order.
					int maxYear = DateUtil.getYear();
					int minYear = DateUtil.getYear() - 50;
					for(int i = minYear ; i <= maxYear ; i ++){
						listYear.add(String.valueOf(i));
					}
					ArrayList<String> listMonth = new ArrayList<String>();
					// Months are labelled "1月" to "12月".
					for(int j = 1 ; j <= 12 ; j ++){
						listMonth.add(String.valueOf(j) + "月");
					}
					PopWindowUtil.getInstance().showDoublePop(getActivity(), edtBirthday, listYear, listMonth, 20, -1);
					break;
				case R.id.edtSex:
					//性别选择
					ArrayList<String> listSex = new ArrayList<String>();
					// saveData turns "男" into "1" and any other value into "0".
					listSex.add("男");
					listSex.add("女");
					PopWindowUtil.getInstance().showPop(getActivity(), edtSex, listSex, -1);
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
		// initContent creates mContentView, which initView reads, so the order matters.
		initContent();
		initView();
		return this.mRootView;
	}

	public void initContent(){
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		// Inflated without a parent, then added to the container from the base layout.
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_resume_info_edit, null);
		container.addView(mContentView);

		mViewBack.setOnClickListener(viewClickListener);
		setTitle("编辑基本信息");
	}

	public void initView(){
		mViewSave.setOnClickListener(viewClickListener);

		edtName = (EditText) mContentView.findViewById(R.id.edtName);
		edtSex = (ClearEditTextClick) mContentView.findViewById(R.id.edtSex);
		edtBirthday = (ClearEditTextClick) mContentView.findViewById(R.id.edtBirthday);
		edtMobile = (EditText) mContentView.findViewById(R.id.edtMobile);
		edtEmail = (EditText) mContentView.findViewById(R.id.edtEmail);

		// The birthday and sex fields take no focus, so a tap reaches the click listener and opens
		// a picker instead of the keyboard.
		edtBirthday.setCursorVisible(false);
		edtBirthday.setFocusableInTouchMode(false);
		edtBirthday.setFocusable(false);
		edtBirthday.setOnClickListener(viewClickListener);
		edtSex.setCursorVisible(false);
		edtSex.setFocusableInTouchMode(false);
		edtSex.setFocusable(false);
		edtSex.setOnClickListener(viewClickListener);

		// One non-cancelable dialog is reused by every save on this page.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("保存中，请稍后");
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// 获取页面数据
		String strBaseInfo = getArguments().getString("strBaseInfo");
		JSONObject jsonBaseInfo = null;
		if(!StringUtil.isEmpty(strBaseInfo)){
			jsonBaseInfo = JsonUtil.newJSON(strBaseInfo);
		}
		loadData(jsonBaseInfo);
	}

	//加载数据，显示在界面上
	public void loadData(JSONObject jsonBaseInfo){
		if(jsonBaseInfo == null){
			edtName.setText("");
			edtSex.setText("");
			edtBirthday.setText("");
			edtMobile.setText("");
			edtEmail.setText("");
		}else{
			edtName.setText(JsonUtil.getString(jsonBaseInfo, "strUserName"));
			String nSex = JsonUtil.getString(jsonBaseInfo, "nSex");
			// "1" shows "男", "0" shows "女", and anything else leaves the field empty.
			if(nSex.equals("1")){
				edtSex.setText("男");
			}else if(nSex.equals("0")){
				edtSex.setText("女");
			}else{
				edtSex.setText("");
			}
			edtBirthday.setText(JsonUtil.getString(jsonBaseInfo, "dtBirthday"));
			edtMobile.setText(JsonUtil.getString(jsonBaseInfo, "strMobile"));
			edtEmail.setText(JsonUtil.getString(jsonBaseInfo, "strEmail"));
		}
	}

	/**
	 * 保存数据
	 * */
	public void saveData(){
		String strUserName = edtName.getText().toString().trim();
		String strSex = edtSex.getText().toString().trim();
		String dtBirthday = edtBirthday.getText().toString().trim();
		String strMobile = edtMobile.getText().toString().trim();
		String strEmail = edtEmail.getText().toString().trim();

		// Checking stops at the first empty field, whose label is shown in the message, and
		// nothing is sent.
		if(StringUtil.isEmpty(strUserName)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("姓名", getActivity());
		}else if(StringUtil.isEmpty(strSex)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("性别", getActivity());
		}else if(StringUtil.isEmpty(dtBirthday)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("出生年月", getActivity());
		}else if(StringUtil.isEmpty(strMobile)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("手机号码", getActivity());
		}else if(StringUtil.isEmpty(strEmail)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("邮箱", getActivity());
		}else{
			// 保存数据
			JSONObject jsonBaseInfo = new JSONObject();
			JsonUtil.put(jsonBaseInfo, "strUserName", strUserName);
			// Only "男" becomes "1"; any other non-empty text is saved as "0".
			JsonUtil.put(jsonBaseInfo, "nSex", strSex.equals("男") ? "1" : "0");
			JsonUtil.put(jsonBaseInfo, "dtBirthday", dtBirthday);
			JsonUtil.put(jsonBaseInfo, "strMobile", strMobile);
			JsonUtil.put(jsonBaseInfo, "strEmail", strEmail);
			// The JSON is sent under the "strBaseInfo" request key.
			new UpdateSectionTask(this, mProgressDialog, updateType, "strBaseInfo").execute(jsonBaseInfo);
		}
	}

	//保存简历的一个部分（基本信息、求职意向），成功后返回简历页面
	static class UpdateSectionTask extends AsyncTask<JSONObject, Void, JSONObject>{
		/**
		 * The page supplies the activity for messages and, on success, the back target.
		 */
		private final ResumEditFragment page;
		private final ProgressDialog progressDialog;
		private final String type;
		private final String key;

		UpdateSectionTask(ResumEditFragment page, ProgressDialog progressDialog, String type, String key) {
			this.page = page;
			this.progressDialog = progressDialog;
			this.type = type;
			this.key = key;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the dialog only if it is not already up.
			if (!progressDialog.isShowing()) {
				progressDialog.setProgress(0);
				progressDialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Runs off the main thread and sends "type" plus the section's JSON text, under the
			// caller's key, to updateResumeInfo on the configured server.
			String strURL = ApplicationController.SERVER_URL + "/rest/v1/resume/updateResumeInfo";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type", type);
			mapParams.put(key, params[0].toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			// The dialog is dismissed whatever the outcome.
			progressDialog.dismiss();
			progressDialog.setProgress(0);

			// A reply without a "return" object is reported as a network error.
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if(jsonReturn == null){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", page.getActivity());
			}else{
				// nCode 0 is success. A positive code shows the server's strText, logs strInfo and
				// stays on the page; for example, nCode 3 does this. A negative code shows a busy
				// message.
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				if(nState == 0){
					ToastUtilDialog.getInstance().toShowMsg("保存成功", page.getActivity());
					//返回结果页面
					FragmentMainActivity.getInstance().showPage2BackFragment(page.getBackFragment(), page);
				}else if(nState > 0){
					String strErrorText = JsonUtil.getString(jsonReturn, "strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText, page.getActivity());
					String strErrorInfo = JsonUtil.getString(jsonReturn, "strInfo");
					Log.e(TAG, strErrorInfo);
				}else{
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", page.getActivity());
				}
			}
		}
	}
}
