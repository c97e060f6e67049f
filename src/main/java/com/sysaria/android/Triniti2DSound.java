/*
 * Plays short effects on a SoundPool of at most eight streams, built lazily on first preload.
 * preloadEffect caches one sound id per path in mSoundIds and returns -1 on failure, which
 * playEffect passes on. Each stream that playEffect starts is kept in mStreams so that later
 * volume and speed changes reach it, until stopEffect or end drops it. end releases the pool and
 * clears both tables, and the next preload builds a fresh pool.
 */
package com.sysaria.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

// Sound effects of the engine, on a SoundPool. A path is an asset path, or a file path when it
// starts with "/".
public class Triniti2DSound {
	private static final String TAG = "Triniti2DSound";

	private final Context mContext;
	private SoundPool mSoundPool;
	private final HashMap<String, Integer> mSoundIds = new HashMap<>();
	// the streams started and not stopped, which take volume and speed changes
	private final ArrayList<Integer> mStreams = new ArrayList<>();
	private float mVolume = 1.0f;
	private float mSpeed = 1.0f;

	public Triniti2DSound(Context context) {
		mContext = context;
	}

	public synchronized int preloadEffect(String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId != null)
			return soundId;
		if (mSoundPool == null) {
			mSoundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		}
		int id = 0;
		try {
			if (path.startsWith("/")) {
				id = mSoundPool.load(path, 1);
			} else {
				try (AssetFileDescriptor afd = mContext.getAssets().openFd(path)) {
					id = mSoundPool.load(afd, 1);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot load sound " + path + ": " + e);
		}
		// An exception leaves id at 0, so it ends here like a zero id; nothing is cached, and a
		// later call tries the path again.
		if (id == 0) {
			Log.e(TAG, "cannot load sound " + path);
			return -1;
		}
		mSoundIds.put(path, id);
		return id;
	}

	public synchronized int playEffect(String path, boolean isLoop) {
		int soundId = preloadEffect(path);
		if (soundId == -1)
			return -1;
		// Priority is 1, and a loop count of -1 repeats forever while 0 plays once; volume and
		// rate come from the current mVolume and mSpeed.
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, mSpeed);
		if (streamId == 0) {
			Log.e(TAG, "cannot play sound " + path);
			return -1;
		}
		mStreams.add(streamId);
		return streamId;
	}

	public synchronized void pauseEffect(int streamId) {
		if (mSoundPool != null)
			mSoundPool.pause(streamId);
	}

	public synchronized void resumeEffect(int streamId) {
		if (mSoundPool != null)
			mSoundPool.resume(streamId);
	}

	public synchronized void stopEffect(int streamId) {
		if (mSoundPool != null)
			mSoundPool.stop(streamId);
		// Integer.valueOf selects remove(Object), so the stream id itself is removed rather than
		// the element at that index.
		mStreams.remove(Integer.valueOf(streamId));
	}

	public synchronized float getEffectsVolume() {
		return mVolume;
	}

	public synchronized void setEffectsVolume(String old, float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (int streamId : mStreams)
			mSoundPool.setVolume(streamId, mVolume, mVolume);
	}

	public synchronized void setSpeed(float speed) {
		mSpeed = speed;
		for (int streamId : mStreams)
			mSoundPool.setRate(streamId, mSpeed);
	}

	public synchronized void unloadEffect(String path) {
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null)
			mSoundPool.unload(soundId);
	}

	public synchronized void end() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSoundIds.clear();
		mStreams.clear();
	}
}
