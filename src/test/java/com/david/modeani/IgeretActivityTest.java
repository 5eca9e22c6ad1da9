/*
 * Drives the main activity under Robolectric and checks what a user sees and where each control
 * leads. Each test builds a fresh activity through create, start and resume, so the open counter
 * rises by one per start. Shadows record the started intents and the toasts that the assertions
 * read. The tests cover the text and banner, the promo that disappears once the settings screen
 * has been opened, and the menu's rate, share and settings items. They also cover the fallback to
 * a store page when another app is absent and the empty result for an absent asset.
 */
package com.david.modeani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.david.modeani.utils.RoshHodesh;
import com.david.modeani.utils.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

public class IgeretActivityTest extends RobolectricBase {

    private static IgeretActivity start() {
        return Robolectric.buildActivity(IgeretActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsTheTextBannerAndPromoAndCountsTheOpen() {
        IgeretActivity activity = start();
        TextView text = activity.findViewById(R.id.igeret_textview);
        // The asset text starts with a right-to-left mark and is shown in a custom typeface rather
        // than the default.
        assertEquals("\u200fמודה אני לפניך מלך חי וקים,\nשהחזרת בי נשמתי בחמלה, רבה אמונתך.\n", text.getText().toString());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        // The banner follows today's result from checkRoshHodesh rather than a fixed date.
        int banner = RoshHodesh.checkRoshHodesh(Calendar.getInstance()) ? View.VISIBLE : View.GONE;
        assertEquals(banner, activity.findViewById(R.id.rosh_hodesh_layout).getVisibility());
        assertEquals(1, SettingsManager.getPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promo_layout).getVisibility());
        activity.findViewById(R.id.promo_button).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting the flag that SettingsActivity writes in onCreate hides the promo on the next
        // start, and that start counts a second open.
        SettingsManager.setPrefBoolean("pref_settings_screen_opened", true);
        assertEquals(View.GONE, start().findViewById(R.id.promo_layout).getVisibility());
        assertEquals(2, SettingsManager.getPrefInt(SettingsManager.PREF_APP_OPEN_COUNTER, 0));
    }

    @Test
    public void menuRatesSharesAndOpensSettings() {
        IgeretActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.david.modeani", shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.action_share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT; its text is the share text, a
        // space and the website link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_text) + " " + activity.getString(R.string.website_link),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tehilimWithoutThatAppOpensItsStorePageAndSaysItIsNotInstalled() {
        IgeretActivity activity = start();
        // With activity checks on, an intent can start only if a resolver is registered for it.
        // Only the store intent gets one, so the button falls back to the store page and shows the
        // not-installed toast.
        shadowOf(app()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.david.tehilim&referrer=modeani_read"));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "market.Store";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(store, market);

        ArrayList<View> buttons = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(buttons,
                activity.getString(R.string.tehilim_button), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(activity.getString(R.string.error_open_tehilim_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsButtonOpensItsAppsStorePage() {
        IgeretActivity activity = start();
        activity.findViewById(R.id.more_apps_button_spotit).performClick();
        assertEquals("market://details?id=com.david.spotit&referrer=modeani",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMissingAssetReadsAsEmptyText() {
        // A file that is not in the assets reads as an empty string rather than throwing.
        assertEquals("", start().readTextFromAssetsFile("missing.txt"));
    }
}
