/*
 * Runs the main screen: four tab pages share page1_container under a radio tab bar, and
 * full-screen pages share page2_container above them. Switching between pages hides and shows
 * fragments that stay added rather than replacing them. Fragments reach the activity through the
 * static instance and call showPage1Fragment, showPage2Fragment and showPage2BackFragment, which
 * hand off to one another depending on whether the target is one of the four tabs. mCurPage2
 * records the visible full-screen page and is cleared when a tab is shown. The back key and push
 * intents use the same calls.
 */
package com.lanlevio.zskd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.fragment.common.GuideFragment;
import com.lanlevio.zskd.fragment.info.RecruitFragment;
import com.lanlevio.zskd.fragment.me.MyFragMent;
import com.lanlevio.zskd.fragment.schedule.ScheduleFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.BannerDetailFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;
import com.lanlevio.zskd.interfaze.OnActivityResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部四个标签页（page1），其上全屏显示的各个页面（page2）
 */
public class FragmentMainActivity extends FragmentActivity {
	/**
	 * Set in onCreate and returned by getInstance; null until the activity is first created.
	 */
	private static FragmentMainActivity sInstance = null;

	/**
	 * Radio button ids in the same order as mTabs, so an index from indexOf picks the matching
	 * button.
	 */
	private final int[] TAB_IDS = { R.id.tab_home, R.id.tab_recruit, R.id.tab_schedule, R.id.tab_me };
	/**
	 * The four root pages; a fragment counts as a tab only if it is one of these exact instances.
	 */
	private final Fragment[] mTabs = new Fragment[4];
	/**
	 * Full-screen pages registered through addPage2Fragment, kept so showPage1Fragment can hide
	 * whichever are visible.
	 */
	private final List<Fragment> mPage2 = new ArrayList<Fragment>();
	private WelcomeFragment mWelcome = null;
	private Fragment mCurPage2 = null;
	private OnActivityResult mResultCallback = null;
	private RadioGroup mTabBar = null;
	/**
	 * True while showPage1Fragment checks a radio button itself, so the change listener does not
	 * call showPage1Fragment a second time.
	 */
	private boolean mSelectingTab = false;

