/*
 * Groups one skin-file widget's id name with its attribute entries. Both are fixed at
 * construction, and the list is returned as given, not copied.
 */
package com.lannoro.vis.applications.resources.skinfunction.skin;

import java.util.List;

/**
 * 皮肤文件中一个控件：id 名（可为空串）与它的其余属性
 */
public class IdNameEntry {
    private final String idName;
    private final List<Entry> list;

    public IdNameEntry(String idName, List<Entry> list) {
        this.idName = idName;
        this.list = list;
    }

    public String getIdName() {
        return idName;
    }

    public List<Entry> getList() {
        return list;
    }
}
