/*
 * Binds views from a dialog's inflated layout onto the fields of a PromosDialog subclass, routes
 * three button clicks to its handler methods, and undoes this on unbind. The constructor must run
 * after the layout exists, because every lookup is required and fails when the ID is missing. It
 * also copies three string resources into the target. unbind clears the target's fields and the
 * listeners, then sets target to null, so a second call throws.
 */
package com.calvotro.customers.dialog;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

public class PromosDialog_ViewBinding<T extends PromosDialog> implements Unbinder {
  protected T target;

  private View promosButtonView;

  private View signInAsAdminView;

  /**
   * Kept only so unbind can detach its listener, since the target has no field for the close view.
   */
  private View closeView;

  @UiThread
  public PromosDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    Resources res = source.getResources();

    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.headingContentStub = Utils.findRequiredViewAsType(source, R.id.heading_content, "field 'headingContentStub'", ViewStub.class);
    target.promosLegal = Utils.findRequiredViewAsType(source, R.id.promos_legal, "field 'promosLegal'", TextView.class);
    // The promos button is both a field and a click source, so the same view is stored on the
    // target and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.promos_button, "field 'promosButton' and method 'onClickPromos'");
    target.promosButton = view;
    promosButtonView = view;
    // DebouncingOnClickListener filters clicks that land in quick succession, so a rapid double
    // tap does not call onClickPromos twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPromos();
      }
    });
    target.promosButtonText = Utils.findRequiredViewAsType(source, R.id.promos_button_text, "field 'promosButtonText'", TextView.class);
    target.installProgress = Utils.findRequiredView(source, R.id.promos_progress, "field 'installProgress'");
    view = Utils.findRequiredView(source, R.id.promos_sign_in_as_admin, "field 'signInAsAdmin' and method 'onSignInAsAdminClicked'");
    target.signInAsAdmin = view;
    signInAsAdminView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInAsAdminClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });

    // These strings are resolved once at bind time and stored as plain values on the target.
    target.terms = res.getString(R.string.promos_terms);
    target.eula = res.getString(R.string.end_user_license_agreement);
    target.privacyPolicy = res.getString(R.string.privacy_policy);
  }

  @CallSuper
  @Override
  public void unbind() {
    // Read into a local so that the null check and the clearing use one reference; once this
    // finishes, the binding cannot be reused.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.headingContentStub = null;
    target.promosLegal = null;
    target.promosButton = null;
    target.promosButtonText = null;
    target.installProgress = null;
    target.signInAsAdmin = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // anonymous classes that capture target.
    promosButtonView.setOnClickListener(null);
    promosButtonView = null;
    signInAsAdminView.setOnClickListener(null);
    signInAsAdminView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
