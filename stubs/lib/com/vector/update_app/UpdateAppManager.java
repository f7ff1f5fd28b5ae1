// Stand-in for update_app's com.vector.update_app.UpdateAppManager (AppUpdate by WVector, served by
// no registry): only the members this app calls. The version check and the download go through
// the app's own HttpManager; the dialog is the app's layout lib_update_app_dialog (found by name:
// iv_top, tv_title, tv_update_info, btn_ok); a finished download opens the package installer.
package com.vector.update_app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.Map;

public class UpdateAppManager {
    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final String targetPath;
    private final Map<String, String> params;
    private final int topPic;
    private final boolean hideDialogOnDownloading;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        targetPath = builder.targetPath;
        params = builder.params;
        topPic = builder.topPic;
        hideDialogOnDownloading = builder.hideDialogOnDownloading;
    }

    /**
     * Asks the server (asyncGet on the update url) and, on the main thread, has the callback
     * parse the answer; a newer version goes to callback.hasNewApp.
     */
    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        httpManager.asyncGet(updateUrl, params, new HttpManager.Callback() {
            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        UpdateAppBean bean;
                        try {
                            bean = callback.parseJson(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        if (bean != null && bean.isUpdate()) {
                            callback.hasNewApp(bean, UpdateAppManager.this);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                    }
                });
            }
        });
    }

    /** The update dialog; a forced update (constraint) cannot be cancelled. */
    void showDialog(final UpdateAppBean bean) {
        if (activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(id("lib_update_app_dialog", "layout"), null);
        ImageView top = (ImageView) view.findViewById(id("iv_top", "id"));
        if (top != null && topPic != 0) {
            top.setImageResource(topPic);
        }
        TextView title = (TextView) view.findViewById(id("tv_title", "id"));
        if (title != null) {
            title.setText("是否升级到" + bean.getNewVersion() + "版本？");
        }
        TextView info = (TextView) view.findViewById(id("tv_update_info", "id"));
        if (info != null) {
            info.setText(bean.getUpdateLog());
        }
        final Button ok = (Button) view.findViewById(id("btn_ok", "id"));
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(!bean.isConstraint());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(bean, dialog, ok);
            }
        });
        dialog.show();
    }

    /**
     * The apk is fetched through the app's HttpManager right here, with the progress shown on the
     * OK button, where AppUpdate hands the download to its DownloadService with a notification.
     */
    private void download(UpdateAppBean bean, final Dialog dialog, final Button ok) {
        String url = bean.getApkFileUrl();
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        httpManager.download(url, targetPath, fileName, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                ok.setEnabled(false);
                if (hideDialogOnDownloading) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                ok.setText(Math.round(progress * 100) + "%");
            }

            @Override
            public void onResponse(File file) {
                dialog.dismiss();
                activity.startActivity(AppUpdateUtils.getInstallAppIntent(activity, file));
            }

            @Override
            public void onError(String error) {
                ok.setEnabled(true);
                Toast.makeText(activity, String.valueOf(error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private String targetPath;
        private Map<String, String> params;
        private int topPic;
        private boolean hideDialogOnDownloading;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        /** The dialog closes once the download starts. */
        public Builder hideDialogOnDownloading() {
            this.hideDialogOnDownloading = true;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
