/*
 * Turns a server JSON string into an AutoDeviceEty through JsonOwnUtil.
 */
package com.lannoro.vis.applications.resources.utils;

import com.lannoro.vis.entity.AutoDeviceEty;
import com.lannoro.vis.utils.JsonOwnUtil;

/** 服务端 JSON 转实体 */
public class EntityUtils {
    public static AutoDeviceEty fromJson(String json) {
        return JsonOwnUtil.toBeanFromJson(AutoDeviceEty.class, json);
    }
}
