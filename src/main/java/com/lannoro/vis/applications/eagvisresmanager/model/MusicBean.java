/*
 * Plain holder for one local music file's name, path and cover bitmap. MusicViewAdapter shows the
 * name and the cover, and a null cover shows as the ic_no_cover placeholder.
 */
package com.lannoro.vis.applications.eagvisresmanager.model;

import android.graphics.Bitmap;

/**
 * 本地音乐：文件名、路径、封面
 */
public class MusicBean {
    private String musicName;
    private String musicPath;
    /**
     * The bitmap stays in memory for as long as this bean is referenced.
     */
    private Bitmap musicBitmap;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public Bitmap getMusicBitmap() {
        return musicBitmap;
    }

    public void setMusicBitmap(Bitmap musicBitmap) {
        this.musicBitmap = musicBitmap;
    }
}
