/*
 * Binds a CustomerListActivity's view fields to views found under a root view and attaches its
 * click, item-click and spinner-selection handlers, and unbind undoes both. The constructor looks
 * each view up by id, casts it where the field needs a narrower type, and keeps every view that
 * got a listener in a private reference field. unbind nulls the activity's fields first and then
 * uses those private references to detach the listeners. It is meant to run once per binding: a
 * second unbind call throws.
 */
package com.calvotro.customers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvotro.customers.view.SelectorFrameLayout;

public class CustomerListActivity_ViewBinding<T extends CustomerListActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; null here is how unbind tells that the bindings were already
   * cleared.
   */
  protected T target;

  /**
   * Views that carry listeners are kept here because unbind nulls the target's fields before
   * detaching listeners, and the sendPromo views have no target field at all.
   */
  private View customersListViewRef;

  private View addCustomerButtonRef;

  private View cohortsSpinnerRef;

  private View sendPromoRef;

  private View managePrintedOffersButtonRef;

  private View sendPromoDisabledRef;

  @UiThread
  public CustomerListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.loadedContentLayout, "field 'contentLayout'", ViewGroup.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", TextView.class);
    View view;
    // One lookup serves both the field and the listener; the quoted text names every member that
    // needs this view.
    view = Utils.findRequiredView(source, R.id.customerListView, "field 'customersListView' and method 'onCustomerClicked'");
    target.customersListView = Utils.castView(view, R.id.customerListView, "field 'customersListView'", ListView.class);
    customersListViewRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onCustomerClicked(p0, p1, p2);
      }
    });
    target.noAudienceLayout = Utils.findRequiredView(source, R.id.noAudienceLayout, "field 'noAudienceLayout'");
    view = Utils.findRequiredView(source, R.id.addCustomer, "field 'addCustomerButton' and method 'addCustomer'");
    target.addCustomerButton = view;
    addCustomerButtonRef = view;
    // A debouncing listener collapses rapid repeated taps into a single addCustomer call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCustomer();
      }
    });
    target.allCustomersText = Utils.findRequiredView(source, R.id.allCustomers, "field 'allCustomersText'");
    view = Utils.findRequiredView(source, R.id.cohortsSpinner, "field 'cohortsSpinner' and method 'onCohortSpinnerItemSelected'");
    target.cohortsSpinner = Utils.castView(view, R.id.cohortsSpinner, "field 'cohortsSpinner'", AppCompatSpinner.class);
    cohortsSpinnerRef = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onCohortSpinnerItemSelected();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.audienceCountLink = Utils.findRequiredViewAsType(source, R.id.audienceCountLink, "field 'audienceCountLink'", TextView.class);
    target.listTopBar = Utils.findRequiredView(source, R.id.listTopBar, "field 'listTopBar'");
    target.topBarActionLayout = Utils.findRequiredViewAsType(source, R.id.topBarActionLayout, "field 'topBarActionLayout'", SelectorFrameLayout.class);
    // This view is only looked up to attach a handler; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.sendPromo, "method 'sendPromo'");
    sendPromoRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPromo();
      }
    });
    // A second view routes to the same sendPromo handler, so both buttons act the same.
    view = Utils.findRequiredView(source, R.id.managePrintedOffersButton, "method 'sendPromo'");
    managePrintedOffersButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPromo();
      }
    });
    view = Utils.findRequiredView(source, R.id.sendPromoDisabled, "method 'onSendPromoDisabledClick'");
    sendPromoDisabledRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendPromoDisabledClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of dereferencing the nulled reference fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentLayout = null;
    target.progressBar = null;
    target.errorView = null;
    target.customersListView = null;
    target.noAudienceLayout = null;
    target.addCustomerButton = null;
    target.allCustomersText = null;
    target.cohortsSpinner = null;
    target.audienceCountLink = null;
    target.listTopBar = null;
    target.topBarActionLayout = null;

    ((AdapterView<?>)customersListViewRef).setOnItemClickListener(null);
    customersListViewRef = null;
    addCustomerButtonRef.setOnClickListener(null);
    addCustomerButtonRef = null;
    ((AdapterView<?>)cohortsSpinnerRef).setOnItemSelectedListener(null);
    cohortsSpinnerRef = null;
    sendPromoRef.setOnClickListener(null);
    sendPromoRef = null;
    managePrintedOffersButtonRef.setOnClickListener(null);
    managePrintedOffersButtonRef = null;
    sendPromoDisabledRef.setOnClickListener(null);
    sendPromoDisabledRef = null;

    // Clearing target last marks this binding as spent for the check at the top.
    this.target = null;
  }
}
