/*
 * Uses the same form as PerSecondFragment but skips the server lookup. A click on btnNext reads
 * the name and student number, takes the latest school from SchoolConfigSp, validates the input,
 * and opens PerThirdOtherFragment with those four values. LocalThread and LocalHandler are created
 * in initService but have no cases, so events and messages do nothing except that the handler
 * dismisses the progress dialog.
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

import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.BaseFragment;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PerSecondOtherFragment extends BaseFragment {

	public String TAG = "PerSecondOtherFragment";

	private LocalThread mThread = null;
	private LocalHandler mHandler = null;

	private PerThirdOtherFragment mPerThirdOtherFragment = null;

	String strSchoolName = null;
	String strSchoolCode = null;
	String strStudentCode = null;
	String strGrade = null;
	Set<String> tags = new HashSet<String>();
	String strPhone = null;

	private ProgressDialog mProgressDialog = null;

	private JSONObject jsonBindData = null;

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
		// Inflates the same layout as PerSecondFragment, so the btnNext, edtStuNumber and edtName
		// ids resolve the same way.
		mRootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_perfect_info_second, null);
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
				strStudentCode = edtStuNumber.getText().toString().trim();
				strName = edtName.getText().toString().trim();
				// The school is read on every click, before validation, so the school fields are
				// updated even when a check then fails. Index 0 is passed as the code and index 1
				// as the name.
				String[] school = SchoolConfigSp.getInstance().getLatestSchool();
				strSchoolCode = school[0];
				strSchoolName = school[1];
				
				// The name is checked before the student number; if both are empty only the name
				// prompt appears and no page opens.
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
				toThirdOther(strSchoolCode, strSchoolName, strName, strStudentCode);
				break;
			}
			default:
				break;
			}
		}
	};


	/**
	 * On the first call only, the next page is built, linked back, registered with the main
	 * activity and given an empty Bundle. Later calls overwrite the same four argument keys on the
	 * reused instance.
	 */
	public void toThirdOther(String strSchoolCode, String strSchoolName,
			String strName, String strStudentCode) {
		if (mPerThirdOtherFragment == null) {
			mPerThirdOtherFragment = new PerThirdOtherFragment();
			mPerThirdOtherFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(
					mPerThirdOtherFragment);
			mPerThirdOtherFragment.setArguments(new Bundle());
		}
		mPerThirdOtherFragment.setZIndex(2);
		mPerThirdOtherFragment.getArguments().putString("strSchoolCode",
				strSchoolCode);
		mPerThirdOtherFragment.getArguments().putString("strSchoolName",
				strSchoolName);
		mPerThirdOtherFragment.getArguments().putString("strUserName", strName);
		mPerThirdOtherFragment.getArguments().putString(
				"strStudentCode", strStudentCode);
		OnInfoClick(mPerThirdOtherFragment, this);
	}

	/**
	 * threadProc reads ACTION but has no case, so every event falls through to default.
	 */
	class LocalThread extends ThreadExt {

		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch (action) {
			default:
				break;
			}
		}
	}

	/**
	 * Dismisses the progress dialog for any message; no message kind gets further handling.
	 */
	class LocalHandler extends Handler {

		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
