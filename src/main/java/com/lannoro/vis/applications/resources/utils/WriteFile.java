/*
 * Appends debug text lines to files under /sdcard/Gyt/, but only while the app is debuggable
 * according to EagLog.isApkDebugable. writeData uses "GPSlog.txt" when no name is given, otherwise
 * the name plus ".txt". writeTxtToFile creates the directory and file when needed and appends the
 * text followed by CRLF. Failures are swallowed, so logging never stops the caller.
 */
package com.lannoro.vis.applications.resources.utils;

import android.text.TextUtils;

import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.RandomAccessFile;

public class WriteFile {

    public static void writeData(String content,String FileName ){

        if(EagLog.isApkDebugable(EagvisApplication.getInstance())) {
            if(TextUtils.isEmpty(FileName)){
                // A null or empty name falls back to the shared GPS log file.
                WriteFile.writeTxtToFile(content, "/sdcard/Gyt/", "GPSlog.txt");
            }else{
                WriteFile.writeTxtToFile(content, "/sdcard/Gyt/", FileName+".txt");
            }
        }
    }

    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // Makes the directory and an empty file first, so the append below has a target.
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;

        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The "rwd" mode writes file content to storage on each write. Seeking to the current
            // length makes this an append. Example: "abc" adds the bytes "abc\r\n" after the
            // existing text.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {

        }
    }

    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path level. If a parent is missing it fails quietly,
                // and writeTxtToFile's own mkdirs call covers that case.
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

}
