/*
 * Base class that maps a subclass's instance fields to and from a JSONObject by reflection, with
 * each field name as the JSON key. Both directions walk from the concrete class up to, but not
 * including, EagEntity, and skip static, transient and synthetic fields. Enums are carried as
 * their name. Errors are only printed.
 */
package com.lannoro.vis.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * EAG 实体基类：按声明的字段（字段名即 JSON 键）与 JSON 互转。
 */
public class EagEntity {

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // Subclass fields are visited before superclass ones, so when names clash the has()
            // check keeps the subclass value.
            for (Class<?> c = getClass(); c != EagEntity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!isData(field)) continue;
                    field.setAccessible(true);
                    // When a value is null, org.json's put removes the key, so null fields are
                    // left out of the result.
                    Object value = field.get(this);
                    if (value instanceof Enum) value = ((Enum<?>) value).name();
                    if (!json.has(field.getName())) json.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setDeclaredFields(JSONObject json) {
        for (Class<?> c = getClass(); c != EagEntity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Absent keys and JSON nulls leave the field at its current value, usually its
                // initializer.
                if (!isData(field) || !json.has(field.getName()) || json.isNull(field.getName())) continue;
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    String key = field.getName();
                    // Only String, int, long, boolean, double (boxed or primitive) and enum fields
                    // are filled; other types are silently skipped. org.json coerces, so "12"
                    // fills an int and 12 fills a String.
                    if (type == String.class) field.set(this, json.getString(key));
                    else if (type == int.class || type == Integer.class) field.set(this, json.getInt(key));
                    else if (type == long.class || type == Long.class) field.set(this, json.getLong(key));
                    else if (type == boolean.class || type == Boolean.class) field.set(this, json.getBoolean(key));
                    else if (type == double.class || type == Double.class) field.set(this, json.getDouble(key));
                    else if (type.isEnum()) field.set(this, Enum.valueOf((Class<Enum>) type, json.getString(key)));
                } catch (IllegalAccessException | JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isData(Field field) {
        int m = field.getModifiers();
        // Marking a field transient is how a subclass keeps it out of the mapping, as
        // MessageHeaderEntity does with message_body_.
        return !Modifier.isStatic(m) && !Modifier.isTransient(m) && !field.isSynthetic();
    }
}
