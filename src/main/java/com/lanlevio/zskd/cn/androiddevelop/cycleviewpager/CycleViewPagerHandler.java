/*
 * Handler subclass that only keeps the Context passed to its constructor and overrides no message
 * handling.
 */
package com.lanlevio.zskd.cn.androiddevelop.cycleviewpager;

import android.content.Context;
import android.os.Handler;

/**
 * 
 * 简单封装了一个Handler
 */
public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
