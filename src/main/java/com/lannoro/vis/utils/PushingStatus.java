/*
 * Lists the states a push moves through: preparing, pushing, finished.
 */
package com.lannoro.vis.utils;

/**
 * 推送状态
 */
public enum PushingStatus {
    PREPARING, PUSHING, PUSHING_FINISHED
}
