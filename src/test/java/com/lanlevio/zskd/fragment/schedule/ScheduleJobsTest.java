/*
 * Robolectric tests of the schedule tab. Each test makes a bound account through AppDriver and
 * adds on-site recruitments to its schedule, both on the server and in the local AttentionService.
 * It then drives the screen with clicks and synthetic touches. The calendar helpers share
 * shownOffset, the number of months the calendar has moved from the current month. For that reason
 * showMonth, firstCell, tapDay and marks must all go through the same test instance. Marks are
 * read back from the circles the calendar draws onto a shadow canvas, and messages are read from
 * the latest dialog.
 */
package com.lanlevio.zskd.fragment.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.clander.CalendarView;
import com.lanlevio.zskd.fragment.welcome.fragment.RecruitmentDetailFragment;
import com.lanlevio.zskd.service.AttentionService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
	private FragmentMainActivity main;
	private ScheduleFragment schedule;
	private String cookie;

	/** A bound user with these on-site recruitments in the schedule, on the schedule tab. */
	private void open(String mobile, long... infoIds) throws Exception {
		// Each test passes a different mobile, so each one works with a separate account.
		JSONObject user = AppDriver.account(mobile, "123456", "江宁理工大学", "2022020201", "王芳");
		// The cookie is kept in a field so that a test can later query the server as this user.
		cookie = "jobhuntertoken=" + user.getString("strToken") + ";luserid=" + user.getString("lUserId") + ";";
		List<String> intros = new ArrayList<String>();
		for (long id : infoIds) {
			// Each info's item is fetched without a cookie and sent back as the attention's intro,
			// so the server keeps the same JSON that is added locally below.
			String intro = AppDriver.post("/getInfoById.m", null, "lId", "" + id, "strInfoType", "CampusRecr").getJSONObject("cdoItem").toString();
			AppDriver.post("/addAttention.m", cookie, "lInfoId", "" + id, "strInfoType", "CampusRecr", "strIntro", intro);
			intros.add(intro);
		}
		main = AppDriver.loggedInStart(user);
		// After start, the same ids and intros go into the local AttentionService, pairing
		// infoIds[i] with intros.get(i).
		for (int i = 0; i < infoIds.length; i++) AttentionService.getInstance().addAttention("CampusRecr", "" + infoIds[i], intros.get(i));
		main.findViewById(R.id.tab_schedule).performClick();
		// The check stores the showing fragment in schedule as a side effect; list() and
		// calendar() rely on that field, so it must be set before either is called.
		AppDriver.until("the schedule", () -> (schedule = AppDriver.showing(main, ScheduleFragment.class)) != null && list().getAdapter() != null);
		AppDriver.settle(300);
	}

	private ListView list() {
		return (ListView) schedule.getView().findViewById(R.id.listview);
	}

	private CalendarView calendar() {
		return (CalendarView) schedule.getView().findViewById(R.id.calendarview);
	}

	/** The titles the list shows. */
	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		// Only the child views the list has laid out are read, not the whole adapter, so the
		// result is what is on screen.
		for (int i = 0; i < list().getChildCount(); i++) out.add(((TextView) item(i).findViewById(R.id.txtTitle)).getText().toString());
		return out;
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart, then lets the main looper run for 100
	 * ms.
	 */
	private void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle(100);
	}

	/**
	 * JUnit makes a new test instance per test, so this starts at zero with each new calendar; it
	 * must change with every arrow tap because firstCell adds it to today.
	 */
	private int shownOffset = 0;

	/** The calendar's geometry: cell width, title, week bar and row heights. */
	private float[] geometry() {
		// The cell width is a seventh of the width, and the other three values are fixed shares of
		// the height; for example, a 314-pixel view gives 44, 30 and 40.
		float h = calendar().getHeight();
		return new float[] { calendar().getWidth() / 7f, h * 44 / 314, h * 30 / 314, h * 40 / 314 };
	}

	/** Taps the calendar's arrows to that month (1-12). */
	private void showMonth(int year, int month) {
		float[] g = geometry();
		Calendar now = Calendar.getInstance();
		// Months are counted as year * 12 + zero-based month, so December 2026 is 2026 * 12 + 11 =
		// 24323.
		int shown = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + shownOffset;
		// Each tap at 6.5 cells across in the title row moves one month forward, and shownOffset
		// moves with it.
		for (; shown < year * 12 + month - 1; shown++, shownOffset++) touch(calendar(), g[0] * 6.5f, g[1] / 2);
		// A tap in the first column of the title row moves one month back.
		for (; shown > year * 12 + month - 1; shown--, shownOffset--) touch(calendar(), g[0] / 2, g[1] / 2);
	}

	/** The date of the shown month's first cell. */
	private Calendar firstCell() {
		Calendar c = Calendar.getInstance();
		// The date starts from today's month shifted by shownOffset, moves to day 1, and then
		// moves back to the Sunday on or before it.
		c.add(Calendar.MONTH, shownOffset);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// For example, if the 1st is a Tuesday, DAY_OF_WEEK is 3 and the date moves back 1 - 3 =
		// -2 days.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c;
	}

	/** Shows the month of that day, then taps the day. */
	private void tapDay(int year, int month, int day) {
		showMonth(year, month);
		float[] g = geometry();
		Calendar c = firstCell();
		int index = 0;
		// The date is walked day by day from the first cell; this ends only if the target lies on
		// or after the first cell, which the showMonth call above provides. For example, with the
		// 1st on a Tuesday, day 15 is at index 16.
		while (c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != month - 1 || c.get(Calendar.DAY_OF_MONTH) != day) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			index++;
		}
		// Index 16 is column 16 % 7 = 2 and row 16 / 7 = 2, and the touch lands at that cell's
		// centre below the title and week bar.
		touch(calendar(), g[0] * (index % 7) + g[0] / 2, g[1] + g[2] + g[3] * (index / 7) + g[3] / 2);
	}

	/** The days (y-m-d) the shown month draws a mark under. */
	private List<String> marks() {
		float[] g = geometry();
		// Drawing onto a Robolectric canvas records each circle drawn, which is how the marks are
		// read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(calendar().getWidth(), calendar().getHeight(), Bitmap.Config.ARGB_8888));
		calendar().draw(canvas);
		ShadowCanvas drawn = Shadows.shadowOf(canvas);
		// Only circles with a radius of 2.5 dp, within 0.01, count as marks; all other circles are
		// skipped.
		float dot = 2.5f * calendar().getResources().getDisplayMetrics().density;
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent e = drawn.getDrawnCircle(i);
			if (Math.abs(e.radius - dot) > 0.01f) continue;
			Calendar c = firstCell();
			// The centre's column, and its row counted below the title and week bar, give the
			// offset from the first cell; for example, column 2 and row 2 is 2 + 7 * 2 = 16 days
			// on. A mark can therefore fall on a neighbouring month's cell.
			c.add(Calendar.DAY_OF_MONTH, (int) (e.centerX / g[0]) + 7 * (int) ((e.centerY - g[1] - g[2]) / g[3]));
			// Dates are written without zero padding, as in 2027-1-8, to match the expected lists.
			out.add(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		}
		return out;
	}

	private View item(int position) {
		return list().getChildAt(position);
	}

	private static String lastMessage() {
		// This assumes a dialog with a content text view has already been shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString();
	}

	private static final String YUNFAN = "云帆科技2027届校园宣讲会", CHANGJIANG = "长江重工集团专场宣讲会";

	@Test
	public void theScheduleShowsMyRecruitmentsMarkedInTheCalendarAndADayTapShowsThatDays() throws Exception {
		open("13800080001", 201, 202);
		// With nothing tapped, the list shows every scheduled item, here 202 before 201.
		assertEquals(Arrays.asList(CHANGJIANG, YUNFAN), titles());
		showMonth(2026, 12);
		assertEquals(Arrays.asList("2026-12-15", "2026-12-18"), marks());
		tapDay(2026, 12, 15);
		assertEquals(Arrays.asList(YUNFAN), titles());
	}

	@Test
	public void aTapOnAnItemOpensItsDetail() throws Exception {
		open("13800080002", 201);
		list().performItemClick(item(0), 0, 0);
		RecruitmentDetailFragment[] detail = new RecruitmentDetailFragment[1];
		AppDriver.until("the detail", () -> (detail[0] = AppDriver.showing(main, RecruitmentDetailFragment.class)) != null);
		assertEquals(YUNFAN, detail[0].getArguments().getString("strTitle"));
		assertTrue(detail[0].getArguments().getString("strUrl").endsWith("/info/detail.htm?strInfoType=CampusRecr&lId=201"));
	}

	@Test
	public void aLongPressAndDeleteRemovesTheItemEverywhere() throws Exception {
		open("13800080003", 201, 202);
		// The first row is id 202; its long press opens a menu whose first option must be the
		// delete entry.
		item(0).performLongClick();
		AppDriver.settle(100);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView options = menu.getListView();
		assertEquals("删除", options.getAdapter().getItem(0).toString());
		options.performItemClick(options.getChildAt(0), 0, 0);
		// The list reloads after the delete, so the test waits on the number of rows shown.
		AppDriver.until("the list to be reloaded", () -> titles().size() == 1);
		assertEquals(Arrays.asList(YUNFAN), titles());
		assertEquals("删除成功", lastMessage());
		showMonth(2026, 12);
		assertEquals(Arrays.asList("2026-12-15"), marks());
		// The deleted item must be gone both locally and in the server's attention list, while the
		// other item stays in both.
		assertFalse(AttentionService.getInstance().isAttentioned("CampusRecr", "202"));
		assertTrue(AttentionService.getInstance().isAttentioned("CampusRecr", "201"));
		String list = AppDriver.post("/getAttentionList.m", cookie, "strInfoType", "CampusRecr").toString();
		assertTrue(list.contains("\"lInfoId\":201") && !list.contains("\"lInfoId\":202"));
	}

	@Test
	public void anItemIsSharedFromItsListButton() throws Exception {
		open("13800080004", 201);
		// The share made by the click must be a different object from the last share before it.
		OnekeyShare before = OnekeyShare.last();
		item(0).findViewById(R.id.btnShare).performClick();
		OnekeyShare shared = OnekeyShare.last();
		assertNotSame(before, shared);
		assertEquals(YUNFAN, shared.getTitle());
		assertTrue(shared.getUrl().endsWith("/info/detail.htm?strInfoType=CampusRecr&lId=201"));
	}

	@Test
	public void anItemShowsItIsInTheScheduleAndStillDoesAfterATapOnItsMark() throws Exception {
		open("13800080007", 201);
		ImageView mark = (ImageView) item(0).findViewById(R.id.btnSchedule);
		// The mark already shows the in-schedule drawable, and tapping it only shows a message
		// without changing the drawable.
		assertEquals(R.drawable.img_list_rc_2, Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark.performClick();
		AppDriver.settle(100);
		assertEquals("已加入日程，长按可删除", lastMessage());
		assertEquals(R.drawable.img_list_rc_2, Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDayTapListsTheItemsOfThatDayOnly() throws Exception {
		open("13800080005", 201, 202, 205);
		tapDay(2026, 12, 18);
		assertEquals(Arrays.asList(CHANGJIANG), titles());
		// A day with no items empties the list and shows a message.
		tapDay(2026, 12, 16);
		assertEquals(0, titles().size());
		assertEquals("当天没有日程信息", lastMessage());
		// Tapping a January day first moves the calendar one month forward through showMonth.
		tapDay(2027, 1, 8);
		assertEquals(Arrays.asList("北辰数据上海宣讲会"), titles());
	}

	@Test
	public void eachDayWithItemsIsMarkedInItsMonthAndInTheNeighbouringCells() throws Exception {
		open("13800080006", 201, 203, 205);
		showMonth(2026, 12);
		// The December grid also marks the January day that falls in its trailing cells, while
		// November marks nothing.
		assertEquals(Arrays.asList("2026-12-15", "2026-12-20", "2027-1-8"), marks());
		showMonth(2027, 1);
		assertEquals(Arrays.asList("2027-1-8"), marks());
		showMonth(2026, 11);
		assertEquals(0, marks().size());
	}
}
