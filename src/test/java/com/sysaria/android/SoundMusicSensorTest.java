package com.sysaria.android;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.sysaria.android.Triniti2DActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.*;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;
import static org.robolectric.shadows.util.DataSource.toDataSource;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.Activity;
import android.content.Context;
import android.hardware.*;
import android.media.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SoundMusicSensorTest {

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    private static ShadowSoundPool pool() {
        // Reads the private mSoundPool of the static soundPlayer by reflection, so both field
        // names must match Triniti2DActivity's code.
        return shadowOf((SoundPool) getField(getStaticField(Triniti2DActivity.class, "soundPlayer"), "mSoundPool"));
    }

    @Test // effects: load, play with volume/loop/speed, stop, unload, end; a missing one is logged
    public void effectsPlayOnTheSoundPool() {
        Game.launch();
        int hit = loadEffect("/sfx/hit.ogg");
        // Loading the same path twice returns the same sound id.
        assertEquals(hit, loadEffect("/sfx/hit.ogg"));
        setEffectsVolume("", 0.5f);
        setSpeed(1.5f);
        int stream = playEffect("/sfx/hit.ogg", true);
        // The Playback fields are sound id, left and right volume 0.5 from setEffectsVolume,
        // priority 1, loop -1 for endless looping, and rate 1.5 from setSpeed.
        assertEquals(List.of(new Playback(hit, 0.5f, 0.5f, 1, -1, 1.5f)), pool().getPathPlaybacks("/sfx/hit.ogg"));
        pauseEffect(stream);
        resumeEffect(stream);
        stopEffect(stream);
        setEffectsVolume("", 2f);
        // A volume of 2 is clamped to 1.
        assertEquals(1f, getEffectsVolume(), 0f);
        // A path that cannot be loaded plays nothing and returns -1 after logging the
        // FileNotFoundException.
        assertEquals(-1, playEffect("sfx/none.ogg", false));
        assertTrue(logged("Triniti2DSound", "cannot load sound sfx/none.ogg: java.io.FileNotFoundException"));
        unloadEffect("/sfx/hit.ogg");
        // After unloading, a new load gets a new id.
        assertNotEquals(hit, loadEffect("/sfx/hit.ogg"));
        end();
        // After end the pool starts over: the next effect gets id 1 and plays at volume 1 without
        // looping, while the 1.5 speed set before end is kept.
        assertEquals(1, playEffect("/sfx/miss.ogg", false));
        assertEquals(List.of(new Playback(1, 1f, 1f, 1, 0, 1.5f)), pool().getPathPlaybacks("/sfx/miss.ogg"));
    }

    @Test // music: one track at a time, each call leaves the player and isBackgroundMusicPlaying right
    public void musicPlaysOneTrackAtATime() {
        Activity game = Game.launch();
        List<MediaPlayer> players = new ArrayList<>();
        // The listener keeps every created MediaPlayer in order, so players.get(1) is the player
        // for the second track.
        setCreateListener((p, s) -> players.add(p));
        // Each track gets a 60 s duration and no preparation delay, so the shadow players can
        // prepare and start at once.
        for (String p : new String[] {"/bgm/a.ogg", "/bgm/b.ogg"})
            addMediaInfo(toDataSource(p), new MediaInfo(60000, 0));
        playBackgroundMusic("/bgm/a.ogg", true);
        assertTrue(players.get(0).isLooping() && isBackgroundMusicPlaying());
        playBackgroundMusic("/bgm/b.ogg", false);
        ShadowMediaPlayer b = shadowOf(players.get(1));
        // Starting b releases a's player (END) rather than reusing it.
        assertEquals(END, shadowOf(players.get(0)).getState());
        assertFalse(players.get(1).isLooping());
        pauseBackgroundMusic();
        assertFalse(b.getState() != PAUSED || isBackgroundMusicPlaying());
        resumeBackgroundMusic();
        assertTrue(isBackgroundMusicPlaying());
        // The position is moved to 30 s so that the rewind below can show a return to 0; after a
        // stop, rewind also starts the track again.
        b.setCurrentPosition(30000);
        stopBackgroundMusic();
        assertFalse(b.getState() != STOPPED || isBackgroundMusicPlaying());
        rewindBackgroundMusic();
        Game.idle();
        assertTrue(isBackgroundMusicPlaying() && players.get(1).getCurrentPosition() == 0);
        setBackgroundMusicVolume(0.25f);
        assertEquals(0.25f, getBackgroundMusicVolume(), 0f);
        assertEquals(0.25f, b.getLeftVolume(), 0f);
        // Pausing the activity pauses the track, and resuming starts it again.
        getInstrumentation().callActivityOnPause(game);
        assertEquals(PAUSED, b.getState());
        getInstrumentation().callActivityOnResume(game);
        assertEquals(STARTED, b.getState());
        deleteBackgroundMusic("");
        assertFalse(b.getState() != END || isBackgroundMusicPlaying());
        playBackgroundMusic("/bgm/none.ogg", true);
        assertTrue(logged("Triniti2DMusic", "cannot open background music /bgm/none.ogg"));
    }

    @Test // accelerometer: event 13 registers, pause and disable unregister, a reading reaches the engine
    public void accelerometerReadingsReachTheEngine() throws Exception {
        Activity game = Game.launch();
        ShadowSensorManager sm = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(acc);
        // Event 13 with an empty argument registers a listener for the accelerometer added above.
        notifyEvent("13", "");
        long mark = Game.mark();
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                .setValues(new float[] {1.5f, -2f, 9.81f}).setTimestamp(123).build());
        // The three values and the timestamp reach the engine in order.
        assertEquals("nativeOnSensorChanged(1.5, -2, 9.81, 123)\n", Game.engineSince(mark));
        getInstrumentation().callActivityOnPause(game);
        assertTrue(sm.getListeners().isEmpty());
        getInstrumentation().callActivityOnResume(game);
        assertEquals(1, sm.getListeners().size());
        // After disableAccelerometer, a pause and resume no longer register the listener again.
        disableAccelerometer();
        getInstrumentation().callActivityOnPause(game);
        getInstrumentation().callActivityOnResume(game);
        assertTrue(sm.getListeners().isEmpty());
    }
}
