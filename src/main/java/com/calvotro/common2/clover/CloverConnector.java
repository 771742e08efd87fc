/*
 * Exposes a bound remote merchant service to the app through one Java object. Each public
 * operation wraps a single ICloverService call in a small runnable or callable and hands it to the
 * inherited execute method. Each operation comes in one of two forms. The callback form reports
 * its outcome through a Callback. The direct form returns the service result or throws the
 * declared exceptions. A last fetched Clover is cached here and patched in place when the service
 * pushes property changes. A single binder listener fans those changes out, through the inherited
 * handler, to weakly held local listeners.
 */
package com.calvotro.common2.clover;

import android.accounts.Account;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.CommonFragment;
import com.calvotro.common2.OrdersImpl;
import com.calvotro.sdk.EndpointCallback;
import com.calvotro.sdk.OrderTitle;
import com.calvotro.sdk.Orders;
import com.calvotro.sdk.ReceiptProperties;
import com.calvotro.sdk.service.IEndpointCallback;
import com.calvotro.sdk.v1.BindingException;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.ServiceException;
import com.calvotro.sdk.v3.apps.App;
import com.calvotro.sdk.v3.merchant.TipSuggestion;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds to the service described by the three intent overrides below and types every call against
 * ICloverService; the connection, execute and mHandler come from ServiceConnector.
 */
public class CloverConnector extends ServiceConnector<ICloverService> {
  private static final String TAG = CloverConnector.class.getSimpleName();

  /**
   * Cached result of the most recent getClover call, in either form; it stays null until one
   * succeeds, and change pushes from the service are ignored while it is null.
   */
  private Clover clover;
  /**
   * The one binder listener registered with the service on behalf of all local listeners; it is
   * guarded by synchronized(this), created lazily by addOnCloverChangedListener and torn down when
   * the last local listener leaves or on disconnect.
   */
  private OnCloverListenerParent mListener;
  /**
   * Copy-on-write, so the binder-thread iteration in onCloverChanged can run while add and remove
   * change the list; the weak references let listeners be collected without unregistering, and
   * entries whose referent is gone are skipped.
   */
  private final List<WeakReference<OnCloverChangedListener>> mOnCloverChangedListeners = new CopyOnWriteArrayList<WeakReference<OnCloverChangedListener>>();
  /**
   * Built once in the constructor with this connector, so getOrders always hands out the same
   * instance.
   */
  final Orders orders;

  /**
   * The superclass is constructed first, so the connector is fully initialised before it is passed
   * to OrdersImpl.
   */
  public CloverConnector(Context context, Account account, OnServiceConnectedListener listener) {
    super(context, account, listener);

    orders = new OrdersImpl(this);
  }

  /**
   * Together with the package and version below, these values select which service the superclass
   * binds to; changing any of them points the connector at a different or incompatible service.
   */
  @Override
  protected String getServiceIntentAction() {
    return "com.calvotro.common.intent.action.CLOVER_SERVICE";
  }

  @Override
  protected String getServiceIntentPackage() {
    return "com.calvotro.engine";
  }

  @Override
  protected int getServiceIntentVersion() {
    return 1;
  }

  @Override
  protected ICloverService getServiceInterface(IBinder binder) {
    return ICloverService.Stub.asInterface(binder);
  }

