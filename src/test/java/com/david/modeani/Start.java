/*
 * Launches the app the way the launcher would, under Robolectric, and prints its main screen to
 * standard output instead of asserting. main runs this class through JUnit and turns the result
 * into the exit status. The single test finds the launch activity and builds it through resume. It
 * then prints the text, the banner and promo visibility, every button, the options menu and each
 * scheduled alarm.
 */
package com.david.modeani;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * Not a test: starts the app as Android does, under Robolectric, and prints its main screen.
 * Run it with `mvn test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch activity is looked up from the package manager rather than named, so a change
        // of main activity is picked up here.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName() + ", screen: " + main.getName());
        System.out.println("Text:\n" + ((TextView) activity.findViewById(R.id.igeret_textview)).getText());
        System.out.println("Rosh Hodesh banner visible: " + visible(activity, R.id.rosh_hodesh_layout));
        System.out.println("Promo visible: " + visible(activity, R.id.promo_layout));
        printButtons(activity.getWindow().getDecorView());
        // A PopupMenu supplies a Menu instance for onCreateOptionsMenu to fill with the options
        // items.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu item: " + menu.getItem(i).getTitle());
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Each alarm is named by the action of the intent saved in its PendingIntent, with its
            // type, first trigger time and repeat interval.
            System.out.println("Alarm: " + shadowOf(alarm.operation).getSavedIntent().getAction() + " type " + alarm.getType()
                    + ", first " + new Date(alarm.getTriggerAtMs()) + ", every " + alarm.getIntervalMs() + " ms");
        }
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Walks the view tree depth-first and prints each Button without looking inside it; views that
     * are neither buttons nor groups are skipped.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
