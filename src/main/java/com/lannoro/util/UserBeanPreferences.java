/*
 * Stores a single UserBean in the private SharedPreferences file "UserBean" by Java-serializing it
 * and keeping the Base64 text under one key, and reads it back the same way. One instance exists
 * per process through double-checked locking.
 */
package com.lannoro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lannoro.bean.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UserBeanPreferences {

    //配置文件名
    private static final String PRE_NAME = "UserBean";

    private Context context;

    private SharedPreferences pre;

    private UserBeanPreferences(Context context) {
        // The Context passed on the first getInstance call is kept for all later calls; later
        // arguments are ignored.
        this.context = context;
        pre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
    }

    //双重检查锁定实现的单例
    private static UserBeanPreferences userBeanPreferences;

    public static UserBeanPreferences getInstance(Context context) {
        if (userBeanPreferences == null) {
            synchronized (UserBeanPreferences.class) {
                if (userBeanPreferences == null) {
                    userBeanPreferences = new UserBeanPreferences(context);
                }
            }
        }
        return userBeanPreferences;
    }

    //存入的key
    private final static String KEY = "USERBEAN";

    /**
     * 用于保存userBean对象到SharedPreferences
     */
    public void saveUserBean(UserBean userBean) throws Exception {
        // A null argument also fails instanceof, so saving null throws this Exception rather than
        // storing anything.
        if (!(userBean instanceof Serializable)) {
            throw new Exception("UserBean must implements Serializable");
        }
        SharedPreferences.Editor editor = pre.edit();
        //创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            //创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            //将对象写入字节流
            oos.writeObject(userBean);
            //将字节流编码成base64的字符串
            String userBeanBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(KEY, userBeanBase64);
            // commit writes synchronously, so the value is on disk when this returns.
            editor.commit();
        } catch (IOException e) {
            // On a serialization error nothing is committed and any previously stored bean stays.
            e.printStackTrace();
        }
    }

    /**
     * 读取用户信息
     *
     * @return 用户信息对象
     */
    public UserBean getUserBean() {
        // With no stored value the empty string decodes to zero bytes, ObjectInputStream then
        // throws, and a fresh UserBean is returned.
        String userBeanString = pre.getString(KEY, "");
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(userBeanString.getBytes(), Base64.DEFAULT));
        UserBean userBean = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            userBean = (UserBean) ois.readObject();
        } catch (Exception e) {
            // Any read failure, such as missing or unreadable data, yields a new default UserBean,
            // so callers never get null.
            userBean = new UserBean();
        }
        return userBean;
    }

}
