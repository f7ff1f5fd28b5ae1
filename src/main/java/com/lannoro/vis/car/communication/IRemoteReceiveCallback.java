package com.lannoro.vis.car.communication;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 远程接收回调（Stub 见 IRemoteReceiveCallback$Stub）
 */
public interface IRemoteReceiveCallback extends IInterface {
    void onReceiveCommand(String remoteIp, String wholeMessage) throws RemoteException;

    void onReceiveStream(String remoteIp, String wholeMessage, int streamFlag, byte[] data) throws RemoteException;
}
