/*
 * Shows a right-to-left text read from an asset file in a custom font, along with a banner ad, a
 * Rosh Hodesh notice on matching days, and a promo that leads to settings. onCreate builds the
 * screen once. onPause, onResume and onDestroy pass the matching lifecycle call on to the ad view.
 * onStart and onStop open and close an analytics session and a timed event as a pair. The menu
 * handlers and goToTehilim start other screens, the store, or other apps, using a chain of
 * fallbacks.
 */
package com.david.modeani;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.david.modeani.utils.LogTag;
import com.david.modeani.utils.ModeAniFlurryAgent;
import com.david.modeani.utils.RoshHodesh;
import com.david.modeani.utils.SettingsManager;
import com.david.modeani.utils.UpdateNotification;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class IgeretActivity extends AppCompatActivity {

    private static final String TAG = "IgeretActivity";
    private static final String TIME_EVENT = "IgeretActivity timing";
    /**
     * Set in onCreate and used by onPause, onResume and onDestroy, so those callbacks rely on
     * onCreate having already run.
     */
    private AdView mAdView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_igeret);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        this.getSupportActionBar().setDisplayUseLogoEnabled(true);
        final TextView textView = this.findViewById(R.id.igeret_textview);
        // The U+200F right-to-left mark makes the text start right-to-left. If the asset read
        // fails, the helper returns what it read so far, so the view may show only the mark.
        textView.setText("\u200f" + this.readTextFromAssetsFile("text.txt"));
        textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/davidclm-medium-webfont.ttf"));
        // The date is checked once, at creation, so a screen kept open past midnight keeps its old
        // state.
        this.findViewById(R.id.rosh_hodesh_layout).setVisibility(
                RoshHodesh.checkRoshHodesh(Calendar.getInstance()) ? View.VISIBLE : View.GONE);
        this.mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdView.loadAd(adRequest);
        // Runs once per creation of this screen, not on every resume or restart.
        SettingsManager.reportApplicationOpen();
    }

    protected void onDestroy() {
        // The ad view is released before the activity itself is torn down.
        this.mAdView.destroy();
        super.onDestroy();
    }

    protected void onStart() {
        // The session is started before the timed event is logged, and onStop ends them in reverse
        // order.
        ModeAniFlurryAgent.onStartSession(this, true);
        ModeAniFlurryAgent.logTimedEvent(TIME_EVENT);
        // This runs on every start, so returning from settings re-checks the flag. Once it is true
        // the promo is hidden and no listener is set.
        if (SettingsManager.getPrefBoolean("pref_settings_screen_opened", false)) {
            this.findViewById(R.id.promo_layout).setVisibility(View.GONE);
        }
        else {
            this.findViewById(R.id.promo_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(IgeretActivity.this, SettingsActivity.class);
                    IgeretActivity.this.startActivity(intent);
                }
            });
        }
        // invoke the exatact same thing using the super to let the parent handle it!
        super.onStart();
    }

    protected void onPause() {
        this.mAdView.pause();
        super.onPause();
    }

    /**
     * The timed event and session are ended before super, mirroring onStart, which opens them
     * before super.
     */
    protected void onStop() {
        ModeAniFlurryAgent.endTimedEvent(TIME_EVENT);
        ModeAniFlurryAgent.onEndSession(this);
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
        UpdateNotification.cancelNewResponseNotification();
        this.mAdView.resume();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.igeret, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the selection. Any other id, such as the
        // home/logo item, goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_rate: {
                ModeAniFlurryAgent.logEvent("rate us actionbar pressed");
                ModeAniAPP.rateUs(this);
                return true;
            }
            case R.id.action_settings: {
                this.startActivity(new Intent(this, SettingsActivity.class));
                return true;
            }
            case R.id.action_share: {
                ModeAniFlurryAgent.logEvent("share this app actionbar pressed");
                ModeAniAPP.shareThisApp(this);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Reads the asset line by line and appends '\n' after every line, so line endings become '\n'
     * and the result always ends with one. For example, "a\r\nb" becomes "a\nb\n". On any
     * exception, the error is logged to analytics and the log, and the text gathered so far is
     * returned, possibly "".
     */
    public String readTextFromAssetsFile(String fileName) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(this.getAssets().open(fileName), "UTF-8"));
            for (String mLine = reader.readLine(); mLine != null; mLine = reader.readLine()) {
                builder.append(mLine).append('\n');
            }
        } catch (Exception e) {
            ModeAniFlurryAgent.onError("readTextFromAssetsFile", "failed to rtead from file", e);
            LogTag.e(IgeretActivity.TAG, "readTextFromAssetsFile exception!", e);
            e.printStackTrace();
        } finally {
            // The reader is null when opening the asset failed. Errors on close are only printed
            // and do not change the returned text.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * The View parameter lets this serve as a click handler; it is never read. It first tries to
     * launch another app's picker activity directly with the action "read". Only if that throws
     * does it fall back to the store and a toast.
     */
    public void goToTehilim(View view) {
        boolean fallback = false;
        // trying to open first tehilim from package, if we succeed - fine!

        try {
            Intent intent = new Intent();
            // An explicit component is used, so startActivity throws when that package or activity
            // is missing or can't be started. Any Exception switches to the fallback.
            intent.setComponent(new ComponentName("com.david.tehilim", "com.david.tehilim.PickerActivity"));
            intent.setAction("read");
            startActivity(intent);
        } catch (Exception e) {
            fallback = true;
        }
        if (fallback) {
            try {
                // The store app's market: link is tried first, then the web store page, then an
                // error toast. Each step runs only if the one before found no activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                        "com.david.tehilim" + "&referrer=modeani_read")));
            } catch (android.content.ActivityNotFoundException anfe1) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                            + "com.david.tehilim" + "&referrer=modeani_read")));
                } catch (android.content.ActivityNotFoundException anfe2) {
                    Toast.makeText(this, R.string.error_opening_play_store, Toast.LENGTH_LONG).show();
                }
            }
            // The message is chosen after the store attempt. If the package is present but its
            // picker could not be opened, the update message is shown; otherwise the not-installed
            // message is.
            if (this.isApplicationInstalled("com.david.tehilim"))
                Toast.makeText(this, R.string.error_open_tehilim_update,  Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, R.string.error_open_tehilim_not_installed,  Toast.LENGTH_LONG).show();
            ModeAniFlurryAgent.logEvent("tehilim pressed");
        }
    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException when the package isn't found, which
     * turns the result to false. Otherwise it stays true.
     */
    public boolean isApplicationInstalled(String packageName) {
        boolean result = true;
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException nfe) {
            result = false;
        }
        return result;
    }
}
