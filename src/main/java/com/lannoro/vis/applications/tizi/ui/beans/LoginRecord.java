/*
 * Plain data holder for one login record: an id, the user's JSON as a string and a time string,
 * each with a getter and setter.
 */
package com.lannoro.vis.applications.tizi.ui.beans;

/**
 * 登录记录（表 LoginRecord 的一行）
 */
public class LoginRecord {
    private String lannoroId;
    /** 用户信息 UserBean 的 json */
    private String userBeanContext;
    /**
     * Kept as text; LoginRecordAdapter shows it unchanged.
     */
    private String time;

    public String getLannoroId() {
        return lannoroId;
    }

    public void setLannoroId(String lannoroId) {
        this.lannoroId = lannoroId;
    }

    public String getUserBeanContext() {
        return userBeanContext;
    }

    public void setUserBeanContext(String userBeanContext) {
        this.userBeanContext = userBeanContext;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
