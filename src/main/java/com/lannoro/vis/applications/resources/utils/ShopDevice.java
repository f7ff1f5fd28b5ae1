/*
 * Keeps a lasting id for each purpose in two places and reconciles them in comm. One copy is a
 * ".DEVICES" file under a subdirectory of the app's internal files directory; the other is a
 * preferences key written through SpUtil. getUniqueID builds an id when none is stored, from the
 * IMEI plus the MAC address, or a random UUID, hashed with MD5. getModelApply instead stores the
 * id the caller passes. The file copy wins when present, the preferences copy restores a missing
 * file, and the result is written back to preferences; on errors the best value at hand is
 * returned.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class ShopDevice {
    /**
     * Both directories use this same file name, so each id lives in its own directory.
     */
    private static final String DEVICES_FILE_NAME = ".DEVICES";

    /**
     * This directory holds the generated unique id. CACHE_MODEL_DIR holds the id passed to
     * getModelApply.
     */
    private static final String CACHE_IMAGE_DIR = "aray/cache/devices";

    private static final String CACHE_MODEL_DIR = "aray/cache/model";

    public static String getUniqueID(Context context) {

        // auto is true, so an id is generated when neither copy exists. The null deviceId argument
        // is not read on that path.
        return comm(context, "SP_DEVICES_ID",CACHE_IMAGE_DIR,true,null);
    }


    /**
     * getDevicesDir creates the directory but not the file. The result is true only once a model
     * id file has been written.
     */
    public static boolean isModelApply(Context context){
        File devicesFile = getDevicesDir(context,CACHE_MODEL_DIR);
        if(devicesFile.exists()){
            return true;
        }
        return  false;
    }

    public static String getModelApply(Context context,String deviceId) {

        // With auto false nothing is generated. If nothing is stored, the given deviceId is saved
        // and returned. A null deviceId then throws inside getDeviceId, and comm returns the file
        // value, which is null.
        return comm(context, "SP_MODEL_ID",CACHE_MODEL_DIR,false,deviceId);
    }


    public static  String comm(Context context,String sp_name,String dir,boolean auto,String deviceId) {

        String deviceid = "";
        String fileSPid;
        String fileFCid;
        boolean restoreFile;
        try {
            // A missing or unreadable file makes readDeviceID return null rather than throw, so
            // this step carries on with a null file id.
            fileFCid = readDeviceID(context,dir);
        } catch (Exception e) {
            e.printStackTrace();
            return  deviceid;
        }
        try {

            fileSPid =SpUtil.getString(context,sp_name);
            // the file copy is missing while the preferences still hold an id
            restoreFile = !"".equals(fileSPid) && ("".equals(fileFCid)||fileFCid==null) && !fileSPid.equals(fileFCid);
        } catch (Exception e) {
            e.printStackTrace();
            return  fileFCid;
        }
        // Example: the file is missing (null) and preferences hold "abc". The file is rewritten
        // with "abc", which is then treated as the file value.
        if(restoreFile){
            try {
                saveDeviceID(fileSPid, context,dir);
                fileFCid = fileSPid;
            } catch (Exception e) {
                e.printStackTrace();
                return  fileSPid;
            }
        }
        try {
            // A non-empty file value is used as it is. Only an empty or missing one goes on to
            // getDeviceId, which may generate or accept a new id.
            if(!"".equals(fileFCid) && fileFCid != null){
                deviceid = fileFCid;
            }else{
                deviceid = getDeviceId(context,dir,auto,deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return  fileFCid;
        }
        try {
            // Each call mirrors the chosen id into preferences, so that copy can later restore a
            // deleted file.
            SpUtil.putString(context,sp_name,deviceid);
        } catch (Exception e) {
            e.printStackTrace();
            return  deviceid;
        }
        return deviceid;
    }



    /**
     * Re-reads the file and builds or accepts an id only when that read gives null or "".
     * Otherwise it returns the stored value unchanged.
     */
    public static String getDeviceId(Context context, String dir,boolean auto,String deviceId) {
        String deviceid = "";
        deviceid = readDeviceID(context,dir);

        StringBuffer sbDeviceID = new StringBuffer();
        if (deviceid == null || "".equals(deviceid)) {
            if(auto){
                try {
                    // The IMEI and then the MAC, with its colons removed, are concatenated. Either
                    // part may add nothing if it throws or is empty.
                    sbDeviceID.append(getIMIEStatus(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    sbDeviceID.append(getLocalMac(context).replace(":", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When both hardware parts are empty, a 32-character UUID without dashes stands
                // in, so the hash input is never empty.
                if (sbDeviceID.length() <= 0) {
                    String uuid = UUID.randomUUID().toString();
                    sbDeviceID.append(uuid.replace("-", ""));
                }

                deviceid = sbDeviceID.toString();

                // The input becomes 32 lowercase hex characters, so the stored id has a fixed
                // length whatever went into it.
                deviceid = getMD5(deviceid, false);

                if(sbDeviceID.length() > 0){
                    // The id is saved to the file so later calls read it back instead of deriving
                    // it again.
                    saveDeviceID(deviceid, context,dir);
                    return deviceid;
                }

            }else{
                // An empty caller id is returned but not saved, so the next call will look again.
                if(deviceId.length()>0){
                    saveDeviceID(deviceId, context,dir);
                }
                return  deviceId;
            }
        }
        return deviceid;
    }

    /**
     * Reads the whole file as UTF-8, one char at a time. An empty file gives "". A file that
     * cannot be opened or read, including a missing one, gives null.
     */
    public static String readDeviceID(Context context, String dir) {
        File devicesFile = getDevicesDir(context,dir);
        StringBuffer buffer = new StringBuffer();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(devicesFile);
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            int count;
            while((count = bufferedReader.read()) > -1){
                buffer.append((char) count);
            }
            bufferedReader.close();
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static String getIMIEStatus(Context context) {

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        // No device id adds nothing, so a device without IMEI and MAC still gets the UUID.
        return deviceid != null ? deviceid : "";
    }

    /**
     * Tries the eth1 interface first, then wlan0, and returns "" when neither exists.
     */
    private static String getLocalMac(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        try {

            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null){
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "";
            }
            // getHardwareAddress can return null. The loop then throws a NullPointerException,
            // which this catch does not handle, so it reaches the catch in getDeviceId.
            byte[] bb = networkInterface.getHardwareAddress();
            for (byte b : bb) {
                // Example: bytes 0x0A and 0xFF build "0A:FF:". The last colon is then dropped,
                // giving "0A:FF".
                stringBuffer.append(String.format("%02X:", b));
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Overwrites the whole file with the id. IO failures are only logged, so the caller cannot
     * tell whether the write succeeded.
     */
    public static void saveDeviceID(String deviceID, Context context, String dir) {
        File devicesFile = getDevicesDir(context,dir);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(devicesFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    outputStream, "UTF-8");
            outputStreamWriter.write(deviceID);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hashes the string's bytes in the platform default charset. On failure it returns "".
     */
    public static String getMD5(String sSecret, boolean upperCase) {
        String encry = "";
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            bmd5.update(sSecret.getBytes());
            encry = bytesToHex(bmd5.digest(), upperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encry;
    }

    /**
     * Example: byte -1 becomes 255 and is written "ff". Byte 10 gets a leading "0" and is written
     * "0a". Every byte therefore takes exactly two characters.
     */
    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return upperCase?md5str.toString().toUpperCase():md5str.toString().toLowerCase();
    }

    /**
     * Both branches build the same path under the app's internal files directory, so the external
     * storage state does not change the location. The directory is created if missing; the file is
     * not.
     */
    private static File getDevicesDir(Context context, String dir) {
        File devicesFile;
        boolean exists = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (exists) {
            File local = new File(context.getFilesDir(),dir);
            if (!local.exists()) {
                local.mkdirs();
            }
            devicesFile = new File(local, DEVICES_FILE_NAME);
        } else {
            File local = new File(context.getFilesDir(),dir);
            if (!local.exists()) {
                local.mkdirs();
            }
            devicesFile = new File(local, DEVICES_FILE_NAME);
        }
        return devicesFile;
    }

}
