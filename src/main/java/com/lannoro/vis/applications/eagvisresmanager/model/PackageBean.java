/*
 * Plain holder for one synced-package entry: a timestamp, a url, a numeric type code, a name and a
 * pair of coordinates.
 */
package com.lannoro.vis.applications.eagvisresmanager.model;

/**
 * 手机同步包的一条：时间、地址、类型（1 文件，2 名称，3 位置）、名称、经纬度
 */
public class PackageBean {
    private long date;
    private String url;
    /**
     * Any int is accepted; only the codes in the class comment carry meaning.
     */
    private int type;
    private String name;
    /**
     * The coordinates are kept as text, so callers must parse them before any numeric use.
     */
    private String latitude;
    private String longitude;

    public void setDate(long date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
