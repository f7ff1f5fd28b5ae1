// Stand-in for update_app's com.vector.update_app.listener.ExceptionHandler (served by no registry).
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
