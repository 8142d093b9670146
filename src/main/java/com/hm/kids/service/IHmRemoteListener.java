/*
 * A call on the Proxy writes the interface token, an int code and a message string into a Parcel
 * and transacts it. On the receiving side, Stub.onTransact checks the token, reads the two values
 * in the same order, calls the implementation and writes an empty reply. The call passes flags 0,
 * so it is synchronous: the caller blocks until the reply arrives, and readException rethrows any
 * failure reported by the other side.
 */
package com.hm.kids.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the web process (HmRemoteWebServer) sends messages back to the
 * course process (HmLocalMainClient). Written as the Java an AIDL file would give.
 */
public interface IHmRemoteListener extends IInterface {

    void sendMessToClient(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IHmRemoteListener {
        /**
         * Both ends must use the same string, because enforceInterface rejects a Parcel whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.hm.kids.service.IHmRemoteListener";
        /**
         * Proxy and Stub pick this method by this code, so both must agree on its value.
         */
        static final int TRANSACTION_sendMessToClient = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHmRemoteListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Inside the same process the binder is the Stub itself, so calls run directly without
            // Parcels; only a foreign binder gets a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHmRemoteListener) {
                return (IHmRemoteListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendMessToClient) {
                data.enforceInterface(DESCRIPTOR);
                // Reads in write order, the int first and then the string; changing the order on
                // only one side would garble the arguments.
                sendMessToClient(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
            // Answers the system's descriptor query with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHmRemoteListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendMessToClient(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    mRemote.transact(TRANSACTION_sendMessToClient, data, reply, 0);
                    // Rethrows an exception that the other side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
