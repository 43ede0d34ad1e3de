/*
 * Binder interface for muxer callbacks across processes. Stub is the receiving side: onTransact
 * checks the interface token, reads the arguments for the transaction code, and calls the matching
 * method. Proxy is the calling side: it writes the token and arguments into a Parcel and calls
 * transact with the same codes. asInterface returns the local Stub when the binder lives in this
 * process, and wraps it in a Proxy otherwise. Both processes must agree on DESCRIPTOR, the codes,
 * and the order of arguments.
 */
package com.baidu.ugc.post.remoteproccess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteMuxerListener extends IInterface {

    void onMuxerSuccess(String path) throws RemoteException;

    void onMuxerProgress(int progress) throws RemoteException;

    void onMuxerAbort() throws RemoteException;

    void onMuxerFail(String msg) throws RemoteException;

    void onMuxerStart() throws RemoteException;

    abstract class Stub extends Binder implements RemoteMuxerListener {

        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact. A
         * mismatch between processes rejects the call.
         */
        private static final String DESCRIPTOR = "com.baidu.ugc.post.remoteproccess.RemoteMuxerListener";
        /**
         * Codes 1 to 5 are shared by Proxy and onTransact. 1 equals FIRST_CALL_TRANSACTION, the
         * lowest code for user calls. Changing a code on only one side sends a call to the wrong
         * method or to the default branch.
         */
        static final int TRANSACTION_onMuxerSuccess = 1;
        static final int TRANSACTION_onMuxerProgress = 2;
        static final int TRANSACTION_onMuxerAbort = 3;
        static final int TRANSACTION_onMuxerFail = 4;
        static final int TRANSACTION_onMuxerStart = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteMuxerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // In the same process, calls go straight to the Stub with no parceling. A null
                // binder gives null.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (RemoteMuxerListener) ((iin != null && iin instanceof RemoteMuxerListener) ? (RemoteMuxerListener) iin : new RemoteMuxerListener.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard query that answers with this interface's descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMuxerSuccess:
                    // enforceInterface throws SecurityException when the token the caller wrote
                    // does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.onMuxerSuccess(data.readString());
                    // Writing "no exception" lets the caller's readException return normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMuxerProgress:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMuxerProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMuxerAbort:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMuxerAbort();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMuxerFail:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMuxerFail(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMuxerStart:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMuxerStart();
                    reply.writeNoException();
                    return true;
                default:
                    // Binder's default handles other standard codes and returns false for unknown
                    // ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteMuxerListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onMuxerSuccess(String path) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(path);
                    // Flag 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns, and readException then rethrows any exception the remote side
                    // reported.
                    this.mRemote.transact(TRANSACTION_onMuxerSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onMuxerProgress(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int sits right after the token, where the stub's readInt expects it.
                    _data.writeInt(progress);
                    this.mRemote.transact(TRANSACTION_onMuxerProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onMuxerAbort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This call carries no arguments, so only the token is sent.
                    this.mRemote.transact(TRANSACTION_onMuxerAbort, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onMuxerFail(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The message string follows the token and is read back with readString on the
                    // receiving side.
                    _data.writeString(msg);

                    this.mRemote.transact(TRANSACTION_onMuxerFail, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onMuxerStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Like the others, this call blocks until the receiving side's onMuxerStart
                    // has returned.
                    this.mRemote.transact(TRANSACTION_onMuxerStart, _data, _reply, 0);

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }


        }
    }


}
