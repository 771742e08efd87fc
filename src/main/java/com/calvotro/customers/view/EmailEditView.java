/*
 * A single editable email-address row that reports each edit to a DataChangedListener. setEmail
 * fills the field and keeps the address id. getEmail builds an EmailAddress from the trimmed text
 * with that id. setRemovable decides, through EditTextUtil, whether the field offers removal. Only
 * the constructor that takes a listener inflates and binds the layout.
 */
package com.calvotro.customers.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.calvotro.customers.DataChangedListener;
import com.calvotro.customers.R;
import com.calvotro.customers.util.EditTextUtil;
import com.calvotro.sdk.v1.customer.EmailAddress;

public class EmailEditView extends RelativeLayout {
  @BindView(R.id.customerProfileEmailEdit)
  EditText emailEdit;
  private DataChangedListener listener;
  /**
   * Id from the last non-null setEmail, and null for a new row.
   */
  private String id;

  public EmailEditView(Context context, DataChangedListener listener) {
    super(context);
    init(context, listener);
  }

  public EmailEditView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmailEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void init(Context context, DataChangedListener listener) {
    inflate(context, R.layout.customer_email_view, this);
    ButterKnife.bind(this);
    this.listener = listener;
  }

  @OnTextChanged({
      R.id.customerProfileEmailEdit
  })
  void onTextChanged() {
    listener.notifyOnDataChanged();
  }

  public void setRemovable(boolean removable) {
    if (!removable) {
      EditTextUtil.setNotRemovable(emailEdit);
    } else {
      EditTextUtil.setRemovable(emailEdit, new EditTextUtil.OnRemoveClickedListener() {
        @Override
        public void onRemoveClicked(EditText editText) {
          ((ViewGroup) getParent()).removeView(EmailEditView.this);
          listener.notifyOnDataChanged();
        }
      });
    }
  }

  public EmailAddress getEmail() {
    // Trimming turns input of only spaces into an empty address.
    return new EmailAddress.Builder().emailAddress(emailEdit.getText().toString().trim()).id(id)
        .build();
  }

  public void setEmail(@Nullable EmailAddress email) {
    // A null email leaves both the field and the id unchanged.
    if (email != null) {
      emailEdit.setText(email.getEmailAddress());
      id = email.getId();
    }
  }
}
