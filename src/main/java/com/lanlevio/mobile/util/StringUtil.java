/*
 * Static helpers for text handling: turning line breaks into HTML breaks, trimming date strings to
 * a fixed length, testing for empty text, parsing a yyyy-MM-dd prefix into a Date, and rewriting
 * dash, slash or 年月日 dates as zero-padded yyyy-MM-dd. None of the methods keep any state.
 */
package com.lanlevio.mobile.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	/** 将字符串中的换行符、回车符进行转译 */
	public static String replaceToBr(String strData) {
		String strRet = "";
		if (strData == null)
			return strRet;		
		
		// A CRLF pair becomes a single <br/>.
		strRet = strData.replace("\r\n", "<br/>");
		strRet = strRet.replace("\\r", "<br/>");
		strRet = strRet.replace("\\n", "<br/>");
		return strRet;
	}


	/**
	 * 截取日期字符串，默认保留前16位
	 * 
	 * @param strDate
	 * @return
	 */
	public static String formatDate(String strDate) {
		return formatDate(strDate, 16);
	}

	public static String formatDate(String strDate, int nLength) {
		if (strDate == null)
			strDate = "";
		else {
			// Strings shorter than nLength come back unchanged; with the default of 16, a
			// 19-character value keeps only its first 16 characters.
			if (strDate.length() >= nLength)
				strDate = strDate.substring(0, nLength);
		}
		return strDate;
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将 yyyy-MM-dd 格式的字符串转换为 Date
	 * @param strDate
	 * @return
	 */
	public static Date strToDateLong(String strDate) {
		if(isEmpty(strDate)){
			return null;
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// With a ParsePosition, parse returns null on unparseable text instead of throwing,
			// and any text after the matched date is ignored.
			ParsePosition pos = new ParsePosition(0);
			Date strtodate = formatter.parse(strDate, pos); 
			return strtodate;
		}
	} 
	
	
	/**
	 * 将 yyyy-MM-dd 或者 yyyy/MM/dd 格式的时间统一为 yyyy-MM-dd，不适用其他类型
	 * @param strTime 
	 * @return
	 */
	public static String getTimeByStyle(String strTime){
		String s = null;
		String strRetTime = "";	
		String[] spl;
		String[] spl1;
		// strTime must not be null; a string holding a dash that fails the checks below returns
		// null without trying the other forms.
		if (strTime.contains("-")) {			
			spl1 = strTime.split(" ");
			// Only the part before the first space is used, so a time of day is dropped; 1234-5-6
			// 10:00 gives pieces 1234, 5 and 6, which become 1234-05-06.
			spl = spl1[0].split("-");			
		    if(spl.length>=3){
		    	if (spl[0].length()==4) {
					strRetTime=strRetTime+spl[0]+'-';
					if (spl[1].length()==2) {
						strRetTime=strRetTime+spl[1]+'-';
					}else {
						strRetTime=strRetTime+"0"+spl[1]+'-';
					}
					if (spl[2].length()==2) {
						strRetTime=strRetTime+spl[2];
					}else if (spl[2].length()==1) {
						strRetTime=strRetTime+"0"+spl[2];
					}else if (spl[2].length()>2) {
						String  spl3=spl[2].substring(0, 2);
						strRetTime=strRetTime+spl3;
					}
					s=strRetTime;
				}
		   }
			
		}else if (strTime.contains("/")) {
			spl1 = strTime.split(" ");
			spl = spl1[0].split("/");
			if(spl.length>=3){
		    	if (spl[0].length()==4) {
					strRetTime=strRetTime+spl[0]+'-';
					if (spl[1].length()==2) {
						strRetTime=strRetTime+spl[1]+'-';
					}else {
						strRetTime=strRetTime+"0"+spl[1]+'-';
					}
					if (spl[2].length()==2) {
						strRetTime=strRetTime+spl[2];
					}else if (spl[2].length()==1) {
						strRetTime=strRetTime+"0"+spl[2];
					}else if (spl[2].length()>2) {
						String  spl3=spl[2].substring(0, 2);
						strRetTime=strRetTime+spl3;						
					}
					s=strRetTime;
				}
				
		   }
		}else if (strTime.contains("年")) {
			// split drops trailing empty strings, so text must follow 日 to get two pieces; the
			// first piece, such as 1234年5月6, becomes 1234-5-6 and is normalized by the dash
			// branch.
			spl = strTime.split("日");
			if(spl.length>=2){
				spl[0] = spl[0].replace("月", "-");
				spl[0] = spl[0].replace("年", "-");
				s=getTimeByStyle(spl[0]);				
		   }
		}
			
		return s;
}
}
