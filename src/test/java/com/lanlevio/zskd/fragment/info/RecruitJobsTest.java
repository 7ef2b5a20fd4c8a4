/*
 * Robolectric tests that drive the recruitment tab against the test server that AppDriver
 * provides. Each test creates an account, starts the app logged in, and then works through the
 * positions and on-site recruitment sub-tabs, the city picker, the search screens and the detail
 * pages. They check list contents, the URLs the WebViews load, share payloads and the records the
 * server keeps. The static helpers below are also used by RecruitRulesTest through static import.
 * start has to run first in each test because it fills COOKIES, which attentions and deliveries
 * read back. Most UI reads wait through AppDriver.until instead of asserting at once, because
 * loading finishes in the background.
 */
package com.lanlevio.zskd.fragment.info;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.search.SearchInfoFragment;
import com.lanlevio.zskd.fragment.search.SearchRecruitmentFragment;
import com.lanlevio.zskd.fragment.search.SearchResultInfoFragment;
import com.lanlevio.zskd.fragment.search.SearchResultRecruitmentFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.RecruitmentDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecruitJobsTest {

	/**
	 * The school's config puts the province filter in place from the first screen. The test
	 * narrows the list to one province, then clears the filter, then pages through all positions
	 * and opens the last one.
	 */
	@Test
	public void latestPositionsStartInTheSchoolsProvinceAndFilterPageAndOpen() throws Exception {
		FragmentMainActivity main = start("13800070001");
		View page = page(main, 0);
		ListView list = list(page);
		// count waits for exactly 2 rows, so a list that is still loading, or one that overshoots,
		// fails here rather than at the title check.
		count(list, 2);
		assertEquals("浙江", text(page, R.id.txtAddress));
		assertEquals("初中语文教师", title(list, 0));

		// Tapping the address area opens HotCityFragment. Picking a grid cell returns to
		// RecruitFragment and reloads the list for that region.
		page.findViewById(R.id.viewAddress).performClick();
		gridItem(shown(main, HotCityFragment.class).getView(), 2).performClick(); // 江苏
		shown(main, RecruitFragment.class);
		assertEquals("江苏", text(page, R.id.txtAddress));
		count(list, 4);
		assertEquals("Java开发工程师（2027届校招）", title(list, 0));
		page.findViewById(R.id.viewAddress).performClick();
		// txtNoLimit clears the region, which is why the address then reads 不限 and the first page
		// holds 10 rows.
		shown(main, HotCityFragment.class).getView().findViewById(R.id.txtNoLimit).performClick();
		shown(main, RecruitFragment.class);
		assertEquals("不限", text(page, R.id.txtAddress));
		count(list, 10);
		// Mode 2 requests the next page, so 10 rows plus the 2 that arrive give the 12 checked
		// next.
		pull(page, 2);
		count(list, 12);

		// Row 11 is the last row. The strUrl argument of the detail fragment ends with that
		// position's id.
		tapItem(list, 11);
		assertTrue(shown(main, InfoDetailFragment.class).getArguments().getString("strUrl").endsWith("lId=109"));
	}

	/**
	 * Covers the same flow for on-site recruitment, except that the end of the list is detected by
	 * the "no more data" message.
	 */
	@Test
	public void latestOnSiteRecruitmentByCityPagedAndOpened() throws Exception {
		FragmentMainActivity main = start("13800070002");
		View page = page(main, 1);
		ListView list = list(page);
		count(list, 1);
		assertEquals("浙江", text(page, R.id.txtAddress));
		assertEquals("明德教育集团校园宣讲会", title(list, 0));

		page.findViewById(R.id.viewAddress).performClick();
		gridItem(shown(main, HotCityFragment.class).getView(), 1).performClick(); // 上海
		// Waits for the first title to change rather than for a count.
		AppDriver.until("the talks of 上海", () -> title(list, 0).equals("北辰数据上海宣讲会"));
		page.findViewById(R.id.viewAddress).performClick();
		shown(main, HotCityFragment.class).getView().findViewById(R.id.txtNoLimit).performClick();
		count(list, 5);
		pull(page, 2);
		// A next-page pull beyond the 5 talks adds nothing, so the end-of-list message appears and
		// the count stays 5.
		AppDriver.until("the end of the list", () -> msgs().contains("没有更多的数据了"));
		assertEquals(5, list.getAdapter().getCount());

		tapItem(list, 0); // 205, the newest
		assertTrue(shown(main, RecruitmentDetailFragment.class).getArguments().getString("strUrl").endsWith("lId=205"));
	}

	@Test
	public void positionDetailOpensAndSends() throws Exception {
		FragmentMainActivity main = start("13800070003");
		ListView list = list(page(main, 0));
		count(list, 2);
		tapItem(list, 0); // 104 初中语文教师
		View v = shown(main, InfoDetailFragment.class).getView();
		// The detail WebView must have loaded the URL built by detailUrl, here ending
		// strInfoType=Position&lId=104.
		assertEquals(detailUrl("Position", 104), Shadows.shadowOf((android.webkit.WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());

		// The screen's selection JSON holds the id as a quoted string, while the server's delivery
		// list checked below holds it as a number.
		assertTrue(shown(main, InfoDetailFragment.class).getStringJsonData().contains("\"lPositionId\":\"104\""));
		send(v.findViewById(R.id.btnTd));
		AppDriver.until("sent", () -> msgs().contains("投递成功"));
		assertTrue(deliveries("13800070003").contains("\"lPositionId\":104"));
	}

	@Test
	public void recruitmentDetailAddsToScheduleAndShares() throws Exception {
		FragmentMainActivity main = start("13800070004");
		ListView list = list(page(main, 1));
		count(list, 1);
		tapItem(list, 0); // 203
		View v = shown(main, RecruitmentDetailFragment.class).getView();
		assertEquals(detailUrl("CampusRecr", 203), Shadows.shadowOf((android.webkit.WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());

		// btnRecruitment adds the talk to the schedule, which the server records as a CampusRecr
		// attention.
		v.findViewById(R.id.btnRecruitment).performClick();
		AppDriver.until("added", () -> msgs().contains("加入日程成功"));
		assertTrue(attentions("13800070004", "CampusRecr").contains("\"lInfoId\":203"));

		v.findViewById(R.id.mShare).performClick();
		assertShared("明德教育集团校园宣讲会", detailUrl("CampusRecr", 203));
	}

	/**
	 * Covers the position search path: hot word, city, a typed keyword, paging, a send from the
	 * result list, a detail with a share, and the history list.
	 */
	@Test
	public void searchPositionsByHotWordsCityAndHistoryThenPageSendAndOpen() throws Exception {
		FragmentMainActivity main = start("13800070005");
		page(main, 0);
		shown(main, RecruitFragment.class).getView().findViewById(R.id.btnSearch).performClick();
		View s = shown(main, SearchInfoFragment.class).getView();
		assertEquals("Java", text(gridItem(s, 0), R.id.txt));
		s.findViewById(R.id.viewAddress).performClick();
		gridItem(shown(main, HotCityFragment.class).getView(), 3).performClick(); // 浙江
		shown(main, SearchInfoFragment.class);
		assertEquals("浙江", text(s, R.id.txtAddress));
		// A hot-word tap runs the search directly and opens the result screen.
		gridItem(s, 7).performClick(); // the hot word 实习

		View r = shown(main, SearchResultInfoFragment.class).getView();
		ListView list = list(r);
		count(list, 1);
		assertEquals("新媒体运营实习生", title(list, 0));
		// The result screen takes over the city chosen on the search screen.
		assertEquals("浙江", text(r, R.id.txtAddress));

		r.findViewById(R.id.viewAddress).performClick();
		shown(main, HotCityFragment.class).getView().findViewById(R.id.txtNoLimit).performClick();
		shown(main, SearchResultInfoFragment.class);
		AppDriver.settle(800); // the page reloads when it shows again
		enter(r, "学"); // a new search: every school's name has it
		count(list, 10);
		pull(r, 2);
		count(list, 12);

		// Tapping a row's viewTd marks that position for sending, and the counter in txtTd then
		// reads 投递1.
		row(list, 4).findViewById(R.id.viewTd).performClick(); // 105 产品经理助理
		assertEquals("投递1", text(r, R.id.txtTd));
		assertTrue(shown(main, SearchResultInfoFragment.class).getStringJsonData().contains("\"lPositionId\":\"105\""));
		send(r.findViewById(R.id.txtTd));
		AppDriver.until("sent", () -> msgs().contains("投递成功"));
		assertTrue(deliveries("13800070005").contains("\"lPositionId\":105"));

		tapItem(list, 0); // 108
		View d = shown(main, InfoDetailFragment.class).getView();
		assertEquals(detailUrl("Position", 108), Shadows.shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
		d.findViewById(R.id.mShare).performClick();
		assertShared("数据分析师", detailUrl("Position", 108));
		d.findViewById(R.id.mBack).performClick();
		shown(main, SearchResultInfoFragment.class);
		// btnCancel leaves the results for the search screen, whose history list follows.
		r.findViewById(R.id.btnCancel).performClick();
		shown(main, SearchInfoFragment.class);
		ListView history = (ListView) s.findViewById(R.id.list);
		// The history holds only the typed keyword. The hot-word search for 实习 earlier in this
		// test does not appear in it.
		assertEquals(asList("学"), items(history));
		// A history tap reruns that keyword and writes it back into the result screen's search
		// box.
		tapItem(history, 0);
		shown(main, SearchResultInfoFragment.class);
		assertEquals("学", text(r, R.id.filter_edit));
	}

	@Test
	public void searchRecruitmentByKeywordAndCityThenPageAddShareAndOpen() throws Exception {
		FragmentMainActivity main = start("13800070006");
		page(main, 1);
		shown(main, RecruitFragment.class).getView().findViewById(R.id.btnSearch).performClick();
		View s = shown(main, SearchRecruitmentFragment.class).getView();
		// The recruitment search offers its own hot words, of which 宣讲会 comes first.
		assertEquals("宣讲会", text(gridItem(s, 0), R.id.txt));
		s.findViewById(R.id.viewAddress).performClick();
		gridItem(shown(main, HotCityFragment.class).getView(), 3).performClick(); // 浙江
		shown(main, SearchRecruitmentFragment.class);
		enter(s, "宣讲会");

		View r = shown(main, SearchResultRecruitmentFragment.class).getView();
		ListView list = list(r);
		count(list, 1);
		assertEquals("明德教育集团校园宣讲会", title(list, 0));
		r.findViewById(R.id.viewAddress).performClick();
		shown(main, HotCityFragment.class).getView().findViewById(R.id.txtNoLimit).performClick();
		count(list, 5);
		pull(r, 2);
		AppDriver.until("the end of the list", () -> msgs().contains("没有更多的数据了"));
		// A keyword typed on the result screen starts a new search there, keeping the cleared
		// city, and leaves one talk, 205.
		enter(r, "数据");
		count(list, 1);

		// The row's own schedule and share buttons act on that talk without opening it.
		row(list, 0).findViewById(R.id.btnSchedule).performClick();
		AppDriver.until("added", () -> msgs().contains("加入日程成功"));
		assertTrue(attentions("13800070006", "CampusRecr").contains("\"lInfoId\":205"));
		row(list, 0).findViewById(R.id.btnShare).performClick();
		assertShared("北辰数据上海宣讲会", detailUrl("CampusRecr", 205));
		tapItem(list, 0);
		View d = shown(main, RecruitmentDetailFragment.class).getView();
		assertEquals(detailUrl("CampusRecr", 205), Shadows.shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
		d.findViewById(R.id.mBack).performClick();
		shown(main, SearchResultRecruitmentFragment.class);
		r.findViewById(R.id.btnCancel).performClick();
		shown(main, SearchRecruitmentFragment.class);
		// The history lists the newest keyword first.
		assertEquals(asList("数据", "宣讲会"), items((ListView) s.findViewById(R.id.list)));
	}

	@Test
	public void aListedRecruitmentSharesItsTitleTextAndAddress() throws Exception {
		FragmentMainActivity main = start("13800070007");
		ListView talks = list(page(main, 1));
		count(talks, 1);
		// A share from a list row carries the same title and URL as a share from the detail page.
		row(talks, 0).findViewById(R.id.btnShare).performClick();
		assertShared("明德教育集团校园宣讲会", detailUrl("CampusRecr", 203));
	}

	@After
	public void after() {
		// Each test ends here so that its background work does not run into the next test.
		AppDriver.drain();
	}

	// ---- helpers


	private static final Map<String, String> COOKIES = new HashMap<String, String>();

	/** A bound student of 海滨师范学院 made on the server, and a later start of the app on a device it logged in on. */
	static FragmentMainActivity start(String mobile) throws Exception {
		// Creates the account on the server with a school, student number and name, so the user
		// starts out bound.
		JSONObject user = AppDriver.account(mobile, "zx123456", "海滨师范学院", "2023300101", "赵雪");
		// The cookie has the form jobhuntertoken=<token>;luserid=<id>;, taken from the fields of
		// the account response.
		COOKIES.put(mobile, "jobhuntertoken=" + user.getString("strToken") + ";luserid=" + user.getString("lUserId") + ";");
		AppDriver.reset(); // the school's config, as the login on this device kept it
		// Fetches the school's config by name and stores it before loggedInStart, so the app
		// starts with it already in place.
		SchoolConfigSp.getInstance().setSchoolConfig(
				AppDriver.post("/getSchoolByName.m", null, "strSchoolName", "海滨师范学院").getJSONObject("cdoItem"));
		return AppDriver.loggedInStart(user);
	}

	/**
	 * Returns null for a mobile that start never received.
	 */
	static String cookie(String mobile) {
		return COOKIES.get(mobile);
	}

	/** The recruitment tab with its sub-tab (0 positions, 1 on-site recruitment) chosen; answers that page. */
	static View page(FragmentMainActivity main, int tab) throws Exception {
		// The tab click has to come first, because the footer children belong to RecruitFragment's
		// view and only exist once it is shown.
		main.findViewById(R.id.tab_recruit).performClick();
		RecruitFragment recruit = shown(main, RecruitFragment.class);
		((ViewGroup) recruit.getView().findViewById(R.id.main_footer)).getChildAt(tab).performClick();
		// Reads a private field by reflection. Any tab value other than 0 returns pageRecruitment.
		return field(recruit, tab == 0 ? "pageInfo" : "pageRecruitment");
	}

	/**
	 * Waits until the fragment is showing and then looks it up again. The returned instance comes
	 * from the second lookup.
	 */
	static <T extends Fragment> T shown(FragmentMainActivity main, Class<T> type) {
		AppDriver.until(type.getSimpleName() + " on screen", () -> AppDriver.showing(main, type) != null);
		return AppDriver.showing(main, type);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField only searches the object's own runtime class, so a field declared in a
		// superclass throws NoSuchFieldException. A wrong T fails with ClassCastException at the
		// caller.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static String server() {
		return AppDriver.server().baseUrl();
	}

	/**
	 * For example, detailUrl("CampusRecr", 203) gives the server base plus
	 * /info/detail.htm?strInfoType=CampusRecr&lId=203.
	 */
	static String detailUrl(String type, int id) {
		return server() + "/info/detail.htm?strInfoType=" + type + "&lId=" + id;
	}

	static String attentions(String mobile, String type) throws Exception {
		// Returns the LIST array as JSON text, so tests can look for fragments such as
		// "lInfoId":203 with contains.
		return AppDriver.post("/getAttentionList.m", cookie(mobile), "strInfoType", type).getJSONArray("LIST").toString();
	}

	static String deliveries(String mobile) throws Exception {
		return AppDriver.post("/getDeliRecordList.m", cookie(mobile)).getJSONArray("LIST").toString();
	}

	/** The texts of the message dialogs shown so far (a reused dialog gives its last text). */
	static List<String> msgs() {
		List<String> out = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View t = d.findViewById(R.id.txtContent);
			if (t != null) out.add(((TextView) t).getText().toString());
		}
		return out;
	}

	static void assertShared(String title, String url) {
		OnekeyShare shared = OnekeyShare.last();
		// The title is expected both as title and as text, and the URL both as url and as
		// titleUrl.
		assertEquals(asList(title, title, url, url), asList(shared.getTitle(), shared.getText(), shared.getUrl(), shared.getTitleUrl()));
	}

	static ListView list(View root) {
		// Unwraps the pull-to-refresh widget to the ListView it contains, which holds the adapter.
		return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static void count(ListView list, int n) {
		AppDriver.until(n + " items", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	static View row(ListView list, int i) {
		// Builds a fresh row from the adapter with no view to reuse. Clicks on it reach the
		// listeners the adapter attaches, not an on-screen child.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String title(ListView list, int i) {
		return text(row(list, i), R.id.txtTitle);
	}

	static void tapItem(ListView list, int i) {
		// Passes i as both the position and the id.
		list.performItemClick(row(list, i), i, i);
	}

	static List<Object> items(ListView list) {
		List<Object> out = new ArrayList<Object>();
		// Returns an empty list while the adapter is null.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i));
		return out;
	}

	static View gridItem(View root, int i) {
		GridView g = (GridView) root.findViewById(R.id.gridview);
		// Waits until the grid holds more than i items, so asking for index 7 needs at least 8.
		AppDriver.until("the grid", () -> g.getAdapter() != null && g.getAdapter().getCount() > i);
		return g.getAdapter().getView(i, null, g);
	}

	/** A pull on the list: 1 down (reload), 2 up (next page). */
	static void pull(View root, int mode) throws Exception {
		// Calls the widget's listener directly through reflection instead of simulating the
		// gesture. mode is passed to it unchanged.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("onRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(root.findViewById(R.id.pull_refresh_list))).onRefresh(mode);
	}

	/** Types a keyword in the search box and presses enter. */
	static void enter(View root, String keyword) {
		EditText e = (EditText) root.findViewById(R.id.filter_edit);
		e.setText(keyword);
		// Sends both a key down and a key up for enter, because either one may be the one the
		// search box listens for.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Taps send and waits for the popup to choose a resume in. */
	static Dialog resumePopup(View sendButton) {
		sendButton.performClick();
		// Waits until the newest dialog contains the resume list, because other dialogs can be
		// shown first.
		AppDriver.until("the resume popup", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.radiolistview) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps send, picks the first resume in the popup (a second tap when the popup kept the last choice) and sends. */
	static void send(View sendButton) {
		Dialog popup = resumePopup(sendButton);
		ListView resumes = (ListView) popup.findViewById(R.id.radiolistview);
		tapItem(resumes, 0);
		// The checked state is read from the image resource. If the first row is not showing
		// img_list_check_4 after the first tap, the test taps it again.
		if (res((ImageView) row(resumes, 0).findViewById(R.id.imgButton)) != R.drawable.img_list_check_4) tapItem(resumes, 0);
		popup.findViewById(R.id.blockQuickSend).performClick();
	}

	static int res(ImageView v) {
		// Returns the resource id that Robolectric recorded for the drawable, so tests compare
		// images by id.
		return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
