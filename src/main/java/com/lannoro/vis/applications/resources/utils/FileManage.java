/*
 * Static file helpers that clear a directory's entries, join several files into one, and format a
 * byte count as a short size string. The methods share no state and can be called in any order.
 */
package com.lannoro.vis.applications.resources.utils;

import android.util.Log;

import com.lannoro.vis.utils.EagLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 进行文件管理
 */
public class FileManage {
    /**
     * 根据路径删除文件夹里面所有的文件
     *
     * @param dir
     * @return boolean
     */
    public static boolean deleteDir(File dir) {

        // Only a directory's direct entries are removed, and the directory itself stays. Any other
        // File, including a missing path, returns true with nothing deleted.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //先重命名再删除目录中的每个文件
            for (int i = 0; i < children.length; i++) {
                File file = new File(dir, children[i]);
                // Each entry is first renamed to its path with the current millisecond time
                // appended, and then the renamed file is deleted. If the rename fails, temp
                // usually names no file, so delete returns false.
                File temp = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(temp);
                boolean success = temp.delete();
                // Stops at the first entry that cannot be deleted, such as a non-empty
                // subdirectory, and leaves the later entries in place.
                if (!success) {
                    return false;
                }
                Log.e("newClient", "成功删除一个文件：" + children[i]);
            }
        }
        return true;
    }


    /**
     * 合并文件
     *
     * @param path
     * @param indir
     * @return true when every input was written to path; on false no partial file is left
     */
    public static boolean merge(String path, String... indir) {
        // A null or empty argument fails before path is opened, so an existing file at path is
        // left untouched.
        if (path == null || "".equals(path) || indir == null) {
            EagLog.i("merge", "合并失败");
            return false;
        }
        for (String dir : indir) {
            if ("".equals(dir) || dir == null) {
                EagLog.i("merge", "合并失败");
                return false;
            }
        }

        File file = new File(path);
        OutputStream os = null;
        BufferedOutputStream bos = null;
        boolean merged = false;

        try {
            // Overwrites path, then appends the inputs in argument order. On an error the partial
            // file is deleted below and false returned.
            os = new FileOutputStream(file);
            bos = new BufferedOutputStream(os);

            for (String dire : indir) {
                File f = new File(dire);
                InputStream is = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(is);
                int len = 0;
                // A new 1 MB buffer is allocated for each input. Each read copies up to that many
                // bytes, which are written out in order.
                byte[] bytes = new byte[1024 * 1024];
                while ((len = bis.read(bytes)) != -1) {
                    bos.write(bytes, 0, len);
                }
                bis.close();
                is.close();
            }
            bos.flush();
            merged = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bos) {
                    bos.close();
                }
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failure while closing also counts as a failed merge, so the flushed file is
                // deleted below.
                merged = false;
            }

        }
        if (!merged) {
            file.delete();
        }
        return merged;
    }

    /**
     * 文件大小格式化
     * @param filesize
     */
    public static String FormetFileSize(long filesize) {
        // Thresholds are powers of 1024, and the pattern prints two decimals with no forced
        // leading zero: 512 gives "512.00B", 1536 gives 1536/1024 = "1.50K", and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (filesize < 1024) {
            fileSizeString = df.format((double) filesize) + "B";
        } else if (filesize < 1048576) {
            fileSizeString = df.format((double) filesize / 1024) + "K";
        } else if (filesize < 1073741824) {
            fileSizeString = df.format((double) filesize / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) filesize / 1073741824) + "G";
        }
        return fileSizeString;
    }

}
