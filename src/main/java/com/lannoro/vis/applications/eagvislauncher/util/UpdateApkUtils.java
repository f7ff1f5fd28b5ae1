/*
 * Decides on construction between installing an APK that was already downloaded and asking the
 * server for a new version. The VersionMapping read from SysConfig preferences is the one
 * UpdateAppHttpUtil saves after a successful download. When its file exists and its version code
 * is newer than the installed one, a dialog is shown whose button calls installApp. Otherwise
 * showcheckNewApp runs UpdateAppManager with UpdateAppHttpUtil as its HTTP layer and
 * UpdateCallbackMy as its callback.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lannoro.vis.applications.eagvislauncher.model.UpdateAppMyBean;
import com.lannoro.vis.applications.resources.utils.AlertDialogCustom;
import com.lannoro.vis.applications.resources.utils.net.Global;
import com.lannoro.vis.applications.tizi.R;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.TreeMap;

public class UpdateApkUtils {
    Activity mActivity;
    UpdateAppMyBean.VersionMapping versionMapping;

    public UpdateApkUtils(Activity activity) {
        mActivity = activity;
        EsnSharedPreferences sp = new EsnSharedPreferences(mActivity, Global.SpName.SysConfig);
        // A null result sends the constructor straight to the online check.
        versionMapping = (UpdateAppMyBean.VersionMapping) sp.getObject("VersionMapping");
        if (versionMapping != null) {
            File fileApk = new File(versionMapping.getDownPathApk());//文件是否存在
            // Both conditions must hold. For example, a saved code of 12 against installed 11 with
            // the file present shows the dialog; installed 12 goes online instead.
            if (fileApk.exists() && versionMapping.getNewVersionCode() > MyUtil.getVersionCode(activity)) {
                updateDialog();
            } else {

                showcheckNewApp();
            }
        } else {
            showcheckNewApp();

        }
    }

    public void showcheckNewApp() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", "");
        params.put("signdata", "");
        // One UpdateCallbackMy serves twice: as the NetCallback given to UpdateAppHttpUtil and as
        // the UpdateCallback passed to checkNewApp.
        UpdateCallbackMy updateCallbackMy = new UpdateCallbackMy(mActivity);
        new UpdateAppManager.Builder()
                .setActivity(mActivity)
                .setHttpManager(new UpdateAppHttpUtil(mActivity, updateCallbackMy))
                .setUpdateUrl("http://update.example:9090/version/VersionService?wsdl")//请求服务器
                .setTargetPath(ConstantCommon.ADDRESS_APK_DIR)//下载到本地
                .setParams(params)
                .setTopPic(R.mipmap.top_8)
                .hideDialogOnDownloading()//下载时隐藏对话框
                .build()
                .checkNewApp(updateCallbackMy);//调用
    }

    /**
     * 自定义Dialog
     */
    protected void updateDialog() {

        AlertDialogCustom dialog = new AlertDialogCustom(mActivity, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(mActivity).inflate(com.lannoro.geuisdk.R.layout.lib_update_app_dialog, null);

        Button btn_ok = (Button) inflate.findViewById(com.lannoro.geuisdk.R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApp(mActivity, getFileApk());
            }
        });
        // Back and outside touches cannot close the dialog; the button starts the install but does
        // not dismiss it.
        dialog.setCancelable(false);
        dialog.setView(inflate).show();
    }

    /**
     * 取得已下载的apk文件
     */
    public File getFileApk() {
        // Never null when reached from updateDialog, because the dialog is only shown when a
        // mapping was loaded.
        if (versionMapping != null) {
            return new File(versionMapping.getDownPathApk());
        }
        return null;
    }

    /**
     * Starts the install intent with request code 99 only if some activity can handle it, yet
     * still returns true when none can. It returns false only after an exception, which is first
     * passed to the library's registered handler if one exists.
     */
    public static boolean installApp(Activity activity, File file) {
        try {
            Intent install = AppUpdateUtils.getInstallAppIntent(activity, file);
            if (activity.getPackageManager().queryIntentActivities(install, 0).size() > 0) {
                activity.startActivityForResult(install,99);
            }
        } catch (Exception e) {
            ExceptionHandler handler = ExceptionHandlerHelper.getInstance();
            if (handler != null) {
                handler.onException(e);
            }
            return false;
        }
        return true;
    }

}
