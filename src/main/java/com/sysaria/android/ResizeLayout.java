package com.sysaria.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The activity's root layout: the GL view, the splash and the web views stack in it.
 */
public class ResizeLayout extends FrameLayout {

	public ResizeLayout(Context context) {
		super(context);
	}
}
