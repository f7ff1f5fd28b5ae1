/*
 * Stores Java-serialized objects as Base64 strings in a private preferences file named after the
 * SpName. One editor is created up front and reused, so putObject only stages a write and commit
 * must follow to save it. getObject reads saved values, not staged ones.
 */
package com.lannoro.vis.applications.eagvislauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lannoro.vis.applications.resources.utils.net.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 按 Global.SpName 分文件的 SharedPreferences，对象以序列化后的 Base64 保存
 */
public class EsnSharedPreferences {
    private final SharedPreferences.Editor editor;
    private final SharedPreferences preferences;

    public EsnSharedPreferences(Context context, Global.SpName spName) {
        preferences = context.getSharedPreferences(spName.name(), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /** 没有或读不出时为 null */
    public Object getObject(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        // Any decode or deserialization failure, such as a class that no longer matches, returns
        // null just like a missing key.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** commit() 之后写入 */
    public void putObject(String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // On failure, for example with an object that is not Serializable, nothing is staged
            // and the old value stays.
            e.printStackTrace();
        }
    }

    public void commit() {
        editor.commit();
    }
}
