/*
 * Binds a CustomerProfileActivity's view fields to views under a root view and wires its click
 * handlers, and unbind reverses the wiring. The constructor finds each view by id, casts it to the
 * field's declared type, and stores every view that received a listener in a private reference so
 * unbind can detach it later. Several views share one handler: the phone, email, address and
 * full-profile views all call viewFullProfile, and the note view and note action both call
 * onAddNoteClicked. Construct once and call unbind once; a second unbind throws.
 */
package com.calvotro.customers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvotro.customers.view.NoteView;
import com.calvotro.customers.view.PerkaModule;
import com.calvotro.customers.view.SelectorFrameLayout;

public class CustomerProfileActivity_ViewBinding<T extends CustomerProfileActivity> implements Unbinder {
  /**
   * Null after unbind, which is what the guard in unbind checks.
   */
  protected T target;

  /**
   * These references survive the nulling of the target's fields in unbind, so listeners can still
   * be removed afterwards.
   */
  private View newOrderButtonRef;

  private View phoneRef;

  private View emailRef;

  private View addressRef;

  private View noteViewRef;

  private View audienceTooltipRef;

  private View viewFullProfileRef;

  private View noteActionRef;

  private View orderListRef;

  @UiThread
  public CustomerProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.layoutSelector = Utils.findRequiredViewAsType(source, R.id.customerProfileSelector, "field 'layoutSelector'", SelectorFrameLayout.class);
    target.ordersTitle = Utils.findRequiredViewAsType(source, R.id.customerProfileOrderTitle, "field 'ordersTitle'", TextView.class);
    target.noOrdersText = Utils.findRequiredViewAsType(source, R.id.customerNoOrders, "field 'noOrdersText'", TextView.class);
    target.orderSelector = Utils.findRequiredViewAsType(source, R.id.orderSelectorLayout, "field 'orderSelector'", SelectorFrameLayout.class);
    View view;
    // Looked up once and then cast, so the same instance is both stored in the field and given the
    // listener.
    view = Utils.findRequiredView(source, R.id.customerProfileNewOrderButton, "field 'newOrderButton' and method 'newOrder'");
    target.newOrderButton = Utils.castView(view, R.id.customerProfileNewOrderButton, "field 'newOrderButton'", Button.class);
    newOrderButtonRef = view;
    // Debouncing collapses a quick double tap into one newOrder call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newOrder();
      }
    });
    target.audienceLayout = Utils.findRequiredView(source, R.id.customerProfileAudienceLayout, "field 'audienceLayout'");
    target.audienceProfileIcon = Utils.findRequiredViewAsType(source, R.id.audienceProfileIcon, "field 'audienceProfileIcon'", ImageView.class);
    target.audience = Utils.findRequiredViewAsType(source, R.id.customerProfileAudience, "field 'audience'", TextView.class);
    // Tapping the phone, email or address row opens the full profile rather than acting on that
    // contact detail.
    view = Utils.findRequiredView(source, R.id.customerProfilePhone, "field 'phone' and method 'viewFullProfile'");
    target.phone = Utils.castView(view, R.id.customerProfilePhone, "field 'phone'", TextView.class);
    phoneRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewFullProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerProfileEmail, "field 'email' and method 'viewFullProfile'");
    target.email = Utils.castView(view, R.id.customerProfileEmail, "field 'email'", TextView.class);
    emailRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewFullProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.customerProfileAddress, "field 'address' and method 'viewFullProfile'");
    target.address = Utils.castView(view, R.id.customerProfileAddress, "field 'address'", TextView.class);
    addressRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewFullProfile();
      }
    });
    target.phoneExtra = Utils.findRequiredViewAsType(source, R.id.customerProfilePhoneExtra, "field 'phoneExtra'", TextView.class);
    target.emailExtra = Utils.findRequiredViewAsType(source, R.id.customerProfileEmailExtra, "field 'emailExtra'", TextView.class);
    target.addressExtra = Utils.findRequiredViewAsType(source, R.id.customerProfileAddressExtra, "field 'addressExtra'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.customerProfileName, "field 'name'", TextView.class);
    target.company = Utils.findRequiredViewAsType(source, R.id.customerProfileCompany, "field 'company'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.customerProfileAvatar, "field 'avatar'", ImageView.class);
    target.tierBadge = Utils.findRequiredViewAsType(source, R.id.customerProfileTierBadge, "field 'tierBadge'", ImageView.class);
    // The note view doubles as a button, sharing onAddNoteClicked with the noteAction view below.
    view = Utils.findRequiredView(source, R.id.customerProfileNoteView, "field 'noteView' and method 'onAddNoteClicked'");
    target.noteView = Utils.castView(view, R.id.customerProfileNoteView, "field 'noteView'", NoteView.class);
    noteViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNoteClicked();
      }
    });
    target.perkaModule = Utils.findRequiredViewAsType(source, R.id.customerProfilePerkaModule, "field 'perkaModule'", PerkaModule.class);
    // Only this handler receives the clicked view itself, so the activity can act on that specific
    // view.
    view = Utils.findRequiredView(source, R.id.audienceTooltip, "method 'onAudienceTooltipClicked'");
    audienceTooltipRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudienceTooltipClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewFullProfile, "method 'viewFullProfile'");
    viewFullProfileRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewFullProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.noteAction, "method 'onAddNoteClicked'");
    noteActionRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNoteClicked();
      }
    });
    // The order list has no target field; only its item-click handler is bound.
    view = Utils.findRequiredView(source, R.id.customerProfileOrderList, "method 'onOrderClicked'");
    orderListRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Of the four callback arguments, only the parent and the position are passed on; the row
        // view and id are dropped.
        target.onOrderClicked(p0, p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, after which the reference fields are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutSelector = null;
    target.ordersTitle = null;
    target.noOrdersText = null;
    target.orderSelector = null;
    target.newOrderButton = null;
    target.audienceLayout = null;
    target.audienceProfileIcon = null;
    target.audience = null;
    target.phone = null;
    target.email = null;
    target.address = null;
    target.phoneExtra = null;
    target.emailExtra = null;
    target.addressExtra = null;
    target.name = null;
    target.company = null;
    target.avatar = null;
    target.tierBadge = null;
    target.noteView = null;
    target.perkaModule = null;

    // Removing listeners releases the anonymous handlers that capture the activity.
    newOrderButtonRef.setOnClickListener(null);
    newOrderButtonRef = null;
    phoneRef.setOnClickListener(null);
    phoneRef = null;
    emailRef.setOnClickListener(null);
    emailRef = null;
    addressRef.setOnClickListener(null);
    addressRef = null;
    noteViewRef.setOnClickListener(null);
    noteViewRef = null;
    audienceTooltipRef.setOnClickListener(null);
    audienceTooltipRef = null;
    viewFullProfileRef.setOnClickListener(null);
    viewFullProfileRef = null;
    noteActionRef.setOnClickListener(null);
    noteActionRef = null;
    ((AdapterView<?>)orderListRef).setOnItemClickListener(null);
    orderListRef = null;

    // Cleared last, so a later unbind hits the guard above.
    this.target = null;
  }
}
