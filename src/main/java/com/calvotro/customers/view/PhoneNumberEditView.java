/*
 * Wraps one phone-number text field in an inflated layout, converting between the field and a
 * PhoneNumber while reporting every edit and removal to a DataChangedListener. setPhoneNumber
 * fills the field and remembers the id, getPhoneNumber rebuilds a PhoneNumber from the trimmed
 * text plus that id, and setRemovable decides whether the field offers a remove action that
 * detaches this view from its parent.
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
import com.calvotro.sdk.v1.customer.PhoneNumber;

public class PhoneNumberEditView extends RelativeLayout {
    @BindView(R.id.customerProfilePhoneEdit)
    EditText phoneEdit;

    private DataChangedListener listener;
    /**
     * Id of the loaded phone number; it stays null until setPhoneNumber receives a non-null value,
     * and getPhoneNumber passes it back so the edited number keeps its identity.
     */
    private String id;

    public PhoneNumberEditView(Context context, DataChangedListener listener) {
        super(context);
        init(context, listener);
    }

    public PhoneNumberEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneNumberEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, DataChangedListener listener) {
        inflate(context, R.layout.customer_phone_view, this);
        ButterKnife.bind(this);
        this.listener = listener;
    }
    @OnTextChanged(R.id.customerProfilePhoneEdit)
    void onTextChanged() {
        // Runs on each text change, including the one caused by setText in setPhoneNumber, so
        // loading data also notifies the listener.
        listener.notifyOnDataChanged();
    }

    public void setRemovable(boolean removable) {
        if (!removable) {
            EditTextUtil.setNotRemovable(phoneEdit);
        } else {
            EditTextUtil.setRemovable(phoneEdit, new EditTextUtil.OnRemoveClickedListener() {
                @Override
                public void onRemoveClicked(EditText view) {
                    ((ViewGroup)getParent()).removeView(PhoneNumberEditView.this);

                    // Notifying after removeView lets the listener see the parent already without
                    // this view.
                    listener.notifyOnDataChanged();
                }
            });
        }
    }

    public PhoneNumber getPhoneNumber() {
        return new PhoneNumber.Builder()
                .phoneNumber(phoneEdit.getText().toString().trim())
                .id(id)
                .build();
    }

    public void setPhoneNumber(@Nullable PhoneNumber phoneNumber) {
        if (phoneNumber != null) {
            phoneEdit.setText(phoneNumber.getPhoneNumber());
            this.id = phoneNumber.getId();
        }
    }
}
