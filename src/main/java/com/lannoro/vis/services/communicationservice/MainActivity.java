/*
 * Screen for the communication service. On creation it asks for external storage write permission
 * on Android 6.0 and later, starts CommunicationService, and builds a sample ClientEntity and
 * serializes it to JSON. Of its two View handlers, one creates a BindCallBack that would set the
 * text view to "ok" or "!ok". The other kills background processes that resolve the main action
 * with this service's category.
 */
package com.lannoro.vis.services.communicationservice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lannoro.vis.car.interfaces.BindCallBack;
import com.lannoro.vis.entity.ClientEntity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_communication);
        //申请存储权限
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (int i = 0; i < mPermissionList.length; i++) {
                // The whole permission list is requested with code 101 for each permission that is
                // missing; with one entry this makes at most one request.
                if (checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    //如果权限没有申请,则申请
                    requestPermissions(mPermissionList, 101);
                }
            }
        }
        //启动通讯服务
        startService(new Intent(MainActivity.this, CommunicationService.class));

        //测试构造客户端实体
        ClientEntity c= new ClientEntity();
        c.setClientAppId("sjlfsjk");
        c.setClientIp("127.0.0.1");
        c.setClientPort(20000);
        c.setLoginId("kkkkkkk");
        c.setUserNick("Alex Sample");
        c.toJsonObject();

    }

    public void bindService(View v) {
        BindCallBack bindCallBack = new BindCallBack() {
            @Override
            public void onServiceConnected() {
                ((TextView) findViewById(R.id.textView)).setText("ok");
            }

            @Override
            public void onServiceDisconnected() {
                ((TextView) findViewById(R.id.textView)).setText("!ok");
            }
        };
    }

    public void killProcess_onClick(View v) {
        // Kills every package whose services or activities resolve ACTION_MAIN with this category,
        // using the same routine the router calls when no receivers are registered.
        CommunicationUtils.killBgProcessesByAction(this, Intent.ACTION_MAIN, "com.lannoro.vis.services.COMM");
    }
}
