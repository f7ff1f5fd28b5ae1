/*
 * Turns the server's JSON into the update library's UpdateAppBean. It marks an update "Yes" only
 * when the server's version code is above the installed one. It also copies the version, download
 * URL, description and forced-update flag. The class also serves as the NetCallback for
 * UpdateAppHttpUtil, but both of those methods do nothing.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.app.Activity;

import com.lannoro.vis.applications.eagvislauncher.model.UpdateAppMyBean;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

public class UpdateCallbackMy extends UpdateCallback implements NetCallback {

    Activity activity;
    UpdateAppMyBean updateAppMyBean;

    public UpdateCallbackMy(Activity activity) {
        this.activity = activity;
    }
    /**
     * 解析json,自定义协议
     *
     * @param json 服务端返回的json
     * @return UpdateAppBean
     */
    @Override
    protected UpdateAppBean parseJson(String json) {
        UpdateAppBean updateAppBean = new UpdateAppBean();
        // When parsing yields null, the empty UpdateAppBean is returned with none of its fields
        // set.
        updateAppMyBean = JsonOwnUtil.toBeanFromJson(UpdateAppMyBean.class, json);
        int versionCode = MyUtil.getVersionCode(activity);///获取版本OK
        String Status = "No";
        // For example, a server code of 12 against installed 11 gives "Yes"; an installed 12 gives
        // "No", though the other fields are still filled in.
        if (updateAppMyBean != null && updateAppMyBean.getVersionMapping().getNewVersionCode() > versionCode) {
            Status = "Yes";
        }
        if (updateAppMyBean != null) {
            updateAppBean
                    //（必须）是否更新Yes,No
                    .setUpdate(Status)
                    //（必须）新版本号，
                    .setNewVersion("" + updateAppMyBean.getVersionMapping().getNewVersionCode())
                    //（必须）下载地址
                    .setApkFileUrl(updateAppMyBean.getVersionMapping().getDownloadUrl())
                    .setUpdateLog(updateAppMyBean.getVersionMapping().getDescription())
                    .setConstraint(updateAppMyBean.getVersionMapping().isNeedToUpdate());
        }
        return updateAppBean;
    }

    /**
     * 有新版本
     *
     * @param updateApp        新版本信息
     * @param updateAppManager app更新管理器
     */
    @Override
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // Keeps the library's default handling of a new version.
        super.hasNewApp(updateApp, updateAppManager);
    }

    /**
     * 网络请求之前
     */
    @Override
    protected void onBefore() {

    }

    /**
     * 网络请求之后
     */
    @Override
    protected void onAfter() {

    }

    @Override
    public void onSucceed(String s) {
    }

    @Override
    public void onFailure(int errCode, String message) {
    }


}
