/*
 * A note display that switches between two states. The empty state shows an action label. The
 * filled state shows the note text, a flag, an edit indicator and a different background. setNote
 * drives all of these from one presence check and returns the view for chaining.
 */
package com.calvotro.customers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.customers.R;
import com.calvotro.sdk.internal.util.Strings;

public class NoteView extends LinearLayout {
  @BindView(R.id.noteView)
  View noteView;
  @BindView(R.id.noteFlag)
  View noteFlag;
  @BindView(R.id.note)
  TextView note;
  @BindView(R.id.noteAction)
  TextView action;
  @BindView(R.id.noteEditIndicator)
  ImageView editIndicator;

  public NoteView(Context context) {
    super(context);
    init(context);
  }

  public NoteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.note_view, this);

    ButterKnife.bind(this);
  }

  public NoteView setNote(String noteText) {
    note.setText(noteText);

    // Null and the empty string both count as no note, but a string of spaces counts as a note.
    final boolean notePresent = !Strings.isNullOrEmpty(noteText);

    // Without a note the action is shown,
    // with a note the edit indicator is shown
    action.setVisibility(notePresent ? View.GONE : View.VISIBLE);
    editIndicator.setVisibility(notePresent ? View.VISIBLE : View.GONE);

    // If there is a note present, it is displayed
    note.setVisibility(notePresent ? View.VISIBLE : View.GONE);

    noteFlag.setVisibility(notePresent ? View.VISIBLE : View.GONE);

    // The background drawable follows the same presence check as the visibilities above.
    noteView.setBackgroundResource(
        notePresent ? R.drawable.note_present_background : R.drawable.note_background);

    return this;
  }
}
