/*
 * One client connected to the hotspot. Ip, MAC, user name and driver are fixed at construction,
 * while type holds the admission decision and can change later.
 */
package com.lannoro.vis.services.apcontrolservice.general;

/**
 * 接入热点的客户端（表 link 的一行）
 */
public class LinkBean {
    private String ip;
    private String mac;
    private String userName;
    private int type;   // -1 待确认，1 允许，2 拒绝
    private int driver;

    public LinkBean(String ip, String mac, String userName, int type, int driver) {
        this.ip = ip;
        this.mac = mac;
        this.userName = userName;
        this.type = type;
        this.driver = driver;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    /**
     * The only mutator; keep the value to -1, 1 or 2 as the field comment defines.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getDriver() {
        return driver;
    }
}
