package com.sysaria.android;

import java.nio.charset.StandardCharsets;

public class HexString {

	/**
	 * Turns a hex string, two hex digits a byte, back into its UTF-8 text.
	 */
	public static String Asc2Bin(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
