// Stand-in for the platform SDK (com.calvotro.sdk): base of the service connectors. It gets its
// service in-process from com.calvotro.stubs.device.DeviceServices instead of binding to another
// package.
package com.calvotro.sdk.v1;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.calvotro.stubs.device.DeviceServices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ServiceConnector<S> {
  private static final String TAG = "ServiceConnector";
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "service-connector");
    t.setDaemon(true);
    return t;
  });

  public interface OnServiceConnectedListener {
    void onServiceConnected(ServiceConnector connector);

    void onServiceDisconnected(ServiceConnector connector);
  }

  public interface Callback<T> {
    void onServiceSuccess(T result, ResultStatus status);

    void onServiceFailure(ResultStatus status);

    void onServiceConnectionFailure();
  }

  public interface ServiceCallable<S, T> {
    T call(S service, ResultStatus status) throws RemoteException;
  }

  public interface ServiceRunnable<S> {
    void run(S service, ResultStatus status) throws RemoteException;
  }

  protected final Context mContext;
  protected final Account mAccount;
  protected final Handler mHandler = new Handler(Looper.getMainLooper());
  protected volatile S mService;
  private final OnServiceConnectedListener mClient;

  public ServiceConnector(Context context, Account account, OnServiceConnectedListener client) {
    mContext = context;
    mAccount = account;
    mClient = client;
  }

  protected abstract String getServiceIntentAction();

  protected abstract String getServiceIntentPackage();

  protected int getServiceIntentVersion() {
    return 1;
  }

  protected abstract S getServiceInterface(IBinder binder);

  /** Returns false when nothing serves the action; the listener hears of a connection on the main thread. */
  public synchronized boolean connect() {
    if (mService != null) {
      return true;
    }
    // Unlike the SDK's connector, which calls bindService with an intent that carries the account
    // and getServiceIntentVersion() and gets the binder later in onServiceConnected, this stub
    // gets the binder synchronously. It ignores mAccount and the version, and it uses
    // getServiceIntentPackage() only in the log line below.
    IBinder binder = DeviceServices.bind(mContext, getServiceIntentAction());
    if (binder == null) {
      Log.w(TAG, "no service for " + getServiceIntentAction() + " in " + getServiceIntentPackage());
      return false;
    }
    mService = getServiceInterface(binder);
    if (mClient != null) {
      mHandler.post(() -> mClient.onServiceConnected(this));
    }
    return true;
  }

  public synchronized void disconnect() {
    if (mService != null) {
      mService = null;
      if (mClient != null) {
        mHandler.post(() -> mClient.onServiceDisconnected(this));
      }
    }
  }

  public boolean isConnected() {
    return mService != null;
  }

  private S service() throws BindingException {
    S service = mService;
    if (service == null && connect()) {
      service = mService;
    }
    if (service == null) {
      throw new BindingException("no service for " + getServiceIntentAction());
    }
    return service;
  }

  private static void check(ResultStatus status) throws ClientException, ServiceException {
    if (status.isSuccess()) {
      return;
    }
    int code = status.getStatusCode();
    if (code >= 400 && code < 500) {
      throw new ClientException(status.toString());
    }
    throw new ServiceException(status.toString());
  }

  protected <T> T execute(ServiceCallable<S, T> callable)
      throws RemoteException, ClientException, ServiceException, BindingException {
    ResultStatus status = new ResultStatus();
    T result = callable.call(service(), status);
    check(status);
    return result;
  }

  protected void execute(final ServiceRunnable<S> runnable)
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute((ServiceCallable<S, Void>) (service, status) -> {
      runnable.run(service, status);
      return null;
    });
  }

  /** Runs on a background thread; the callback hears of the outcome on the main thread. */
  public <T> void execute(final ServiceCallable<S, T> callable, final Callback<T> callback) {
    EXECUTOR.execute(() -> {
      final S service;
      try {
        service = service();
      } catch (BindingException e) {
        if (callback != null) {
          mHandler.post(callback::onServiceConnectionFailure);
        }
        return;
      }
      final ResultStatus status = new ResultStatus();
      T result = null;
      try {
        result = callable.call(service, status);
      } catch (RemoteException | RuntimeException e) {
        Log.w(TAG, "service call failed", e);
        status.setStatus(500, String.valueOf(e));
      }
      if (callback == null) {
        return;
      }
      final T value = result;
      mHandler.post(() -> {
        if (status.isSuccess()) {
          callback.onServiceSuccess(value, status);
        } else {
          callback.onServiceFailure(status);
        }
      });
    });
  }

  public void execute(final ServiceRunnable<S> runnable, final Callback<Void> callback) {
    execute((ServiceCallable<S, Void>) (service, status) -> {
      runnable.run(service, status);
      return null;
    }, callback);
  }
}
