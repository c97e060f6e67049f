package com.sysaria.android.notifycation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sysaria.android.mwsgglobal.R;

public class Server extends Service {
    public static final int NOTIFICATION_ID = 1;

    /**
     * Tag used for logging
     */
    private static final String TAG = "LocalService";

    public Server() {
        super();
    }

    /**
     * The Local binder for this service.
     */
    public class LocalBinder extends Binder {
        /**
         * This returns the outer instance, so same-process clients can call the service directly.
         */
        Server getService() {
            return Server.this;
        }
    }

    /**
     * Used for binding the activity to this service, used by Android API
     *
     * @return LocalBinder
     * @param intent not used
     */
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created for each bind, and each one refers to this same service.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Posts a notification whose action broadcasts to Alarm
     *
     */
	@Override
    public void onStart(Intent intent, int startId) {

        Log.i(TAG, "onStart");
        // Runs on every start request, and each start posts the notification again.
        Intent notificationIntent = new Intent(this,
                Alarm.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags means a matching pending broadcast already held by the
        // system is reused unchanged.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(this);

        mBuilder.setSmallIcon(R.mipmap.icon);

        mBuilder.setContentTitle(this.getResources().getString(R.string.app_name));

        // The text shows raw epoch milliseconds, for example "is time 1700000000000".
        mBuilder.setContentText("is time "+ System.currentTimeMillis());
        mBuilder.setTicker("new message");
        mBuilder.addAction(R.mipmap.icon, "mini warriors", contentIntent);
        mBuilder.setWhen(System.currentTimeMillis());

        // The fixed id makes each start replace the previous notification.
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        Log.e("Notification Receiver", "nothing to do  onReceive");


        super.onStart(intent, startId);
    }

	/**
     * Called by Android when the service is destroyed
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
