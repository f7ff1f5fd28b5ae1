package com.lannoro.vis.applications.eagvismarket.util;

import android.text.TextUtils;
import android.util.Log;

import com.lannoro.vis.applications.resources.utils.Common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class Network {

    private final static String TAG = "Network";

    //设置连接的服务器ip
    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Common.API_MARKET)
            .build();
    private static int count = 1;

    public static Call downloadFile(final String url, final String filename, final DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File path = new File(Common.APK_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        File downloadFile = new File(Common.APK_PATH + filename + ".apk");
        // A filename containing ".." or a separator could resolve outside APK_PATH; such names get
        // no file and no request, and the method returns null.
        if (!isInsideDirectory(path, downloadFile)) {
            return null;
        }
        if (!downloadFile.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //若存在文件，则重新赋值下载开始位置
        // An existing file's length becomes the resume point, sent as "bytes=1000-" for 1000
        // bytes. Each call keeps its own, as downloads may run at the same time.
        final long startPosition = downloadFile.exists() ? downloadFile.length() : 0;

        //更新请求
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + startPosition + "-")
                .url(url)
                .build();
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(8 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(8 * 1000, TimeUnit.MILLISECONDS)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Each retry rereads the file length, so it resumes from what earlier attempts
                // wrote. A call the caller cancelled is not started again.
                if (call.isCanceled()) {
                    return;
                }
                if (count >= 3) {
                    count = 1;
                    if (callback != null) {
                        callback.onFailure();
                    }
                } else {
                    call.cancel();
                    downloadFile(url, filename, callback);
                    count++;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    if (response.code() == 416) {
                        // The bytes on disk already reach the end of the file: nothing is left.
                        count = 1;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        responseBody.close();
                        return;
                    }
                    // An error status carries no part of the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    // A server that ignores the range answers 200 with the whole file, which is
                    // then written from the start.
                    long start = response.code() == 206 ? startPosition : 0;
                    // The body length covers only the requested remainder, so the existing bytes
                    // are added back: 1000 on disk plus a 4000-byte body gives 5000.
                    long contentLength = start + responseBody.contentLength();
                    Log.i(TAG, "totalLength: " + contentLength + "----");
                    InputStream is = responseBody.byteStream();

                    byte[] buf = new byte[2048];
                    int len = 0;
                    long totalNum = start;
                    RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFile, "rw");
                    // Writing starts after the bytes already on disk, so a resumed download
                    // appends rather than overwrites; a whole file is written from the start.
                    randomAccessFile.seek(totalNum);
                    while ((len = is.read(buf, 0, buf.length)) != -1) {
                        randomAccessFile.write(buf, 0, len);
                        totalNum += len;
                        //计算当前的下载进度大小
                        int percent = (int) (totalNum * 100 / contentLength);
                        if (callback != null) {
                            callback.onProgress(percent);
                        }
                    }
                    randomAccessFile.close();
                    Log.i(TAG, "totalNum==" + totalNum + "---");
                    count = 1;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    responseBody.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    count = 1;
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
        return call;
    }

    /**
     * The trailing separator stops a sibling directory whose name only starts with the same text
     * from matching. Canonical paths resolve ".." first, and a path that cannot be resolved counts
     * as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }
}
