// Stand-in for update_app's com.vector.update_app.UpdateCallback (served by no registry): the
// steps of a version check, which the app overrides.
package com.vector.update_app;

public abstract class UpdateCallback {

    /** Turns the server's answer into an UpdateAppBean. */
    protected abstract UpdateAppBean parseJson(String json);

    /** A newer version was found: by default the update dialog shows. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialog(updateApp);
    }

    /** Before the check is sent. */
    protected void onBefore() {
    }

    /** After the answer (or the error) came back. */
    protected void onAfter() {
    }
}
