/*
 * Declares the Binder contract for cross-process muxing: start a job from a JSON string, register
 * a callback binder, and abort. Stub is the receiving side, which checks the interface token on
 * each transaction, unpacks the arguments and calls the matching abstract method. Proxy is the
 * calling side, which packs the same arguments into a Parcel and blocks in transact until the
 * reply arrives. asInterface picks between them, handing back the local object when the binder
 * lives in the same process, and DESCRIPTOR and the transaction codes must match on both sides for
 * calls to be routed.
 */
package com.baidu.ugc.post.remoteproccess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteMuxerVideoAidlInterface extends IInterface {
    abstract class Stub extends Binder implements RemoteMuxerVideoAidlInterface {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * which rejects a Parcel carrying a different token.
         */
        private static final String DESCRIPTOR = "com.baidu.ugc.post.remoteproccess.RemoteMuxerVideoAidlInterface";
        /**
         * Shared by Proxy and onTransact; changing a code on one side only sends calls to the
         * wrong method or to the default branch.
         */
        static final int TRANSACTION_startMuxer = 1;
        static final int TRANSACTION_setOnMuxerListner = 2;
        static final int TRANSACTION_abortMuxer = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteMuxerVideoAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A local interface is found only when caller and service share a process, so
                // calls then skip Parcels entirely.
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof RemoteMuxerVideoAidlInterface) {
                    return (RemoteMuxerVideoAidlInterface) iInterface;
                }
                return new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startMuxer: {
                    data.enforceInterface(DESCRIPTOR);

                    String muxerDataJson = data.readString();
                    this.startMuxer(muxerDataJson);
                    // Writes the success marker that Proxy's readException consumes before
                    // returning.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOnMuxerListner: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is wrapped through
                    // RemoteMuxerListener.Stub.asInterface so the service can call back into the
                    // client.
                    RemoteMuxerListener innerListener = RemoteMuxerListener.Stub.asInterface(data
                            .readStrongBinder());
                    this.setOnMuxerListner(innerListener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_abortMuxer:
                    data.enforceInterface(DESCRIPTOR);
                    this.abortMuxer();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements RemoteMuxerVideoAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public void startMuxer(String muxerDataJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(muxerDataJson);
                    // Flag 0 makes this a two-way call, so the caller waits until the service has
                    // run startMuxer.
                    mRemote.transact(Stub.TRANSACTION_startMuxer, _data, _reply, 0);
                    // Rethrows an exception the service side wrote into the reply, so remote
                    // failures surface in the caller.
                    _reply.readException();
                } finally {
                    // Both Parcels return to the pool in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOnMuxerListner(RemoteMuxerListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setOnMuxerListner, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void abortMuxer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_abortMuxer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder asBinder() {
                return mRemote;
            }
        }
    }

    public void startMuxer(String muxerDataJson) throws RemoteException;

    public void setOnMuxerListner(RemoteMuxerListener listener) throws RemoteException;

    public void abortMuxer() throws RemoteException;
}
