/*
 * Stores the current user's job application records in the local SQLite tables JLTDJL and JLTDZT,
 * using the user id from ApplicationController. addRecord writes a record stamped with the current
 * time and then a status row. addList and addItem copy records received as JSON, keep their own
 * timestamps and write no status row. Both insert paths skip a TDID already stored for the user.
 * Reads return JSON keyed by upper-cased column names, with NSTATE 0 once the query has run.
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

/**
 * 简历投递记录表操作类
 */
public class ApplyRecordDao {
	static final String TAG="ApplyRecordDao";
	private SQLiteDatabase db;
	List<String> dataStruct=new ArrayList<String>();
	
	public ApplyRecordDao(){
		db=DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
	}
	/**
	 * Returns false without writing if this user already has a row with the same TDID. Otherwise
	 * the status put on the object is YTD before the fields are read.
	 */
	public boolean addRecord(JSONObject jo)
	{
		if(isExists(jo)>0)	
			return false;
		
		String TDZT="YTD";
		JsonUtil.put(jo, "TDZT", TDZT);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strUserId = ApplicationController.getInstance().getUserId_2();
		
		String TDID = JsonUtil.getString(jo,"TDID");
		String ZWID = JsonUtil.getString(jo, "ZWID");
		String ZWMC = JsonUtil.getString(jo,"ZWMC");
		String DWID = JsonUtil.getString(jo, "DWID");
		String DWMC = JsonUtil.getString(jo, "DWMC");
		String GZLXDMMC = JsonUtil.getString(jo,"GZLXDMMC");
		String strTDZT = JsonUtil.getString(jo,"TDZT");
		String FJXX = JsonUtil.getString(jo, "FJXX");
		// Creation and update time get the same local time string.
		String CJSJ = simpleDateFormat.format( new Date());
		String GXSJ = CJSJ;;
		String strSQL = "insert into JLTDJL(TDID,USERID,ZWID,ZWMC,DWID,DWMC,GZLXDMMC,TDZT,GXSJ,CJSJ,FJXX)values(?,?,?,?,?,?,?,?,?,?,?)";
		String[] params={TDID,strUserId,ZWID,ZWMC,DWID,DWMC,GZLXDMMC,strTDZT,GXSJ,CJSJ,FJXX};
		db.execSQL(strSQL,params);
		
		// This must follow the insert, because addState reads the stored record back through
		// getRecord.
		addState(jo);
		
		return true;
	}
	
	/**
	 * Returns 0 without querying when the object has no TDID, so such objects are never treated as
	 * duplicates.
	 */
	public int isExists(JSONObject jo){
		int nCount=0;
		
		if(!jo.has("TDID"))
			return nCount;
		
		String strUserId= ApplicationController.getInstance().getUserId_2();
		// The value read is TDID despite the variable name, matching the TDID column in the query.
		String ZWID = JsonUtil.getString(jo, "TDID");
		
		String strSQL = "SELECT COUNT(*) FROM JLTDJL WHERE USERID=? AND TDID=? ";
		String[] params={strUserId,ZWID};
		Cursor rSet = db.rawQuery(strSQL,params);
		if (rSet.moveToNext()) {
			nCount=rSet.getInt(0);
		}
		rSet.close();
		return nCount;
	}
	
	/**
	 * NSTATE is 0 after any query that threw no JSONException, even one that matched no row, so in
	 * that case a status row is added and true is returned.
	 */
	public boolean updateRecordState(JSONObject jo)
	{
		String strUserId= ApplicationController.getInstance().getUserId_2();
		JSONObject data=getRecord(jo);
		int NSTATE=JsonUtil.getInt(data, "NSTATE");
		if(NSTATE!=0)
			return false;
		addState(jo);
		return true;
	}
	
	/**
	 * TDID and TDZT come from the stored record that getRecord finds by ZWID, not from the object
	 * passed in. JLTDZTID is bound as null.
	 */
	private void addState(JSONObject jo)
	{
		JSONObject datas=getRecord(jo);
		String strUserId= ApplicationController.getInstance().getUserId_2();
		String TDID=JsonUtil.getString(datas, "TDID");
		String USERID = strUserId;
		String TDZT= JsonUtil.getString(datas, "TDZT");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String CJSJ = simpleDateFormat.format( new Date());
		String strSQL1 = "insert into JLTDZT(JLTDZTID,TDID,USERID,TDZT,CJSJ)values(?,?,?,?,?)";
		String[] params1={null,TDID,USERID,TDZT,CJSJ};
		db.execSQL(strSQL1,params1);
	}
	
