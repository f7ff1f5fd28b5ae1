/*
 * Application subclass that keeps a static reference to itself so other code can reach an
 * application context. It also offers a toast helper for the main thread and builds component
 * names for services packaged inside this app.
 */
package com.lannoro.vis.car;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 车智屏应用基类：所有合并进本包的应用共用的全局对象。
 */
public class EagvisApplication extends Application {
    private static EagvisApplication instance;

    /** 本次构建的版本类型（application id 以 .single 结尾）。 */
    private static final String VERSION_TYPE = "single";

    public static EagvisApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here as well as in onCreate so getInstance already works for code that runs before
        // onCreate, such as content providers created during startup.
        instance = this;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    /** 在主线程显示提示，任何线程都可调用。 */
    public static void EagToast(final String text, final int duration) {
        // Posting to the main looper lets background threads show toasts; instance must be set by
        // the time the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, text, duration).show();
            }
        });
    }

    /** 原先各自独立的应用都已合并进本包，旧包名不再使用。 */
    public ComponentName convertComponetName(String oldPackage, String className) {
        // The name is built from this app's package and the given class name; oldPackage does not
        // affect the result.
        return new ComponentName(getPackageName(), className);
    }

    public String getVersionType() {
        return VERSION_TYPE;
    }
}
