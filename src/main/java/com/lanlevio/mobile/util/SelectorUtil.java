/*
 * Builds display strings from a condition JSON object. Each method looks up strKey and returns ""
 * when it is absent, otherwise it reads a name, a code or a plain string. The two list methods
 * join several names with "+".
 */
package com.lanlevio.mobile.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectorUtil {

	/**
	 * Example: a "list" of [{"name2":["A","B"]},{"name1":"C"}] yields "A+B+C"; items with a name2
	 * array contribute each of its entries, other items contribute name1. A null jsonCondition
	 * throws NullPointerException at the has check.
	 */
	public static String getLvsConditionInfo(JSONObject jsonCondition, String strKey){
		String strReturn = "";
		if ( jsonCondition.has(strKey)){
			JSONObject jsonSingle = JsonUtil.getJSONOBject(jsonCondition, strKey);
			JSONArray jsonLvsList = JsonUtil.getJSONArray(jsonSingle, "list");
			if ( jsonLvsList.length() == 0){
				strReturn = "";
			} else{
	 			//遍历list,生成字符串
	 			for ( int j=0; j < jsonLvsList.length(); j++){
	 				JSONObject jsObject= JsonUtil.getItemByIndex(jsonLvsList, j);
	 				if ( jsObject.has("name2")){
                        JSONArray jsonArray = JsonUtil.getJSONArray(jsObject, "name2");
                        if ( jsonArray.length() > 0){
                            for ( int x = 0; x < jsonArray.length(); x++){
                                String strName2 = JsonUtil.getStringItemByIndex(jsonArray, x);
                                if ( strReturn.length() == 0){
                                    strReturn = strName2;
                                } else{
                                    strReturn += "+" + strName2;
                                }
                            }
                        }
                    } else{
                        // name1 is taken as is only while nothing has been collected; later ones
                        // are appended only when non-empty, so an empty name1 never adds a lone
                        // "+".
                        if ( strReturn.length() == 0){
                            strReturn = JsonUtil.getString(jsObject, "name1");
                        } else if ( JsonUtil.getString(jsObject, "name1").length() > 0){
                            strReturn += "+" + JsonUtil.getString(jsObject, "name1");
                        }
                    }
	 			}
			}
		}
		return strReturn;
	} 
	
	
   /**
    * Joins the "name" of every list item with "+", e.g. names "X" and "Y" give "X+Y"; the first
    * item is chosen by index, so an empty first name still leads to "+Y".
    */
   public static String getLv1MulitSelectInfo(JSONObject jsonCondition, String strKey){
    	String strReturn = "";
		if ( jsonCondition.has(strKey)){
			JSONObject jsonSingle = JsonUtil.getJSONOBject(jsonCondition, strKey);
			JSONArray jsonLvsList = JsonUtil.getJSONArray(jsonSingle, "list");
			if ( jsonLvsList.length() > 0){
	 			//遍历list,生成字符串
	 			for ( int j=0; j < jsonLvsList.length(); j++){
	 				JSONObject jsObject= JsonUtil.getItemByIndex(jsonLvsList, j);
	 				if ( j == 0){
	 					strReturn = JsonUtil.getString(jsObject, "name");
	 				} else{
	 					strReturn += "+" + JsonUtil.getString(jsObject, "name");
	 				}
	 			}
			} 
		}
		return strReturn;
    }

    /**
     * Returns the "name" of the object under strKey; getComNameInfo below reads "code" instead,
     * and getTimeInfo reads strKey's own string value.
     */
    public static String getSelectInfo(JSONObject jsonCondition, String strKey){
    	String strReturn = "";
		if ( jsonCondition.has(strKey)){
			JSONObject jsonSingle = JsonUtil.getJSONOBject(jsonCondition, strKey);
			strReturn = JsonUtil.getString(jsonSingle, "name");
		}
		return strReturn;
    }
    public static String getComNameInfo(JSONObject jsonCondition, String strKey){
    	String strReturn = "";
		if ( jsonCondition.has(strKey)){
			JSONObject jsonSingle = JsonUtil.getJSONOBject(jsonCondition, strKey);
			strReturn = JsonUtil.getString(jsonSingle, "code");
		}
		return strReturn;
    }
    public static String getTimeInfo(JSONObject jsonCondition, String strKey){
    	String  strReturn = "";
		if ( jsonCondition.has(strKey)){
			strReturn = JsonUtil.getString(jsonCondition, strKey);
		}
		return strReturn;
    }
}
