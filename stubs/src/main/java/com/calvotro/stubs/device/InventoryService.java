// Stand-in for the point-of-sale device's inventory service (IInventoryService): answers from the
// platform server's inventory through PlatformClient. Server data: items [{id, ..., defaultTaxRates,
// taxRates [{id}], modifierGroups [{id}]}], tax_rates [{id, name, rate, isDefault}],
// modifier_groups [{id, name, ..., modifiers [{id, name, price}]}], tags [{id, name, items [{id}]}].
package com.calvotro.stubs.device;

import android.os.RemoteException;

import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.sdk.v3.inventory.IInventoryService;
import com.calvotro.sdk.v3.inventory.Modifier;
import com.calvotro.sdk.v3.inventory.ModifierGroup;
import com.calvotro.sdk.v3.inventory.Tag;
import com.calvotro.sdk.v3.inventory.TaxRate;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class InventoryService extends IInventoryService.Stub {
  public static final String ACTION = "com.calvotro.sdk.inventory.intent.action.INVENTORY_SERVICE";

  private static final String INVENTORY = PlatformService.MERCHANT + "/";

  /** The item's own tax rates, or the merchant's default ones unless the item says no (null is yes). */
  @Override
  public List<TaxRate> getTaxRatesForItem(String itemId, ResultStatus status) throws RemoteException {
    return request(status, () -> {
      JSONObject item = get("items", itemId);
      if (item.optBoolean("defaultTaxRates", true)) {
        return JsonRecord.listOf(TaxRate::new, PlatformClient.get(INVENTORY + "tax_rates?isDefault=true"));
      }
      return linked(item, "taxRates", "tax_rates", TaxRate::new);
    });
  }

  @Override
  public List<ModifierGroup> getModifierGroupsForItem(String itemId, ResultStatus status) throws RemoteException {
    return request(status, () -> linked(get("items", itemId), "modifierGroups", "modifier_groups", ModifierGroup::new));
  }

  /** The tags whose items include the item. */
  @Override
  public List<Tag> getTagsForItem(String itemId, ResultStatus status) throws RemoteException {
    return request(status, () -> {
      get("items", itemId);
      List<Tag> tags = new ArrayList<>();
      for (Tag tag : JsonRecord.listOf(Tag::new, PlatformClient.get(INVENTORY + "tags"))) {
        List<Reference> items = tag.getItems();
        for (int i = 0; items != null && i < items.size(); i++) {
          if (itemId.equals(items.get(i).getId())) {
            tags.add(tag);
            break;
          }
        }
      }
      return tags;
    });
  }

  @Override
  public List<Modifier> getModifiers(String modifierGroupId, ResultStatus status) throws RemoteException {
    return request(status, () -> {
      List<Modifier> modifiers = JsonRecord.listOf(Modifier::new, get("modifier_groups", modifierGroupId).opt("modifiers"));
      return modifiers == null ? new ArrayList<>() : modifiers;
    });
  }

  private static JSONObject get(String kind, String id) throws IOException {
    return PlatformClient.get(INVENTORY + kind + "/" + PlatformService.enc(id));
  }

  /** The full records that the list under key links to by id. */
  private static <R extends JsonRecord> List<R> linked(JSONObject record, String key, String kind, Supplier<R> make)
      throws IOException {
    List<R> out = new ArrayList<>();
    List<Reference> refs = JsonRecord.listOf(Reference::new, record.opt(key));
    for (int i = 0; refs != null && i < refs.size(); i++) {
      out.add(JsonRecord.of(make, get(kind, refs.get(i).getId())));
    }
    return out;
  }

  private interface Request<T> {
    T run() throws IOException;
  }

  /** An unknown id gives null (status 404 when there is a status); other failures throw. */
  private static <T> T request(ResultStatus status, Request<T> request) throws RemoteException {
    try {
      return request.run();
    } catch (PlatformClient.StatusException e) {
      if (e.code != 404) throw new RemoteException(e.getMessage());
      if (status != null) status.setStatus(e.code, e.getMessage());
      return null;
    } catch (IOException e) {
      throw new RemoteException(String.valueOf(e));
    }
  }
}
