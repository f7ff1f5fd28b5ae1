/*
 * Stand-in for Getui's GTCmdMessage (com.igexin.sdk, not served by any registry here): the result
 * of a push command; the stand-in PushManager sends none.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
