/*
 * Lets the user pick and launch an app for a numeric type, combining a list from a bound remote
 * application service with a selection persisted through SpUtil under "AppsMap". init must run
 * first: it stores the Activity and starts an asynchronous bind, and until the connection arrives
 * getApplication returns an empty list. startApp(type, callBack) launches the app saved under the
 * "eagvis_"+type preference, or falls back to built-in activities or to chooseDialog. chooseDialog
 * shows the candidates in a grid, where a tap launches and saves the choice and a long press
 * removes an app from the static appsMap, which every instance shares, and persists that map.
 */
package com.lannoro.vis.applications.resources.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.adapter.MapMenuAdapter;
import com.lannoro.vis.applications.resources.ui.MenuActivity;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.services.applicationservice.AidlApplicationService;
import com.lannoro.vis.utils.EagLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取应用数据
 */
public class GetApps {

    //当前应用的Activity
    private Activity mActivity;
    //系统应用管理类
    private PackageManager packageManager;

    //定义数据存储类型
    public static Map<Integer, Map<String, Integer>> appsMap = new HashMap<>();

    /**
     * Set and cleared by the connection callbacks in bindApplicationService; null means not yet
     * connected or disconnected.
     */
    private AidlApplicationService applicationService;
    /**
     * Kept so that unbindService releases the same binding; it stays null until init runs.
     */
    private ServiceConnection serviceConnection;

