/*
 * Sets up the process once at start: ads SDK, settings, analytics and logging. It then compares
 * the version code stored in default preferences with the running one to spot a first run or an
 * upgrade. After that it schedules the daily notification alarm and the Rosh Hodesh scheduling.
 * The static helpers for the notification alarm, sharing, rating and store search are called from
 * activities, such as IgeretActivity's menu. The same cached PendingIntent is used both to
 * schedule the alarm and to cancel it.
 */
package com.david.modeani;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.david.modeani.utils.LogTag;
import com.david.modeani.utils.ModeAniBroadcastReceiver;
import com.david.modeani.utils.ModeAniFlurryAgent;
import com.david.modeani.utils.RoshHodesh;
import com.david.modeani.utils.SettingsManager;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.TreeMap;

public class ModeAniAPP extends Application {

    /**
     * These keys live in the default SharedPreferences read in onCreate, except the upgrades
     * counter, which goes through SettingsManager.
     */
    public static final String PREF_RUNNING_CODE_VERSION = "running_code_version";
    public static final String PREF_INSTALLATION_TIME = "installation_time";
    public static final String PREF_UPGRADES_COUNTER = "upgrades_counter";

    /**
     * Serves as the default when no version has been stored, and as the value getVersionCode
     * returns when its lookup fails.
     */
    protected static final long VERSION_CODE_FIRST_RUN = 0;
    // Modify this on release. Use true to test and false for final app.
    public static final boolean IS_DEBUG = false;
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    public static final String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";

    /**
     * Cached for the life of the process, so scheduleNotification and cancelNotificationScheduling
     * hand AlarmManager the same PendingIntent object.
     */
    private static PendingIntent sPendingIntent;

    public void onCreate() {
        super.onCreate();
        // initializing google mobile ads SDK, must be called just once, preferably here
        MobileAds.initialize(this);

        // we start by initializing out modules and utilities
        SettingsManager.initWithContext(this); // we need to set this first!
        ModeAniFlurryAgent.init(this);

        long currVersionCode = this.getVersionCode();

        LogTag.initLogTag(currVersionCode, Log.VERBOSE);

        // Checking if an upgrade from some previous version was preformed
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as a first run.
        long lastVersionCodeRun = sp.getLong(PREF_RUNNING_CODE_VERSION, VERSION_CODE_FIRST_RUN);
        // Example: stored 5, running 6 counts as an upgrade. Stored 6, running 6 does nothing. No
        // stored value reads as 0 and counts as a first run. Stored 7, running 6 (a downgrade)
        // skips the branch and leaves 7 stored.
        if ((lastVersionCodeRun < currVersionCode) || (lastVersionCodeRun == VERSION_CODE_FIRST_RUN)) {
            long installationTime = sp.getLong(PREF_INSTALLATION_TIME, 0);
            // Only the first pass finds no positive time, so later upgrades keep the original
            // installation time.
            if (installationTime <= 0) { // if this is first installation
                sp.edit().putLong(PREF_INSTALLATION_TIME, System.currentTimeMillis()).commit();
            }
            // Our version changed so we add it to the running code preference, for persistence
            sp.edit().putLong(PREF_RUNNING_CODE_VERSION, currVersionCode).commit();
            onUpgrade(lastVersionCodeRun, currVersionCode);
        }
        // Runs on every process start. A repeating alarm set with an equal PendingIntent replaces
        // the earlier one, so repeated calls don't stack.
        ModeAniAPP.scheduleNotification(this);
        RoshHodesh.scheduleRoshHodesh(this);
    }

    /**
     * Built lazily on first call with request code 0 and no flags. The Intent uses the application
     * context, and later calls return the cached object whatever context they pass.
     */
    public static PendingIntent getPendingIntent(Context context) {
        if (ModeAniAPP.sPendingIntent != null) {
            return ModeAniAPP.sPendingIntent;
        }
        Intent intent = new Intent(context.getApplicationContext(), ModeAniBroadcastReceiver.class);
        intent.setAction(ModeAniBroadcastReceiver.ACTION_SHOW_NOTIFICATION);
        ModeAniAPP.sPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return ModeAniAPP.sPendingIntent;
    }

