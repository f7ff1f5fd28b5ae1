/*
 * Bridges XAudioDecode to a socket: each PCM chunk is written straight to the socket's output, and
 * the socket is closed when decoding finishes or fails. A write error stops the manager's decoder;
 * its loop then exits, and onFinished closes the socket.
 */
package com.lannoro.vis.utils;

import com.lannoro.vis.common.XAudioDecode;

import java.io.IOException;
import java.net.Socket;

/**
 * 把解码出的 PCM 写进套接字，解码结束或失败时关闭套接字
 */
public class AudioDecodeListener implements XAudioDecode.DecodeListener {
    private final SocketManager manager;
    private final Socket socket;

    public AudioDecodeListener(SocketManager manager, Socket socket) {
        this.manager = manager;
        this.socket = socket;
    }

    @Override
    public void onDecoded(byte[] pcm) {
        try {
            socket.getOutputStream().write(pcm);
        } catch (IOException e) {
            // Stops the decoder held by SocketManager, which must be the same one feeding this
            // listener for the stop to take effect.
            manager.xAudioDecode.stop();
        }
    }

    @Override
    public void onFinished() {
        close();
    }

    @Override
    public void onFailed(String info) {
        close();
    }

    private void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