    /**
     * The other methods use mActivity and packageManager, so this must run before them.
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        packageManager = mActivity.getPackageManager();
        bindApplicationService(); //绑定应用管理service
    }


    /**
     * 选择应用的dialog
     *
     * @param type
     */
    public void chooseDialog(final int type, final CallBack callBack) {
        List<EagvisResolveInfo> items = null;
        final List<com.lannoro.vis.applications.resources.model.Map> mapList = new ArrayList<>();
        Map<String, Integer> savedPackages = null;
        try {
            items = getApplication(type);
            // An empty list only shows a toast, and the dialog still opens so the user can reach
            // the full chooser.
            if (items.size() <= 0) {
                EagvisApplication.EagToast(mActivity.getString(R.string.nofind_app), Toast.LENGTH_SHORT);
            }
            // Read after getApplication, which may have replaced appsMap. That method rebuilds
            // items from the keys of this same map, so every item passes the check below. mapList
            // therefore keeps the order of gridItems, and the grid handlers index gridItems by grid
            // position.
            savedPackages = appsMap.get(type);
            //loop 所有app列表
            for (EagvisResolveInfo info : items) {
                com.lannoro.vis.applications.resources.model.Map map = new com.lannoro.vis.applications.resources.model.Map();
                // Unresolved entries, whose app was not found, use the label, icon and package
                // stored on the item; resolved ones read these from the package manager.
                if (info.getResolveInfo() == null) {
                    map.setTitle(info.getLabel());
                    map.setImageDrawable(info.getIconDrawable());
                    map.setPackageName(info.getPackageName());
                } else {
                    map.setTitle(info.getResolveInfo().loadLabel(packageManager).toString());
                    map.setImageDrawable(info.getResolveInfo().loadIcon(packageManager));
                    map.setPackageName(info.getResolveInfo().activityInfo.packageName);
                }
                //添加“已选择应用”输出列表
                if (savedPackages != null && savedPackages.containsKey(map.getPackageName())) {
                    mapList.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final List<EagvisResolveInfo> gridItems = items;
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        View view = View.inflate(mActivity, R.layout.view_alert_dialog, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_map);
        LinearLayout chooseApp = (LinearLayout) view.findViewById(R.id.chooseApp);

        //进入应用选择界面
        chooseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入二级应用选择界面
                Intent intent = new Intent(mActivity, MenuActivity.class);
                intent.putExtra("chooseApp", true);
                intent.putExtra("type", type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        final MapMenuAdapter mAdapter = new MapMenuAdapter(mActivity, mapList);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EagvisResolveInfo clickedItem = gridItems.get(position);
                String apkPackageName = "";
                // Unresolved, non-system items are started by component: the stored package name
                // is passed to convertComponetName. The saved value is "label,name", so
                // startApp(type) can later take the part after the comma.
                if (clickedItem.getResolveInfo() == null && !"system".equals(clickedItem.getEagvisType())) {
                    apkPackageName = clickedItem.getLabel() + "," + clickedItem.getPackageName();

                    //直接调用默认组件启动应用
                    Intent componetIntent = new Intent();
                    componetIntent.setComponent(EagvisApplication.getInstance().convertComponetName("", clickedItem.getPackageName()));
                    componetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(componetIntent);

                } else {
                    // Resolved items save just the package name and launch their activity through
                    // the private startApp.
                    apkPackageName = clickedItem.getResolveInfo().activityInfo.packageName;
                    clickedItem.setResolveInfo(gridItems.get(position).getResolveInfo());
                    //开启第三方应用
                    startApp(clickedItem);
                }

                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // startApp(type, callBack) reads the key "eagvis_"+type on the next gesture, so
                // the tapped app becomes the default for this type. callBack runs after the value
                // is saved.
                SharedPreferencesHelper.getInstance(mActivity).put("eagvis_" + type, apkPackageName);
                if (null != callBack) {
                    callBack.onSucceed();
                }

            }
        });
        final Map<String, Integer> packages = savedPackages;
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EagvisResolveInfo clickedItem = gridItems.get(position);
                // Unresolved non-system entries cannot be removed: a toast is shown, and returning
                // true consumes the event so that no click follows.
                if (clickedItem.getResolveInfo() == null && !"system".equals(clickedItem.getEagvisType())) {
                    EagvisApplication.EagToast(mActivity.getString(R.string.system_default), Toast.LENGTH_SHORT);
                    return true;
                }
                String apkPackageName = clickedItem.getResolveInfo().activityInfo.packageName;
                //从数据列表中删除指定应用
                for (int i = 0; i < mapList.size(); i++) {
                    String packageName = mapList.get(i).getPackageName();
                    if (apkPackageName.equals(packageName)) {
                        mapList.remove(i);
                        gridItems.remove(clickedItem);
                    }
                }
                mAdapter.setmMapList(mapList);
                mAdapter.notifyDataSetChanged();
                //更新map类
                if (packages != null) {
                    // Keys are matched with contains, so removing package "com.a" also removes a
                    // saved key "com.a.b".
                    for (Iterator<Map.Entry<String, Integer>> it = packages.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, Integer> item = it.next();
                        String key = item.getKey();
                        if (key.contains(apkPackageName)) {
                            it.remove();
                            packages.remove(key);
                        }
                    }
                }
                //回写数据
                appsMap.put(type, packages);
                try {
                    SpUtil.put(mActivity, "AppsMap", appsMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * 手势操作启动应用方法-图标点击事件调用此方法
     */
    public void startApp(final int type, final CallBack callBack) {
        try {
            // The saved value is either a bare package name or "label,componentName".
            String apkName = SharedPreferencesHelper.getInstance(mActivity).get("eagvis_" + type);
            if (TextUtils.isEmpty(apkName)) {
                // With nothing saved, types 3, 2 and 5 fall back to the built-in phone, music and
                // settings activities. Any other type opens the chooser instead of launching an
                // app.
                if (type == 3) {
                    apkName = mActivity.getString(R.string.telephone) + "," + "com.lannoro.vis.applications.eagvisphone.ui.PhoneActivity";
                } else if (type == 2) {
                    EagLog.e("到底传了什么命令了,startApp","名启动APP");
                    apkName = mActivity.getString(R.string.music) + "," + "com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity";
                } else if (type == 5) {
                    apkName = mActivity.getString(R.string.setting) + "," + "com.lannoro.vis.applications.eagvissettings.ui.SettingActivity";
                } else {
                    chooseDialog(type, callBack);
                    return;
                }
            }

            EagvisResolveInfo clickedItem = new EagvisResolveInfo();
            clickedItem.setResolveInfo(PackagerInfo.queryApp(mActivity, apkName));
            // When queryApp finds nothing, the text after the first comma is used as the component
            // name, e.g. the PhoneActivity class name from the fallback above. A bare package name
            // whose app is gone opens the chooser, as when nothing is saved.
            if (clickedItem.getResolveInfo() == null) {
                String componetName = "";
                if(apkName.contains(",")){
                    componetName = apkName.split(",")[1]; //获取逗号后面的组件名称
                }else{
                    chooseDialog(type, callBack);
                    return;
                }
                //直接调用默认组件启动应用
                Intent componetIntent = new Intent();
                componetIntent.setComponent(EagvisApplication.getInstance().convertComponetName("", componetName));
                componetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(componetIntent);
            } else {
                startApp(clickedItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 开启第三方应用
     *
     * @param clickedItem
     */
    private void startApp(EagvisResolveInfo clickedItem) {
        // Launches the exact activity recorded in the ResolveInfo. Launch failures are printed and
        // otherwise ignored, so callers see no error.
        String packageName = clickedItem.getResolveInfo().activityInfo.packageName;
        String className = clickedItem.getResolveInfo().activityInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定类型的应用列表
     *
     * @return
     */
    private List<EagvisResolveInfo> getApplication(int code) throws PackageManager.NameNotFoundException {
        List<EagvisResolveInfo> items = new ArrayList<>();
        List<String> installedInfos = new ArrayList<>();
        try {
            // The service is bound asynchronously in init, so a call before onServiceConnected
            // returns an empty list and leaves appsMap unchanged.
            if (applicationService == null) return items;
            if (appsMap == null) {
                appsMap = new HashMap<>();
            }
            Map<String, Integer> packageNameSets = appsMap.get(code);
            if (packageNameSets == null) {
                packageNameSets = new HashMap<>();
            }
            // The service returns a JSON array whose objects carry apkName and apkPackageName.
            // Each package is also added to this type's set with the value 0.
            String appInfos = applicationService.getEagvisAppInfos(code);
            JSONArray jsonArray = new JSONArray(appInfos);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                String apkName = o.getString("apkName");
                String apkPackageName = o.getString("apkPackageName");
                EagvisResolveInfo info = new EagvisResolveInfo();
                //获取包名对应的APP信息
                info.setResolveInfo(PackagerInfo.queryApp(mActivity, apkPackageName));
                // Packages with no installed match keep the JSON label and get the type's default
                // icon.
                if (info.getResolveInfo() == null) {
                    info.setIconDrawable(EagvisApplication.getInstance(), code);
                    info.setLabel(apkName);
                    info.setPackageName(apkPackageName);
                }
                items.add(info);
                if (info.getResolveInfo() != null) {
                    installedInfos.add(info.getResolveInfo().activityInfo.packageName);
                }
                packageNameSets.put(apkPackageName, 0);
            }
            appsMap.put(code, packageNameSets);

            // If the persisted map has an entry for code, it replaces the whole static appsMap.
            // This discards the service entries merged just above, so a saved selection wins for
            // every type it contains.
            Map<Integer, Map<String, Integer>> mapMap = (Map<Integer, Map<String, Integer>>) SpUtil.get(mActivity, "AppsMap");
            if (mapMap != null) {
                if (mapMap.get(code) != null) {
                    appsMap = mapMap;
                }
            }
            // This entry is non-null once the service call succeeds, so items is rebuilt from the
            // map's keys in HashMap order and the service-derived list is dropped.
            Map<String, Integer> savedPackages = appsMap.get(code);
            if (savedPackages != null) {
                items.clear();

                for (String packageName : savedPackages.keySet()) {
                    EagvisResolveInfo info = new EagvisResolveInfo();
                    info.setResolveInfo(PackagerInfo.queryApp(mActivity, packageName));
                    if (info.getResolveInfo() == null) {
                        info.setIconDrawable(EagvisApplication.getInstance(), code);
                        // Unresolved saved packages get a label only for types 2, 3 and 5; other
                        // types leave the label unset.
                        if (code == 2) {
                            info.setLabel(mActivity.getString(R.string.music));
                        } else if (code == 3) {
                            info.setLabel(mActivity.getString(R.string.telephone));
                        } else if (code == 5) {
                            info.setLabel(mActivity.getString(R.string.setting));
                        }
                        info.setPackageName(packageName);
                    }
                    items.add(info);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // On any caught error the partly filled list is returned.
        return items;
    }

    /**
     * 绑定获取应用数据的应用
     */
    private void bindApplicationService() {
        // Stub.asInterface turns the binder into the AIDL proxy used by getApplication.
        // onServiceDisconnected sets it to null, so later calls return empty lists.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                applicationService = AidlApplicationService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                applicationService = null;
            }

        };
        Intent intent = new Intent();

        intent.setComponent(EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.services.applicationservice", "com.lannoro.vis.services.applicationservice.ApplicationService"));

        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A failure to bind is
            // swallowed, leaving applicationService null.
            mActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * 解绑get..服务
     */
    public void unbindService() {
        // Skips the call when init never ran and no connection exists.
        if (null != serviceConnection) {
            mActivity.unbindService(serviceConnection);
        }

    }

}