  @Override
  public void disconnect() {
    mOnCloverChangedListeners.clear();
    synchronized(this) {
      if (mListener != null) {
        // Unregistration needs the live service, so it must happen before super.disconnect(); when
        // mService is already null, only the local teardown below runs.
        if (mService != null) {
          try {
            mService.removeListener2(mListener, new ResultStatus());
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }

        // destroy() sits outside the try, so even if the remote removal throws, the listener drops
        // its connector reference and later pushes become no-ops.
        mListener.destroy();
        mListener = null;
      }
    }
    super.disconnect();
  }

  /**
   * Callback form: the fetched Clover goes to the callback and is also stored in the clover field,
   * which later change pushes patch in place.
   */
  public void getClover(Callback<Clover> callback) {
    execute(new CloverCallable<Clover>() {
      @Override
      public Clover call(ICloverService service, ResultStatus resultStatus)
          throws RemoteException {
        clover = service.getClover(resultStatus);
        return clover;
      }
    }, callback);
  }

  /**
   * Direct form of the same fetch; it also replaces the cached clover, so holders of an older
   * instance stop receiving the patched values.
   */
  public Clover getClover()
      throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new CloverCallable<Clover>() {
      @Override
      public Clover call(ICloverService service, ResultStatus resultStatus)
          throws RemoteException {
        clover = service.getClover(resultStatus);
        return clover;
      }
    });
  }

  /**
   * Pattern repeated by every setter below: final parameters are captured by an anonymous
   * CloverRunnable that makes one service call, and execute supplies the service proxy and a
   * ResultStatus.
   */
  public void setSignatureThreshold(final String currencyCode, final long threshold,
      CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setSignatureThreshold(currencyCode, threshold, resultStatus);
      }
    }, callback);
  }
  /**
   * Direct variant: any failure surfaces as one of the four declared exceptions instead of a
   * callback, so callers must handle them.
   */
  public void setSignatureThreshold(final String currencyCode, final long threshold )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setSignatureThreshold(currencyCode, threshold, resultStatus);
      }
    });
  }

  /**
   * Sends the OrderTitle object across the binder as is; nothing is validated on this side.
   */
  public void setOrderTitle(final OrderTitle orderTitle, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setOrderTitle(orderTitle, resultStatus);
      }
    }, callback);
  }

  public void setOrderTitle(final OrderTitle orderTitle )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setOrderTitle(orderTitle, resultStatus);
      }
    });
  }
  /**
   * Passes the int straight to the service; any range rules for the maximum are enforced there,
   * not here.
   */
  public void setOrderTitleMax(final int orderTitleMax, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setOrderTitleMax(orderTitleMax, resultStatus);
      }
    }, callback);
  }

  public void setOrderTitleMax(final int orderTitleMax )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setOrderTitleMax(orderTitleMax, resultStatus);
      }
    });
  }

  /**
   * Boolean flag setters, here and below, differ only in which service method they call.
   */
  public void setResetOnReportingTime(final boolean resetOnReportingTime, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setResetOnReportingTime(resetOnReportingTime, resultStatus);
      }
    }, callback);
  }

  public void setResetOnReportingTime(final boolean resetOnReportingTime )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setResetOnReportingTime(resetOnReportingTime, resultStatus);
      }
    });
  }

  /**
   * Callback form; the overload after it blocks the caller's flow and throws instead.
   */
  public void setTestMode(final boolean testMode, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setTestMode(testMode, resultStatus);
      }
    }, callback);
  }

  public void setTestMode(final boolean testMode )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setTestMode(testMode, resultStatus);
      }
    });
  }

  public void setCashManagementEnabled(final boolean enabled, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCashManagementEnabled(enabled, resultStatus);
      }
    }, callback);
  }

  public void setCashManagementEnabled(final boolean enabled )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCashManagementEnabled(enabled, resultStatus);
      }
    });
  }

  /**
   * The string is forwarded unchanged; its accepted values are defined by the service.
   */
  public void setCardSwiper(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCardSwiper(value, resultStatus);
      }
    }, callback);
  }

  public void setCardSwiper(final String value )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCardSwiper(value, resultStatus);
      }
    });
  }

  /**
   * Only a callback form exists for sending email; all four strings travel to the service in one
   * call.
   */
  public void submitEmail(final String address, final String name, final String subject, final String body, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.submitEmail(address, name, subject, body, resultStatus);
      }
    }, callback);


  }

  /**
   * Generic escape hatch: an arbitrary Bundle goes out and the service's Bundle reply comes back
   * through the callback.
   */
  public void request(final Bundle request, Callback<Bundle> callback) {
    execute(new CloverCallable<Bundle>() {
      @Override
      public Bundle call(ICloverService service, ResultStatus resultStatus)
          throws RemoteException {
        return service.request(request, resultStatus);
      }
    }, callback);
  }

  /**
   * Direct form of request; the reply Bundle is returned to the caller.
   */
  public Bundle request(final Bundle request)
      throws RemoteException, ClientException, ServiceException, BindingException {
    return execute(new CloverCallable<Bundle>() {
      @Override
      public Bundle call(ICloverService service, ResultStatus resultStatus)
          throws RemoteException {
        return service.request(request,resultStatus);
      }
    });
  }

  /**
   * The service's Boolean reply is returned at once; the endpoint response itself arrives later
   * through cb.
   */
  public boolean get(final String endpoint, final EndpointCallback cb ) throws RemoteException, ClientException, ServiceException, BindingException {

    return execute(new CloverCallable<Boolean>(){

      @Override
      public Boolean call(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        // Adapter that turns the plain EndpointCallback into a binder stub; its methods call cb
        // directly, without posting through mHandler.
        return service.get(endpoint, new IEndpointCallback.Stub(){

          @Override
          public void onSuccess(String body) throws RemoteException {
            cb.onSuccess(body);
          }

          @Override
          public void onFailure(int errorCode, String errorMessage, String exceptionStr) throws RemoteException {
            cb.onFailure(errorCode,errorMessage,exceptionStr);
          }
        }, resultStatus);
      }
    });
  }

  /**
   * Blocking variant: getSync returns the response body as the result instead of using a callback.
   */
  public String get(final String endpoint ) throws RemoteException, ClientException, ServiceException, BindingException {

    return execute(new CloverCallable<String>(){

      @Override
      public String call(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        return service.getSync(endpoint, resultStatus);
      }
    });

  }

  /**
   * Same shape as the callback get, with a request body; the inner onSuccess parameter shadows the
   * outer body.
   */
  public boolean post(final String endpoint, final String body, final EndpointCallback cb ) throws RemoteException, ClientException, ServiceException, BindingException {

    return execute(new CloverCallable<Boolean>(){

      @Override
      public Boolean call(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        return service.post(endpoint, body, new IEndpointCallback.Stub(){

          @Override
          public void onSuccess(String body) throws RemoteException {
            cb.onSuccess(body);
          }

          @Override
          public void onFailure(int errorCode, String errorMessage, String exceptionStr) throws RemoteException {
            cb.onFailure(errorCode,errorMessage,exceptionStr);
          }
        }, resultStatus);
      }
    });
  }

  /**
   * Direct POST through postSync; the response body string is the return value.
   */
  public String post(final String endpoint, final String body ) throws RemoteException, ClientException, ServiceException, BindingException {

    return execute(new CloverCallable<String>(){

      @Override
      public String call(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        return service.postSync(endpoint, body, resultStatus);
      }
    });

  }

  /**
   * The first listener triggers creation and registration of the shared binder listener; later
   * listeners are only appended to the list.
   */
  public void addOnCloverChangedListener(OnCloverChangedListener listener) {
    // The emptiness check runs before the add below, so registration is requested only when no
    // local listeners are present yet.
    if (mOnCloverChangedListeners.isEmpty()){
      // The request goes through execute with a log-only CloverCallback, so a failed registration
      // is logged and not reported to the caller.
      execute(new CloverRunnable() {
        @Override
        public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
          // The null check under the connector lock keeps two overlapping first registrations from
          // creating and adding two binder listeners.
          synchronized(CloverConnector.this) {
            if (mListener == null) {
              mListener = new OnCloverListenerParent(CloverConnector.this);
              service.addListener2(mListener, resultStatus);
            }
          }
        }
      }, new CloverCallback<Void>());
    }
    // No duplicate check is made: adding the same listener twice stores two references, and each
    // removeOnCloverChangedListener call drops one of them.
    mOnCloverChangedListeners.add(new WeakReference<OnCloverChangedListener>(listener));
  }

  /**
   * Removes one entry for the listener and, if the list is then empty, unregisters the shared
   * binder listener from the service.
   */
  public void removeOnCloverChangedListener(OnCloverChangedListener listener) {
    if ( null == mOnCloverChangedListeners || mOnCloverChangedListeners.isEmpty() ) {
      return;
    }

    WeakReference<OnCloverChangedListener> found = null;
    // Entries whose referent has been collected are passed over; only the first live match is
    // taken.
    for (WeakReference<OnCloverChangedListener> ref : mOnCloverChangedListeners) {
      OnCloverChangedListener l = ref.get();
      if (null == l) {
        continue;
      }
      // The match is by identity (==), not equals, so only the exact instance that was added is
      // removed.
      if (l == listener) {
        found = ref;
        break;
      }
    }

    if (null != found) {
      mOnCloverChangedListeners.remove(found);
    }

    // Remote teardown happens only when no entries remain, including entries whose referents have
    // been collected.
    if (mOnCloverChangedListeners.isEmpty()) {
      synchronized (this) {
        // With no live connection, mListener is left in place, so a later add on a non-empty list
        // will not try to register it again.
        if (isConnected() && mListener != null) {
          try {
            // destroy() and the reset to null come after the remote call inside the try, so a
            // RemoteException leaves mListener set and still registered locally.
            mService.removeListener2(mListener, new ResultStatus());
            mListener.destroy();
            mListener = null;
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Returns the OrdersImpl built in the constructor.
   */
  public Orders getOrders() {
    return orders;
  }

  /**
   * The list is produced by the service; this method only returns it as received.
   */
  public List<App> getApps() throws RemoteException, ServiceException, BindingException, ClientException{
    return execute(new CloverCallable<List<App>>() {
      @Override
      public List<App> call(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        return service.getApps(resultStatus);
      }
    });
  }
  /**
   * Direct form: the caller sees failures as thrown exceptions.
   */
  public void syncApps() throws RemoteException, ServiceException, BindingException, ClientException{
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        service.syncApps(resultStatus);
      }
    });
  }

  /**
   * Declares the checked exceptions even though failures are delivered to the callback.
   */
  public void syncApps( Callback<Void> callback) throws RemoteException, ServiceException, BindingException, ClientException{
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        service.syncApps(resultStatus);
      }
    }, callback);
  }

  /**
   * Direct-only form; there is no callback overload for this sync.
   */
  public void syncSemiIntegratedApps() throws RemoteException, ServiceException, BindingException, ClientException{
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        service.syncSemiIntegratedApps(resultStatus);
      }
    });
  }

  /**
   * Returns the single App the service reports for the id.
   */
  public App getAppById(final String id) throws RemoteException, ServiceException, BindingException, ClientException{

    return execute(new CloverCallable<App>() {
      @Override
      public App call(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        return service.getAppById(id, resultStatus);
      }
    });
  }

  /**
   * Despite the plural name, it calls getAppByPackageName and returns a single App.
   */
  public App getAppsByPackageName(final String packageName) throws RemoteException, ServiceException, BindingException, ClientException{

    return execute(new CloverCallable<App>() {
      @Override
      public App call(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        return service.getAppByPackageName(packageName, resultStatus);
      }
    });

  }

  /**
   * Callback-only setter; from here on most settings have no direct form.
   */
  public void setMarketingEnabled(final boolean enabled, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setMarketingEnabled(enabled, resultStatus);
      }
    }, callback);
  }

  public void setMarketingPrefText(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setMarketingPrefText(value, resultStatus);
      }
    }, callback);
  }

  /**
   * The three address lines have separate setters, each sending one string to its own service
   * method.
   */
  public void setAddress1(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAddress1(value, resultStatus);
      }
    }, callback);
  }
  public void setAddress2(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAddress2(value, resultStatus);
      }
    }, callback);
  }
  public void setAddress3(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAddress3(value, resultStatus);
      }
    }, callback);
  }

  public void setCity(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCity(value, resultStatus);
      }
    }, callback);
  }

  public void setState(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setState(value, resultStatus);
      }
    }, callback);
  }

  public void setZip(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setZip(value, resultStatus);
      }
    }, callback);
  }

  public void setCountry(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCountry(value, resultStatus);
      }
    }, callback);
  }

  public void setPhoneNumber(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setPhoneNumber(value, resultStatus);
      }
    }, callback);
  }

  public void setWebsite(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setWebsite(value, resultStatus);
      }
    }, callback);
  }

  /**
   * Each boolean preference setter below forwards its flag unchanged to the matching service
   * method.
   */
  public void setNotesOnOrder(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setNotesOnOrder(value, resultStatus);
      }
    }, callback);
  }

  public void setDeleteOrders(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setDeleteOrders(value, resultStatus);
      }
    }, callback);
  }

  public void setStayInCategory(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setStayInCategory(value, resultStatus);
      }
    }, callback);
  }

  public void setAutoLogout(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAutoLogout(value, resultStatus);
      }
    }, callback);
  }

  public void setRemoveTaxEnabled(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setRemoveTaxEnabled(value, resultStatus);
      }
    }, callback);
  }

  public void setGroupLineItems(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setGroupLineItems(value, resultStatus);
      }
    }, callback);
  }

  public void setOnPaperTipSignatures(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setOnPaperTipSignatures(value, resultStatus);
      }
    }, callback);
  }
  public void setTipsEnabled(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setTipsEnabled(value, resultStatus);
      }
    }, callback);
  }

  public void setAllowsAlternateInventoryNames(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAllowsAlternateInventoryNames(value, resultStatus);
      }
    }, callback);
  }

  /**
   * Direct-only setter: it throws the declared exceptions and there is no callback overload.
   */
  public void setAllowClockOutWithOpenOrders(final boolean value )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAllowClockOutWithOpenOrders(value, resultStatus);
      }
    });
  }

  public void setPromptForClockInAfterLogIn(final boolean value )
      throws RemoteException, ClientException, ServiceException, BindingException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setPromptForClockInAfterLogIn(value, resultStatus);
      }
    });
  }
  public void setAutoPrint(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setAutoPrint(value, resultStatus);
      }
    }, callback);
  }

  public void setSendCloseoutEmail(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setSendCloseoutEmail(value, resultStatus);
      }
    }, callback);
  }

  /**
   * The code string is forwarded as is.
   */
  public void enableSelfService(final String code, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.enableSelfService(code, resultStatus);
      }
    }, callback);
  }

  /**
   * The whole ReceiptProperties object is sent in a single call.
   */
  public void setReceiptProperties(final ReceiptProperties receipt, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setReceiptProperties(receipt, resultStatus);
      }
    }, callback);
  }

  /**
   * The full list is sent in one call rather than item by item.
   */
  public void setTipSuggestion(final List<TipSuggestion> allTipSuggestions, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setTipSuggestion(allTipSuggestions, resultStatus);
      }
    }, callback);
  }

  public void setCashBackEnabled(final boolean value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCashBackEnabled(value, resultStatus);
      }
    }, callback);
  }

  public void setCashBackOptions(final String value, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setCashBackOptions(value, resultStatus);
      }
    }, callback);
  }

  /**
   * isMcc is not declared final but is captured as an effectively final variable, which the
   * language allows.
   */
  public void syncCarouselApps(boolean isMcc) throws RemoteException, ServiceException, BindingException, ClientException {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus)
          throws RemoteException {
        service.syncCarouselApps(isMcc, resultStatus);
      }
    });
  }
  /**
   * Callback form of the carousel sync; it still declares the checked exceptions.
   */
  public void syncCarouselApps( boolean isMcc, Callback<Void> callback) throws RemoteException, ServiceException, BindingException, ClientException{
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus)
              throws RemoteException {
        service.syncCarouselApps(isMcc, resultStatus);
      }
    }, callback);
  }
  /**
   * The id is captured unchanged and sent to the service.
   */
  public void setMerchantPlanId(String merchantPlanId, CloverCallback<Void> callback) {
    execute(new CloverRunnable() {
      @Override
      public void run(ICloverService service, ResultStatus resultStatus) throws RemoteException {
        service.setMerchantPlanId(merchantPlanId, resultStatus);
      }
    }, callback);
  }

  /**
   * Static, so it holds the connector only through mConnector, a link that destroy() can cut; the
   * service holds this stub across the binder.
   */
  private static class OnCloverListenerParent extends ICloverListener2.Stub {

    /**
     * Nulled by destroy(); each callback copies it into a local first, so a concurrent destroy
     * cannot null it between the check and the use.
     */
    private CloverConnector mConnector;

    private OnCloverListenerParent(CloverConnector connector) {
      mConnector = connector;
    }

    /**
     * Incoming service pushes run this method off the handler thread; it merges the Bundle into
     * the cached Clover and then notifies listeners.
     */
    @Override
    public void onPropertiesChanged(Bundle properties) throws RemoteException {
      CloverConnector connector = mConnector;
      // Changes are dropped when no Clover has been fetched yet, so getClover must run before
      // listeners receive anything.
      if (connector != null && connector.clover != null) {
        Clover clover = connector.clover;
        // The cached object is mutated in place, so every holder of that instance sees the new
        // values before any listener is called.
        clover.put(properties);
        onCloverChanged(connector, clover);
      }
    }

    @Override
    public void onLocalPropertiesChanged(Bundle properties) throws RemoteException {
      // Same flow as onPropertiesChanged, but the values are merged with putLocal.
      CloverConnector connector = mConnector;
      if (connector != null && connector.clover != null) {
        Clover clover = connector.clover;
        clover.putLocal(properties);
        onCloverChanged(connector, clover);
      }
    }

    /**
     * Fans one change out to every live local listener, with one handler post per listener.
     */
    private void onCloverChanged(CloverConnector connector, Clover clover) {
      if (null == connector.mOnCloverChangedListeners || connector.mOnCloverChangedListeners.isEmpty() ) {
        return;
      }

      // Iterates a snapshot of the copy-on-write list, so concurrent add or remove calls do not
      // disturb the loop.
      for (WeakReference<OnCloverChangedListener> ref : connector.mOnCloverChangedListeners) {
        OnCloverChangedListener l = ref.get();
        if (null == l) {
          continue;
        }

        // Delivery is deferred to mHandler; each listener receives the same mutable Clover
        // instance.
        connector.postOnCloverChanged(clover, l);
      }
    }
    /**
     * After this call, both change callbacks become no-ops even if the service keeps sending.
     */
    public void destroy() {
      mConnector = null;
    }
  }

  /**
   * Runs the listener on mHandler's thread and checks the listener's lifecycle there, at delivery
   * time rather than at post time.
   */
  private void postOnCloverChanged(final Clover clover, final OnCloverChangedListener listener) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // Skip listeners whose fragment is no longer active
        if (listener instanceof Fragment) {
          Fragment fragment = (Fragment) listener;
          // A Fragment with no activity, one that is detached, or one that is not resumed misses
          // this change entirely; it is not queued for later.
          if (fragment.getActivity() == null || fragment.isDetached() || !fragment.isResumed()) {
            return;
          }
        }

        // The checks are independent, so a CommonFragment must also pass the Fragment checks above
        // if it is one.
        if (listener instanceof CommonFragment ) {
          CommonFragment fragment = (CommonFragment) listener;
          if ( fragment.isDismissed() ) {
            return;
          }
        }

        // Reached only when every applicable lifecycle check has passed.
        listener.onCloverChanged(clover);
      }
    });
  }

  /**
   * Receives the shared cached Clover after each pushed property change.
   */
  public static interface OnCloverChangedListener {

    /**
     * Called on mHandler's thread with the same instance that the connector keeps patching.
     */
    void onCloverChanged(Clover clover);
  }

  /**
   * Default callback that only logs the outcome; addOnCloverChangedListener uses it, and callers
   * may pass it when the result does not matter.
   */
  public static class CloverCallback<T> implements Callback<T> {

    @Override
    public void onServiceSuccess(T result, ResultStatus status) {
      ALog.d(this, "on service success: %s", status);
    }

    @Override
    public void onServiceFailure(ResultStatus status) {
      ALog.w(this, "on service failure: %s", status);
    }

    @Override
    public void onServiceConnectionFailure() {
      ALog.w(this, "on service connect failure");
    }
  }

  /**
   * Fixes the service type to ICloverService so that each anonymous runnable only has to implement
   * run.
   */
  private static abstract class CloverRunnable implements ServiceRunnable<ICloverService> {
  }

  /**
   * Same shortcut for value-returning calls; T is the type that execute returns or passes to the
   * callback.
   */
  private static abstract class CloverCallable<T> implements ServiceCallable<ICloverService,T> {
  }

}
