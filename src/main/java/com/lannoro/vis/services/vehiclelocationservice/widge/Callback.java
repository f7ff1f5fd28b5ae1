/*
 * Supplies location information as text on request.
 */
package com.lannoro.vis.services.vehiclelocationservice.widge;

/**
 * 提供位置信息文字
 */
public interface Callback {
    String locationInfo();
}
