/*
 * Passes analytics calls through to the Flurry SDK, and adds two things of its own: a context kept
 * from init so events can be logged outside an activity, and a count of days since installation.
 * init must run before logBackgroundEvent, which opens a session with that stored context when
 * none is active.
 */
package com.david.modeani.utils;

import android.content.Context;

import com.david.modeani.ModeAniAPP;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

/**
 * The app's wrapper around the Flurry SDK.
 */
public class ModeAniFlurryAgent {
	/**
	 * One day in milliseconds, built from the minute constant in SettingsManager.
	 */
	private static final long DAY_IN_MILLISEC = 24 * 60 * SettingsManager.MINUTE_IN_MILLISEC;
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context;
		new FlurryAgent.Builder().build(context, ModeAniAPP.FLURRY_KEY);
	}

	public static void onStartSession(Context context, boolean reportLocation) {
		FlurryAgent.setReportLocation(reportLocation);
		FlurryAgent.onStartSession(context);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void logEvent(String event) {
		FlurryAgent.logEvent(event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		FlurryAgent.logEvent(event, params);
	}

	public static void logBackgroundEvent(String event) {
		logBackgroundEvent(event, Collections.<String, String>emptyMap());
	}

	/**
	 * Outside an activity's session the event gets a session of its own.
	 */
	public static void logBackgroundEvent(String event, Map<String, String> params) {
		// Only a session this call opened is closed afterwards, so an activity's running session
		// is left as it was.
		boolean ownSession = !FlurryAgent.isSessionActive();
		if (ownSession) {
			FlurryAgent.onStartSession(sContext);
		}
		FlurryAgent.logEvent(event, params);
		if (ownSession) {
			FlurryAgent.onEndSession(sContext);
		}
	}

	public static void logTimedEvent(String event) {
		FlurryAgent.logEvent(event, true);
	}

	public static void endTimedEvent(String event) {
		FlurryAgent.endTimedEvent(event);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		FlurryAgent.onError(errorId, message, exception);
	}

	/**
	 * Whole days since the installation time that ModeAniAPP stores on the first run.
	 */
	public static long getNumOfDaysInService() {
		long now = System.currentTimeMillis();
		// Integer division drops partial days: 2.5 days since installation gives 2. With no stored
		// time the default is now, so the result is 0.
		return (now - SettingsManager.getPrefLong(ModeAniAPP.PREF_INSTALLATION_TIME, now)) / DAY_IN_MILLISEC;
	}
}
