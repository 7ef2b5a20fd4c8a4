/*
 * Handles a click by dismissing the register fragment's dialog, then asks the main activity to
 * show that fragment's back fragment in its place.
 */
package com.lanlevio.zskd.fragment.login;

import android.view.View;

import com.lanlevio.zskd.activity.FragmentMainActivity;

class DialogBackClickListener implements View.OnClickListener {
    final RegisterFragment fragment;

    DialogBackClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        FragmentMainActivity.getInstance().showPage2Fragment(fragment.getBackFragment(), fragment);
    }
}
