/*
 * Stand-in for Getui's GTNotificationMessage (com.igexin.sdk, not served by any registry here): a
 * notification push message; the stand-in PushManager delivers none.
 */
package com.igexin.sdk.message;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GTNotificationMessage {
    private final String appid;
    private final String taskId;
    private final String messageId;
    private final String pkgName;
    private final String clientId;
    private final String title;
    private final String content;
}
