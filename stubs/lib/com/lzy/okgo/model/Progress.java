// Stand-in for okgo's com.lzy.okgo.model.Progress (okgo is served by no registry).
package com.lzy.okgo.model;

/** Download progress: fraction done (0..1) and the total size in bytes (-1 when unknown). */
public class Progress {
    public float fraction;
    public long totalSize;
}
