/*
 * Holds one skin entry's display data: a drawable and a name set at construction, plus an
 * introduction, a file path and a file flag that stay null or false until their setters are
 * called.
 */
package com.lannoro.vis.applications.eagvissettings.model;

import android.graphics.drawable.Drawable;

public class SkinInfos {
    //皮肤图片
    private Drawable drawId;
    //皮肤名称
    private String skinName;
    //皮肤介绍
    private String skinIntroduce;
    //皮肤路径
    private String filePath;
    //是否是文件
    private boolean isFile;

    /**
     * Only the drawable and name are set here, so callers that need the path or the file flag must
     * call setFilePath and setFile afterwards.
     */
    public SkinInfos(Drawable drawId, String skinName){
        this.drawId = drawId;
        this.skinName = skinName;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public String getSkinIntroduce() {
        return skinIntroduce;
    }

    public void setSkinIntroduce(String skinIntroduce) {
        this.skinIntroduce = skinIntroduce;
    }

    public Drawable getDrawId() {
        return drawId;
    }

    public void setDrawId(Drawable drawId) {
        this.drawId = drawId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }
}
