/*
 * Static helpers that open a skin's image and XML files and turn dimension strings into pixels.
 * The file helpers choose between assets and Constants.mBasePath through SkinInit.getInstance(),
 * so SkinInit must be initialized first, and they return null when the file cannot be opened. The
 * one-argument loadPixel resolves dimen names through the static mContext, which must be set
 * before it is called.
 */
package com.lannoro.vis.applications.resources.skinfunction.skin;

import android.content.Context;

import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;
import com.lannoro.vis.applications.resources.skinfunction.utils.LocalDisplay;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Utils {


    /**
     * The one-argument loadPixel needs this field set; otherwise the resource lookups throw
     * NullPointerException.
     */
    public static Context mContext;

    /**
     * 加载assets 或者本地目录中指定皮肤下的图片
     * @param mContext
     * @param imgName
     * @return
     */
    public static InputStream loadImages(Context mContext, String imgName) {
        InputStream inputStream = null;
        // For skin "2" and name "ic_skin2_page_music_play", this opens
        // "2/images/ic_skin2_page_music_play.png" from assets, or the same path under
        // Constants.mBasePath. Any exception from assets gives null.
        if(!SkinInit.getInstance().isSKinOpenByFiles()){
            try {
                inputStream = mContext.getAssets().open(Constants.skinName + "/images/" + imgName + ".png");
            } catch (Exception e) {
                e.printStackTrace();
                return inputStream;
            }
        }else{
            File file = new File(Constants.mBasePath + Constants.skinName + "/images/" + imgName + ".png");
            if (file.exists()) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                return inputStream;
            }
        }
        return inputStream;
    }

    /**
     * 加载assets 或者本地目录中指定皮肤下的xml
     * @param mContext
     * @param xmlName
     * @return
     */
    public static InputStream loadXML(Context mContext, String xmlName) {
        InputStream inputStream = null;
        // This uses the same lookup as loadImages, but under "<skin>/xml/<name>.xml".
        if(!SkinInit.getInstance().isSKinOpenByFiles()) {
            try {
                inputStream = mContext.getAssets().open(Constants.skinName + "/xml/" + xmlName + ".xml");
            } catch (Exception e) {
                e.printStackTrace();
                return inputStream;
            }

        }else{
            File file = new File(Constants.mBasePath + Constants.skinName + "/xml/" + xmlName + ".xml");
            if (file.exists()) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                return inputStream;
            }
        }
        return inputStream;
    }

    //加载皮肤尺寸的像素值
    public static float loadPixel(String value) {
        String digit;
        // A reference such as "@dimen/dp_20" is cut after the slash to "dp_20" and looked up as a
        // dimen resource.
        if (value.indexOf("@") != -1) {
            int rid = 0;
            String dimenName = value.substring(value.indexOf("/") + 1);
            EagLog.e("皮肤解析,数字",dimenName);
            EagLog.e("皮肤null",mContext.getResources().getIdentifier("dp_20", "dimen", mContext.getPackageName())+"");
            rid = mContext.getResources().getIdentifier(dimenName, "dimen", mContext.getPackageName());
            // getIdentifier returns 0 when no such dimen exists, so rid > 0 means it was found.
            // getDimensionPixelSize then rounds the value to whole pixels.
            if (rid > 0) {
                return mContext.getResources().getDimensionPixelSize(rid);
            }
        } else if (value.indexOf("_") != -1) {
            int rid = mContext.getResources().getIdentifier(value, "dimen", mContext.getPackageName());
            if (rid > 0) {
                return mContext.getResources().getDimensionPixelSize(rid);
            }
        }
        // For unresolved values, every character except digits and dots is stripped. For example,
        // "16dp" gives "16" and "12px" gives "12". A value with no digits leaves an empty string,
        // and Float.parseFloat then throws NumberFormatException.
        digit = value.replaceAll("[^0-9.]", "");
        EagLog.e("皮肤解析,数字c",mContext.getPackageName()+"ppppppp");
        EagLog.e("皮肤解析,数字b",digit);
        // The suffix check lowercases the value, so "16DP" is also scaled by dp2px. Other units,
        // such as "12px", are returned unscaled as 12.
        if (value.toLowerCase().endsWith("dp".toLowerCase())) {
            EagLog.e("皮肤解析,数字a",LocalDisplay.dp2px(Float.parseFloat(digit))+"");
            return LocalDisplay.dp2px(Float.parseFloat(digit));
        }
        return Float.parseFloat(digit);
    }
    /**
     * This matches loadPixel(String) but uses the given context and skips the bare underscore-name
     * lookup, so "dp_20" parses straight to 20.
     */
    public static float loadPixel(Context mContext, String value) {
        String digit;
        if (value.indexOf("@") != -1) {
            int rid = 0;
            String dimenName = value.substring(value.indexOf("/") + 1);
            rid = mContext.getResources().getIdentifier(dimenName, "dimen", mContext.getPackageName());
            if (rid > 0) {
                return mContext.getResources().getDimensionPixelSize(rid);
            }
        }
        digit = value.replaceAll("[^0-9.]", "");
        if (value.toLowerCase().endsWith("dp".toLowerCase())) {
            return LocalDisplay.dp2px(Float.parseFloat(digit));
        }
        return Float.parseFloat(digit);
    }
}
