// Stand-in for update_app's com.vector.update_app.listener.ExceptionHandlerHelper (served by no
// registry): holds the app's exception handler; none is set in this app, so getInstance is null.
package com.vector.update_app.listener;

public class ExceptionHandlerHelper {
    private static ExceptionHandler handler;

    public static ExceptionHandler getInstance() {
        return handler;
    }
}
