/*
 * Declares a service that refuses binding, since onBind returns null.
 */
package com.lanlevio.zskd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotifyService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
