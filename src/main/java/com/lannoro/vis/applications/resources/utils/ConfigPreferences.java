/*
 * Wraps one private SharedPreferences file named Config in a lazily created, process-wide
 * singleton. It offers boolean reads and writes for two kinds of keyed flags, each with its own
 * default.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * - summary : SharedPreferences to do one thing
 */
public class ConfigPreferences {
    private SharedPreferences pre;
    private static final String PRE_NAME = "Config";
    private static ConfigPreferences configPreferences = null;

    private ConfigPreferences(Context context) {
        pre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * get instance
     */
    public static ConfigPreferences getInstance(Context context) {
        // Double-checked creation keeps the lock to the first calls. Only the application context
        // is kept, and the context passed on any later call is ignored.
        if (configPreferences == null) {
            synchronized (ConfigPreferences.class) {
                if (configPreferences == null) {
                    configPreferences = new ConfigPreferences(context.getApplicationContext());
                }
            }
        }
        return configPreferences;
    }

    /**
     * save isFirst
     */
    public void saveFirstLaunch(String key, boolean isFirstLaunch) {
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(key, isFirstLaunch);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * get isFirst
     */
    public boolean getFirstLaunch(String key) {

        // A key that was never saved reads as true.
        return pre.getBoolean(key, true);
    }

    public void saveNotUse(String key, boolean notUse) {
        pre.edit().putBoolean(key, notUse).commit();
    }

    public boolean getNotUse(String key) {
        // A key that was never saved reads as false.
        return pre.getBoolean(key, false);
    }

}
