/*
 * Immutable name/value pair for one attribute read from a skin file, fixed at construction and
 * read through two getters.
 */
package com.lannoro.vis.applications.resources.skinfunction.skin;

/**
 * 皮肤文件中一个属性：属性名（不带命名空间前缀）与原样的属性值
 */
public class Entry {
    private final String title;
    private final String value;

    public Entry(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
