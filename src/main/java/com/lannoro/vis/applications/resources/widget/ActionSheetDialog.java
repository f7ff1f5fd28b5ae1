/*
 * Builds a dialog anchored to the bottom of the screen, with title, content, confirm and cancel
 * views, set up through chained calls. builder() inflates the layout, creates the Dialog and
 * stores the views in fields. It must therefore run before setCancelable,
 * setCanceledOnTouchOutside, setNormal or show, which all use those fields. setNormal fills in the
 * texts and wires the confirm button; the cancel button only dismisses.
 */
package com.lannoro.vis.applications.resources.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;

/**
 * 底部弹出的确认框：标题、内容、确定按钮，可选取消按钮。
 * 用法：new ActionSheetDialog(context, null, true).builder().setNormal(...).show()
 */
public class ActionSheetDialog {
    private final Context context;
    private final String sureText;
    private final boolean cancelButton;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtContent;
    private TextView txtSure;

    /**
     * @param sureText     确定按钮的文字，null 用默认的“确定”
     * @param cancelButton 是否显示取消按钮
     */
    public ActionSheetDialog(Context context, String sureText, boolean cancelButton) {
        this.context = context;
        this.sureText = sureText;
        this.cancelButton = cancelButton;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtContent = (TextView) view.findViewById(R.id.txt_content);
        txtSure = (TextView) view.findViewById(R.id.txt_sure);
        // With null, the button keeps whatever text the layout gives it.
        if (sureText != null) {
            txtSure.setText(sureText);
        }
        TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
        // The cancel view is wired even when hidden; GONE also removes the space it would take.
        txtCancel.setVisibility(cancelButton ? View.VISIBLE : View.GONE);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is assigned later in this method, but a click can only come after show,
                // by which time it is set.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Placing the window at the bottom and stretching it to full width, with height fitting
        // the content, gives the sheet its shape.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 标题与内容为空时不显示；点确定先关闭再回调 onClick(0)
     */
    public ActionSheetDialog setNormal(String title, String content, final OnSheetItemClickListener listener) {
        txtTitle.setText(title);
        // Empty or null texts hide their view so no blank row remains; for example title "" with
        // content "Delete?" shows only the content.
        txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        txtContent.setText(content);
        txtContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        txtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the listener runs with the sheet already closed; which
                // is always 0 because there is a single confirm button, and calling setNormal
                // again replaces the listener.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(0);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
