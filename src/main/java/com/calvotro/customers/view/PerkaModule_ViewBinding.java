/*
 * Binds PerkaModule's seventeen child-view fields from a source view by resource id, and clears
 * them on unbind. Plain View fields use findRequiredView, while ImageView, TextView and
 * ProgressBar fields use the typed lookup, which also checks the class. The target reference
 * doubles as the bound flag: unbind sets it to null, and a second unbind throws.
 */
package com.calvotro.customers.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

public class PerkaModule_ViewBinding<T extends PerkaModule> implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  protected T target;

  /**
   * Annotated for the UI thread. It assigns directly to the target's package-private fields, so it
   * must stay in the same package as PerkaModule.
   */
  @UiThread
  public PerkaModule_ViewBinding(T target, View source) {
    this.target = target;

    // The string argument names the field for the lookup's failure message.
    target.perksAvailableLayout =
        Utils.findRequiredView(source, R.id.perksAvailableLayout, "field 'perksAvailableLayout'");
    target.perksAvailable = Utils.findRequiredViewAsType(source, R.id.perksAvailable, "field 'perksAvailable'", TextView.class);
    target.perksAvailableText = Utils.findRequiredViewAsType(source, R.id.perksAvailableText, "field 'perksAvailableText'", TextView.class);
    // Layout containers are bound as plain Views, since PerkaModule only changes their visibility.
    target.lifetimePointsLayout = Utils.findRequiredView(source, R.id.lifetimePointsLayout, "field 'lifetimePointsLayout'");
    target.lifetimePoints = Utils.findRequiredViewAsType(source, R.id.lifetimePoints, "field 'lifetimePoints'", TextView.class);
    target.points = Utils.findRequiredViewAsType(source, R.id.points, "field 'points'", TextView.class);
    target.perksRedeemedLayout = Utils.findRequiredView(source, R.id.perksRedeemedLayout, "field 'perksRedeemedLayout'");
    target.perksRedeemed = Utils.findRequiredViewAsType(source, R.id.perksRedeemed, "field 'perksRedeemed'", TextView.class);
    target.perksRedeemedText = Utils.findRequiredViewAsType(source, R.id.perksRedeemedText, "field 'perksRedeemedText'", TextView.class);
    target.feedbackLayout = Utils.findRequiredView(source, R.id.feedbackLayout, "field 'feedbackLayout'");
    target.feedbackMood = Utils.findRequiredViewAsType(source, R.id.feedbackMood, "field 'feedbackMood'", ImageView.class);
    target.feedbackTimestamp = Utils.findRequiredViewAsType(source, R.id.feedbackTimestamp, "field 'feedbackTimestamp'", TextView.class);
    target.tierLayout = Utils.findRequiredView(source, R.id.tierLayout, "field 'tierLayout'");
    target.tier = Utils.findRequiredViewAsType(source, R.id.tier, "field 'tier'", ImageView.class);
    // tierProgress must be a ProgressBar, since PerkaModule sets its max, progress and drawable
    // tint.
    target.tierProgress = Utils.findRequiredViewAsType(source, R.id.tierProgress, "field 'tierProgress'", ProgressBar.class);
    target.tierPrimaryInformation = Utils.findRequiredViewAsType(source, R.id.tierPrimaryInformation, "field 'tierPrimaryInformation'", TextView.class);
    target.tierSecondaryInformation = Utils.findRequiredViewAsType(source, R.id.tierSecondaryInformation, "field 'tierSecondaryInformation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting every field to null releases the child views, and PerkaModule must not use them
    // after this.
    target.perksAvailableLayout = null;
    target.perksAvailable = null;
    target.perksAvailableText = null;
    target.lifetimePointsLayout = null;
    target.lifetimePoints = null;
    target.points = null;
    target.perksRedeemedLayout = null;
    target.perksRedeemed = null;
    target.perksRedeemedText = null;
    target.feedbackLayout = null;
    target.feedbackMood = null;
    target.feedbackTimestamp = null;
    target.tierLayout = null;
    target.tier = null;
    target.tierProgress = null;
    target.tierPrimaryInformation = null;
    target.tierSecondaryInformation = null;

    // Clearing target last marks this binding as used up.
    this.target = null;
  }
}
