package com.lanlevio.zskd.fragment.welcome;

import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.address;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.badge;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.chooseCity;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.home;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.list;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.message;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.page;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.pull;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.row;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.rows;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.subTab;
import static com.lanlevio.zskd.fragment.welcome.HomeJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@After
	public void drain() {
		AppDriver.drain();
	}

	/** Pages of ten: a pull up adds the next page or says there is no more, a pull down starts again at the first page; a failed first page offers a retry, a failed next page keeps the list. */
	@Test
	public void pagingAndThePullModes() {
		final FragmentMainActivity main = AppDriver.start(); // no school: the positions of all schools, 12
		subTab(main, 1);
		final ListView positions = list(main, 1);
		final PullToRefreshBase<?> ptr = page(main, 1).findViewById(R.id.pull_refresh_list);
		AppDriver.until("the first page", () -> rows(positions) == 10);
		// A full first page of ten plus the remaining two makes twelve.
		pull(ptr, 2);
		AppDriver.until("the second page", () -> rows(positions) == 12);
		pull(ptr, 2);
		AppDriver.until("no more", () -> "没有更多的数据了".equals(message()));
		assertEquals(12, rows(positions));
		pull(ptr, 1);
		AppDriver.until("the first page again", () -> rows(positions) == 10);
		// Pull to refresh stays on after a pull down.
		assertTrue(ptr.isPullToRefreshEnabled());

		String server = ApplicationController.SERVER_URL;
		// This points the app at a local address so its requests fail. The finally restores the
		// server for the retry and for later tests.
		ApplicationController.SERVER_URL = "http://127.0.0.1:9";
		try {
			pull(ptr, 2);
			AppDriver.until("the next page failed", () -> "网络异常，请稍候重试...".equals(message()));
			// A failed next page keeps the ten rows already loaded.
			assertEquals(10, rows(positions));
			pull(ptr, 1);
			AppDriver.until("the first page failed", () -> page(main, 1).findViewById(R.id.no_network).isShown());
		} finally {
			ApplicationController.SERVER_URL = server;
		}
		// The retry runs against the restored server.
		tap(page(main, 1).findViewById(R.id.no_network));
		AppDriver.until("the retry", () -> rows(positions) == 10 && !page(main, 1).findViewById(R.id.no_network).isShown());
	}

	/** Badges come only to a bound, logged-in user, for items newer than the ones that user saw at that school. */
	@Test
	public void badgeCounts() {
		FragmentMainActivity main = AppDriver.start();
		subTab(main, 1);
		// The absence of badges can't be waited for, so a fixed pause comes before the check.
		AppDriver.settle(3000);
		assertFalse(badge(main, 0) || badge(main, 1) || badge(main, 2));

		org.json.JSONObject student = AppDriver.account("13800060011", "pw0006", HomeJobsTest.SCHOOL, "2023010102", "李华");
		final FragmentMainActivity first = home(student);
		AppDriver.until("the badges", () -> badge(first, 0) && badge(first, 1) && badge(first, 2));

		final FragmentMainActivity again = home(student); // the same student on this device: nothing newer than what was seen
		AppDriver.settle(3000);
		assertFalse(badge(again, 0) || badge(again, 1) || badge(again, 2));

		final FragmentMainActivity other = home(AppDriver.account("13800060013", "pw0006", HomeJobsTest.SCHOOL, "2024100301", "陈晨"));
		// Seen items are kept per user, so another student of the same school gets badges again.
		AppDriver.until("the other student's badges", () -> badge(other, 0) && badge(other, 1) && badge(other, 2));
	}

	/** Each list keeps its own city: the choice filters the list that opened the picker, stays on its reloads, and is kept under the list's type. */
	@Test
	public void theLocationKeptPerList() throws Exception {
		final FragmentMainActivity main = home("13800060012");
		subTab(main, 1);
		final ListView positions = list(main, 1);
		final ListView talks = list(main, 2);
		AppDriver.until("the positions", () -> rows(positions) == 6);
		chooseCity(main, 1, "江苏");
		AppDriver.until("the positions in 江苏", () -> rows(positions) == 4);
		final PullToRefreshBase<?> ptr = page(main, 1).findViewById(R.id.pull_refresh_list);
		pull(ptr, 1);
		// The reload must keep the 江苏 filter rather than fall back to all positions.
		AppDriver.until("the reload in 江苏", () -> ptr.isPullToRefreshEnabled() && rows(positions) == 4);

		subTab(main, 2);
		AppDriver.until("the talks", () -> rows(talks) == 2);
		// The talks list starts at 不限 even though positions has a city.
		assertEquals("不限", address(main, 2));
		chooseCity(main, 2, "北京");
		AppDriver.until("no talks in 北京", () -> rows(talks) == 0);
		assertTrue(page(main, 2).findViewById(R.id.no_info).isShown());
		subTab(main, 1);
		assertEquals("江苏", address(main, 1));
		assertEquals(4, rows(positions));
		assertEquals("江苏", SchoolConfigSp.getInstance().getSelectedLocation("Position").getString("strItemName"));
		// 北京, chosen on the talks list, is kept under CampusRecr, apart from Position's 江苏.
		assertEquals("11", SchoolConfigSp.getInstance().getSelectedLocation("CampusRecr").getString("strItemCode"));
	}

	/** A row without a mailbox hides 可投递 and its tick box; the same row, reused for a position that has one, shows them again. */
	@Test
	public void theTickBoxFollowsTheRowsPosition() {
		final FragmentMainActivity main = AppDriver.start(); // no school: the positions of all schools
		subTab(main, 1);
		final ListView positions = list(main, 1);
		AppDriver.until("the first page", () -> rows(positions) == 10);
		chooseCity(main, 1, "江苏");
		AppDriver.until("the positions in 江苏", () -> rows(positions) == 4);
		assertEquals(View.GONE, row(positions, 2).findViewById(R.id.imgTd).getVisibility()); // 财务助理, no mailbox
		chooseCity(main, 1, "不限");
		AppDriver.until("all the positions", () -> rows(positions) == 10);
		View sendable = row(positions, 2); // 初中语文教师
		assertEquals(View.VISIBLE, sendable.findViewById(R.id.imgTd).getVisibility());
		assertEquals(View.VISIBLE, sendable.findViewById(R.id.txtCanTd).getVisibility());
	}
}
