/*
 * Defines a Binder callback that carries command messages and stream chunks from a remote device
 * across processes. Stub is the receiving side: its constructor attaches the descriptor, and
 * onTransact turns each transaction code back into a call to onReceiveCommand or onReceiveStream.
 * asInterface returns the object itself when the binder lives in this process, and otherwise wraps
 * it in RemoteReceiveCallbackProxy, which writes arguments in the same order Stub reads them.
 * Adding or reordering a method means changing the transaction codes, the proxy's write order and
 * Stub's read order together.
 */
package com.lannoro.vis.car.communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远程接收回调
 */
public interface IRemoteReceiveCallback extends IInterface {
    void onReceiveCommand(String remoteIp, String wholeMessage) throws RemoteException;

    void onReceiveStream(String remoteIp, String wholeMessage, int streamFlag, byte[] data) throws RemoteException;

    /**
     * 远程连接成功之后，用来互相收发数据的东东
     */
    abstract class Stub extends Binder implements IRemoteReceiveCallback {

        /**
         * Must equal the token the proxy writes, because enforceInterface checks incoming parcels
         * against it.
         */
        private static final String DESCRIPTOR = "com.lannoro.vis.car.communication.IRemoteReceiveCallback";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and the proxy sends these same constants,
         * so the numbering must stay in step on both sides.
         */
        static final int TRANSACTION_onReceiveCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onReceiveStream = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // attachInterface makes queryLocalInterface return this object to callers in the same
            // process, so asInterface skips the proxy for them.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lannoro.vis.car.communication.IRemoteReceiveCallback
         * interface, generating a proxy if needed.
         */
        public static IRemoteReceiveCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is local, so calls go straight to the object
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteReceiveCallback))) {
                return ((IRemoteReceiveCallback) iin);
            }
            return new RemoteReceiveCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers interface-descriptor queries with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReceiveCommand: {
                    // The reads must follow the proxy's write order: ip first, then the whole
                    // message.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onReceiveCommand(_arg0, _arg1);
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_onReceiveStream: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    byte[] _arg3;
                    // createByteArray reads the length prefix written by writeByteArray and then
                    // the bytes, which come after the ip, message and flag.
                    _arg3 = data.createByteArray();
                    this.onReceiveStream(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();

                    return true;
                }
            }
            // Codes this stub does not know fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
