/*
 * Defines a Binder IPC contract with one call that takes an int and returns a string, plus the
 * usual AIDL support types. On the service side, Stub receives transactions and passes them to the
 * implementation. On the client side, Proxy turns each call into parcel writes. asInterface picks
 * which path a caller uses: the local object when the binder lives in this process, a Proxy
 * otherwise. Proxy and Stub must write and read in the same order, first the token, then the int,
 * then the exception header, then the string.
 */
package com.lannoro.vis.services.applicationservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlApplicationService extends IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements AidlApplicationService
    {
        /**
         * The interface token that Proxy writes and enforceInterface checks, so both sides must
         * use exactly this string.
         */
        private static final String DESCRIPTOR = "com.lannoro.vis.services.applicationservice.AidlApplicationService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.lannoro.vis.services.applicationservice.AidlApplicationService interface,
         * generating a proxy if needed.
         */
        public static AidlApplicationService asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null result means the binder is in this process, so calls go straight to the
            // object without any parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AidlApplicationService)))
            {
                return ((AidlApplicationService) iin);
            }
            // A binder from another process gets a new Proxy on each call, and each Proxy marshals
            // the call across.
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers the system's descriptor query without reading any arguments.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getEagvisAppInfos:
                {
                    // Reads and checks the token written by writeInterfaceToken; this must happen
                    // before reading the int, or the data would be misread.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _result = this.getEagvisAppInfos(_arg0);
                    // The no-exception header must come before the string because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation
         */
        private static class Proxy implements AidlApplicationService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * 获取 LannoRoAppInfos 的应用程序数据：
             */
            @Override
            public String getEagvisAppInfos(int classType) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(classType);
                    // Flags of 0 make this a blocking call that waits for the reply. A false
                    // status means the remote side did not handle the code, and a registered
                    // default implementation then answers instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getEagvisAppInfos, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().getEagvisAppInfos(classType);
                    }
                    // Rethrows an exception the remote side wrote in place of the no-exception
                    // header.
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    // The finally block recycles both parcels on a normal return, on the early
                    // return to the default, and on exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * A process-wide fallback shared by every Proxy, which setDefaultImpl can set once.
             */
            public static AidlApplicationService sDefaultImpl;
        }

        /**
         * The single call code; Proxy and onTransact must both use this value.
         */
        static final int TRANSACTION_getEagvisAppInfos = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * A second call throws once a fallback is set. Passing null returns false and leaves the
         * fallback unset, so a later non-null call still succeeds.
         */
        public static boolean setDefaultImpl(AidlApplicationService impl)
        {
            if (Stub.Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null)
            {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AidlApplicationService getDefaultImpl()
        {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * 获取 LannoRoAppInfos 的应用程序数据：
     */
    public String getEagvisAppInfos(int classType) throws RemoteException;

    /**
     * A no-op implementation that returns null for both methods, usable as the argument to
     * setDefaultImpl.
     */
    class Default implements AidlApplicationService
    {
        /**
         * 获取 LannoRoAppInfos 的应用程序数据：
         */
        @Override
        public String getEagvisAppInfos(int classType) throws RemoteException
        {
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
