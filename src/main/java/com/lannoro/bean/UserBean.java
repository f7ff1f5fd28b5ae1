/*
 * Holds the logged-in user's ID, nickname and avatar address. It is Serializable with a fixed
 * serialVersionUID so a saved copy can be read back, and only the ID has a setter.
 */
package com.lannoro.bean;

import java.io.Serializable;

/**
 * 登录用户信息（UserBeanPreferences 序列化保存，手机端经 Gson 传来）
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lannoroId;//用户ID（9位）
    private String realName;//昵称
    private String userImg;//头像地址

    public UserBean() {
    }

    public String getLannoroId() {
        return lannoroId;
    }

    public void setLannoroId(String lannoroId) {
        this.lannoroId = lannoroId;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserImg() {
        return userImg;
    }
}
