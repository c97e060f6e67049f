/*
 * Holds app-wide strings: the billing key and the texts for the quit dialog and the permission
 * prompts. Only IAB_KEY is final; any code can reassign the other fields before they are shown.
 */
package com.sysaria.android.util;

public class IapConfig {

	public final static String IAB_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/////////////////////////////////////配置退出时对话框内容
	public static String message = "Do you really want to quit the game?";
	public static String buttonText_OK = "OK";
	public static String buttonText_Cancel = "Canncel";
	public static String title = "System Notice";
	public static String retry = "Retry";
	///////////////////////////////////////
	public static String messageStorage = "Game uses memory space permission to read and save SD card source files so as to ensure smooth running of this application.\r\n" +
			"Please open the Permission in the system settings-app- Mini Warriors Three Kingdoms -Permission to log in the game.";
	/**
	 * Each permission message joins a reason and a settings instruction with a CRLF line break.
	 */
	public static String messagePhone = "Game uses phone permission to obtain Device ID so as to ensure it could link your game account. Game doesn't call other number or end up call.\r\n" +
			"Please open the Permission in the system settings-app- Mini Warriors Three Kingdoms -Permission to log in the game.";

}
