/*
 * Forwards input and lifecycle calls from a GL surface view to a Triniti2DViewerRenderer, which
 * the constructor creates and installs. Touch events are reduced to pointer id, action code and
 * integer pixel coordinates before they reach the renderer; the other public methods pass straight
 * through.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Triniti2DViewerGLSurfaceView extends Triniti2DGLSurfaceView implements SurfaceHolder.Callback {
	private Triniti2DViewerRenderer mRenderer;
	private Context ctx;

	public Triniti2DViewerGLSurfaceView(Context context) {
		super(context);

		ctx = context;
		mRenderer = new Triniti2DViewerRenderer(context);
		setRenderer(mRenderer);
	}

	public void SetPaths(String apk, String ext, String file) {
		mRenderer.SetPaths(apk, ext, file, ctx);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		// pointer down/up events are mapped onto the plain down/up codes
		if (actionCode > 4) {
			// ACTION_POINTER_DOWN (5) becomes 5 - 5 = 0, which is ACTION_DOWN, and
			// ACTION_POINTER_UP (6) becomes 1, which is ACTION_UP; codes 0 to 4 keep the whole
			// action value.
			action = actionCode - MotionEvent.ACTION_POINTER_DOWN;
		}

		// A move reports every pointer; other events send only the pointer at the action index.
		if (actionCode == MotionEvent.ACTION_MOVE) {
			for (int p = 0; p < ev.getPointerCount(); p++)
				mRenderer.touch(ev.getPointerId(p), action, (int) ev.getX(p), (int) ev.getY(p));
			return true;
		}
		mRenderer.touch(ev.getPointerId(getActionIndex(ev)), action,
				(int) ev.getX(getActionIndex(ev)),
				(int) ev.getY(getActionIndex(ev)));

		return true;
	}

	@SuppressLint("NewApi")
	public int getActionIndex(MotionEvent ev) {
		int index = 0;
		// Older releases read the index from the action bits: an action of 0x0105 gives (0x0105 &
		// 0xff00) >> 8 = 1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			index = ev.getActionIndex();
		} else {
			index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}

		return index;
	}

	public void quit() {
		mRenderer.quit();
	}

	public void pause() {
		mRenderer.pause();
	}

	public void resume() {
		mRenderer.resume();
	}

	public void javatocppevent(int type, String cstValue) {
		mRenderer.javatocpp(type, cstValue);
	}

}
