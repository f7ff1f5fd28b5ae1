// Stand-in for okgo's com.lzy.okgo.callback.Callback (okgo is served by no registry).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Hooks of one request. convertResponse runs on the network thread; all the others on the main
 * thread, in the order onStart, (downloadProgress…), onSuccess or onError, onFinish.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void downloadProgress(Progress progress);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
