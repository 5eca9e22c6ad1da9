package com.david.modeani;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import com.david.modeani.utils.RoshHodesh;
import com.david.modeani.utils.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Robolectric makes a new ModeAniAPP for each test in one process, so the statics that the app
 * keeps for the life of its process are cleared after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    private TimeZone mZone;

    @Before
    public void keepZone() {
        this.mZone = TimeZone.getDefault();
    }

    @After
    public void endProcess() throws Exception {
        TimeZone.setDefault(this.mZone);
        clear(SettingsManager.class, "sSharedInstance");
        clear(ModeAniAPP.class, "sPendingIntent");
        clear(RoshHodesh.class, "sPendingIntent");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The alarm set with this PendingIntent, or null. */
    static ScheduledAlarm alarm(PendingIntent operation) {
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (operation.equals(alarm.operation)) {
                return alarm;
            }
        }
        return null;
    }

    static void fire(PendingIntent alarm) throws Exception {
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class));
    }

    /** On API 26 and above a notification whose channel is not registered is not shown. */
    static void assertShown(Notification notification) {
        assertNotNull(notification.getChannelId());
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
    }

    static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Makes default the first whole-hour zone where the local date and time pass the test. */
    static void zoneWhere(Predicate<Calendar> local) {
        for (int offset = -12; offset <= 14; offset++) {
            TimeZone zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset));
            if (local.test(Calendar.getInstance(zone))) {
                TimeZone.setDefault(zone);
                return;
            }
        }
        throw new AssertionError("no such zone now");
    }
}
