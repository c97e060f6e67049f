/*
 * Checks the local notification path. Event 38 from the engine sets one alarm per requested delay,
 * and firing an alarm's pending broadcast posts a notification that reopens the game. Event 39
 * clears every posted notification, and the Server service posts a notification whose action
 * starts the game. Robolectric's shadow alarm manager only records alarms, so deliver calls the
 * target receiver by hand in place of an alarm firing.
 */
package com.sysaria.android;

import static com.sysaria.android.Triniti2DActivity.notifyEvent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.mwsgglobal.R;
import com.sysaria.android.notifycation.Receiver;
import com.sysaria.android.notifycation.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static List<Notification> posted() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Finds the receiver class registered for the intent's component and calls its onReceive
     * directly with the saved intent.
     */
    static void deliver(PendingIntent pending) throws Exception {
        Intent intent = shadowOf(pending).getSavedIntent();
        String name = app().getPackageManager().getReceiverInfo(intent.getComponent(), 0).name;
        ((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app(), intent);
    }

    /**
     * Gives the class the pending intent would start, used to check where a notification leads.
     */
    static String opens(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void pushSetsAlarmsWhoseFiringPostsTheText() throws Exception {
        MiniWarriorsActivity game = Game.launch();
        long now = System.currentTimeMillis();
        notifyEvent("38", "{\"text\":\"Come back\",\"key\":\"k1\",\"when\":60}");
        // With count 2 and data [10,20,30], alarms are set only at 10 and 20 seconds, so count
        // limits how many data entries are used and 30 is dropped.
        notifyEvent("38", "{\"text\":\"Energy full\",\"key\":\"k2\",\"count\":2,\"data\":[10,20,30]}");
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        List<String> set = new ArrayList<>();
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Each alarm becomes "seconds-from-now text". Rounding absorbs the milliseconds
            // between now and the scheduling, so 10004 ms gives 10.
            set.add(Math.round((a.triggerAtTime - now) / 1000.0) + " " + shadowOf(a.operation).getSavedIntent().getStringExtra("text"));
        }
        // Sorting removes the scheduling order from the check; "10", "20" and "60" sort the same
        // as strings as they do as numbers.
        Collections.sort(set);
        assertEquals(List.of("10 Energy full", "20 Energy full", "60 Come back"), set);
        // The peeked alarm carries Energy full, so the posted notification's text comes from the
        // alarm intent's text extra.
        deliver(alarms.peekNextScheduledAlarm().operation);
        Notification n = posted().get(0);
        assertEquals(game.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MiniWarriorsActivity.class.getName(), opens(n.contentIntent));
    }

    @Test // a new start's alarm leaves one still pending as it was
    public void alarmsOfAnEarlierStartStay() {
        Game.launch();
        notifyEvent("38", "{\"text\":\"old\",\"key\":\"k\",\"when\":60}");
        MiniWarriorsActivity game = Game.launch();
        notifyEvent("38", "{\"text\":\"new\",\"key\":\"k\",\"when\":90}");
        List<String> set = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            set.add(shadowOf(a.operation).getSavedIntent().getStringExtra("text"));
        }
        Collections.sort(set);
        assertEquals(List.of("new", "old"), set);
    }

    @Test
    public void cancelAllLeavesNoNotification() throws Exception {
        MiniWarriorsActivity game = Game.launch();
        // One notification comes from the receiver and one from the Server service started with
        // start id 1, which makes the two counted below.
        new Receiver().onReceive(game, new Intent().putExtra("text", "x"));
        Robolectric.buildService(Server.class).create().startCommand(0, 1);
        assertEquals(2, posted().size());
        // Event 39 takes an empty argument; the idle runs any work it posted to the main looper
        // before the count is checked.
        notifyEvent("39", "");
        Game.idle();
        assertEquals(0, posted().size());
    }

    @Test
    public void serverNotificationActionOpensTheGame() throws Exception {
        Robolectric.buildService(Server.class).create().startCommand(0, 1);
        Notification.Action action = posted().get(0).actions[0];
        assertEquals("mini warriors", action.title);
        // The action's intent is a broadcast, since deliver casts its target to a receiver; that
        // receiver must then start MiniWarriorsActivity.
        deliver(action.actionIntent);
        assertEquals(MiniWarriorsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
