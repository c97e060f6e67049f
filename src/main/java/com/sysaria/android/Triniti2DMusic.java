/*
 * Plays one background track through a single MediaPlayer and builds a new player only when the
 * path changes. mPaused and mStopped record what the player cannot report: a stopped player must
 * be prepared again before it starts, so rewind prepares it when mStopped is set, and
 * isBackgroundMusicPlaying treats a stopped player as silent. mVolume is clamped to 0..1, kept
 * across players and applied to each new one. Every public method is synchronized, and end
 * releases the player and resets all state.
 */
package com.sysaria.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

// Background music of the engine, one MediaPlayer at a time. A path is an asset path, or a file
// path when it starts with "/".
public class Triniti2DMusic {
	private static final String TAG = "Triniti2DMusic";

	private final Context mContext;
	private MediaPlayer mPlayer;
	private String mPath;
	private boolean mPaused;
	private boolean mStopped;
	private float mVolume = 1.0f;

	public Triniti2DMusic(Context context) {
		mContext = context;
	}

	public synchronized void playBackgroundMusic(String path, boolean isLoop) {
		// mPath is null only while mPlayer is null, so equals is reached only with a live player;
		// the same path keeps the current player and its position.
		if (mPlayer == null || !mPath.equals(path)) {
			end();
			mPlayer = createPlayer(path);
			if (mPlayer == null)
				return;
			mPath = path;
		}
		mPlayer.setLooping(isLoop);
		// A track already playing is left alone, while a paused or stopped one restarts from the
		// beginning.
		if (!isBackgroundMusicPlaying())
			rewindBackgroundMusic();
	}

	private MediaPlayer createPlayer(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				try (AssetFileDescriptor afd = mContext.getAssets().openFd(path)) {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
			}
			player.prepare();
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "cannot open background music " + path + ": " + e);
			player.release();
			return null;
		}
	}

	public synchronized void stopBackgroundMusic() {
		if (mPlayer == null || mStopped)
			return;
		mPlayer.stop();
		mStopped = true;
		mPaused = false;
	}

	public synchronized void pauseBackgroundMusic() {
		if (isBackgroundMusicPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public synchronized void resumeBackgroundMusic() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	// from the start, playing; a stopped player is prepared again first
	public synchronized void rewindBackgroundMusic() {
		if (mPlayer == null)
			return;
		try {
			if (mStopped)
				mPlayer.prepare();
			mPlayer.seekTo(0);
			mPlayer.start();
			mPaused = false;
			mStopped = false;
		} catch (Exception e) {
			Log.e(TAG, "cannot rewind background music " + mPath + ": " + e);
		}
	}

	public synchronized boolean isBackgroundMusicPlaying() {
		return mPlayer != null && !mStopped && mPlayer.isPlaying();
	}

	public synchronized float getBackgroundVolume() {
		return mVolume;
	}

	public synchronized void setBackgroundVolume(float volume) {
		// Out-of-range values are clamped: for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mPlayer != null)
			mPlayer.setVolume(mVolume, mVolume);
	}

	public synchronized void end() {
		if (mPlayer != null)
			mPlayer.release();
		mPlayer = null;
		mPath = null;
		mPaused = false;
		mStopped = false;
	}
}
