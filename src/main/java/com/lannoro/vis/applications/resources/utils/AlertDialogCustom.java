/*
 * Dialog builder that remembers the dialog its own show() creates, so the same builder can close
 * it later.
 */
package com.lannoro.vis.applications.resources.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 自定义样式的对话框：show() 后可由 dismiss() 关闭
 */
public class AlertDialogCustom extends AlertDialog.Builder {
    private AlertDialog dialog;

    public AlertDialogCustom(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        return dialog;
    }

    /**
     * Does nothing if show was never called; after a second show only the latest dialog is held.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
