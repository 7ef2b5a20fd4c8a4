/*
 * Robolectric tests for start-up and account rules, driven through AppDriver and the page, tap,
 * toast and type helpers of AccountJobsTest. They cover config versions, a refused token on a
 * later start, a login whose profile request fails (served by a local HttpServer), the end of the
 * guide, pushes without usable data, and the order of the form prompts on register,
 * forgot-password and onboarding. The login test points ApplicationController.SERVER_URL at its
 * own server, and the start-up tests change the user held by ApplicationController.
 */
package com.lanlevio.zskd.fragment.login;

import static com.lanlevio.zskd.fragment.login.AccountJobsTest.page;
import static com.lanlevio.zskd.fragment.login.AccountJobsTest.tap;
import static com.lanlevio.zskd.fragment.login.AccountJobsTest.toast;
import static com.lanlevio.zskd.fragment.login.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.GuideFragment;
import com.lanlevio.zskd.fragment.welcome.HomeJobsTest;
import com.lanlevio.zskd.fragment.welcome.fragment.BannerDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.NoticeDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;
import com.lanlevio.zskd.service.ConfigService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the start-up, account and onboarding jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@After
	public void finishBackgroundWork() {
		AppDriver.drain();
	}

	@Test
	public void theConfigIsFetchedAgainOnlyForAKeyWhoseVersionChanged() throws Exception {
		// EduType is seeded with version 0 and WorkType with its current version, both holding a
		// one-entry array. After the next start, EduType is fetched again (version 1, with 4
		// entries), while WorkType keeps the seeded array.
		AppDriver.firstStart(new Intent());
		ConfigService configs = new ConfigService();
		JSONArray mine = new JSONArray().put(new JSONObject().put("name", "旧"));
		configs.updateUserInfo(new JSONObject().put("id", "EduType").put("nVersion", "0").put("data", mine));
		configs.updateUserInfo(new JSONObject().put("id", "WorkType").put("nVersion", configs.getConfigVersion("WorkType")).put("data", mine));

		AppDriver.start();
		assertEquals("1", configs.getConfigVersion("EduType"));
		assertEquals(4, configs.getConfig("EduType").length());
		assertEquals(mine.toString(), configs.getConfig("WorkType").toString());
	}

	@Test
	public void aLaterStartClearsTheBindingForARefusedTokenAndKeepsTheOneTheServerReports() throws Exception {
		JSONObject user = AppDriver.account("13800050011", "pw0011", "", "", "");
		// A copy of the user whose token the server refuses. Starting with it clears the binding
		// code to empty and leaves no job hunter.
		FragmentMainActivity main = AppDriver.loggedInStart(new JSONObject(user.toString()).put("strToken", "refused"));
		assertEquals("", SharedPreferencesUtil.getSharePreference(main, "bindCode", "LoginFragment"));
		assertNull(ApplicationController.getInstance().getJobHunter());

		ApplicationController.getInstance().setUser(null); // the process ends: its memory goes
		main = AppDriver.loggedInStart(user);
		// With the real token, the binding code becomes the value the server reports.
		assertEquals("0", SharedPreferencesUtil.getSharePreference(main, "bindCode", "LoginFragment"));
		assertEquals("13800050011", JsonUtil.getString(ApplicationController.getInstance().getJobHunter(), "strMobile"));
	}

	@Test
	public void aLoginWhoseProfileDoesNotComeClosesItsProgressAndSaysWhy() throws Exception {
		FragmentMainActivity main = AppDriver.start();
		LoginFragment login = AccountJobsTest.toLogin(main);
		// Port 0 lets the system pick a free port, which is read back below to build SERVER_URL.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> { // the login passes; the profile fails on the server's side
			// The request path decides the answer: the login call gets NSTATE 0 with a user id and
			// token, and every other path gets NSTATE 500.
			byte[] answer = (x.getRequestURI().getPath().endsWith("/login.m") ? "{\"NSTATE\":0,\"lUserId\":\"7\",\"strToken\":\"t7\"}"
					: "{\"NSTATE\":500}").getBytes("UTF-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		try {
			ApplicationController.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
			type(login, R.id.edtLoginId, "13800050018");
			type(login, R.id.edtPassword, "pw0018");
			tap(login, R.id.btnLogin);
			AppDriver.until("the message", () -> "用户信息异常，请稍后重试".equals(toast()));
			// The progress dialog must also be closed, not only the message shown.
			AppDriver.until("the progress closed", () -> !HomeJobsTest.<android.app.Dialog>field(login, "mProgressDialog").isShowing());
		} finally {
			// Stopping with a delay of 0 frees the port at once, even when an assertion above has
			// failed.
			server.stop(0);
		}
	}

	@Test
	public void theGuidesEndLeadsHomeForAUserWithAToken() throws Exception {
		JSONObject user = AppDriver.account("13800050012", "pw0012", "", "", "");
		FragmentMainActivity main = AppDriver.firstStart(new Intent());
		// The user is set before the guide is swiped, so its end finds a token.
		ApplicationController.getInstance().setUser(user);
		ViewPager pager = (ViewPager) page(main, GuideFragment.class).getView().findViewById(R.id.viewpager);
		// Three swipes move the pager to the last guide page and beyond it.
		for (int i = 0; i < 3; i++) AccountJobsTest.swipe(pager);
		page(main, WelcomeFragment.class);
		assertNull(AppDriver.showing(main, GuideFragment.class));
		assertNull(AppDriver.showing(main, LoginFragment.class));
	}

	@Test
	public void aPushOfAnotherKindOrWithoutItsIdOpensOnlyHome() {
		// Both pushes carry a type but no id. After each one, only the home screen may show, with
		// neither detail screen on top.
		for (Intent push : new Intent[] { new Intent().putExtra("type", "system"), new Intent().putExtra("type", "inquiryDetail") }) {
			FragmentMainActivity main = AppDriver.start(push);
			AppDriver.settle(800);
			assertEquals(WelcomeFragment.class, page(main, WelcomeFragment.class).getClass());
			assertNull(AppDriver.showing(main, NoticeDetailFragment.class));
			assertNull(AppDriver.showing(main, BannerDetailFragment.class));
		}
	}

	@Test
	public void registerPromptsForEachEmptyFieldInTurn() {
		FragmentMainActivity main = AppDriver.start();
		tap(AccountJobsTest.toLogin(main), R.id.txtRegister);
		RegisterFragment register = page(main, RegisterFragment.class);
		// The code button already needs the mobile number. The next button then asks for mobile,
		// password and code, one at a time in that order.
		tap(register, R.id.btnCode);
		assertEquals("请填写手机号", toast());
		tap(register, R.id.btnNext);
		assertEquals("请填写手机号", toast());
		type(register, R.id.edtMobileNO, "13800050014");
		tap(register, R.id.btnNext);
		assertEquals("请填写密码", toast());
		type(register, R.id.edtPassword, "pw0014");
		tap(register, R.id.btnNext);
		assertEquals("请填写验证码", toast());
	}

	@Test
	public void forgotPasswordShowsItsPromptsAndFailures() {
		AppDriver.account("13800050015", "pw0015", "", "", "");
		FragmentMainActivity main = AppDriver.start();
		tap(AccountJobsTest.toLogin(main), R.id.txtForget);
		ForgotFragment forgot = page(main, ForgotFragment.class);
		tap(forgot, R.id.btnCode);
		assertEquals("请填写手机号", toast());
		type(forgot, R.id.edtMobileNO, "13800050015");
		tap(forgot, R.id.btnReset);
		assertEquals("请填写密码", toast());
		type(forgot, R.id.edtPassword, "new0015");
		tap(forgot, R.id.btnReset);
		assertEquals("请填写验证码", toast());
		// With every field filled and a wrong code, the server refuses the reset.
		type(forgot, R.id.edtCode, "000000");
		tap(forgot, R.id.btnReset);
		AppDriver.until("the failure", () -> "重置密码失败，请重新输入或检查网络。。".equals(toast()));
		// A 10-digit number only gets the format message once the password and code are filled,
		// because the checks for empty fields come first.
		type(forgot, R.id.edtMobileNO, "2380005001");
		tap(forgot, R.id.btnReset);
		AppDriver.until("the format message", () -> "输入的手机号格式不正确".equals(toast()));
	}

	@Test
	public void onboardingStepsPromptForTheirEmptyFields() {
		// Starts at onboarding, where the second step asks for the name before the student number,
		// and the third asks for the graduation year before the major.
		FragmentMainActivity main = AccountJobsTest.toOnboarding("13800050016", "海滨师范学院", "海滨");
		PerSecondFragment second = page(main, PerSecondFragment.class);
		tap(second, R.id.btnNext);
		assertEquals("请输入姓名", toast());
		type(second, R.id.edtName, "钱多");
		tap(second, R.id.btnNext);
		assertEquals("请输入学号", toast());
		type(second, R.id.edtStuNumber, "2023300101");
		tap(second, R.id.btnNext);
		PerThirdNoDataFragment third = page(main, PerThirdNoDataFragment.class);
		tap(third, R.id.btnNext);
		assertEquals("请选择毕业年份", toast());
		AccountJobsTest.pickYear(third);
		tap(third, R.id.btnNext);
		assertEquals("请输入专业", toast());
	}
}
