/*
 * Lists the resume's internship entries and opens one shared PracticeEditFragment to add or edit
 * an entry. On a normal showing, the array text from the "strPracticeExp" argument is shown and
 * also stored under "practice" in SharedPreferences. After returning from the edit page, the list
 * is rebuilt from that stored copy, which the edit fragment updates on success. A row tap passes
 * the row index and the entry's JSON; the add button passes the entry count and an empty string,
 * which puts the editor in add mode.
 */
package com.lanlevio.zskd.fragment.resume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.PracticeResumeAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.widget.ListViewForScrollViewEasyList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeListFragment extends BaseFragment {

  // 日志
  public static final String TAG = "PracticeListFragment";

  private View viewAddPractice = null;

  private ListViewForScrollViewEasyList listView1;

  private PracticeResumeAdapter adapter1;

  // 实习经历
  private String strJaData = null;

  // 数据
  private JSONArray jaPracticeExp = null;

  private PracticeEditFragment mPracticeEditFragment = null;

  // 选中的数据
  private JSONObject selectData = null;

  // 是否从编辑页面返回
  private Boolean isFromEdit = false;

  // 待编辑的位置
  private int position = -1;

  /**
   * 按钮点击事件
   */
  View.OnClickListener buttonClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      int id = v.getId();
      switch (id) {
        case R.id.mBack:
          FragmentMainActivity.getInstance().showPage2BackFragment(
              getBackFragment(), PracticeListFragment.this);
          break;
        case R.id.viewAddPractice:
          // An empty data string puts the editor in add mode.
          toEditPraciceFragment(
              position, "");
          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // 初始化Fragment
    super.onCreateView(inflater, container, savedInstanceState);

    // 加载布局文件
    mRootView = inflater.inflate(R.layout.fragment_practice_list, null);

    initService();

    initView();

    return mRootView;
  }

  /**
   * 初始化服务类
   */
  public void initService() {

  }

  /**
   * 初始化页面
   */
  public void initView() {

    setTitle("实习经历");
    // 返回
    mViewBack = mRootView.findViewById(R.id.mBack);
    mViewBack.setOnClickListener(buttonClickListener);

    viewAddPractice = mRootView.findViewById(R.id.viewAddPractice);
    viewAddPractice.setOnClickListener(buttonClickListener);

    listView1 = (ListViewForScrollViewEasyList) mRootView.findViewById(R.id.listView1);
  }


  @Override
  public void onFragmentVisible() {
    super.onFragmentVisible();
    // 有两种方式加载，若从编辑页面返回则从本地加载，否则使用传递过来的数据刷新
    if (isFromEdit) {
      String strJaLocal = SharedPreferencesUtil.getSharePreference(getActivity(),
          "practice", "resume");
      // An empty stored string, which the editor writes after deleting the last entry, gives an
      // empty list.
      if (StringUtil.isEmpty(strJaLocal)) {
        jaPracticeExp = new JSONArray();
      } else {
        jaPracticeExp = JsonUtil.newJSONArray(strJaLocal);
      }

      adapter1 = new PracticeResumeAdapter(getActivity(), jaPracticeExp);
      adapter1.setTag("second");
      listView1.setAdapter(adapter1);

      OnPtlItemClickListener listener = new OnPtlItemClickListener();
      listView1.setOnItemClickListener(listener);

      // EditFragment保存返回时需要获取最新position
      position = jaPracticeExp.length();
    } else {
      // 获取从来源Fragment中传递过来的实习经历数据
      strJaData = getArguments().getString("strPracticeExp");
      jaPracticeExp = JsonUtil.newJSONArray(strJaData);
      // Storing the argument gives the edit fragment the same array to append to, replace in or
      // remove from.
      SharedPreferencesUtil.setSharePreference(getActivity(), "practice",
          strJaData, "resume");

      adapter1 = new PracticeResumeAdapter(getActivity(), jaPracticeExp);
      adapter1.setTag("second");
      listView1.setAdapter(adapter1);

      // EditFragment保存返回时需要获取最新position
      position = jaPracticeExp.length();

      OnPtlItemClickListener listener = new OnPtlItemClickListener();
      listView1.setOnItemClickListener(listener);
      
    }
    isFromEdit = false;
  }

  class MyHandleOnEditBtnClick implements PracticeResumeAdapter.HandleOnEditBtnClick {
    @Override
    public void excute(JSONObject data, int position) {
      selectData = data;
      String strData = selectData.toString();
      toEditPraciceFragment(position, strData);
    }
  }

  class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      // Rows whose adapter item is null open nothing; otherwise the row index becomes the editor's
      // position.
      if (parent.getAdapter().getItem(position) != null) {
        JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
        selectData = data;
        String strData = selectData.toString();
        toEditPraciceFragment(position, strData);

      }
    }
  }

  public void toEditPraciceFragment(int position,String strData) {
    isFromEdit = true;
    // The editor is created, registered and given its Bundle once; later calls overwrite "strData"
    // and "position" in that same Bundle before it is shown again.
    if (mPracticeEditFragment == null) {
      mPracticeEditFragment = new PracticeEditFragment();
      mPracticeEditFragment.setBackFragment(this);
      FragmentMainActivity.getInstance().addPage2Fragment(
          mPracticeEditFragment);
      mPracticeEditFragment.setArguments(new Bundle());
      mPracticeEditFragment.setZIndex(2);
    }
    mPracticeEditFragment.getArguments().putString("strData", strData);
    // Passed as text because the editor reads it with getString and parses it with
    // Integer.parseInt.
    mPracticeEditFragment.getArguments().putString("position",
        String.valueOf(position));
    OnInfoClick(mPracticeEditFragment, this);
  }

}
