/*
 * ImageView subclass that adds no behavior of its own; each of its three constructors passes its
 * arguments straight to the matching ImageView constructor.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageView4Listview extends ImageView{
	
	public ImageView4Listview(Context context) {
		super(context);
	}

	public ImageView4Listview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView4Listview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
}
