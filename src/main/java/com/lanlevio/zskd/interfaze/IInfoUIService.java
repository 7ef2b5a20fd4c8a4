/*
 * UI callbacks that render the latest, followed and condition lists from JSON arrays.
 */
package com.lanlevio.zskd.interfaze;

import org.json.JSONArray;

public interface IInfoUIService {
	public void loadLatestView(JSONArray jsonRet);
	public void loadAttentionView(JSONArray jsonRet);
	public void loadSSConditionView(JSONArray jsonRet);
}
