/*
 * Checked exception for a failed web service call, carrying a numeric error code next to the
 * message.
 */
package com.lannoro.vis.applications.resources.utils.net;

/** web 服务调用失败，带错误码（见 {@link Global.Err}） */
public class WebserviceException extends Exception {
    public final int errorCode;

    public WebserviceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
