package com.david.modeani.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.TreeMap;

/**
 * A Class that holds application settings both from res/values/config.xml file
 * and from user's preferences.
 */
public class SettingsManager {
	/**
	 * These strings are persisted preference keys. Renaming one makes old stored values
	 * unreachable, and readers fall back to their defaults.
	 */
	public static final String EVENT_TITLE = "event_title";
	public static final String EVENT_DATE = "event_date";
	public static final String EVENT_TIME = "event_time";
	public static final String EVENT_LOCATION = "event_location";
	/**
	 * The key contains a space and must stay exactly as is. Changing it restarts the open counter
	 * from 0.
	 */
	public static final String PREF_APP_OPEN_COUNTER = "app_open count";
	public static final String RESPONSE_METHOD = "response_method";
	public static final String REPLY_CHECKED = "reply_checked";
	public static final String SENT_BY_CHECKED = "sent_by_checked";
	public static final String FREE_TEXT = "free_text";
	public static final String PREF_SENT_INVITATION_WITH_REPLY_REQUEST = "pref_sent_invitation_with_reply_request";
	
	public static final int	MINUTE_IN_MILLISEC = 1000 * 60;

	/**
	 * Every static getter and setter below dereferences this without a null check, so calling them
	 * before initWithContext throws NullPointerException. Only getApplicationContext returns null
	 * instead.
	 */
	private static SettingsManager sSharedInstance = null;
	private static final String TAG = "SettingsManager";

	private Context mContext = null;

	/** 
	 * Initialize the SettingsManager with the application context.
	 * this functions must be called by the application first instruction.
	 * After initialization the class instance can be retrieved 
	 * by {@link getSharedInstance()}
	 * 
	 * @param context - the current application context
	 */
	public static synchronized void initWithContext(Context context) {
		// Only the first call's context is kept, and later calls are ignored.
		if (null == sSharedInstance) {
			sSharedInstance = new SettingsManager(context);
		}
	}

	public static Context getApplicationContext() {
		SettingsManager sm = getSharedInstance();
		if (null != sm) {
			return sm.mContext;
		}
		return null;
	}

	private SettingsManager(Context context) {
		// The context is stored as given, so callers should pass the application context to avoid
		// holding an activity.
		mContext = context;
	}

	public static synchronized SettingsManager getSharedInstance() {
		return sSharedInstance;
	}


	//****************************** Settings from application resource files *******************
	/** function returns configuration string
	 * 
	 * @param id - string unique identifier
	 * @return the requested string representation
	 */
	public static String getConfString(int id) {
		return sSharedInstance.mContext.getResources().getString(id);
	}

	public String getRateUrl() {
		return  "market://details?id=" + mContext.getPackageName();
	}

	/** This function returns configuration integer
	 * 
	 * @param id - integer unique identifier
	 * @return the requested integer
	 */
	public static int getConfInt(int id) {
		return sSharedInstance.mContext.getResources().getInteger(id);
	}

	/** This function returns configuration boolean settings
	 * 
	 * @param id - boolean unique identifier
	 * @return the requested boolean
	 */
	public static boolean getConfBoolean(int id) {
		return sSharedInstance.mContext.getResources().getBoolean(id);
	}

	//********************** Shared Preferences management ********************
	public static void setPrefString(String key, String val) {	
		setPrefString(key, val, true);
	}

	/**
	 * When checkEmpty is true, a null or empty key or value is silently skipped, so an existing
	 * value cannot be cleared this way. Pass false to store an empty string.
	 */
	public static void setPrefString(String key, String val, boolean checkEmpty) {
		if (checkEmpty) {
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
				return;
			}
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		editor.putString(key, val).commit();
	}
	public static String getPrefString(String key, String defValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		return sharedPreferences.getString(key, defValue);
	}

	public static void setPrefInt(String key, int val) {	
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, val).commit();
	}
	public static int getPrefInt(String key, int defValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		return sharedPreferences.getInt(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean val) {	
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, val).commit();
	}
	public static boolean getPrefBoolean(String key, boolean defValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		return sharedPreferences.getBoolean(key, defValue);
	}
	public static void setPrefLong(String key, long val) {	
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, val).commit();
	}
	public static long getPrefLong(String key, long defValue) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(sSharedInstance.mContext);
		return sharedPreferences.getLong(key, defValue);
	}

	/**
	 * @return current version of application. Example: '1.0.0'
	 */
	public String getVersionName() {
		// Returns an empty string when the package lookup fails.
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return "";
	}

	public int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 when the package lookup fails.
		return 0;
	}
	
	public static AssetManager getAssets() {
		return sSharedInstance.mContext.getAssets();
	}
	
	/**
	 * The count reported is the value before this open. The first open reports 0 and stores 1.
	 */
	public static void reportApplicationOpen() {
		// get the application open count from shared preferences
		int appOpenCount = SettingsManager.getPrefInt(PREF_APP_OPEN_COUNTER, 0);

		// notify Flurry of "application open" count event
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("application opened count", Integer.toString(appOpenCount));
		params.put("days in service", Long.toString(ModeAniFlurryAgent.getNumOfDaysInService()));
		ModeAniFlurryAgent.logBackgroundEvent("application opened", params);
		// save the application opened count
		setPrefInt(PREF_APP_OPEN_COUNTER, ++appOpenCount);
		// This checks the incremented count, so it fires on the 10th, 40th, 70th open and so on,
		// once every 30 opens.
		if (appOpenCount % 30 == 10) {
			//			notify the user to download more apps
			UpdateNotification.downloadMoreAppsNotification();
		}
	}

	
	//********************** END Shared Preferences management ********************
	
	public String getPublisherAppsUrl() {
	
		return "market://search?q=pub:Example Apps";
	}
	
}
