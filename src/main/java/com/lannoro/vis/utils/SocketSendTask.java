/*
 * Opens one TCP connection to a target and sends a message in the way its body type needs. A music
 * stream goes to the manager's audio decoder. Files and other streams go to a new PushStreamThread
 * kept on the manager. Both of these take over the open socket. Every other type writes the header
 * bytes, adds the UTF-8 body only for JSON, half-closes output and reads the whole reply. Progress
 * goes to the optional callback: the local address after connecting, then STARTING and ENDING, or
 * TIME_OUT or EXCEPTION when something fails.
 */
package com.lannoro.vis.utils;

import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.entity.MessageHeaderEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * 一次发送：连接目标，按消息体类型写出头信息与消息体（文件、流交给推送线程或音频解码）。
 */
public class SocketSendTask implements Runnable {
    /**
     * Connect timeout in milliseconds; each read of the reply may wait six times this, 60 seconds.
     */
    private static final int TIME_OUT = 10000;

    private final SocketManager manager;
    private final String targetIp;
    private final int targetPort;
    private final IRequestProgress callback;
    private final MessageHeaderEntity header;

    public SocketSendTask(SocketManager manager, String targetIp, int targetPort, IRequestProgress callback,
                          MessageHeaderEntity header) {
        this.manager = manager;
        this.targetIp = targetIp;
        this.targetPort = targetPort;
        this.callback = callback;
        this.header = header;
    }

    @Override
    public void run() {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(targetIp, targetPort), TIME_OUT);
            progress(EagvisEnum.RequestProgress.LOCAL_ADDRESS, socket.getLocalAddress().getHostAddress());
            // A STREAM that is not music has no return, so it falls through into the FILE branch
            // and is pushed by a thread the same way.
            switch (header.getMessageBodyType()) {
                case STREAM:
                    if (header.getFileCategory() == EagvisEnum.FileCategory.MUSIC) {
                        manager.xAudioDecodeIng(header, socket);
                        return;
                    }
                case FILE:
                    // The socket passes to the thread and is not closed here; the manager's field
                    // now points to this thread instead of any earlier one.
                    manager.pushStreamThread = new PushStreamThread(socket, header, callback);
                    manager.pushStreamThread.start();
                    return;
                default:
                    OutputStream out = socket.getOutputStream();
                    out.write(header.toBytes());
                    if (header.getMessageBodyType() == EagvisEnum.MessageBodyType.JSON) {
                        out.write(header.getMessageBody().getBytes(StandardCharsets.UTF_8));
                    }
                    out.flush();
                    // Half-closing output tells the peer the request is complete while the reply
                    // can still be read on the same socket.
                    socket.shutdownOutput();
                    progress(EagvisEnum.RequestProgress.STARTING, targetIp + ":" + targetPort);
                    // If a reply read stalls past 60 seconds, control ends up in the
                    // SocketTimeoutException branch below.
                    socket.setSoTimeout(TIME_OUT * 6);
                    InputStream in = socket.getInputStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads until the peer closes its side, so the reply is gathered whole before
                    // it is reported.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        reply.write(buffer, 0, n);
                    }
                    socket.close();
                    // An empty reply is reported as "OK" rather than as an empty string.
                    progress(EagvisEnum.RequestProgress.ENDING, reply.size() > 0 ? reply.toString("UTF-8") : "OK");
            }
        } catch (SocketTimeoutException e) {
            // A connect that exceeds TIME_OUT lands here as well as a stalled reply read.
            progress(EagvisEnum.RequestProgress.TIME_OUT, e.toString());
        } catch (Exception e) {
            progress(EagvisEnum.RequestProgress.EXCEPTION, e.toString());
        }
    }

    /**
     * The callback is optional; when it is null, progress is simply dropped.
     */
    private void progress(EagvisEnum.RequestProgress p, String info) {
        if (callback != null) {
            callback.requestProgress(p, info);
        }
    }
}
