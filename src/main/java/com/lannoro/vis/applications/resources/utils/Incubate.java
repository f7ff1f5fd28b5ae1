/*
 * Starts and stops a fixed set of services in other packages through explicit component intents,
 * and replays a saved list of services. startEagvisService launches the application,
 * communication, AP control and vehicle location services, the MQ service when asked, and the
 * notification listener service. If this package lacks listener access, it first sends the user to
 * the listener settings screen. stopEagvisService stops those services and four player services.
 * getRunningServicesInfo keeps its state in preferences under "SaveServices": a call with nothing
 * saved records the running services, and each later call restarts the recorded ones.
 */
package com.lannoro.vis.applications.resources.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.util.List;
import java.util.Set;

/**
 * Eagvis应用启动
 */
public class Incubate {

    /**
     * Set by startEagvisService and stopEagvisService; initEagvisService reads it, so one of those
     * must run first on the same instance.
     */
    private Context context;

    /**
     * Every start sits in one try block, so the first start that throws ends the sequence. If the
     * communication service cannot be started, the AP control, location, MQ and notification
     * listener services are not started either, and the exception is only printed. isMqService
     * decides only whether the MQ service is started; every other step runs regardless.
     */
    public void startEagvisService(Context context, boolean remoteInvocation, boolean isMqService) {
        try {
            this.context = context;
            Intent iApp = new Intent();
            iApp.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.applicationservice", "com.lannoro.vis.services.applicationservice.ApplicationService"));
            // From Android O (API 26) a service started while the app may be in the background
            // goes through startForegroundService, which obliges that service to call
            // startForeground soon after; older versions use plain startService. The same choice
            // repeats for each service below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(iApp);
            } else {
                context.startService(iApp);
            }
            Intent iCommu = new Intent();
            iCommu.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.communicationservice", "com.lannoro.vis.services.communicationservice.CommunicationService"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(iCommu);
            } else {
                context.startService(iCommu);
            }


