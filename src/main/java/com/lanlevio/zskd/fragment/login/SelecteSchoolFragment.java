/*
 * Shows a pull-to-refresh list of schools loaded from the server, lets the user narrow it by
 * typing, and on a tap stores the chosen school and asks the server for that school's full record.
 * When the fragment becomes visible, GetDataTask reloads the list. Its result fills lastData with
 * the raw item objects, codeList with the names and codeMap with a name-to-code lookup, and
 * filterData later reads lastData and codeList. A tap saves the name and code through
 * SchoolConfigSp, starts GetDataItemTask and returns to the back fragment without waiting. The
 * detail result reaches the registered OnSelectedlListener when it arrives, and hiding the
 * fragment empties the adapter.
 */
package com.lanlevio.zskd.fragment.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.SmCenterAdapter;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.DataBaseFragment;
import com.lanlevio.zskd.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelecteSchoolFragment  extends DataBaseFragment {
	
	private PullToRefreshListView mPullRefreshListView;
	WebView mWebView;
	public String TAG = "SelecteSchoolFragment";
	View mContentView = null;
	View mViewLoading = null;
	ClearEditText clearEditText = null;
	ListView actualListView = null;
	SmCenterAdapter adapter = null;
	private List<String> codeList = null;  //学校名称列表
	private ProgressDialog mProgressDialog = null;
	/**
	 * Holds the raw school objects from the latest list load. GetDataTask replaces it with an
	 * empty array on its background thread and appends the items only in onPostExecute.
	 */
	private JSONArray lastData = null;
	private Map<String,String> codeMap = null; //学校名称对应学校代码
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	setZIndex(2);
    	initContent(inflater);
        initView();
		return mRootView;
	}
    
    /**
     * 初始化内容
     */
    public void initContent(LayoutInflater inflater) {
    	setTitle("选择学校");
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.smartcenter, null); 
        container.addView(mContentView);  
        mViewBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back returns to whichever fragment getBackFragment() gives, passing this
				// fragment as the one being left.
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), SelecteSchoolFragment.this);
			}
        });
    }
    
    public void initView() {
    	mViewCancel.setOnClickListener(viewOnClickListener);
    	mPullRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(int currMode) {
            	// Pull is switched off while a load runs; GetDataTask.onPostExecute turns it back
            	// on. Only mode 1 starts a load here.
            	mPullRefreshListView.setPullToRefreshEnabled(false);
            	if (currMode == 1) {
            		 new GetDataTask().execute();
            	}
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(onCLKListnerItem);
         
        clearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);
        clearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//当输入框里面的值为空，更新为全部列表的数据
				filterData(s.toString());	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});        
    }
    
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // Filtering needs a finished load, because it reads codeList and lastData and writes to
        // adapter; until then, typing does nothing.
        if (codeList == null || lastData == null || adapter == null) {
            return;
        }
        List<String> filterDataList = new ArrayList<String>();
        // An empty filter hands the adapter codeList itself, so the full list is shown again.
        if (TextUtils.isEmpty(filterStr)) {
        	filterDataList = codeList;
        } else {
            filterDataList.clear();
            for (String s : codeList) {
            	String schoolName = s;
                // A plain case-sensitive substring test: the filter "大学" keeps every name that
                // contains it anywhere.
                if (schoolName.indexOf(filterStr) != -1) {
                    filterDataList.add(schoolName);
                }
            }
        }
        JSONArray jaFilter = new JSONArray();
        // Rebuilds the matching JSON objects in lastData's order. An object is added once for each
        // equal name in filterDataList, so two items both named "A" with "A" listed twice in
        // codeList give four entries.
        for (int i=0; i<lastData.length(); i++) {
        	JSONObject itemJsonObject = JsonUtil.getItemByIndex(lastData, i);
        	String strData = JsonUtil.getString(itemJsonObject, "strSchoolName");
        	for (int j=0; j<filterDataList.size(); j++) {
        		String strName = filterDataList.get(j);
        		if (strName.equals(strData)) {
        			jaFilter.put(itemJsonObject);
        		}
        	}
        }
        // The adapter is given the names and the matching objects together, so both must come from
        // the same load.
        adapter.addList(filterDataList, jaFilter);
    }
	/*
	 * 点击查看学校的相关信息
	 */
	AdapterView.OnItemClickListener onCLKListnerItem = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {      	
			// The adapter's items are the school JSON objects; a null item is ignored.
			JSONObject jsonObject = (JSONObject)parent.getAdapter().getItem(position);  	 
			if(jsonObject != null)
			{
				String strSchoolName = JsonUtil.getString(jsonObject, "strSchoolName");
				String strSchoolCode = JsonUtil.getString(jsonObject, "strSchoolCode");
				// The choice is saved before the detail request, so it is kept even if that
				// request fails.
				SchoolConfigSp.getInstance().setLatestSelectSchool(strSchoolName, strSchoolCode);
				new GetDataItemTask().execute(new String[] {strSchoolCode});				
				// Leaves the page at once; GetDataItemTask still finishes and calls the listener
				// afterwards.
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), SelecteSchoolFragment.this);
			}
		}
       
    };
    
    
   /**
    *  选中学校后的回调
    */
    private OnSelectedlListener onSelectSchoolListener = null;  
    


	View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnCancel: {
					// Hides the soft keyboard opened by the filter box before leaving the page.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(clearEditText.getWindowToken(), 0);
					FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), SelecteSchoolFragment.this);
					break;
				}
				default:
					break;
			}
		}  		
	};  
	
    private class GetDataTask extends AsyncTask<Void,Void,JSONObject> {
        @Override 
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
        	// The old data is discarded before the request, so it is empty during the load and
        	// stays empty if the load fails.
        	lastData = new JSONArray();      
            String loginURL = ApplicationController.SERVER_URL + "/getSchoolConfigList.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
        	hiddenLoading();
        	// The name list and the code map are rebuilt on every result, including an error, so a
        	// failed load leaves both empty.
        	codeList = new ArrayList<String>();
    		codeMap = new HashMap<String,String>();
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {  
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "cdoItem");
                if (jaList.length() != 0) {
                	JsonUtil.appendJSONArray(lastData, jaList);
                } else {
                    ToastUtilDialog.getInstance().toShowMsg("没有数据", getActivity());
                }  
             
    			// Names and codes follow server order. A repeated name keeps both entries in
    			// codeList, but only the last code in codeMap.
    			for (int i=0; i < jaList.length();i++) {
    				JSONObject jsonObject;
    				try {
    					jsonObject = jaList.getJSONObject(i);
    					String s = JsonUtil.getString(jsonObject, "strSchoolName");
    					String detailcode = JsonUtil.getString(jsonObject, "strSchoolCode");
    					codeMap.put(s, detailcode);
    					codeList.add(s);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}  
            } else {
                ApplicationController.showDataError(nState, getActivity());
            }
            // The first load creates the adapter with the application context. Later loads refill
            // that same adapter and set it on the list again.
            if (actualListView.getAdapter() == null) {
                adapter = new SmCenterAdapter(getActivity().getApplicationContext());
            	adapter.addList(codeList, lastData);
            	adapter.notifyDataSetChanged();
                actualListView.setAdapter(adapter);
            } else {
            	adapter.addList(codeList, lastData);
            	adapter.notifyDataSetChanged();
            	actualListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // Ends the refresh animation and re-enables pull, undoing the step in onRefresh.
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }
    }
    
    @Override
    public void showLoading() {
    	// A new dialog is built on each call, and hiddenLoading dismisses only the most recent
    	// one.
    	mProgressDialog = new ProgressDialog(getActivity());
    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mProgressDialog.setMessage("加载中，请稍后");
    	mProgressDialog.setCancelable(true);
    	if(!mProgressDialog.isShowing())
    	{
    		mProgressDialog.setProgress(0);
    		mProgressDialog.show();
    	}
    }
    
    @Override
    public void hiddenLoading(){
    	// Needs showLoading to have run first, or mProgressDialog is null.
    	mProgressDialog.dismiss();
    	mProgressDialog.setProgress(0);
    	
    }
    
    /**
     * 从服务器查询单条记录数据
     */
    private class GetDataItemTask extends AsyncTask<String,Void,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected JSONObject doInBackground(String... params) {
			String loginURL = ApplicationController.SERVER_URL + "/getSchoolByCode.m";
	        HashMap<String, String> mapParams = new HashMap<String, String>();
	        // params[0] is the school code passed from the item click.
	        mapParams.put("strSchoolCode", params[0]);	        
	        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
	        return jsonResult;
		}
		
        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            // NSTATE 0 means success; cdoItem is then the school record. If no listener is set,
            // the record is dropped.
            if (nState == 0) {
            	JSONObject jsonSchool = JsonUtil.getJSONOBject(jsonResult, "cdoItem");
            	if (onSelectSchoolListener != null) {
            		onSelectSchoolListener.selectSchool(jsonSchool);
            	}
            } else {
                ApplicationController.showDataError(nState, getActivity());
            }
            super.onPostExecute(jsonResult);
        }
    
    }
    
    @Override
    public void onFragmentVisible() {
    	super.onFragmentVisible();
    	// Reloads on every show, which refills the list that onFragmentHidden cleared.
    	new GetDataTask().execute();
    }
    
    @Override
	public void onFragmentHidden() {
    	super.onFragmentHidden();
    	if (adapter != null) {
    		Log.e(TAG, "clearList");
    		// Empties the adapter while hidden, so a stale list is not shown before the next load
    		// completes.
    		adapter.clearList();
    	}
    }
        
    public void setOnSelectSchoolListener(OnSelectedlListener listener) {
    	onSelectSchoolListener = listener;
    }
    /**
     * Callers set this with setOnSelectSchoolListener to receive the school record that
     * GetDataItemTask fetches.
     */
    public static interface OnSelectedlListener {
    	public void selectSchool(JSONObject school);
    }
    
}
