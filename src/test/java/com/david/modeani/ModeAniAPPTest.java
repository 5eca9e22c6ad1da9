/*
 * Checks the application's first-run state, the two daily alarms it sets and the reminder's first
 * trigger time. It also covers the notification on the tenth open, upgrade counting and
 * setPrefString's rule for empty values. Robolectric creates ModeAniAPP and runs its onCreate
 * before each test, so the first test reads state the app itself wrote. A later test calls
 * onCreate again to act out a restart.
 */
package com.david.modeani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.david.modeani.utils.RoshHodesh;
import com.david.modeani.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

public class ModeAniAPPTest extends RobolectricBase {

    @Test
    public void firstRunStoresItsStateAndSetsBothDailyAlarms() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        assertTrue(sp.getLong(ModeAniAPP.PREF_INSTALLATION_TIME, 0) > 0);
        assertEquals(73, sp.getLong(ModeAniAPP.PREF_RUNNING_CODE_VERSION, 0));
        assertTrue(sp.getBoolean("pref_notification_on", false));
        assertEquals(8, sp.getInt("pref_notification_hour", 0));
        assertEquals(30, sp.getInt("pref_notification_minute", 0));

        // The reminder wakes the device and repeats daily at the stored 08:30. The Rosh Hodesh
        // alarm uses plain RTC, so it does not wake the device, and it is set for 06:00.
        ScheduledAlarm reminder = alarm(ModeAniAPP.getPendingIntent(app()));
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        assertEquals(8, at(reminder.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at(reminder.triggerAtTime).get(Calendar.MINUTE));
        ScheduledAlarm roshHodesh = alarm(RoshHodesh.getPendingIntent(app()));
        assertEquals(AlarmManager.RTC, roshHodesh.type);
        assertEquals(AlarmManager.INTERVAL_DAY, roshHodesh.interval);
        assertEquals(6, at(roshHodesh.triggerAtTime).get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at(roshHodesh.triggerAtTime).get(Calendar.MINUTE));
    }

    @Test
    public void reminderFirstTriggersTodayBeforeItsTimeAndTomorrowAfterIt() {
        // A zone where it is now 12 o'clock makes 14:30 still ahead today and 10:30 already past,
        // whatever the machine's clock says.
        zoneWhere(local -> local.get(Calendar.HOUR_OF_DAY) == 12);
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 14);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);

        SettingsManager.setPrefInt("pref_notification_hour", 14);
        ModeAniAPP.scheduleNotification(app());
        // Seconds are compared because expected keeps the current milliseconds.
        assertEquals(expected.getTimeInMillis() / 1000, alarm(ModeAniAPP.getPendingIntent(app())).triggerAtTime / 1000);

        SettingsManager.setPrefInt("pref_notification_hour", 10);
        ModeAniAPP.scheduleNotification(app());
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.add(Calendar.DATE, 1);
        assertEquals(expected.getTimeInMillis() / 1000, alarm(ModeAniAPP.getPendingIntent(app())).triggerAtTime / 1000);
    }

    @Test
    public void moreAppsNotificationComesOnTheTenthOpenOnly() {
        // Starting from 8, the first report makes 9 and posts nothing; the second makes 10 and
        // posts notification 2.
        SettingsManager.setPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 8);
        SettingsManager.reportApplicationOpen();
        assertNull(notifications().getNotification(2));
        SettingsManager.reportApplicationOpen();
        assertEquals(10, SettingsManager.getPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 0));
        assertShown(notifications().getNotification(2));
    }

    @Test
    public void aVersionRiseCountsAnUpgradeAndKeepsTheInstallationTime() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        long installed = sp.getLong(ModeAniAPP.PREF_INSTALLATION_TIME, 0);
        // An older stored version, 72, makes the next onCreate count one upgrade. The second
        // onCreate sees the version already updated and counts nothing more.
        sp.edit().putLong(ModeAniAPP.PREF_RUNNING_CODE_VERSION, 72).commit();
        app().onCreate();
        app().onCreate();
        assertEquals(1, SettingsManager.getPrefInt(ModeAniAPP.PREF_UPGRADES_COUNTER, 0));
        assertEquals(73, sp.getLong(ModeAniAPP.PREF_RUNNING_CODE_VERSION, 0));
        assertEquals(installed, sp.getLong(ModeAniAPP.PREF_INSTALLATION_TIME, 0));
    }

    @Test
    public void setPrefStringSkipsAnEmptyValueUnlessToldNotToCheck() {
        SettingsManager.setPrefString("free_text", "text");
        // An empty value is skipped by default, so the text stays; passing false stores the empty
        // string.
        SettingsManager.setPrefString("free_text", "");
        assertEquals("text", SettingsManager.getPrefString("free_text", null));
        SettingsManager.setPrefString("free_text", "", false);
        assertEquals("", SettingsManager.getPrefString("free_text", null));
    }
}
