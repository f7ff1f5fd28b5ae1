/*
 * Callback contract for reporting a failed call as a numeric error code and a message.
 */
package com.lannoro.vis.applications.resources.utils.net;

public interface CallNetOnFailure {
    /** 调用失败时 */
    void onFailure(int errorCode, String errorMessage);
}
