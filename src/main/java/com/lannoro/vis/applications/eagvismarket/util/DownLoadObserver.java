/*
 * Base class for download listeners: onNext keeps the latest progress in downloadInfo for
 * subclasses, onError prints the stack trace, and each subclass must supply onComplete.
 */
package com.lannoro.vis.applications.eagvismarket.util;

/**
 * 下载的观察者：DownloadManager 在主线程上报进度、完成或出错。onNext 记下最近的进度，
 * onComplete 里用它找到下载好的文件。
 */
public abstract class DownLoadObserver {
    protected DownloadInfo downloadInfo;

    public void onNext(DownloadInfo value) {
        this.downloadInfo = value;
    }

    public void onError(Throwable e) {
        e.printStackTrace();
    }

    public abstract void onComplete();
}
