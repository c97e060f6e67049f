package com.sysaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test helpers: the launched game, and the lines the engine stand-in wrote since a mark. */
public class Game {
    static final File ENGINE_LOG = new File(System.getenv("T2D_ENGINE_LOG"));

    /** The launcher activity, created, started and resumed, with the permissions a player grants. */
    public static MiniWarriorsActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MiniWarriorsActivity game = Robolectric.buildActivity(MiniWarriorsActivity.class).setup().get();
        idle();
        return game;
    }

    /** The stand-in server, started as the README does, serving the folder on port 18080. */
    public static Process server(File folder) throws Exception {
        Process server = new ProcessBuilder("java", "stubs/server/StubServer.java", "18080", folder.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 18080)) {
                return server;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        server.destroy();
        throw new IllegalStateException("the stand-in server did not start");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static long mark() {
        return ENGINE_LOG.length();
    }

    /** What the engine stand-in printed since the mark. */
    public static String engineSince(long mark) throws Exception {
        byte[] all = ENGINE_LOG.exists() ? Files.readAllBytes(ENGINE_LOG.toPath()) : new byte[0];
        return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
    }
}
