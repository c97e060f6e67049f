/*
 * Whatever broadcast it receives, it opens the game activity in a new task, clearing any
 * activities above an existing copy.
 */
package com.sysaria.android.notifycation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;

/**
 * Receives the action of Server's notification and opens the game.
 */
public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent game = new Intent(context.getApplicationContext(), MiniWarriorsActivity.class);
		// NEW_TASK is needed because a receiver's context is not an activity.
		game.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(game);
	}
}
