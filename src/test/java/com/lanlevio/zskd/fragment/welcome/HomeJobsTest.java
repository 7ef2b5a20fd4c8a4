/*
 * Robolectric tests of the home screen's three sub-tabs, its banners, badges and city picker, run
 * against the server AppDriver posts to. Static helpers reach into the welcome fragment's private
 * page fields by reflection. Pull-to-refresh is driven by calling the layout's private listener
 * directly. Loading is asynchronous, so steps are followed by AppDriver.settle or polled with
 * AppDriver.until. The static cookie is set by home(mobile) or inside a test, and is used to query
 * the server for what the app sent.
 */
package com.lanlevio.zskd.fragment.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.cycleviewpager.CycleViewPager;
import com.lanlevio.zskd.fragment.info.HotCityFragment;
import com.lanlevio.zskd.fragment.search.SearchResultInfoFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.BannerDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoPage;
import com.lanlevio.zskd.fragment.welcome.fragment.NoticeDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.RecruitmentDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Every account is bound to this school, and notices and view counts are queried by it.
	 */
	static final String SCHOOL = "江宁理工大学";

	@org.junit.After
	public void drain() {
		// JUnit calls this after each test, whether the test passed or failed.
		AppDriver.drain();
	}

	/** The session cookie of the student that home(mobile) made. */
	static String cookie;

	/** A new bound student of the school, logged in; the home screen with its notices loaded. */
	static FragmentMainActivity home(String mobile) {
		JSONObject user = AppDriver.account(mobile, "pw0006", SCHOOL, "2023010102", "李华");
		// optString is used, so a missing token or id does not throw here.
		cookie = "jobhuntertoken=" + user.optString("strToken") + ";luserid=" + user.optString("lUserId") + ";";
		return home(user);
	}

	static FragmentMainActivity home(JSONObject user) {
		final FragmentMainActivity main = AppDriver.loggedInStart(user);
		// The home screen counts as ready once the notices list of sub-tab 0 has rows.
		AppDriver.until("the notices", () -> rows(list(main, 0)) > 0);
		return main;
	}

	static WelcomeFragment welcome(FragmentMainActivity main) {
		return AppDriver.showing(main, WelcomeFragment.class);
	}

	/** The page of sub-tab i (0 notices, 1 positions, 2 on-site recruitment). */
	static View page(FragmentMainActivity main, int i) {
		// The first WelcomeFragment among the activity's fragments is found, and the private page
		// field is read by index. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException,
		// and with no WelcomeFragment, get() throws NoSuchElementException.
		return (View) field(AppDriver.fragments(main).stream().filter(f -> f instanceof WelcomeFragment).findFirst().get(),
				new String[] { "pageNotice", "pageInfo", "pageRecruitment" }[i]);
	}

	static ListView list(FragmentMainActivity main, int i) {
		// The notices page uses a plain list id; the other two pages use a pull-to-refresh list,
		// whose inner ListView is unwrapped here.
		View l = page(main, i).findViewById(i == 0 ? R.id.listview : R.id.pull_refresh_list);
		return l instanceof ListView ? (ListView) l : ((com.handmark.pulltorefresh.library.PullToRefreshListView) l).getRefreshableView();
	}

	static int rows(ListView l) {
		// A list without an adapter counts as zero rows, so waits can poll before the first load
		// ends.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	static String title(ListView l, int i) {
		// This assumes the adapter's items are JSONObjects; any other item type fails the cast.
		return ((JSONObject) l.getAdapter().getItem(i)).optString("strTitle");
	}

	static View row(ListView l, int i) {
		// A new row view is built from the adapter rather than taken from a laid-out child, so
		// rows off screen can be reached; clicks on it go to that new view.
		return l.getAdapter().getView(i, null, l);
	}

	static void tapRow(ListView l, int i) {
		l.performItemClick(row(l, i), i, l.getAdapter().getItemId(i));
		AppDriver.settle(300);
	}

	/**
	 * The i-th child of the welcome footer is clicked as sub-tab i.
	 */
	static void subTab(FragmentMainActivity main, int i) {
		((ViewGroup) welcome(main).getView().findViewById(R.id.main_footer)).getChildAt(i).performClick();
		AppDriver.settle(300);
	}

	/** The last message the app showed in its message dialog. */
	static String message() {
		// This returns null when no dialog has been shown or the latest one has no content text,
		// so it can be polled inside until.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.txtContent);
		return t == null ? null : t.getText().toString();
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			// Only fields declared by the object's own class are looked at, not inherited ones. A
			// missing field or a failed access becomes an AssertionError.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A pull on the list's pull-to-refresh layout: 1 down, 2 up. */
	static void pull(View ptr, int mode) {
		try {
			// The private listener of PullToRefreshBase is called with the mode directly instead
			// of simulating a drag. The 500 ms settle then lets the load run.
			java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("onRefreshListener");
			f.setAccessible(true);
			((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener) f.get(ptr)).onRefresh(mode);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AppDriver.settle(500);
	}

	/** Taps a view that the user sees. */
	static void tap(View v) {
		// The test fails if the view is not on screen, so hidden views are not tapped.
		assertTrue("shown: " + v, v.isShown());
		v.performClick();
		AppDriver.settle(300);
	}

	/** Opens the city picker from the list of sub-tab i and picks a hot city, or 不限. */
	static HotCityFragment chooseCity(FragmentMainActivity main, int i, String name) {
		tap(page(main, i).findViewById(R.id.viewAddress));
		// The picker must already be showing after the tap, since its grid is read at once.
		HotCityFragment city = AppDriver.showing(main, HotCityFragment.class);
		android.widget.GridView grid = city.getView().findViewById(R.id.gridview);
		AppDriver.until("the hot cities", () -> grid.getAdapter() != null);
		// For 不限, the no-limit view is tapped; the loop below still runs and taps any city whose
		// strItemName matches.
		if (name.equals("不限")) tap(city.getView().findViewById(R.id.txtNoLimit));
		// The adapter index is matched by name, and the laid-out child at the same index is
		// tapped, so the child order must follow the adapter.
		for (int c = 0; c < grid.getAdapter().getCount(); c++)
			if (((JSONObject) grid.getAdapter().getItem(c)).optString("strItemName").equals(name)) tap(grid.getChildAt(c).findViewById(R.id.txt));
		return city;
	}

	static String address(FragmentMainActivity main, int i) {
		return ((TextView) page(main, i).findViewById(R.id.txtAddress)).getText().toString();
	}

	static String loadedUrl(Fragment f) {
		// This is the last URL Robolectric recorded for the fragment's WebView.
		return org.robolectric.Shadows.shadowOf((android.webkit.WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	static int viewCount(String path, String lId, String... params) throws Exception {
		// Posts without a cookie and scans LIST for the entry whose lId matches, returning its
		// nViewCount; when no entry matches, the result is an AssertionError.
		org.json.JSONArray list = AppDriver.post(path, null, params).getJSONArray("LIST");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).optString("lId").equals(lId)) return list.getJSONObject(i).getInt("nViewCount");
		throw new AssertionError("no " + lId);
	}

	@Test
	public void notices_firstPageMorePagesReloadAndDetailWithViewCount() throws Exception {
		final FragmentMainActivity main = home("13800060001");
		ListView notices = list(main, 0);
		// The first page holds four notices. A pull up (2) finds no more and the count stays the
		// same; a pull down (1) reloads the same four.
		assertEquals(4, rows(notices));
		assertEquals("寒假期间就业服务安排", title(notices, 0));
		View ptr = page(main, 0).findViewById(R.id.ptlScrollView);
		pull(ptr, 2);
		assertEquals("没有更多的数据了", message());
		assertEquals(4, rows(notices));
		pull(ptr, 1);
		assertEquals(4, rows(notices));

		// The count is read before the detail opens, so the wait below can require exactly before
		// + 1.
		int before = viewCount("/getSchoolAnList.m", "4", "strSchoolName", SCHOOL);
		tapRow(notices, 0);
		NoticeDetailFragment detail = AppDriver.showing(main, NoticeDetailFragment.class);
		assertNotNull(detail);
		assertTrue(loadedUrl(detail), loadedUrl(detail).endsWith("/notice/detail.htm?lId=4"));
		// The count is polled because it is recorded after the detail opens. Checked exceptions
		// from the post are rethrown as AssertionError because the lambda cannot throw them.
		AppDriver.until("the view counted", () -> {
			try {
				return viewCount("/getSchoolAnList.m", "4", "strSchoolName", SCHOOL) == before + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void banners_fromTheServerOpenTheirPageWithShareAndHide() throws Exception {
		final FragmentMainActivity main = home("13800060002");
		CycleViewPager cycle = (CycleViewPager) AppDriver.fragments(main).stream().filter(f -> f instanceof CycleViewPager).findFirst().get();
		java.util.List<View> images = field(cycle, "imageViews");
		assertEquals(4, images.size()); // two banners of this school and all schools, with the cycle's two ends
		ViewPager pager = field(cycle, "viewPager");
		// The image at the pager's current position is clicked, which opens banner 1.
		images.get(pager.getCurrentItem()).performClick();
		AppDriver.settle(300);
		BannerDetailFragment detail = AppDriver.showing(main, BannerDetailFragment.class);
		assertNotNull(detail);
		assertTrue(loadedUrl(detail), loadedUrl(detail).endsWith("/banner/detail.htm?lId=1"));
		tap(detail.getView().findViewById(R.id.mShare));
		assertEquals("职手可得：校园招聘一站通", OnekeyShare.last().getTitle());
		assertTrue(OnekeyShare.last().getUrl().endsWith("/banner/detail.htm?lId=1"));
		android.webkit.WebView web = (android.webkit.WebView) detail.getView().findViewById(R.id.webview);
		// onPageStarted is invoked by hand with the loaded URL, and then the java2js bridge object
		// is taken from the shadow WebView.
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, loadedUrl(detail), null);
		Object bridge = org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("java2js");
		final Throwable[] failed = new Throwable[1];
		Thread script = new Thread(() -> { // the page's script calls the app on a thread of its own
			try {
				// openActivity is found by reflection on the bridge's runtime class; any failure
				// is kept in failed and checked after join.
				java.lang.reflect.Method open = bridge.getClass().getMethod("openActivity", String.class, String.class);
				open.setAccessible(true);
				open.invoke(bridge, "search", "Java");
			} catch (Throwable t) {
				failed[0] = t;
			}
		});
		script.start();
		script.join();
		assertNull(failed[0]);
		assertNull(field(detail, "mSearchResultInfoFragment")); // the screens change on the main thread, not the script's
		// The search results appear only once the main looper runs the change posted by the
		// bridge.
		AppDriver.until("the keyword's positions", () -> AppDriver.showing(main, SearchResultInfoFragment.class) != null);
		tap(AppDriver.showing(main, SearchResultInfoFragment.class).getView().findViewById(R.id.btnCancel));

		// After going back, the banner area on the notices page is shown, and its hide button sets
		// it to GONE.
		tap(detail.getView().findViewById(R.id.mBack));
		View banner = page(main, 0).findViewById(R.id.viewFragment);
		assertEquals(View.VISIBLE, banner.getVisibility());
		tap(banner.findViewById(R.id.viewHideBanner));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void positions_loginPromptListCityDetailAndSendingAResume() throws Exception {
		JSONObject user = AppDriver.account("13800060003", "pw0006", SCHOOL, "2023010102", "李华");
		cookie = "jobhuntertoken=" + user.optString("strToken") + ";luserid=" + user.optString("lUserId") + ";";
		// The account exists, but this start opens the app logged out.
		final FragmentMainActivity main = AppDriver.start();
		subTab(main, 1);
		// Logged out, the positions tab shows a first page of ten positions across all schools.
		AppDriver.until("the first page of all schools' positions", () -> rows(list(main, 1)) == 10);
		// With a row selected, the send button asks the user to log in.
		row(list(main, 1), 0).findViewById(R.id.viewTd).performClick();
		tap(page(main, 1).findViewById(R.id.txtTd));
		android.app.Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您需要登录可以继续操作", ((TextView) prompt.findViewById(R.id.txtTip)).getText().toString());
		tap(prompt.findViewById(R.id.btnToLogin));
		com.lanlevio.zskd.fragment.login.LoginFragment login = AppDriver.showing(main, com.lanlevio.zskd.fragment.login.LoginFragment.class);
		((TextView) login.getView().findViewById(R.id.edtLoginId)).setText("13800060003");
		((TextView) login.getView().findViewById(R.id.edtPassword)).setText("pw0006");
		tap(login.getView().findViewById(R.id.btnLogin));
		AppDriver.until("home again", () -> welcome(main) != null);
		final ListView positions = list(main, 1);
		// After login, a pull down reloads the list, which then holds six positions of the user's
		// school.
		pull(page(main, 1).findViewById(R.id.pull_refresh_list), 1);
		AppDriver.until("my school's positions", () -> rows(positions) == 6);
		chooseCity(main, 1, "江苏");
		AppDriver.until("the positions in 江苏", () -> rows(positions) == 4);
		assertEquals("江苏", address(main, 1));

		tapRow(positions, 1);
		assertNotNull(AppDriver.showing(main, InfoDetailFragment.class));
		tap(AppDriver.showing(main, InfoDetailFragment.class).getView().findViewById(R.id.mBack));

		// Two rows are selected, and the info page's JSON must then carry position ids.
		row(positions, 0).findViewById(R.id.viewTd).performClick();
		row(positions, 1).findViewById(R.id.viewTd).performClick();
		assertTrue(((InfoPage) field(welcome(main), "infoPage")).getStringJsonData().contains("\"lPositionId\""));
		// The send uses performClick instead of tap, and the test waits for the resume picker with
		// its radio list.
		page(main, 1).findViewById(R.id.txtTd).performClick();
		AppDriver.until("the resumes", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.radiolistview) != null);
		android.app.Dialog pick = ShadowDialog.getLatestDialog();
		ListView resumes = pick.findViewById(R.id.radiolistview);
		// The first resume is picked and sent quickly; the server then holds two delivery records,
		// matching the two selected rows.
		resumes.performItemClick(resumes.getAdapter().getView(0, null, resumes), 0, 0);
		pick.findViewById(R.id.blockQuickSend).performClick();
		AppDriver.until("sent", () -> "投递成功".equals(message()));
		assertEquals(2, AppDriver.post("/getDeliRecordList.m", cookie).getJSONArray("LIST").length());
	}

	@Test
	public void recruitment_listCityDetailAndSchedule() throws Exception {
		final FragmentMainActivity main = home("13800060004");
		subTab(main, 2);
		ListView talks = list(main, 2);
		// The talks tab holds two talks, and its first row opens the detail of id 202.
		AppDriver.until("the talks", () -> rows(talks) == 2);
		assertEquals("长江重工集团专场宣讲会", title(talks, 0));
		pull(page(main, 2).findViewById(R.id.pull_refresh_list), 2);
		// On this tab the end of the list is reported by a toast, not by the message dialog that
		// the notices use.
		AppDriver.until("no more talks", () -> "没有更多的数据了".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(talks));
		// 北京 empties the list, and 不限 brings both talks back.
		chooseCity(main, 2, "北京");
		AppDriver.until("no talks in 北京", () -> rows(talks) == 0);
		chooseCity(main, 2, "不限");
		AppDriver.until("the talks again", () -> rows(talks) == 2);

		tapRow(talks, 0);
		RecruitmentDetailFragment detail = AppDriver.showing(main, RecruitmentDetailFragment.class);
		assertNotNull(detail);
		assertTrue(loadedUrl(detail), loadedUrl(detail).contains("lId=202"));
		tap(detail.getView().findViewById(R.id.mBack));
		// The schedule button of row 1 adds talk 201 locally, shows a toast, and puts it first in
		// the server's attention list.
		row(talks, 1).findViewById(R.id.btnSchedule).performClick();
		AppDriver.until("the talk in my schedule", () -> com.lanlevio.zskd.service.AttentionService.getInstance().isAttentioned("CampusRecr", "201")
				&& "加入日程成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(201, AppDriver.post("/getAttentionList.m", cookie, "strInfoType", "CampusRecr").getJSONArray("LIST").getJSONObject(0).getLong("lInfoId"));
	}

	/** True when sub-tab i shows its new-items badge. */
	static boolean badge(FragmentMainActivity main, int i) {
		ViewGroup tab = (ViewGroup) ((ViewGroup) welcome(main).getView().findViewById(R.id.main_footer)).getChildAt(i);
		// The badge is taken as the second child of each footer tab, and it counts as shown only
		// when VISIBLE.
		return tab.getChildAt(1).getVisibility() == View.VISIBLE;
	}

	@Test
	public void badges_fromTheMaxIdsClearedWhenTheSubTabIsSeen() {
		final FragmentMainActivity main = home("13800060005");
		// Positions and talks both start with badges; seeing a sub-tab clears only that sub-tab's
		// badge.
		AppDriver.until("the badges of positions and on-site recruitment", () -> badge(main, 1) && badge(main, 2));
		subTab(main, 1);
		AppDriver.until("the positions seen", () -> !badge(main, 1));
		assertTrue(badge(main, 2));
		subTab(main, 2);
		AppDriver.until("the talks seen", () -> !badge(main, 2));
		subTab(main, 0);
		assertTrue(badge(main, 0)); // the notices came in with the first load
		// A pull down on the notices leaves no badge on any of the three sub-tabs.
		pull(page(main, 0).findViewById(R.id.ptlScrollView), 1);
		assertTrue(!badge(main, 0) && !badge(main, 1) && !badge(main, 2));
	}

	@Test
	public void hotCities_fromTheServerNoLimitSearchBoxAndTheChoiceKept() throws Exception {
		final FragmentMainActivity main = home("13800060006");
		subTab(main, 1);
		final ListView positions = list(main, 1);
		AppDriver.until("the positions", () -> rows(positions) == 6);
		tap(page(main, 1).findViewById(R.id.viewAddress));
		HotCityFragment city = AppDriver.showing(main, HotCityFragment.class);
		final android.widget.GridView grid = city.getView().findViewById(R.id.gridview);
		AppDriver.until("the hot cities", () -> grid.getAdapter() != null);
		// The hot cities come from the server in this order and are read as the grid's texts.
		assertEquals(java.util.Arrays.asList("北京", "上海", "江苏", "浙江", "广东", "湖北", "四川", "陕西"),
				AppDriver.texts(grid));
		View search = city.getView().findViewById(R.id.search1);
		TextView box = city.getView().findViewById(R.id.filter_edit);
		// Tapping the search placeholder hides it and focuses the box; cancel shows the
		// placeholder again and empties the text.
		tap(search);
		assertTrue(!search.isShown() && box.hasFocus());
		box.setText("浙");
		tap(city.getView().findViewById(R.id.btnCancel));
		assertTrue(search.isShown() && box.getText().length() == 0);
		tap(city.getView().findViewById(R.id.mBack));

		chooseCity(main, 1, "浙江");
		// An empty result shows the no_info view, and the address label keeps the choice.
		AppDriver.until("no positions in 浙江", () -> rows(positions) == 0);
		assertTrue(page(main, 1).findViewById(R.id.no_info).isShown());
		assertEquals("浙江", address(main, 1));
		// The choice is kept in SchoolConfigSp under Position, with the item code of the picked
		// city.
		assertEquals("33", com.lanlevio.zskd.db.SchoolConfigSp.getInstance().getSelectedLocation("Position").getString("strItemCode"));
		chooseCity(main, 1, "不限");
		AppDriver.until("all the positions", () -> rows(positions) == 6);
		assertEquals("不限", address(main, 1));
		// After 不限, the stored location holds 不限 under noLimit.
		assertEquals("不限", com.lanlevio.zskd.db.SchoolConfigSp.getInstance().getSelectedLocation("Position").getString("noLimit"));
	}
}
