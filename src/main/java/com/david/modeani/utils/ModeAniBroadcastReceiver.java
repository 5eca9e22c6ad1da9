/*
 * Dispatches each incoming broadcast by its action: the reminder action posts the reading
 * notification, the Rosh Hodesh action hands the context to RoshHodesh, and any other action is
 * ignored.
 */
package com.david.modeani.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the two daily alarms: the reading reminder and the Rosh Hodesh check.
 */
public class ModeAniBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_SHOW_NOTIFICATION = "com.david.modeani.ACTION_SHOW_NOTIFICATION";
	public static final String ACTION_SHOW_ROSH_HODESH_NOTIFICATION = "com.david.modeani.ACTION_SHOW_ROSH_HODESH_NOTIFICATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a null action skips both branches instead of
		// throwing.
		if (ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
			UpdateNotification.createNotification();
		} else if (ACTION_SHOW_ROSH_HODESH_NOTIFICATION.equals(intent.getAction())) {
			RoshHodesh.onRoshHodeshIntent(context);
		}
	}
}
