/*
 * One touch: pointer id, action code and integer position.
 */
package com.sysaria.android.util;

public class TouchInfo {
	public int pid;
	public int action;
	public int x;
	public int y;
}
