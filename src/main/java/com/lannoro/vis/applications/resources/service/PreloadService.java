/*
 * Registers the device through API.preloadRegister when a start request carries the preload value,
 * unless the program.properties asset reads SUCCESS. onStartCommand starts a background thread
 * that reads the asset through getFromAssets. For any other text, it gathers the device id and
 * build properties into one string and sends them with the asset text and app version, showing a
 * toast on success. writeFile and readFile store and load SUCCESS in a private file of the same
 * name, which is separate from the read-only asset that getFromAssets opens.
 */
package com.lannoro.vis.applications.resources.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.PackagerInfo;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PreloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String param = null;
        // After the process is killed and the service restarted, the system may deliver a null
        // intent, and then nothing is started.
        if (intent != null) {
            param = intent.getStringExtra("byValue");
        }

        // Only the exact extra value preload starts the work; any other value, or no extra, falls
        // through to the default return.
        if (param != null && "preload".equals(param)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getFromAssets returns an empty string if the asset is missing or unreadable,
                    // so that case counts as not SUCCESS and registration goes ahead.
                    String result = getFromAssets("program.properties");
                    Log.e("PreloadService搞什么", "run: ");
                    if (!"SUCCESS".equals(result)) {
                        String uniqueIdentifier = EagDevice.getUniqueID(EagvisApplication.getInstance());
                        // An empty id is only logged; registration still goes ahead with it.
                        if (TextUtils.isEmpty(uniqueIdentifier)) {
                            Log.e("PreloadService搞什么", "uniqueIdentifier居然是空值 ");
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each row is tab-separated (label, field name, description, value) and
                        // ends with <br>. If reading a property throws, a note is appended and the
                        // rows gathered so far are kept.
                        try {
                            stringBuilder.append("品牌 \tBRAND \t获取设备品牌 \t" + Build.BRAND);
                            stringBuilder.append("<br>");
                            stringBuilder.append("型号 \tMODEL \t获取手机的型号 \t" + Build.MODEL);
                            stringBuilder.append("<br>");
                            stringBuilder.append("制造商 \tMANUFACTURER \t获取设备制造商 \t" + Build.MANUFACTURER);
                            stringBuilder.append("<br>");
                            stringBuilder.append("ID \tID \t设备版本号 \t" + Build.ID);
                            stringBuilder.append("<br>");
                            stringBuilder.append("系统版本 \tRELEASE \t获取系统版本字符串。如4.1.2 或2.2 或2.3等 \t" + Build.VERSION.RELEASE);
                            stringBuilder.append("<br>");
                            stringBuilder.append("系统版本值 \tSDK \t系统的API级别 一般使用下面大的SDK_INT 来查看 \t" + Build.VERSION.SDK);
                            stringBuilder.append("<br>");
                            stringBuilder.append("产品名 \tPRODUCT \t整个产品的名称 \t" + Build.PRODUCT);
                            stringBuilder.append("<br>");
                            stringBuilder.append("设备名 \tDEVICE \t获取设备驱动名称 \t" + Build.DEVICE);
                            stringBuilder.append("<br>");
                            stringBuilder.append("硬件 \tHARDWARE \t设备硬件名称,一般和基板名称一样（BOARD） \t" + Build.HARDWARE);
                            stringBuilder.append("<br>");
                            stringBuilder.append("串口序列号 \tSERIAL \t返回串口序列号 \t" + Build.SERIAL);
                            stringBuilder.append("<br>");
                            stringBuilder.append("设备主机地址 \tHOST \t设备主机地址 \t" + Build.HOST);
                            stringBuilder.append("<br>");
                            stringBuilder.append("主板 \tboard \t获取设备基板名称 \t" + Build.BOARD);
                            stringBuilder.append("<br>");
                        } catch (Exception e) {
                            stringBuilder.append("获取部分数据异常");
                            stringBuilder.append("<br>");
                        }

                        final String deviceInfo = stringBuilder.toString();
                        // The asset text itself is sent as the uuid argument, so whatever the
                        // asset holds when it is not SUCCESS is what preloadRegister receives.
                        final String uuid = result;
                        String versionName = PackagerInfo.getVersionName(EagvisApplication.getInstance());
                        API.preloadRegister(uniqueIdentifier, uuid, deviceInfo, versionName, new NetCallback() {
                            @Override
                            public void onSucceed(String json) {
                                // Only success shows the toast; onFailure ignores the code and
                                // message.
                                EagvisApplication.getInstance().EagToast(getString(R.string.uniqueIdentifier_code), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                            }
                        });
                    }
                }
            }).start();
        }

        // The base class sets the restart behaviour; its default, START_STICKY, is what allows the
        // null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; binding is not supported.
        return null;
    }

    /**
     * Lines are joined without separators, so an asset with lines a and b returns ab. Any
     * exception is printed, and whatever was read up to then is returned.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public void writeFile() {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing content, so afterwards the file holds exactly
            // SUCCESS.
            out = openFileOutput("program.properties", Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        OutputStreamWriter writer = new OutputStreamWriter(out);
        BufferedWriter bw = new BufferedWriter(writer);
        try {
            bw.write("SUCCESS");
            // Closing the BufferedWriter first flushes its buffered text into the writer and
            // stream before they are closed.
            bw.close();
            writer.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readFile() {
        String content = "";
        try {
            FileInputStream in = openFileInput("program.properties");
            if (in != null) {
                InputStreamReader stream = new InputStreamReader(in);
                try {
                    // The buffer is sized by in.available() and filled by one read call; if the
                    // file is missing, the exception is caught and an empty string is returned.
                    char[] input = new char[in.available()];
                    stream.read(input);
                    stream.close();
                    in.close();
                    content = new String(input);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
