/*
 * Asks the user, from an Activity, for whichever of four location and storage permissions are not
 * yet granted.
 */
package com.lannoro.vis.applications.resources.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static void checkSelfPermission(Activity context) {
        String[] strings = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, strings[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(strings[i]);
            }
        }
        // The request is skipped when all are granted; otherwise the answer reaches the activity's
        // onRequestPermissionsResult with request code 1.
        if (mPermissionList.size() > 0) {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(context, permissions, 1);
        }
    }
}
