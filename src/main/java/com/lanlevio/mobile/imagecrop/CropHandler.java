/*
 * Callbacks a crop flow uses to get its settings and report the outcome.
 */
package com.lanlevio.mobile.imagecrop;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
	CropParams getCropParams();
	Activity getContext();
	void onPhotoCropped(Uri uri);
	void onCropCancel();
	void onCropFailed(String message);
}
