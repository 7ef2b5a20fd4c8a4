/*
 * Reads the current year, month and day of month from a new default-zone Calendar on each call,
 * and main prints the same three values.
 */
package com.lanlevio.mobile.util;

import java.util.Calendar;

public class DateUtil {
	public static void main(String[] args) throws InterruptedException{
		Calendar calendar = Calendar.getInstance();
		System.out.println(calendar.get(Calendar.YEAR));//年
		System.out.println(calendar.get(Calendar.MONTH) + 1);// 月（从0开始实际月份需要+1）
		System.out.println(calendar.get(Calendar.DAY_OF_MONTH));// 日
	}
	
	public static int getYear(){
		int year = Calendar.getInstance().get(Calendar.YEAR);  
		return year;
	}
	
	public static int getMouth(){
		// Calendar.MONTH counts from 0, so March (stored as 2) is returned as 3.
		int mouth = Calendar.getInstance().get(Calendar.MONTH) + 1;  
		return mouth;
	}
	
	public static int getDay(){
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH); 
		return day;
	}
}
