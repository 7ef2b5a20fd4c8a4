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
 * 简历求职意向编辑
 *
 */
public class IntentEditFragment extends ResumEditFragment {

	public static final String TAG = "IntentEditFragment";

	private static final String updateType = "4";

	private View mContentView = null;

	private EditText edtJob = null;
	private EditText edtNature = null;
	private EditText edtCity = null;

	private ProgressDialog mProgressDialog = null;

	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), IntentEditFragment.this);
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
		initView();
		return this.mRootView;
	}

	public void initContent(){
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_resume_intent_edit, null);
		container.addView(mContentView);

		mViewBack.setOnClickListener(viewClickListener);
		setTitle("编辑求职意向");
	}

	public void initView(){
		mViewSave.setOnClickListener(viewClickListener);

		edtJob = (EditText) mContentView.findViewById(R.id.edtJob);
		edtNature = (EditText) mContentView.findViewById(R.id.edtNature);
		edtCity = (EditText) mContentView.findViewById(R.id.edtCity);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("保存中，请稍后");
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// 获取页面数据
		String strObjective = getArguments().getString("strObjective");
		JSONObject jsonObjective = null;
		if(!StringUtil.isEmpty(strObjective)){
			jsonObjective = JsonUtil.newJSON(strObjective);
		}
		loadData(jsonObjective);
	}

	//加载数据，显示在界面上
	public void loadData(JSONObject jsonObjective){
		if(jsonObjective == null){
			edtJob.setText("");
			edtNature.setText("");
			edtCity.setText("");
		}else{
			edtJob.setText(JsonUtil.getString(jsonObjective, "qwzw"));
			edtNature.setText(JsonUtil.getString(jsonObjective, "qwzwxz"));
			edtCity.setText(JsonUtil.getString(jsonObjective, "qwcs"));
		}
	}

	/**
	 * 保存数据
	 * */
	public void saveData(){
		String qwzw = edtJob.getText().toString().trim();
		if(StringUtil.isEmpty(qwzw)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("期望职位", getActivity());
		}else{
			// 保存数据
			JSONObject jsonObjective = new JSONObject();
			JsonUtil.put(jsonObjective, "qwzw", qwzw);
			JsonUtil.put(jsonObjective, "qwzwxz", edtNature.getText().toString().trim());
			JsonUtil.put(jsonObjective, "qwcs", edtCity.getText().toString().trim());
			new UpdateIntentTask().execute(jsonObjective);
		}
	}

	//更新求职意向
	class UpdateIntentTask extends AsyncTask<JSONObject, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setProgress(0);
				mProgressDialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strURL = ApplicationController.SERVER_URL + "/rest/v1/resume/updateResumeInfo";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type", updateType);
			mapParams.put("strObjective", params[0].toString());
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);

			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if(jsonReturn == null){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
			}else{
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				if(nState == 0){
					ToastUtilDialog.getInstance().toShowMsg("保存成功", getActivity());
					//返回结果页面
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), IntentEditFragment.this);
				}else if(nState > 0){
					String strErrorText = JsonUtil.getString(jsonReturn, "strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
					String strErrorInfo = JsonUtil.getString(jsonReturn, "strInfo");
					Log.e(TAG, strErrorInfo);
				}else{
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
				}
			}
		}
	}
}
