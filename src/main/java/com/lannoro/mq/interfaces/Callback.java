/*
 * Reports the outcome of a registration: a result string on success, or an error code and message
 * on failure.
 */
package com.lannoro.mq.interfaces;

/**
 * MQ 注册结果回调
 */
public interface Callback {
    void onSucceed(String result);

    void onFailure(int code, String msg);
}
