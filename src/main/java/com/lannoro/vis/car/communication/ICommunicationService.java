/*
 * Binder interface to the communication service, with its Stub and Proxy written in the shape the
 * AIDL tool generates. A caller in another process gets a Proxy from asInterface. The Proxy writes
 * the interface token and the arguments into a Parcel and transacts with a fixed code. On the
 * service side, Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes back a no-exception marker and the result. Both sides must agree on
 * the descriptor, the codes and the argument order.
 */
package com.lannoro.vis.car.communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 通信服务接口：应用注册接收器、查询在线客户端及其端口。
 */
public interface ICommunicationService extends IInterface {
    void registerReceiver(String actionName, String actionCategory, IRemoteReceiveCallback callback) throws RemoteException;

    String getEagvisClients() throws RemoteException;

    int getClientPort(String clientIp) throws RemoteException;

    abstract class Stub extends Binder implements ICommunicationService {
        /**
         * The interface token checked on every call; client and service must use the identical
         * string.
         */
        private static final String DESCRIPTOR = "com.lannoro.vis.car.communication.ICommunicationService";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order; a numbering that
         * differs between the two sides routes calls to the wrong method.
         */
        static final int TRANSACTION_registerReceiver = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getEagvisClients = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getClientPort = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface finds it
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommunicationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls go straight to it
            // without parcels; otherwise a Proxy marshals them.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICommunicationService) {
                return (ICommunicationService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with this interface's token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerReceiver:
                    // enforceInterface throws SecurityException when the token written by the
                    // caller does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads match the Proxy's write
                    // order: action, category, then the callback binder, which asInterface turns
                    // back into a callback object.
                    registerReceiver(data.readString(), data.readString(),
                            IRemoteReceiveCallback.Stub.asInterface(data.readStrongBinder()));
                    // writeNoException must come before any result, because readException on the
                    // proxy side reads this marker first.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getEagvisClients:
                    data.enforceInterface(DESCRIPTOR);
                    String clients = getEagvisClients();
                    reply.writeNoException();
                    reply.writeString(clients);
                    return true;
                case TRANSACTION_getClientPort:
                    data.enforceInterface(DESCRIPTOR);
                    int port = getClientPort(data.readString());
                    reply.writeNoException();
                    reply.writeInt(port);
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICommunicationService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerReceiver(String actionName, String actionCategory, IRemoteReceiveCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(actionName);
                    data.writeString(actionCategory);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_registerReceiver, data, reply, 0);
                    // Rethrows an exception written by the service side, otherwise consumes the
                    // no-exception marker.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getEagvisClients() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getEagvisClients, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getClientPort(String clientIp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientIp);
                    remote.transact(TRANSACTION_getClientPort, data, reply, 0);
                    reply.readException();
                    // Reads the port written after the marker; CommunicationGates treats values
                    // below zero as offline.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
