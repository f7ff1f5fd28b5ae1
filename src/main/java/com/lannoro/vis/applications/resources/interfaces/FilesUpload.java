/*
 * Wraps one OSS client bound to a single bucket. Each operation builds a request, runs it
 * asynchronously and reports through a FileCallBack: progress as a percentage, then onSuccess with
 * a string or onFailure with a ClientException. The shared Completed base supplies the failure
 * path for all three operations, so each one defines only its success step.
 */
package com.lannoro.vis.applications.resources.interfaces;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lannoro.vis.applications.resources.utils.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 阿里云 OSS 上的文件：上传、下载、删除。成功回调的是对象名（上传、删除）或本地路径（下载），
 * 进度为 0–100。服务地址取系统属性 oss.endpoint（例如 http://127.0.0.1:9400 指向本机的替身服务）。
 */
public class FilesUpload {
    public static final String ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com";
    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    private final OSS oss;
    private final String bucketName;

    public FilesUpload(Context context, String bucketName) {
        this.bucketName = bucketName;
        // A system property, read once here, overrides the default endpoint, so changing it later
        // needs a new instance. The client receives the application context rather than the
        // caller's context.
        oss = new OSSClient(context.getApplicationContext(), System.getProperty("oss.endpoint", ENDPOINT),
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET));
    }

    public void upload(final String objectKey, String localPath, final FileCallBack callBack) {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, localPath);
        // Progress arrives in bytes and goes through percent before it reaches the callback.
        put.setProgressCallback((request, currentSize, totalSize) -> callBack.onProgress(percent(currentSize, totalSize)));
        oss.asyncPutObject(put, new Completed<PutObjectRequest, PutObjectResult>(callBack) {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Reports the object key it was given; nothing is taken from the result.
                callBack.onSuccess(objectKey);
            }
        });
    }

    /** 存到 Config.PUBLIC_STORAGE_ROOT_EAGVIS 的 Download 目录下 */
    public void download(final String fileName, String objectKey, final FileCallBack callBack) {
        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
        get.setProgressListener((request, currentSize, totalSize) -> callBack.onProgress(percent(currentSize, totalSize)));
        oss.asyncGetObject(get, new Completed<GetObjectRequest, GetObjectResult>(callBack) {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The root is joined to Download with no separator, so it must end in one for the
                // file to land inside a Download folder.
                File file = new File(Config.PUBLIC_STORAGE_ROOT_EAGVIS + "Download", fileName);
                // The result of mkdirs is ignored; if the folder cannot be made, opening the
                // stream throws and the failure path runs.
                file.getParentFile().mkdirs();
                // Copies the object stream to the file in 8 KB chunks; an existing file with the
                // same name is overwritten.
                try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // The copy error is wrapped and reported, and the return skips onSuccess, so
                    // only one of the two is called.
                    callBack.onFailure(new ClientException(e));
                    return;
                }
                callBack.onSuccess(file.getAbsolutePath());
            }
        });
    }

    public void delete(final String objectKey, final FileCallBack callBack) {
        oss.asyncDeleteObject(new DeleteObjectRequest(bucketName, objectKey), new Completed<DeleteObjectRequest, DeleteObjectResult>(callBack) {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                callBack.onSuccess(objectKey);
            }
        });
    }

    /** 对象的公开地址（如 https://<bucket>.oss-cn-shanghai.aliyuncs.com/<key>） */
    public String url(String objectKey) {
        return oss.presignPublicObjectURL(bucketName, objectKey);
    }

    private static int percent(long current, long total) {
        // Long arithmetic avoids overflow on large files; for example, 512 of 2048 bytes gives 25.
        // A zero or unknown total reports 100.
        return total > 0 ? (int) (current * 100 / total) : 100;
    }

    /** 失败统一回调 ClientException（服务端错误包在其中） */
    private abstract static class Completed<R extends com.alibaba.sdk.android.oss.model.OSSRequest, T extends com.alibaba.sdk.android.oss.model.OSSResult>
            implements OSSCompletedCallback<R, T> {
        private final FileCallBack callBack;

        Completed(FileCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onFailure(R request, ClientException clientException, ServiceException serviceException) {
            // Whichever exception is present is reported; a server error is wrapped so callers
            // handle a single exception type.
            callBack.onFailure(clientException != null ? clientException : new ClientException(serviceException));
        }
    }
}
