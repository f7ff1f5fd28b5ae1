/*
 * Serializable value object holding one entry's name, phone and time as plain strings;
 * ContactsAdapter reads them for display.
 */
package com.lannoro.vis.applications.eagvisphone.model;

import java.io.Serializable;

/**
 * 司机手机上的一条通话记录/联系人；随 contactsMap 存入 SpUtil，故可序列化。
 */
public class Contacts implements Serializable {
    /**
     * A fixed version id keeps entries serialized earlier readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
