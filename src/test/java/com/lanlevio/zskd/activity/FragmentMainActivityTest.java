/*
 * Checks that a later start reaches the main screen with the home fragment showing and the four
 * tab labels on screen. It then taps each tab in turn and asserts that only that tab's root
 * fragment is showing while the other three are not.
 */
package com.lanlevio.zskd.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.lanlevio.zskd.AppDriver;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.fragment.info.RecruitFragment;
import com.lanlevio.zskd.fragment.me.MyFragMent;
import com.lanlevio.zskd.fragment.schedule.ScheduleFragment;
import com.lanlevio.zskd.fragment.welcome.fragment.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainActivityTest {

	@Test
	public void startReachesTheMainScreenAndEachTabShowsItsRoot() {
		FragmentMainActivity main = AppDriver.start();
		assertNotNull(AppDriver.showing(main, WelcomeFragment.class));
		assertTrue(AppDriver.texts(main).containsAll(java.util.Arrays.asList("首页", "招聘", "日程", "我的")));

		tap(main, R.id.tab_recruit, RecruitFragment.class);
		tap(main, R.id.tab_schedule, ScheduleFragment.class);
		tap(main, R.id.tab_me, MyFragMent.class);
		tap(main, R.id.tab_home, WelcomeFragment.class);
	}

	private void tap(FragmentMainActivity main, int tab, final Class<? extends Fragment> root) {
		main.findViewById(tab).performClick();
		AppDriver.settle(200);
		// showing() returns null for a fragment that is hidden, not added or without a view, so a
		// null here means the fragment is not on screen, even if the FragmentManager still holds
		// it.
		assertNotNull(root.getSimpleName() + " shown", AppDriver.showing(main, root));
		for (Class<? extends Fragment> other : java.util.Arrays.asList(WelcomeFragment.class, RecruitFragment.class, ScheduleFragment.class, MyFragMent.class)) {
			if (other != root) assertTrue(other.getSimpleName() + " hidden", AppDriver.showing(main, other) == null);
		}
	}
}
