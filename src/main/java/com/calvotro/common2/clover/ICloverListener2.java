/*
 * Declares two callbacks that each receive a Bundle of changed properties, one for merchant
 * properties and one for device-local ones. Stub ties an implementation to a Binder under a fixed
 * descriptor. Both callbacks may throw RemoteException, as any binder call may.
 */
package com.calvotro.common2.clover;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for listeners told of changed merchant properties (put into Clover.put) and
 * changed device-local properties (Clover.putLocal).
 */
public interface ICloverListener2 extends IInterface {

    void onPropertiesChanged(Bundle properties) throws RemoteException;

    void onLocalPropertiesChanged(Bundle properties) throws RemoteException;

    /**
     * Local-side binder implementation of the listener. The service lives in this process, so
     * asInterface hands back the local object.
     */
    public static abstract class Stub extends Binder implements ICloverListener2 {
        private static final String DESCRIPTOR = "com.calvotro.common2.clover.ICloverListener2";

        public Stub() {
            // attachInterface records this object under DESCRIPTOR, so queryLocalInterface on this
            // binder returns the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a binder that does not carry this interface in this process.
         */
        public static ICloverListener2 asInterface(IBinder obj) {
            // queryLocalInterface returns only an object attached in this process. A null binder,
            // or one from another process, yields null here.
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICloverListener2 ? (ICloverListener2) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so it returns this.
            return this;
        }
    }
}
