/*
 * Robolectric tests for the rules behind the recruitment jobs: the order and limit of the search
 * history, collection state held both locally and on the server, a single schedule entry per talk,
 * and refused repeat sends. The tests use RecruitJobsTest's helpers through static import. Each
 * test starts with start(mobile) for its own account and then checks server state through
 * attentions, which relies on the cookie start stored.
 */
package com.lanlevio.zskd.fragment.info;

import static com.lanlevio.zskd.fragment.info.RecruitJobsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.me.CollectionFragment;
import com.lanlevio.zskd.fragment.me.MyFragMent;
import com.lanlevio.zskd.fragment.search.SearchInfoFragment;
import com.lanlevio.zskd.fragment.search.SearchResultInfoFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;
import com.lanlevio.zskd.service.AttentionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecruitRulesTest {

	@org.junit.After
	public void after() {
		AppDriver.drain();
	}

	/** The search history: newest first, a repeated keyword moves to the top, five at most. */
	@Test
	public void searchHistoryKeepsTheFiveNewestKeywordsNewestFirst() throws Exception {
		FragmentMainActivity main = start("13800070101");
		page(main, 0);
		shown(main, RecruitFragment.class).getView().findViewById(R.id.btnSearch).performClick();
		View s = shown(main, SearchInfoFragment.class).getView();
		enter(s, "Java");
		View r = shown(main, SearchResultInfoFragment.class).getView();
		// Traced through: after Java, 前端, 销售, 会计, 教师, 数据, 销售, the newest-first list without
		// repeats is 销售, 数据, 教师, 会计, 前端, Java. The limit of five then drops Java.
		for (String k : new String[] { "前端", "销售", "会计", "教师", "数据", "销售" }) enter(r, k);
		r.findViewById(R.id.btnCancel).performClick();
		shown(main, SearchInfoFragment.class);
		assertEquals(asList("销售", "数据", "教师", "会计", "前端"), items((ListView) s.findViewById(R.id.list)));
	}

	/**
	 * A collection is kept in the local table and on the server: the detail's heart follows the local table, one
	 * the server has already (from another device) counts as collected, and uncollecting clears both.
	 */
	@Test
	public void collectionStateIsKeptLocallyAndOnTheServer() throws Exception {
		FragmentMainActivity main = start("13800070102");
		// The position is collected on the server before the app starts, so it is not yet in the
		// local table.
		AppDriver.post("/addAttention.m", cookie("13800070102"), "strInfoType", "Position", "lInfoId", "112");
		ListView list = list(page(main, 0));
		count(list, 2);
		tapItem(list, 1); // 112
		View detail = shown(main, InfoDetailFragment.class).getView();
		ImageView heart = (ImageView) detail.findViewById(R.id.mCollection);
		// The heart still shows the uncollected image, even though the server already holds the
		// collection.
		assertEquals(R.drawable.img_collection_0, res(heart));
		heart.performClick();
		AppDriver.until("collected", () -> msgs().contains("已收藏"));
		assertTrue(AttentionService.getInstance().isAttentioned("Position", "112"));
		// Splitting on the key gives one more piece than there are occurrences, so 1 means the
		// server kept a single entry for 112 after the second add.
		assertEquals(1, attentions("13800070102", "Position").split("\"lInfoId\":112").length - 1);

		detail.findViewById(R.id.mBack).performClick();
		shown(main, RecruitFragment.class);
		tapItem(list, 1);
		shown(main, InfoDetailFragment.class);
		// Reopening the detail shows the collected image, which now comes from the local table.
		assertEquals(R.drawable.img_collection_1, res(heart));
		heart.performClick();
		AppDriver.until("uncollected", () -> msgs().contains("已取消收藏"));
		assertFalse(AttentionService.getInstance().isAttentioned("Position", "112"));
		assertEquals("[]", attentions("13800070102", "Position"));
		assertEquals(R.drawable.img_collection_0, res(heart));
	}

	/** A schedule entry added twice stays one on the server and locally, the second add says so, the list shows it added. */
	@Test
	public void scheduleEntryIsAddedOnceAndShownAsAdded() throws Exception {
		FragmentMainActivity main = start("13800070103");
		ListView list = list(page(main, 1));
		count(list, 1);
		ImageView button = (ImageView) row(list, 0).findViewById(R.id.btnSchedule);
		assertEquals(R.drawable.img_list_rc_0, res(button));
		button.performClick();
		AppDriver.until("added", () -> msgs().contains("加入日程成功"));
		// The short settle gives the row image time to switch before it is read.
		AppDriver.settle(200);
		assertEquals(R.drawable.img_list_rc_2, res(button));
		button.performClick();
		AppDriver.until("added before", () -> msgs().contains("已加入日程"));
		// Splitting on the key shows that the second tap left the server with one entry.
		assertEquals(1, attentions("13800070103", "CampusRecr").split("\"lInfoId\":203").length - 1);
		assertTrue(AttentionService.getInstance().isAttentioned("CampusRecr", "203"));
	}

	/**
	 * On each screen that sends: a send without a chosen resume asks for one, and a second send of a position
	 * within a week shows the server's reason.
	 */
	@Test
	public void failedSendsShowWhy() throws Exception {
		FragmentMainActivity main = start("13800070104");
		// Position 104 is collected on the server up front, so the collection screen at the end of
		// the test has one row.
		AppDriver.post("/addAttention.m", cookie("13800070104"), "strInfoType", "Position", "lInfoId", "104");
		View page = page(main, 0);
		ListView list = list(page);
		count(list, 2);
		row(list, 1).findViewById(R.id.viewTd).performClick(); // 112
		// The list page's selection JSON must hold 112 before sending.
		assertTrue(((OutInfoPage) field(shown(main, RecruitFragment.class), "infoPage")).getStringJsonData().contains("\"lPositionId\":\"112\""));
		// Sending from the popup without picking a resume must ask for one first.
		resumePopup(page.findViewById(R.id.txtTd)).findViewById(R.id.blockQuickSend).performClick();
		AppDriver.until("no resume chosen", () -> msgs().contains("请先选择简历"));
		sendTwice(page.findViewById(R.id.txtTd), "新媒体运营实习生");

		// 104 is sent from the detail screen here, which is why the collection send at the end of
		// the test is refused.
		tapItem(list, 0); // 104
		View detail = shown(main, InfoDetailFragment.class).getView();
		sendTwice(detail.findViewById(R.id.btnTd), "初中语文教师");
		detail.findViewById(R.id.mBack).performClick();

		shown(main, RecruitFragment.class).getView().findViewById(R.id.btnSearch).performClick();
		View s = shown(main, SearchInfoFragment.class).getView();
		enter(s, "产品");
		View r = shown(main, SearchResultInfoFragment.class).getView();
		ListView found = list(r);
		count(found, 1);
		row(found, 0).findViewById(R.id.viewTd).performClick(); // 105
		sendTwice(r.findViewById(R.id.txtTd), "产品经理助理");
		r.findViewById(R.id.btnCancel).performClick();
		shown(main, SearchInfoFragment.class);
		s.findViewById(R.id.btnCancel).performClick();
		shown(main, RecruitFragment.class);
		main.findViewById(R.id.tab_home).performClick();
		WelcomeFragment home = shown(main, WelcomeFragment.class);
		((ViewGroup) home.getView().findViewById(R.id.main_footer)).getChildAt(1).performClick();
		View homePage = field(home, "pageInfo");
		ListView mine = list(homePage);
		count(mine, 4);
		// Row order is not fixed here, so the row is found by its title.
		for (int i = 0; i < 4; i++) if (title(mine, i).equals("数据分析师")) row(mine, i).findViewById(R.id.viewTd).performClick(); // 108
		sendTwice(homePage.findViewById(R.id.txtTd), "数据分析师");

		main.findViewById(R.id.tab_me).performClick();
		shown(main, MyFragMent.class).getView().findViewById(R.id.blockCollection).performClick();
		View collection = shown(main, CollectionFragment.class).getView();
		count(list(collection), 1);
		// Selecting all picks the single collected row, 104.
		collection.findViewById(R.id.viewAllCheck).performClick();
		send(collection.findViewById(R.id.txtTd));
		AppDriver.until("the collected position refused", () -> msgs().contains("职位申请失败，一周内不能重复申请：初中语文教师"));
	}

	/**
	 * Waits for the success message before the second send, and then expects the refusal text that
	 * ends with the position's title.
	 */
	private static void sendTwice(View sendButton, String title) {
		send(sendButton);
		AppDriver.until("sent", () -> msgs().contains("投递成功"));
		send(sendButton);
		AppDriver.until("the second send refused", () -> msgs().contains("职位申请失败，一周内不能重复申请：" + title));
	}
}
