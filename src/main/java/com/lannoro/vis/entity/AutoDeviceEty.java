/*
 * Serializable holder of a device's id, alias, image URL and setting name.
 */
package com.lannoro.vis.entity;

import java.io.Serializable;

/**
 * 车机设备信息
 */
public class AutoDeviceEty implements Serializable {
    /**
     * A fixed serialVersionUID keeps older serialized forms readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String alias;
    private String imageUrl;
    private String settingName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSettingName() {
        return settingName;
    }
}
