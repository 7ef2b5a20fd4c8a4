package com.lanlevio.zskd.info.fragment;

import com.lanlevio.zskd.fragment.common.BaseFragment;

/**
 * Empty fragment that takes all its behaviour from BaseFragment.
 */
public class InformationFragment extends BaseFragment {
}
