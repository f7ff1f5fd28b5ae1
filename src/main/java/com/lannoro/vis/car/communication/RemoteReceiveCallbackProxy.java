/*
 * Client side of the callback: each method packs its arguments into a Parcel and sends it
 * synchronously over the held IBinder to Stub.onTransact. The interface token goes first, then the
 * arguments in Stub's read order, and both parcels are recycled in finally even when transact
 * throws.
 */
package com.lannoro.vis.car.communication;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IRemoteReceiveCallback 的跨进程代理
 */
public class RemoteReceiveCallbackProxy implements IRemoteReceiveCallback {
    /**
     * Must match Stub's descriptor, or enforceInterface on the receiving side rejects the call.
     */
    private static final String DESCRIPTOR = "com.lannoro.vis.car.communication.IRemoteReceiveCallback";
    private final IBinder remote;

    public RemoteReceiveCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onReceiveCommand(String remoteIp, String wholeMessage) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(remoteIp);
            data.writeString(wholeMessage);
            // Flags 0 makes this a two-way call that waits for the remote side, and readException
            // rethrows any exception the remote side reported in the reply.
            remote.transact(Stub.TRANSACTION_onReceiveCommand, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onReceiveStream(String remoteIp, String wholeMessage, int streamFlag, byte[] bytes) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(remoteIp);
            data.writeString(wholeMessage);
            data.writeInt(streamFlag);
            // Written after the flag, because Stub reads the int before calling createByteArray.
            data.writeByteArray(bytes);
            remote.transact(Stub.TRANSACTION_onReceiveStream, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
