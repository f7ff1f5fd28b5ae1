/*
 * Streams a local file over an already-connected socket on its own thread, optionally starting
 * part-way in, with the message header sent in front of the first chunk. run hands the socket,
 * header and progress callback to pushFileBytes, which reads the file chunk by chunk, writes and
 * flushes each chunk, and reports cumulative progress. Another thread can call stopPush at any
 * time. The volatile stop flag ends the loop, and pushingStatus, guarded by the object's lock,
 * decides whether stopPush or the pushing thread calls the stop handler.
 */
package com.lannoro.vis.utils;

import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.common.IStopPushing;
import com.lannoro.vis.entity.MessageHeaderEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

import static com.lannoro.vis.common.EagvisConstants.TAG_;

public class PushStreamThread extends Thread {
    private Socket socket;
    private MessageHeaderEntity header;
    private IRequestProgress sendCallback;
    /**
     * Written by the thread calling stopPush and read by the pushing thread before the push and
     * after each chunk read, hence volatile.
     */
    private volatile boolean stop = false;
    /**
     * Set to PUSHING when the push begins and to PUSHING_FINISHED under the lock at the very end,
     * where stopPush reads it.
     */
    private PushingStatus pushingStatus = PushingStatus.PREPARING;
    public PushStreamThread(Socket socket, MessageHeaderEntity header, IRequestProgress sendCallback) {
        this.socket = socket;
        this.header = header;
        this.sendCallback = sendCallback;
    }

    @Override
    public void run() {
        pushFileBytes(socket, header, sendCallback);
    }

    /**
     * Only assigned in stopPush, so it is non-null whenever stop is true and the pushing thread
     * calls it.
     */
    private IStopPushing iStopPushing;
    /**
     * 停止播放.
     */
    public synchronized void stopPush(IStopPushing iStopPushing) {
        this.iStopPushing = iStopPushing;
        stop = true;
        // If the push has already finished, nothing will check the flag again, so the handler is
        // called here instead of by the pushing thread.
        if (pushingStatus.equals(PushingStatus.PUSHING_FINISHED)) {
            this.iStopPushing.onStoped();
        }
        EagLog.i("PushDebug", "iStopPushing=" + this.iStopPushing);
    }


