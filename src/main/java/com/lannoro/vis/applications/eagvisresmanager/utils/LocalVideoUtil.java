/*
 * Builds fixed-size thumbnails for videos and images. Each method first gets a full or subsampled
 * bitmap, then crops and scales it to width by height and recycles the intermediate bitmap. A
 * failed decode returns null.
 */
package com.lannoro.vis.applications.eagvisresmanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 本地视频、图片的缩略图；取不到时返回 null
 */
public class LocalVideoUtil {

    /**
     * @param path   视频文件路径
     * @param width  目标缩略图宽度
     * @param height 目标缩略图高度
     */
    public static Bitmap videoThumbnail(String path, int width, int height) {
        // Returns null when the platform cannot extract a frame, and that null is passed straight
        // through.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 先只读尺寸，按目标大小缩小采样后再解码，避免大图整张读入内存
     */
    public static Bitmap imageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For example, a 4000×3000 image at 200×150 gives min(20, 20) = 20, which the decoder
        // rounds down to 16, so about 250×187 is decoded before the crop. The smaller ratio keeps
        // both sides at or above the target, and images smaller than the target get 1. Width and
        // height must be nonzero, since they are divisors here.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
