/*
 * Holds action names for notification-posted and notification-removed broadcasts.
 */
package com.lannoro.vis.applications.eagvislauncher.service;

public class ConstData {

    public interface BroadCastMsg {
        String NOTIFY_POSTED = "notify_posted";
        String NOTIFY_REMOVED = "notify_removed";
    }

}
