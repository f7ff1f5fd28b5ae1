/*
 * Foreground service whose onCreate hands its context and the device's unique ID to LocationOption
 * to configure location.
 */
package com.lannoro.vis.services.vehiclelocationservice;

import android.content.Intent;
import android.os.IBinder;

import com.lannoro.vis.applications.resources.service.ForegroundService;
import com.lannoro.vis.services.vehiclelocationservice.widge.LocationOption;
import com.lannoro.vis.utils.EagDevice;

/**
 * 车辆位置服务：前台运行，持续定位并把位置上传到服务器
 */
public class VehicleLocationService extends ForegroundService {

    @Override
    public void onCreate() {
        super.onCreate();
        // 以设备唯一标识作为上传的 token
        LocationOption.getInstance().LocationConfig(this, EagDevice.getUniqueID(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
