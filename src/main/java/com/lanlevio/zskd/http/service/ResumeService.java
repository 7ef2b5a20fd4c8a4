/*
 * Fetches data from fixed .m paths appended to ApplicationController.SERVER_URL, sends each
 * request through the shared VolleyUtil instance and returns the JSON reply unchanged. Only
 * getIsPartner attaches a parameter, and the other requests carry the bare URL. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.lanlevio.zskd.http.service;

import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import java.util.HashMap;

import org.json.JSONObject;

public class ResumeService {
	
	public static final String TAG="ResumeServiceImpl";

	/**
	 * 获取求职简历
	 */
	public JSONObject getJobHunter() {
		
		//访问服务 获取 数据 
		String strURL = ApplicationController.SERVER_URL+"/getJobHunter.m";
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}

	public JSONObject getIsPartner(String strSchoolName) {
		
		//访问服务 获取 数据 
		String strURL = ApplicationController.SERVER_URL+"/isPartner.m";
		// 参数
		HashMap<String,String> mapParams = new HashMap<String,String>();
		// The school name is the request's only parameter, sent under the key strSchoolName; a
		// null argument goes into the HashMap as is.
		mapParams.put("strSchoolName",strSchoolName);
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL,mapParams);
		return jsonResult;
	}

	/**
	 * 获取以提交涉涉简历列表
	 */
	public JSONObject getResumeFileList() {
		
		String strURL = ApplicationController.SERVER_URL+"/getAllResumeList.m";
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}

	/**
	 * 学生是否有权直投简历
	 */
	public JSONObject getIsBind() {
		String strURL = ApplicationController.SERVER_URL+"/isStudentBinded.m";
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}

	public JSONObject getSSConditonList() {
		String strURL = ApplicationController.SERVER_URL+"/getAllResumeList.m";
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}	
	
	public JSONObject getAttentionList(){
		return null;
	}
		
}
