/*
 * Each getter builds and returns a new empty JSONObject, and each of the four setters has an empty
 * body. The class therefore keeps no state between calls, and passing null or any object to a
 * setter has no effect.
 */
package com.lannoro.vis.services.applicationservice;

import org.json.JSONObject;

public class ApplicationAdapter {


    /**
     * Every call returns a new instance, so a caller can change the result without affecting what
     * later calls return.
     */
    public JSONObject getNavigationApps() {
        return new JSONObject();
    }

    public JSONObject getTelephoneApps() {

        return new JSONObject();
    }


    public JSONObject getMusicPlayerApps() {

        return new JSONObject();
    }

    public JSONObject getRadioApps() {

        return new JSONObject();
    }

    public JSONObject getDefaultNavigationApp() {

        return new JSONObject();
    }

    public JSONObject getDefaultTelephoneApp() {

        return new JSONObject();
    }

    public JSONObject getDefaultMusicPlayerApp() {

        return new JSONObject();
    }

    public JSONObject getDefaultRadioApp() {

        return new JSONObject();
    }

    /**
     * The argument is neither read nor stored.
     */
    public void setDefaultMusicPlayerApp(JSONObject jsonAppInfos) {
    }

    public void setDefaultNavigationApp(JSONObject jsonAppInfos) {
    }

    public void setDefaultRadioApp(JSONObject jsonAppInfos) {
    }

    public void setDefaultTelephoneApp(JSONObject jsonAppInfos) {
    }


}
