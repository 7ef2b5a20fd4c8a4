/*
 * Edits the job-objective part of a resume with the same flow as InfoEditFragment. initContent and
 * then initView build the form, and onFragmentVisible refills it from the "strObjective" argument
 * each time the page appears. saveData sends the form through InfoEditFragment.UpdateSectionTask.
 * The work-type field is picked from a list read from configuration rather than typed.
 */
package com.lanlevio.zskd.fragment.resume;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.PopWindowUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.ResumEditFragment;
import com.lanlevio.zskd.service.ConfigService;
import com.lanlevio.zskd.widget.ClearEditTextClick;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简历求职意向编辑
 *
 */
public class IntentEditFragment extends ResumEditFragment {

	public static final String TAG = "IntentEditFragment";

	/**
	 * Passed as the "type" parameter, where InfoEditFragment passes "1".
	 */
	private static final String updateType = "4";

	private View mContentView = null;

	private EditText edtJob = null;
	private ClearEditTextClick edtNature = null;
	private EditText edtCity = null;

	private ProgressDialog mProgressDialog = null;

	private ConfigService mConfigService = null;

	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), IntentEditFragment.this);
					break;
				case R.id.edtNature:
					//工作性质选择
					ArrayList<String> dataList = new ArrayList<String>();
					// Options are each item's "name" in the "WorkType" config array, read again on
					// every tap.
					JSONArray jaWorkType = mConfigService.getConfig("WorkType");
					for (int i = 0; i < jaWorkType.length(); i++) {
						dataList.add(JsonUtil.getString(JsonUtil.getItemByIndex(jaWorkType, i), "name"));
					}
					// With no options, a message asks the user to reopen the app instead of
					// opening an empty picker.
					if (dataList.size() == 0) {
						ToastUtilDialog.getInstance().toShowMsg("配置信息获取失败，请重新关闭并打开应用获取", getActivity());
					} else {
						PopWindowUtil.getInstance().showPop(getActivity(), edtNature, dataList, -1);
					}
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
		// initContent creates mContentView before initView reads it.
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
		edtNature = (ClearEditTextClick) mContentView.findViewById(R.id.edtNature);
		edtCity = (EditText) mContentView.findViewById(R.id.edtCity);

		// The nature field takes no focus, so a tap opens the picker through the click listener.
		edtNature.setCursorVisible(false);
		edtNature.setFocusableInTouchMode(false);
		edtNature.setFocusable(false);
		edtNature.setOnClickListener(viewClickListener);
		// Created here, so the nature picker depends on initView having run.
		mConfigService = new ConfigService();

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
			// Keys qwzw, qwzwxz and qwcs fill the job, nature and city fields.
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
		// Only the job field is required; nature and city may be sent empty.
		if(StringUtil.isEmpty(qwzw)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("期望职位", getActivity());
		}else{
			// 保存数据
			JSONObject jsonObjective = new JSONObject();
			JsonUtil.put(jsonObjective, "qwzw", qwzw);
			JsonUtil.put(jsonObjective, "qwzwxz", edtNature.getText().toString().trim());
			JsonUtil.put(jsonObjective, "qwcs", edtCity.getText().toString().trim());
			// Same save flow as the basic-info page, with type "4" and the "strObjective" key.
			new InfoEditFragment.UpdateSectionTask(this, mProgressDialog, updateType, "strObjective").execute(jsonObjective);
		}
	}
}
