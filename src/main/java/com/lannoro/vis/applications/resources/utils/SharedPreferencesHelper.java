/*
 * Keeps one package name per default-app role in the app's private preferences file, which is
 * named after the package. Callers pass a type key from "eagvis_1" to "eagvis_5", and put and get
 * map it to the navigation, music, phone, radio or settings entry. An unknown key is ignored by
 * put and gives "" from get. A lazily created shared instance holds one preferences object and one
 * Editor, which every save reuses.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static SharedPreferencesHelper helper;


    /**
     * The constructor is public, so callers can also create their own instances. Each instance
     * opens the same package-named file.
     */
    public SharedPreferencesHelper(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }

    /**
     * The first call creates the instance with its context. Later calls return that instance and
     * ignore the context they pass.
     */
    public static SharedPreferencesHelper getInstance(Context context){
        if(helper ==null){
            synchronized (SharedPreferencesHelper.class) {
                if(helper ==null){
                    helper =new SharedPreferencesHelper(context);
                }
            }
        }
        return helper;
    }

    /**
     * Routes the key to its save method. A key outside "eagvis_1" to "eagvis_5" matches no case
     * and stores nothing.
     */
    public void put(String type,String packageName){
        switch (type){
            case "eagvis_1":
                saveDefaultNavigationApp(packageName);
                break;
            case "eagvis_2":
                saveDefaultMusicApp(packageName);
                break;
            case "eagvis_3":
                saveDefaultPhoneApp(packageName);
                break;
            case "eagvis_4":
                saveDefaultRadioApp(packageName);
                break;
            case "eagvis_5":
                saveDefaultSettingApp(packageName);
                break;
        }
    }

    /**
     * Returns "" for an unknown key and also for a role that was never set. Callers cannot tell
     * those cases apart from a saved empty string.
     */
    public String get(String type){
        String packageName = "";
        switch (type){
            case "eagvis_1":
                 packageName = getDefaultNavApp();
                break;
            case "eagvis_2":
                packageName = getDefaultMusicApp();
                break;
            case "eagvis_3":
                packageName = getDefaultPhoneApp();
                break;
            case "eagvis_4":
                packageName = getDefaultRadioApp();
                break;
            case "eagvis_5":
                packageName = getDefaultSettingApp();
                break;
        }
        return packageName;
    }

    private String getDefaultRadioApp() {
        // Each getter defaults to "" when its key is absent, so get never returns null from these
        // lookups.
        return preferences.getString("EAGVIS_DEFAULT_RADIO", "");
    }
    private String getDefaultSettingApp() {
        return preferences.getString("EAGVIS_DEFAULT_SETTING", "");
    }
    private String getDefaultMusicApp() {
        return preferences.getString("EAGVIS_DEFAULT_MUSIC", "");
    }
    private String getDefaultPhoneApp() {
        return preferences.getString("EAGVIS_DEFAULT_PHONE", "");
    }
    private String getDefaultNavApp() {
        return preferences.getString("EAGVIS_DEFAULT_NAVIGATION", "");
    }


    private void saveDefaultRadioApp(String packagerName) {
        // apply() updates the in-memory values at once. commit() then writes to disk on the
        // calling thread, so each save blocks until the write finishes. The same pattern repeats
        // in every save method below.
        editor.putString("EAGVIS_DEFAULT_RADIO", packagerName);
        editor.apply();
        editor.commit();
    }
    private void saveDefaultSettingApp(String packagerName) {
        editor.putString("EAGVIS_DEFAULT_SETTING", packagerName);
        editor.apply();
        editor.commit();
    }
    private void saveDefaultMusicApp(String packagerName) {
        editor.putString("EAGVIS_DEFAULT_MUSIC", packagerName);
        editor.apply();
        editor.commit();
    }
    private void saveDefaultPhoneApp(String packagerName) {
        editor.putString("EAGVIS_DEFAULT_PHONE", packagerName);
        editor.apply();
        editor.commit();
    }
    private void saveDefaultNavigationApp(String packagerName) {
        editor.putString("EAGVIS_DEFAULT_NAVIGATION", packagerName);
        editor.apply();
        editor.commit();
    }

}
