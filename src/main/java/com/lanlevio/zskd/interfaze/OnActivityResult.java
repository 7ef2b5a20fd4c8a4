/*
 * Callback that forwards an activity result's request code, result code and Intent.
 */
package com.lanlevio.zskd.interfaze;

import android.content.Intent;

public interface OnActivityResult {
	public void onActivityResult2(int requestCode,int resultCode,Intent data);
}
