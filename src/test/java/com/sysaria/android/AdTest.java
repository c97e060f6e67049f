/*
 * Robolectric tests of the ad flow against a local server process, started once per class over a
 * temp directory. The game fetches ad.html from it and saves it as index_load1.html, and engine
 * event 1 then starts ShowAD with that file. The tests check the shown page, the click report the
 * server writes to clicks.log, the close button, hideTrinitiAD and the network=no log. They also
 * check that empty or short answers show nothing.
 */
package com.sysaria.android;

import static com.sysaria.android.Triniti2DActivity.notifyEvent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sysaria.android.ad.ShowAD;
import com.sysaria.android.ad.TrinitADSystem;
import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.mwsgglobal.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    static File dir;
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("ads").toFile();
        server = Game.server(dir);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * Polls up to 500 times, idling the game and sleeping 50 ms between tries (about 25 s at
     * most), then returns the last check so the caller can assert it.
     */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Game.idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsAdReportsClickAndCloses() throws Exception {
        Files.writeString(new File(dir, "ad.html").toPath(), "<p>ad</p>");
        MiniWarriorsActivity game = Game.launch();
        File saved = new File(game.getFilesDir(), "index_load1.html");
        // The ad is saved asynchronously after launch, so the test waits for the file before event
        // 1 asks to show it.
        assertTrue(waitFor(saved::exists));
        notifyEvent("1", "");
        Intent show = app().getNextStartedActivity();
        assertEquals(saved.getPath(), show.getStringExtra("fileLoad1"));
        assertEquals("<p>ad</p>", Files.readString(saved.toPath()));

        ShowAD ad = Robolectric.buildActivity(ShowAD.class, show).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals("file://" + saved, shadowOf(web).getLastLoadedUrl());
        // An ACTION_UP touch fires both the click report and the VIEW intent; the ad id is the
        // last path segment of the opened url.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent view = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String adId = view.getData().getLastPathSegment();
        assertEquals("http://127.0.0.1:18080/app/" + adId, view.getDataString());
        File clicks = new File(dir, "clicks.log");
        assertTrue(waitFor(clicks::exists));
        // The logged line must carry the app id from resources, that ad id and a 36-character key
        // of hex digits and dashes.
        assertTrue(Files.readString(clicks.toPath()).matches("click appId=" + game.getString(R.string.ad_app_id)
                + " adId=" + adId + " securekey=[-0-9a-f]{36}\n"));

        layout.getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
        // A second ShowAD is built so that hideTrinitiAD, reached through the private static
        // field, has a live activity to finish.
        ad = Robolectric.buildActivity(ShowAD.class, show).setup().get();
        ((TrinitADSystem) ReflectionHelpers.getStaticField(MiniWarriorsActivity.class, "adSystem")).hideTrinitiAD();
        assertTrue(ad.isFinishing());
    }

    @Test // no mobile radio and Wi-Fi off: network "no"; an answer without the ad's fields is no ad
    public void noRadioAndShortAnswerShowNoAd() throws Exception {
        // Removing the mobile network info makes the launch log network=no.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        MiniWarriorsActivity game = Game.launch();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("network=no")));
        Files.writeString(new File(dir, "error.txt").toPath(), "no ad");
        TrinitADSystem ads = new TrinitADSystem(game);
        ads.getRequest2("http://127.0.0.1:18080/error.txt");
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("onSuccess:no ad"))));
        // The plain-text answer is logged by onSuccess but leaves isOK false.
        assertFalse(ads.isOK);
    }

    @Test
    public void showsAdOnLateAnswerNothingOnEmpty() throws Exception {
        new File(dir, "ad.html").delete();
        MiniWarriorsActivity game = Game.launch();
        notifyEvent("1", "");
        // With ad.html gone the answer is empty; once that answer is logged, no activity may have
        // started and no file may exist.
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("onSuccess:"))));
        assertNull(app().getNextStartedActivity());
        assertFalse(new File(game.getFilesDir(), "index_load1.html").exists());

        Files.writeString(new File(dir, "ad.html").toPath(), "<p>late</p>");
        // A fresh activity fetches the new page; event 1 sent before the answer starts nothing at
        // once, but the ad starts by itself once the answer arrives.
        Robolectric.buildActivity(MiniWarriorsActivity.class).create();
        notifyEvent("1", "");
        assertNull(app().getNextStartedActivity());
        assertTrue(waitFor(() -> app().peekNextStartedActivity() != null));
        File saved = new File(app().getNextStartedActivity().getStringExtra("fileLoad1"));
        assertEquals("<p>late</p>", Files.readString(saved.toPath()));
    }
}
