/*
 * Opens a local file or a web address in whichever app handles it, using an ACTION_VIEW intent;
 * files are shared as FileProvider content URIs with read permission.
 */
package com.lannoro.vis.car;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用系统中对应的应用打开文件或网址
 */
public class IntentOpenFile {
    public static final String AUTHORITY = "com.lannoro.vis.fileprovider";

    public static void open(String path) {
        open(EagvisApplication.getInstance(), path);
    }

    public static void open(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException when the path lies outside the directories
        // the provider is configured for.
        intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), type == null ? "*/*" : type);
        // NEW_TASK allows starting from the application context; the grant lets the receiving app
        // read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        // A null context falls back to the application instance.
        Context ctx = context == null ? EagvisApplication.getInstance() : context;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
