/*
 * Drives the native 2D viewer from the GL renderer callbacks. The constructor records the display
 * size with the longer side as x. onSurfaceCreated and onSurfaceChanged fit a letterboxed height
 * to one of four reference aspect ratios, and onSurfaceChanged sets init, which gates touch,
 * pause, resume, javatocpp and rendering. touch scales coordinates into the reference space and
 * queues them in touchInfo under a lock, and onDrawFrame drains that queue into native code before
 * each render.
 */
package com.sysaria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import androidx.annotation.RequiresApi;

import com.sysaria.android.util.TouchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Triniti2DViewerRenderer implements Triniti2DGLSurfaceView.Renderer {
	Context context;
	Boolean pause = false;
	Boolean init = false;
	Boolean runOnce = false;
	Point screenSize = new Point();

	/**
	 * Count of queued entries in touchInfo, from 0 to 5; touch advances it and onDrawFrame resets
	 * it, both while holding the touchInfo lock.
	 */
	public int touchidx = 0;
	public final TouchInfo[] touchInfo;

	// =====================================================================================

	private static native void T2DViewerInit();

	private static native void T2DMViewerResize(int width, int height);

	private static native void T2DViewerDone();

	private static native void T2DViewerRender();

	private static native void T2DViewerPause();

	private static native void T2DViewerResume();

	private static native void T2DViewerTouch(int pid, int action, int x, int y);

	private static native void T2DViewerSetPath(String apk, String ext,
			String file, AssetManager adm, Context context);

	private static native void T2DJavaToCppEvent(int type, String cstValue);

	// =====================================================================================

	public Triniti2DViewerRenderer(Context context) {
		this.context = context;

		// Five slots cap the touches queued between two frames.
		touchInfo = new TouchInfo[5];

		// The context must be an Activity or the cast throws. getRealSize counts the full display,
		// while getMetrics on older releases may leave out system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display mDisplay = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			mDisplay.getRealSize(screenSize);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenSize.x = dm.widthPixels;
			screenSize.y = dm.heightPixels;
		}

		// A portrait 1080x2340 display is stored as x = 2340, y = 1080, so the ratio tests below
		// always see a value of at least 1.
		if (screenSize.x < screenSize.y) {
			int t = screenSize.x;
			screenSize.x = screenSize.y;
			screenSize.y = t;
		}

		for (int x = 0; x < touchInfo.length; x++) {
			touchInfo[x] = new TouchInfo();
		}
		touchidx = 0;
	}

	// =====================================================================================

	private int woffset = 0;
	private int hoffset = 0;
	private int realwidth = 0;
	private int realheight = 0;

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			// Blocks the GL thread for two seconds before native setup; an interrupt is only
			// logged and setup continues.
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}


		woffset = 0;
		hoffset = 0;
		realheight = screenSize.y;
		realwidth = screenSize.x;
		// fit the height to the nearest reference aspect ratio
		float ratio = (float) screenSize.x / screenSize.y;
		// A 2400x1080 display (ratio 2.22) takes the last branch: 2400*1125/2436 = 1108, so
		// hoffset = (1080-1108)/2 = -14.
		if (ratio < 1.401f) {
			realheight = (int) (realwidth * 768.0f / 1024.0f);
		} else if (ratio < 1.501f) {
			realheight = (int) (realwidth * 640.0f / 960.0f);
		} else if (ratio < 1.801f) {
			realheight = (int) (realwidth * 640.0f / 1136.0f);
		} else {
			realheight = (int) (realwidth * 1125.0f / 2436.0f);
		}
		hoffset = (screenSize.y - realheight) / 2;

		
		Triniti2DActivity.notifyEvent("100", "");

		// resize frame
		T2DMViewerResize(realwidth, realheight);

		// init viewer
		T2DViewerInit();
	}

	/**
	 * Not gated by init, so paths can reach native code before the surface exists.
	 */
	public void SetPaths(String apk, String ext, String assets, Context ctx) {

			

			AssetManager adm = ctx.getAssets();
			T2DViewerSetPath(apk, ext, assets, adm, ctx);
	}


	/**
	 * Only the first call does anything; it recomputes the band from the surface size and replaces
	 * the values that onSurfaceCreated derived from the display.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (!init) {
			woffset = 0;
			hoffset = 0;
			realheight = height;
			realwidth = width;
			float ratio = (float) screenSize.x / screenSize.y;
			if (ratio < 1.401f) {
				realheight = (int) (realwidth * 768.0f / 1024.0f);
			} else if (ratio < 1.501f) {
				realheight = (int) (realwidth * 640.0f / 960.0f);
			} else if (ratio < 1.801f) {
				realheight = (int) (realwidth * 640.0f / 1136.0f);
			} else {
				realheight = (int) (realwidth * 1125.0f / 2436.0f);
			}
			hoffset = (height - realheight) / 2;

			gl.glViewport(woffset, hoffset, realwidth, realheight);

			init = true;
		}
	}

	public void onDrawFrame(GL10 gl) {
		// Queued touches go to native code in arrival order, before the frame that should reflect
		// them.
		if (init) {
			synchronized (touchInfo) {
				for (int x = 0; x < touchidx; x++) {
					T2DViewerTouch(touchInfo[x].pid, touchInfo[x].action,
							touchInfo[x].x, touchInfo[x].y);
				}
				touchidx = 0;
			}
			
			T2DViewerRender();
		} 
	}


	public void quit() {
		T2DViewerDone();
	}

	public void touch(int id, int action, int x, int y) {
		if (init) {
			// Native code receives 0 for down, 1 for move and 2 for up; any other action value
			// passes through unchanged.
			if (action == MotionEvent.ACTION_MOVE) {
				action = 1;
			} else if (action == MotionEvent.ACTION_UP) {
				action = 2;
			}

			float ratio = (float) screenSize.x / screenSize.y;
			float sc;
			// sc maps the band height to a reference height. For example, realheight 1108 gives sc
			// = 1108/375 ≈ 2.955, so a touch at (1200, 540) becomes dx = 406 and dy =
			// (540+14)/2.955 = 187.
			if (ratio < 1.401f) {
				sc = realheight / 768.0f;
			} else if (ratio < 1.501f) {
				sc = realheight / 320.0f;
			} else if (ratio < 1.801f) {
				sc = realheight / 320.0f;
			} else {
				sc = realheight / 375.0f;
			}

			int dx = (int) (x / sc);
			int dy = (int) ((y - hoffset) / sc);

			synchronized (touchInfo) {
				// Touches beyond five in one frame are dropped.
				if (touchidx < touchInfo.length) {
					touchInfo[touchidx].pid = id;
					touchInfo[touchidx].action = action;
					touchInfo[touchidx].x = dx;
					touchInfo[touchidx].y = dy;
					touchidx++;
				}
			}
		}
	}

	public void pause() {
		if (init) {
			T2DViewerPause();
			pause = true;
		}
	}

	public void resume() {
		// Resume reaches native code only after a pause that took effect, so repeated calls do
		// nothing.
		if (init && pause) {
			T2DViewerResume();
			pause = false;
		}
	}

	public void javatocpp(int type, String cstValue) {
		if (init) {
			T2DJavaToCppEvent(type, cstValue);
		}
	}

	// utility function to unzip a zip file from the assets folder into a
	// target path
	private void unzipFile(String file_path, String file_destination,
			Context ctx) {
		// the second parameter is the name of a file from the assets folder,
		// not an absolute path
		try (InputStream is = ctx.getResources().getAssets().open(file_destination);
			 ZipInputStream zis = new ZipInputStream(is)) {

			ZipEntry ze;
			// Each entry is written under file_path joined with its name, and existing files are
			// overwritten; any exception is logged and stops the remaining entries.
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();

				if (ze.isDirectory()) {
					File fmd = new File(file_path + File.separator + filename);

					if (!fmd.exists())
						fmd.mkdirs();

					continue;
				}
				File fmd = new File(file_path + File.separator + filename);
				if (!fmd.exists()) {
					File pmd = fmd.getParentFile();
					pmd.mkdirs();
					fmd.createNewFile();
				}

				FileOutputStream fout = new FileOutputStream(fmd);
				int bread;
				while ((bread = zis.read()) != -1) {
					fout.write(bread);
				}

				fout.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// utility function to copy all files under folder/file to application
	// folder
	private void copyFileOrDir(String path, Context ctx) {
		AssetManager assetManager = ctx.getAssets();
		String assets[] = null;
		try {
			assets = assetManager.list(path);

			assert assets != null;
			// list returns no entries for a file, so the path is copied as one file; otherwise its
			// folder is made with mkdir and each child is handled in turn, which creates each
			// parent folder before its children.
			if (assets.length == 0) {
				copyFile(path, ctx);
			} else {
				String fullPath = "/data/data/" + ctx.getPackageName() + "/"
						+ path;
				File dir = new File(fullPath);
				if (!dir.exists())
					dir.mkdir();
				for (String asset : assets) {
					copyFileOrDir(path + "/" + asset, ctx);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// utility function to copy file from Asset folder
	@SuppressLint("SdCardPath")
	private void copyFile(String filename, Context ctx) {
		AssetManager assetManager = ctx.getAssets();

		String newFileName = "/data/data/" + ctx.getPackageName() + "/"
				+ filename;
		// Both streams close even on failure; errors are only logged.
		try (InputStream in = assetManager.open(filename);
			 OutputStream out = new FileOutputStream(newFileName)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
