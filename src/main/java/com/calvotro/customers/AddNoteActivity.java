/*
 * Lets the user edit a customer's note and saves it to the server as part of the customer's
 * metadata. onCreate reads the customer id and metadata from the launching intent, fills the text
 * field and picks a title. onSaveClicked locks the controls, sets busy and posts the metadata. The
 * callback then either returns the updated metadata to the caller with RESULT_OK or, through
 * onFailure, unlocks the controls and shows a toast.
 */
package com.calvotro.customers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.calvotro.common.http.Callback;
import com.calvotro.common.http.HttpRequestTask;
import com.calvotro.customers.util.EditTextUtil;
import com.calvotro.sdk.internal.util.Strings;
import com.calvotro.sdk.v3.customers.CustomerMetadata;

/**
 * Allows editing of a customer note.
 */
public class AddNoteActivity extends CommonCustomersActivity {
  public static final int ADD_NOTE_REQUEST_CODE = 1;

  @BindView(R.id.note)
  EditText note;

  @BindView(R.id.cancel)
  Button cancelButton;
  @BindView(R.id.save)
  Button saveButton;

  private String customerId;
  private CustomerMetadata metadata;
  /**
   * True from the moment save is pressed until the request's callback runs; while it is true,
   * finish does nothing, so cancel or back cannot close the screen mid-request.
   */
  private boolean busy;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.add_note_activity);
    ButterKnife.bind(this);

    customerId = getIntent().getStringExtra("com.calvotro.intent.extra.CUSTOMER_ID");
    metadata = getIntent().getParcelableExtra("com.calvotro.intent.extra.CUSTOMER_METADATA");
    // Without the extra, a fresh metadata object is made so that hasNote and setNote always have
    // an object to work on.
    if (metadata == null) {
      metadata = new CustomerMetadata();
    }

    String text = metadata.hasNote() ? metadata.getNote() : "";
    note.setText(text);

    // A null or empty note gives the add title; any existing text gives the edit title.
    int title = Strings.isNullOrEmpty(text) ? R.string.add_note_title : R.string.edit_note_title;
    setTitle(title);
  }

  @Override
  public void finish() {
    if (!busy) {
      super.finish();
      overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
  }

  @Override
  public boolean isNavigationEnabled(@Nullable Bundle savedInstanceState) {
    return false;
  }

  @SuppressWarnings("unused")
  @OnTextChanged(R.id.note)
  void onNoteTextChanged(int start, int before, int count) {
    // Empty text makes the field not removable and any text makes it removable, re-checked on
    // every change.
    if (note.length() == 0) {
      EditTextUtil.setNotRemovable(note);
    }
    else {
      EditTextUtil.setRemovable(note);
    }
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.cancel)
  void onCancelClicked() {
    finish();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.save)
  void onSaveClicked() {
    String text = note.getText().toString();
    // Controls are disabled before the request starts so a second tap cannot send a duplicate POST
    // while the first is pending.
    cancelButton.setEnabled(false);
    note.setEnabled(false);
    saveButton.setEnabled(false);
    busy = true;

    // The note goes into the same metadata object that is posted and, on success, handed back to
    // the caller.
    metadata.setNote(text);
    String path = "/v3/merchants/current/customers/" + customerId + "/metadata";
    Callback<Void> c = new Callback<Void>() {
      @Override
      public void onSuccess(Void result) {
        // busy must be cleared before finish is called, otherwise finish would skip closing the
        // screen.
        busy = false;
        Intent intent = new Intent();
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", metadata);
        setResult(RESULT_OK, intent);
        finish();
      }

      @Override
      public void onFailure(int statusCode, String body) {
        // HTTP errors and transport errors both fall through to the same reset, which leaves the
        // typed text in place for a retry.
        AddNoteActivity.this.onFailure();
      }

      @Override
      public void onTransportError(Throwable cause, Context context) {
        AddNoteActivity.this.onFailure();
      }
    };
    HttpRequestTask.newPostRequest(this, path, metadata, getEmployee().getId(), c).execute();
  }

  private void onFailure() {
    busy = false;
    cancelButton.setEnabled(true);
    note.setEnabled(true);
    saveButton.setEnabled(true);
    Toast.makeText(this, R.string.problem_updating_note, Toast.LENGTH_SHORT).show();
  }
}
