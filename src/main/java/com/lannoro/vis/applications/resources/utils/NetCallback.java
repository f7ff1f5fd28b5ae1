package com.lannoro.vis.applications.resources.utils;

/** 网络请求回调（web 服务返回的 JSON 文本，失败时为响应码与信息） */
public interface NetCallback {
    void onSucceed(String result);

    void onFailure(int code, String message);
}
