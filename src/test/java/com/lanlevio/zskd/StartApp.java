package com.lanlevio.zskd;

import com.lanlevio.zskd.activity.FragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the replacement server, then the app from its launcher through to the main
 * screen, and prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		System.out.println("server: " + AppDriver.server().baseUrl());
		FragmentMainActivity main = AppDriver.start();
		// Another 1.5 s for the main screen's loads before its texts are printed.
		AppDriver.settle(1500);
		System.out.println("screen: " + AppDriver.texts(main));
	}
}
