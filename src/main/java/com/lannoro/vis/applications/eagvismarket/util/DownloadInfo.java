/*
 * Progress record for one download, created with its URL. DownloadManager fills in the file name,
 * then updates total and progress as bytes arrive.
 */
package com.lannoro.vis.applications.eagvismarket.util;

/**
 * 一个下载的进度：地址、存放的文件名、总字节数和已下载的字节数
 */
public class DownloadInfo {
    private String url;
    /** DownloadManager.APK_PATH 下的文件名 */
    private String fileName;
    /**
     * Includes the bytes already on disk before a resume. progress counts from the same start, so
     * progress divided by total gives the completed fraction.
     */
    private long total;
    private long progress;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
