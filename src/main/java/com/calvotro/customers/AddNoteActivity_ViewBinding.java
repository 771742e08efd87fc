/*
 * Binds AddNoteActivity's view fields to the views in a layout and routes text changes and clicks
 * to its handler methods. The constructor finds each required view by id, casts it into the
 * target's field and attaches a listener. unbind undoes each step and drops the target, so it can
 * succeed only once.
 */
package com.calvotro.customers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class AddNoteActivity_ViewBinding<T extends AddNoteActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled at the end of unbind; null means the bindings were already
   * released.
   */
  protected T target;

  private View noteView;

  /**
   * Kept so that unbind can remove exactly this watcher from the note view.
   */
  private TextWatcher noteTextWatcher;

  private View cancelView;

  private View saveView;

  @UiThread
  public AddNoteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.note, "field 'note' and method 'onNoteTextChanged'");
    target.note = Utils.castView(view, R.id.note, "field 'note'", EditText.class);
    noteView = view;
    // Only onTextChanged forwards to the activity, passing start, before and count but not the
    // text itself; the other two callbacks are empty.
    noteTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNoteTextChanged(p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(noteTextWatcher);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancelButton' and method 'onCancelClicked'");
    target.cancelButton = Utils.castView(view, R.id.cancel, "field 'cancelButton'", Button.class);
    cancelView = view;
    // The debouncing listener drops rapid repeat taps so onCancelClicked is not triggered twice in
    // a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSaveClicked'");
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.note = null;
    target.cancelButton = null;
    target.saveButton = null;

    ((TextView) noteView).removeTextChangedListener(noteTextWatcher);
    noteTextWatcher = null;
    noteView = null;
    // Clearing the listeners releases the anonymous listeners that hold a reference to the
    // activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    this.target = null;
  }
}
