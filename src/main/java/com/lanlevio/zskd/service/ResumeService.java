/*
 * Builds each request URL by appending an endpoint path to ApplicationController.SERVER_URL. It
 * fetches the URL through the shared VolleyUtil instance and returns the JSON result unchanged.
 * Only getIsPartner sends parameters: it puts the school name in a map under strSchoolName. The
 * other requests use the single-argument sendRequest. The class holds no state of its own.
 */
package com.lanlevio.zskd.service;

import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.activity.ApplicationController;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 简历相关服务
 * 
 */
public class ResumeService {

	public final static String TAG = "ResumeServiceImpl";

	//获取求职者信息
	public JSONObject getJobHunter() {
		String strURL = ApplicationController.SERVER_URL
				+ "/getJobHunter.m";
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}
	
	//是否为学校合作伙伴
	public JSONObject getIsPartner(String strSchoolName) {
		
		String strURL = ApplicationController.SERVER_URL
				+ "/isPartner.m";
		
		// A fresh map is built on each call, so calls never share parameters.
		HashMap<String, String> mapParams = new HashMap<String,String>();
		mapParams.put("strSchoolName", strSchoolName);
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, mapParams);
		return jsonResult;
	}
	
	
	//获取用户简历列表
	public JSONObject getResumeFileList() {
		
		// Unlike the other endpoints, this path sits under /rest/v1 and has no .m suffix.
		String strURL = ApplicationController.SERVER_URL
				+ "/rest/v1/resume/getMyResumeList";
		
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}
	
	//判断用户是否已被学校绑定
	public JSONObject getIsBind() {

		String strURL = ApplicationController.SERVER_URL
				+ "/isStudentBinded.m";
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}
	
	//获取全部简历列表
	public JSONObject getSSConditonList() {

		String strURL = ApplicationController.SERVER_URL
				+ "/getAllResumeList.m";
		JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL);
		return jsonResult;
	}

	public JSONObject getAttentionList() {
		
		return null;
	}
}
