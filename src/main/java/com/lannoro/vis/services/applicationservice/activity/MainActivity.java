/*
 * Starts ApplicationService by explicit component when the activity is created. It then builds the
 * same apkName/apkPackageName JSON array that the Binder call returns, for classType 1, and only
 * logs it. The click handler reads a string from another package's shared preferences through a
 * package context.
 */
package com.lannoro.vis.services.applicationservice.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.applicationservice.R;
import com.lannoro.vis.services.applicationservice.entity.AppInfo;
import com.lannoro.vis.utils.AppInfos;
import com.lannoro.vis.utils.EagLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_applicationservice);

        Intent intent = new Intent();
        // The service's onCreate runs only on its first start; later starts reach only
        // onStartCommand.
        ComponentName componentName = EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.applicationservice","com.lannoro.vis.services.applicationservice.ApplicationService");
        intent.setComponent(componentName);
        startService(intent);

        // Uses classType 1, the same argument a Binder client would pass to getEagvisAppInfos.
        List<AppInfo> listAppInfoBeans = AppInfos.getAppInfos(1);
        //通过 数组去存储一系列的对象，
        //如 JSONObject ,userObject 等
        JSONArray jsonArray = new JSONArray();

        for (AppInfo appInfoBean : listAppInfoBeans) {
            EagLog.e("newClient", "---------------------------");
            EagLog.e("newClient", "程序的名字:" + appInfoBean.getApkName());
            EagLog.e("newClient", "程序的包名:" + appInfoBean.getApkPackageName());
            // A null name or package name leaves that key out of the object, and the object is
            // still added.
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("apkName", appInfoBean.getApkName());
                jsonObj.put("apkPackageName", appInfoBean.getApkPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObj);
        }
        EagLog.e("newClient", "json:" + jsonArray.toString());
    }

    /**
     * Takes a View so it can act as a click handler; the declared JSONException is never thrown by
     * the body.
     */
    public void strService_onClick(View v) throws JSONException {
        Context context = null;
        try {
            // If the other package cannot be opened, the method returns early, so context is never
            // null below.
            context = EagvisApplication.getInstance().createPackageContext(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.apcontrolservice", "").getPackageName(),
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //初始化
        SharedPreferences keyValuePair = context.getSharedPreferences("apControlService", Context.MODE_MULTI_PROCESS);
        // A missing "demo" key gives an empty string, and that empty string is what gets logged.
        String strJsonArray = keyValuePair.getString("demo", "");
        EagLog.i("newClient", strJsonArray);
    }
}
