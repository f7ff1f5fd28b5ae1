/*
 * Argument-less callback invoked once an operation succeeds.
 */
package com.lannoro.vis.applications.resources.utils;

/** 操作完成回调 */
public interface CallBack {
    void onSucceed();
}