	public static FragmentMainActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面都保存在成员变量中，不从保存状态中恢复
		super.onCreate(null);
		sInstance = this;
		setContentView(R.layout.activity_fragment_main);
		mTabBar = (RadioGroup) findViewById(R.id.tab_bar);
		// The welcome page is tab 0 and the fallback whenever a null root is shown.
		mTabs[0] = mWelcome = new WelcomeFragment();
		mTabs[1] = new RecruitFragment();
		mTabs[2] = new ScheduleFragment();
		mTabs[3] = new MyFragMent();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// Each tab is added hidden in one transaction; showPage1Fragment later shows exactly one
		// of them.
		for (Fragment f : mTabs) {
			t.add(R.id.page1_container, f).hide(f);
		}
		t.commit();
		mTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// While a tab is being checked programmatically, the !mSelectingTab test ends the
				// loop before any match; otherwise the checked id selects the tab at the same
				// index.
				for (int i = 0; !mSelectingTab && i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) showPage1Fragment(mTabs[i]);
				}
			}
		});
		// Guide mode: the guide takes the full-screen container, the tab bar is hidden, no tab is
		// shown and push extras are not handled; showMain ends this mode.
		if (getIntent().getBooleanExtra("bShowGuide", false)) {
			GuideFragment guide = new GuideFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.page2_container, guide).commit();
			mTabBar.setVisibility(View.GONE);
		} else {
			showPage1Fragment(mWelcome);
			// Posting runs handlePush on a later turn of the main thread instead of inside
			// onCreate.
			mTabBar.post(new Runnable() {
				@Override
				public void run() {
					handlePush(getIntent());
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is handled directly; getIntent() keeps returning the one that started the
		// activity.
		handlePush(intent);
	}

	/** 加入一个全屏页面，先隐藏 */
	public void addPage2Fragment(Fragment f) {
		// Ignores null and pages already registered (Fragment equality is identity), so a page is
		// added to the container once.
		if (f == null || mPage2.contains(f)) return;
		mPage2.add(f);
		getSupportFragmentManager().beginTransaction().add(R.id.page2_container, f).hide(f).commit();
	}

	/**
	 * Shows a full-screen page, hiding toHide and the previous current page in the same
	 * transaction but never the page being shown: with A current, showPage2Fragment(B, C) hides C
	 * and A and shows B. A tab passed here goes to showPage1Fragment instead.
	 */
	public void showPage2Fragment(Fragment toShow, Fragment toHide) {
		if (toShow == null) return;
		if (isTab(toShow)) {
			showPage1Fragment(toShow);
			return;
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (toHide != null && toHide != toShow) t.hide(toHide);
		if (mCurPage2 != null && mCurPage2 != toShow && mCurPage2 != toHide) t.hide(mCurPage2);
		t.show(toShow).commit();
		mCurPage2 = toShow;
		mTabBar.setVisibility(View.GONE);
	}

	/**
	 * A null or tab target goes through showPage1Fragment, where null becomes the welcome tab; any
	 * other target is shown with the current page hidden.
	 */
	public void showPage2BackFragment(Fragment back, Fragment current) {
		if (back == null || isTab(back)) {
			showPage1Fragment(back);
			return;
		}
		showPage2Fragment(back, current);
	}

	/**
	 * Shows a tab: null means welcome and a non-tab root is redirected to showPage2Fragment.
	 * Visible full-screen pages and the other tabs are hidden, mCurPage2 is cleared and the tab
	 * bar is shown with the matching button checked.
	 */
	public void showPage1Fragment(Fragment root) {
		if (root == null) root = mWelcome;
		if (!isTab(root)) {
			showPage2Fragment(root, mCurPage2);
			return;
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mPage2) {
			// && binds tighter than ||, so a page is hidden if it is added and not hidden, or if
			// it is the current page whatever its flags say.
			if (f.isAdded() && !f.isHidden() || f == mCurPage2) t.hide(f);
		}
		for (Fragment f : mTabs) {
			if (f != root) t.hide(f);
		}
		t.show(root).commit();
		mCurPage2 = null;
		mTabBar.setVisibility(View.VISIBLE);
		// Bracketing check() with the flag keeps the listener from reacting to this programmatic
		// change.
		mSelectingTab = true;
		mTabBar.check(TAB_IDS[indexOf(root)]);
		mSelectingTab = false;
	}

	public void showWelcome() {
		showPage1Fragment(mWelcome);
	}

	public WelcomeFragment getWelcomeFragment() {
		return mWelcome;
	}

	public void hideGuide(GuideFragment guide) {
		// The guide is removed rather than hidden; null is ignored.
		if (guide != null) getSupportFragmentManager().beginTransaction().remove(guide).commit();
	}

	public void showMain(GuideFragment guide) {
		hideGuide(guide);
		showPage1Fragment(mWelcome);
	}

	public void registerAcitivyResultInterface(OnActivityResult callback) {
		mResultCallback = callback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the single registered callback after the superclass has handled
		// them.
		if (mResultCallback != null) mResultCallback.onActivityResult2(requestCode, resultCode, data);
	}

	/** 返回键：与各页面自己的返回按钮一致 */
	@Override
	public void onBackPressed() {
		// Applies only when a BaseFragment is the current full-screen page; with a tab showing,
		// mCurPage2 is null and default handling runs. A page with no back target moves the task
		// to the background; z-index 2 pages go back through showPage2BackFragment, others through
		// showPage1Fragment.
		if (mCurPage2 instanceof BaseFragment) {
			BaseFragment page = (BaseFragment) mCurPage2;
			Fragment back = page.getBackFragment();
			if (back == null) {
				moveTaskToBack(true);
			} else if (page.getZIndex() == 2) {
				showPage2BackFragment(back, page);
			} else {
				showPage1Fragment(back);
			}
			return;
		}
		super.onBackPressed();
	}

	/** 由推送消息进入时显示对应的详情页面 */
	private void handlePush(Intent intent) {
		// "consultDetail" builds a new detail page that uses the URL extra as both its url and its
		// shared url, adds it and shows it over welcome; z-index 1 makes the back key return to
		// welcome through showPage1Fragment. "infoDetail" and "inquiryDetail" with an lId go to
		// the welcome page; other types do nothing.
		String type = intent.getStringExtra("type");
		if ("consultDetail".equals(type)) {
			BannerDetailFragment detail = new BannerDetailFragment();
			Bundle args = new Bundle();
			args.putString("strUrl", intent.getStringExtra("URL"));
			args.putString("strSharedUrl", intent.getStringExtra("URL"));
			args.putString("strTitle", intent.getStringExtra("strTitle"));
			args.putString("strText", intent.getStringExtra("strContent"));
			detail.setArguments(args);
			detail.setBackFragment(mWelcome);
			detail.setZIndex(1);
			addPage2Fragment(detail);
			showPage2Fragment(detail, mWelcome);
		} else if (("infoDetail".equals(type) || "inquiryDetail".equals(type)) && intent.getStringExtra("lId") != null) {
			mWelcome.showDetailById(intent.getStringExtra("lId"));
		}
	}

	private boolean isTab(Fragment f) {
		return indexOf(f) >= 0;
	}

	/**
	 * Identity search; returns -1 for null and for a fragment that is not a tab.
	 */
	private int indexOf(Fragment f) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == f) return i;
		}
		return -1;
	}
}
