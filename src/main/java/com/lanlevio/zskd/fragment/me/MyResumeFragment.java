/*
 * Shows the user's two resume kinds as two tappable blocks, each with a status line, and opens the
 * matching detail fragment on a tap. Each time the fragment becomes visible it starts two
 * AsyncTasks. One asks the server how many attached resumes exist and writes "N份" into txtFuJian.
 * The other checks whether the online resume is complete and writes a status message into
 * txtOnline. Both read the same reply shape: a "return" object with nCode and strText, and data
 * under a top-level "response". Detail fragments are created on first tap, added to the main
 * activity at z-index 2, and reused afterwards.
 */
package com.lanlevio.zskd.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.resume.FjResumeFragment;
import com.lanlevio.zskd.fragment.resume.OnLineResumenFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class MyResumeFragment extends BaseFragment {
	public static final String TAG = "MyResumeFragment";

	private View mContentView = null;
	private View mViewBlock0 = null, mViewBlock1 = null;
	private TextView txtOnline = null, txtFuJian = null;

	private FjResumeFragment mFjResumeFragment = null;
	private OnLineResumenFragment mOnLineResumenFragment = null;

	/**
	 * Sent as the nType parameter of the count request to select attached resumes.
	 */
	private String strFuJian = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initContent();
		this.setZIndex(1);
		initService();
		initView();
		return mRootView;
	}

	public void initContent() {
		setTitle("我的简历");
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(
				R.layout.fragment_my_resume, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(buttonClickListener);
	}

	public void initService() {

	}

	public void initView() {
		mViewBlock0 = mContentView.findViewById(R.id.block0);
		mViewBlock1 = mContentView.findViewById(R.id.block1);

		txtOnline = (TextView) mContentView.findViewById(R.id.txtOnline);
		txtFuJian = (TextView) mContentView.findViewById(R.id.txtFuJian);

        mViewBlock0.setOnClickListener(buttonClickListener);
        mViewBlock1.setOnClickListener(buttonClickListener);

		// Both labels start blank until the background tasks fill them in.
		resetText();
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();

		// Both requests run on every visible call. They are independent, may finish in either
		// order, and each writes only its own TextView.
		new GetFuJianTask().execute();
		new GetCheckFinishTask().execute();
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
					break;
		        // block1 is the attached-resume block, and block0 is the online-resume block.
		        case R.id.block1:
		        	toFuJianResumeFragment();
		            break;
		        case R.id.block0:
		        	toOnLineResumeFragment();
		            break;
				default:
					break;
			}
		}

	};
	
	public void toOnLineResumeFragment() {
		// Created and registered only once. setBackFragment(this) makes its back button return
		// here, and OnInfoClick runs on every tap with the target and this fragment.
		if (null == mOnLineResumenFragment) {
			mOnLineResumenFragment = new OnLineResumenFragment();
			mOnLineResumenFragment.setZIndex(2);
			FragmentMainActivity.getInstance().addPage2Fragment(mOnLineResumenFragment);
			mOnLineResumenFragment.setBackFragment(this);
		}
		OnInfoClick(mOnLineResumenFragment, this);
    }
	
	public void toFuJianResumeFragment() {
		if (null == mFjResumeFragment) {
			mFjResumeFragment = new FjResumeFragment();
			mFjResumeFragment.setZIndex(2);
			FragmentMainActivity.getInstance().addPage2Fragment(mFjResumeFragment);
			mFjResumeFragment.setBackFragment(this);
		}
		OnInfoClick(mFjResumeFragment, this);
    }
	
	public void resetText() {
		txtOnline.setText("");
		txtFuJian.setText("");
	}

	// Loads the number of attached resumes
	class GetFuJianTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			// Runs off the main thread. sendRequest returns the parsed reply directly, which
			// onPostExecute then handles on the main thread.
			String strURL = ApplicationController.SERVER_URL
					+ "/rest/v1/resume/getMyResumeCount";

			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("nType", strFuJian);

			JSONObject jsonResult = VolleyUtil.getInstance()
					.sendRequest(strURL, mapParams);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			// A reply without a "return" object is treated as a network failure.
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if (jsonReturn == null) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
			} else {
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				if (nState == 0) {		// 成功
					// Data sits beside "return", not inside it. For example,
					// {"return":{"nCode":0},"response":{"nCount":"2"}} shows "2份".
					JSONObject jsonRespon = JsonUtil.getJSONOBject(jsonResult, "response");
					String count = JsonUtil.getString(jsonRespon,
							"nCount");
					
		        	txtFuJian.setText(count+"份");
				} else if (nState > 0) {
					String strErrorText = JsonUtil.getString(jsonReturn, "strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
				} else {
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
				}
			}
		}

	}

	// Checks whether the online resume is complete
	class GetCheckFinishTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String strURL = ApplicationController.SERVER_URL
					+ "/rest/v1/resume/checkFinish";

			// This check sends no parameters, unlike the count request.
			JSONObject jsonResult = VolleyUtil.getInstance()
					.sendRequest(strURL);
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if (jsonReturn == null) {
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
			} else {
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				if (nState == 0) {		// 成功
					JSONObject jsonRespon = JsonUtil.getJSONOBject(jsonResult, "response");
					String strResult = JsonUtil.getString(jsonRespon,
							"nResult");
					
					// "1" means required fields are missing and "0" means the resume is complete.
					// Any other value, or an empty one, leaves txtOnline as it was, which is blank
					// after resetText.
					if (!StringUtil.isEmpty(strResult)) {
						if (strResult.equals("1")) {
							txtOnline.setText("不可投递，请填写必填项");
						} else if (strResult.equals("0")) {
							txtOnline.setText("信息完整，可投递");
						}
					}
				} else if (nState > 0) {
					String strErrorText = JsonUtil.getString(jsonReturn, "strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
				} else {
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
				}
			}
		}

	}

}
