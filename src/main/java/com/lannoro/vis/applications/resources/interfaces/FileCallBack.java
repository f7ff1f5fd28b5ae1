/*
 * Declares callbacks reporting an upload's URL, client error, or progress.
 */
package com.lannoro.vis.applications.resources.interfaces;

import com.alibaba.sdk.android.oss.ClientException;

public interface FileCallBack {
    public void onSuccess(String url);
    public void onFailure(ClientException error);
    public void onProgress(int pro);
}
