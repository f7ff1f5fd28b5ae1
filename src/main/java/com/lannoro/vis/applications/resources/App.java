/*
 * Application subclass that keeps a static reference to itself and sets up several libraries at
 * startup: a crash viewer only in debuggable builds, skin support, the OkGo HTTP client and
 * TCAgent analytics with logging and uncaught-exception reporting.
 */
package com.lannoro.vis.applications.resources;

import android.content.pm.ApplicationInfo;

import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.car.EagvisApplication;
import com.lzy.okgo.OkGo;
import com.simple.spiderman.SpiderMan;
import com.tendcloud.tenddata.TCAgent;

public class App extends EagvisApplication {

    private static App context ;
	

    @Override
    public void onCreate() {
        super.onCreate();

        // getAppContext returns null until this assignment runs.
        context = this ;
        if(isApkInDebug()){
            SpiderMan.init(this);
        }
        SkinInit.SkinInit(this);
        OkGo.getInstance().init(this);
        TCAgent.LOG_ON=true;
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
    }

    public boolean isApkInDebug() {
        try {
            ApplicationInfo info = getApplicationInfo();
            // Reads FLAG_DEBUGGABLE from the installed app's flags, so the result follows the
            // manifest's debuggable setting for the build.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    public static App getAppContext() {
        return context;
    }
}
