/*
 * Exposes a connected phone client under older accessor names by delegating each one to the client
 * entity's fields: IP, nickname, port, MAC list and JSON form.
 */
package com.lannoro.vis.applications.resources.model;

import android.text.TextUtils;

import com.lannoro.vis.entity.ClientEntity;

import org.json.JSONObject;

/**
 * 在线用户（手机客户端），字段即客户端信息
 */
public class User extends ClientEntity {

    public String getIPadress() {
        return getClientIp();
    }

    public void setIPadress(String ipAdress) {
        setClientIp(ipAdress);
    }

    public String getName() {
        return getUserNick();
    }

    public void setName(String name) {
        setUserNick(name);
    }

    /**
     * The MAC field is kept as one comma-joined string, so "a,b" comes back as two entries. The
     * stored string must be non-null here or split throws.
     */
    public String[] getMac() {
        return getUserMac().split(",");
    }

    public void setMac(String[] mac) {
        setUserMac(TextUtils.join(",", mac));
    }

    /**
     * The port arrives as text and is parsed, so non-numeric text throws NumberFormatException.
     */
    public void setPort(String port) {
        setClientPort(Integer.parseInt(port));
    }

    public JSONObject getDeclaredFields() {
        return toJsonObject();
    }
}
