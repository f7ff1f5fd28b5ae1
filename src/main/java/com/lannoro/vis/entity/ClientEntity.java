/*
 * Holds one client's network address, user nick, MAC, app ID, login ID and online/current flags as
 * public fields with defaults. Plain getters and setters expose the fields, and writeToParcel
 * flattens them into an Android Parcel so the object can be passed between components.
 */
package com.lannoro.vis.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 客户端信息
 */
public class ClientEntity extends EagEntity implements Parcelable {
    // ip
    public String client_ip_ = "";
    // 端口
    public int client_port_ = 0;
    // 用户昵称
    public String user_nick_ = "";
    // 用户mac地址
    public String user_mac_ = "";
    // app应用ID
    public String client_app_id_ = "eagsenpi";
    // eagvis登录ID （车主ID）
    public String login_id_ = "temp_user";
    // 客户端是否在线
    public boolean is_online_ = true;
    // 是否当前使用目标（如有多个eagvis，此项可用于标示正在交互的目标）
    public boolean is_current_ = false;

    public String getClientIp() {
        return client_ip_;
    }
    public void setClientIp(String client_ip_) {
        this.client_ip_ = client_ip_;
    }
    public int getClientPort() {
        return client_port_;
    }
    public void setClientPort(int client_port_) {
        this.client_port_ = client_port_;
    }
    public String getUserNick() {
        return user_nick_;
    }
    public void setUserNick(String user_nick_) {
        this.user_nick_ = user_nick_;
    }
    public String getUserMac() {
        return user_mac_;
    }
    public void setUserMac(String user_mac_) {
        this.user_mac_ = user_mac_;
    }
    public String getClientAppId() {
        return client_app_id_;
    }
    public void setClientAppId(String client_app_id_) {
        this.client_app_id_ = client_app_id_;
    }
    public String getLoginId() {
        return login_id_;
    }
    public void setLoginId(String login_id_) {
        this.login_id_ = login_id_;
    }
    /**
     * is_online_ starts as true, so a new entity reports online until something sets it false.
     */
    public boolean getIsOnline() {
        return is_online_;
    }
    public void setIsOnline(boolean is_online_) {
        this.is_online_ = is_online_;
    }
    /**
     * is_current_ starts as false, so no entity is the current target until one is marked.
     */
    public boolean getIsCurrent() {
        return is_current_;
    }
    public void setIsCurrent(boolean is_current_) {
        this.is_current_ = is_current_;
    }

    //********************* Parcelable序列化（EAG实体基类） *********************
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcel stores values by position, not by key, so whatever rebuilds this object must read the
     * fields in exactly this order: is_current_, IP, port, nick, MAC, app ID, login ID,
     * is_online_.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans are written as one byte, 1 for true and 0 for false; the default is_current_ =
        // false writes 0.
        parcel.writeByte((byte) (is_current_ ? 1 : 0));
        parcel.writeString(client_ip_);
        parcel.writeInt(client_port_);
        parcel.writeString(user_nick_);
        parcel.writeString(user_mac_);
        parcel.writeString(client_app_id_);
        parcel.writeString(login_id_);
        parcel.writeByte((byte) (is_online_ ? 1 : 0));
    }

    /**
     * Android looks up the static CREATOR field by name to rebuild instances from a parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator CREATOR = new ClientEntityCreator();
}
