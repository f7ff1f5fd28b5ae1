/*
 * Phone-side singleton that remembers which vehicle-unit IP to talk to and whether it is
 * connected. connectEagvis stores the IP and starts a client listener through SocketManager.
 * requestEagvis sends messages to that stored IP on the fixed server port, and disConnect stops
 * listening and clears the flag. connectEagvis has to run first, because requests go to ipEagvis,
 * which starts empty.
 */
package com.lannoro.vis.phone;

import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.common.IRequestProgress;
import com.lannoro.vis.entity.ClientEntity;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.SocketManager;

import java.util.ArrayList;
import java.util.List;

//手机客户端
public class ClientUtils{
    /**
     * The shared instance comes from ClientUtilsHolder; the method is synchronized on the class.
     */
    public static synchronized ClientUtils getInstance() {
        return ClientUtilsHolder.get();
    }

    private String ipEagvis = "";// 当前连接的ip

    public boolean isConnected = false;// 是否已连接EAGVIS，默认为否

    // 构造函数
    ClientUtils() {
    }

    /**
     * 连接目标ip的eagvis
     * @param ip ip地址
     * @param clientInfo 客户端信息
     */
    //手机与车机建立连接
    public void connectEagvis(String ip, ClientEntity clientInfo, IConnectEagvis connection ) {
        // The IP is stored before listening starts, so every later requestEagvis call targets this
        // address.
        this.ipEagvis = ip;

        // 开启后台连接连接返回以连接监听器
        EagvisConnectListener eagvisConnectListener =
                new EagvisConnectListener(this, connection, clientInfo);
        // 开始监听客户端连接的请求
        SocketManager.getInstance().startListen(EagvisEnum.ListenType.CLIENT, eagvisConnectListener);
    }

    /**
     * 与eagvis连接状态
     * @return 是否连接
     */
    //判断手机与车机连接状态
    public boolean isConnected() {
        return this.isConnected;
    }

    /**
     * 向eagvis发起请求
     * @param eagvisReq 请求包
     * @param rspProgress 请求进度回调
     */
    public void requestEagvis(MessageHeaderEntity eagvisReq, IRequestProgress rspProgress) {
        // The port is always EagvisConstants.ServerSocketPort, whatever port the client entity
        // carries.
        SocketManager.getInstance().send(ipEagvis, EagvisConstants.ServerSocketPort, eagvisReq, rspProgress);
    }

    /**
     * 断开eagvis，取消连接
     * @return 是否断开成功
     */
    public boolean disConnect() {
        boolean disconnected = SocketManager.getInstance().stopListen();
        // The flag is cleared only when stopListen reports success; after a failed stop,
        // isConnected keeps its previous value.
        if (disconnected) {
            this.isConnected = false;
        }
        return disconnected;
    }

    /**
     * 获取可用eagvis列表
     * @return 目前始终为空列表
     */
    public List getEagvisDevices(){
        List result = new ArrayList<>();

        return result;
    }
}
