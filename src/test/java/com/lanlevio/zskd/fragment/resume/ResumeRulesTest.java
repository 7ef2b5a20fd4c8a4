/*
 * Checks rules spanning the Me and resume pages: which Me entries demand an account, which files
 * the file explorer offers, and how the education and practice editors add, replace and remove
 * entries by index. Each test starts the activity itself, logged out or with
 * AppDriver.loggedInStart, and reaches pages through me and show. Resume data is seeded and read
 * back through the service with the account's cookie, so editor effects are checked against stored
 * lists. fill and delete drive one editor through save or delete and wait for it to close before
 * the next step.
 */
package com.lanlevio.zskd.fragment.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.login.LoginFragment;
import com.lanlevio.zskd.fragment.me.CollectionFragment;
import com.lanlevio.zskd.fragment.me.MyFbFragment;
import com.lanlevio.zskd.fragment.me.MyFragMent;
import com.lanlevio.zskd.fragment.me.MyResumeFragment;
import com.lanlevio.zskd.fragment.me.SystemNoticeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResumeRulesTest {
	/**
	 * Set by each test before me or show is used.
	 */
	private FragmentMainActivity main;

	@After
	public void finishBackgroundWork() {
		AppDriver.drain();
	}

	private <T extends Fragment> T show(Class<T> page) {
		AppDriver.until(page.getSimpleName(), () -> AppDriver.showing(main, page) != null);
		AppDriver.settle(100);
		return AppDriver.showing(main, page);
	}

	private MyFragMent me() {
		main.findViewById(R.id.tab_me).performClick();
		AppDriver.settle(100);
		return AppDriver.showing(main, MyFragMent.class);
	}

	@Test
	public void meBlocksThatNeedAnAccountPromptToLogInAndTheOthersOpen() {
		main = AppDriver.start();
		// Logged out, each of these three blocks raises the login prompt; cancelling must leave
		// the Me page showing.
		for (int block : new int[] { R.id.block1, R.id.block3, R.id.block4 }) {
			me().getView().findViewById(block).performClick();
			AppDriver.settle(200);
			assertEquals("您需要登录可以继续操作", ((TextView) AppDriver.inDialog(R.id.txtTip)).getText().toString());
			AppDriver.inDialog(R.id.btnCancel).performClick();
			assertNotNull(AppDriver.showing(main, MyFragMent.class));
		}
		// block1 again, this time following the prompt to the login screen and backing out, still
		// logged out.
		me().getView().findViewById(R.id.block1).performClick();
		AppDriver.inDialog(R.id.btnToLogin).performClick();
		show(LoginFragment.class).mViewBack.performClick();
		// These four open without an account; the two arrays are matched by index and must stay in
		// the same order.
		int[] open = { R.id.block2, R.id.block5, R.id.block6, R.id.blockCollection };
		List<Class<? extends Fragment>> pages = Arrays.asList(MyResumeFragment.class, SystemNoticeFragment.class, MyFbFragment.class, CollectionFragment.class);
		for (int i = 0; i < open.length; i++) {
			me().getView().findViewById(open[i]).performClick();
			AppDriver.settle(200);
			// No login prompt may appear for these blocks.
			assertNull(AppDriver.inDialog(R.id.btnToLogin));
			((com.lanlevio.zskd.fragment.common.BaseFragment) show(pages.get(i))).mViewBack.performClick();
		}
	}

	@Test
	public void fileExplorerOffersFoldersAndOnlyDocDocxAndPdfFiles() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Files are written before the app starts, with one byte each; the list checks only names.
		// The set covers an upper-case extension, other types, a dot-file, no extension and a file
		// inside a folder.
		new File(root, "资料").mkdirs();
		for (String name : new String[] { "a.doc", "b.DOCX", "c.pdf", "d.txt", "e.png", ".f.pdf", "g", "资料/h.pdf" })
			java.nio.file.Files.write(new File(root, name).toPath(), new byte[] { 1 });
		JSONObject user = AppDriver.account("13800090031", "secret", "", "", "");
		main = AppDriver.loggedInStart(user);
		me().getView().findViewById(R.id.block2).performClick();
		show(MyResumeFragment.class).getView().findViewById(R.id.block1).performClick();
		show(FjResumeFragment.class).getView().findViewById(R.id.btnImport).performClick();
		ListView files = (ListView) show(FileExplorerFragment.class).getView().findViewById(R.id.listview);
		// Only the folder and the doc, docx (in any case) and pdf files are offered; the dot-file,
		// txt, png and extensionless file are left out.
		assertEquals(Arrays.asList("a.doc", "b.DOCX", "c.pdf", "资料"), sorted(files));
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (files.getAdapter().getItem(i).toString().equals("资料")) files.performItemClick(null, i, i);
		// Inside the folder the list holds its pdf plus an entry for going up a level.
		assertEquals(Arrays.asList("h.pdf", "返回上一级"), sorted(files));
	}

	private static List<String> sorted(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i).toString());
		// Natural String order compares UTF-16 code units, so Chinese names sort after ASCII ones:
		// a.doc, b.DOCX, c.pdf, then the folder; likewise h.pdf comes before the up entry.
		java.util.Collections.sort(out);
		return out;
	}

	@Test
	public void educationAndPracticeEditorsAppendAtTheEndReplaceAtTheirIndexAndDeleteByIndex() throws Exception {
		JSONObject user = AppDriver.account("13800090032", "secret", "", "", "");
		String cookie = AppDriver.cookie(user);
		// One education and one practice entry are seeded at index 0 before the app starts, so
		// each list begins with one item.
		AppDriver.post("/rest/v1/resume/updateResumeInfo", cookie, "type", "2", "index", "0", "strEducationExp",
				"{\"xxmc\":\"一中\",\"zy\":\"理科\",\"rxnf\":\"2017年9月\",\"bynf\":\"2020年6月\",\"xl\":\"专科\",\"bcsm\":\"\"}");
		AppDriver.post("/rest/v1/resume/updateResumeInfo", cookie, "type", "3", "index", "0", "strPracticeExp",
				"{\"gsmc\":\"甲公司\",\"zw\":\"实习\",\"cxsj\":\"1个月\",\"sxms\":\"\"}");
		main = AppDriver.loggedInStart(user);
		me().getView().findViewById(R.id.block2).performClick();
		show(MyResumeFragment.class).getView().findViewById(R.id.block0).performClick();
		OnLineResumenFragment online = show(OnLineResumenFragment.class);
		AppDriver.until("the resume", () -> AppDriver.texts(online.getView()).contains("一中"));

		online.getView().findViewById(R.id.viewEditEdu).performClick();
		EduListFragment edus = show(EduListFragment.class);
		edus.getView().findViewById(R.id.viewAddEdu).performClick();
		// Adding appends: the new school follows the seeded one instead of taking index 0.
		fill(show(EduEditFragment.class), R.id.edtSchool, "江宁理工大学", R.id.edtSchoolYear, R.id.edtGraduation, R.id.edtDegree);
		assertEquals(Arrays.asList("一中", "江宁理工大学"), names(cookie, "strEducationExp", "xxmc"));
		ListView list = (ListView) show(EduListFragment.class).getView().findViewById(R.id.listView0);
		list.performItemClick(null, 0, 0);
		// Tapping row 0 edits that entry in place; its stored professional text is kept because
		// fill only fills empty fields.
		fill(show(EduEditFragment.class), R.id.edtSchool, "二中");
		assertEquals(Arrays.asList("二中", "江宁理工大学"), names(cookie, "strEducationExp", "xxmc"));
		list.performItemClick(null, 0, 0);
		// Deleting row 0 removes it by index, leaving the added school alone.
		delete(show(EduEditFragment.class));
		assertEquals(Arrays.asList("江宁理工大学"), names(cookie, "strEducationExp", "xxmc"));
		edus.mViewBack.performClick();

		show(OnLineResumenFragment.class).getView().findViewById(R.id.viewEditPractice).performClick();
		PracticeListFragment practices = show(PracticeListFragment.class);
		practices.getView().findViewById(R.id.viewAddPractice).performClick();
		// Adding gives two practices; row 1 is the added one and is replaced, then deleting row 0
		// leaves only the replacement.
		fill(show(PracticeEditFragment.class), R.id.edtCompany, "乙公司", R.id.edtYear);
		ListView plist = (ListView) show(PracticeListFragment.class).getView().findViewById(R.id.listView1);
		plist.performItemClick(null, 1, 1);
		fill(show(PracticeEditFragment.class), R.id.edtCompany, "丙公司");
		assertEquals(Arrays.asList("甲公司", "丙公司"), names(cookie, "strPracticeExp", "gsmc"));
		plist.performItemClick(null, 0, 0);
		delete(show(PracticeEditFragment.class));
		assertEquals(Arrays.asList("丙公司"), names(cookie, "strPracticeExp", "gsmc"));
	}

	/** Types the first field, fills the other texts of a new entry and picks each picker's default, then saves. */
	private void fill(Fragment editor, int field, String text, int... pickers) {
		((TextView) editor.getView().findViewById(field)).setText(text);
		// edtProfessional belongs to the education editor and edtPosition to the practice editor;
		// a view the current editor lacks is skipped, and only empty fields get the filler text.
		for (int id : new int[] { R.id.edtProfessional, R.id.edtPosition }) {
			TextView t = (TextView) editor.getView().findViewById(id);
			if (t != null && t.getText().length() == 0) t.setText("助理");
		}
		for (int picker : pickers) {
			editor.getView().findViewById(picker).performClick();
			AppDriver.inDialog(R.id.txtSave).performClick();
		}
		editor.getView().findViewById(R.id.viewSave).performClick();
		// Done once the editor is hidden or no longer showing.
		AppDriver.until("saved", () -> !editor.isVisible() || AppDriver.showing(main, editor.getClass()) == null);
	}

	private void delete(Fragment editor) {
		editor.getView().findViewById(R.id.btnDelete).performClick();
		// btnToBack confirms the deletion.
		AppDriver.inDialog(R.id.btnToBack).performClick();
		AppDriver.until("deleted", () -> AppDriver.showing(main, editor.getClass()) == null);
	}

	private static List<String> names(String cookie, String section, String field) throws Exception {
		// Values come straight from the stored section in stored order, so index effects of add,
		// replace and delete show directly.
		JSONArray list = AppDriver.post("/rest/v1/resume/getResumeInfoById", cookie).getJSONObject("response").getJSONObject("cdoItem").getJSONArray(section);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) out.add(list.getJSONObject(i).getString(field));
		return out;
	}
}
