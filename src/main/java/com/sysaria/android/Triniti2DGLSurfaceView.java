package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view the engine draws in; GLSurfaceView runs the renderer on its own thread.
 */
public class Triniti2DGLSurfaceView extends GLSurfaceView {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public Triniti2DGLSurfaceView(Context context) {
		super(context);
	}
}
