/*
 * Robolectric tests of engine event codes sent through Triniti2DActivity.notifyEvent. They cover
 * blocking dialogs (11, read back by 12), login and the device id under the phone permission (6,
 * 7, 20, 21), links and mail (8, 9), device facts, and downloads with progress (40, 41). They also
 * cover hiding the splash (100) and quitting (101). The helpers wait for a new showing dialog,
 * click a button and idle, or poll a download's status.
 */
package com.sysaria.android;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import com.sun.net.httpserver.HttpServer;
import com.sysaria.android.util.IapConfig;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EngineEventsTest {
    /**
     * The login answer before success: result -1 and an empty user; success changes only the
     * result, to 1.
     */
    static final String OUT = "{\"result\":\"-1\",\"user\":\"\",\"platform\":\"android_google\"}";

    static AlertDialog nextDialog(AlertDialog prev) throws Exception {
        AlertDialog d;
        // Loops until a dialog other than prev is showing, failing after 500 rounds of idling and
        // a 20 ms sleep, about 10 s.
        for (int i = 0; (d = getLatestAlertDialog()) == prev || !d.isShowing(); i++) {
            assertTrue(i < 500); Game.idle(); Thread.sleep(20);
        }
        return d;
    }

    static String ev(String code, String param) {
        return Triniti2DActivity.notifyEvent(code, param);
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        Game.idle();
    }

    @Test
    public void dialogBlocksUntilAButtonIsPressed() throws Exception {
        Game.launch();
        AlertDialog d = null;
        int[] buttons = {BUTTON_NEGATIVE, BUTTON_POSITIVE, BUTTON_NEUTRAL};
        for (int i = 0; i < 3; i++) {
            // Event 11 blocks its caller until a button is pressed, so it runs on its own thread
            // while the test clicks.
            FutureTask<String> call = new FutureTask<>(() -> ev("11",
                    "{\"title\":\"T\",\"message\":\"M\",\"button1\":\"A\",\"button2\":\"B\",\"button3\":\"C\"}"));
            new Thread(call).start();
            d = nextDialog(d);
            assertEquals("TM", shadowOf(d).getTitle() + "" + shadowOf(d).getMessage());
            // button1 to button3 map to negative, positive and neutral, and the call returns 0, 1
            // or 2 for them; for example, i = 2 clicks neutral, labelled C, and gets 2.
            assertEquals("ABC".substring(i, i + 1), d.getButton(buttons[i]).getText());
            // While the dialog is open event 12 reads -1; after the click it reads the pressed
            // index.
            assertEquals("-1", ev("12", ""));
            click(d, buttons[i]);
            assertEquals("" + i, call.get(5, TimeUnit.SECONDS));
            assertEquals("" + i, ev("12", ""));
        }
        // A request with only a title answers -1, shows no dialog and resets event 12 to -1.
        assertEquals("-1", ev("11", "{\"title\":\"T\"}"));
        Game.idle();
        assertSame(d, getLatestAlertDialog());
        assertEquals("-1", ev("12", ""));
    }

    @Test
    public void loginGetsTheDeviceIdWithThePhonePermission() throws Exception {
        var game = Game.launch();
        assertEquals(OUT, ev("6", ""));
        assertEquals(OUT.replace("-1", "1"), ev("7", ""));
        assertEquals(ev("21", ""), ev("20", ""));
        assertEquals("", ev("104", "") + ev("109", "{}"));
        assertEquals("0", ev("105", ""));
        NotifyEvent.loginStatus = OUT;
        NotifyEvent.userId = NotifyEvent.uuid = "";
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        assertEquals(OUT, ev("6", ""));
        String[] perm = {READ_PHONE_STATE};
        var asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(perm, asked.requestedPermissions);
        // The permission is requested with code 2; until the answer, login stays at -1 and event
        // 20 has no device id.
        assertEquals(2, asked.requestCode);
        assertEquals(OUT, ev("7", ""));
        assertEquals("", ev("20", ""));
        game.onRequestPermissionsResult(2, perm, new int[]{PERMISSION_GRANTED});
        assertEquals(OUT.replace("-1", "1"), ev("7", ""));
        assertEquals(ev("21", ""), ev("20", ""));
        // A denial shows a dialog whose OK goes to the home screen and finishes the game.
        game.onRequestPermissionsResult(2, perm, new int[]{PERMISSION_DENIED});
        AlertDialog d = nextDialog(null);
        assertEquals(IapConfig.title, shadowOf(d).getTitle());
        assertEquals(IapConfig.messagePhone, shadowOf(d).getMessage());
        click(d, BUTTON_POSITIVE);
        assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(game.isFinishing());
    }

    @Test
    public void opensLinksAndMail() {
        var game = Game.launch();
        assertEquals("", ev("8", "{\"url\":\"http://example.com/a?b=1\"}"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/a?b=1", view.getDataString());
        // The body is sent as hex, two digits per UTF-8 byte, and the test expects the text
        // asserted below.
        ev("9", "{\"subject\":\"S\",\"receiver\":\"r@x.org\",\"body\":\"48C3A9\"}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("S", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("r@x.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hé", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void reportsDeviceFacts() throws Exception {
        Game.launch();
        String mem;
        // The expected memory figure is the digits of the first /proc/meminfo line.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) { mem = r.readLine(); }
        Locale l = Locale.getDefault();
        String[][] facts = {{"10", Build.VERSION.RELEASE}, {"19", "1"}, {"22", "1.0"},
                {"28", l.getCountry()}, {"31", "" + l}, {"108", "" + l}, {"35", ""}, {"99", ""},
                {"106", mem.replaceAll("\\D", "")}, {"107", ""}, {"110", "0"},
                {"111", "com.sysaria.android"}, {"112", Build.MODEL}, {"113", ""}, {"x", ""}};
        // Each pair is an event code and its expected answer; the code doubles as the failure
        // message, and the unknown code x answers empty.
        for (String[] f : facts) assertEquals(f[0], f[1], ev(f[0], "{}"));
    }

    @Test
    public void downloadsAFileAndCountsItsBytes() throws Exception {
        Game.launch();
        byte[] body = new byte[3000];
        new Random(1).nextBytes(body);
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the first 100 of 3000 bytes, then holds the rest until the latch opens, so the
        // test can see progress mid-download.
        server.createContext("/f", x -> {
            x.sendResponseHeaders(200, body.length);
            OutputStream o = x.getResponseBody();
            o.write(body, 0, 100);
            o.flush();
            try { rest.await(); } catch (InterruptedException e) { }
            o.write(body, 100, 2900);
            o.close();
        });
        server.start();
        File dir = Files.createTempDirectory("dl").toFile();
        String job = "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/f\",\"dir\":\""
                + dir + "\",\"file\":\"d.bin\"}";
        assertEquals("", ev("40", job));
        // Event 41 reports the status of the job matching its JSON: 100 while paused after 100
        // bytes, -2 when done and -1 for a missing path.
        waitFor(job, "100");
        rest.countDown();
        waitFor(job, "-2");
        String missing = job.replace("/f\"", "/g\"");
        ev("40", missing);
        waitFor(missing, "-1");
        server.stop(0);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "d.bin").toPath()));
        assertEquals("", ev("41", "{\"url\":\"other\"}"));
    }

    static void waitFor(String job, String status) throws Exception {
        // Polls event 41 up to 500 times, 10 ms apart, then asserts, so a timeout fails showing
        // the last status.
        for (int i = 0; i < 500 && !status.equals(ev("41", job)); i++) Thread.sleep(10);
        assertEquals(status, ev("41", job));
    }

    @Test
    public void hidesTheSplashAndQuits() throws Exception {
        Triniti2DActivity game = Game.launch();
        // After launch the splash sits in the root frame; event 100 removes it only after an idle.
        assertSame(game.mFrameLayout, game.splashView.getParent());
        assertEquals("", ev("100", ""));
        Game.idle();
        assertNull(game.splashView.getParent());
        assertEquals("", ev("101", "1"));
        AlertDialog d = nextDialog(null);
        assertEquals(IapConfig.message, shadowOf(d).getMessage());
        assertEquals(IapConfig.buttonText_OK, d.getButton(BUTTON_POSITIVE).getText());
        // Event 101 with 1 asks first, and the negative button keeps the game running.
        click(d, BUTTON_NEGATIVE);
        assertFalse(d.isShowing() || game.isFinishing());
        ShadowProcess.clearKilledProcesses();
        // With 0 it quits without asking: the activity finishes and the process kill is recorded.
        ev("101", "0");
        assertTrue(game.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