    /**
     * 文件数据推送
     */
    private void pushFileBytes(final Socket socket, final MessageHeaderEntity messageHeader, IRequestProgress requestCallback) {
        pushingStatus = PushingStatus.PUSHING;
        /** 此处判断 推送状态*/
        if (stop) {
            if (requestCallback != null) {
                requestCallback.requestProgress(EagvisEnum.RequestProgress.ENDING, "OK");
            }
            try {
                socket.getOutputStream().close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            EagLog.i("PushDebug", "1.pushFileBytes 停止状态:" + stop + "  iStopPushing=" + iStopPushing);
            iStopPushing.onStoped();
            return;
        }
        File file = new File(messageHeader.getFileName());
        try {
            EagLog.e(TAG_(this), "文件路径：" + file.getAbsolutePath() + File.separatorChar);
            EagLog.e(TAG_(this), file.getName());
            EagLog.e(TAG_(this), "缓冲流媒体到 Eagvis 文件:" + file.getName());
            if (file.exists()) {
                FileInputStream fileByteInput = new FileInputStream(file);
                int bufferSize = EagvisConstants.SOCKET_STREAM_LENGTH;//默认缓存大小
                byte[] bufferBody = new byte[bufferSize];

                EagLog.e(TAG_(this), "文件名字节长度：" + file.getName().getBytes().length);
                EagLog.e(TAG_(this), "文件长度：" + file.length());
                EagLog.e(TAG_(this), "开始传输文件");

                long bytes = file.length();//文件的总大小

                long skipNow = 0L;
                // A numeric command parameter is a position in percent: "25" on a 1000-byte file
                // gives ratio 0.25 and skips 250 bytes, while "150" is clamped to 1 and skips the
                // whole file.
                if (EagvisUtils.isNumeric(messageHeader.getCommandParameter().trim())) {//精确播放
                    float ratio = Float.valueOf(messageHeader.getCommandParameter()) / 100f;
                    ratio = ratio > 1 ? 1 : ratio;
                    skipNow = (long) (bytes * ratio);
                    EagLog.i(TAG_(this), "播放位置：" + messageHeader.getCommandParameter() + "%,第 "
                            + skipNow + " 个字节处。");
                }
                long startTime = System.currentTimeMillis();
                long streamCount = 0L;

                fileByteInput.skip(skipNow);
                int count = 0;
                // Each read fills up to the buffer length and returns the count, and -1 at end of
                // file ends the loop.
                while ((bufferSize = fileByteInput.read(bufferBody)) != -1) {
                    // The flag is checked after a read, so a chunk read at the moment of a stop is
                    // dropped, not sent.
                    if (stop) {
                        EagLog.i("PushDebug", "2.pushFileBytes 停止状态:" + stop);
                        break;
                    } else {
                        // A short read is copied into an array of exactly that length so the write
                        // below sends only valid bytes, and later reads then use this smaller
                        // array.
                        if (bufferSize < bufferBody.length) {
                            byte[] realBody = new byte[bufferSize];
                            for (int i = 0; i < bufferSize; i++) {
                                realBody[i] = bufferBody[i];
                            }
                            EagLog.e(TAG_(this), "bufferBody:" + bufferSize + ",realSize:" + bufferSize);
                            bufferBody = realBody;
                        }
                        streamCount += bufferSize;

                        EagLog.e(TAG_(this), "总长：" + bytes + ",累计：" + streamCount + "，次数：" + count + ",本次实际大小：" + bufferSize + ",缓存大小：" + bufferBody.length);
                        // Only the first chunk carries the header, so the receiver gets header
                        // bytes followed by raw file bytes; if nothing is read (empty file or a
                        // 100% position) no header is written.
                        if (count == 0) {//发送第一次缓存
                            byte[] firstBody = SocketUtils.byteMerger(messageHeader.toBytes(), messageHeader.toBytes().length, bufferBody, bufferBody.length);
                            socket.getOutputStream().write(firstBody);
                        } else {
                            socket.getOutputStream().write(bufferBody);
                        }
                        count++;

                        socket.getOutputStream().flush();

                        if (requestCallback != null) {
                            // Progress is the cumulative byte count as a string, reported after
                            // each flush.
                            requestCallback.requestProgress(EagvisEnum.RequestProgress.STARTING, String.valueOf(streamCount));
                        }
                    }
                }
                long endTime = System.currentTimeMillis();
                // Reached both at end of file and after a stop breaks the loop, so ENDING is
                // reported in both cases.
                socket.getOutputStream().close();
                socket.close();
                fileByteInput.close();
                if (requestCallback != null) {
                    requestCallback.requestProgress(EagvisEnum.RequestProgress.ENDING, "OK");
                }
            } else {
                EagLog.e(TAG_(this), "文件不存在");
                requestCallback.requestProgress(EagvisEnum.RequestProgress.EXCEPTION, "文件不存在，注意权限。");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a failed write, is reported as EXCEPTION with the exception
            // text.
            if (requestCallback != null) {
                requestCallback.requestProgress(EagvisEnum.RequestProgress.EXCEPTION, ex.toString());
            }
            EagLog.e(TAG_(this), "传输异常：" + ex);
        }
        // After a stop breaks the loop, the socket is closed again and the handler is notified
        // here. This and stopPush hold the same lock, so the handler is called exactly once.
        synchronized (this) {
            pushingStatus = PushingStatus.PUSHING_FINISHED;
            if (stop) {
                try {
                    socket.getOutputStream().close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                EagLog.i("PushDebug", "3.pushFileBytes 停止状态:" + stop);
                iStopPushing.onStoped();
            }
        }
    }
}
