/*
 * Stand-in for Getui's GTTransmitMessage (com.igexin.sdk, not served by any registry here): a
 * transmitted (pass-through) push message and its payload.
 */
package com.igexin.sdk.message;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GTTransmitMessage {
    private final String appid;
    private final String taskId;
    private final String messageId;
    private final String pkgName;
    private final String clientId;
    private final byte[] payload;
}
