/*
 * Drives the app's start-up, login, registration, password-reset, logout and onboarding flows
 * under Robolectric, acting only on views: clicks, setText, synthetic touch events and dialog
 * buttons. Each test starts the main activity through AppDriver, moves between screens with tap
 * and type, and uses page to wait for the named fragment. It then checks the stored preferences,
 * the config and user services, the in-memory job hunter and the push tags. The static helpers at
 * the end are shared with AccountRulesTest. loginUnbound and toOnboarding chain: the first reaches
 * onboarding's first step with a schoolless account, and the second then picks a school through
 * the filtered list.
 */
package com.lanlevio.zskd.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.common.GuideFragment;
import com.lanlevio.zskd.fragment.me.MyFragMent;
import com.lanlevio.zskd.fragment.welcome.fragment.BannerDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.NoticeDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;
import com.lanlevio.zskd.service.ConfigService;
import com.lanlevio.zskd.service.UserService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start-up, account and onboarding jobs, run from the launcher by taps and typing. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Runs after every test, passed or failed, so work a test left pending is handed to
	 * AppDriver.drain before the next test starts.
	 */
	@After
	public void finishBackgroundWork() {
		AppDriver.drain();
	}

	@Test
	public void firstStartKeepsTheConfigMakesTheDeviceUserAndShowsTheGuideALaterStartRestoresTheUser() throws Exception {
		// The first start has no stored user, so it shows the guide and leaves the config and a
		// device user behind for the checks below.
		FragmentMainActivity main = AppDriver.firstStart(new Intent());
		assertNotNull(AppDriver.showing(main, GuideFragment.class));
		// The key is passed as the assertion message, so a failure names the config key whose
		// version is missing.
		for (String key : new String[] { "PositionHotWords", "CampusRecrHotWords", "EduType", "WorkExp", "WorkType" })
			assertNotNull(key, new ConfigService().getConfigVersion(key));
		// Checking the first hot-word entry proves the config data was stored, not just its
		// version.
		assertEquals("Java", new ConfigService().getConfig("PositionHotWords").getJSONObject(0).getString("name"));
		// User id 0 holds the device user made on first start; only the pipe separator in its
		// strCode is checked, not the exact value.
		assertTrue(JsonUtil.getString(new UserService().getUser("0"), "strCode").contains("|"));

		// AppDriver.account takes mobile, password, school, student number and name; this account
		// has all five, and the start is expected to land on WelcomeFragment rather than
		// onboarding.
		main = AppDriver.loggedInStart(AppDriver.account("13800050001", "pw0001", "江宁理工大学", "2023010101", "张明"));
		assertNotNull(AppDriver.showing(main, WelcomeFragment.class));
		assertEquals("江宁理工大学", JsonUtil.getString(ApplicationController.getInstance().getJobHunter(), "strSchoolName"));
		// bindCode lives in the LoginFragment preference file; 1 is what a bound account gets, and
		// AccountRulesTest shows 0 for an account without a school.
		assertEquals("1", SharedPreferencesUtil.getSharePreference(main, "bindCode", "LoginFragment"));
	}

	@Test
	public void swipingThroughTheGuideLeadsToTheLogin() {
		FragmentMainActivity main = AppDriver.firstStart(new Intent());
		// page waits for GuideFragment before getView is called, so the view is not null when the
		// pager is looked up.
		ViewPager pager = (ViewPager) page(main, GuideFragment.class).getView().findViewById(R.id.viewpager);
		// Three swipes must leave the pager at index 2; after that, LoginFragment is expected to
		// take the guide's place, and the last assertion checks that the guide is gone.
		for (int i = 0; i < 3; i++) swipe(pager);
		assertEquals(2, pager.getCurrentItem());
		page(main, LoginFragment.class);
		assertEquals(null, AppDriver.showing(main, GuideFragment.class));
	}

	@Test
	public void aPushOpensItsDetail() {
		// A consultDetail push carries this URL as its URL extra, and BannerDetailFragment's web
		// view must load it unchanged.
		String url = AppDriver.server().baseUrl() + "/notice/detail.htm?lId=1";
		FragmentMainActivity main = AppDriver.start(new Intent().putExtra("type", "consultDetail").putExtra("URL", url)
				.putExtra("strTitle", "双选会").putExtra("strContent", "冬季双选会"));
		assertEquals(url, loaded(page(main, BannerDetailFragment.class)));

		// An infoDetail push carries only an lId, so the app builds the page URL itself. Only the
		// ending is checked, and String.valueOf turns a not-yet-loaded null into the text null so
		// endsWith can run while waiting.
		FragmentMainActivity next = AppDriver.start(new Intent().putExtra("type", "infoDetail").putExtra("lId", "2"));
		NoticeDetailFragment notice = page(next, NoticeDetailFragment.class);
		AppDriver.until("the notice's page", () -> String.valueOf(loaded(notice)).endsWith("/notice/detail.htm?lId=2"));
	}

	@Test
	public void loginShowsPromptsAndServerMessagesAndLeadsHomeOrToOnboarding() {
		// One account is bound to a school and one has an empty school, number and name; the empty
		// one is used to reach onboarding.
		AppDriver.account("13800050002", "pw0002", "江宁理工大学", "2023010102", "李华");
		AppDriver.account("13800050003", "pw0003", "", "", "");
		FragmentMainActivity main = AppDriver.start();
		LoginFragment login = toLogin(main);
		// With the form empty, the first prompt asks for the username. Each later tap fills in one
		// more field, so the prompts come in the order login id, then password.
		tap(login, R.id.btnLogin);
		assertEquals("请输入用户名", toast());
		type(login, R.id.edtLoginId, "13800050002");
		tap(login, R.id.btnLogin);
		assertEquals("请输入密码", toast());
		// A wrong password passes the local checks and reaches the server, whose reply appears in
		// the same dialog later, so the test waits for it rather than reading it at once.
		type(login, R.id.edtPassword, "wrong");
		tap(login, R.id.btnLogin);
		AppDriver.until("the server's message", () -> "密码错误...".equals(toast()));

		type(login, R.id.edtLoginId, "13800050003");
		type(login, R.id.edtPassword, "pw0003");
		// The account without a school logs in to onboarding's first step instead of home.
		tap(login, R.id.btnLogin);
		page(main, PerFirstFragment.class);

		// The test goes on typing into the earlier login reference, so it relies on back returning
		// to that same fragment and its views.
		main.onBackPressed();
		page(main, LoginFragment.class);
		type(login, R.id.edtLoginId, "13800050002");
		type(login, R.id.edtPassword, "pw0002");
		tap(login, R.id.btnLogin);
		page(main, WelcomeFragment.class);
		// After a bound login, the job hunter in memory carries the mobile, the school's config is
		// cached with its strService value, and the push tags are exactly the school and the
		// mobile.
		assertEquals("13800050002", JsonUtil.getString(ApplicationController.getInstance().getJobHunter(), "strMobile"));
		assertEquals(",jygl,", JsonUtil.getString(SchoolConfigSp.getInstance().getSchoolConfig("江宁理工大学"), "strService"));
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("江宁理工大学", "13800050002")), cn.jpush.android.api.JPushInterface.getTags());
	}

	@Test
	public void registerWithTheSmsCodeLeadsToOnboarding() {
		AppDriver.account("13800050004", "pw0004", "", "", "");
		FragmentMainActivity main = AppDriver.start();
		tap(toLogin(main), R.id.txtRegister);
		RegisterFragment register = page(main, RegisterFragment.class);
		type(register, R.id.edtMobileNO, "13800050005");
		// Requesting a code turns the button itself into a countdown, and the ending of its text
		// shows that the countdown is running.
		tap(register, R.id.btnCode);
		AppDriver.until("the countdown", () -> text(register, R.id.btnCode).endsWith("秒后重新获取"));
		// The code is taken from AppDriver's server for this mobile, as a user would read it from
		// the SMS.
		String code = AppDriver.server().lastAuthCode("13800050005");
		tap(register, R.id.btnCode); // no new code while the countdown runs
		// The settle gives the second, ignored tap time to have any effect before the form is
		// filled.
		AppDriver.settle(300);
		type(register, R.id.edtCode, code);
		type(register, R.id.edtPassword, "pw0005");
		tap(register, R.id.btnNext);
		page(main, PerFirstFragment.class);
		assertEquals("13800050005", JsonUtil.getString(ApplicationController.getInstance().getJobHunter(), "strMobile"));

		// Back returns to the register screen. The second attempt reuses the mobile of the account
		// made at the start, and the expected reply is the server's message for a number already
		// registered.
		main.onBackPressed();
		page(main, RegisterFragment.class);
		type(register, R.id.edtMobileNO, "13800050004");
		type(register, R.id.edtCode, "123456");
		type(register, R.id.edtPassword, "pw0004");
		tap(register, R.id.btnNext);
		AppDriver.until("the server's message", () -> "该手机号已被注册...".equals(toast()));
	}

	@Test
	public void theAgreementOpensFromTheRegisterScreen() throws Exception {
		FragmentMainActivity main = AppDriver.start();
		tap(toLogin(main), R.id.txtRegister);
		tap(page(main, RegisterFragment.class), R.id.btnAgree);
		AgreementFragment agreement = page(main, AgreementFragment.class);
		// The agreement is a bundled asset loaded by file URL. The next line reads the same asset,
		// and Scanner with the \A delimiter returns the whole stream as one token.
		assertEquals("file:///android_asset/xieyi.html", loaded(agreement));
		assertTrue(new java.util.Scanner(main.getAssets().open("xieyi.html"), "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
		assertEquals("用户协议与隐私条款", text(agreement, R.id.tvTop));
		// mBack must lead back to RegisterFragment, the screen the agreement was opened from.
		tap(agreement, R.id.mBack);
		page(main, RegisterFragment.class);
	}

	@Test
	public void forgotPasswordSetsANewOneThatLogsIn() {
		AppDriver.account("13800050006", "pw0006", "江宁理工大学", "2022020201", "王芳");
		FragmentMainActivity main = AppDriver.start();
		LoginFragment login = toLogin(main);
		tap(login, R.id.txtForget);
		ForgotFragment forgot = page(main, ForgotFragment.class);
		type(forgot, R.id.edtMobileNO, "13800050006");
		// As in registration, the code button turns into a countdown, and the code is then taken
		// from the server for this mobile.
		tap(forgot, R.id.btnCode);
		AppDriver.until("the countdown", () -> text(forgot, R.id.btnCode).endsWith("秒后重新获取"));
		type(forgot, R.id.edtCode, AppDriver.server().lastAuthCode("13800050006"));
		type(forgot, R.id.edtPassword, "new0006");
		// A successful reset returns to LoginFragment and shows its success message there; the new
		// password is then used to log in.
		tap(forgot, R.id.btnReset);
		page(main, LoginFragment.class);
		assertEquals("重置密码成功", toast());

		type(login, R.id.edtLoginId, "13800050006");
		type(login, R.id.edtPassword, "new0006");
		tap(login, R.id.btnLogin);
		page(main, WelcomeFragment.class);
		// hasToken confirms that the login with the reset password stored a session.
		assertTrue(ApplicationController.getInstance().hasToken());
	}

	@Test
	public void logoutFromTheMeTabDropsTheSessionAndShowsTheLogin() {
		JSONObject user = AppDriver.account("13800050007", "pw0007", "江宁理工大学", "2024100301", "陈晨");
		FragmentMainActivity main = AppDriver.loggedInStart(user);
		// Logout on the Me page asks for confirmation in a dialog, and btnToBack in that dialog
		// confirms it.
		main.findViewById(R.id.tab_me).performClick();
		tap(page(main, MyFragMent.class), R.id.btnExitLogin);
		// The settle lets the dialog show before ShadowDialog is asked for the latest one.
		AppDriver.settle(100);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnToBack).performClick());
		page(main, LoginFragment.class);
		// After logout, the stored user record has an empty strToken, the HTTP cookie is empty,
		// the server answers getJobHunter.m with NSTATE 6, and the push tags are cleared.
		assertEquals("", JsonUtil.getString(new UserService().getUser(JsonUtil.getString(user, "lUserId")), "strToken"));
		assertEquals("", VolleyUtil.getInstance().getCookie());
		assertEquals(6, JsonUtil.getInt(call("/getJobHunter.m"), "NSTATE"));
		assertTrue(cn.jpush.android.api.JPushInterface.getTags().isEmpty());
	}

	@Test
	public void onboardingAtAPartnerSchoolConfirmsTheRosterDataAndBinds() {
		// Filtering by the school's short name must leave exactly one school, which toOnboarding
		// picks.
		FragmentMainActivity main = toOnboarding("13800050008", "江宁理工大学", "江宁");
		PerSecondFragment second = page(main, PerSecondFragment.class);
		type(second, R.id.edtName, "张明");
		type(second, R.id.edtStuNumber, "2023010101");
		tap(second, R.id.btnNext);
		PerThirdFragment third = page(main, PerThirdFragment.class);
		// For this name and student number, step three comes up with the major already filled in.
		assertEquals("计算机科学与技术", text(third, R.id.edtMajor));
		type(third, R.id.edtIntent, "软件开发");
		tap(third, R.id.btnNext);
		// The year tag 2027 is expected even though no year was picked on this path.
		assertBoundHome(main, "13800050008", "江宁理工大学", "2027");
	}

	@Test
	public void onboardingOffThePartnerSchoolsRosterTakesYearMajorAndIntent() {
		// This school and student number lead to PerThirdNoDataFragment, where the year is picked
		// from a dialog and the major is typed in.
		FragmentMainActivity main = toOnboarding("13800050009", "海滨师范学院", "海滨");
		PerSecondFragment second = page(main, PerSecondFragment.class);
		type(second, R.id.edtName, "周青");
		type(second, R.id.edtStuNumber, "2023309999");
		tap(second, R.id.btnNext);
		PerThirdNoDataFragment third = page(main, PerThirdNoDataFragment.class);
		// pickYear accepts whatever year the dialog preselects and returns it, so the expected tag
		// follows the dialog rather than a fixed value.
		String year = pickYear(third);
		type(third, R.id.edtMajor, "物理学");
		tap(third, R.id.btnNext);
		assertBoundHome(main, "13800050009", "海滨师范学院", year);
	}

	@Test
	public void onboardingAtASchoolThatIsNotAPartnerBinds() {
		FragmentMainActivity main = toOnboarding("13800050010", "西岭农业大学", "西岭");
		// This school goes through the Other variants of steps two and three; step three copies
		// the name from step two, and the edited name is what must end up in the job hunter.
		PerSecondOtherFragment second = page(main, PerSecondOtherFragment.class);
		type(second, R.id.edtName, "吴桐");
		type(second, R.id.edtStuNumber, "2023500001");
		tap(second, R.id.btnNext);
		PerThirdOtherFragment third = page(main, PerThirdOtherFragment.class);
		assertEquals("吴桐", text(third, R.id.edtName));
		type(third, R.id.edtName, "吴彤");
		String year = pickYear(third);
		type(third, R.id.edtMajor, "农学");
		tap(third, R.id.btnNext);
		assertBoundHome(main, "13800050010", "西岭农业大学", year);
		assertEquals("吴彤", JsonUtil.getString(ApplicationController.getInstance().getJobHunter(), "strUserName"));
	}

	@Test
	public void theSchoolFilterTakesTypingBeforeTheSchoolsHaveCome() throws Exception {
		PerFirstFragment first = loginUnbound("13800050017");
		// The original address is kept, so finally can restore it before the socket is closed by
		// try-with-resources.
		String server = ApplicationController.SERVER_URL;
		// Port 0 picks a free loopback port, and accept is never called, so the school-list
		// request gets no reply; typing into the filter must still not throw.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			ApplicationController.SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort();
			tap(first, R.id.edtSchool);
			SelecteSchoolFragment select = page((FragmentMainActivity) first.getActivity(), SelecteSchoolFragment.class);
			type(select, R.id.filter_edit, "江宁");
		} finally {
			ApplicationController.SERVER_URL = server;
		}
	}

	/** A new unbound account logs in and chooses its school from the filtered list; step 1 goes on. */
	static FragmentMainActivity toOnboarding(String mobile, String school, String filter) {
		// loginUnbound has already reached PerFirstFragment, so the activity is taken from that
		// fragment.
		PerFirstFragment first = loginUnbound(mobile);
		FragmentMainActivity main = (FragmentMainActivity) first.getActivity();
		tap(first, R.id.edtSchool);
		SelecteSchoolFragment select = page(main, SelecteSchoolFragment.class);
		ListView list = ((PullToRefreshListView) select.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// A count above one, not just an adapter being set, is the sign that the schools have
		// arrived, so that the filter narrowing to one is a real check.
		AppDriver.until("the schools", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		type(select, R.id.filter_edit, filter);
		assertEquals(1, list.getAdapter().getCount());
		// performItemClick is given a view built by the adapter for row 0 with no recycled view,
		// as a real tap would provide.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The choice returns to step one asynchronously, so the test waits for the field to show
		// the school before going on to step two.
		AppDriver.until("the school chosen", () -> text(first, R.id.edtSchool).equals(school));
		tap(first, R.id.btnNext);
		return main;
	}

	/** A new account without a school logs in: onboarding's first step. */
	static PerFirstFragment loginUnbound(String mobile) {
		// An empty school, number and name make an account that login sends to PerFirstFragment;
		// every such account uses the password pw.
		AppDriver.account(mobile, "pw", "", "", "");
		FragmentMainActivity main = AppDriver.start();
		LoginFragment login = toLogin(main);
		type(login, R.id.edtLoginId, mobile);
		type(login, R.id.edtPassword, "pw");
		tap(login, R.id.btnLogin);
		return page(main, PerFirstFragment.class);
	}

	/**
	 * Opens the year dialog, accepts its positive button with whatever year is preselected, and
	 * returns the year the field then shows. Each settle lets the dialog open or close before the
	 * next step.
	 */
	static String pickYear(Fragment f) {
		tap(f, R.id.edtYear);
		AppDriver.settle(100);
		assertTrue(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
		AppDriver.settle(100);
		return text(f, R.id.edtYear);
	}

	/**
	 * The state every onboarding path ends in: home showing, bindCode 1, the chosen school in
	 * memory, and push tags of exactly mobile, school and year.
	 */
	static void assertBoundHome(FragmentMainActivity main, String mobile, String school, String year) {
		page(main, WelcomeFragment.class);
		assertEquals("1", SharedPreferencesUtil.getSharePreference(main, "bindCode", "LoginFragment"));
		assertEquals(school, JsonUtil.getString(ApplicationController.getInstance().getJobHunter(), "strSchoolName"));
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(mobile, school, year)), cn.jpush.android.api.JPushInterface.getTags());
	}

	/** A call of the app's own, made off the main thread as the screens make it. */
	static JSONObject call(String path) {
		// A one-slot array lets the lambda hand back its result, since a lambda can only capture
		// effectively final locals.
		final JSONObject[] out = new JSONObject[1];
		// The request runs on a thread of its own, and the wait ends once the slot has been
		// filled.
		new Thread(() -> out[0] = VolleyUtil.getInstance().sendRequest(ApplicationController.SERVER_URL + path)).start();
		AppDriver.until(path, () -> out[0] != null);
		return out[0];
	}

	/**
	 * The last URL given to the fragment's web view, as Robolectric's shadow records it; it is
	 * null before any load.
	 */
	static String loaded(Fragment f) {
		return org.robolectric.Shadows.shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The login screen, reached from the Me tab's login prompt. */
	static LoginFragment toLogin(FragmentMainActivity main) {
		// The login is reached through a dialog: block3 on the Me page shows it, and its
		// btnToLogin opens LoginFragment after the settle lets the dialog appear.
		main.findViewById(R.id.tab_me).performClick();
		tap(page(main, MyFragMent.class), R.id.block3);
		AppDriver.settle(100);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnToLogin).performClick());
		return page(main, LoginFragment.class);
	}

	/** A finger drags the pager leftwards, as to the next page. */
	static void swipe(View v) {
		// All events share the down time t, and the moves run 10 ms apart.
		long t = android.os.SystemClock.uptimeMillis();
		// The drag starts at 80% of the width and moves 6% per step for ten steps, then lifts at
		// 20% after 110 ms, a leftward drag of 60%. For a 480-pixel pager that runs from x 384 to
		// 96.
		float y = v.getHeight() / 2f, x = v.getWidth() * 0.8f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.06f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - v.getWidth() * 0.6f, y, 0));
		for (int i = 0; i < 40; i++) { // the frames that draw the pager settling on its page
			v.computeScroll();
			AppDriver.settle(20);
		}
	}

	static <T extends Fragment> T page(FragmentMainActivity main, Class<T> type) {
		// showing is called again after the wait because the lambda can only report that the
		// fragment is there, not hand it back.
		AppDriver.until(type.getSimpleName() + " on screen", () -> AppDriver.showing(main, type) != null);
		return AppDriver.showing(main, type);
	}

	/**
	 * The text is set straight on the view, with no key events or focus change.
	 */
	static void type(Fragment f, int id, String text) {
		((TextView) f.getView().findViewById(id)).setText(text);
	}

	static void tap(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		// performClick returns false when the view has no click listener, so a tap that nothing
		// handles fails the test.
		assertTrue(v.performClick());
	}

	/**
	 * The message comes from txtContent in the latest dialog after a 200 ms settle, and is null
	 * when there is no dialog or no such view. The latest dialog may be an older one, so callers
	 * compare against exact texts or wait for them.
	 */
	static String toast() {
		AppDriver.settle(200);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		return d == null || d.findViewById(R.id.txtContent) == null ? null : ((TextView) d.findViewById(R.id.txtContent)).getText().toString();
	}
}
