/*
 * Implements the update library's HttpManager, which UpdateAppManager calls to check versions and
 * download APKs. asyncGet sends this app's package name and version code to a fixed remote
 * "forceUpdate" method and parses the reply into updateAppMyBean. It then passes the raw text to
 * the NetCallback and afterwards to the library callback. download saves the APK through OkGo and,
 * on success, stores the bean's VersionMapping with its download path in SysConfig preferences,
 * where UpdateApkUtils looks for it. The download path and the saved mapping therefore depend on
 * an earlier successful asyncGet in the same instance.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.app.Activity;

import com.lannoro.vis.applications.eagvislauncher.model.UpdateAppMyBean;
import com.lannoro.vis.applications.resources.utils.API;
import com.lannoro.vis.applications.resources.utils.NetCallback;
import com.lannoro.vis.applications.resources.utils.net.Global;
import com.lannoro.vis.utils.EagLog;
import com.lannoro.vis.utils.JsonOwnUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppHttpUtil implements HttpManager {

    private Activity activity;
    /**
     * Null until asyncGet succeeds, and also null if the reply does not parse. download reads it
     * to record the path and save the mapping.
     */
    UpdateAppMyBean updateAppMyBean;
    NetCallback netCallback;


    public UpdateAppHttpUtil(Activity activity, NetCallback netCallback) {
        this.activity = activity;
        this.netCallback = netCallback;
    }

    /**
     * 异步GET请求
     *
     * @param params   请求参数
     * @param callBack 请求返回数据回调
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        EagLog.e("强制更新: ", "asyncGet");
        // The lookup is started from a new thread instead of the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int versionCode = MyUtil.getVersionCode(activity);
                Map<String, Object> getMyParam = new HashMap<>();
                getMyParam.put("packageName", activity.getPackageName());
                getMyParam.put("versionCode", versionCode);
                EagLog.e("强制更新传递的参数: ", activity.getPackageName()+"::"+versionCode);

                API.resultInfo("http://update.example:9090/version/VersionService?wsdl", "forceUpdate", getMyParam, new NetCallback() {
                    @Override
                    public void onSucceed(String s) {
                        EagLog.e("强制更新: ", s);
                        // Parsed before both callbacks, so the bean is in place if the library
                        // goes on to call download.
                        updateAppMyBean = JsonOwnUtil.toBeanFromJson(UpdateAppMyBean.class,s);
                        netCallback.onSucceed(s);
                        callBack.onResponse(s);

                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        EagLog.e("errCode: ", params.toString());
                        // Code and message are joined with no separator; for example 500 and
                        // "fail" become "500fail".
                        callBack.onError(errCode + message);
                    }
                });
            }
        }).start();
    }

    /**
     * 异步POST请求
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        EagLog.e("强制更新: ", "asyncPost");
        // Posts the given parameters to the given url with caching off, passing the response body
        // through on success or on error.
        OkGo.<String>post(url)
                .cacheKey("cacheKey")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        callBack.onResponse(response.body());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        callBack.onError(response.body());
                    }
                });
    }

    /**
     * 下载
     *
     * @param url      安装包地址
     * @param path     下载到本地的路径
     * @param fileName 下载到本地的名字
     */
    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        if (updateAppMyBean != null) {
            // Set before the request starts, so a saved mapping points at path joined with
            // fileName; for example "/dir" and "a.apk" give "/dir/a.apk".
            updateAppMyBean.getVersionMapping().setDownPathApk(path + "/" + fileName);
        }
        // The file is fetched with POST and tagged with this instance.
        OkGo.<File>post(url)
                .tag(this)
                .execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        callback.onResponse(response.body());
                        //处理储存在本地的东西
                        EsnSharedPreferences sp = new EsnSharedPreferences(activity, Global.SpName.SysConfig);
                        if (updateAppMyBean != null && updateAppMyBean.getVersionMapping() != null) {
                            sp.putObject("VersionMapping",updateAppMyBean.getVersionMapping());
                        }
                        // Commit runs even when no mapping was put.
                        sp.commit();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        callback.onError(response.message());
                    }

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        callback.onBefore();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // The fraction is narrowed to float, and the total size goes along with
                        // it.
                        callback.onProgress((float) progress.fraction, progress.totalSize);
                    }
                });
    }

}
