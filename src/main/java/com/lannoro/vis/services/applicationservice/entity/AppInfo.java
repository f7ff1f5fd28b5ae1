/*
 * A mutable holder with a getter and setter per field and no validation. String fields start as
 * null and boolean flags start as false until they are set. The service and the activity read only
 * the name and package name.
 */
package com.lannoro.vis.services.applicationservice.entity;

public  class AppInfo {

    private String apkName;
    private String apkPackageName;
    private String updateUrl;
    /**
     * Held as a String, so any text is accepted and no numeric check or comparison happens here.
     */
    private String versionCode;
    private String versionName;
    /**
     * Exposed through isUpdate/setUpdate, so the getter name drops the field's "is" prefix.
     */
    private boolean isUpdate;

    private boolean isEagvisService;




    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getApkName() {
        return apkName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isEagvisService() {
        return isEagvisService;
    }

    public void setEagvisService(boolean eagvisService) {
        isEagvisService = eagvisService;
    }
}
