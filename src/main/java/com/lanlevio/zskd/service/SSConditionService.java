/*
 * Wraps SSConditionDao to add, remove, list and check saved condition records given as JSON, plus
 * a sync and a clear limited to the current user. syncList and removeAll read the user id from
 * ApplicationController and return early when it is "0". Otherwise both delete that user's rows,
 * and syncList then adds the server list.
 */
package com.lanlevio.zskd.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.db.SSConditionDao;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSConditionService extends IntentService{

	static String TAG = "SSConditionService";
	
	private SSConditionDao dao = null;

	public SSConditionService() {
		super(TAG);
		dao = new SSConditionDao();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent");
	}
	
	public void addSSCondition(JSONObject item){
		dao.add(item);
	}
	
	public void removeSSCondition(JSONObject item){
		dao.remove(item);
	}
	
	public JSONObject getList(JSONObject param){
		return dao.getList(param);
	}
	
	public boolean isAttentioned(JSONObject item){
		// A count above zero reads as already saved. For example, 1 gives true and 0 gives false.
		return dao.isExists(item) > 0;
	}
	
	
	/**
	 * 使本地数据库与服务器同步
	 * @param datas
	 */
	public void syncList(JSONArray datas){
		String strUserId = ApplicationController.getInstance().getUserId_2();

		if ("0".equals(strUserId)) {
			Log.i(TAG, "用户为空，不做同步");
			return ;
		}
		
		// The delete runs before the add, so this user's rows end up equal to datas rather than
		// merged with the older ones.
		dao.removeAllByUserId(strUserId);
		dao.addList(datas);
	}
	
	/**
	 * 删除所有
	 */
	public void removeAll(){
		String strUserId = ApplicationController.getInstance().getUserId_2();

		// The same "0" check as syncList, so nothing is deleted when no user is set.
		if ("0".equals(strUserId)) {
			Log.i(TAG, "用户为空，不做同步");
			return ;
		}
		
		dao.removeAllByUserId(strUserId);
	}
	
}
