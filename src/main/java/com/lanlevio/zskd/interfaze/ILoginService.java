/*
 * Login contract: takes credential JSON and returns the server's JSON reply.
 */
package com.lanlevio.zskd.interfaze;

import org.json.JSONObject;

public interface ILoginService {
	public JSONObject onLogin(JSONObject postData);
}
