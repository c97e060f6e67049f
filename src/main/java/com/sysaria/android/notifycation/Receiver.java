/*
 * Posts a notification when a broadcast arrives, using the intent's "text" extra as the body and
 * the app name as the title. Tapping the notification opens MiniWarriorsActivity and dismisses the
 * notification; it plays the default sound.
 */
package com.sysaria.android.notifycation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.mwsgglobal.R;

public class Receiver extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Notification Receiver", "notifycation  onReceive");

        Bundle bundle = intent.getExtras();
        assert bundle != null;
        // Bundle.getString returns null when no "text" extra is present, leaving the notification
        // without body text.
        String message = bundle.getString("text");


        Log.e("", context.getPackageName());


        Intent notificationIntent = new Intent(context.getApplicationContext(), MiniWarriorsActivity.class);

        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP brings a
        // running instance forward by closing the activities above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across
        // broadcasts.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noti = new Notification.Builder(context)
        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
        .setContentIntent(pendingIntent)
                .setContentTitle(context.getResources()
                        .getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.mipmap.icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.icon)).build();

        // Set after build, so it replaces any defaults with sound alone.
        noti.defaults = Notification.DEFAULT_SOUND;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each broadcast replaces the previous notification rather than adding
        // another.
        nm.notify(R.string.app_name, noti);

	}

}
