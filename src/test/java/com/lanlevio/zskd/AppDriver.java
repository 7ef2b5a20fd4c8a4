package com.lanlevio.zskd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.activity.PreLoginActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ZskdServer;

/** Drives the app as a user does: the replacement server, the launcher, the main looper. */
public final class AppDriver {
	/**
	 * One server for the whole run. It starts on the first call and stays up across tests, so
	 * accounts made by earlier tests remain on it.
	 */
	private static ZskdServer server;

	private AppDriver() {
	}

	/**
	 * A new executor comes with each reset(). drain() waits only on the executor current at that
	 * time.
	 */
	private static java.util.concurrent.ExecutorService background;

	/**
	 * The app's singletons from an earlier test go: each test starts on its own new device, with its
	 * own background thread, so work an earlier test left waiting for an answer holds nothing up.
	 */
	public static void reset() {
		// A daemon thread, so a task still waiting for an answer when the run ends does not keep
		// the JVM alive.
		background = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "async-task");
			t.setDaemon(true);
			return t;
		});
		// AsyncTasks the app starts run here one at a time, in the order they were queued.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background);
		// Each row holds a class name and then the static fields of that class to set to null.
		String[][] singletons = { { "com.lanlevio.mobile.util.VolleyUtil", "mInstance", "context" },
				{ "com.lanlevio.mobile.util.VolleyImageUtil", "mInstance", "context" },
				{ "com.lanlevio.mobile.util.DeviceUtil", "util", "mTM", "mContext" },
				{ "com.lanlevio.mobile.util.ToastUtilDialog", "toast" }, { "com.lanlevio.mobile.util.PopWindowUtil", "popUtil" },
				{ "com.lanlevio.zskd.db.DBUtil", "dbUtil" }, { "com.lanlevio.zskd.db.SchoolConfigSp", "instance" },
				{ "com.lanlevio.zskd.service.AttentionService", "instance" } };
		try {
			for (String[] c : singletons) {
				for (int i = 1; i < c.length; i++) {
					java.lang.reflect.Field f = Class.forName(c[0]).getDeclaredField(c[i]);
					f.setAccessible(true);
					// A null target works only for static fields.
					f.set(null, null);
				}
			}
		} catch (ReflectiveOperationException e) {
			// A renamed class or field fails the test here instead of letting an earlier test's
			// instance carry over.
			throw new AssertionError(e);
		}
	}

	/** The replacement server on a free port of 127.0.0.1, with the app's three addresses pointed at it. */
	public static ZskdServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port.
				server = ZskdServer.start(0);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		// These are written on every call, not only when the server starts, so the app points at
		// the server in every test.
		ApplicationController.SERVER_URL = server.baseUrl();
		ApplicationController.SERVER_URL_SHARE_CLS = server.baseUrl() + "/mobile.n";
		ApplicationController.FILE_SVR_URL = server.baseUrl();
		return server;
	}

	/** Runs the main looper while the app's background work goes on, until the condition holds. */
	public static void until(String what, BooleanSupplier condition) {
		// Wall-clock limit of 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs the main looper 10 ms ahead. The sleep then gives the background
			// thread real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			// The condition is checked before the deadline, so a condition that holds on the last
			// round still passes.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper and the background work run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle after the loop, so settle(0) still runs main-looper work due within 10 ms.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
	}

	/** A first start on a new device: the guide shows. */
	public static FragmentMainActivity firstStart(Intent launch) {
		reset();
		server();
		// With -Dzskd.log set, the Robolectric log goes to standard output.
		if (System.getProperty("zskd.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		final PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class, launch).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found.
		until("the main screen to be started", () -> (next[0] = shadowOf(pre).getNextStartedActivity()) != null);
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, next[0]).setup().get();
		// Gives the main screen's first loads time to land before the caller looks.
		settle(300);
		return main;
	}

	/**
	 * An account made on the server as the register and onboarding screens make it, bound to a
	 * student of a school's roster (school "" leaves it unbound); answers {lUserId, strToken}.
	 */
	public static org.json.JSONObject account(String mobile, String password, String school, String studentCode, String name) {
		try {
			// The auth code must be requested first; registration then reads it back from the
			// server.
			post("/sendAuthCode.m", null, "strMobile", mobile, "TYPE", "1");
			org.json.JSONObject user = post("/registerMobile.m", null, "strMobile", mobile,
					"strPassword", com.lanlevio.mobile.util.MD5Util.md5_hex(password), "strCode", server().lastAuthCode(mobile));
			// Same cookie form as cookie(user).
			String cookie = "jobhuntertoken=" + user.getString("strToken") + ";luserid=" + user.getString("lUserId") + ";";
			// An empty school skips binding. A null school throws here.
			if (school.length() > 0) {
				post("/updateStudentSchool.m", cookie, "strSchoolName", school);
				post("/bindStudent.m", cookie, "strSchoolName", school, "strUserName", name, "strStudentCode", studentCode);
			}
			return user;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A later start of an account that logged in on this device before. */
	public static FragmentMainActivity loggedInStart(org.json.JSONObject user) {
		reset();
		try {
			// Written after reset(), so it goes through this test's new singletons.
			new com.lanlevio.zskd.service.UserService().updateUserInfo(new org.json.JSONObject()
					.put("lUserId", user.getString("lUserId")).put("strToken", user.getString("strToken")));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		return firstStart(new Intent());
	}

	/** Posts to the replacement server as the app does: the params as a JSON body, the session cookie. */
	public static org.json.JSONObject post(String path, String cookie, String... params) throws Exception {
		org.json.JSONObject body = new org.json.JSONObject();
		// Params are name and value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) body.put(params[i], params[i + 1]);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// A null cookie sends no Cookie header, as before login.
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// An error status makes getInputStream throw, so a failed call fails the caller.
		return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** A later start: the device user from the first start is there, so the main screen shows. */
	public static FragmentMainActivity start(Intent launch) {
		reset();
		try {
			// The device user a first start makes. With it present, the main screen shows instead
			// of the guide.
			new com.lanlevio.zskd.service.UserService().addUser(new org.json.JSONObject().put("lUserId", "0").put("strCode", "device|0"));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		return firstStart(launch);
	}

	public static FragmentMainActivity start() {
		return start(new Intent());
	}

	/** The fragment of that class that is on screen now, or null. */
	public static <T extends Fragment> T showing(FragmentMainActivity main, Class<T> type) {
		for (Fragment f : fragments(main)) {
			// Added, not hidden and with a view. A fragment kept in the manager but hidden does
			// not count.
			if (f != null && type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) return type.cast(f);
		}
		return null;
	}

	/** Every fragment that the activity's FragmentManager holds. */
	@SuppressWarnings("unchecked")
	public static List<Fragment> fragments(FragmentMainActivity main) {
		try {
			// Reads the support FragmentManager's private mActive list. The copy keeps the
			// caller's loop clear of later changes, and a null list gives an empty one.
			java.lang.reflect.Field active = main.getSupportFragmentManager().getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			List<Fragment> list = (List<Fragment>) active.get(main.getSupportFragmentManager());
			return list == null ? new ArrayList<Fragment>() : new ArrayList<Fragment>(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the views that are shown under the root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE drops its whole subtree. Empty texts are left out.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The text of the message dialog (ToastUtilDialog) shown last, or null. */
	public static String lastMessage() {
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		// Searches from the newest dialog back, and dismissed dialogs count too. Only a dialog
		// with txtContent gives a message.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View t = shown.get(i).getWindow().getDecorView().findViewById(com.lanlevio.zskd.R.id.txtContent);
			if (t instanceof TextView) return ((TextView) t).getText().toString();
		}
		return null;
	}

	/** The view of that id in the dialog (popup, picker, prompt) showing last, or null. */
	public static View inDialog(int id) {
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).getWindow().getDecorView().findViewById(id);
			// Unlike lastMessage, a dismissed dialog is passed over.
			if (v != null && shown.get(i).isShowing()) return v;
		}
		return null;
	}

	/** The session cookie of an account made by account(...). */
	public static String cookie(org.json.JSONObject user) {
		// optString gives "" for a missing key instead of throwing.
		return "jobhuntertoken=" + user.optString("strToken") + ";luserid=" + user.optString("lUserId") + ";";
	}

	/** Waits until the AsyncTasks queued so far have ended. */
	public static void drain() {
		// Before the first reset() there is no executor and nothing to wait for.
		if (background == null) return;
		final boolean[] done = { false };
		// The executor has one thread and runs tasks in order, so this marker runs only after
		// every task queued before it.
		background.execute(() -> done[0] = true);
		until("the background work to end", () -> done[0]);
	}
}
