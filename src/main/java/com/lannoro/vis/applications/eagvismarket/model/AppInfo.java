/*
 * Represents one market app: the information from the server plus an update status worked out by
 * comparing with the installed copy. It is Parcelable so it can be passed between components. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and the icon
 * Drawable is not written, so a received copy always has a null icon.
 */
package com.lannoro.vis.applications.eagvismarket.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用市场里的一个应用：市场给的信息加上与本机比较得出的更新状态
 */
public class AppInfo implements Parcelable {
    private int appId;
    private String packageName;
    private String appName;
    private String appVersionName;
    /**
     * The version code is kept as a string, unlike an installed package's int versionCode, so
     * comparing the two needs a parse.
     */
    private String appVersionCode;
    /** 下载地址，也是下载进度等记录的 key */
    private String updateURL;
    private String iconUrl;
    /** 文件大小，如 FileManage.FormetFileSize 给出的 "39.18K" */
    private String fileSize;
    private String appTable;
    /** 1 需要更新 2 应用未安装 3 已是最新版本 */
    private int update;
    /** 本机应用的图标，不随 Parcel 传递 */
    private Drawable appIcon;

    public AppInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes: an int, eight strings, then an int. A new
     * field must be added at the same position in both methods, or every later field will be read
     * into the wrong place.
     */
    protected AppInfo(Parcel in) {
        appId = in.readInt();
        packageName = in.readString();
        appName = in.readString();
        appVersionName = in.readString();
        appVersionCode = in.readString();
        updateURL = in.readString();
        iconUrl = in.readString();
        fileSize = in.readString();
        appTable = in.readString();
        update = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(appVersionName);
        dest.writeString(appVersionCode);
        dest.writeString(updateURL);
        dest.writeString(iconUrl);
        dest.writeString(fileSize);
        dest.writeString(appTable);
        dest.writeInt(update);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    /**
     * The framework looks up CREATOR by name to rebuild instances from a Parcel, so it must stay
     * public, static and final.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getAppTable() {
        return appTable;
    }

    public void setAppTable(String appTable) {
        this.appTable = appTable;
    }

    /**
     * Returns the int status 1, 2 or 3 described on the field, not a boolean.
     */
    public int isUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
