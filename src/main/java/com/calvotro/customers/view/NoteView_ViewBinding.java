/*
 * Binds NoteView's five child-view fields from a source view, and clears them again on unbind.
 */
package com.calvotro.customers.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

public class NoteView_ViewBinding<T extends NoteView> implements Unbinder {
  /**
   * Set to null by unbind. A null value is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public NoteView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in source. The typed variants also require the view's
    // class to match the field.
    target.noteView = Utils.findRequiredView(source, R.id.noteView, "field 'noteView'");
    target.noteFlag = Utils.findRequiredView(source, R.id.noteFlag, "field 'noteFlag'");
    target.note = Utils.findRequiredViewAsType(source, R.id.note, "field 'note'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.noteAction, "field 'action'",
        TextView.class);
    target.editIndicator = Utils.findRequiredViewAsType(source, R.id.noteEditIndicator,
        "field 'editIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noteView = null;
    target.noteFlag = null;
    target.note = null;
    target.action = null;
    target.editIndicator = null;

    this.target = null;
  }
}
