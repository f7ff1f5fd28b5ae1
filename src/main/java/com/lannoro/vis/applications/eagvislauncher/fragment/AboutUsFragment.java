/*
 * Shows a title-less dialog with the app's version name, which is read from the package manager
 * and formatted through the about_version string resource.
 */
package com.lannoro.vis.applications.eagvislauncher.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lannoro.vis.applications.tizi.R;

/**
 * - summary :关于我们（应用名称与版本）
 */
public class AboutUsFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, and
        // DialogFragment sets that content only after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView versionTV = (TextView) v.findViewById(R.id.tv_about_version);
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionTV.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
}
