/*
 * Plain holder for a selectable app's title, icon drawable and package name. The class shares its
 * simple name with java.util.Map, so code that uses both must fully qualify one.
 */
package com.lannoro.vis.applications.resources.model;

import android.graphics.drawable.Drawable;

/**
 * 可选应用：名称、图标、包名
 */
public class Map {
    private String title;
    private Drawable imageDrawable;
    private String packageName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
