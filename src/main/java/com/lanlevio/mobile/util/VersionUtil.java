/*
 * Reads the versionName of the running app's own package from the PackageManager, reaching both
 * through the application singleton.
 */
package com.lanlevio.mobile.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.lanlevio.zskd.activity.ApplicationController;

/**
 * 应用信息工具类
 */
public class VersionUtil extends Handler {
	private static String TAG = "VersionUtil";

	/**
	 * 获取程序的版本号
	 * 
	 * @return
	 */
	public static String getVersionName() {
		// Stays empty if the package lookup fails, so callers get an empty string rather than an
		// exception.
		String strVersionName = "";
		PackageManager packageMgr = ApplicationController.getInstance()
				.getBaseContext().getPackageManager();
		try {
			PackageInfo info = packageMgr.getPackageInfo(ApplicationController
					.getInstance().getPackageName(), 0);
			strVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return strVersionName;
	}
}
