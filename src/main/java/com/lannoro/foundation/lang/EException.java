/*
 * A checked exception whose message joins code and text, so code 404 with msg "x" gives "404:x".
 */
package com.lannoro.foundation.lang;

/**
 * 带错误码的受检异常
 */
public class EException extends Exception {

    public EException(int code, String msg) {
        super(code + ":" + msg);
    }
}
