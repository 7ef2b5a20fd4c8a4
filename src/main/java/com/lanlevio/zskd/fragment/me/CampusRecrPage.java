/*
 * Builds and drives a page inside MyScFragment that lists the user's saved entries of info type
 * CampusRecr and handles tap, share, save and delete actions on them. init() inflates the view and
 * wires the pull-to-refresh list; it must run before getDataList(), because the load task uses
 * that list. GetDataTaskPosition fetches the saved entries, parses each entry's strIntro back into
 * the item JSON, and binds the result to CampusRecrAdapter. DeleteDataTask reloads the list after
 * deleting. The share and save buttons store their item in selectData, which addAttention sends
 * through AttentionTask.
 */
package com.lanlevio.zskd.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ShareUtil;
import com.lanlevio.mobile.util.ToastUtil;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.info.fragment.XjhDetailFragment;
import com.lanlevio.zskd.me.adapter.CampusRecrAdapter;
import com.lanlevio.zskd.service.AttentionService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampusRecrPage {
	private static final String TAG = "CampusRecrPage";
	private static final int RES_PAGE_ID = R.layout.popup_to_delete;
	private PullToRefreshListView mPullRefreshListView;
	private String INFO_TYPE = "CampusRecr";
	private MyScFragment fragment = null;
	/**
	 * Maps a view id in the row layout to the JSON field shown in it; the map is handed to the
	 * adapter on the first load.
	 */
	private HashMap<Integer, String> mMapLayout = new HashMap<Integer, String>();
	private JSONArray dataList = null;
	private JSONObject selectData = null;
	private View base = null;
	private Context context = null;
	private XjhDetailFragment mDetailFragment = null;
	private ListView actualListView = null; 
	private CampusRecrAdapter mAdapter = null;
	/**
	 * Given to the share dialog, so its save button acts on selectData, the item being shared.
	 */
	private View.OnClickListener onAttentionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addAttention();
		}
	};
	private ShareUtil shareUtil = null;
	public CampusRecrPage(Context context, MyScFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public View init() {
		// Inflates through the owning fragment's activity, so the fragment must already be
		// attached.
		base = this.fragment.getActivity().getLayoutInflater().inflate(RES_PAGE_ID, null);
		initData();
		initViewPage();
		shareUtil = new ShareUtil(this.fragment.getActivity());
		return base;
	}
	
	public void initData() {
		mMapLayout.put(R.id.edtPosition, "strTitle");
		mMapLayout.put(R.id.ptlScrollView, "strBeginTime");
		mMapLayout.put(R.id.edtNature, "strAddress");
		mMapLayout.put(R.id.txt, "nViewCount");
	}
	
	public void initViewPage() {
		mPullRefreshListView = (PullToRefreshListView) base.findViewById(R.id.btnExitLogin);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(int currMode) {
            	// Pull is off while loading; GetDataTaskPosition.onPostExecute re-enables it. Only
            	// mode 1 reloads.
            	mPullRefreshListView.setPullToRefreshEnabled(false);
            	if (currMode == 1) {
            		new GetDataTaskPosition().execute();
            	}
            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        OnPtlItemClickListener listener = new OnPtlItemClickListener();
        actualListView.setOnItemClickListener(listener);
        // The list's context menu is handled by the owning fragment.
        this.fragment.registerForContextMenu(actualListView);
	}
	
	public void getDataList() {
	    new GetDataTaskPosition().execute();
	}
	
	public boolean isLoadedData() {
		// This becomes true once a load has reached its background step, even if the request then
		// fails, because doInBackground assigns dataList.
		return dataList != null;
	}
	
	public void deleteAttention(JSONObject params) {
        // params must carry the item's "lId", which is sent as lInfoId.
        new DeleteDataTask().execute(params);
	}	
	   /**
     * 添加收藏，并通知服务器添加收藏
     */
    private void addAttention() {
    	boolean bHasToken = ApplicationController.getInstance().hasToken(); 
    	// Saving needs a login token; without one, only a message is shown.
    	if (!bHasToken) {
    		ToastUtil.toShowMsg("请先登录");
    	} else {
    		HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Position");
			// Records a statistics event before sending the save request.
			UMengUtil.statisticsCountMap(fragment.getActivity(), "1000002", map);
    		new AttentionTask().execute(selectData);
    	}
    }

	
    /**
     * Handle delete attention task
     */
    private class DeleteDataTask extends AsyncTask<JSONObject, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(JSONObject... params) {
			HashMap<String, String> postParams = new HashMap<String, String>();
			String lId = JsonUtil.getString(params[0], "lId");
	        postParams.put("lInfoId", lId);
	        postParams.put("strInfoType", INFO_TYPE);
			String loginURL = ApplicationController.SERVER_URL + "/deleteAttentionByInfo.m";
	        JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, postParams);
	        return jsonResult;
   
        }

        @Override
        protected void onPostExecute(JSONObject result) {
        	// Reloads the list whatever the delete result was.
        	getDataList();
        	super.onPostExecute(result);
        }
    }
    
    /**
     * Handle attention task
     *
     */
    class AttentionTask extends AsyncTask<JSONObject, Void, Void>{
        @Override
        protected Void doInBackground(JSONObject... params) {
        	String lInfoId = JsonUtil.getString(params[0], "lId");
        	String strIntro = params[0].toString();
        	// The local record is written before the server call, so it exists even if the server
        	// rejects the save. The whole item JSON is stored as strIntro, which
        	// GetDataTaskPosition parses later.
        	AttentionService.getInstance().addAttention(INFO_TYPE, lInfoId, strIntro);
        	
        	String strURL = ApplicationController.SERVER_URL + "/addAttention.m";
        	HashMap<String, String> postParams = new HashMap<String, String>();
        	postParams.put("lInfoId", JsonUtil.getString(params[0], "lId"));
        	postParams.put("strInfoType", INFO_TYPE);
        	postParams.put("strIntro", params[0].toString());
        	postParams.put("strSchoolName", JsonUtil.getString(params[0], "strSchoolName"));
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, postParams);
            System.out.println(jsonResult);
            // NSTATE 0 means newly saved and 1 means already saved; any other value goes to the
            // shared error handler.
            int state = JsonUtil.getInt(jsonResult, "NSTATE");
            if (state == 0) {
            	ToastUtil.toShowMsg("收藏成功");
            } else if (state == 1){
            	ToastUtil.toShowMsg("已收藏");
            } else {
            	ApplicationController.showDataError(state);
            }
            return null;
        }
    }    
	class MyHandleOnShareBtnClick implements CampusRecrAdapter.HandleOnShareBtnClick {

		@Override
		public void excute(JSONObject data) {
			// Remembers the item so that the share dialog's save button, through
			// onAttentionClickListener, saves this same entry.
			selectData = data;
			String strSharedUrl = JsonUtil.getString(selectData, "strURL");
			String strTitle = JsonUtil.getString(selectData, "strTitle");
			// The title is used both as the share title and as the share text.
			String strText = JsonUtil.getString(selectData, "strTitle");
			shareUtil.toShare(strSharedUrl, strTitle, strText, onAttentionClickListener);
		}
		
	}
	
	class MyHandleOnAttentionBtnClick implements CampusRecrAdapter.HandleOnAttentionBtnClick{

		@Override
		public void excute(JSONObject data) {
			selectData = data;
			addAttention();// 把当前这条数据添加到收藏
		}
		
	}

	/**
	 * 服务器上记录一次查看记录
	 *
	 */
	class HandleDataClickTask extends AsyncTask<JSONObject, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			Log.i(TAG, "HandleDataClickTask");
			JSONObject data = params[0];
			String strURL = ApplicationController.SERVER_URL + "/addViewCount.m";
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("lId", JsonUtil.getString(data, "lId"));
			mapParams.put("strInfoType", INFO_TYPE);
			mapParams.put("strSchoolName",JsonUtil.getString(data, "strSchoolName"));
		    // Only records a view on the server; the response is ignored and the input object is
		    // returned.
		    VolleyUtil.getInstance().sendRequest(strURL, mapParams);
			return data;
		}

	}
	
   class OnPtlItemClickListener implements AdapterView.OnItemClickListener {
		@Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {  
			if (parent.getAdapter().getItem(position) != null) {
				// One detail fragment is created and added on the first tap and reused afterwards;
				// each tap replaces its strJSON argument.
				if (mDetailFragment == null) {
					mDetailFragment = new XjhDetailFragment();
					mDetailFragment.setBackFragment(fragment);
					mDetailFragment.setZIndex(2);
					FragmentMainActivity.getInstance().addPage2Fragment(mDetailFragment);
					mDetailFragment.setArguments(new Bundle());
				}
				JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				mDetailFragment.getArguments().putString("strJSON", data.toString());
			    fragment.OnInfoClick(mDetailFragment, fragment);	
			    
			    // 更新UI数据
			    mAdapter.onItemClickUpdateUI(view, data);
			    // 提交服务器端数据
				JSONObject params = new JSONObject();
				// The view count request needs lId and strSchoolName, so those two fields are
				// copied from the tapped item along with the info type.
				JsonUtil.put(params, "lId", JsonUtil.getString(data, "lId"));
				JsonUtil.put(params, "strInfoType", INFO_TYPE);
				JsonUtil.put(params, "strSchoolName", JsonUtil.getString(data, "strSchoolName"));
	            new HandleDataClickTask().execute(params);
			}
		}  		
	} 
   

    private class GetDataTaskPosition extends AsyncTask<Void,Void,JSONObject> {
    	
        @Override 
        protected void onPreExecute() {
            super.onPreExecute();
            fragment.showLoading(mAdapter);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
        	// Reset off the UI thread, so isLoadedData() can turn true before the result arrives.
        	dataList = new JSONArray();
            String loginURL = ApplicationController.SERVER_URL + "/getAttentionList.m";
            HashMap<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("strInfoType", INFO_TYPE);
            JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(loginURL, mapParams);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
        	fragment.hiddenLoading(mAdapter);
            int nState = JsonUtil.getInt(jsonResult, "NSTATE");
            if (nState == 0) {
                JSONArray jaList = JsonUtil.getJSONArray(jsonResult, "LIST");
                // An empty result shows a message but still goes on to bind the empty list.
                if (jaList == null || jaList.length() == 0) {
            		ToastUtil.toShowMsg("没有宣讲会信息");
                }
                JSONArray list = new JSONArray();
                for (int i=0; jaList != null && i<jaList.length(); i++) {
                	// Each saved entry keeps the item JSON as a string in strIntro, as written by
                	// AttentionTask. Entries that JsonUtil.newJSON turns into null are skipped.
                	JSONObject data = JsonUtil.newJSON(JsonUtil.getString(JsonUtil.getItemByIndex(jaList, i), "strIntro"));
                	if (data != null) {
                		list.put(data);
                	}
                }
				JsonUtil.appendJSONArray(dataList, list);                
            } else {
                ApplicationController.showDataError(nState);
            }
            // The first load creates the adapter and hooks up its save and share callbacks; later
            // loads only swap the data in.
            if (actualListView.getAdapter() == null) {
                mAdapter = new CampusRecrAdapter(context, (JSONArray)dataList);
                mAdapter.setMapLayout(mMapLayout);
                mAdapter.setHandlerAttentionBtnCLK(new MyHandleOnAttentionBtnClick());                
                mAdapter.setHandleOnShareBtnClick(new MyHandleOnShareBtnClick());  
                mAdapter.notifyDataSetChanged();
                actualListView.setAdapter(mAdapter);  
            } else {
            	mAdapter.updateDatas(dataList);
            	mAdapter.notifyDataSetChanged();
            }
            // Ends the refresh animation and re-enables pull, undoing the step in onRefresh.
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.setPullToRefreshEnabled(true);
            super.onPostExecute(jsonResult);
        }
    }

    

}
