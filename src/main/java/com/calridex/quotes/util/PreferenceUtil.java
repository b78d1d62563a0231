/*
 * Reads and writes the app's settings in one private SharedPreferences file, storing each value
 * under a key built from the application id prefix. Every getter returns a fallback when the
 * context is null and otherwise the stored value or its default. Every setter does nothing for a
 * null context and writes with commit, which saves synchronously before returning. Util and the
 * receiver share the daily schedule time and the notification flag through this class, and the
 * adapters read the animation flag.
 */
package com.calridex.quotes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceUtil {
    /**
     * Name of the single preferences file that all getters and setters open.
     */
    public static final String PREFS_PRIVATE = "PREFS_PRIVATE";

    public static final String KEY_ENABLE_ANIMATIONS = Constants.APPLICATION_ID + ".KEY_ENABLE_ANIMATIONS";
    public static final String KEY_SHOW_RATE = Constants.APPLICATION_ID + ".KEY_SHOW_RATE";
    public static final String KEY_DAILY_SCHEDULE_TIME = Constants.APPLICATION_ID + ".KEY_DAILY_SCHEDULE_TIME";

    public static final String KEY_LAUNCH_COUNT = Constants.APPLICATION_ID + ".KEY_LAUNCH_COUNT";
    public static final String KEY_IS_SHOW_DAILY_NOTIFICATION = Constants.APPLICATION_ID + ".KEY_IS_SHOW_DAILY_NOTIFICATION";

    /**
     * Defaults to true both with no context and with no stored value, so animations stay on until
     * turned off.
     */
    public static boolean getEnableAnimations(Context context) {
        boolean enableAnimations = true;
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            enableAnimations = prefsPrivate.getBoolean(KEY_ENABLE_ANIMATIONS, true);
        }
        return enableAnimations;
    }

    public static void setEnableAnimations(boolean enableAnimations, Context context) {
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
            prefsPrivateEditor.putBoolean(KEY_ENABLE_ANIMATIONS, enableAnimations);
            prefsPrivateEditor.commit();
        }
    }

    public static void setShowRate(boolean showRate, Context context) {
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
            prefsPrivateEditor.putBoolean(KEY_SHOW_RATE, showRate);
            prefsPrivateEditor.commit();
        }
    }

    /**
     * Defaults to true until setShowRate(false) has been stored.
     */
    public static boolean getShowRate(Context context) {
        boolean showRate = true;
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            showRate = prefsPrivate.getBoolean(KEY_SHOW_RATE, true);
        }
        return showRate;
    }

    public static void setLaunchCount(int launchCount, Context context) {
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
            prefsPrivateEditor.putInt(KEY_LAUNCH_COUNT, launchCount);
            prefsPrivateEditor.commit();
        }
    }

    /**
     * Returns 0 without a context or before any count has been saved.
     */
    public static int getLaunchCount(Context context) {
        int launchCount = 0;
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            launchCount = prefsPrivate.getInt(KEY_LAUNCH_COUNT, 0);
        }
        return launchCount;
    }

    /**
     * Returns null without a context but an empty string when nothing is saved;
     * Util.scheduleDailyIfNeeded treats the empty string as meaning no alarm is pending.
     */
    public static String getDailyScheduleTime(Context context) {
        String time = null;
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            time = prefsPrivate.getString(KEY_DAILY_SCHEDULE_TIME, "");
        }
        return time;
    }

    /**
     * Stores the time text exactly as given; Util writes it in dd-MMM-yyyy HH:mm form and parses
     * it back with the same pattern.
     */
    public static void saveDailyScheduleTime(String time, Context context) {
        if (context != null) {
            Log.i("PreferenceUtil", "time " + time);
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
            prefsPrivateEditor.putString(KEY_DAILY_SCHEDULE_TIME, time);
            prefsPrivateEditor.commit();
        }
    }

    /**
     * The two defaults differ: no context gives false, while a context with nothing stored gives
     * true, so the daily reminder is on unless turned off.
     */
    public static boolean isShowDailyNotification(Context context) {
        boolean isShowDailyNotification = false;
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            isShowDailyNotification = prefsPrivate.getBoolean(KEY_IS_SHOW_DAILY_NOTIFICATION, true);
        }
        return isShowDailyNotification;
    }

    public static void setIsShowDailyNotification(boolean show, Context context) {
        if (context != null) {
            SharedPreferences prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
            prefsPrivateEditor.putBoolean(KEY_IS_SHOW_DAILY_NOTIFICATION, show);
            prefsPrivateEditor.commit();
        }
    }
}
