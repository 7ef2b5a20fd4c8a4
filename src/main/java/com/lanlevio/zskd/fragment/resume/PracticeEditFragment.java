/*
 * Edits one internship entry of a resume and keeps a locally stored JSON array of entries in step
 * with the server. onFragmentVisible reads the "strData" and "position" arguments: non-empty data
 * means edit mode with the delete button shown, otherwise add mode with blank fields. Save
 * validates the inputs and builds a JSON entry, while delete sends an empty object; both run
 * through UpdateEdtTask, which posts the type, index and entry text. On a zero result code,
 * actionType picks the local update: append, replace at the index or remove at the index. The
 * updated array is then stored under "practice" in SharedPreferences before returning to the back
 * fragment.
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

public class PracticeEditFragment extends ResumEditFragment {

  // 日志
  public static final String TAG = "PracticeEditFragment";

  // 上传类型
  private final static String updateType = "3";

  private View mContentView = null;

  private ClearEditTextNoLeft edtCompany;

  private ClearEditTextNoLeft edtPosition;

  private ClearEditTextClick edtYear;

  // 公司
  private ImageView imgCompany;

  // 职位
  private ImageView imgPosition;

  // 持续时间
  private ImageView imgYear;

  // 描述
  private EditText edtDesc = null;

  private TextView txtInputCount = null;

  // 输入限制字数
  private int intWordLimit = 200;

  private View viewDelete = null;

  private ProgressDialog mProgressDialog = null;

  // 待编辑的数据
  private String strData = null;

  // 待编辑的数据解析结果
  private JSONObject jsonData = null;

  // 位置
  private int position = -1;

  // 保存动作类型
  private String actionType = null;

  private ConfigService mConfigService = null;

  // 持续时间
  private JSONArray jaYear = null;

  // 父窗口
  private View viewParent = null;

  // 按钮点击事件
  View.OnClickListener viewClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.mBack:
          FragmentMainActivity.getInstance().showPage2BackFragment(
              getBackFragment(), PracticeEditFragment.this);
          break;
        case R.id.edtYear:
          ArrayList<String> dataList = new ArrayList<String>();
          // The config is read on each tap; each item's "name" becomes one choice in the popup.
          jaYear = mConfigService.getConfig("WorkExp");
          for (int i = 0; i < jaYear.length(); i++) {
            String value = JsonUtil.getString(JsonUtil.getItemByIndex(jaYear, i),
                "name");
            dataList.add(value);
          }
          // 选择持续时间时隐藏其他输入框的清除键
          edtCompany.setClearIconVisible(false);
          edtPosition.setClearIconVisible(false);
          // With no choices there is nothing to pick, so a message asks the user to restart the
          // app and no popup opens.
          if (dataList.size() == 0) {
            ToastUtilDialog.getInstance().toShowMsg("配置信息获取失败，请重新关闭并打开应用获取",
                getActivity());
          } else {
            PopWindowUtil.getInstance().showPop(getActivity(), edtYear,
                dataList, -1);
          }
          break;
        case R.id.btnDelete:
          showLoginPopDelete(strTip, strContext);
          break;
        case R.id.viewSave:
          // 执行保存操作
          saveData();
          break;
      }
    }
  };

  /**
   * 删除弹框提示
   */
  AlertDialog dialogDelete = null;

  /**
   * 删除弹框视图
   */
  View mViewPopupDelete = null;

  /**
   * 提示
   */
  String strTip = "职手可得提示";

  /**
   * 提示
   */
  String strContext = "确定删除此条实习经历？";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // initContent inflates mContentView before initView looks up its children in it, so these
    // calls must keep this order after super.onCreateView.
    initContent();
    setZIndex(2);
    initService();
    initView();
    return mRootView;
  }

  public void initContent() {
    setTitle("编写实习经历");
    LinearLayout container = (LinearLayout) mRootView
        .findViewById(R.id.container);
    // The entry layout goes into the base class's "container"; initView finds most fields in
    // mContentView, but txtInputCount and viewParent in mRootView, which contains it.
    mContentView = LayoutInflater.from(mRootView.getContext()).inflate(
        R.layout.fragment_resume_practice_edit, null);
    container.addView(mContentView);

    mViewBack.setOnClickListener(viewClickListener);
  }

  public void initService() {
    mConfigService = new ConfigService();
  }

  public void initView() {
    mViewSave.setOnClickListener(viewClickListener);

    viewDelete = mContentView.findViewById(R.id.btnDelete);
    viewDelete.setOnClickListener(viewClickListener);

    edtCompany = (ClearEditTextNoLeft) mContentView
        .findViewById(R.id.edtCompany);

    edtPosition = (ClearEditTextNoLeft) mContentView
        .findViewById(R.id.edtPosition);

    edtYear = (ClearEditTextClick) mContentView.findViewById(R.id.edtYear);

    imgCompany = (ImageView) mContentView.findViewById(R.id.img_add_company);

    imgPosition = (ImageView) mContentView.findViewById(R.id.img_add_position);

    imgYear = (ImageView) mContentView.findViewById(R.id.img_add_year);

    edtDesc = (EditText) mContentView.findViewById(R.id.edtDesc);

    txtInputCount = (TextView) mRootView.findViewById(R.id.txtInputCount);

    // The duration field takes no focus or cursor, so a tap reaches viewClickListener instead of
    // bringing up the keyboard.
    edtYear.setCursorVisible(false);
    edtYear.setFocusableInTouchMode(false);
    edtYear.setFocusable(false);
    edtYear.setOnClickListener(viewClickListener);

    viewParent = mRootView.findViewById(R.id.viewParent);

    // One dialog is shared by every UpdateEdtTask; it cannot be cancelled, so the user cannot
    // leave it while a request runs.
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setMessage("保存中，请稍后");
    mProgressDialog.setCancelable(false);

  }

  @Override
  public void onFragmentVisible() {
    super.onFragmentVisible();

    viewParent.setFocusableInTouchMode(true);
    viewParent.setFocusable(true);

    EditTextUtil.getInstance().setImg(edtCompany, imgCompany);
    EditTextUtil.getInstance().setImg(edtPosition, imgPosition);
    EditTextUtil.getInstance().setImg(edtYear, imgYear);
    
    // 设置内容显示
    EditTextUtil.getInstance().setCount(edtDesc, txtInputCount,
        intWordLimit);

    // 获取从来源Fragment中传递过来的实习经历数据
    strData = this.getArguments().getString("strData");
    // "position" must be a decimal string; Integer.parseInt throws on null or non-numeric text.
    // PracticeListFragment passes the row index for an edit and the entry count for an add, for
    // example "3" when three entries exist.
    String strPosition = this.getArguments().getString("position");
    position = Integer.parseInt(strPosition);
    if (!StringUtil.isEmpty(strData)) {
      jsonData = JsonUtil.newJSON(strData);
      showDelete();
      actionType = "edit";
    } else {
      hiddenDelete();
      actionType = "add";
      // The list fragment reuses one instance of this fragment, so jsonData is cleared here to
      // keep an earlier edit from reloading into the fields.
      jsonData = null;
    }
    loadData();

  }

  /**
   * With no entry, all four fields are blanked; otherwise each field gets its key's value, or ""
   * when the key is missing. The keys match those that saveData writes.
   */
  public void loadData() {
    if (jsonData == null) {
      edtCompany.setText("");
      edtPosition.setText("");
      edtYear.setText("");
      edtDesc.setText("");
    } else {
      String gsmc = JsonUtil.getString(jsonData, "gsmc");
      String zw = JsonUtil.getString(jsonData, "zw");
      String cxsj = JsonUtil.getString(jsonData, "cxsj");
      String sxms = JsonUtil.getString(jsonData, "sxms");

      if (!StringUtil.isEmpty(gsmc)) {
        edtCompany.setText(gsmc);
      } else {
        edtCompany.setText("");
      }
      if (!StringUtil.isEmpty(zw)) {
        edtPosition.setText(zw);
      } else {
        edtPosition.setText("");
      }
      if (!StringUtil.isEmpty(cxsj)) {
        edtYear.setText(cxsj);
      } else {
        edtYear.setText("");
      }
      if (!StringUtil.isEmpty(sxms)) {
        edtDesc.setText(sxms);
      } else {
        edtDesc.setText("");
      }
    }

  }

  // 保存操作执行
  public void saveData() {
    // 公司
    String strCompany = edtCompany.getText().toString().trim();
    if (StringUtil.isEmpty(strCompany)) {
      ToastUtilDialog.getInstance().toShowCompleteMsg("公司名称", getActivity());
      return;
    }

    // 职位
    String strPosition = edtPosition.getText().toString().trim();
    if (StringUtil.isEmpty(strPosition)) {
      ToastUtilDialog.getInstance().toShowCompleteMsg("职位", getActivity());
      return;
    }

    // 持续时间
    String strYear = edtYear.getText().toString().trim();
    if (StringUtil.isEmpty(strYear)) {
      ToastUtilDialog.getInstance().toShowCompleteMsg("持续时间", getActivity());
      return;
    }

    // 描述
    String strDesc = edtDesc.getText().toString().trim();

    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "gsmc", strCompany);
    JsonUtil.put(jsonObject, "zw", strPosition);
    JsonUtil.put(jsonObject, "cxsj", strYear);
    JsonUtil.put(jsonObject, "sxms", strDesc);

    // The entry object becomes jsonInfo in the task and is what gets appended or replaced in
    // storage on success.
    new UpdateEdtTask().execute(jsonObject);
  }

  public void showDelete() {
    if (viewDelete != null) {
      viewDelete.setVisibility(View.VISIBLE);
    }
  }

  public void hiddenDelete() {
    if (viewDelete != null) {
      viewDelete.setVisibility(View.GONE);
    }
  }

  /**
   * 删除确认弹框
   * 
   */
  public void showLoginPopDelete(String strTip, String strConText) {
    // The dialog is built and wired on the first call only; later calls just show it again.
    if (dialogDelete == null) {
      dialogDelete = new AlertDialog.Builder(getActivity()).create();
      dialogDelete.show();
      int screenWidth = DensityUtil.getScreenWidthPx(getActivity());

      // Width is 80% of the screen and height is 162dp; on a 1080px-wide screen the dialog is
      // 864px wide.
      double realWidth = screenWidth * 0.8;
      double realHeight = DensityUtil.dip2px(getActivity(), 162);
      dialogDelete.getWindow().setLayout((int) realWidth, (int) realHeight);// 必须放在show方法后面才能设置否则没有大小
      mViewPopupDelete = LayoutInflater.from(getActivity()).inflate(
          R.layout.popup_to_delete, null);
      dialogDelete.setContentView(mViewPopupDelete);
      View btnToLogin = mViewPopupDelete.findViewById(R.id.btnToBack);
      View btnCancel = mViewPopupDelete.findViewById(R.id.btnCancel);

      TextView textTip = (TextView) mViewPopupDelete.findViewById(R.id.txtTip);
      TextView textContext = (TextView) mViewPopupDelete
          .findViewById(R.id.txtContext);

      textTip.setText(strTip);
      textContext.setText(strContext);

      btnToLogin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 调用删除操作
          deleteData();
          // The delete request starts before the dialog closes; the result is handled later in
          // onPostExecute.
          dialogDelete.dismiss();
        }
      });
      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialogDelete.dismiss();
        }
      });

    } else {
      dialogDelete.show();
    }
  }
  /**
   * Sends an empty object with the current index. actionType is set after execute, but
   * onPostExecute runs on the main thread only after this method returns, so it sees "delete" as
   * long as this is called from the main thread.
   */
  public void deleteData(){
    JSONObject jsonObject = new JSONObject();
    new UpdateEdtTask().execute(jsonObject);
    actionType = "delete";
  }

  class UpdateEdtTask extends AsyncTask<JSONObject, Void, JSONObject> {

    /**
     * Keeps the sent entry so onPostExecute can write the same data to local storage.
     */
    JSONObject jsonInfo = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Avoids showing the shared dialog twice when a previous request's dialog is still up.
      if (!mProgressDialog.isShowing()) {
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
      }
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
      jsonInfo = params[0];
      // The request carries type, index and the entry as JSON text; for a delete, strPracticeExp
      // is "{}".
      String strURL = ApplicationController.SERVER_URL
          + "/rest/v1/resume/updateResumeInfo";
      HashMap<String, String> mapParams = new HashMap<String, String>();
      mapParams.put("type", updateType);
      mapParams.put("index", String.valueOf(position));
      mapParams.put("strPracticeExp", jsonInfo.toString());
      JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);

      return jsonResult;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
      super.onPostExecute(jsonResult);
      mProgressDialog.dismiss();
      mProgressDialog.setProgress(0);
      // A response without a "return" object, including a failed request, is reported as a network
      // error.
      JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult, "return");
      if (jsonReturn == null) {
        ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...",
            getActivity());
      } else {
        // 执行具体业务
        int nState = JsonUtil.getInt(jsonReturn, "nCode");
        // nCode 0 means success, a positive code shows the server's strText and logs strInfo, and
        // a negative code shows a busy message.
        if (nState == 0) {
          // 如果成功，将返回的数据保存到本地并进行数据更新操作，再返回到上一级页面
          if (actionType.equals("delete")) {
            ToastUtilDialog.getInstance().toShowMsg("删除成功",
                getActivity());
            JSONArray jaPracticeExp = JsonUtil
                .newJSONArray(SharedPreferencesUtil.getSharePreference(
                    getActivity(), "practice", "resume"));
            // When removing the index leaves no entries, "" is stored instead of "[]", which the
            // empty checks in the add branch and in PracticeListFragment treat as an empty list.
            JSONArray jaNewData = JsonUtil
                .removeByIndex(jaPracticeExp, position);
            if(jaNewData.length()>0){
              SharedPreferencesUtil.setSharePreference(getActivity(),
                  "practice", jaNewData.toString(), "resume");
            }else{
              SharedPreferencesUtil.setSharePreference(getActivity(),
                      "practice", "", "resume");
            }
            FragmentMainActivity.getInstance().showPage2BackFragment(
                getBackFragment(), PracticeEditFragment.this);
          }
          if (actionType.equals("add")) {
            ToastUtilDialog.getInstance().toShowMsg("保存成功",
                getActivity());
            // 获取本地已有的实习经历数据，解析出来，再将当前数据插入其中并更新
            String strJaLocal = SharedPreferencesUtil.getSharePreference(
                getActivity(), "practice", "resume");
            JSONArray jaPracticecationExp = null;
            // Stored text that is empty starts a fresh array. The list passes the entry count as
            // position, so the appended entry ends up at that index.
            if (StringUtil.isEmpty(strJaLocal)) {
              jaPracticecationExp = new JSONArray();
            } else {
              jaPracticecationExp = JsonUtil.newJSONArray(strJaLocal);
            }
            JsonUtil.appendJSON(jaPracticecationExp, jsonInfo);
            SharedPreferencesUtil.setSharePreference(getActivity(), "practice",
                jaPracticecationExp.toString(), "resume");
            // 返回到上一级页面进行数据显示
            FragmentMainActivity.getInstance().showPage2BackFragment(
                getBackFragment(), PracticeEditFragment.this);
          }
          if (actionType.equals("edit")) {
            ToastUtilDialog.getInstance().toShowMsg("保存成功",
                getActivity());
            JSONArray jaPracticeExp = JsonUtil
                .newJSONArray(SharedPreferencesUtil.getSharePreference(
                    getActivity(), "practice", "resume"));
            // The entry at position is replaced inside the parsed array, which is then written
            // back as a whole.
            JsonUtil.replaceJSON(position, jaPracticeExp, jsonInfo);
            SharedPreferencesUtil.setSharePreference(getActivity(),
                "practice", jaPracticeExp.toString(), "resume");
            FragmentMainActivity.getInstance().showPage2BackFragment(
                getBackFragment(), PracticeEditFragment.this);
          }

        } else if (nState > 0) {
          // 返回错误信息
          String strErrorText = JsonUtil.getString(jsonReturn, "strText");
          ToastUtilDialog.getInstance().toShowMsg(strErrorText, getActivity());
          String strErrorInfo = JsonUtil.getString(jsonReturn, "strInfo");
          Log.e(TAG, strErrorInfo);
        } else {
          ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...",
              getActivity());
        }
      }

    }
  }
}
