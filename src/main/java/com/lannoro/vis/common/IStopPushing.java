/*
 * Single callback that signals that pushing has stopped.
 */
package com.lannoro.vis.common;

/**
 * 推送停止回调
 */
public interface IStopPushing {
    void onStoped();
}
