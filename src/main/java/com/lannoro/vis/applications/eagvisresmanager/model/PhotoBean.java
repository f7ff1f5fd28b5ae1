/*
 * Plain holder for one local image's path, file name and thumbnail; ImageViewAdapter shows the
 * name and the thumbnail.
 */
package com.lannoro.vis.applications.eagvisresmanager.model;

import android.graphics.Bitmap;

/**
 * 本地图片：路径、文件名、缩略图
 */
public class PhotoBean {
    private String photoPath;
    private String photoName;
    /**
     * A null thumbnail shows as the ic_no_cover placeholder in the grid; a set one stays in memory
     * with the bean.
     */
    private Bitmap photoBitmap;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }
}
