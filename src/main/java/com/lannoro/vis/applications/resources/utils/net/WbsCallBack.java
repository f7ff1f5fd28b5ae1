package com.lannoro.vis.applications.resources.utils.net;

/** 远程请求回调 */
public interface WbsCallBack extends CallNetOnFailure {
    /** 请求成功 */
    void onSucceed(Object object);
}
