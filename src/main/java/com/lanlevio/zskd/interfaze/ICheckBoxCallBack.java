/*
 * Callback that receives a toggled checkbox along with its JSON record.
 */
package com.lanlevio.zskd.interfaze;

import android.widget.CompoundButton;

import org.json.JSONObject;

public interface ICheckBoxCallBack {
	public void onCheckedChanged(CompoundButton checkbox,JSONObject object);
}
