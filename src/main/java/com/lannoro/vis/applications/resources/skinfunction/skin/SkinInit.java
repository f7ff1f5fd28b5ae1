/*
 * Holds the skin settings in one shared instance built by the static SkinInit(Context). That call
 * reads the persisted keys "openskin", "isSKinOpenByFiles" and "userSkinName" through SpUtil,
 * copies the name into Constants.skinName and loads the skin's colors.xml. setOpenSkin later
 * switches skins, saves the same keys and reloads the colors. Skin files are opened either from
 * Constants.mBasePath on storage or from assets, depending on isSKinOpenByFiles.
 */
package com.lannoro.vis.applications.resources.skinfunction.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SkinInit {

    /**
     * This is null until the static SkinInit(Context) runs, so getInstance returns null before
     * then and the static loadSDCardLayout methods throw NullPointerException.
     */
    private static SkinInit skinInit;
    private boolean isOpenSkin;
    /**
     * True means skin files are read from Constants.mBasePath; false means they are read from the
     * app's assets.
     */
    private boolean isSKinOpenByFiles;
    private String nowSkinName;
    private Context context;

    /**
     * 在Application中初始化一次
     * @param context
     */
    public static void SkinInit(Context context) {
        // Each call builds a new instance that replaces any earlier one.
        skinInit = new SkinInit();
        skinInit.context = context;
        //获取用户的设置是开启skin与当前的皮肤是哪一个
        skinInit.isOpenSkin = SpUtil.getBoolean(context, "openskin", false);
        skinInit.isSKinOpenByFiles = SpUtil.getBoolean(skinInit.context, "isSKinOpenByFiles", false);
        skinInit.nowSkinName = SpUtil.getString(skinInit.context, "userSkinName");
        // BaseActivity, BaseAdapter and the path builders read the skin name from
        // Constants.skinName rather than from this object, so the two must stay equal.
        Constants.skinName = skinInit.nowSkinName;
        skinInit.setColorXml();
    }

    public boolean isSKinOpenByFiles() {
        return isSKinOpenByFiles;
    }
    //加载当前皮肤的颜色配置
    public void setColorXml(){
        try {
            // Colors load only when the skin is enabled. For skin "2", this opens
            // Constants.mBasePath + "2/xml/colors.xml" from files, or "2/xml/colors.xml" from
            // assets.
            if(skinInit.isOpenSkin){
                InputStream colors = isSKinOpenByFiles ? new FileInputStream(Constants.mBasePath + Constants.skinName + "/xml/colors.xml") : context.getAssets().open(Constants.skinName+"/xml/colors.xml");
                SynchronizedLayout.loadDataColor(colors, skinInit.context);
             }
        } catch (IOException e) {
            // When the file is missing or unreadable, the entries in SynchronizedLayout.stringMap
            // are cleared, so values loaded for an earlier skin do not remain.
            e.printStackTrace();
            EagLog.e("BackgroudXml错误了","xxx");
            SynchronizedLayout.stringMap.clear();
        }
    }

    /**
     * 开启皮肤时按布局名加载皮肤布局
     * @param layouName
     * @param context
     * @param decorView
     */
    public void loadSDCardLayout(String layouName,Context context,View decorView){
        // Unlike the base classes, this checks isOpenSkin and not the skin name.
        if(isOpenSkin){
            SynchronizedLayout.loadDataFile(layouName ,decorView,context);

        }
    }
    //是否开启了skin
    public boolean IsOpenSkin(){
        return isOpenSkin;
    }
    //查看是否有皮肤数据包
    public boolean IsHasSkin(){
        /**
         * 1.看是否开启了皮肤功能
         * 2.看皮肤包名称是否存在
         */
        return isOpenSkin&&!TextUtils.isEmpty(nowSkinName);
    }
    //获取当前皮肤名
    public String getNowSkinName(){
        return nowSkinName;
    }
    //设置皮肤
    public void setOpenSkin(String skinName,Boolean isFile){
        // This always enables the skin. isFile must not be null, because it is unboxed into the
        // boolean field. The three saved keys are the ones SkinInit(Context) reads back on the
        // next start.
        isOpenSkin=true;
        nowSkinName=skinName;
        Constants.skinName=nowSkinName;
        //判断皮肤是来自assets文件夹还是本地文件
        isSKinOpenByFiles=isFile;
        //存储数据
        SpUtil.putBoolean(context,"openskin",IsOpenSkin());
        SpUtil.putString(context,"userSkinName",nowSkinName);
        SpUtil.putBoolean(context,"isSKinOpenByFiles",isFile);
        setColorXml();
    }
    //获取初始化skinInit
    public static SkinInit getInstance() {
        return skinInit;
    }
    /**
     * 对BaseActivity,BaseFragment,Adatapter的一层封装
     */
    public static View loadSDCardLayout(LayoutInflater layoutInflater,ViewGroup viewGroup, int layoutId,Context context){
        View view = layoutInflater.inflate(layoutId, viewGroup, false);
        // The view is skinned only when the skin is enabled, and the two-argument method also
        // requires a non-empty nowSkinName.
        if(skinInit.isOpenSkin){
            loadSDCardLayout(layoutId,view,context);
        }
        return view;
    }
    public static void loadSDCardLayout(int layoutId, View view,Context context){
        //判断是否使用皮肤
        if(TextUtils.isEmpty(skinInit.nowSkinName))return;
        String resourceEntryName = context.getResources().getResourceEntryName(layoutId);
        SynchronizedLayout.loadDataFile(resourceEntryName,view,context);
    }
    //从文件或assets中打开皮肤布局文件
    public InputStream getSkinInputStream(Context mContext, String layoutName) {
        InputStream inputStream = null;
        try {
            // The method returns null when the .skin file is missing. In assets, a missing entry
            // throws an IOException, which is caught, so it also returns null. For layout
            // "activity_main" with skin "2", the file path is Constants.mBasePath +
            // "2/activity_main.skin". The caller must close the stream it gets back.
            if(isSKinOpenByFiles){
                File file = new File(Constants.mBasePath + Constants.skinName + "/" + layoutName + ".skin");
                EagLog.e("地址",Constants.mBasePath + Constants.skinName + "/" + layoutName + ".skin");
                if (file.exists()) {
                    try {
                        inputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    return inputStream;
                }
            }else{
                inputStream = mContext.getAssets().open(Constants.skinName + "/" + layoutName + ".skin");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
    public void setPlayImgview(Context mContext, ImageView img){

        // Skin "0", and no skin chosen (""), use the bundled mipmap. Other skins load
        // "ic_skin<name>_page_music_play", and if no image is found the view is left unchanged.
        // Constants.skinName must not be null here.
        if (Constants.skinName.equals("0") || Constants.skinName.isEmpty()) {
            img.setImageResource(R.mipmap.ic_skin0_page_music_play);
        } else {
            InputStream is = Utils.loadImages(mContext, "ic_skin" + Constants.skinName + "_page_music_play");
            if (is != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                BitmapDrawable bitmapDw = new BitmapDrawable(mContext.getResources(), bitmap);
                img.setImageDrawable(bitmapDw);
            }
        }
    }
    /**
     * Works like setPlayImgview but uses the pause image names.
     */
    public void setPauseImgview(Context mContext, ImageView img){

        if (Constants.skinName.equals("0") || Constants.skinName.isEmpty()) {
            img.setImageResource(R.mipmap.ic_skin0_page_music_pause);
        } else {
            InputStream is = Utils.loadImages(mContext, "ic_skin" + Constants.skinName + "_page_music_pause");
            if (is != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                BitmapDrawable bitmapDw = new BitmapDrawable(mContext.getResources(), bitmap);
                img.setImageDrawable(bitmapDw);

            }
        }
    }

}
