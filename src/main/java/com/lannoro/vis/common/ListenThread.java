/*
 * Accepts TCP connections on a server socket and hands each accepted socket to a new
 * ReceiveThread, which shares this thread's IReceiveThread callback. The constructor binds the
 * socket: EAGVIS listeners use the fixed EagvisConstants.ServerSocketPort, while any other type
 * gets a port chosen by the system with a backlog of one. run reports the bound port through
 * startListen and then accepts in a loop until stopListen clears the flag and closes the socket.
 * Accept failures are reported through failureReceiving, and the loop then keeps listening.
 */
package com.lannoro.vis.common;

import android.os.Handler;

import com.lannoro.vis.utils.EagLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 车智屏套接字监听线程类
 */
public class ListenThread extends Thread {
    private ServerSocket serverSocket;
    //定义一个其他监听类继承的接口,监听类的启动和运行状态，socket 线程启动和关闭可以通过它进行调用
    private IReceiveThread iRecieveThread;

    //线程流程标记
    private boolean flag = true;

    private IRequestProgress resCall = null;

    private Handler handler = null;

    /**
     * Stays -1 only until the constructor runs; after that it holds the port actually bound, in
     * both modes.
     */
    private int portListen = -1;

    //监听种类
    private EagvisEnum.ListenType listenType;

    public ListenThread(EagvisEnum.ListenType listenType, IReceiveThread recieveCall) throws IOException {


        //监听线程启动时，注册回调接口
        iRecieveThread = recieveCall;

        // If the fixed port is already in use, the ServerSocket constructor throws IOException,
        // and that exception reaches the caller.
        if (listenType.equals(EagvisEnum.ListenType.EAGVIS)) {
            portListen = EagvisConstants.ServerSocketPort;
            serverSocket = new ServerSocket(portListen);
        } else {
            //未指定端口，则是开启侦听的时候，系统随机给分配的,随机数：0-65535 其中1024以下的端口为系统保留，一般是分配给一些知名服务，如：http， ftp等
            serverSocket = new ServerSocket(0, 1);
            //（没有设备连接时），代表本地监听的端口
            portListen = serverSocket.getLocalPort();
            EagLog.e(EagvisConstants.TAG_(this), "本地随机端口：" + portListen);
        }

        this.listenType = listenType;

        EagLog.e(EagvisConstants.TAG_(this), "启动 ListenThread 成功");
    }

    /**
     * 监听时，对应的端口
     */
    public int getListenPort() {
        return portListen;
    }


    //开始监听线程
    @Override
    public void run() {
        EagLog.e(EagvisConstants.TAG_(this), "开始等待客户端连接。。。(端口 " + portListen + ")");

        // Callers get the port before the first accept, which matters when the system chose the
        // port.
        iRecieveThread.startListen(portListen);

        while (flag) {
            try {
                //监听一个请求
                Socket client = serverSocket.accept();
                //异步处理 IO
                ReceiveThread newClient = new ReceiveThread(listenType, client, iRecieveThread);
                //线程准备接收数据
                newClient.start();

            } catch (Exception e) {
                //有异常时通知回调，继续监听
                iRecieveThread.failureReceiving(e.toString());
                e.printStackTrace();
            }
        }
        EagLog.i("newClient", "断开连接");
    }

    /**
     * 关闭线程服务
     */
    public boolean stopListen() {
        // The flag is cleared before the close so that the exception accept throws on the closed
        // socket ends the loop at the next check.
        flag = false;
        boolean isSuccess = true;

        try {
            serverSocket.close();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
            EagLog.i("newClient", "断开监听时异常：" + e);
        } finally {
            serverSocket = null;
        }

        return isSuccess;
    }

}
