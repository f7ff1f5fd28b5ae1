/*
 * Container for app-management instructions. Its nested AnyType is one instruction, built by Gson,
 * with the app name, sizes, package name, icon and apk URLs, and an operation code. Gson fills
 * fields by reflection, so fields without setters are still populated.
 */
package com.lannoro.vis.applications.resources.appmanagement;

/**
 * 云端下发的应用管理指令
 */
public class AppManagement {

    /**
     * 一条指令（getOperationInstructions 返回的 list 中的一项，由 Gson 生成）
     */
    public static class AnyType {
        private String appName;
        private String size;
        private String packageName;
        private String iconUrl;
        /** 1 卸载，2 安装，3 更新 */
        private int operation;
        private String apkUrl;
        private String fileSize;

        public String getAppName() {
            return appName;
        }

        public String getSize() {
            return size;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public int getOperation() {
            // Gson leaves this at 0 when the JSON has no operation field, so 0 means absent.
            return operation;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }
    }
}
