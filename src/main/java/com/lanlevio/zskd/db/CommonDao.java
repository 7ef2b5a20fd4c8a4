/*
 * Inserts JSON records into SQLite tables, building each insert statement from a per-table ordered
 * column list that initStructs registers during construction.
 */
package com.lanlevio.zskd.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommonDao {
	static final String TAG="AttentionDao";
	private SQLiteDatabase db;
	/**
	 * Maps a table name to its column names; the list order fixes both the column order and the
	 * bound parameter order in add.
	 */
	HashMap<String,List<String>> dataStructs=new HashMap<String,List<String>>();
	
	public CommonDao(){
		db=DBUtil.getInstance(ApplicationController.getInstance().getBaseContext());
		initStructs();
	}
	
	public void add(String tableName,JSONObject item)
	{
		String sql="insert into "+tableName+" (";
		List<String> dataStruct=dataStructs.get(tableName);
		// For a table with no registered list, dataStruct is null and this throws a
		// NullPointerException.
		String params[]=new String[dataStruct.size()];
		String tmp="";
		for(int i=0;i<dataStruct.size();i++)
		{
			String column=dataStruct.get(i);
			sql+=column;
			tmp+="?";
			if(i!=(dataStruct.size()-1))
			{
				sql+=",";
				tmp+=",";
			}
			params[i]=JsonUtil.getString(item, column);
		}
		// For "SC" this yields insert into SC (SCID,...,CJSJ) values(?,?,?,?,?,?) with six bound
		// values.
		sql+=") values("+tmp+")";
		db.execSQL(sql,params);
	}
	
	public void initStructs(){
		List<String> dataStruct=new ArrayList<String>();
		
		dataStruct.add("SCID");
		dataStruct.add("lUserId");
		dataStruct.add("SCLX");
		dataStruct.add("SJID");
		dataStruct.add("SCXXGY");
		dataStruct.add("CJSJ");
		dataStructs.put("SC", dataStruct);
	}
}
