/*
 * Finds audio files on the device's storage volumes and turns them into MusicIo entries. getSDPath
 * picks the storage roots: through StorageManager.getStorageVolumes on Android O and later, or
 * through StorageManager methods called by reflection before that. Either way the primary external
 * storage path is included. scanFilesWithNoRecursion walks each root breadth-first with the static
 * queueFiles and keeps .mp3, .wav and .flac files of at least 800 KiB whose duration can be read.
 * It is static synchronized, so two scans cannot use the shared queue at the same time.
 * scanFilesWithRecursion is a separate depth-first walk that returns plain file paths.
 */
package com.lannoro.vis.applications.eagvisplayer.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FolderFileScanner {
    /**
     * Walks the tree depth-first and returns only file paths; directory paths are collected in a
     * local list that is not returned. Each call starts a new list, so results of earlier calls
     * are not carried over.
     */
    public static ArrayList<Object> scanFilesWithRecursion(String path) {
        ArrayList<Object> scanFiles = new ArrayList<Object>();
        ArrayList<Object> folders = new ArrayList<Object>();
        File filepath = new File(path);
        // A path that is not a directory, such as a plain file or a missing path, gives an empty
        // list.
        if (!filepath.isDirectory()) {

        } else {
            // listFiles gives null for a folder that cannot be read; it then adds nothing.
            File[] files = filepath.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    folders.add(files[i].getAbsolutePath());
                    // The subfolder's paths are appended before the next entry of this folder, so
                    // each subtree's files come out together.
                    scanFiles.addAll(scanFilesWithRecursion(files[i].getAbsolutePath()));
                } else {
                    scanFiles.add(files[i].getAbsolutePath());
                }
            }
        }
        return scanFiles;
    }

    /**
     * Pending folders for the breadth-first walk. It is static and shared, and
     * scanFilesWithNoRecursion clears it before each root.
     */
    private static LinkedList<File> queueFiles = new LinkedList<File>();

    /**
     * 获取外置SD卡路径
     *
     * @return SD卡路径
     */
    public static synchronized Map<String, String> getAllExternalSdcardPath(Context mContext) {
        // Paths are the keys, so a volume reported twice, or equal to the primary path, appears
        // only once. Every value is an empty string.
        Map<String, String> pathList = new HashMap<>();
        // The primary external storage path. It is put into the result at the end in every case,
        // including when the StorageManager calls throw.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                // getStorageVolumes exists from API level 24, and getSDPath calls this method only
                // on Android O and later.
                List<StorageVolume> storageVolumes = sm.getStorageVolumes();
                if (storageVolumes.size() > 0) {
                    try {
                        // getPath is looked up and called by reflection. If the lookup or any call
                        // fails, the inner catch logs it and the map keeps what was added before
                        // the failure.
                        Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                        Method getPath = volumeClass.getMethod("getPath");
                        // 获取isRemovable的方法
                        volumeClass.getMethod("isRemovable");

                        for (int i = 0; i < storageVolumes.size(); i++) {
                            StorageVolume storageVolume = storageVolumes.get(i);
                            String mPath = (String) getPath.invoke(storageVolume);
                            // These two tests, together with the final put of path, add every
                            // volume path to the map. For example, with path "/storage/emulated/0"
                            // and a volume "/storage/ABCD-1234", the map holds both.
                            if (mPath.equalsIgnoreCase("/storage/emulated/0")) {
                                pathList.put(mPath, "");
                            }
                            if (!(mPath.equalsIgnoreCase(path))) {
                                pathList.put(mPath, "");
                            }
                        }
                    } catch (Exception e) {
                        EagLog.d("jason", " e:" + e);
                    }
                }
            }
        } catch (Exception e) {
            pathList.put(path, "");
        }
        pathList.put(path, "");
        return pathList;
    }

    public static synchronized Map<String, String> getUSBPaths(Context context) {
        Map<String, String> pathList = new HashMap<>();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StorageManager mStorageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths and getVolumeState are looked up by name and called by reflection.
            // Any failure, including a null state, falls to the catch, which still adds the
            // primary path.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
            Object result = getVolumePaths.invoke(mStorageManager);
            for (String path1 : ((String[]) result)) {
                String state = (String) getVolumeState.invoke(mStorageManager, path1);
                // Only mounted volumes whose path lacks "emulated" are kept here. The primary path
                // is put into the map afterwards regardless.
                if (state.equals(Environment.MEDIA_MOUNTED) && !path1.contains("emulated")) {
                    EagLog.d("caokang", "路径---------->" + path1);
                    pathList.put(path1, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pathList.put(path, "");
        }
        pathList.put(path, "");
        return pathList;
    }

    public static synchronized Map<String, String> getSDPath() {
        Map<String, String> pathList;
        // Android O and later use the StorageVolume list, and older versions use the reflective
        // volume list. Both receive the application instance as their context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            pathList = getAllExternalSdcardPath(EagvisApplication.getInstance());
        } else {
            pathList = getUSBPaths(EagvisApplication.getInstance());
        }
        if (pathList == null) {
            pathList = new HashMap<>();
        }
        return pathList;
    }


    /**
     * 迭代获取SD卡所有音乐文件
     */
    public static synchronized ArrayList<MusicIo> scanFilesWithNoRecursion() {
        Map<String, String> pathList = getSDPath();
        ArrayList<MusicIo> musicIoArrayList = new ArrayList<>();
        for (String path : pathList.keySet()) {
            // The queue is static, so it is cleared before each root and the walk starts from that
            // root alone.
            queueFiles.clear();
            File filepath = new File(path);
            if (!filepath.isDirectory()) {
            } else {

                // The root is walked as the queue's first folder, so its own files are read the
                // same way as those of its subfolders.
                queueFiles.add(filepath);
                while (!queueFiles.isEmpty()) {
                    //移除队列头File对象
                    File headDirectory = queueFiles.removeFirst();
                    File[] files2 = headDirectory.listFiles();
                    if (files2 != null) {
                        for (int i = 0; i < files2.length; i++) {
                            // Each entry has its own try block, so a file that fails to read is
                            // skipped and the walk goes on.
                            try {
                                if (files2[i].isDirectory()) {
                                    // Subfolders go to the back of the queue, so folders are read
                                    // level by level: all of a root's direct subfolders are read
                                    // before any of their children.
                                    queueFiles.add(files2[i]);
                                } else {
                                    File mFile = files2[i];
                                    String name = mFile.getName();
                                    // The extension starts at the last '.', so "a.b.mp3" gives ".mp3".
                                    int dot = name.lastIndexOf('.');
                                    if (dot != -1) {
                                        String extension = name.substring(dot);
                                        if (extension.equalsIgnoreCase(".mp3")
                                                || extension.equalsIgnoreCase(".wav")
                                                || extension.equalsIgnoreCase(".flac")) {
                                            MusicIo mMusicIo = new MusicIo();
                                            // The artist is the text before the first '-'. For
                                            // example, "Band-Song.mp3" gives "Band". Names without
                                            // '-' leave the artist unset.
                                            if (mFile.getName().indexOf("-") != -1) {
                                                mMusicIo.setArtist(mFile.getName()
                                                        .substring(0, mFile.getName().indexOf("-")));
                                            }
                                            // Only files of at least 1024 * 800 = 819,200 bytes
                                            // are opened and listed. Smaller audio files are
                                            // skipped without being read.
                                            if (mFile.length() >= 1024 * 800) {
                                                String filePath = mFile.getAbsolutePath();
                                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                retriever.setDataSource(filePath);
                                                // The duration is in milliseconds. A missing value makes parseInt
                                                // throw, and the entry's catch skips the file.
                                                int duration = Integer.parseInt(
                                                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                                retriever.release();
                                                // Id, size and album are set to fixed values. The
                                                // title is the full file name including its
                                                // extension.
                                                mMusicIo.setId(0);
                                                mMusicIo.setSize("0");
                                                mMusicIo.setUrl(mFile.getAbsolutePath());
                                                mMusicIo.setAlbum("123");
                                                mMusicIo.setTitle(mFile.getName());
                                                // Time holds the duration as text. For example, a
                                                // track of 3 min 20 s is stored as "200000".
                                                mMusicIo.setTime(duration + "");
                                                mMusicIo.setEgvisUrl("");
                                                // Files whose path contains "EAGVIS/Temp" are read
                                                // but not listed, which keeps that folder out of the
                                                // results.
                                                if (mFile.toString().indexOf("EAGVIS/Temp") == -1) {
                                                    musicIoArrayList.add(mMusicIo);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return musicIoArrayList;
    }

    /**
     * Lists the folder through a filter that accepts .mp3 files by name. An entry whose name has
     * no '.' and that is a folder is walked through this same method.
     */
    public void getVideoFile(final File file) {
        try {
            File[] listFiles = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    int i = name.lastIndexOf('.');
                    if (i != -1) {
                        String s = name.substring(i);
                        if (s.equalsIgnoreCase(".mp3")) {
                            MusicIo mMusicIo = new MusicIo();
                            if (file.getName().indexOf("-") != -1) {
                                mMusicIo.setArtist(file.getName().substring(0, file.getName().indexOf("-")));
                            }
                            mMusicIo.setId(0);
                            mMusicIo.setSize("0");
                            mMusicIo.setUrl(file.getAbsolutePath());
                            mMusicIo.setAlbum("123");
                            mMusicIo.setTitle(file.getName());
                            mMusicIo.setTime("0");
                            mMusicIo.setEgvisUrl("");
                            if (file.toString().indexOf("EAGVIS/Temp") != -1) {
                            }
                            return true;
                        }
                    } else if (file.isDirectory()) {
                        getVideoFile(file);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
