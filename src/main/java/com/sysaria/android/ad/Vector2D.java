/*
 * A mutable integer x, y pair, set together through Set.
 */
package com.sysaria.android.ad;

public class Vector2D {
	public int x;
	public int y;

	public void Set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
