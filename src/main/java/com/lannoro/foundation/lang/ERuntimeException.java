/*
 * An unchecked exception whose message joins code and text, so code 500 with "x" gives "500:x".
 */
package com.lannoro.foundation.lang;

/**
 * 带错误码的运行时异常
 */
public class ERuntimeException extends RuntimeException {

    public ERuntimeException(int code, String msg) {
        super(code + ":" + msg);
    }
}
