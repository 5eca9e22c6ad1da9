/*
 * Drives the settings screen and checks how its preferences act on the reminder alarm and
 * notification. Checkbox changes go through setChecked, which stores the value. That change
 * reaches the activity's listener because setup leaves the activity resumed. The time row is
 * clicked through its own listener and answered through the dialog's positive button.
 */
package com.david.modeani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.david.modeani.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SettingsActivityTest extends RobolectricBase {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void click(SettingsActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Runs the listener set in SettingsActivity.onCreate, passing the preference as its
        // argument.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static void check(SettingsActivity activity, String key, boolean checked) {
        ((CheckBoxPreference) activity.findPreference(key)).setChecked(checked);
    }

    @Test
    public void settingsTurnTheReminderOffAndOnAndMoveItsTime() {
        SettingsActivity activity = open();
        assertTrue(SettingsManager.getPrefBoolean("pref_settings_screen_opened", false));
        PendingIntent reminder = ModeAniAPP.getPendingIntent(app());
        check(activity, "pref_notification_on", false);
        // Turning the switch off cancels the reminder alarm and turning it on sets it again, both
        // through onSharedPreferenceChanged.
        assertNull(alarm(reminder));
        check(activity, "pref_notification_on", true);
        assertNotNull(alarm(reminder));

        click(activity, "pref_notification_time");
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(5, 7);
        // Confirming 05:07 stores the hour and minute, reschedules the alarm for that time and
        // rewrites the summary.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Calendar first = at(alarm(reminder).triggerAtTime);
        assertEquals(5, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, first.get(Calendar.MINUTE));
        assertEquals("05:07", activity.findPreference("pref_notification_time").getSummary());
    }

    @Test
    public void soundAndVibrationSettingsShapeTheNextReminder() throws Exception {
        // A zone where today is not Saturday is needed, because no reminder is posted on Saturday.
        zoneWhere(local -> local.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
        SettingsActivity activity = open();
        check(activity, "pref_notification_sound", false);
        fire(ModeAniAPP.getPendingIntent(app()));
        Notification reminder = notifications().getNotification(1);
        // Sound and vibration are read when the reminder is posted, so each fire reflects the
        // switches set just before it.
        assertNull(reminder.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, reminder.defaults & Notification.DEFAULT_VIBRATE);

        check(activity, "pref_notification_sound", true);
        check(activity, "pref_notification_vibration", false);
        fire(ModeAniAPP.getPendingIntent(app()));
        reminder = notifications().getNotification(1);
        assertNotNull(reminder.sound);
        assertEquals(0, reminder.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void moreAppsSearchesThePublisherOrSaysTheStoreCannotOpen() {
        SettingsActivity activity = open();
        click(activity, "pref_more_apps");
        assertEquals("market://search?q=pub:Example Studio", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checks on and no resolver for the store search, the start fails and the
        // app shows its error toast instead.
        shadowOf(app()).checkActivities(true);
        click(activity, "pref_more_apps");
        assertEquals(activity.getString(R.string.error_opening_play_store), ShadowToast.getTextOfLatestToast());
    }
}
