/*
 * Carries onCloverChanged notifications across a Binder. A caller holding a remote IBinder gets a
 * Proxy from asInterface, which writes the interface token, a presence flag and the Clover's two
 * bundles into a Parcel and calls transact. On the receiving side, Stub.onTransact checks the
 * token, rebuilds the Clover through its CREATOR and calls the implementer's onCloverChanged. Both
 * sides must write and read these fields in the same order for the parcel to decode.
 */
package com.calvotro.common2.clover;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for listeners notified of Clover changes.
 */
public interface ICloverListener extends IInterface {
    
    /**
     * called whenever the Clover object changes
     */
    void onCloverChanged(Clover clover) throws RemoteException;

    /**
     * Local-side binder implementation of the listener.
     */
    public static abstract class Stub extends Binder implements
            ICloverListener {
        private static final String DESCRIPTOR = "com.calvotro.common2.clover.ICloverListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICloverListener interface, generating a
         * proxy if needed.
         */
        public static ICloverListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub itself,
            // so calls reach it directly without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICloverListener))) {
                return ((ICloverListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy sends this code and onTransact dispatches on it, so both sides must use the same
         * value.
         */
        static final int TRANSACTION_onCloverChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onCloverChanged: {
                data.enforceInterface(DESCRIPTOR);
                
                Clover clover ;
                // The leading int is the presence flag written by Proxy: 0 means a null Clover,
                // and any other value means the two bundles follow.
                if (0 != data.readInt()) {
                	clover = Clover.CREATOR.createFromParcel(data);
                } else {
                	clover = null;
                }
                this.onCloverChanged(clover);
                // Writing no exception lets the caller's readException return normally.
                reply.writeNoException();
                return true;
            }
            
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy that forwards calls to a remote listener.
         */
        private static class Proxy implements ICloverListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCloverChanged(Clover clover)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    
                    if (null != clover) {
                    	_data.writeInt(1);
                    	clover.writeToParcel(_data, 0);
                    } else {
                    	_data.writeInt(0);
                    }
                    
                    mRemote.transact(Stub.TRANSACTION_onCloverChanged, _data,
                            _reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from the pool via obtain, so they are recycled in finally
                    // even if transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

}
