/*
 * Drives the app from the Me tab through the login screen to the home tab's centre button, then
 * checks the centre login page and the centre home against answers fetched directly from the
 * service with AppDriver.post. loggedIn creates an account and signs in. centreLogin and logIn
 * move on to the centre pages, and named asks authLogin directly so the app's messages and web
 * addresses can be compared with the service's. The user field is shared state: loggedIn sets it,
 * the last test replaces it, and named builds its cookie from whichever account it holds.
 * Remembered centre logins are checked in the SmartCenter preferences, after a new start and after
 * a logout.
 */
package com.lanlevio.zskd.fragment.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmCenterJobsTest {
	/**
	 * Used both for the accounts and for the getSchoolByName lookups, so the logo address and the
	 * stored school name checked below line up with what the app was given.
	 */
	private static final String SCHOOL = "江宁理工大学";
	/**
	 * Latest account created; named reads its strToken and lUserId, so it must be set before named
	 * is called and reassigned when the test switches accounts.
	 */
	private JSONObject user;

	/** An account bound to that student logs in on the login screen reached from the Me tab; the home tab shows. */
	private FragmentMainActivity loggedIn(String mobile, String code, String name) {
		// The password here must match the one signIn types.
		user = AppDriver.account(mobile, "pw123456", SCHOOL, code, name);
		final FragmentMainActivity main = AppDriver.start();
		main.findViewById(R.id.tab_me).performClick();
		AppDriver.settle(100);
		// When logged out, block1 on the Me page answers with a dialog asking for an account, and
		// its btnToLogin leads to the login screen.
		main.findViewById(R.id.block1).performClick();
		AppDriver.settle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnToLogin).performClick();
		return signIn(main, mobile);
	}

	private static FragmentMainActivity signIn(final FragmentMainActivity main, String mobile) {
		AppDriver.until("the login screen", () -> AppDriver.showing(main, LoginFragment.class) != null);
		View login = AppDriver.showing(main, LoginFragment.class).getView();
		((EditText) login.findViewById(R.id.edtLoginId)).setText(mobile);
		((EditText) login.findViewById(R.id.edtPassword)).setText("pw123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Success is judged only by the home tab's WelcomeFragment appearing; a rejected login
		// never satisfies this condition.
		AppDriver.until("the home tab", () -> AppDriver.showing(main, WelcomeFragment.class) != null);
		return main;
	}

	/** Taps the home tab's centre button, which the user sees; answers the page that then shows. */
	private static <T extends Fragment> T tapCentre(final FragmentMainActivity main, final Class<T> page) {
		View button = main.findViewById(R.id.btnSmCenter);
		// performClick alone would also click a hidden or collapsed button, so visibility and a
		// size above one pixel are asserted first.
		assertTrue("the centre button shows", button.isShown() && button.getWidth() > 1 && button.getHeight() > 1);
		button.performClick();
		AppDriver.until(page.getSimpleName(), () -> AppDriver.showing(main, page) != null);
		return AppDriver.showing(main, page);
	}

	/** The centre login page once the profile has filled it in. */
	private static View centreLogin(FragmentMainActivity main) {
		final View v = tapCentre(main, SmCenterLoginFragment.class).getView();
		// edtSn is filled from the profile after the page appears; returning earlier would let a
		// test read or type into a field that is then overwritten.
		AppDriver.until("the profile filled in", () -> field(v, R.id.edtSn).length() > 0);
		return v;
	}

	private static EditText field(View v, int id) {
		return (EditText) v.findViewById(id);
	}

	private static void message(final String expected) {
		AppDriver.until("the message " + expected, () -> expected.equals(lastMessage()));
	}

	private static String lastMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when no dialog has been shown or the latest one has no txtContent, so message
		// keeps waiting instead of throwing.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.txtContent);
		return t == null ? null : t.getText().toString();
	}

	private SmCenterGuideFragment logIn(final FragmentMainActivity main, View login) {
		login.findViewById(R.id.btnLogin).performClick();
		AppDriver.until("the centre home", () -> AppDriver.showing(main, SmCenterGuideFragment.class) != null);
		return AppDriver.showing(main, SmCenterGuideFragment.class);
	}

	/** The centre home shows the school's logo (loaded from its address) and its two entries. */
	private static void assertCentreHome(SmCenterGuideFragment home) throws Exception {
		final NetworkImageView logo = (NetworkImageView) home.getView().findViewById(R.id.picture);
		// The expected address is read from the school record rather than fixed, so the check
		// follows whatever logo the service holds.
		String address = AppDriver.post("/getSchoolByName.m", null, "strSchoolName", SCHOOL).getJSONObject("cdoItem").getString("strLogoBig");
		assertEquals(address, logo.getImageURL());
		// A matching URL alone does not prove loading; a BitmapDrawable wider than one pixel shows
		// the image was fetched and decoded.
		AppDriver.until("the logo", () -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() > 1);
		assertTrue(AppDriver.texts(home.getView()).containsAll(Arrays.asList("智慧就业中心", "生源核对", "去向登记")));
	}

	/** What authLogin names for that student. */
	private JSONObject named(String code, String name) throws Exception {
		// Same session values the app holds for the account. The school code sent here is the one
		// later found stored as strCode.
		String cookie = "jobhuntertoken=" + user.getString("strToken") + ";luserid=" + user.getString("lUserId") + ";";
		return AppDriver.post("/authLogin.m", cookie, "strStudentName", name, "strCode", code, "strSchoolCode", "10001");
	}

	/** Taps an entry of the centre home; answers the address handed to the page's web view. */
	private static String open(final FragmentMainActivity main, SmCenterGuideFragment home, int entry, final Class<? extends Fragment> page) {
		home.getView().findViewById(entry).performClick();
		AppDriver.until(page.getSimpleName(), () -> AppDriver.showing(main, page) != null);
		WebView web = (WebView) AppDriver.showing(main, page).getView().findViewById(R.id.webview);
		// The page is judged by the URL last loaded into its WebView, which the tests compare with
		// strUrl2 or strUrl3 from authLogin.
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void centreLoginFromTheHomeTab() throws Exception {
		FragmentMainActivity main = loggedIn("13800100001", "2024999901", "周游");
		View login = centreLogin(main);
		assertEquals("周游", field(login, R.id.edtName).getText().toString());
		// The profile's student number and name are submitted unchanged, and the dialog must show
		// the RESULT_TEXT authLogin gives for that pair.
		login.findViewById(R.id.btnLogin).performClick();
		message(named("2024999901", "周游").getString("RESULT_TEXT"));
		field(login, R.id.edtName).setText("");
		login.findViewById(R.id.btnLogin).performClick();
		message("请填写姓名");
		// With both fields empty the student-number message wins over the name message, so the
		// number is checked before the name.
		field(login, R.id.edtSn).setText("");
		login.findViewById(R.id.btnLogin).performClick();
		message("请填写学号");
	}

	@Test
	public void centreHomeAfterTheLoginAndDirectlyOnTheNextVisit() throws Exception {
		FragmentMainActivity main = loggedIn("13800100003", "2024100301", "陈晨");
		assertCentreHome(logIn(main, centreLogin(main)));

		// A new start with no extras goes straight to the centre home, which shows that the
		// successful centre login outlives the activity.
		main = AppDriver.firstStart(new android.content.Intent());
		assertCentreHome(tapCentre(main, SmCenterGuideFragment.class));
		assertNull(AppDriver.showing(main, SmCenterLoginFragment.class));
	}

	@Test
	public void centreEntriesOpenThePagesAuthLoginNamed() throws Exception {
		FragmentMainActivity main = loggedIn("13800100004", "2024100301", "陈晨");
		SmCenterGuideFragment home = logIn(main, centreLogin(main));
		// Asked with the same number and name the app submitted, so the addresses match the ones
		// the app received.
		JSONObject named = named("2024100301", "陈晨");
		assertEquals(named.getString("strUrl2"), open(main, home, R.id.block4, GuideCheckFragment.class));
		// Back to the centre home before tapping its second entry.
		AppDriver.showing(main, GuideCheckFragment.class).getView().findViewById(R.id.mBack).performClick();
		AppDriver.settle(100);
		assertEquals(named.getString("strUrl3"), open(main, home, R.id.block5, GuidePispositionFragment.class));
	}

	@Test
	public void aRefusedCentreLoginIsNotRememberedAndIsAskedAgainFromTheProfile() {
		FragmentMainActivity main = loggedIn("13800100005", "2023010102", "李华");
		View login = centreLogin(main);
		login.findViewById(R.id.btnLogin).performClick();
		// For this account authLogin refuses the pair; the tooltip then shows a masked mobile
		// number taken from the answer.
		message("手机号匹配不上");
		assertTrue(((TextView) login.findViewById(R.id.txtToolTip)).getText().toString().contains("(139****0002)"));
		// A refused login stores no flag, unlike the loginOK written after a success.
		assertEquals("", main.getSharedPreferences("SmartCenter", 0).getString("flag", ""));

		// The number typed before leaving is dropped: reopening refills both fields from the
		// profile.
		field(login, R.id.edtSn).setText("2023010101");
		login.findViewById(R.id.mBack).performClick();
		AppDriver.settle(100);
		login = centreLogin(main);
		assertEquals("2023010102", field(login, R.id.edtSn).getText().toString());
		assertEquals("李华", field(login, R.id.edtName).getText().toString());
	}

	@Test
	public void aCentreLoginRemembersWhatWasTypedAndIsNotAskedAgainUntilTheLogout() throws Exception {
		final FragmentMainActivity main = loggedIn("13800100006", "2024100301", "陈晨");
		View login = centreLogin(main);
		// Typed values replace the profile's; the stored preferences must hold these rather than
		// the account's own.
		field(login, R.id.edtSn).setText("2023010101");
		field(login, R.id.edtName).setText("张明");
		logIn(main, login).getView().findViewById(R.id.mBack).performClick();
		AppDriver.settle(100);
		String logo = AppDriver.post("/getSchoolByName.m", null, "strSchoolName", SCHOOL).getJSONObject("cdoItem").getString("strLogoBig");
		// getAll has no set order, so it is copied into a TreeMap to sort keys and make toString
		// comparable.
		assertEquals("{flag=loginOK, strCode=10001, strLogoUrl=" + logo + ", strName=张明, strSchoolName=" + SCHOOL + ", stuNumber=2023010101}",
				new java.util.TreeMap<String, Object>(main.getSharedPreferences("SmartCenter", 0).getAll()).toString());

		// The login page is still showing under the centre home and needs its own back press
		// before the centre button is reachable.
		AppDriver.showing(main, SmCenterLoginFragment.class).getView().findViewById(R.id.mBack).performClick();
		AppDriver.settle(100);
		SmCenterGuideFragment home = tapCentre(main, SmCenterGuideFragment.class);
		assertNull(AppDriver.showing(main, SmCenterLoginFragment.class));
		// The entry uses the address authLogin gives for the typed pair, so the remembered values,
		// not the profile, drive the centre.
		assertEquals(named("2023010101", "张明").getString("strUrl2"), open(main, home, R.id.block4, GuideCheckFragment.class));

		AppDriver.showing(main, GuideCheckFragment.class).getView().findViewById(R.id.mBack).performClick();
		AppDriver.settle(100);
		home.getView().findViewById(R.id.mBack).performClick();
		AppDriver.settle(100);
		main.findViewById(R.id.tab_me).performClick();
		AppDriver.settle(100);
		main.findViewById(R.id.btnExitLogin).performClick();
		// btnToBack confirms the logout dialog that btnExitLogin opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnToBack).performClick();
		user = AppDriver.account("13800100002", "pw123456", SCHOOL, "2024100302", "吴桐");
		// After logout the login screen shows without the Me-tab route, so signIn is used
		// directly.
		login = centreLogin(signIn(main, "13800100002"));
		// The centre asks again and fills in the new account's profile, so logout cleared the
		// remembered centre login.
		assertEquals("2024100302", field(login, R.id.edtSn).getText().toString());
		assertEquals("吴桐", field(login, R.id.edtName).getText().toString());
	}
}
