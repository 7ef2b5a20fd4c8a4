/*
 * A resume screen for adding, editing or deleting one education entry. onCreateView inflates the
 * form and wires listeners, and onFragmentVisible reads the "strData" and "position" arguments to
 * choose add or edit mode before loadData fills the fields. Save and delete both run
 * UpdateEdtTask, which posts the entry and its index to the resume endpoint. On success,
 * UpdateEdtTask mirrors the change into the cached "edu" array in the "resume" preferences and
 * navigates back. The shared field actionType is what tells onPostExecute which of the three cache
 * updates to apply.
 */
package com.lanlevio.zskd.fragment.resume;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.mobile.util.DateUtil;
import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.EditTextUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.PopWindowUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.ResumEditFragment;
import com.lanlevio.zskd.service.ConfigService;
import com.lanlevio.zskd.widget.ClearEditTextClick;
import com.lanlevio.zskd.widget.ClearEditTextNoLeft;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EduEditFragment extends ResumEditFragment {

	public static final String TAG = "EduEditFragment";
	
	
	private View mContentView = null;
	
	
	private EditText edtDesc = null;
	
	private TextView txtInputCount = null;
	/**
	 * Character limit for the description box, handed to EditTextUtil.setCount together with the
	 * counter TextView.
	 */
	private int intWordLimit = 200;
	
	private View viewDelete = null;
	
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Sent as the "type" request parameter on every update, whether it adds, edits or deletes.
	 */
	private static final String updateType = "2";

	
	private String strData = null;
	private JSONObject jsonData = null;
	/**
	 * Index of the entry in the cached resume array; parsed from the "position" argument and sent
	 * as "index" to the server.
	 */
	private int position = -1;
	/**
	 * One of "add", "edit" or "delete"; onPostExecute compares it to pick how the local cache is
	 * updated.
	 */
	private String actionType = null;
	
	//学历配置
	private JSONArray jaDegree = null;
	
	private ConfigService mConfigService = null;
	
	private ClearEditTextNoLeft edtSchool = null;
	private ClearEditTextNoLeft edtProfessional = null;
	private ClearEditTextClick edtSchoolYear = null;
	private ClearEditTextClick edtGraduation = null;
	private ClearEditTextClick edtDegree = null;
	
	private ImageView imgSchool = null;
	private ImageView imgProfessional = null;
	private ImageView imgSchoolYear = null;
	private ImageView imgGraduation = null;
	private ImageView imgDegree = null;
	
	//控制键盘的切换
	private View viewParent = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class creates mRootView, mViewBack and mViewSave, which every init method below
		// uses, so this call must come first.
		super.onCreateView(inflater, container, savedInstanceState);
		//重写Title
		initContent();
		//设置Z轴
		setZIndex(2);
		//初始化服务
		initService();
		//初始化View
		initView();
		// initContent must run before initView because initView looks up its widgets inside
		// mContentView, which initContent inflates.
		return mRootView;
	}
	
	public void initContent(){
		setTitle("编辑教育经历");
		// The form layout is added into the base layout's container, so the title bar and the save
		// and back controls come from the parent layout.
		LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
		mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.fragment_resume_edu_edit, null);
		container.addView(mContentView);
		mViewBack.setOnClickListener(viewClickListener);
	}
	
	public void initService(){
		mConfigService = new ConfigService();
	}
	
	public void initView(){
		mViewSave.setOnClickListener(viewClickListener);
		viewDelete = mContentView.findViewById(R.id.btnDelete);
		viewDelete.setOnClickListener(viewClickListener);
		
		edtSchool = (ClearEditTextNoLeft) mContentView.findViewById(R.id.edtSchool);
		edtProfessional = (ClearEditTextNoLeft) mContentView.findViewById(R.id.edtProfessional);
		edtSchoolYear = (ClearEditTextClick) mContentView.findViewById(R.id.edtSchoolYear);
		edtGraduation = (ClearEditTextClick) mContentView.findViewById(R.id.edtGraduation);
		edtDegree = (ClearEditTextClick) mContentView.findViewById(R.id.edtDegree);
		
		imgSchool = (ImageView) mContentView.findViewById(R.id.img_add_school);
		imgProfessional = (ImageView) mContentView.findViewById(R.id.img_add_professional);
		imgSchoolYear = (ImageView) mContentView.findViewById(R.id.img_add_schoolYear);
		imgGraduation = (ImageView) mContentView.findViewById(R.id.img_add_graduation);
		imgDegree = (ImageView) mContentView.findViewById(R.id.img_add_degree);
		
		edtDesc = (EditText) mContentView.findViewById(R.id.edtDesc);
		txtInputCount = (TextView) mRootView.findViewById(R.id.txtInputCount);
		
		// The year and degree fields are made non-focusable so a tap goes to the click listener
		// and opens a picker instead of the keyboard.
		edtSchoolYear.setCursorVisible(false);  
		edtSchoolYear.setFocusableInTouchMode(false);  
		edtSchoolYear.setFocusable(false);
		
		edtGraduation.setCursorVisible(false);
		edtGraduation.setFocusableInTouchMode(false);
		edtGraduation.setFocusable(false);
		
		edtDegree.setCursorVisible(false);
		edtDegree.setFocusableInTouchMode(false);
		edtDegree.setFocusable(false);
		
		edtSchoolYear.setOnClickListener(viewClickListener);
		edtGraduation.setOnClickListener(viewClickListener);
		edtDegree.setOnClickListener(viewClickListener);
		
		//控制键盘的切换
		viewParent = mRootView.findViewById(R.id.viewParent);
		
		// The progress dialog cannot be cancelled, so the user cannot act on the form while a save
		// or delete request is running.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("保存中，请稍后");
		mProgressDialog.setCancelable(false);
	}
		
	//用来监听View的点击事件
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A single listener serves the back button, the three picker fields, the delete button
			// and the save button, dispatching on view id.
			int viewId = v.getId();
			switch (viewId) {
			case R.id.mBack:
				FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), EduEditFragment.this);
				break;
			case R.id.edtSchoolYear:
				// Entry-year choices run from 50 years before the current year up to the current
				// year, so 51 values; with current year Y the list is Y-50 through Y.
				ArrayList<String> list = new ArrayList<String>();
				int maxYear = DateUtil.getYear();
				int minYear = DateUtil.getYear() - 50;
				for(int i = minYear ; i <= maxYear ; i ++){
					list.add(String.valueOf(i));
				}
				// The clear icons on the two free-text fields are hidden before a picker opens.
				edtSchool.setClearIconVisible(false);
				edtProfessional.setClearIconVisible(false);
				ArrayList<String> list_2 = new ArrayList<String>();
				for(int j = 1 ; j <= 12 ; j ++){
					list_2.add(String.valueOf(j) + "月");
				}
				// The picker pairs the year list with a month list of "1月" to "12月" and writes the
				// chosen value into edtSchoolYear.
				PopWindowUtil.getInstance().showDoublePop(getActivity(), edtSchoolYear, list, list_2,3, -1);
				break;
			case R.id.edtGraduation:
				edtSchool.setClearIconVisible(false);
				edtProfessional.setClearIconVisible(false);
				ArrayList<String> list2 = new ArrayList<String>();
				// Graduation years extend 5 years past the current year so an expected graduation
				// can be chosen, giving 56 values from Y-50 to Y+5.
				int maxYear2 = DateUtil.getYear() + 5;
				int minYear2 = DateUtil.getYear() - 50;
				for(int d = minYear2 ; d <= maxYear2 ; d ++){
					list2.add(String.valueOf(d));
				}
				edtSchool.setClearIconVisible(false);
				edtProfessional.setClearIconVisible(false);
				ArrayList<String> list_3 = new ArrayList<String>();
				for(int j = 1 ; j <= 12 ; j ++){
					list_3.add(String.valueOf(j) + "月");
				}
				PopWindowUtil.getInstance().showDoublePop(getActivity(), edtGraduation, list2, list_3, 5, -1);
				break;
			case R.id.edtDegree:
				edtSchool.setClearIconVisible(false);
				edtProfessional.setClearIconVisible(false);
				//学历选择
				ArrayList<String> list3 = new ArrayList<String>();
				// Degree names are read from the "EduType" config array, taking each item's
				// "name"; an empty result shows a toast instead of an empty picker.
				jaDegree = mConfigService.getConfig("EduType");
				for(int i = 0 ; i < jaDegree.length() ; i ++){
					String name = JsonUtil.getString(JsonUtil.getItemByIndex(jaDegree, i), "name");
					list3.add(name);
				}
				edtSchool.setClearIconVisible(false);
				edtProfessional.setClearIconVisible(false);
				if(list3.size() == 0){
					ToastUtilDialog.getInstance().toShowMsg("配置信息获取失败，请重新关闭并打开应用获取", getActivity());
				}else{
					PopWindowUtil.getInstance().showPop(getActivity(), edtDegree, list3, -1);
				}
				break;
			case R.id.btnDelete:
				// Passes the field texts declared with the dialog below.
				showLoginPopDelete(strTip, strContext);
				break;
			case R.id.viewSave:
				saveData();
				break;
			default:
				break;
			}
		}
	};
	
	//加载复位后执行的方法
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		//初始化控制键盘的Layout
		viewParent.setFocusableInTouchMode(true);
		viewParent.setFocusable(true);
		//设置显示与隐藏的图标
		EditTextUtil.getInstance().setImg(edtSchool, imgSchool);
		EditTextUtil.getInstance().setImg(edtProfessional, imgProfessional);
		EditTextUtil.getInstance().setImg(edtSchoolYear, imgSchoolYear);
		EditTextUtil.getInstance().setImg(edtGraduation, imgGraduation);
		EditTextUtil.getInstance().setImg(edtDegree, imgDegree);
		
		EditTextUtil.getInstance().setCount(edtDesc, txtInputCount, intWordLimit);
		//初始化基本信息
		strData = getArguments().getString("strData");
		String strPosition = getArguments().getString("position");
		position = Integer.parseInt(strPosition);
		// A non-empty strData means an existing entry is being edited, so the delete button is
		// shown; otherwise the form starts blank in add mode.
		if (!StringUtil.isEmpty(strData)) {
			jsonData = JsonUtil.newJSON(strData);
			showDelete();
			actionType = "edit";
		}else{
			hiddenDelete();
			actionType = "add";
			// jsonData is cleared explicitly so a previous edit's data is not reloaded when the
			// fragment is reused for an add.
			jsonData = null;
		}
		loadData();
	}
	//加载数据，显示在界面上
	public void loadData(){
		// With no entry the fields are blanked, so the form is emptied every time the fragment
		// becomes visible.
		if(jsonData == null){
			edtSchool.setText("");
			edtProfessional.setText("");
			edtSchoolYear.setText("");
			edtGraduation.setText("");
			edtDegree.setText("");
			edtDesc.setText("");
		}else{
			String xxmc = JsonUtil.getString(jsonData, "xxmc");
			String zy = JsonUtil.getString(jsonData, "zy");
			String rxnf = JsonUtil.getString(jsonData, "rxnf");
			String bynf = JsonUtil.getString(jsonData, "bynf");
			String xl = JsonUtil.getString(jsonData, "xl");
			String bcsm = JsonUtil.getString(jsonData, "bcsm");
			
			// Every key that is missing or empty sets its field to "", clearing anything left from
			// an earlier entry.
			if(!StringUtil.isEmpty(xxmc)){
				edtSchool.setText(xxmc);
			}else{
				edtSchool.setText("");
			}
			if(!StringUtil.isEmpty(zy)){
				edtProfessional.setText(zy);
			}else{
				edtProfessional.setText("");
			}
			if(!StringUtil.isEmpty(rxnf)){
				edtSchoolYear.setText(rxnf);
			}else{
				edtSchoolYear.setText("");
			}
			if(!StringUtil.isEmpty(bynf)){
				edtGraduation.setText(bynf);
			}else{
				edtGraduation.setText("");
			}
			if(!StringUtil.isEmpty(xl)){
				edtDegree.setText(xl);
			}else{
				edtDegree.setText("");
			}
			if(!StringUtil.isEmpty(bcsm)){
				edtDesc.setText(bcsm);
			}else{
				edtDesc.setText("");
			}
		}
	}
	//保存数据
	public void saveData(){
		// Required fields are checked in form order: school, major, entry year, graduation year,
		// degree. The first empty one gets a toast naming it and nothing is sent.
		String strSchool = edtSchool.getText().toString().trim();
		if(StringUtil.isEmpty(strSchool)){
			ToastUtilDialog.getInstance().toShowCompleteMsg("学校名称", getActivity());
		}else{
			String strProfessional = edtProfessional.getText().toString().trim();
			if(StringUtil.isEmpty(strProfessional)){
				ToastUtilDialog.getInstance().toShowCompleteMsg("专业", getActivity());
			}else{
				String strSchoolYear = edtSchoolYear.getText().toString().trim();
				if(StringUtil.isEmpty(strSchoolYear)){
					ToastUtilDialog.getInstance().toShowCompleteMsg("入学年份", getActivity());
				}else{
					String strGraduation = edtGraduation.getText().toString().trim();
					if(StringUtil.isEmpty(strGraduation)){
						ToastUtilDialog.getInstance().toShowCompleteMsg("毕业年份", getActivity());
					}else{
						String strDegree = edtDegree.getText().toString().trim();
						if(StringUtil.isEmpty(strDegree)){
							ToastUtilDialog.getInstance().toShowCompleteMsg("学历", getActivity());
						}else{
							// The description is optional and may be sent as an empty string.
							String strDesc = edtDesc.getText().toString().trim();
							JSONObject jsonObject = new JSONObject();
							JsonUtil.put(jsonObject, "xxmc", strSchool);
							JsonUtil.put(jsonObject, "zy", strProfessional);
							JsonUtil.put(jsonObject, "rxnf", strSchoolYear);
							JsonUtil.put(jsonObject, "bynf", strGraduation);
							JsonUtil.put(jsonObject, "xl", strDegree);
							JsonUtil.put(jsonObject, "bcsm", strDesc);
							// The JSON keys match the ones loadData reads, so the saved object can
							// later be reloaded into this form.
							new UpdateEdtTask().execute(jsonObject);
						}
					}
				}
			}
		}
	}
	
	public void showDelete(){
		// The null check covers calls made before initView has looked up the button.
		if(viewDelete != null){
			viewDelete.setVisibility(View.VISIBLE);
		}
	}
	
	public void hiddenDelete(){
		if(viewDelete != null){
			viewDelete.setVisibility(View.GONE);
		}
	}
	//删除项目的Dialog
	AlertDialog dialogDelete = null;
	View mViewPopupDelete = null;
	String strTip = "职手可得提示";
	String strContext = "确定删除此条教育经历？";
	public void showLoginPopDelete(String strTip, String strConText) {
		// The dialog is built on the first call only; later calls re-show the cached dialog, so
		// its title and text stay as set the first time.
		if (dialogDelete == null) {
			dialogDelete = new AlertDialog.Builder(getActivity()).create();
			// 显示出来
			dialogDelete.show();
			// Sized to 80% of the screen width and a fixed 162dp height.
			dialogDelete.getWindow().setLayout((int) (DensityUtil.getScreenWidthPx(getActivity()) * 0.8),
					(int) (DensityUtil.dip2px(getActivity(), 162)));
			// 显示View
			mViewPopupDelete = LayoutInflater.from(getActivity()).inflate(R.layout.popup_to_delete, null);
			dialogDelete.setContentView(mViewPopupDelete);
			// 初始化View
			View btnToLogin = mViewPopupDelete.findViewById(R.id.btnToBack);
			View btnCancel = mViewPopupDelete.findViewById(R.id.btnCancel);
			//标题及内容
			TextView textTip = (TextView) mViewPopupDelete.findViewById(R.id.txtTip);
			TextView textContext = (TextView) mViewPopupDelete.findViewById(R.id.txtContext);
			textTip.setText(strTip);
			textContext.setText(strContext);
			// 按钮单击事件
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除
					deleteData();
					// The dialog is dismissed right after the delete request is queued; the
					// request result is handled in UpdateEdtTask.
					dialogDelete.dismiss();
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消
					dialogDelete.dismiss();
				}
			});
		} else {
			// 显示出来
			dialogDelete.show();
		}
	}	
	
	public void deleteData(){
		// Deletion sends an empty entry with the current index.
		JSONObject jsonObject = new JSONObject();
		new UpdateEdtTask().execute(jsonObject);
		// Although set after execute, this assignment still happens before onPostExecute, since
		// both run on the main thread and onPostExecute is posted only after the background work
		// finishes.
		actionType = "delete";
	}
	
	/**
	 * Runs one update request off the main thread and applies its result to the UI and the cached
	 * resume data. jsonInfo keeps the sent entry so onPostExecute can write it into the cache.
	 */
	class UpdateEdtTask extends AsyncTask<JSONObject, Void, JSONObject>{
		JSONObject jsonInfo = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The show is skipped when the dialog is already visible, so a second task started
			// meanwhile does not show it twice.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.setProgress(0);
				mProgressDialog.show();
			}
		}
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			jsonInfo = params[0];
			String strURL = ApplicationController.SERVER_URL + "/rest/v1/resume/updateResumeInfo";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type", updateType);
			mapParams.put("index", String.valueOf(position));
			mapParams.put("strEducationExp", jsonInfo.toString());
			// The call runs in doInBackground, off the main thread.
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return jsonResult;
		}
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			super.onPostExecute(jsonResult);
			mProgressDialog.dismiss();
			mProgressDialog.setProgress(0);
			// A missing "return" object, for example when the request failed, is reported as a
			// network error.
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
			if(jsonReturn == null){
				ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
			}else{
				// nCode 0 means success, a positive code carries a server message in "strText" and
				// details in "strInfo", and a negative code is shown as a busy-server message.
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				if(nState == 0){
					if(actionType.equals("delete")){
						ToastUtilDialog.getInstance().toShowMsg("删除成功", getActivity());
						/**更新缓存的数据**/
						JSONArray jaEducationExp = JsonUtil.newJSONArray(SharedPreferencesUtil.
								getSharePreference(getActivity(), "edu", "resume"));
						// The deleted entry is removed at the same index sent to the server; an
						// array left empty is stored as "", which the add branch below treats as
						// no cached data.
						JSONArray jaNewData = JsonUtil.removeByIndex(jaEducationExp, position);
						if(jaNewData.length() > 0){
							SharedPreferencesUtil.setSharePreference(getActivity(), "edu", jaNewData.toString(), "resume");
						}else{
							SharedPreferencesUtil.setSharePreference(getActivity(), "edu", "", "resume");
						}
						FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), EduEditFragment.this);
					}
					if(actionType.equals("add")){
						ToastUtilDialog.getInstance().toShowMsg("保存成功", getActivity());
						/**更新缓存的数据**/
						JSONArray jaEducationExp;
						String strJaLocal = SharedPreferencesUtil.getSharePreference(getActivity(), "edu", "resume");
						// An empty cache starts a new array, so adding the first entry stores a
						// one-element array.
						if(StringUtil.isEmpty(strJaLocal)){
							jaEducationExp = new JSONArray();
						}else{
							jaEducationExp = JsonUtil.newJSONArray(strJaLocal);
						}
						JsonUtil.appendJSON(jaEducationExp, jsonInfo);
						SharedPreferencesUtil.setSharePreference(getActivity(), "edu", jaEducationExp.toString(), "resume");
						FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), EduEditFragment.this);
					}
					if(actionType.equals("edit")){
						ToastUtilDialog.getInstance().toShowMsg("保存成功", getActivity());
						/**更新缓存的数据**/
						JSONArray jaEducationExp = JsonUtil.newJSONArray(SharedPreferencesUtil.getSharePreference(getActivity(), "edu", "resume"));
						// The edited entry replaces the cached one at position, keeping the order
						// of the list.
						JsonUtil.replaceJSON(position, jaEducationExp, jsonInfo);
						SharedPreferencesUtil.setSharePreference(getActivity(), "edu", jaEducationExp.toString(), "resume");
						FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), EduEditFragment.this);
					}
				}else if(nState > 0){
					String strErrorText = JsonUtil.getString(jsonReturn, "strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
					String strErrorInfo = JsonUtil.getString(jsonReturn, "strInfo");
					// The server's detail text goes only to the log.
					Log.e(TAG, strErrorInfo);
				}else{
					ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
				}
			}
		}
	}
}
