package com.david.modeani.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.david.modeani.IgeretActivity;
import com.david.modeani.R;

import java.util.Calendar;

/**
 * Notification Manager class: A class to create ding - ding messages for the user 
 */
public class UpdateNotification {
	/**
	 * Also used as the user-visible channel name. Changing it creates a new channel, and the old
	 * one keeps its settings.
	 */
	public static final String CHANNEL_ID = "Reminders";
	/**
	 * Ids are unique per app, so keep these distinct from each other and from the Rosh Hodesh id
	 * 5646, or notifications replace each other.
	 */
	private static final int NOTIFICATION_ID_REMINDER = 1; 
	private static final int NOTIFICATION_ID_GET_MORE_APPS = 2; 

	/**
	 * Only runs on API 26 and above. Importance is raised to HIGH before registration, so the
	 * DEFAULT passed to the constructor never takes effect.
	 */
	static void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = CHANNEL_ID;
			String description = "Reminder for reading";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = SettingsManager.getApplicationContext().getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * create the "ding-ding" notification.  
	 */
	public static void createNotification() {
		// do nothing if user does not want notifications
		if (!SettingsManager.getPrefBoolean("pref_notification_on", true)) {
			return;
		}
		// Skips Saturdays, judged by the device's default time zone.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			return;
		}

		// On API 26 and above the channel must exist before notify, or the notification is not
		// shown.
		createNotificationChannel();

		Context context = SettingsManager.getApplicationContext();
		// Get an instance of the NotificationManager service
		NotificationManager mNotifyMgr = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// pending intent that opens the application
		PendingIntent pi  = createOpenAppPendingIntent(context);

		Notification notification = 
				new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(SettingsManager.getConfString(R.string.notification_title))
				.setContentText(SettingsManager.getConfString(R.string.notification_text))
				.setSmallIcon(R.drawable.ic_stat)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setCategory(Notification.CATEGORY_REMINDER)
				.setTicker(SettingsManager.getConfString(R.string.notification_ticker))
				.setContentIntent(pi).build();

		// set flag to cancel the notification after clicking it
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		//	make the led light looks blue
		notification.ledARGB = 0xff00fff5;
		notification.ledOnMS = 1500;
		notification.ledOffMS = 900;

		// should the alert play a sound
		boolean shouldPlayAlert = SettingsManager.getPrefBoolean("pref_notification_sound", true);
		// On API 26 and above, sound and vibration come from the channel's settings, so these
		// flags only affect older devices.
		boolean shouldVibrate = SettingsManager.getPrefBoolean("pref_notification_vibration", true);

		if (shouldVibrate) {
			// Set flag to enable vibrate notification
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (shouldPlayAlert) {
			// play the alert sound
			notification.sound = Uri.parse("android.resource://"
					+ SettingsManager.getApplicationContext().getApplicationInfo().packageName + "/" + R.raw.note32);
		}

		// fire the new response notification!
		mNotifyMgr.notify(NOTIFICATION_ID_REMINDER, notification);
	}


	/**
	 * @param context - the current application context
	 * @return PendingIntent intent to activate next time OPEN APP notification icon is clicked
	 */
	public static PendingIntent createOpenAppPendingIntent(Context context) {
		Intent intentOpen = new Intent(context, IgeretActivity.class);
		intentOpen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and flags 0 return one shared token for equal intents. The Rosh Hodesh
		// notification and the reminder therefore open the app through the same PendingIntent.
		return PendingIntent.getActivity(context, 0, intentOpen, 0);	
	}

	public static void cancelNewResponseNotification() {
		NotificationManager notificationManager = 
				(NotificationManager) SettingsManager.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the reading reminder. The Rosh Hodesh and more-apps notifications stay.
		notificationManager.cancel(NOTIFICATION_ID_REMINDER);
	}

	/**
	 * Requires SettingsManager to be initialized. Its own id lets it coexist with the reading
	 * reminder.
	 */
	public static void downloadMoreAppsNotification() {
		Context context = SettingsManager.getApplicationContext();
		// Get an instance of the NotificationManager service
		NotificationManager mNotifyMgr = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Build the notification
		Intent intentMarket;
		intentMarket = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("market://search?q=pub:Example Apps"));
		intentMarket.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi  = PendingIntent.getActivity(context, 0, intentMarket, 0);
		createNotificationChannel();
		Notification notification = 
				new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(SettingsManager.getConfString(R.string.get_more_apps_notification_title))
				.setContentText(SettingsManager.getConfString(R.string.get_more_apps_notification_text))
				.setSmallIcon(R.drawable.ic_stat)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
				.setContentIntent(pi).build();

		// set the ticker
		notification.tickerText = SettingsManager.getConfString(R.string.get_more_apps_notification_ticker);


		// fire the new response notification!
		mNotifyMgr.notify(NOTIFICATION_ID_GET_MORE_APPS, notification);
	}


}
