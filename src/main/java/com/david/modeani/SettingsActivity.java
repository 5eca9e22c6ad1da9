/*
 * Builds the reminder settings screen from the preference XML and keeps the alarm in step with it.
 * onCreate loads the preferences, marks the screen as opened and wires two click handlers. The
 * time row opens a 24-hour TimePickerDialog whose answer comes back to onTimeSet, and the
 * more-apps row hands off to ModeAniAPP. While the screen is resumed it listens to
 * shared-preference changes, where only the on-off switch schedules or cancels the alarm; a new
 * time reschedules directly from onTimeSet.
 */
package com.david.modeani;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TimePicker;

import com.david.modeani.utils.SettingsManager;

import java.util.Locale;

/**
 * The settings of the daily reminder: on or off, its time, sound and vibration, and the
 * publisher's other apps. Opening it hides the promo on the main screen.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener {

    /**
     * The time row, whose summary shows the stored time; it is found once in onCreate and reused
     * by showNotificationTime.
     */
    private Preference mTimePreference;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, which only finds preferences already added from
        // the XML.
        this.addPreferencesFromResource(R.xml.preferences);
        SettingsManager.setPrefBoolean("pref_settings_screen_opened", true);
        this.mTimePreference = this.findPreference("pref_notification_time");
        this.showNotificationTime();
        this.mTimePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The dialog opens at the stored time, or 08:30 when none is stored, and reports
                // back to this activity's onTimeSet.
                new TimePickerDialog(SettingsActivity.this, SettingsActivity.this,
                        SettingsManager.getPrefInt("pref_notification_hour", 8),
                        SettingsManager.getPrefInt("pref_notification_minute", 30), true).show();
                return true;
            }
        });
        this.findPreference("pref_more_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ModeAniAPP.getMorePublisherApps(SettingsActivity.this);
                return true;
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Listening only between onResume and onPause means changes made while the screen is not
        // in front do not reach this listener.
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause() {
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Called after the new value is stored, which scheduleNotification reads.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_notification_on".equals(key)) {
            // A missing value reads as on, the same value the first run stores.
            if (sharedPreferences.getBoolean(key, true)) {
                ModeAniAPP.scheduleNotification(this);
            } else {
                ModeAniAPP.cancelNotificationScheduling(this);
            }
        }
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        SettingsManager.setPrefInt("pref_notification_hour", hourOfDay);
        SettingsManager.setPrefInt("pref_notification_minute", minute);
        this.showNotificationTime();
        // A new hour or minute takes effect only when the alarm is scheduled again.
        ModeAniAPP.scheduleNotification(this);
    }

    private void showNotificationTime() {
        // Locale.US keeps the digits ASCII, and %02d pads to two places, so hour 5 and minute 7
        // read 05:07.
        this.mTimePreference.setSummary(String.format(Locale.US, "%02d:%02d",
                SettingsManager.getPrefInt("pref_notification_hour", 8),
                SettingsManager.getPrefInt("pref_notification_minute", 30)));
    }
}
