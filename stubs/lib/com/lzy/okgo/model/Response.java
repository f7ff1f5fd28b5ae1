// Stand-in for okgo's com.lzy.okgo.model.Response (okgo is served by no registry).
package com.lzy.okgo.model;

/** Outcome of a request: the converted body on success; on error a null body and the reason. */
public class Response<T> {
    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
