/*
 * Downloads files to APK_PATH, resuming from the length already on disk. download sends a Range
 * request from that offset, keeps the Call under its URL so a second start of the same URL is
 * ignored, and streams the reply into the file. cancel removes and cancels the Call, which stops
 * the write loop. One shared instance posts every observer callback to the main thread through a
 * single Handler.
 */
package com.lannoro.vis.applications.eagvismarket.util;

import android.os.Handler;
import android.os.Looper;

import com.lannoro.vis.applications.resources.utils.Common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 断点续传的下载：文件存到 APK_PATH，文件名取地址的最后一段。暂停就是 cancel，继续就是再 download
 * 同一地址：从文件已有的长度处用 Range 请求接着下。同一地址下载中（或出错后还没 cancel）时不会再开。
 * 进度、完成和出错都在主线程回调。
 */
public class DownloadManager {
    /** apk 存放目录 */
    public static String APK_PATH = Common.APK_PATH;

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 下载中的请求，以下载地址为 key */
    private final Map<String, Call> downCalls = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final DownLoadObserver observer) {
        if (downCalls.containsKey(url)) {
            return;
        }
        final DownloadInfo info = new DownloadInfo(url);
        // The file name is everything after the last slash, so ".../apps/a.apk" gives "a.apk"; a
        // URL with no slash uses the whole string.
        info.setFileName(url.substring(url.lastIndexOf("/") + 1));
        final File file = new File(APK_PATH, info.getFileName());
        file.getParentFile().mkdirs();
        // The bytes already on disk become the resume offset; a missing file gives 0, so the
        // header is "bytes=0-".
        final long start = file.length();
        Request request = new Request.Builder()
                .addHeader("RANGE", "bytes=" + start + "-")
                .url(url)
                .build();
        Call call = client.newCall(request);
        downCalls.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, observer, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    long done = start;
                    // A 416 means the range starts past the end, which is taken as a finished
                    // file, so total and progress both equal the file's length.
                    if (response.code() == 416) {
                        //文件已经下完
                        info.setTotal(done);
                        info.setProgress(done);
                        post(observer, info);
                    } else if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    } else {
                        // A 200 reply carries the whole file, so writing starts over from byte 0.
                        if (response.code() != 206) {
                            //服务端不支持断点，从头下
                            done = 0;
                        }
                        // On a 206 the body holds only the rest: 3,000 bytes on disk plus 7,000
                        // remaining gives a total of 10,000.
                        info.setTotal(done + body.contentLength());
                        InputStream is = body.byteStream();
                        byte[] buf = new byte[8192];
                        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                            // Truncating to the offset drops any stale tail, such as the old bytes
                            // when a 200 reply forces a restart.
                            out.setLength(done);
                            out.seek(done);
                            for (int len; (len = is.read(buf)) != -1; ) {
                                // Cancel is checked once per 8 KB chunk. Returning here skips
                                // onComplete, and the bytes written so far stay on disk for the
                                // next resume.
                                if (call.isCanceled()) {
                                    return;
                                }
                                out.write(buf, 0, len);
                                done += len;
                                info.setProgress(done);
                                // Every chunk posts the same DownloadInfo object, so the observer
                                // sees its latest values at the moment the post runs.
                                post(observer, info);
                            }
                        }
                    }
                    // The URL is removed before completion is posted, so the observer can start
                    // the same URL again from onComplete.
                    downCalls.remove(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onComplete();
                        }
                    });
                } catch (IOException e) {
                    error(call, observer, e);
                }
            }
        });
    }

    public void cancel(String url) {
        // Removing the URL first lets it be downloaded again right away, and cancelling makes the
        // pending request or running loop stop without an error.
        Call call = downCalls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private void post(final DownLoadObserver observer, final DownloadInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onNext(info);
            }
        });
    }

    /** 暂停取消的不算出错 */
    private void error(Call call, final DownLoadObserver observer, final IOException e) {
        // A cancelled Call also fails with an IOException; this check keeps a pause from reaching
        // onError.
        if (call.isCanceled()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onError(e);
            }
        });
    }
}
