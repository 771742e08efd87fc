/*
 * Declares the calls the engine service behind CloverConnector offers. They read the merchant's
 * Clover object, set individual merchant settings, pass generic Bundle requests, and send REST get
 * and post in callback and synchronous forms. Others register property listeners and look up or
 * sync apps. Every call takes a ResultStatus as its last argument and may throw RemoteException,
 * so callers read the outcome from that status as well as from any return value. Stub binds an
 * implementation to a Binder so that asInterface can find it in this process under DESCRIPTOR.
 */
package com.calvotro.common2.clover;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.calvotro.sdk.OrderTitle;
import com.calvotro.sdk.ReceiptProperties;
import com.calvotro.sdk.service.IEndpointCallback;
import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v3.apps.App;
import com.calvotro.sdk.v3.merchant.TipSuggestion;

import java.util.List;

/**
 * Binder interface of the engine service behind CloverConnector: the merchant's Clover snapshot,
 * its property setters, REST get/post through the engine, apps and property listeners. Every call
 * reports its outcome in the ResultStatus passed last.
 */
public interface ICloverService extends IInterface {

    Clover getClover(ResultStatus status) throws RemoteException;

    /**
     * This and the setters that follow return nothing, so whether a change took effect shows only
     * in status or in a thrown RemoteException. The threshold is paired with the currency code
     * given alongside it.
     */
    void setSignatureThreshold(String currencyCode, long threshold, ResultStatus status) throws RemoteException;
    void setOrderTitle(OrderTitle orderTitle, ResultStatus status) throws RemoteException;
    void setOrderTitleMax(int orderTitleMax, ResultStatus status) throws RemoteException;
    void setResetOnReportingTime(boolean value, ResultStatus status) throws RemoteException;
    void setTestMode(boolean value, ResultStatus status) throws RemoteException;
    void setCashManagementEnabled(boolean value, ResultStatus status) throws RemoteException;
    void setCardSwiper(String value, ResultStatus status) throws RemoteException;
    /**
     * Takes the address, name, subject and body as four separate strings, in that order, so
     * callers must keep to that order.
     */
    void submitEmail(String address, String name, String subject, String body, ResultStatus status) throws RemoteException;
    /**
     * Both the request and the answer travel as Bundles; the keys are set by the service, not by
     * this interface.
     */
    Bundle request(Bundle request, ResultStatus status) throws RemoteException;

    /**
     * Returns whether the request was sent; the answer reaches the callback later.
     */
    boolean get(String endpoint, IEndpointCallback callback, ResultStatus status) throws RemoteException;
    /**
     * Returns the answer as a String instead of handing it to an IEndpointCallback.
     */
    String getSync(String endpoint, ResultStatus status) throws RemoteException;
    /**
     * Like get, with a request body: the boolean tells whether the request was sent, and the
     * answer arrives through the callback.
     */
    boolean post(String endpoint, String body, IEndpointCallback callback, ResultStatus status) throws RemoteException;
    /**
     * Returns the answer to the post as a String instead of through a callback.
     */
    String postSync(String endpoint, String body, ResultStatus status) throws RemoteException;

    /**
     * The listener is passed as an ICloverListener2, so an ICloverListener2.Stub subclass can be
     * given directly.
     */
    void addListener2(ICloverListener2 listener, ResultStatus status) throws RemoteException;
    void removeListener2(ICloverListener2 listener, ResultStatus status) throws RemoteException;

    /**
     * Returns a list of App objects; the sync methods below return nothing, so their outcome shows
     * only in status.
     */
    List<App> getApps(ResultStatus status) throws RemoteException;
    void syncApps(ResultStatus status) throws RemoteException;
    void syncSemiIntegratedApps(ResultStatus status) throws RemoteException;
    /**
     * The isMcc flag is passed through unchanged to the service.
     */
    void syncCarouselApps(boolean isMcc, ResultStatus status) throws RemoteException;
    /**
     * Two lookups of a single App: one by app id, one by Android package name.
     */
    App getAppById(String id, ResultStatus status) throws RemoteException;
    App getAppByPackageName(String packageName, ResultStatus status) throws RemoteException;

    void setMarketingEnabled(boolean value, ResultStatus status) throws RemoteException;
    void setMarketingPrefText(String value, ResultStatus status) throws RemoteException;
    void setAddress1(String value, ResultStatus status) throws RemoteException;
    void setAddress2(String value, ResultStatus status) throws RemoteException;
    void setAddress3(String value, ResultStatus status) throws RemoteException;
    void setCity(String value, ResultStatus status) throws RemoteException;
    void setState(String value, ResultStatus status) throws RemoteException;
    void setZip(String value, ResultStatus status) throws RemoteException;
    void setCountry(String value, ResultStatus status) throws RemoteException;
    void setPhoneNumber(String value, ResultStatus status) throws RemoteException;
    void setWebsite(String value, ResultStatus status) throws RemoteException;
    void setNotesOnOrder(boolean value, ResultStatus status) throws RemoteException;
    void setDeleteOrders(boolean value, ResultStatus status) throws RemoteException;
    void setStayInCategory(boolean value, ResultStatus status) throws RemoteException;
    void setAutoLogout(boolean value, ResultStatus status) throws RemoteException;
    void setRemoveTaxEnabled(boolean value, ResultStatus status) throws RemoteException;
    void setGroupLineItems(boolean value, ResultStatus status) throws RemoteException;
    void setOnPaperTipSignatures(boolean value, ResultStatus status) throws RemoteException;
    void setTipsEnabled(boolean value, ResultStatus status) throws RemoteException;
    void setAllowsAlternateInventoryNames(boolean value, ResultStatus status) throws RemoteException;
    void setAllowClockOutWithOpenOrders(boolean value, ResultStatus status) throws RemoteException;
    void setPromptForClockInAfterLogIn(boolean value, ResultStatus status) throws RemoteException;
    void setAutoPrint(boolean value, ResultStatus status) throws RemoteException;
    void setSendCloseoutEmail(boolean value, ResultStatus status) throws RemoteException;
    void enableSelfService(String code, ResultStatus status) throws RemoteException;
    void setReceiptProperties(ReceiptProperties receipt, ResultStatus status) throws RemoteException;
    void setTipSuggestion(List<TipSuggestion> tipSuggestions, ResultStatus status) throws RemoteException;
    void setCashBackEnabled(boolean value, ResultStatus status) throws RemoteException;
    void setCashBackOptions(String value, ResultStatus status) throws RemoteException;
    void setMerchantPlanId(String merchantPlanId, ResultStatus status) throws RemoteException;

    /**
     * Local-side binder implementation of the service. The service lives in this process, so
     * asInterface hands back the local object.
     */
    public static abstract class Stub extends Binder implements ICloverService {
        /**
         * The constructor and asInterface both read this one constant, so asInterface returns only
         * objects attached under exactly this string.
         */
        private static final String DESCRIPTOR = "com.calvotro.common2.clover.ICloverService";

        public Stub() {
            // attachInterface records this object under DESCRIPTOR, so queryLocalInterface on this
            // binder returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a binder that does not carry this interface in this process.
         */
        public static ICloverService asInterface(IBinder obj) {
            // A null binder, or one from another process, yields null, because queryLocalInterface
            // finds only objects attached in this process.
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICloverService ? (ICloverService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so it returns this.
            return this;
        }
    }
}
