package com.lanlevio.zskd.c;

import android.support.v4.app.Fragment;

/**
 * 头部内容页面：FullActivity 放进 R.id.f_header 的页面
 */
public class ContentFragment extends Fragment {

	public ContentFragment() {
	}
}
