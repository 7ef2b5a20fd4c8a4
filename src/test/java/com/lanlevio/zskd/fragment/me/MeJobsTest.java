/*
 * Robolectric tests of the "me" tab: editing the profile until it is verified, the letter and
 * notice web pages and their cookies, paged application records, feedback, and the collection list
 * with send and remove. Each test creates its account, stores the started activity in main, and
 * reaches its screen through open, which reads that field. list and pullUp match the
 * RecruitJobsTest helpers but take a Fragment instead of a root view.
 */
package com.lanlevio.zskd.fragment.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.db.SchoolConfigSp;
import com.lanlevio.zskd.fragment.login.SelecteSchoolFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.InfoDetailFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	/**
	 * Set by each test before open is called, and not reset between tests.
	 */
	private FragmentMainActivity main;

	@After
	public void finishBackgroundWork() {
		AppDriver.drain();
	}

	/**
	 * MyFragMent is looked up once after a fixed 100 ms settle, without until, so this relies on
	 * the tab being shown within that time.
	 */
	private <T extends Fragment> T open(int block, Class<T> page) {
		main.findViewById(R.id.tab_me).performClick();
		AppDriver.settle(100);
		AppDriver.showing(main, MyFragMent.class).getView().findViewById(block).performClick();
		AppDriver.until(page.getSimpleName(), () -> AppDriver.showing(main, page) != null);
		return AppDriver.showing(main, page);
	}

	private static EditText edit(Fragment f, int id) {
		return (EditText) f.getView().findViewById(id);
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void myInfoIsEditableUntilVerifiedAndSavingBindsTheNewSchool() throws Exception {
		JSONObject user = AppDriver.account("13800090001", "secret1", "", "", "");
		main = AppDriver.loggedInStart(user);
		final MyInfoFragment info = open(R.id.block1, MyInfoFragment.class);
		AppDriver.settle(900);
		// An unbound user can still edit the name field.
		assertTrue(edit(info, R.id.edtName).isFocusable());
		edit(info, R.id.edtSchool).performClick();
		AppDriver.until("the schools", () -> AppDriver.showing(main, SelecteSchoolFragment.class) != null
				&& list(AppDriver.showing(main, SelecteSchoolFragment.class)).getCount() > 0);
		// Clicks position 0 with a null view, which picks the first school on the list.
		list(AppDriver.showing(main, SelecteSchoolFragment.class)).performItemClick(null, 0, 0);
		AppDriver.until("the school chosen", () -> edit(info, R.id.edtSchool).getText().toString().equals("江宁理工大学"));
		edit(info, R.id.edtStuNumber).setText("2023010101");
		edit(info, R.id.edtName).setText("张明");
		info.getView().findViewById(R.id.btnSave).performClick();
		AppDriver.until("saved", () -> "保存成功".equals(AppDriver.lastMessage()));
		AppDriver.settle(900);
		// After the save binds the school, the name field is no longer editable.
		assertFalse(edit(info, R.id.edtName).isFocusable());
		assertEquals("2023010101", AppDriver.post("/getJobHunter.m", AppDriver.cookie(user)).getJSONObject("cdoItem").getString("strStudentCode"));
		// The new school's config is stored locally under its name, with its code.
		assertEquals("10001", SchoolConfigSp.getInstance().getSchoolConfig("江宁理工大学").getString("strSchoolCode"));
		main.findViewById(R.id.tab_home).performClick();
		// The home tab then loads the notices of the new school.
		AppDriver.until("the new school's notices at home", () -> AppDriver.texts(main).contains("寒假期间就业服务安排"));
		final MyInfoFragment again = open(R.id.block1, MyInfoFragment.class);
		AppDriver.until("the profile shown", () -> edit(again, R.id.edtStuNumber).getText().toString().equals("2023010101"));
		assertFalse(edit(again, R.id.edtName).isFocusable());
	}

	/** A pull from the bottom, through the list's listener: the next page. */
	private static void pullUp(Fragment f) throws Exception {
		java.lang.reflect.Field l = PullToRefreshBase.class.getDeclaredField("onRefreshListener");
		l.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) l.get(f.getView().findViewById(R.id.pull_refresh_list))).onRefresh(2);
	}

	/**
	 * Returns the last URL the WebView loaded, or null if it has loaded none, which the records
	 * test waits on.
	 */
	private static String url(Fragment f) {
		return Shadows.shadowOf((WebView) f.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void lettersAndSystemNoticesLoadTheirPagesWithTheUsersCookies() throws Exception {
		JSONObject user = AppDriver.account("13800090006", "secret6", "", "", "");
		main = AppDriver.loggedInStart(user);
		MyLetterFragment letters = open(R.id.block3, MyLetterFragment.class);
		assertEquals(AppDriver.server().baseUrl() + "/info/myresume.htm", url(letters));
		String cookies = CookieManager.getInstance().getCookie(url(letters));
		// Both the token and the user id from the account must be set as cookies for the page's
		// URL.
		assertTrue(cookies, cookies.contains("jobhuntertoken=" + user.getString("strToken")) && cookies.contains("luserid=" + user.getString("lUserId")));
		letters.mViewBack.performClick();
		SystemNoticeFragment notices = open(R.id.block5, SystemNoticeFragment.class);
		assertEquals(AppDriver.server().baseUrl() + "/about/noticeandroid.html", url(notices));
	}

	@Test
	public void applicationsArePagedAndATapOpensThePosition() throws Exception {
		JSONObject user = AppDriver.account("13800090007", "secret7", "江宁理工大学", "2023010102", "李华");
		// Uses the id of the first resume returned by the REST resume list.
		String resume = AppDriver.post("/rest/v1/resume/getMyResumeList", AppDriver.cookie(user)).getJSONObject("response").getJSONArray("cdoList").getJSONObject(0).getString("lId");
		// The regex wraps each number, so 101 becomes {"lId":101}, giving 11 position objects.
		String positions = "[101,102,104,105,106,107,108,109,110,111,112]".replaceAll("(\\d+)", "{\"lId\":$1}");
		assertEquals(0, AppDriver.post("/sendResume.m", AppDriver.cookie(user), "lResumeId", resume, "jaPosition", positions).getInt("NSTATE"));
		main = AppDriver.loggedInStart(user);
		RecordFragment records = open(R.id.block4, RecordFragment.class);
		final ListView list = list(records);
		// Waits for 10 rows on the first page. The pull then adds the 11th.
		AppDriver.until("the first page", () -> list.getCount() == 10);
		pullUp(records);
		AppDriver.until("the second page", () -> list.getCount() == 11);
		JSONObject first = (JSONObject) list.getAdapter().getItem(0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.until("the position's page", () -> AppDriver.showing(main, RecordDetailFragment.class) != null
				&& url(AppDriver.showing(main, RecordDetailFragment.class)) != null);
		// The detail URL must contain the position id of the first record.
		assertTrue(url(AppDriver.showing(main, RecordDetailFragment.class)).contains(first.getString("lPositionId")));

		AppDriver.showing(main, RecordDetailFragment.class).mViewBack.performClick();
		AppDriver.until("back", () -> AppDriver.showing(main, RecordFragment.class) != null);
		ApplicationController.SERVER_URL = "http://127.0.0.1:1"; // nothing answers there: the device is offline
		// The second record is tapped while no server answers, which must show the network
		// message.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppDriver.until("the network message", () -> "网络异常，请稍候重试...".equals(AppDriver.lastMessage()));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndStoresAText() {
		JSONObject user = AppDriver.account("13800090008", "secret8", "", "", "");
		main = AppDriver.loggedInStart(user);
		MyFbFragment fb = open(R.id.block6, MyFbFragment.class);
		// Pressing send with an empty text must show a prompt instead of sending.
		fb.getView().findViewById(R.id.btnCommen).performClick();
		AppDriver.until("the prompt", () -> "请填写反馈信息".equals(AppDriver.lastMessage()));
		EditText text = edit(fb, R.id.feedBack);
		text.requestFocus();
		Shadows.shadowOf(main).setCurrentFocus(text); // Robolectric reports focus only through this
		text.setText("希望增加职位筛选");
		fb.getView().findViewById(R.id.btnCommen).performClick();
		AppDriver.until("sent", () -> "反馈发送成功".equals(AppDriver.lastMessage()));
		assertTrue(AppDriver.server().feedbacks().toString().contains("希望增加职位筛选"));
	}

	@Test
	public void collectionIsPagedOpensSendsToAllSelectedAndLongPressRemoves() throws Exception {
		JSONObject user = AppDriver.account("13800090009", "secret9", "江宁理工大学", "2022020201", "王芳");
		// Collects ids 101 to 112 on the server, which is 12 positions.
		for (int id = 101; id <= 112; id++) AppDriver.post("/addAttention.m", AppDriver.cookie(user), "strInfoType", "Position", "lInfoId", "" + id);
		main = AppDriver.loggedInStart(user);
		final CollectionFragment collection = open(R.id.blockCollection, CollectionFragment.class);
		final ListView list = list(collection);
		AppDriver.until("the first page", () -> list.getCount() == 10);
		pullUp(collection);
		// Shows 10 rows on the first page and 12 after the next-page pull.
		AppDriver.until("the second page", () -> list.getCount() == 12);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.until("the position", () -> AppDriver.showing(main, InfoDetailFragment.class) != null);
		AppDriver.showing(main, InfoDetailFragment.class).mViewBack.performClick();
		AppDriver.until("back", () -> AppDriver.showing(main, CollectionFragment.class) != null);

		collection.getView().findViewById(R.id.viewAllCheck).performClick();
		assertTrue(collection.getStringJsonData().contains("\"lPositionId\":\"101\""));
		TextView send = (TextView) collection.getView().findViewById(R.id.txtTd);
		assertEquals("投递11", send.getText().toString());
		send.performClick();
		AppDriver.until("the resumes", () -> AppDriver.inDialog(R.id.radiolistview) != null);
		((ListView) AppDriver.inDialog(R.id.radiolistview)).performItemClick(null, 0, 0);
		AppDriver.inDialog(R.id.blockQuickSend).performClick();
		AppDriver.until("sent", () -> "投递成功".equals(AppDriver.lastMessage()));
		assertEquals(1, AppDriver.post("/getDeliRecordList.m", AppDriver.cookie(user), "nPageIndex", "1").getJSONArray("LIST").length());

		AppDriver.settle(300);
		// Long-presses the first on-screen child, and the first context menu item removes it.
		list.showContextMenuForChild(list.getChildAt(0));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppDriver.until("removed", () -> "删除成功".equals(AppDriver.lastMessage()) && list.getCount() == 10);
		// The server keeps 11, which is the 12 collected minus the removed one.
		assertEquals(11, AppDriver.post("/getAttentionList.m", AppDriver.cookie(user), "strInfoType", "Position").getJSONArray("LIST").length());
	}
}
