package com.sysaria.android.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * The external cache dir where there is one, else the internal cache dir.
	 */
	public static File getCacheDirectory(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
