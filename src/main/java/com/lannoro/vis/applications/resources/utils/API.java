/*
 * Wraps each vendor web-service method as a static call. Named arguments become an ordered
 * parameter map, which is handed with the service URL and method name to Webservice on one shared
 * background thread. Because that executor has a single thread, requests run one after another in
 * submission order, and a slow call delays every later one. Failure codes are normalised before
 * they reach the caller, while avatar upload takes a separate path through the OSS uploader.
 */
package com.lannoro.vis.applications.resources.utils;

import com.alibaba.sdk.android.oss.ClientException;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.interfaces.FileCallBack;
import com.lannoro.vis.applications.resources.interfaces.FilesUpload;
import com.lannoro.vis.applications.resources.utils.net.Global;
import com.lannoro.vis.applications.resources.utils.net.Str;
import com.lannoro.vis.applications.resources.utils.net.Webservice;
import com.lannoro.vis.utils.RequestHeaderBean;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 厂商 web 服务接口（SOAP，经 {@link Webservice}）。每个调用都在同一条后台线程上按顺序执行，
 * 回调也在该线程上；失败时回调的是服务端的 respCode（或 {@link Global.Err} 中的本地错误码）。
 */
public class API {

    /**
     * Single daemon thread named API: it serialises all web-service calls and does not keep the
     * process alive on its own.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "API");
        thread.setDaemon(true);
        return thread;
    });

    /** 设备预注册（激活） */
    public static void preloadRegister(String uniqueIdentifier, String uuid, String deviceInfo, String versionName, NetCallback callback) {
        call(Global.WSDL_URL_UserCenter, "preloadRegister", callback, "uniqueIdentifier", uniqueIdentifier, "uuid", uuid,
                "deviceInfo", deviceInfo, "versionName", versionName);
    }

    /** 微信扫码绑定的二维码地址 */
    public static void getCommQrcodeUrl(String cid, String deviceId, NetCallback callback) {
        call(Global.WSDL_URL_UserCenter, "getCommQrcodeUrl", callback, "cid", cid, "deviceId", deviceId);
    }

    /** 设备别名与头像，成功时为 {"VehicleDevices":{id,alias,imageUrl}}，未登记的设备为 8071 */
    public static void getDeviceImgAlias(String deviceId, NetCallback callback) {
        call(Global.WSDL_URL_Vehicle, "getDeviceImgAlias", callback, "deviceId", deviceId);
    }

    /** 设置别名与头像，空值保持原值 */
    public static void updateDeviceImgAlias(String deviceId, String alias, String imageUrl, NetCallback callback) {
        call(Global.WSDL_URL_Vehicle, "updateDeviceImgAlias", callback, "deviceId", deviceId, "alias", alias, "imageUrl", imageUrl);
    }

    /** 上传头像图片到 OSS（lannoro-img 的 deviceimg/ 下，回调在 OSS 客户端的线程上），成功时回调图片地址 */
    public static void uploadDeviceImg(final File file, final FileCallBack callback) {
        // A new uploader targeting lannoro-img is made on every call, bound to the application
        // instance.
        final FilesUpload upload = new FilesUpload(App.getInstance(), "lannoro-img");
        // The object key is the file's bare name under deviceimg/, so two files with the same name
        // map to the same key.
        upload.upload("deviceimg/" + file.getName(), file.getAbsolutePath(), new FileCallBack() {
            @Override
            public void onSuccess(String objectKey) {
                // The uploader reports an object key, but the caller receives the full address
                // that upload.url builds from it.
                callback.onSuccess(upload.url(objectKey));
            }

            @Override
            public void onFailure(ClientException error) {
                callback.onFailure(error);
            }

            @Override
            public void onProgress(int pro) {
                callback.onProgress(pro);
            }
        });
    }

    /** 待执行的应用指令，成功时为 {"list":[AnyType…]} */
    public static void getOperationInstructions(String deviceId, int type, NetCallback callback) {
        call(Global.WSDL_URL_Vehicle, "getOperationInstructions", callback, "deviceId", deviceId, "type", type);
    }

