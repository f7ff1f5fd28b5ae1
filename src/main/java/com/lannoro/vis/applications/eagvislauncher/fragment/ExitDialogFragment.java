/*
 * Shows a title-less confirmation dialog whose OK and cancel buttons share one click handler.
 */
package com.lannoro.vis.applications.eagvislauncher.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lannoro.vis.applications.tizi.R;

/**
 * - summary :退出确认，确定后关闭首页
 */
public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_exit_dialog, container, false);
        v.findViewById(R.id.btn_exit_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_exit_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog. Only OK then also finishes the host activity, so cancel
        // simply returns to it.
        dismiss();
        if (v.getId() == R.id.btn_exit_ok) {
            getActivity().finish();
        }
    }
}
