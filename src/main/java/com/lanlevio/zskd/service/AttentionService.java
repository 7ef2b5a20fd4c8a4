/*
 * Gives screens one shared entry point to the attention records kept by AttentionDao, keyed by an
 * info type and an info id. getInstance creates one shared instance when first called, but the
 * public constructor still lets callers make more. syncList and removeAll act only on the current
 * user id taken from ApplicationController, and they do nothing when that id is "0".
 */
package com.lanlevio.zskd.service;

import android.util.Log;

import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.db.AttentionDao;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注服务，供界面调用
 * 
 */
public class AttentionService {
	
	public static final String TAG = "AttentionService";

	public static final int ADD_ATTENTION = 0;
	public static final int REMOE_ATTENTION = 1;
	
	private AttentionDao dao = null;
	private static AttentionService instance = null;
	
	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static AttentionService getInstance() {
		if (instance == null) {
			instance = new AttentionService();
		}
		return instance;
	}

	public AttentionService() {
		dao = new AttentionDao();
	}

	/**
	 * 添加一条关注记录
	 * @param strInfoType 信息类型
	 * @param lInfoId 信息id
	 * @param strIntro 信息简介
	 */
	public void addAttention(String strInfoType, String lInfoId, 
			String strIntro){
		dao.addAttention(strInfoType, lInfoId, strIntro);
	}
	
	/**
	 * 删除一条关注记录
	 * @param strInfoType 信息类型
	 * @param strInfoId 信息id
	 */
	public void removeAttention(String strInfoType, String strInfoId){
		dao.removeAttention(strInfoType, strInfoId);
	}
	
	/**
	 * 获取关注列表
	 * @param strInfoType
	 * @return
	 */
	public JSONObject getList(String strInfoType){
		return dao.getList(strInfoType);
	}

	/**
	 * 检查是否有关注
	 * @return
	 */
	public int hasAttention(){
		return dao.hasAttention();
	}

	/**
	 * 检查是否已经关注到
	 * @param strInfoType
	 * @param lInfoId
	 * @return
	 */
	public boolean isAttentioned(String strInfoType, String lInfoId){
		// Any match count above zero means the item is already followed. For example, a count of 1
		// returns true and a count of 0 returns false.
		return dao.isExists(strInfoType, lInfoId) > 0;
	}
	
	
	/**
	 * 使本地数据库与服务器同步
	 * @param datas
	 */
	public void syncList(JSONArray datas){
		String strUserId = ApplicationController.getInstance().getUserId_2();

		// The log message treats "0" as no user. Returning here leaves every local row untouched.
		if ("0".equals(strUserId)) {
			Log.i(TAG, "用户为空，不做同步");
			return ;
		}
		
		// This user's rows are deleted first and datas is inserted afterwards, so the local list
		// is replaced by datas rather than merged with it.
		dao.removeAllByUserId(strUserId);
		dao.addList(datas);
	}
	

	/**
	 * 删除所有
	 */
	public void removeAll(){
		String strUserId = ApplicationController.getInstance().getUserId_2();

		if ("0".equals(strUserId)) {
			Log.i(TAG, "用户为空，不做同步");
			return ;
		}
		
		dao.removeAllByUserId(strUserId);
	}
}
