package com.david.modeani.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.david.modeani.R;

import java.util.Calendar;

/**
 * this class is using an alarm to trigger events every day at 6:00 AM
 * it will check if today is "rosh hodesh" , if so it will show notification
 */
public class RoshHodesh {
	public static final int	ROSH_HODESH_NOTIFICATION_HOUR = 6;
	public static final int	ROSH_HODESH_NOTIFICATION_MINUTE = 0;
	private static PendingIntent sPendingIntent = null;
	private static final int NOTIFICATION_ID_ROSH_HODESH = 5646; 

	/**
	 * Builds the broadcast PendingIntent once and caches it for the process, so later calls return
	 * the same object whatever context is passed. Because AlarmManager replaces an alarm whose
	 * PendingIntent matches, calling scheduleRoshHodesh again replaces the alarm instead of adding
	 * a second one.
	 */
	public static PendingIntent getPendingIntent(Context context) {
		if (null != sPendingIntent) {
			return sPendingIntent;
		}

		Intent intent = new Intent(context.getApplicationContext(), ModeAniBroadcastReceiver.class);
		intent.setAction(ModeAniBroadcastReceiver.ACTION_SHOW_ROSH_HODESH_NOTIFICATION);

		sPendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		return sPendingIntent;
	}
	
	/**
	 * Seconds and milliseconds are not reset, so they carry over from the current time. For
	 * example, a call at 05:30:42 first fires at 06:00:42 today, and a call at 07:10:15 first
	 * fires at 06:00:15 tomorrow.
	 */
	public static void scheduleRoshHodesh(Context context) {

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// schedule a daily alarm to check if its Rosh Hodesh
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, ROSH_HODESH_NOTIFICATION_HOUR);
		calendar.set(Calendar.MINUTE, ROSH_HODESH_NOTIFICATION_MINUTE);
		// If today's 6:00 has already passed, the first trigger moves to tomorrow so the alarm
		// does not fire at once.
		if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
			// set an alarm for the next day
			calendar.add(Calendar.DATE, 1);
		}
		// RTC does not wake the device. A trigger that falls while the device sleeps is delivered
		// at the next wake-up, and later triggers repeat every INTERVAL_DAY.
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getPendingIntent(context));
	}

	/**
	 * Runs on each daily alarm. The Rosh Hodesh check and the promotion check are independent, so
	 * both may happen on the same day.
	 */
	public static void onRoshHodeshIntent(Context context) {
		if (checkRoshHodesh(Calendar.getInstance())) {
			createNotification(context);
		}
		// check if it is time to show promotion screen
		if (SettingsManager.getPrefBoolean("showDownloadSpotit", true)
				&& SettingsManager.getPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 0) > 5)
		{
			// mark that we have shown the notification to not show it again
			SettingsManager.setPrefBoolean("showDownloadSpotit", false);
			// The flag is cleared before launching, so the promotion is tried only once, even if
			// neither store link opens. The counter must be at least 6. FLAG_ACTIVITY_NEW_TASK is
			// required because this starts an activity from a non-activity context.
			try {
				Intent queryIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(
								"market://details?id=" + 
										"com.david.spotit&referrer=auto_modeani"));
				queryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(queryIntent);
			} catch (android.content.ActivityNotFoundException anfe) {
				// Fallback for devices with no market: handler. If the web link also fails, the
				// error is swallowed and nothing is shown.
				try {
					Intent queryIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(
									"http://play.google.com/store/apps/details?id=" + 
											"com.david.spotit&referrer=auto_modeani"));
					queryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(queryIntent);
				} catch (android.content.ActivityNotFoundException anfe1) {
				}
			}
		}
	}

	/**
	 * Uses the fixed id 5646, so a second call replaces the first notification instead of
	 * stacking.
	 */
	public static void createNotification(Context context) {
		// Get an instance of the NotificationManager service
		NotificationManager mNotifyMgr = 
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Build the notification
		PendingIntent pi  = UpdateNotification.createOpenAppPendingIntent(context);
		UpdateNotification.createNotificationChannel();

		Notification notification = 
				new NotificationCompat.Builder(context, UpdateNotification.CHANNEL_ID)
				.setContentTitle(SettingsManager.getConfString(R.string.notification_rosh_hodesh_title))
				.setContentText(SettingsManager.getConfString(R.string.notification_rosh_hodesh_text))
				.setSmallIcon(R.drawable.ic_stat_rosh_hodesh)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.calender))
				.setContentIntent(pi).build();

		// set the ticker
		notification.tickerText = SettingsManager.getConfString(R.string.notification_rosh_hodesh_ticker);

		// set flag to cancel the notification after clicking it
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		//	make the led light looks blue
		notification.ledARGB = 0xff00fff5;
		// The LED blinks 1.5 seconds on and 0.9 seconds off.
		notification.ledOnMS = 1500;
		notification.ledOffMS = 900;

		// start the notification
		mNotifyMgr.notify(NOTIFICATION_ID_ROSH_HODESH, notification);
	}


	/**
	 * checks if the requested date is "rosh hodesh" ( first two days in any hebrew month)
	 * The cal variable must have a precisely date settings. please correct next year if needed.
	 *
	 * @param cal - A Calendar instance set with the date you wish to check.
	 * @return boolean - return TRUE if it is "rosh hodesh" , FALSE otherwise.
	 */
	public static boolean checkRoshHodesh(Calendar cal) {
		// The fields are read in the calendar's own time zone, so the result depends on the zone
		// of the instance passed in.
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero based, so compare against the Calendar constants, never against
		// plain numbers 1 to 12.
		int month = cal.get(Calendar.MONTH);

		// Years and months not listed here fall through and return false, so the table must be
		// extended each year.
		switch (cal.get(Calendar.YEAR)) {
		case 2021:
			switch (month) {
			case Calendar.JANUARY:
				if (day == 14) {
					return true;
				}
				break;
			case Calendar.FEBRUARY:
				if (day == 12) {
					return true;
				}
				break;
			case Calendar.MARCH:
				if (day == 14) {
					return true;
				}
				break;
			case Calendar.APRIL:
				if (day == 12 || day == 13) {
					return true;
				}
				break;
			case Calendar.MAY:
				if (day == 12) {
					return true;
				}
				break;
			case Calendar.JUNE:
				if (day == 10 || day == 11) {
					return true;
				}
				break;
			case Calendar.AUGUST:
				if (day == 8 || day == 9) {
					return true;
				}
				break;
			case Calendar.OCTOBER:
				if (day == 6 || day == 7) {
					return true;
				}
				break;
			case Calendar.NOVEMBER:
				if (day == 5) {
					return true;
				}
				break;
			case Calendar.DECEMBER:
				if (day == 5) {
					return true;
				}
				break;

			default:
				break;
			}
			break;

		case 2022:
			switch (month) {
			case Calendar.JANUARY:
				if (day == 3) {
					return true;
				}
				break;
			case Calendar.FEBRUARY:
				if (day == 1 || day == 2) {
					return true;
				}
				break;
			case Calendar.MARCH:
				if (day == 3 || day == 4) {
					return true;
				}
				break;
			case Calendar.MAY:
				if (day == 1 || day == 2 || day == 31) {
					return true;
				}
				break;
			case Calendar.JUNE:
				if (day == 29 || day == 30) {
					return true;
				}
				break;
			case Calendar.JULY:
				if (day == 29) {
					return true;
				}
				break;
			case Calendar.AUGUST:
				if (day == 28) {
					return true;
				}
				break;
			case Calendar.OCTOBER:
				if (day == 25 || day == 26) {
					return true;
				}
				break;
			case Calendar.NOVEMBER:
				if (day == 24 || day == 25) {
					return true;
				}
				break;
			case Calendar.DECEMBER:
				if (day == 25) {
					return true;
				}
				break;

			default:
				break;
			}
			break;

		case 2023:
			switch (month) {
			case Calendar.JANUARY:
				if (day == 23) {
					return true;
				}
				break;
			case Calendar.FEBRUARY:
				if (day == 21 || day == 22) {
					return true;
				}
				break;
			case Calendar.MARCH:
				if (day == 23) {
					return true;
				}
				break;
			case Calendar.APRIL:
				if (day == 21) {
					return true;
				}
				break;
			case Calendar.MAY:
				if (day == 21) {
					return true;
				}
				break;
			case Calendar.JUNE:
				if (day == 19 || day == 20) {
					return true;
				}
				break;
			case Calendar.JULY:
				if (day == 19) {
					return true;
				}
				break;
			case Calendar.AUGUST:
				if (day == 17 || day == 18) {
					return true;
				}
				break;
			case Calendar.OCTOBER:
				if (day == 15 || day == 16) {
					return true;
				}
				break;
			case Calendar.NOVEMBER:
				if (day == 14) {
					return true;
				}
				break;
			case Calendar.DECEMBER:
				if (day == 13) {
					return true;
				}
				break;

			default:
				break;
			}
			break;	 

		default:
			break;
		}
		return false;
	}


}
