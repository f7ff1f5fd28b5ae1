/*
 * Plain data holder for one app record extending EagEntity: an id, display name, package name,
 * version name and code, and a size kept as text, each with one unchecked getter and setter.
 */
package com.lannoro.vis.applications.eagvislauncher.model;

import com.lannoro.vis.entity.EagEntity;

public class OwnerAppEntity extends EagEntity {

    private String uuid_;
    private String appName_="";
    private String packageName_="";
    private String versionName_="";
    private int versionCode_;
    /**
     * Size is text starting at "0"; the other text fields start empty, uuid starts null and
     * versionCode 0, so only getUuid can return null before any setter runs.
     */
    private String size_="0";


    public String getUuid() {
        return uuid_;
    }

    public void setUuid(String uuid_) {
        this.uuid_ = uuid_;
    }

    public String getAppName() {
        return appName_;
    }

    public void setAppName(String appName_) {
        this.appName_ = appName_;
    }

    public String getPackageName() {
        return packageName_;
    }

    public void setPackageName(String packageName_) {
        this.packageName_ = packageName_;
    }

    public String getVersionName() {
        return versionName_;
    }

    public void setVersionName(String versionName_) {
        this.versionName_ = versionName_;
    }

    public int getVersionCode() {
        return versionCode_;
    }

    public void setVersionCode(int versionCode_) {
        this.versionCode_ = versionCode_;
    }

    public String getSize(){return size_;}

    public void setSize(String size_){this.size_ = size_;}
}
