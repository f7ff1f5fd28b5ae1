/*
 * Manages folders under Common.LANNORO_PATH named after the fourth dot-separated part of an IP
 * string, plus a recursive delete. Each IP helper splits on literal dots and needs at least four
 * parts; with fewer, it returns without effect or returns an empty string.
 */
package com.lannoro.vis.services.apcontrolservice.general;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件处理类
 * 1.删除本地 ip 地址目录下的文件
 * 2.创建指定的文件夹
 */
public class FileUtils {


    /**
     * 删除文件夹
     * @param dirFile
     */
    public static void deleteDirectory(File dirFile){
        File[] file = dirFile.listFiles();
        if(null != file){
            for(File f : file){
                // Children are emptied before their own delete, since File.delete removes only
                // empty directories. dirFile itself is kept.
                if (f.isDirectory()){
                    deleteDirectory(f);
                    try {
                        f.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    if(f.exists()){
                        // listFiles returns null for a plain file, so this call does nothing.
                        deleteDirectory(f);
                        try {
                            f.delete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    /**
     * 创建文件夹
     * @param ip
     */
    public static void createFile(String ip){
        if(TextUtils.isEmpty(ip))
            return;
        String[] strs = ip.split("\\.");
        if (strs.length <= 3)
            return;
        // Parts past the fourth are ignored. An empty fourth part, as in "w.x.y..z", stops here.
        String s = strs[3];
        if(TextUtils.isEmpty(s))
            return;
        File file = new File(Common.LANNORO_PATH + "/" + s);
        // delete clears a plain file or empty folder of that name. mkdirs then creates the folder
        // along with any missing parents.
        if(file.exists()){
            file.delete();
        }
        file.mkdirs();
    }
    /**
     * 获取ip地址的最后一项
     * @param ip
     * @return
     */
    public static String getEndIp(String ip){
        if(TextUtils.isEmpty(ip))
            return "";
        String[] ss = ip.split("\\.");
        if (ss.length <= 3) {
            return "";
        }
        String endIp = ss[3];
        if (TextUtils.isEmpty(endIp)) {
            return "";
        }
        return endIp;
    }
    /**
     * 删除以ip地址最后一项命名的文件夹
     * @param ip
     */
    public static void deleteDirectoryIP(String ip)
    {
        String[] strs = ip.split("\\.");
        if (strs.length <= 3)
            return;
        File file = new File(Common.LANNORO_PATH + "/" + strs[3]);
        // A non-empty folder stays, because delete removes only empty ones.
        if(file.exists())
            file.delete();
    }
}
