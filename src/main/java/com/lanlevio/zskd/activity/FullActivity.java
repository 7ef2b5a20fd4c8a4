/*
 * Hosts a fragment screen: on creation it sets its layout and adds its own content fragment into
 * the header container through a transaction kept on the back stack.
 */
package com.lanlevio.zskd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.c.ContentFragment;
import com.lanlevio.zskd.c.DataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FullActivity extends FragmentActivity {

	DataStore dataStore = new DataStore();
	ContentFragment contentFragment = new ContentFragment();

	public List items = new ArrayList();
	public HashMap itemMap = new HashMap();

	private FullActivity instance = null;

	/**
	 * Adds the contentFragment field to the f_header container and shows the given fragment;
	 * addToBackStack lets Back undo both together.
	 */
	public void showFragment(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.f_header, this.contentFragment);
		ft.show(f);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (instance == null) {
			instance = this;
		}

		// The layout is set first so the container exists when the committed transaction runs.
		setContentView(R.layout.full);
		showFragment(contentFragment);
	}
}
