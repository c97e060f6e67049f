package com.sysaria.android;

/**
 * Keeps the activity's layout, where web views are added over the game.
 */
public class Triniti2DWebViewHelper {
	private final ResizeLayout mLayout;

	public Triniti2DWebViewHelper(ResizeLayout layout) {
		mLayout = layout;
	}
}
