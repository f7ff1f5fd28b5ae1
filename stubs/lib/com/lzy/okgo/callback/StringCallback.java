// Stand-in for okgo's com.lzy.okgo.callback.StringCallback (okgo is served by no registry).
package com.lzy.okgo.callback;

/** Delivers the response body as a String. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
