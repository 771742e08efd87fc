// Stand-in for the platform SDK (com.calvotro.sdk): binder-style callback a device service answers
// an asynchronous REST call through (in-process here).
package com.calvotro.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEndpointCallback extends IInterface {
  void onSuccess(String body) throws RemoteException;

  void onFailure(int errorCode, String errorMessage, String exception) throws RemoteException;

  abstract class Stub extends Binder implements IEndpointCallback {
    public Stub() {
      attachInterface(this, IEndpointCallback.class.getName());
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
