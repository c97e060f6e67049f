package com.sysaria.android;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.MotionEvent.obtain;
import static com.sysaria.android.Triniti2DActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.EditText;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderInputLifecycleTest {
    final List<Object> viewports = new ArrayList<>();
    /**
     * Every GL call returns null through this proxy. The arguments of each glViewport call are
     * kept as a list so they can be compared with equals.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
        if (m.getName().equals("glViewport")) viewports.add(List.of(a));
        return null;
    });

    /**
     * The expected sizes in these tests follow from this 2560 by 1440 display.
     */
    private static Triniti2DActivity launch() {
        ShadowDisplay d = shadowOf(ShadowDisplay.getDefaultDisplay());
        d.setRealWidth(2560);
        d.setRealHeight(1440);
        return Game.launch();
    }

    private static Triniti2DViewerRenderer renderer(Triniti2DActivity game) {
        return ReflectionHelpers.getField(game.mGLView, "mRenderer");
    }

    /**
     * Idles the main looper, then polls every 50 ms until the supplier gives a showing dialog.
     * There is no time limit, so a dialog that never shows hangs the test, and the cast to T is
     * unchecked.
     */
    private static <T extends Dialog> T await(Supplier<Dialog> latest) throws Exception {
        for (Dialog d; ; Thread.sleep(50)) {
            Game.idle();
            if ((d = latest.get()) != null && d.isShowing()) return (T) d;
        }
    }

    @Test // the surface: splash hidden, fitted frame, engine init, viewport once, frame rendered
    public void surfaceSetsUpTheEngine() throws Exception {
        Triniti2DActivity game = launch();
        Triniti2DViewerRenderer r = renderer(game);
        long mark = Game.mark();
        r.onSurfaceCreated(gl, null);
        Game.idle();
        // After surface creation and an idle, only the GL view is left in the frame, so the splash
        // at index 1 has been removed.
        assertEquals(1, game.mFrameLayout.getChildCount());
        r.onSurfaceChanged(gl, 2560, 1440);
        r.onSurfaceChanged(gl, 1280, 720);
        r.onDrawFrame(gl);
        // The size is taken only once: the second call with 1280 by 720 adds no viewport. The
        // viewport 0, -1, 2560, 1442 is two pixels taller than the 1440 display and shifted up by
        // one.
        assertEquals(List.of(List.of(0, -1, 2560, 1442)), viewports);
        // onSurfaceCreated itself logs nothing. The resize comes first, then init, then the render
        // of the single frame.
        assertEquals("T2DMViewerResize(2560, 1442)\nT2DViewerInit()\nT2DViewerRender()\n", Game.engineSince(mark));
    }

    @Test // touches: none before setup, codes swapped, scaled, five a frame, handed before render
    public void touchesReachTheEngineOnTheNextFrame() throws Exception {
        Triniti2DActivity game = launch();
        Triniti2DViewerRenderer r = renderer(game);
        long mark = Game.mark();
        // This touch and the frame after it come before any surface size is known, and neither
        // appears in the log, so both are dropped.
        game.mGLView.dispatchTouchEvent(obtain(0, 0, 0, 100, 100, 0));
        r.onDrawFrame(gl);
        r.onSurfaceChanged(gl, 2560, 1440);
        // The actions are down, move, up, pointer down, pointer up and down again, all at
        // 2560,100. Only five touch lines appear, all before the first render, and the second
        // frame logs no touch, so the sixth event is never passed on.
        for (int action : new int[]{0, 2, 1, 5, 6, 0}) game.mGLView.dispatchTouchEvent(obtain(0, 0, action, 2560, 100, 0));
        r.onDrawFrame(gl);
        r.onDrawFrame(gl);
        // x 2560 becomes 568 and y 100 becomes 22, both scaled by the same ratio 568/2560 ≈ 0.222
        // (100 × 0.222 ≈ 22).
        String touch = "T2DViewerTouch(0, %d, 568, 22)\n";
        // The codes differ from Android's: down and pointer down give 0, move gives 1, and up and
        // pointer up give 2.
        assertEquals(String.format(touch.repeat(5), 0, 1, 2, 0, 2) + "T2DViewerRender()\nT2DViewerRender()\n",
                Game.engineSince(mark));
        PointerProperties[] ids = {new PointerProperties(), new PointerProperties()};
        PointerCoords[] at = {new PointerCoords(), new PointerCoords()};
        ids[0].id = 0;
        ids[1].id = 1;
        at[0].x = 2560;
        at[1].x = 1280;
        at[0].y = at[1].y = 100;
        mark = Game.mark();
        // A two-pointer move sends one touch line per pointer with its id; pointer 1 at x 1280
        // scales to 284, half of 568.
        game.mGLView.dispatchTouchEvent(obtain(0, 0, 2, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        r.onDrawFrame(gl);
        assertEquals("T2DViewerTouch(0, 1, 568, 22)\nT2DViewerTouch(1, 1, 284, 22)\nT2DViewerRender()\n", Game.engineSince(mark));
    }

    @Test // pause/resume, back key, destroy reach the engine
    public void lifecycleReachesTheEngine() throws Exception {
        // Only storage is granted here, whereas Game.launch also grants phone state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ActivityController<MiniWarriorsActivity> c = Robolectric.buildActivity(MiniWarriorsActivity.class).setup();
        Triniti2DActivity game = c.get();
        Game.idle();
        renderer(game).onSurfaceChanged(gl, 2560, 1440);
        Object helper = game.mHelper;
        long mark = Game.mark();
        // The direct onResume on an already resumed activity logs nothing, since the log starts
        // with the controller's Pause.
        game.onResume();
        c.pause().resume();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Stop logs nothing. By the end of this sequence the engine has logged Done and the
        // activity has dropped and disposed its billing helper.
        c.pause().stop().destroy();
        assertEquals("T2DViewerPause()\nT2DViewerResume()\nT2DJavaToCppEvent(4, KEYCODE_BACK)\nT2DViewerPause()\nT2DViewerDone()\n",
                Game.engineSince(mark));
        assertNull(game.mHelper);
        // mDisposed is the stub helper's flag set by disposeWhenFinished, so the helper was
        // disposed and not merely dropped.
        assertTrue(ReflectionHelpers.<Boolean>getField(helper, "mDisposed"));
    }

    @Test // the engine's calls on Triniti2DActivity
    public void engineCallsIntoJava() throws Exception {
        Triniti2DActivity game = launch();
        assertEquals("hello engine\n", new String(readFile("hello.txt")));
        // readFile returns a file's bytes, and null when the file is missing.
        assertNull(readFile("missing.txt"));
        // openKeyboard blocks until its dialog closes, so it runs on its own thread while await
        // idles the main looper. The typed Lu Bu is returned only through the positive button; the
        // negative button returns an empty string.
        for (String answer : new String[]{"Lu Bu", ""}) {
            FutureTask<String> keyboard = new FutureTask<>(() -> openKeyboard("Cao Cao"));
            new Thread(keyboard).start();
            AlertDialog d = await(ShadowAlertDialog::getLatestAlertDialog);
            EditText input = (EditText) shadowOf(d).getView();
            assertEquals("Cao Cao", input.getText().toString());
            input.setText("Lu Bu");
            d.getButton(answer.isEmpty() ? BUTTON_NEGATIVE : BUTTON_POSITIVE).performClick();
            Game.idle();
            assertEquals(answer, keyboard.get());
        }
        ShowActivityIndicator();
        ProgressDialog spinner = await(ShadowDialog::getLatestDialog);
        HideActivityIndicator();
        assertFalse(spinner.isShowing());
        ShowActivityIndicator();
        HideActivityIndicator();
        // A hide straight after a show must still leave nothing showing; the sleep and idle let
        // whatever the pair posted run before the check.
        Thread.sleep(200);
        Game.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        game.showMessageBox("Title", "Message", "Yes", "No");
        Game.idle();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title Message Yes No", shadowOf(box).getTitle() + " " + shadowOf(box).getMessage() + " "
                + box.getButton(BUTTON_POSITIVE).getText() + " " + box.getButton(BUTTON_NEGATIVE).getText());
        HashMap<Object, Object> map = new HashMap<>(Map.of("a", 1, "b", 2));
        // keyString gives the key whose value equals the argument, b for 2, and null when no value
        // matches.
        assertEquals("b", keyString(map, 2));
        assertNull(keyString(map, 3));
        String[] storage = {WRITE_EXTERNAL_STORAGE};
        // With request code 1, a denial clears hasPermission and a grant sets it, so the flag
        // follows the latest result.
        game.onRequestPermissionsResult(1, storage, new int[]{PERMISSION_DENIED});
        assertFalse(hasPermission);
        game.onRequestPermissionsResult(1, storage, new int[]{PERMISSION_GRANTED});
        assertTrue(hasPermission);
    }
}
