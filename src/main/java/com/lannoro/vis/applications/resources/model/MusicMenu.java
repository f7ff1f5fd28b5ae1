/*
 * Plain holder for one side-menu entry: mark, display name, colour string, image int and a
 * selected flag. Each is set and read through accessors, and the selected flag is write-only from
 * outside.
 */
package com.lannoro.vis.applications.resources.model;

/**
 * 左侧菜单项：图标、名称、背景色、指示图、是否选中
 */
public class MusicMenu {
    private int mark;
    private String name;
    private String color;
    private int image;
    private boolean selected;

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
