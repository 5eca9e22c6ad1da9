/*
 * Fires the app's two alarm PendingIntents under Robolectric and checks what each posts or starts.
 * The reminder alarm must post notification 1 except on Saturday, and not at all once the
 * notification preference is off. The Rosh Hodesh alarm posts notification 5646 only when today's
 * check holds, and it opens a store link once the open counter reaches six. A third test pins the
 * date check to fixed calendar days.
 */
package com.david.modeani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.david.modeani.utils.RoshHodesh;
import com.david.modeani.utils.SettingsManager;
import com.david.modeani.utils.UpdateNotification;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmsTest extends RobolectricBase {

    @Test
    public void reminderAlarmPostsTheReadingReminderUnlessSaturdayOrTurnedOff() throws Exception {
        // The weekday is read from the real clock before firing, so the expectation holds on
        // whatever day the test runs.
        boolean saturday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
        fire(ModeAniAPP.getPendingIntent(app()));
        assertEquals(!saturday, notifications().getNotification(1) != null);

        // The reminder posted just above is cleared first, so the null check after the preference
        // is turned off means something.
        UpdateNotification.cancelNewResponseNotification();
        SettingsManager.setPrefBoolean("pref_notification_on", false);
        fire(ModeAniAPP.getPendingIntent(app()));
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void roshHodeshAlarmChecksTheDayAndOffersSpotitOnceAfterTheSixthOpen() throws Exception {
        SettingsManager.setPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 5);
        fire(RoshHodesh.getPendingIntent(app()));
        assertEquals(RoshHodesh.checkRoshHodesh(Calendar.getInstance()), notifications().getNotification(5646) != null);
        // With the counter at five the alarm starts no activity, so the store offer needs at least
        // six opens.
        assertNull(shadowOf(app()).getNextStartedActivity());
        RoshHodesh.createNotification(app());
        assertShown(notifications().getNotification(5646));

        SettingsManager.setPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 6);
        fire(RoshHodesh.getPendingIntent(app()));
        assertEquals("market://details?id=com.david.spotit&referrer=auto_modeani",
                shadowOf(app()).getNextStartedActivity().getDataString());
        // Firing again at six starts nothing, which shows the offer is made only once.
        fire(RoshHodesh.getPendingIntent(app()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void roshHodeshHoldsOnListedDatesOfListedYearsOnly() {
        assertTrue(RoshHodesh.checkRoshHodesh(new GregorianCalendar(2021, Calendar.APRIL, 13)));
        assertTrue(RoshHodesh.checkRoshHodesh(new GregorianCalendar(2022, Calendar.MAY, 31)));
        assertTrue(RoshHodesh.checkRoshHodesh(new GregorianCalendar(2023, Calendar.DECEMBER, 13)));
        assertFalse(RoshHodesh.checkRoshHodesh(new GregorianCalendar(2021, Calendar.APRIL, 14)));
        assertFalse(RoshHodesh.checkRoshHodesh(new GregorianCalendar(2022, Calendar.SEPTEMBER, 26)));
        // A 2024 date returns false, which fits the check knowing only its listed years.
        assertFalse(RoshHodesh.checkRoshHodesh(new GregorianCalendar(2024, Calendar.JANUARY, 11)));
    }
}
