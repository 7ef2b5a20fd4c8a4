/*
 * Dialog subclass whose single constructor only forwards the context and theme resource to Dialog.
 */
package com.lanlevio.zskd.widget;

import android.app.Dialog;
import android.content.Context;

public class WelcomeDetailDailog extends Dialog{
	public WelcomeDetailDailog(Context context, int theme) {
		super(context, theme);
	}
	
}