            Intent apService = new Intent();
            apService.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.apcontrolservice", "com.lannoro.vis.services.apcontrolservice.ApControlService"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(apService);
            } else {
                context.startService(apService);
            }

            // A missing permission only produces a toast; the location service is still started
            // right after it.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                EagvisApplication.EagToast("请授gps定位权限", Toast.LENGTH_SHORT);
            }
            Intent localtion = new Intent();
            EagLog.i("gps定位","服务开启了");
            localtion.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.vehiclelocationservice", "com.lannoro.vis.services.vehiclelocationservice.VehicleLocationService"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(localtion);
            } else {
                context.startService(localtion);
            }


            if (isMqService) {
                //启动MqCommunicationService
                Intent iResources = new Intent();
                iResources.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.resources.service", "com.lannoro.vis.applications.resources.service.MqCommunicationService"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(iResources);
                } else {
                    context.startService(iResources);
                }
            }


            // Opening the settings screen does not wait for the user to grant access, so the
            // listener service below is started in the same call either way.
            if (!isNotificationListenerEnabled(context)) {
                openNotificationListenSettings(context);
            }
            // Notification listener services exist only from API 18 (JELLY_BEAN_MR2), so on older
            // versions this step is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //启动通知监听服务
                Intent notificationListener = new Intent();
                notificationListener.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvislauncher", "com.lannoro.vis.applications.eagvislauncher.service.MyNotificationListenerService"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(notificationListener);
                } else {
                    context.startService(notificationListener);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when this app's own package name appears in the set of packages granted
     * notification listener access; access held by any other package does not count.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final Set<String> flat = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (flat.contains(pkgName)) {
            return true;
        }
        return false;
    }

    /**
     * 启动通知设置
     *
     * @param context
     */
    public void openNotificationListenSettings(Context context) {
        // Any failure to open the screen, such as no activity handling the action, is printed and
        // swallowed, so callers get no signal.
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁Eagvis应用
     *
     * @param context
     * @param remoteInvocation
     */
    public void stopEagvisService(Context context, boolean remoteInvocation) {
        // Unlike startEagvisService there is no try block here, so an exception from any
        // stopService call reaches the caller and the services after it stay running. The MQ
        // service is stopped whatever flag was used at start. The four player services are stopped
        // here although startEagvisService does not start them. Calling stopService on a service
        // that is not running just returns false.
        this.context = context;

        //停止APP通讯
        Intent iApp = new Intent();
        iApp.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.applicationservice", "com.lannoro.vis.services.applicationservice.ApplicationService"));
        context.stopService(iApp);

        //停止通讯服务
        Intent iCommu = new Intent();
        iCommu.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.communicationservice", "com.lannoro.vis.services.communicationservice.CommunicationService"));
        context.stopService(iCommu);

        //停止ap控制服务
        Intent apService = new Intent();
        apService.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.apcontrolservice", "com.lannoro.vis.services.apcontrolservice.ApControlService"));
        context.stopService(apService);

        //停止gps定位
        Intent localtion = new Intent();
        localtion.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.vehiclelocationservice", "com.lannoro.vis.services.vehiclelocationservice.VehicleLocationService"));
        EagLog.i("gps销毁","服务销毁");
        context.stopService(localtion);

        //停止MqCommunicationService
        Intent iResources = new Intent();
        iResources.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.resources.service", "com.lannoro.vis.applications.resources.service.MqCommunicationService"));
        context.stopService(iResources);

        //停止焦点服务
        Intent fServiceService = new Intent();
        fServiceService.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvisplayer", "com.lannoro.vis.applications.eagvisplayer.service.FocusService"));
        context.stopService(fServiceService);

        //停止本地数据服务
        Intent dServiceIntent = new Intent();
        dServiceIntent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvisplayer", "com.lannoro.vis.applications.eagvisplayer.service.LocalDataService"));
        context.stopService(dServiceIntent);

        //停止音乐
        Intent mServiceIntent = new Intent();
        mServiceIntent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvisplayer", "com.lannoro.vis.applications.eagvisplayer.service.MusicDataService"));
        context.stopService(mServiceIntent);

        //停止通知
        Intent nServiceIntent = new Intent();
        nServiceIntent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvisplayer", "com.lannoro.vis.applications.eagvisplayer.service.NotificationService"));
        context.stopService(nServiceIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //停止通知监听
            Intent notificationListener = new Intent();
            notificationListener.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagvislauncher", "com.lannoro.vis.applications.eagvislauncher.service.MyNotificationListenerService"));
            context.stopService(notificationListener);
        }
    }

    /**
     * Starts the application, communication, AP control and location services with plain
     * startService, without the Android O branch used by startEagvisService; it relies on the
     * context field having been set.
     */
    private void initEagvisService() {
        Intent iApp = new Intent();
        iApp.setComponent(new ComponentName("com.lannoro.vis.services.applicationservice", "com.lannoro.vis.services.applicationservice.ApplicationService"));
        context.startService(iApp);

        //启动通讯服务
        Intent iCommu = new Intent();
        iCommu.setComponent(new ComponentName("com.lannoro.vis.services.communicationservice", "com.lannoro.vis.services.communicationservice.CommunicationService"));
        context.startService(iCommu);

        Intent apService = new Intent();
        apService.setComponent(new ComponentName("com.lannoro.vis.services.apcontrolservice", "com.lannoro.vis.services.apcontrolservice.ApControlService"));
        // startService returns the started service's component, or null if no matching service was
        // found, and that value is logged.
        ComponentName startService = context.startService(apService);

        Log.e("newClient", "启动服务apControlService：" + startService);

        Intent localtion = new Intent();
        localtion.setComponent(new ComponentName("com.lannoro.vis.vehiclelocationservice", "VehicleLocationService"));
        context.startService(localtion);
    }


    /**
     * 已保存服务列表时重新启动这些服务，否则查询当前正在运行的服务并保存.
     *
     * @param mContext
     */
    public static void getRunningServicesInfo(Context mContext) {


        // A null or empty value means nothing is saved yet, which selects the recording branch
        // below.
        String services = SpUtil.getString(mContext, "SaveServices");


        if (services == null || "".equals(services)) {
            ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 100 services are returned; from Android O this call lists only the caller's
            // own services.
            List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
            StringBuffer sb = new StringBuffer();
            for (ActivityManager.RunningServiceInfo info : runningService) {

                ComponentName service = info.service;
                String packageName = service.getPackageName();
                String className = service.getClassName();
                // Each service is stored as package,class followed by @, so two services give
                // "p1,c1@p2,c2@". The trailing @ does no harm, because String.split drops trailing
                // empty strings and returns ["p1,c1", "p2,c2"] when the value is read back.
                sb.append(packageName + "," + className);
                sb.append("@");
            }

            // If no services were listed, the empty string is saved, so the next call records
            // again instead of restarting anything. Once a non-empty list is saved, nothing here
            // clears it, and every later call restarts that same list.
            SpUtil.putString(mContext, "SaveServices", sb.toString());
        } else {
            String[] split = services.split("@");
            for (String saved : split) {

                // Index 0 is the package and index 1 the class, matching the order written by the
                // recording branch.
                String[] names = saved.split(",");
                String packageN = names[0];
                String className = names[1];

                Log.d("Test", "正在运行的服务" + packageN + "," + className);
                Intent mIntent = new Intent();
                ComponentName cn = new ComponentName(packageN, className);
                mIntent.setComponent(cn);
                // Each start has its own try, so a service the system refuses to start is logged
                // and the loop goes on with the next entry.
                try {
                    mContext.startService(mIntent);
                } catch (Exception e) {
                    Log.d("Test", "不允许启动的服务" + cn.toString());
                }
            }
        }
    }

}
