/*
 * Holds a web service response's code and message, both set once in the constructor and only read
 * afterwards through the getters.
 */
package com.lannoro.vis.utils;

/** web 服务响应头：respCode 与 respMsg */
public class RequestHeaderBean {
    private final String respCode;
    private final String respMsg;

    public RequestHeaderBean(String respCode, String respMsg) {
        this.respCode = respCode;
        this.respMsg = respMsg;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }
}