	/**
	 * Sets GXSJ in table JL for the current user, not in the application record tables.
	 */
	public void updateResumeGXSJ(String strGXSJ)
	{
		String strUserId= ApplicationController.getInstance().getUserId_2();
		String strSQL = "update JL set GXSJ=? where userId=?";
		String[] params={strGXSJ,strUserId};
		db.execSQL(strSQL,params);
		
	}
	
	/**
	 * Looks up rows by ZWID, not by TDID, and merges every matching row into one object. With
	 * several matches, later rows overwrite earlier keys, so the last row's values win.
	 */
	public JSONObject getRecord(JSONObject jsDat)
	{
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String ZWID = JsonUtil.getString(jsDat,"ZWID" );
		JSONObject joResult=new JSONObject();
		String strSQL = "select * from JLTDJL where userId=? and ZWID=?";
		String[] params={strUserId,ZWID};
		
		Cursor rSet=db.rawQuery(strSQL, params);
		try{
			while(rSet.moveToNext()){
				for(int i=0; i<rSet.getColumnCount();i++){
					String strVal=rSet.getColumnName(i);
					strVal=strVal.toUpperCase();
					String strCol=rSet.getString(i);
					joResult.put(strVal, strCol);
				}
			}
			
			// Also set when no row matched, in which case this key is the only one in the result.
			joResult.put("NSTATE", 0);//所有状态为0表示已获得数据
		}catch(JSONException ex){
			Log.e(TAG, ex.getMessage());
		}finally{
			rSet.close();
		}
		return joResult;
	}
	
	/**
	 * The yyyy-MM-dd HH:mm:ss strings that addRecord writes sort as text in time order, so DESC
	 * puts the latest update first.
	 */
	public JSONObject getRecordList(JSONObject jsDat)
	{
		String GZLXDMMC=JsonUtil.getString(jsDat,"GZLXDMMC");
		JSONObject joResult=new JSONObject();
		String strUserId = ApplicationController.getInstance().getUserId_2();
		
		String strSQL = "select * from JLTDJL where userId=? and GZLXDMMC=? order by GXSJ DESC";
		String[] params={strUserId,GZLXDMMC};
		
		Cursor rSet=db.rawQuery(strSQL, params);
		try{
			JSONArray items=new JSONArray();
			while(rSet.moveToNext()){
				JSONObject item = new JSONObject();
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
	
	
	/**
	 * Removes all of this user's JLTDJL rows and leaves the JLTDZT status rows in place.
	 */
	public void removeList()
	{
		String strSQL="delete from JLTDJL where userId=?";
		String strUserId= ApplicationController.getInstance().getUserId_2();
		String params[]={strUserId};
		db.execSQL(strSQL,params);
	}
	
	/**
	 * A null array is ignored. Each element goes through addItem, which skips TDIDs already
	 * stored, including ones inserted earlier in the same array.
	 */
	public void addList(JSONArray datas)
	{
		if(datas==null)
			return;
		for(int i=0;i<datas.length();i++)
		{
			JSONObject positionData = JsonUtil.getItemByIndex(datas, i);
			addItem(positionData);
		}
	}
	
	/**
	 * Unlike addRecord, TDZT, GXSJ and CJSJ are kept as given in the JSON, and no status row is
	 * written.
	 */
	private boolean addItem(JSONObject jo)
	{
		if(isExists(jo)>0)
			return false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String TDID=JsonUtil.getString(jo,"TDID");
		String ZWID = JsonUtil.getString(jo, "ZWID");
		String ZWMC=JsonUtil.getString(jo,"ZWMC");
		String DWID = JsonUtil.getString(jo, "DWID");
		String DWMC = JsonUtil.getString(jo, "DWMC");
		String GZLXDMMC=JsonUtil.getString(jo,"GZLXDMMC");
		String TDZT = JsonUtil.getString(jo,"TDZT");
		String FJXX = JsonUtil.getString(jo, "FJXX");
		String GXSJ = JsonUtil.getString(jo, "GXSJ");
		String CJSJ = JsonUtil.getString(jo, "CJSJ");
		String strSQL = "insert into JLTDJL(TDID,USERID,ZWID,ZWMC,DWID,DWMC,GZLXDMMC,TDZT,GXSJ,CJSJ,FJXX)values(?,?,?,?,?,?,?,?,?,?,?)";
		String[] params={TDID,strUserId,ZWID,ZWMC,DWID,DWMC,GZLXDMMC,TDZT,GXSJ,CJSJ,FJXX};
		db.execSQL(strSQL,params);
		return true;
	}
	
}
