/*
 * Plain holder for a non-media file's name and path; OtherViewAdapter shows only the name, next to
 * a placeholder image.
 */
package com.lannoro.vis.applications.eagvisresmanager.model;

/**
 * 其他文件：文件名、路径
 */
public class OtherBean {
    private String otherName;
    private String otherPath;

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getOtherPath() {
        return otherPath;
    }

    public void setOtherPath(String otherPath) {
        this.otherPath = otherPath;
    }
}
