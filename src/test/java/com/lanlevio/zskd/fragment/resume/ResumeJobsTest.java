/*
 * Exercises the resume pages reached from the Me tab: the hub's completeness text and file count,
 * the online resume with its editors and letter preview, the photo picker flow, and file resumes
 * imported from external storage. Each test creates an account with start, which keeps the session
 * cookie so rest can read and write the same resume through the service. Tests seed data that way,
 * drive the screens, then compare the service's stored values with what was entered.
 * AppDriver.drain runs after every test.
 */
package com.lanlevio.zskd.fragment.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.me.MyFragMent;
import com.lanlevio.zskd.fragment.me.MyResumeFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest {
	/**
	 * Both are set by start and must exist before hub, show or rest are used.
	 */
	private FragmentMainActivity main;
	private String cookie;

	@After
	public void finishBackgroundWork() {
		AppDriver.drain();
	}

	private void start(String mobile, String... student) throws Exception {
		// With no student values the account gets empty school, code and name; otherwise exactly
		// three are read in the order school, code, name, and fewer would throw
		// ArrayIndexOutOfBoundsException.
		JSONObject user = student.length == 0 ? AppDriver.account(mobile, "secret", "", "", "")
				: AppDriver.account(mobile, "secret", student[0], student[1], student[2]);
		// The cookie comes from the same account the app starts with, so rest sees the resume the
		// screens edit.
		cookie = AppDriver.cookie(user);
		main = AppDriver.loggedInStart(user);
	}

	private <T extends Fragment> T show(Class<T> page) {
		AppDriver.until(page.getSimpleName(), () -> AppDriver.showing(main, page) != null);
		AppDriver.settle(100);
		return AppDriver.showing(main, page);
	}

	private MyResumeFragment hub() {
		main.findViewById(R.id.tab_me).performClick();
		AppDriver.settle(100);
		// block2 on the Me page opens the resume hub.
		AppDriver.showing(main, MyFragMent.class).getView().findViewById(R.id.block2).performClick();
		return show(MyResumeFragment.class);
	}

	private void tap(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	/** Opens the field's picker and takes what it offers first. */
	private void choose(Fragment f, int id) {
		tap(f, id);
		AppDriver.inDialog(R.id.txtSave).performClick();
	}

	private static void type(Fragment f, int id, String text) {
		((TextView) f.getView().findViewById(id)).setText(text);
	}

	private boolean shows(Fragment f, String text) {
		return AppDriver.texts(f.getView()).contains(text);
	}

	private JSONObject rest(String path, String... params) {
		try {
			// Paths are relative to /rest/v1/resume/ and params alternate name and value; the
			// payload sits under response.
			return AppDriver.post("/rest/v1/resume/" + path, cookie, params).optJSONObject("response");
		} catch (Exception e) {
			// Checked exceptions become an AssertionError, so resume, photo and fileCount need no
			// throws clause and a failed request fails the test.
			throw new AssertionError(e);
		}
	}

	private JSONObject resume() {
		return rest("getResumeInfoById").optJSONObject("cdoItem");
	}

	@Test
	public void hubShowsWhetherTheOnlineResumeIsCompleteAndHowManyFiles() throws Exception {
		start("13800090021");
		final MyResumeFragment hub = hub();
		// A new account's hub shows the not-deliverable text and zero files.
		AppDriver.until("the hub", () -> shows(hub, "不可投递，请填写必填项") && shows(hub, "0份"));
		// Section types as the tests use them: 1 base info, 2 education, 3 practice, 4 objective,
		// 5 self description. These three writes go straight to the service.
		rest("updateResumeInfo", "type", "1", "strBaseInfo",
				"{\"strUserName\":\"陈晨\",\"strMobile\":\"13800090021\",\"strEmail\":\"cc@example.com\"}");
		rest("updateResumeInfo", "type", "2", "index", "0", "strEducationExp", "{\"xxmc\":\"江宁理工大学\"}");
		rest("updateResumeInfo", "type", "4", "strObjective", "{\"qwzw\":\"机械设计\"}");
		// The hub is left and reopened; the complete state is expected only on the fresh hub.
		hub.mViewBack.performClick();
		final MyResumeFragment again = hub();
		AppDriver.until("complete", () -> shows(again, "信息完整，可投递"));
	}

	@Test
	public void onlineResumeShowsItsSectionsAndEachEditorSavesIntoIt() throws Exception {
		start("13800090022", "江宁理工大学", "2024100301", "陈晨");
		// Practice and self description are seeded through the service so the online resume shows
		// them when it first opens.
		rest("updateResumeInfo", "type", "3", "index", "0", "strPracticeExp",
				"{\"gsmc\":\"云帆科技\",\"zw\":\"实习生\",\"cxsj\":\"3个月\",\"sxms\":\"\"}");
		rest("updateResumeInfo", "type", "5", "strSelfDescription", "踏实肯干");
		tap(hub(), R.id.block0);
		final OnLineResumenFragment online = show(OnLineResumenFragment.class);
		// The account's mobile appears without being typed anywhere.
		AppDriver.until("the sections", () -> shows(online, "踏实肯干") && shows(online, "云帆科技") && shows(online, "13800090022"));
		tap(online, R.id.viewOpenLetter);
		assertEquals(View.VISIBLE, online.getView().findViewById(R.id.viewLetter).getVisibility());
		final WebView letter = (WebView) online.getView().findViewById(R.id.webview);
		// The letter is filled by a javascript:loadData call whose argument is the resume JSON;
		// the asset page must define loadData for that call to have a target.
		AppDriver.until("the letter filled", () -> Shadows.shadowOf(letter).getLastLoadedUrl().startsWith("javascript:loadData({"));
		assertTrue(Shadows.shadowOf(letter).getLastLoadedUrl().contains("\"strUserName\":\"陈晨\""));
		assertTrue(new String(main.getAssets().open("myresume.html").readAllBytes(), "UTF-8").contains("function loadData("));

		tap(online, R.id.viewEditInfo);
		InfoEditFragment info = show(InfoEditFragment.class);
		type(info, R.id.edtName, "陈晨");
		// choose takes each picker's first offer, so the stored values checked at the end are
		// those defaults.
		choose(info, R.id.edtSex);
		choose(info, R.id.edtBirthday);
		type(info, R.id.edtMobile, "13800090022");
		type(info, R.id.edtEmail, "cc@example.com");
		tap(info, R.id.viewSave);
		// Each editor's save must return to the online resume and show the new value there, so
		// both the page and the text are checked.
		AppDriver.until("the base info", () -> AppDriver.showing(main, OnLineResumenFragment.class) != null && shows(online, "cc@example.com"));

		tap(online, R.id.viewIntentFirst);
		IntentEditFragment intent = show(IntentEditFragment.class);
		type(intent, R.id.edtJob, "机械设计");
		choose(intent, R.id.edtNature);
		type(intent, R.id.edtCity, "南京");
		tap(intent, R.id.viewSave);
		AppDriver.until("the intent", () -> AppDriver.showing(main, OnLineResumenFragment.class) != null && shows(online, "机械设计"));

		tap(online, R.id.viewEduFirst);
		EduEditFragment edu = show(EduEditFragment.class);
		type(edu, R.id.edtSchool, "江宁理工大学");
		type(edu, R.id.edtProfessional, "机械工程");
		choose(edu, R.id.edtSchoolYear);
		choose(edu, R.id.edtGraduation);
		choose(edu, R.id.edtDegree);
		tap(edu, R.id.viewSave);
		AppDriver.until("the education", () -> AppDriver.showing(main, OnLineResumenFragment.class) != null && shows(online, "江宁理工大学"));

		tap(online, R.id.viewEditDesc);
		DescEditFragment desc = show(DescEditFragment.class);
		type(desc, R.id.feedBack, "踏实肯干，乐于学习");
		tap(desc, R.id.viewSave);
		AppDriver.until("the description", () -> AppDriver.showing(main, OnLineResumenFragment.class) != null && shows(online, "踏实肯干，乐于学习"));

		// Read back from the service: the default sex is stored as "1", the typed city as qwcs,
		// and the default nature and degree as the strings asserted.
		JSONObject saved = resume();
		assertEquals("cc@example.com", saved.getJSONObject("strBaseInfo").getString("strEmail"));
		assertEquals("1", saved.getJSONObject("strBaseInfo").getString("nSex"));
		assertEquals("南京", saved.getJSONObject("strObjective").getString("qwcs"));
		assertEquals("全职", saved.getJSONObject("strObjective").getString("qwzwxz"));
		assertEquals("专科", saved.getJSONArray("strEducationExp").getJSONObject(0).getString("xl"));
	}

	private static java.io.File image(String path) throws Exception {
		java.io.File f = new java.io.File(path);
		// Parent folders are created first; the content is a real 100×140 PNG, also under a .pdf
		// name, where the test relies only on the file name.
		f.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(100, 140, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private Intent pick(OnLineResumenFragment online, int source) {
		tap(online, R.id.viewPhoto);
		// source is the dialog item index: 0 starts the gallery (ACTION_GET_CONTENT) and 1 the
		// camera (ACTION_IMAGE_CAPTURE), as asserted below.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// Returns the intent the app started for a result, so the test can answer it with
		// receiveResult.
		return Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void resumePhotoFromTheGalleryOrTheCameraIsCroppedUploadedAndSaved() throws Exception {
		start("13800090023");
		tap(hub(), R.id.block0);
		OnLineResumenFragment online = show(OnLineResumenFragment.class);
		Intent gallery = pick(online, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		java.io.File picked = image(Environment.getExternalStorageDirectory() + "/DCIM/me.png");
		Shadows.shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppDriver.until("the photo saved", () -> !photo().isEmpty());
		String first = photo();
		// The saved photo is an address on the test server's /files/img/ path, showing it was
		// uploaded rather than saved as a local path.
		assertTrue(first, first.startsWith(AppDriver.server().baseUrl() + "/files/img/"));

		Intent camera = pick(online, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answer carries no data; the image is written to the EXTRA_OUTPUT path the app
		// chose, where the app reads it.
		image(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The second upload must replace the first address.
		AppDriver.until("the new photo saved", () -> !photo().equals(first) && !photo().isEmpty());
	}

	private String photo() {
		return resume().optString("strPhoto");
	}

	@Test
	public void fileResumesAreImportedUpToFiveListedWithTheMailboxAndDeletedByALongPress() throws Exception {
		start("13800090024");
		image(Environment.getExternalStorageDirectory() + "/简历.pdf");
		tap(hub(), R.id.block1);
		final FjResumeFragment files = show(FjResumeFragment.class);
		// The files page shows a mailbox address built from the account's mobile.
		assertTrue(shows(files, "13800090024@resume-mail.example"));
		tap(files, R.id.btnImport);
		FileExplorerFragment explorer = show(FileExplorerFragment.class);
		ListView found = (ListView) explorer.getView().findViewById(R.id.listview);
		assertEquals("简历.pdf", found.getAdapter().getItem(0).toString());
		final ListView list = ((PullToRefreshListView) files.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Each tap on the same file uploads another copy; after tap n the list holds n entries and
		// the success message shows.
		for (int n = 1; n <= 5; n++) {
			final int count = n;
			found.performItemClick(null, 0, 0);
			AppDriver.until("upload " + n, () -> list.getCount() == count && "简历上传成功".equals(AppDriver.lastMessage()));
		}
		// A sixth upload is refused with the limit message, and the list stays at five.
		found.performItemClick(null, 0, 0);
		AppDriver.until("the limit", () -> "上传失败,简历数量不能超过五份".equals(AppDriver.lastMessage()));
		explorer.getView().findViewById(R.id.imgBack).performClick();
		AppDriver.until("five listed", () -> AppDriver.showing(main, FjResumeFragment.class) != null && shows(files, "简历.pdf"));
		assertEquals(5, list.getCount());
		// Opens the first row's context menu; its first item deletes the file.
		list.showContextMenuForChild(list.getChildAt(0));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppDriver.until("one deleted", () -> list.getCount() == 4);
		// The deletion is checked in the service as well as on screen.
		assertEquals(4, fileCount());
		files.mViewBack.performClick();
		final MyResumeFragment hub = show(MyResumeFragment.class);
		// Going back, the hub shows the new count of four.
		AppDriver.until("the count in the hub", () -> shows(hub, "4份"));
	}

	private int fileCount() {
		// The service list for nType 1 is the one compared with the files page.
		return rest("getMyResumeList", "nType", "1").optJSONArray("cdoList").length();
	}
}
