package com.lannoro.vis.utils;

import com.lannoro.vis.applications.resources.utils.ShopDevice;

/**
 * 设备唯一标识，与应用市场使用同一个 ID（{@link ShopDevice#getUniqueID}）。
 */
public class EagDevice extends ShopDevice {
}
