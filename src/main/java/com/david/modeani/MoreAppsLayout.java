/*
 * Shows a horizontally scrolling strip that inflates more_apps_layout into itself and sends clicks
 * from eleven buttons to a single handler. Each constructor calls init, so the buttons are wired
 * however the view is created. onClick maps the clicked button's id to a store package name and
 * appends a referrer parameter. It then opens the store page, trying market: first and the web URL
 * second, and logs the choice through ModeAniFlurryAgent.
 */
package com.david.modeani;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.david.modeani.utils.ModeAniFlurryAgent;

import java.util.TreeMap;

public class MoreAppsLayout extends HorizontalScrollView implements View.OnClickListener {

    public MoreAppsLayout(Context context) {
        super(context);
        this.init(context);
    }

    public MoreAppsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public MoreAppsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        // Passing this as root with attachment makes the inflated layout the scroll view's child
        // and returns the scroll view itself. A HorizontalScrollView accepts only one direct
        // child, so the layout needs a single root element.
        View view = LayoutInflater.from(context).inflate(R.layout.more_apps_layout, this);
        this.setScrollBarStyle(SCROLLBARS_INSIDE_INSET);
        // Each id wired here must also appear in onClick's switch; otherwise its click falls to
        // the default branch and does nothing.
        view.findViewById(R.id.more_apps_button_honey).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_invite).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_modeani).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_picpicker).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_ramban).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_shma).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_tehilim).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_yo).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_sgula).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_spotit).setOnClickListener(this);
        view.findViewById(R.id.more_apps_button_math).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String app_name = "";
        switch (v.getId()) {
            case R.id.more_apps_button_math:
                app_name = "com.david.math";
                break;
            case R.id.more_apps_button_honey:
                app_name = "com.david.honey";
                break;
            case R.id.more_apps_button_invite:
                app_name = "com.david.invite";
                break;
            case R.id.more_apps_button_modeani:
                app_name = "com.david.modeani";
                break;
            case R.id.more_apps_button_picpicker:
                app_name = "com.david.gallery";
                break;
            case R.id.more_apps_button_ramban:
                app_name = "com.david.ramban";
                break;
            case R.id.more_apps_button_shma:
                app_name = "com.david.shma";
                break;
            case R.id.more_apps_button_tehilim:
                app_name = "com.david.tehilim";
                break;
            case R.id.more_apps_button_yo:
                app_name = "com.david.yo";
                break;
            case R.id.more_apps_button_sgula:
                app_name = "com.david.sgula";
                break;
            case R.id.more_apps_button_spotit:
                app_name = "com.david.spotit";
                break;
            // Clicks from any other view are ignored, with no store launch and no logged event.
            default:
                return;
        }

        app_name += "&referrer=modeani";
        try {
            // Uses the view's own context. The web URL is tried only when no app handles the
            // market: URI.
            this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_name)));
        } catch (android.content.ActivityNotFoundException anfe1) {
            try {
                this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + app_name)));
            } catch (android.content.ActivityNotFoundException anfe2) {
                Toast.makeText(this.getContext(), R.string.error_opening_play_store, Toast.LENGTH_LONG).show();
            }
        }
        // Logged after the launch attempt, whether or not a store page opened.
        TreeMap<String, String> eventParams = new TreeMap<String, String>();
        eventParams.put("app name", app_name);
        ModeAniFlurryAgent.logEvent("more apps pressed", eventParams);
    }
}
