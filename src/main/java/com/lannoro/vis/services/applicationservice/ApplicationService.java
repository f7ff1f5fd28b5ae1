/*
 * A foreground service that hands out its Binder stub to bound clients and reacts to start
 * requests. The stub's one call lists applications as a JSON array string built from AppInfos.
 * When the service is created, it starts network monitoring, deletes a temporary folder and shows
 * a toast. A start intent that carries an update JSON makes it show a system-level dialog that can
 * open the update link.
 */
package com.lannoro.vis.services.applicationservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lannoro.vis.applications.resources.service.ForegroundService;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.communicatin.Network;
import com.lannoro.vis.services.applicationservice.entity.AppInfo;
import com.lannoro.vis.utils.AppInfos;
import com.lannoro.vis.applications.resources.utils.FileManage;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationService extends ForegroundService {
    private static final String TAG = "ApplicationService";

    //1.实现stub类(本质上是个Binder)
    private AidlApplicationService.Stub stub = new AidlApplicationService.Stub() {

        // Runs on a Binder thread for remote callers. For two apps the result looks like
        // [{"apkName":"A","apkPackageName":"a.b"},{"apkName":"C","apkPackageName":"c.d"}], and an
        // empty list gives "[]".
        @Override
        public String getEagvisAppInfos(int classType) throws RemoteException {

            //通过 JSONArray 去存储一系列的对象，
            //如 JSONObject ,userObject 等
            JSONArray jsonArray = new JSONArray();

            // classType is passed through unchanged, so its meaning is defined by
            // AppInfos.getAppInfos.
            List<AppInfo> listAppInfoBeans = AppInfos.getAppInfos(classType);
            for (AppInfo appInfoBean : listAppInfoBeans) {
                Log.e("newClient", "---------------------------");
                Log.e("newClient", "程序的名字:" + appInfoBean.getApkName());
                Log.e("newClient", "程序的包名:" + appInfoBean.getApkPackageName());

                JSONObject jsonObj = new JSONObject();
                // A null name or package name leaves that key out, because JSONObject.put with a
                // null value removes the key.
                try {
                    jsonObj.put("apkName",appInfoBean.getApkName());
                    jsonObj.put("apkPackageName",appInfoBean.getApkPackageName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The object is added even if a put failed, so the array has one entry per
                // AppInfo.
                jsonArray.put(jsonObj);
            }
            return jsonArray.toString();
        }
    };

    //2.onBind把binder返回(stub)
    @Override
    public IBinder onBind(Intent intent) {
        //3.把实现的 stub 交给客户端去调用
        return stub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");

        Network mNetwork = new Network();
        mNetwork.startMonitor();

        // Deleting this folder on every service creation clears what earlier runs left there.
        // Failures are only logged, so creation still continues.
        String recorderTempPath = Environment.getExternalStorageDirectory().toString()
                + "/EAGVIS/Temp";

        File fileSource = new File(recorderTempPath);
        try {//删除临时数据
            FileManage.deleteDir(fileSource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EagvisApplication.EagToast(EagvisApplication.getInstance().getString(R.string.application_service),Toast.LENGTH_SHORT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent makes this line throw; the outer catch logs it, and the method still
            // returns the superclass result.
            if (intent.getStringExtra("UPDATE_JSONSTRING") != null) {
                try{
                // Declared final so the click listener can read UPDATE_URL after onStartCommand
                // has returned. A missing APPLABEL_NAME or URL key throws JSONException, which is
                // logged, and then no dialog is shown or no link is opened.
                final JSONObject jsnIntent = new JSONObject(intent.getStringExtra("UPDATE_JSONSTRING"));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("单击 ‘确定’ 下载 " + jsnIntent.get("APPLABEL_NAME")
                        + " 的最新版本！");
                // Only this button, labelled with the confirm text, opens the link by starting an
                // ACTION_VIEW activity for UPDATE_URL.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("newClient", "Yes is clicked");
                        Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_VIEW);
                        try {
                            Uri url = Uri.parse(jsnIntent.get("UPDATE_URL")
                                    .toString());
                            intent1.setData(url);
                            // A Service context has no task of its own, so starting an activity
                            // from it needs FLAG_ACTIVITY_NEW_TASK.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("mira", "No is clicked");
                    }
                });
                AlertDialog dlg = builder.create();
                // A service has no activity window to attach a dialog to, so the window type is
                // set to system alert; this needs the SYSTEM_ALERT_WINDOW permission.
                dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
                }catch (JSONException e){
                    e.printStackTrace();
                }
                intent.removeExtra("JSONSTRING");
            }
            Log.i("newClient", "onStartCommand 来了" + intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass's return value decides how the system restarts the service.
        return super.onStartCommand(intent, flags, startId);
    }
}
