/*
 * Uses the same Binder pattern as the listener interface, with two transactions: sendMessToServer
 * passes an int code and a string, and setListener passes the listener's binder. The Proxy writes
 * the token and the arguments and transacts synchronously. Stub.onTransact switches on the code,
 * checks the token, reads the arguments in write order and calls the implementation. The server
 * can reach a listener only after setListener has delivered it.
 */
package com.hm.kids.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of HmRemoteWebServer: the course process sends it messages and registers the
 * listener that gets the answers. Written as the Java an AIDL file would give.
 */
public interface IHmRemoteServer extends IInterface {

    void sendMessToServer(int code, String message) throws RemoteException;

    void setListener(IHmRemoteListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IHmRemoteServer {
        private static final String DESCRIPTOR = "com.hm.kids.service.IHmRemoteServer";
        /**
         * The method codes are FIRST_CALL_TRANSACTION and FIRST_CALL_TRANSACTION + 1; renumbering
         * either one has to be done on both ends, or calls land on the wrong method.
         */
        static final int TRANSACTION_sendMessToServer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHmRemoteServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process returns the Stub itself, so calls skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHmRemoteServer) {
                return (IHmRemoteServer) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Serves the system's descriptor query without any token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendMessToServer:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the string, matching the order the Proxy writes them
                    // in.
                    sendMessToServer(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read back goes through IHmRemoteListener.Stub.asInterface. A null
                    // binder gives null, a binder from the same process gives the listener object
                    // itself, and a foreign binder gives a listener Proxy.
                    setListener(IHmRemoteListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHmRemoteServer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendMessToServer(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    mRemote.transact(TRANSACTION_sendMessToServer, data, reply, 0);
                    // Rethrows an exception that the server side reported in the reply.
                    reply.readException();
                } finally {
                    // The Parcels are recycled in finally, so they are released even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setListener(IHmRemoteListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder, and asInterface on the
                    // receiving side turns it back into null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setListener, data, reply, 0);
                    // Returns only after the server's setListener has run, because the call is
                    // synchronous.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
