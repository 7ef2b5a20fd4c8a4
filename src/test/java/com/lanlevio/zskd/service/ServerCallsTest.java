/*
 * Checks that getJobHunter answers NSTATE 6 with no user set, then NSTATE 0 and the account's
 * mobile once an account is made and set as the user, whose getIsBind gives nBind 1; call runs
 * each service method on its own thread.
 */
package com.lanlevio.zskd.service;

import static org.junit.Assert.assertEquals;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.activity.ApplicationController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The app's service classes against the replacement server, through VolleyUtil and its session cookie. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	@Before
	public void newDevice() {
		AppDriver.reset();
		AppDriver.server();
	}

	@Test
	public void userCallsCarryTheSessionCookieAndAreRefusedWithoutIt() throws Exception {
		final ResumeService resumes = new ResumeService();
		assertEquals(6, JsonUtil.getInt(call(resumes::getJobHunter), "NSTATE"));

		JSONObject user = AppDriver.account("13800000101", "secret1", "江宁理工大学", "2023010101", "张明");
		VolleyUtil.getInstance().invalidCookie();
		ApplicationController.getInstance().setUser(user);
		JSONObject hunter = call(resumes::getJobHunter);
		assertEquals(0, JsonUtil.getInt(hunter, "NSTATE"));
		assertEquals("13800000101", JsonUtil.getString(JsonUtil.getJSONOBject(hunter, "cdoItem"), "strMobile"));
		assertEquals("1", JsonUtil.getString(call(resumes::getIsBind), "nBind"));
	}

	/** Runs a blocking service call on a background thread, as the screens do, while the main looper runs. */
	private static JSONObject call(final Callable<JSONObject> service) throws Exception {
		// One-element arrays let the thread's lambda hand back its result and its failure, since a
		// lambda can only capture effectively final locals.
		final JSONObject[] out = new JSONObject[1];
		final Exception[] failed = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				out[0] = service.call();
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		t.start();
		// Waits until isAlive reports the thread ended, which makes the thread's writes to out and
		// failed visible here before they are read.
		AppDriver.until("the server's answer", () -> !t.isAlive());
		// A failure inside the service is rethrown on the test thread, so the test fails with that
		// exception instead of getting a null answer.
		if (failed[0] != null) throw failed[0];
		return out[0];
	}
}
