/*
 * Immutable name/value pair for a request parameter; the value may be any object.
 */
package com.lannoro.vis.services.vehiclelocationservice.net;

/**
 * 接口请求参数：参数名和值
 */
public class ValidFormField {
    private String name;
    private Object value;

    public ValidFormField(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
