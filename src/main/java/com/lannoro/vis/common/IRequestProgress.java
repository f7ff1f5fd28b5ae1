/*
 * Reports the stage a sent request has reached, with text.
 */
package com.lannoro.vis.common;

/**
 * 请求进度回调
 */
public interface IRequestProgress {
    void requestProgress(EagvisEnum.RequestProgress progress, String info);
}
