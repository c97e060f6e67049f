package com.sysaria.android;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startsTheGame() throws Exception {
        // The product goes into the stub store's static catalogue before launch, so the start's
        // inventory query can find it and fill skuInfo; the price is in micros, so 990000 is 0.99.
        IabHelper.addProduct("mwsg.gems.60", 990000, "USD");
        // The mark is taken before launch, so engineSince returns only the lines the start wrote.
        long mark = Game.mark();
        MiniWarriorsActivity game = Game.launch();

        ResizeLayout layout = game.mFrameLayout;
        assertTrue(layout.getChildAt(0) instanceof Triniti2DViewerGLSurfaceView);
        ImageView splash = (ImageView) layout.getChildAt(1);
        assertTrue(splash.getDrawable() instanceof BitmapDrawable);

        String files = game.getFilesDir().getAbsolutePath();
        // The engine's path call gets the expansion file first and the app's files folder second;
        // only the start of the call is matched.
        assertTrue(Game.engineSince(mark).contains("T2DViewerSetPath(" + Triniti2DActivity.expansionFile + ", " + files));
        assertTrue(Triniti2DActivity.expansionFile.endsWith("/Android/obb/com.sysaria.android/main.1.com.sysaria.android.obb"));
        // With no expansion file mounted, the start logs this under OBBS and still goes on to the
        // billing and ad steps checked below.
        assertTrue(ShadowLog.getLogsForTag("OBBS").stream().anyMatch(l -> l.msg.equals("obb mount not found")));
        assertTrue(MiniWarriorsActivity.skuInfo.containsKey("mwsg.gems.60"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("getRequest2 URLString http://127.0.0.1:18080/ad?")));
    }

    @Test // without the storage permission the start asks for it and sees the grant come afterwards
    public void startAsksForStorageAndSeesTheGrant() throws Exception {
        MiniWarriorsActivity game = Robolectric.buildActivity(MiniWarriorsActivity.class).setup().get();
        // The storage request uses request code 1. The grant is then made directly on the shadow
        // application, with no permission result callback, so the start has to notice it by
        // itself.
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertTrue(AdTest.waitFor(() -> Triniti2DActivity.hasPermission));
    }

    @Test
    public void t2dActivityHandsTheApkToTheEngine() throws Exception {
        long mark = Game.mark();
        T2DActivity activity = Robolectric.buildActivity(T2DActivity.class, new Intent()).create().get();
        String apk = activity.getPackageManager().getApplicationInfo("com.sysaria.android", 0).sourceDir;
        // The whole output since the mark must be this single line, so create alone hands over the
        // APK path and nothing else.
        assertEquals("NativeInitApk(" + apk + ")\n", Game.engineSince(mark));
    }
}
