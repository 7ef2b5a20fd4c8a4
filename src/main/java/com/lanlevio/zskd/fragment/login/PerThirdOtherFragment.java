/*
 * Binds a student account to a school for users whose details can be edited, then caches the
 * refreshed profile and registers push tags. Unlike the read-only variant, name and student number
 * are EditTexts prefilled from the arguments, and the Next button sends every field without
 * validation. onCreateView wires the views, onFragmentVisible loads the arguments, and each Next
 * tap runs a fresh HandleBindTask. The task's background step posts to bindStudent.m and, on
 * NSTATE 0, reloads and stores the job-hunter and user records before onPostExecute picks the
 * screen or message.
 */
package com.lanlevio.zskd.fragment.login;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.service.ResumeService;
import com.lanlevio.zskd.service.UserService;
import com.lanlevio.zskd.widget.MonPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PerThirdOtherFragment extends BaseFragment {
    public String TAG = "PerThirdOtherFragment";
    private View btnNext = null;
    private TextView edtSchoolName;
    /**
     * Editable here, unlike the read-only variant, so the Next handler reads their current text
     * rather than the argument values.
     */
    private EditText edtStuNumber,edtName;

    private ProgressDialog mProgressDialog = null;
    private DatePickerDialog mDatePickerDialog = null;
    private ResumeService mResumeService = null;
    private UserService mUserService = null;

    private EditText edtBYSJ,edtProfessional,edtIntent;
    private String strSchoolCode,strSchoolName;
    private String strStudentCode,strName,strBYSJ,strProfessional,strIntent;

    /**
     * Only added to, never cleared, so tags from an earlier successful bind stay in the set and
     * are sent again.
     */
    private Set<String> tags = new HashSet<String>();
    private String strPhone = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(TAG, "3Other");
        mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_perfect_info_third_other, null);
        initService();
        initView();
        return mRootView;
    }

    public void initService() {
        mResumeService = new ResumeService();
        mUserService = new UserService();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Loaded each time the fragment becomes visible; the arguments bundle must carry these
        // keys, and initView must have run, which onCreateView ensures.
        strSchoolCode = getArguments().getString("strSchoolCode");
        strSchoolName = getArguments().getString("strSchoolName");
        strName = getArguments().getString("strUserName");
        strStudentCode = getArguments().getString("strStudentCode");

        edtSchoolName.setText(strSchoolName);
        edtStuNumber.setText(strStudentCode);
        edtName.setText(strName);

        // Moves the cursor to the end of the prefilled name so typing appends to it.
        Editable etext = edtName.getText();
        Selection.setSelection(etext, etext.length());
    }

    public void initView() {
        btnNext = mRootView.findViewById(R.id.btnNext);

        btnNext.setOnClickListener(onViewClickListener);

        edtSchoolName = (TextView) mRootView.findViewById(R.id.edtSchool);
        edtStuNumber = (EditText) mRootView.findViewById(R.id.edtStuNumber);
        edtName = (EditText) mRootView.findViewById(R.id.edtName);
        edtBYSJ = (EditText) mRootView.findViewById(R.id.edtYear);
        edtProfessional = (EditText) mRootView.findViewById(R.id.edtMajor);
        edtIntent = (EditText) mRootView.findViewById(R.id.edtIntent);

        // Not focusable, so tapping the year field opens the picker; its value comes only from the
        // picker or the Cancel button.
        edtBYSJ.setOnClickListener(onViewClickListener);
        edtBYSJ.setFocusable(false);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("请求中，请稍后");
        mProgressDialog.setCancelable(false);
    }

    View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnNext:
                    // Reads every field and starts the task without checks; any field may be
                    // empty, and empty ones are simply left out of the request.
                    strName = edtName.getText().toString().trim();
                    strStudentCode = edtStuNumber.getText().toString().trim();
                    strBYSJ = edtBYSJ.getText().toString().trim();
                    strProfessional = edtProfessional.getText().toString().trim();
                    strIntent = edtIntent.getText().toString().trim();

                    (new HandleBindTask()).execute();
                    break;
                case R.id.edtYear:
                    showDataPickDialog();
                    break;
            }
        }
    };

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Keeps only the picked year: the field gets the four-digit year from "yyyy", whatever
            // month and day were chosen.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String strDate = sdf.format(calendar.getTime());
            edtBYSJ.setText(strDate);
            Log.e(TAG, "触发更改");
        }
    };

    public void showDataPickDialog() {
        // Does nothing while the dialog is showing, so quick double taps open it only once.
        if (mDatePickerDialog == null || !mDatePickerDialog.isShowing()) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Context context = mRootView.getContext();

            // Built once at today's date with a Cancel button; later opens reset the picker to
            // today through onDateChanged.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = new MonPickerDialog(context, onDateSetListener, year, month, day);
                mDatePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "触发取消");
                        // Cancel empties the year field, so no grade is sent on the next submit.
                        edtBYSJ.setText("");
                    }
                });
            } else {
                mDatePickerDialog.onDateChanged(mDatePickerDialog.getDatePicker(), year, month, day);
            }
            mDatePickerDialog.show();
        }
    }

    /**
     * Only logs the JPush result code; nothing else depends on it.
     */
    TagAliasCallback callback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);
        }
    };

    class HandleBindTask extends AsyncTask<JSONObject, Void, JSONObject> {
        /**
         * Captured when the task is constructed on the UI thread, so the background step stores
         * preferences and registers tags with the application context instead of calling
         * getActivity there.
         */
        private final Context mAppContext = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String strURL = ApplicationController.SERVER_URL + "/bindStudent.m";

            HashMap<String, String> mapParams = new HashMap<String, String>();
            // School name and code are always sent; the other fields are added only when
            // non-empty, so blank inputs become missing keys.
            mapParams.put("strSchoolName", strSchoolName);
            mapParams.put("strSchoolCode", strSchoolCode);

            if (strName.length() > 0)
                mapParams.put("strUserName", strName);
            if (strStudentCode.length() > 0)
                mapParams.put("strStudentCode", strStudentCode);

            if (strBYSJ.length() > 0)
                mapParams.put("strGrade", strBYSJ);
            if (strProfessional.length() > 0)
                mapParams.put("strSpecialityName", strProfessional);

            if (strIntent.length() > 0)
                mapParams.put("strIntent", strIntent);

            // Runs synchronously on this background thread; its NSTATE drives both the caching
            // here and the UI branch in onPostExecute.
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);

            // Phone and user id come from the job-hunter record cached before this bind.
            JSONObject hunterData = ApplicationController.getInstance().getJobHunter();
            strPhone = JsonUtil.getString(hunterData, "strMobile");
            String lUserId = JsonUtil.getString(hunterData, "lUserId");

            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                // When this reply is null, caching is skipped but the push tags are still
                // registered.
                JSONObject jsonResult2 = mResumeService.getJobHunter();
                if (jsonResult2 != null) {
                    JSONObject jsonJobHunter = JsonUtil.getJSONOBject(
                            jsonResult2, "cdoItem");
                    mUserService.updateBaseInfo(jsonJobHunter);
                    JSONObject user = mUserService.getUser(lUserId);

                    //初始化
                    ApplicationController.getInstance().setUser(user);
                    ApplicationController.getInstance().setJobHunter(jsonJobHunter);

                    // Stored as JSON strings in the "ApplicationController" preferences; nBind
                    // from the bind reply goes to "bindCode" in the "LoginFragment" preferences.
                    String strUser = user.toString();
                    String strJsonJobHunter = jsonJobHunter.toString();
                    SharedPreferencesUtil.setSharePreference(mAppContext, "user", strUser, "ApplicationController");
                    SharedPreferencesUtil.setSharePreference(mAppContext, "jsonJobHunter", strJsonJobHunter, "ApplicationController");
                    String nBind = JsonUtil.getString(jsonResult, "nBind");
                    SharedPreferencesUtil.setSharePreference(mAppContext, "bindCode", nBind, "LoginFragment");
                }

                // Tags are phone, school name and graduation year, registered with a null alias.
                tags.add(strPhone);
                tags.add(strSchoolName);
                tags.add(strBYSJ);
                JPushInterface.setAliasAndTags(mAppContext, null, tags, callback);
            }

            // Returns the bind response unchanged so onPostExecute can branch on the same NSTATE.
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            super.onPostExecute(jsonResult);

            // State 0 shows the welcome screen, 99999 a network message, a positive code the
            // server's RESULT_TEXT, and zero-below codes a busy message.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
                FragmentMainActivity.getInstance().showWelcome();

            } else if (state == 99999) {
                ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
                        getActivity());
            } else if (state > 0) {
                String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
                ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
            } else {
                ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
                        getActivity());
            }
        }
    }
}
