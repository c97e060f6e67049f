/*
 * A plain holder of a title and a message, both public.
 */
package com.sysaria.android;

public class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
