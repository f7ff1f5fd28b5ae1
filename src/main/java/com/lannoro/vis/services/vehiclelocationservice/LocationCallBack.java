/*
 * Process-wide holder of the most recently supplied location-text provider.
 */
package com.lannoro.vis.services.vehiclelocationservice;

import com.lannoro.vis.services.vehiclelocationservice.widge.Callback;

/**
 * 保存最近一次交来的位置信息提供者
 */
public class LocationCallBack {
    private static LocationCallBack INSTANCE;
    private Callback callback;

    public static LocationCallBack getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new LocationCallBack();
        }
        return INSTANCE;
    }

    /**
     * Despite its name, this only stores the callback, replacing any earlier one.
     */
    public void getLocationInfo(Callback callback) {
        this.callback = callback;
    }
}
