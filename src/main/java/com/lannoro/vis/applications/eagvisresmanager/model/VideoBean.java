/*
 * Plain holder for one local video's id, path, file name and thumbnail bitmap.
 */
package com.lannoro.vis.applications.eagvisresmanager.model;

import android.graphics.Bitmap;

/**
 * 本地视频：路径、文件名、缩略图
 */
public class VideoBean {
    private String videoId;
    private String videoPath;
    private String videoName;
    /**
     * Fits the output of LocalVideoUtil.videoThumbnail, which yields null when no frame can be
     * extracted.
     */
    private Bitmap videoBitmap;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public Bitmap getVideoBitmap() {
        return videoBitmap;
    }

    public void setVideoBitmap(Bitmap videoBitmap) {
        this.videoBitmap = videoBitmap;
    }
}
