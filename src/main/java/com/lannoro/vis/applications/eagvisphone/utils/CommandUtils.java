/*
 * Shared string constants for the phone app: broadcast action names, command names, JSON keys,
 * marker strings and the SharedPreferences file name. Senders and receivers that use the same
 * constant stay in agreement, so changing a value here changes what both sides must expect.
 */
package com.lannoro.vis.applications.eagvisphone.utils;

public class CommandUtils {
    public static final String REGISTERACTION = "com.lannoro.telephone";

    public static final String ACTION = "com.lannoro.vis.receiver";
    public static final String LOCATION = "LOCATION";
    public static final String CHARSEQUENCE = "charsequence";
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String FILTERCONTACT = "####";
    public static final String FILTERREOCRD = "@@#@";

    public static final String LOCATION_NUMBER = "LocationNumber";

    public static final String COMCALLING_IP = "ring_ip";

    /**
     * Command name; the trailing comment labels it as "answer".
     */
    public static final String ANSWERNUMBER = "answerRingingCall";//接听
    public static final String REJECTCALL = "rejectCall";
    public static final String PHONE_ONE = "PHONE_ONE";
    public static final String MOBILE_CALL = "MOBILE_CALL";
    public static final String MOBILE_STOP = "MOBILE_STOP";

    /**
     * Key under which CallDialogFragment puts the dialed number in its JSON payload. The receiving
     * side must read the same literal.
     */
    public static final String PHONE_NUMBER="phoneNumber";

    //sp存储名
    public static final String SHARED_FILENAME="LannoroTelSettings";

}
