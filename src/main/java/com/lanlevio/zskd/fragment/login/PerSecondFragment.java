/*
 * Collects a student's name and student number, asks the server for an imported student record
 * that matches them and the latest saved school, and opens one of two follow-up pages depending on
 * how many records match. A click on btnNext validates the input and calls toGetBind, which hands
 * an ACTION event to LocalThread. Its threadProc runs getBind off the UI thread, and getBind posts
 * the JSON result as a string to LocalHandler, which handles it in handleGetBind. The school and
 * student values are kept in fields shared by these steps.
 */
package com.lanlevio.zskd.fragment.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PerSecondFragment extends BaseFragment {

	public String TAG = "PerSecondFragment";

	/**
	 * Both are created in initService. mThread must exist before any click, because toGetBind
	 * passes events to it, and mHandler must exist before getBind posts its result.
	 */
	private LocalThread mThread = null;
	private LocalHandler mHandler = null;

	private PerThirdFragment mPerfectInfoThirdFragment = null;
	private PerThirdNoDataFragment mPerfectInfoThirdNoDataFragment = null;

	String strSchoolName = null;
	String strSchoolCode = null;
	String strStudentCode = null;
	String strGrade = null;
	Set<String> tags = new HashSet<String>();
	String strPhone = null;

	private ProgressDialog mProgressDialog = null;

	private JSONObject jsonBindData = null;

	/**
	 * Set from the strGrade field of the single matched record and passed on under the strGrade
	 * key; strProfessional likewise comes from strSpecialityName.
	 */
	String strBYSJ = null;
	String strName = null;
	String strProfessional = null;

	private EditText edtStuNumber;
	private EditText edtName;

	private View btnNext = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_perfect_info_second, null);
		// initService runs before initView so the worker thread exists by the time the button
		// listener can fire; initView needs mRootView, which is set just above.
		initService();
		initView();
		return mRootView;
	}

	public void initService() {
		mThread = new LocalThread();
		mThread.start();
		mHandler = new LocalHandler();
	}

	public void initView() {
		
		btnNext = mRootView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(onViewClickListener);
		
		edtStuNumber = (EditText)mRootView.findViewById(R.id.edtStuNumber);
		edtName = (EditText)mRootView.findViewById(R.id.edtName);
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("请求中，请稍后");
		mProgressDialog.setCancelable(false);
	}

	View.OnClickListener onViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNext: {
				// Both fields are trimmed before the checks, so input of only spaces counts as
				// empty. The name is checked first, so if both are empty only the name prompt
				// appears and no request is made.
				strStudentCode = edtStuNumber.getText().toString().trim();
				strName = edtName.getText().toString().trim();
				if (strName.length() == 0) {
					ToastUtilDialog.getInstance().toShowMsg("请输入姓名",
							getActivity());
					return;
				}
				if (strStudentCode.length() == 0) {
					ToastUtilDialog.getInstance().toShowMsg("请输入学号",
							getActivity());
					return;
				}
				toGetBind();
				break;
			}
			default:
				break;
			}
		}
	};

	public void toGetBind() {
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_ON_GET_BIND);
		mThread.addEvent(event);
	}

	/**
	 * Runs on LocalThread. The latest school array is read at request time: index 0 is taken as
	 * the code and index 1 as the name, and both are stored in fields so handleGetBind can forward
	 * them. The return value of sendRequest is used directly, so the request finishes on this
	 * thread before the message is posted.
	 */
	private void getBind(Bundle event) {

		String[] school = SchoolConfigSp.getInstance().getLatestSchool();
		strSchoolCode = school[0];
		strSchoolName = school[1];

		JSONObject jsonResult = new JSONObject();
		String loginURL = ApplicationController.SERVER_URL
				+ "/getImportedStudent.m";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("strStudentCode", strStudentCode);
		params.put("strSchoolName", strSchoolName);
		params.put("strUserName", strName);
		jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, params);

		// The result crosses to the handler as a string in the message Bundle, because a
		// JSONObject cannot be put in a Bundle, and handleGetBind parses it again.
		Message msg = mHandler.obtainMessage();
		msg.what = LocalHandler.MSG_GET_BIND;
		Bundle data = new Bundle();
		data.putString("strJsonResult", jsonResult.toString());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * NSTATE 0 means the lookup succeeded, and nCount then picks the page. A count of 0 opens the
	 * no-data page with the typed values, 1 reads grade and speciality from cdoItem and opens the
	 * filled page, and any other count changes nothing. 99999 is tested before the general
	 * positive case so it gets the network message rather than RESULT_TEXT.
	 */
	public void handleGetBind(Bundle retData) {
		String strJSON = retData.getString("strJsonResult");
		JSONObject jsonResult = null;
		jsonResult = JsonUtil.newJSON(strJSON);
		int nState = JsonUtil.getInt(jsonResult, "NSTATE");
		if (nState == 0) {
			int nCount = JsonUtil.getInt(jsonResult, "nCount");
			if (nCount == 0) {
				toThirdNoData(strSchoolCode, strSchoolName, strName,
						strStudentCode);
			} else if (nCount == 1) {
				jsonBindData = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
				strBYSJ = JsonUtil.getString(jsonBindData, "strGrade");
				strProfessional = JsonUtil.getString(jsonBindData,
						"strSpecialityName");
				toThird(strSchoolCode, strSchoolName, strName, strStudentCode,
						strBYSJ, strProfessional);
			}
		} else if (nState == 99999) {
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
					getActivity());
		} else if (nState > 0) {
			String strMsg = JsonUtil
					.getString(jsonResult, "RESULT_TEXT");
			ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
		} else {
			ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
					getActivity());
		}
	}

	/**
	 * On the first call only, the page is created, linked back to this fragment, registered with
	 * the main activity and given an empty Bundle. Later calls reuse it and overwrite the same
	 * argument keys, which PerThirdFragment reads in onFragmentVisible.
	 */
	public void toThird(String strSchoolCode, String strSchoolName,
			String strName, String strStudentCode, String strBYSJ,
			String strProfessional) {
		if (mPerfectInfoThirdFragment == null) {
			mPerfectInfoThirdFragment = new PerThirdFragment();
			mPerfectInfoThirdFragment.setBackFragment(PerSecondFragment.this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mPerfectInfoThirdFragment);
			mPerfectInfoThirdFragment.setArguments(new Bundle());
		}
		mPerfectInfoThirdFragment.setZIndex(2);
		mPerfectInfoThirdFragment.getArguments().putString("strSchoolCode",
				strSchoolCode);
		mPerfectInfoThirdFragment.getArguments().putString("strSchoolName",
				strSchoolName);
		mPerfectInfoThirdFragment.getArguments().putString("strUserName",
				strName);
		mPerfectInfoThirdFragment.getArguments().putString("strStudentCode",
				strStudentCode);
		mPerfectInfoThirdFragment.getArguments()
				.putString("strGrade", strBYSJ);
		mPerfectInfoThirdFragment.getArguments().putString(
				"strSpecialityName", strProfessional);
		OnInfoClick(mPerfectInfoThirdFragment, this);
	}

	/**
	 * Uses the same create-once, reuse-later pattern as toThird, but passes only school, name and
	 * student number because no record was found.
	 */
	public void toThirdNoData(String strSchoolCode, String strSchoolName,
			String strName, String strStudentCode) {
		if (mPerfectInfoThirdNoDataFragment == null) {
			mPerfectInfoThirdNoDataFragment = new PerThirdNoDataFragment();
			mPerfectInfoThirdNoDataFragment
					.setBackFragment(PerSecondFragment.this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mPerfectInfoThirdNoDataFragment);
			mPerfectInfoThirdNoDataFragment.setArguments(new Bundle());
		}
		mPerfectInfoThirdNoDataFragment.setZIndex(2);
		mPerfectInfoThirdNoDataFragment.getArguments().putString(
				"strSchoolCode", strSchoolCode);
		mPerfectInfoThirdNoDataFragment.getArguments().putString(
				"strSchoolName", strSchoolName);
		mPerfectInfoThirdNoDataFragment.getArguments().putString("strUserName",
				strName);
		mPerfectInfoThirdNoDataFragment.getArguments().putString(
				"strStudentCode", strStudentCode);
		OnInfoClick(mPerfectInfoThirdNoDataFragment, this);
	}

	/**
	 * threadProc dispatches each event by its ACTION int; values other than ACTION_ON_GET_BIND are
	 * ignored.
	 */
	class LocalThread extends ThreadExt {
		// 绑定信息
		public final static int ACTION_ON_GET_BIND = 1;

		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			case ACTION_ON_GET_BIND:
				getBind(event);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created with no Looper argument, so it delivers messages on the thread that ran
	 * onCreateView. It dismisses the progress dialog for every message before dispatching on what.
	 */
	class LocalHandler extends Handler {
		// 绑定信息
		public static final int MSG_GET_BIND = 1;

		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			switch (msg.what) {
			case MSG_GET_BIND:
				handleGetBind(msg.getData());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