    /**
     * Returns early when notifications are off, without cancelling any alarm already set;
     * cancelNotificationScheduling does that.
     */
    public static void scheduleNotification(Context context) {
        boolean shouldDisplayNotification = SettingsManager.getPrefBoolean(
                "pref_notification_on",
                true);
        if(!shouldDisplayNotification)
        {
            return;
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long currentTime = System.currentTimeMillis();
        Calendar callCal = Calendar.getInstance();
        // The defaults of 08:30 match initSettings. Only seconds are zeroed; milliseconds keep the
        // current value.
        callCal.set(Calendar.HOUR_OF_DAY, SettingsManager.getPrefInt("pref_notification_hour", 8));
        callCal.set(Calendar.MINUTE, SettingsManager.getPrefInt("pref_notification_minute", 30));
        callCal.set(Calendar.SECOND, 0);

        // Example: at 09:00 a target of 08:30 has passed, so the first alarm is tomorrow at 08:30.
        // At 07:00 it is today at 08:30. After the first alarm it repeats every day.
        if (currentTime > callCal.getTimeInMillis()) {
            callCal.add(Calendar.DATE, 1);
        }

        alarm.setRepeating(
                AlarmManager.RTC_WAKEUP,
                callCal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                ModeAniAPP.getPendingIntent(context));
    }

    public static void cancelNotificationScheduling(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(ModeAniAPP.getPendingIntent(context));
    }

    /**
     * On a first run, default settings are seeded and "first install" is logged. Otherwise the
     * stored upgrades counter goes up by one (2 becomes 3), and the from/to versions and count are
     * logged.
     */
    private void onUpgrade(long previousVersion, long newVersion) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (previousVersion == VERSION_CODE_FIRST_RUN) {
            this.initSettings();
            params.put("version", Long.toString(newVersion));
            ModeAniFlurryAgent.logBackgroundEvent("first install");
        } else {
            int upgradesCounter = SettingsManager.getPrefInt(PREF_UPGRADES_COUNTER, 0);
            upgradesCounter++;
            SettingsManager.setPrefInt(PREF_UPGRADES_COUNTER, upgradesCounter);
            params.put("from", Long.toString(previousVersion));
            params.put("to", Long.toString(newVersion));
            params.put("upgrads number", Integer.toString(upgradesCounter));
            ModeAniFlurryAgent.logBackgroundEvent("upgrade", params);
        }
    }

    /**
     * These values match the fallbacks that scheduleNotification uses when reading the same keys.
     */
    private void initSettings() {
        // initiating default prefference settings
        SettingsManager.setPrefBoolean("pref_notification_on", true);
        SettingsManager.setPrefInt("pref_notification_hour", 8);
        SettingsManager.setPrefInt("pref_notification_minute", 30);
    }

    /**
     * The int versionCode is widened to long. If the package lookup fails, 0 is returned, which
     * onCreate treats as a first run.
     */
    protected final long getVersionCode() {
        long pCode = 0;

        String pkName = this.getPackageName();
        PackageManager pm = this.getPackageManager();

        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return pCode;
        }

        pCode = pInfo.versionCode;

        return pCode;
    }

    /**
     * Sends plain text through a chooser. The body is the share text, a space, and the website
     * link, all taken from string resources via SettingsManager.
     */
    public static void shareThisApp(Activity activity) {

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, SettingsManager.getConfString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, (SettingsManager.getConfString(R.string.share_text) + " " + SettingsManager.getConfString(R.string.website_link)));
        intent.setType("text/plain");

        String title = SettingsManager.getConfString(R.string.share_chooser_title);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The package name comes from the application context that SettingsManager holds. The store
     * app's market: link is tried first, then the web page, then an error toast.
     */
    public static void rateUs(Activity activity) {
        Context context = SettingsManager.getApplicationContext();
        String packageName = context.getApplicationInfo().packageName;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + packageName)));
            } catch (android.content.ActivityNotFoundException anfe2) {
                Toast.makeText(activity, R.string.error_opening_play_store, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the same fallback chain as rateUs, but opens a publisher search instead of this app's
     * page.
     */
    public static void getMorePublisherApps(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Studio")));
            } catch (android.content.ActivityNotFoundException anfe2) {
                Toast.makeText(activity, R.string.error_opening_play_store, Toast.LENGTH_LONG).show();
            }
        }
    }
}
