/*
 * Central entry point for talking to the head unit: it listens for the unit's broadcasts, sends
 * TCP requests, and decodes and streams audio. startListen and stopListen manage one listen thread
 * shared by all instances. send checks the command and then runs a SocketSendTask on a new thread
 * with this manager. xAudioDecodeIng writes the header to a given socket and starts asynchronous
 * decoding whose listener also holds that socket.
 */
package com.lannoro.vis.utils;

import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IReceiveThread;
import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.common.ListenThread;
import com.lannoro.vis.common.XAudioDecode;
import com.lannoro.vis.entity.MessageHeaderEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * SDK最核心的类，通过该类的{@link #send}实现对车机的请求。
 *
 */
public class SocketManager {
    /**
     * Static, so every SocketManager shares one listener; null means not listening.
     */
    private static ListenThread listenThread = null;

    /**
     * Package-private, so callers obtain instances through getInstance and the factory.
     */
    SocketManager() {
    }

    /**
     * 获取Socket管理器对象，{@link SocketManagerFactory#createInstance()}
     *
     * @return SocketManager单例对象
     */
    public synchronized static SocketManager getInstance() {
        return SocketManagerFactory.createInstance();
    }

    /**
     * 开始监听车机的广播请求。
     *
     * @param type   监听类型{@link EagvisEnum.ListenType}
     * @param thread 接受车机广播数据的处理器,
     *               {@link IReceiveThread#failureReceiving(String)}
     */
    public void startListen(EagvisEnum.ListenType type, IReceiveThread thread) {
        try {
            if (listenThread == null) {
                listenThread = new ListenThread(type, thread);
                listenThread.start();
            } else if (listenThread.getListenPort() >= 0) {
                thread.startListen(listenThread.getListenPort());
            }
        } catch (IOException e) {
            e.printStackTrace();
            thread.failureReceiving(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            thread.failureReceiving(e.toString());
        }
    }


    /**
     * 停止对车机广播信息的监听。
     */
    public boolean stopListen() {
        // Returns true when nothing was listening; the reference is cleared even if stopping
        // reports false, so the next startListen creates a new thread.
        boolean isClosed = true;
        if (listenThread != null) {
            isClosed = listenThread.stopListen();
            listenThread = null;
        }
        return isClosed;
    }

    public PushStreamThread pushStreamThread;

    /**
     * 向车机 TCP 请求服务。例如注册消息处理ID、播放视频、图片等。
     *
     * @param targetIp        车机IP
     * @param targetPort      车机端口
     * @param messageHeader   请求体，注意：该请求体的指定值的，特别是Command
     * @param requestCallback 请求状态回调，{@link IRequestProgress#requestProgress(EagvisEnum.RequestProgress, String)}
     */
    public void send(final String targetIp, final int targetPort, final MessageHeaderEntity messageHeader,
                     IRequestProgress requestCallback) {
        // A blank command is rejected on the caller's thread before any connection, and
        // requestCallback is called without a null check.
        if (messageHeader.getCommandText().trim().isEmpty()) {
            requestCallback.requestProgress(EagvisEnum.RequestProgress.EXCEPTION, "指令不能为空！请使用 setCommandText() 设置。");
            return;
        }

        // Each call connects and sends on its own new thread, so send returns at once and results
        // arrive only through requestCallback.
        Thread thread = new Thread(new SocketSendTask(this, targetIp, targetPort, requestCallback, messageHeader));
        thread.start();
    }


    public XAudioDecode xAudioDecode;

    /**
     * 解码音频文件，并发送。
     */
    public final void xAudioDecodeIng(MessageHeaderEntity messageHeader, Socket socket) {
        // A numeric parameter becomes the decode start passed to seekTo, and anything else starts
        // at 0.
        int position = EagvisUtils.isNumeric(messageHeader.getCommandParameter().trim()) ?
                Integer.parseInt(messageHeader.getCommandParameter()) : 0;
        try {
            OutputStream outputStream = socket.getOutputStream();
            // The header goes out alone before decoding; a write failure is only printed, and
            // decoding still starts.
            outputStream.write(messageHeader.toBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        //解码音频
        xAudioDecode = XAudioDecode
                .newInstance()
                .setAudioPath(messageHeader.getFileName())
                .seekTo(position)
                .setDecodeLiListener(new AudioDecodeListener(this, socket))
                .startAsync();


    }
}
