/*
 * Mounts an OBB file through StorageManager and reports the outcome to an ObbListener. A missing
 * file calls onFilesNotFound at once, before any mount is tried; otherwise the storage callback
 * calls onMountSuccess for a mounted or already-mounted state.
 */
package com.sysaria.android;

import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;

/**
 * Mounts the game's expansion file (OBB) and tells the listener how it went.
 */
public class ObbExpansionsManager {

	public interface ObbListener {
		void onMountSuccess();

		void onFilesNotFound();
	}

	private final Context context;
	private final ObbListener listener;

	public ObbExpansionsManager(Context context, ObbListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void mount(String obbPath) {
		if (!new File(obbPath).exists()) {
			listener.onFilesNotFound();
			return;
		}
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		storageManager.mountObb(obbPath, null, new OnObbStateChangeListener() {
			@Override
			public void onObbStateChange(String path, int state) {
				Log.d("OBBS", "obb state " + state + " " + path);
				// Other states, such as mount errors, are only logged and reach neither listener
				// method.
				if (state == MOUNTED || state == ERROR_ALREADY_MOUNTED) {
					listener.onMountSuccess();
				}
			}
		});
	}
}
