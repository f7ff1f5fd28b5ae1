/*
 * Keeps small settings in one private preferences file named by NAME, and every write is saved at
 * once with commit(). Strings, booleans and ints go straight into the file. Any other object is
 * turned into bytes with Java serialization, Base64-encoded and stored as a string under its key,
 * and get reverses both steps. The Map and list helpers go through putObject and getObject, which
 * print and swallow errors, so a failed save leaves the key as it was and a failed read looks the
 * same as a missing key.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 应用共用的一份配置存储；对象（Map、列表）以 Java 序列化后 Base64 保存，取回时类型不变。
 */
public class SpUtil {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key yields the empty string, not null.
        return sp(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void put(Context context, String key, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The value and everything it references must be Serializable; otherwise writeObject
        // throws NotSerializableException, which put passes on and putObject swallows.
        out.writeObject(value);
        // Closing flushes the object stream's internal buffer into bytes, so the array read below
        // holds the whole object.
        out.close();
        // Base64.DEFAULT may insert line breaks; get decodes with the same flag, so the round trip
        // matches.
        sp(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
    }

    /** 未保存时为 null；无法读出时抛出异常（GetApps 捕获） */
    public static Object get(Context context, String key) throws IOException, ClassNotFoundException {
        String saved = sp(context).getString(key, null);
        if (saved == null) {
            return null;
        }
        // A null value saved by put comes back as null here, the same as a missing key.
        return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT))).readObject();
    }

    /** 未保存或无法读出时为 null */
    private static Object getObject(Context context, String key) {
        try {
            return get(context, key);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putMap(Context context, String key, Map map) {
        putObject(context, key, map);
    }

    /** 原始类型：调用处或直接赋给带类型的 Map，或先强转 */
    @SuppressWarnings("rawtypes")
    public static Map getMap(Context context, String key) {
        // Only the outer type is checked, so a key holding some other serialized object makes this
        // cast throw ClassCastException.
        return (Map) getObject(context, key);
    }

    public static <T> void putList2(Context context, String key, ArrayList<T> list) {
        putObject(context, key, list);
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getList2(Context context, String key) {
        // Element types are not verified, so a mismatch only shows up as a ClassCastException
        // where an element is used; a stored object that is not an ArrayList fails right here.
        return (ArrayList<T>) getObject(context, key);
    }

    private static void putObject(Context context, String key, Object value) {
        try {
            put(context, key, value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
