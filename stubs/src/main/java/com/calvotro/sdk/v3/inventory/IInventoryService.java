// Stand-in for the platform SDK (com.calvotro.sdk): the device's inventory service (AIDL-style interface).
// A service object extends Stub, whose binder answers queryLocalInterface with the service itself.
package com.calvotro.sdk.v3.inventory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.calvotro.sdk.v1.ResultStatus;

import java.util.List;

public interface IInventoryService extends IInterface {
  List<TaxRate> getTaxRatesForItem(String itemId, ResultStatus status) throws RemoteException;

  List<ModifierGroup> getModifierGroupsForItem(String itemId, ResultStatus status) throws RemoteException;

  List<Tag> getTagsForItem(String itemId, ResultStatus status) throws RemoteException;

  List<Modifier> getModifiers(String modifierGroupId, ResultStatus status) throws RemoteException;

  abstract class Stub extends Binder implements IInventoryService {
    public static final String DESCRIPTOR = "com.calvotro.sdk.v3.inventory.IInventoryService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IInventoryService asInterface(IBinder binder) {
      // A remote binder yields null here, unlike an AIDL-generated Stub, which returns a proxy for
      // it.
      return binder == null ? null : (IInventoryService) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
