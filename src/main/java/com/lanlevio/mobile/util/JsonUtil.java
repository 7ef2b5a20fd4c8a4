/*
 * Wraps org.json access so that parse, get and put errors are printed rather than thrown. The
 * typed getters all go through getObject with a type code. They turn a missing or wrongly typed
 * value into a fallback: -1 for numbers, false for booleans, an empty string for strings, and null
 * for objects and arrays. The remaining helpers build code/msg/result reply objects and remove,
 * append or replace entries in JSONArrays.
 */
package com.lanlevio.mobile.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Type codes for getObject, each selecting one JSONObject getter.
	 */
	public static final int INT = 0;
	public static final int DOUBLE = 1;
	public static final int LONG = 2;
	public static final int BOOLEAN = 3;
	public static final int STRING = 4;
	public static final int JSON_OBJECT = 5;
	public static final int JSON_ARRAY = 6;
	
	private static JsonUtil instance = null;

	/**
	 * Returns null when the text does not parse.
	 */
	public static JSONArray newJSONArray(String strJSON){
		JSONArray newJsonArray = null;
		try {
			newJsonArray = new JSONArray(strJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJsonArray;
	}
	
	public static JSONObject newJSON(String strJSON){
		JSONObject newJson = null;
		try {
			newJson = new JSONObject(strJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	public static JSONObject getReturn(int nCode, String strMsg){
		JSONObject jsonReturn = new JSONObject();
		put(jsonReturn, "code", nCode);
		put(jsonReturn, "msg", strMsg);
		return jsonReturn;
	}
	
	public static JSONObject getReturn(int nCode, String strMsg, JSONObject jsonResult){
		JSONObject jsonReturn = new JSONObject();
		put(jsonReturn, "code", nCode);
		put(jsonReturn, "msg", strMsg);
		put(jsonReturn, "result", jsonResult);
		return jsonReturn;
	}
	
	/**
	 * Builds a new array without the entry at nIndex and leaves the input unchanged. An
	 * out-of-range index gives a full copy, and an empty input is returned as is.
	 */
	public static JSONArray removeByIndex(JSONArray src, int nIndex){
		if(src.length() != 0){
			JSONArray tmpArray = new JSONArray();
			for(int i=0; i<src.length(); i++){
				if(i!= nIndex){
					try {
						tmpArray.put(src.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			src = tmpArray;
		}
		
		return src;
	}
	
	/**
	 * A stored value of -1 and a missing or non-integer key give the same result. getObject runs
	 * twice, once for the null test and once for the value.
	 */
	public static int getInt(JSONObject item, String name){
		return(getObject(item, name, INT) == null) ? -1 :
			(int) getObject(item, name, INT);
	}
	
	public static long getLong(JSONObject item, String name){
		return (getObject(item, name, LONG) == null) ? -1 :
			(long) getObject(item, name, LONG);
	}
	
	public static double getDouble(JSONObject item, String name){
		return (getObject(item, name, DOUBLE) == null) ? -1 :
			(double) getObject(item, name, DOUBLE);
	}
	
	public static String getString(JSONObject item, String name){
		return(getObject(item, name, STRING) == null) ? "" :
			(String) getObject(item, name, STRING);
	}
	
	public static JSONObject getJSONOBject(JSONObject item, String name){
		return(getObject(item, name, JSON_OBJECT) == null) ? null : 
		(JSONObject) getObject(item, name, JSON_OBJECT);
	}
	
	public static JSONArray getJSONArray(JSONObject item, String name){
		return(getObject(item, name, JSON_ARRAY) == null) ? null :
			(JSONArray) getObject(item, name, JSON_ARRAY);
	}
	
	public static boolean getBoolean(JSONObject item, String name){
		return (getObject(item, name, BOOLEAN) == null) ? false :
			(boolean) getObject(item, name, BOOLEAN);
	}
	
	/**
	 * Returns null when the named array is absent.
	 */
	public static JSONObject getItemByIndex(JSONObject data, String name, int nIndex){
		JSONArray items = getJSONArray(data, name);
		if(items == null){
			return null;
		}
		return getItemByIndex(items, nIndex);
	}
	
	/**
	 * An out-of-range index ends in a caught JSONException and returns null.
	 */
	public static JSONObject getItemByIndex(JSONArray items, int nIndex){
		JSONObject item = null;
		try {
			item = (JSONObject)items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static String getStringItemByIndex(JSONArray items, int nIndex){
		String item = null;
		try {
			item = (String)items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static Object getObjectItemByIndex(JSONArray items, int nIndex){
		Object item = null;
		try {
			item = items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static JSONArray getArrayItemByIndex(JSONArray items, int nIndex){
		JSONArray item = null;
		try {
			item = (JSONArray)items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * A missing key is logged along with the whole object. The getter still runs and throws
	 * JSONException, so the method returns null. org.json getters also coerce, so a stored "5"
	 * read as INT gives 5. An unknown type code returns null.
	 */
	public static Object getObject(JSONObject item, String name, int type){
		if(item.has(name) == false){
			Log.e("JsonUtil", "name=" + name + " not exists \n" + item.toString());
		}
		
		try{
			switch(type){
			case INT:
				return item.getInt(name);
			case DOUBLE:
				return item.getDouble(name);
			case LONG:
				return item.getLong(name);
			case BOOLEAN:
				return item.getBoolean(name);
			case STRING:
				return item.getString(name);
			case JSON_OBJECT:
				return item.getJSONObject(name);
			case JSON_ARRAY:
				return item.getJSONArray(name);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A JSONException from put, such as for a NaN number, is printed and data is left unchanged.
	 */
	public static void put(JSONObject data, String name, Object value){
		try {
			data.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes at the given index. In org.json, an index past the end fills the gap with nulls.
	 */
	public static void putItemInList(int index, JSONArray list, JSONObject item){
		try {
			list.put(index, item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null items are skipped, and the others are placed at the end.
	 */
	public static void appendJSON(JSONArray list, JSONObject item){
		if(item != null){
			int index = list.length();
			try {
				list.put(index, item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void replaceJSON(int index, JSONArray list, JSONObject item){
		if (item != null) {
			try {
				list.put(index, item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies each entry of items after the current end of list, keeping their order. For example,
	 * lengths 3 and 2 fill slots 3 and 4.
	 */
	public static void appendJSONArray(JSONArray list, JSONArray items){
		if(items != null){
			int index = list.length();
			for(int i=0; i<items.length(); i++){
				int i1 = index+i;
				try {
					list.put(i1, items.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
