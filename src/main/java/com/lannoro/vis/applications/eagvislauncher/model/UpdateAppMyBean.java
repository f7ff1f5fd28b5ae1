/*
 * Wraps the version mapping returned by the update check. VersionMapping carries the new version
 * code, the download address, the description and an update flag, and all of these are read-only.
 * The local apk path is the only field that can be set.
 */
package com.lannoro.vis.applications.eagvislauncher.model;

import java.io.Serializable;

/**
 * 版本服务 forceUpdate 的返回：{"respCode":"200","versionMapping":{...}}
 */
public class UpdateAppMyBean {
    private VersionMapping versionMapping;

    public VersionMapping getVersionMapping() {
        return versionMapping;
    }

    /** 保存在 SysConfig 中（序列化），下载完成后记下安装包路径 */
    public static class VersionMapping implements Serializable {
        /**
         * A fixed serialVersionUID keeps a stored mapping readable after a rebuild, as long as the
         * fields stay compatible.
         */
        private static final long serialVersionUID = 1L;
        private int newVersionCode;
        private String downloadUrl;
        private String description;
        private boolean needToUpdate;
        private String downPathApk;

        public int getNewVersionCode() {
            return newVersionCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getDescription() {
            return description;
        }

        public boolean isNeedToUpdate() {
            return needToUpdate;
        }

        public String getDownPathApk() {
            return downPathApk;
        }

        public void setDownPathApk(String downPathApk) {
            this.downPathApk = downPathApk;
        }
    }
}
