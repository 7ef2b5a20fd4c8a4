/*
 * Query contract that returns JSON arrays. The latest, followed and filtered lists take Bundle
 * parameters, and the condition list takes none.
 */
package com.lanlevio.zskd.interfaze;

import android.os.Bundle;

import org.json.JSONArray;

public interface IQueryInfoService {
	public JSONArray getLatestList(Bundle bundle);
	public JSONArray getSSConditions();
	public JSONArray getInfoListByConditions(Bundle bundle);
	public JSONArray getAttentionList(Bundle bundle);
}
