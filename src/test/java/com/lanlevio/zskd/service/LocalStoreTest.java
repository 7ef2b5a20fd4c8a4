/*
 * Tests the local SQLite store behind start-up and login through UserService and ConfigService.
 * The device is reset before each test, so each test starts with an empty store.
 */
package com.lanlevio.zskd.service;

import static org.junit.Assert.assertEquals;

import com.lanlevio.mobile.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local SQLite store that the start-up and the login rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	@org.junit.Before
	public void newDevice() {
		com.lanlevio.zskd.AppDriver.reset();
	}

	@Test
	public void userIsStoredReadAndItsTokenReplaced() throws Exception {
		UserService users = new UserService();
		users.addUser(new JSONObject().put("lUserId", "7").put("strCode", "device|1"));
		// Adding a second user with the same lUserId does not replace the first: strCode stays
		// "device|1".
		users.addUser(new JSONObject().put("lUserId", "7").put("strCode", "other|2"));
		assertEquals("device|1", JsonUtil.getString(users.getUser("7"), "strCode"));

		users.updateTOKEN(new JSONObject().put("lUserId", "7").put("strToken", "t1"));
		// A second token update replaces the first, so the latest user carries "t2".
		users.updateTOKEN(new JSONObject().put("lUserId", "7").put("strToken", "t2"));
		JSONObject latest = users.getLatestUser();
		assertEquals("7", JsonUtil.getString(latest, "lUserId"));
		assertEquals("t2", JsonUtil.getString(latest, "strToken"));
	}

	@Test
	public void configIsKeptByVersionAndReplaced() throws Exception {
		ConfigService configs = new ConfigService();
		configs.updateUserInfo(new JSONObject().put("id", "EduType").put("nVersion", "1")
				.put("data", new JSONArray().put(new JSONObject().put("strItemName", "本科"))));
		assertEquals("1", configs.getConfigVersion("EduType"));

		// Version 2 replaces both the version and the data, so the config holds two items. An
		// unknown id gives a null version.
		configs.updateUserInfo(new JSONObject().put("id", "EduType").put("nVersion", "2")
				.put("data", new JSONArray().put(new JSONObject().put("strItemName", "本科")).put(new JSONObject().put("strItemName", "硕士"))));
		assertEquals("2", configs.getConfigVersion("EduType"));
		assertEquals(2, configs.getConfig("EduType").length());
		assertEquals(null, configs.getConfigVersion("NoSuchConfig"));
	}
}
