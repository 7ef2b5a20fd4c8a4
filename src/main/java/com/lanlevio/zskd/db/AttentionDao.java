/*
 * Keeps the items the current user follows in the local tbAttention table, one row per user id,
 * info type and info id. addAttention and addList first check whether that row exists and skip it
 * if so. Every query filters on the user id from ApplicationController, except removeAllByUserId,
 * which takes the id as a parameter. getList returns the rows as JSON keyed by upper-cased column
 * names.
 */
package com.lanlevio.zskd.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionDao {
	static final String TAG="AttentionDao";
	private SQLiteDatabase db;
	/**
	 * Filled with column names in the constructor, but no method of this class reads it.
	 */
	List<String> dataStruct=new ArrayList<String>();
	
	public AttentionDao(){
		db=DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
		dataStruct.add("lId");
		dataStruct.add("lUserId");
		dataStruct.add("strInfoType");
		dataStruct.add("lInfoId");
		dataStruct.add("strInfo");
		dataStruct.add("dtCreateTime");
	}
	
	public boolean addAttention(String strInfoType,String lInfoId,String strIntro)
	{
		if(isExists(strInfoType,lInfoId)>0)	
			return false;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String strTime = simpleDateFormat.format( new Date());
		String strSQL = "insert into tbAttention(lId,lUSERID,strInfoType,lInfoId,strInfo,dtCreateTime)values(?,?,?,?,?,?)";
		// lId is bound as null. The yyyy-MM-dd HH:mm:ss time is what getList sorts by.
		String[] params={null,strUserId,strInfoType,lInfoId,strIntro,strTime};
		db.execSQL(strSQL,params);
		return true;
	}
	
	/**
	 * Deletes every row matching user, info id and type. It returns true even when none matched,
	 * because isExists returns a count that is never below 0.
	 */
	public boolean removeAttention(String strInfoType,String lInfoId)
	{
		if(isExists(strInfoType,lInfoId)<0)
		{
			Log.i("AttionDao", "移除关注");
			return false;
		}
		else
		{
			String lUserId=ApplicationController.getInstance().getUserId_2();
			String strSQL="delete from tbAttention where lUserId=? and lInfoId=? and strInfoType=?";
			String params[]={lUserId,lInfoId,strInfoType};
			db.execSQL(strSQL,params);
			return true;
		}
	}
	
	/**
	 * Deletes every row for the given user id, whatever the current user is.
	 */
	public boolean removeAllByUserId(String userId)
	{
		String strSQL="delete from tbAttention where lUserId=?";
		String params[]={userId};
		db.execSQL(strSQL, params);
		return true;
	}
	
	/**
	 * Null or empty arrays are ignored. Each element's strInfoType, lInfoId and strIntro go to
	 * addAttention, so items already followed are skipped.
	 */
	public void addList(JSONArray datas){
		if(datas==null||datas.length()==0)
			return;
		
		for(int i=0;i<datas.length();i++)
		{
			JSONObject jo=JsonUtil.getItemByIndex(datas, i);
			String strInfoType=JsonUtil.getString(jo, "strInfoType");
			String strInfoId=JsonUtil.getString(jo, "lInfoId");
			String strIntro=JsonUtil.getString(jo, "strIntro");
			addAttention(strInfoType, strInfoId, strIntro);
		}
	}
	/**
	 * A result of 0 means the item is not followed. Rows written through addAttention keep this at
	 * 1 or below.
	 */
	public int isExists(String strInfoType,String lInfoId){
		int nCount=0;
		
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String strSQL = "select count(*) from tbAttention where lUserId=? and strInfoType=? and lInfoId=?";
		String[] params={strUserId,strInfoType,lInfoId};
		Cursor rSet = db.rawQuery(strSQL,params);
		if (rSet.moveToNext()) {
			nCount=rSet.getInt(0);
		}
		rSet.close();
		return nCount;
	}
	
	/**
	 * Counts all of the current user's rows of every type; any value above 0 means something is
	 * followed.
	 */
	public int hasAttention()
	{
		int count=0;
		String userId=ApplicationController.getInstance().getUserId_2();
		String strSQL="select count(*) from tbAttention where lUserId=?";
		String params[]={userId};
		Cursor rSet=db.rawQuery(strSQL, params);
		if(rSet.moveToNext())
			count=rSet.getInt(0);
		rSet.close();
		return count;
	}
	
	public JSONObject getList(String strInfoType){
		JSONObject joResult=new JSONObject();
		String userId=ApplicationController.getInstance().getUserId_2();
		
		// luserId matches the lUserId column because SQLite column names ignore case. Rows come
		// newest first.
		String strSQL = "select * from tbAttention where luserId=? and strInfoType=? order by dtCreateTime desc";
		String[] params={userId,strInfoType};
		
		Cursor rSet=db.rawQuery(strSQL, params);
		try{
			JSONArray items=new JSONArray();
			while(rSet.moveToNext()){
				JSONObject item=new JSONObject();
				for(int i=0; i<rSet.getColumnCount();i++){
					String strVal=rSet.getColumnName(i);
					strVal=strVal.toUpperCase();
					String strCol=rSet.getString(i);
					item.put(strVal, strCol);
				}
				items.put(item);
			}
			joResult.put("LIST", items);
			joResult.put("NSTATE", 0);//所有状态为0表示已获得数据
		}catch(JSONException ex){
			Log.e(TAG, ex.getMessage());
		}finally{
			rSet.close();
		}
		return joResult;
	}
}