    /** 消耗应用指令，包名为空时全部消耗 */
    public static void deleteOperationInstructions(String deviceId, String packageName, int type, NetCallback callback) {
        call(Global.WSDL_URL_Vehicle, "deleteOperationInstructions", callback, "deviceId", deviceId, "packageName", packageName, "type", type);
    }

    /** 上传本机已装应用（每项一个 JSON） */
    public static void uploadOwnerApps(String deviceId, String[] apps, NetCallback callback) {
        // The whole string array goes into the map as a single value, and Webservice decides how
        // to encode it.
        call(Global.WSDL_URL_Vehicle, "uploadOwnerApps", callback, "deviceId", deviceId, "apps", apps);
    }

    /** 好友状态：0 未成为好友，1 拉黑，2 好友 */
    public static void friendsStatus(String deviceId, String friendId, NetCallback callback) {
        call(Global.WSDL_URL_Vehicle, "friendsStatus", callback, "deviceId", deviceId, "friendId", friendId);
    }

    public static void friendsUpdate(String deviceId, String friendId, int status, NetCallback callback) {
        call(Global.WSDL_URL_Vehicle, "friendsUpdate", callback, "deviceId", deviceId, "friendId", friendId, "status", status);
    }

    /** 应用市场：按包名（或下载路径）查应用，成功时为 {"appInfo":{…}} */
    public static void getAppInfo(String packageName, NetCallback callback) {
        call(Global.WSDL_URL_Version, "getAppInfo", callback, "packageName", packageName);
    }

    /** 应用市场：一类应用，成功时为 {"count":n,"appInfos":[…]} */
    public static void getApplyByClass(String type, NetCallback callback) {
        call(Global.WSDL_URL_Version, "getApplyByClass", callback, "type", type);
    }

    /** 应用市场：应用详情，成功时为 {"applyManage":{…}} */
    public static void getApplyById(Integer applyId, NetCallback callback) {
        call(Global.WSDL_URL_Version, "getApplyById", callback, "applyId", applyId);
    }

    /** 应用市场：下载（"download"）或安装（"install"）记录 */
    public static void downloadAndInstallRecord(Integer applyId, String uniqueIdentifier, String type, NetCallback callback) {
        call(Global.WSDL_URL_Version, "downloadAndInstallRecord", callback, "applyId", applyId, "uniqueIdentifier", uniqueIdentifier, "type", type);
    }

    /** 任意地址、任意方法的调用 */
    public static void resultInfo(final String url, final String methodName, final Map<String, Object> params, final NetCallback callback) {
        // The whole request, including Webservice's own callback, runs on the worker thread.
        // Callers must switch threads before touching views.
        WORKER.execute(() -> Webservice.getInstance().doTransaction(url, methodName, params, new NetCallback() {
            @Override
            public void onSucceed(String result) {
                callback.onSucceed(result);
            }

            @Override
            public void onFailure(int code, String message) {
                // Webservice 对未列出的 respCode 回调 0 和整段响应，这里取回响应里的码
                RequestHeaderBean head = code == 0 ? Webservice.parserHeadJson(message) : null;
                // Only a non-empty numeric respCode replaces the code. A response carrying
                // respCode 8071 reaches the caller as 8071, while a missing head or non-numeric
                // code leaves 0. Non-zero codes pass through untouched, and getRespCode must be
                // non-null here.
                if (head != null && !head.getRespCode().isEmpty() && Str.isNumber(head.getRespCode())) {
                    code = Integer.parseInt(head.getRespCode());
                }
                callback.onFailure(code, message);
            }
        }));
    }

    /**
     * Pairs keyValues by position: even indices are names cast to String, odd indices are their
     * values. ("deviceId", "d1", "type", 3) becomes {deviceId=d1, type=3}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
     */
    private static void call(String url, String methodName, NetCallback callback, Object... keyValues) {
        // A LinkedHashMap keeps parameters in the order written at each call site.
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        resultInfo(url, methodName, params, callback);
    }
}
