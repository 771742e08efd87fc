/*
 * Shows a numeric keypad above a row of PIN slots. It keeps the typed digits in mCurrentValue and
 * tells listeners when the PIN reaches full length or loses a digit. onCreateView inflates the
 * layout, builds one slot per allowed digit, then calls the overridable onViewCreated(View).
 * onActivityCreated then finds the keys, wires them to the two click listeners and paints the
 * slots. Each digit change goes through fillDots, which repaints the slots and fires the
 * completion callback, and evaluateBackButtonVisibility then updates the back key.
 */
package com.calvotro.common.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.common.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PinFragment extends Fragment {
  private static final String TAG = PinFragment.class.getSimpleName();

  /**
   * Bullet glyph built once and shared by all instances. It fills every empty slot, and also stays
   * in filled slots while numbers are hidden.
   */
  private static final Spanned mBullet = Html.fromHtml("&#9679;");
  private TextView mErrorText;
  private int mEnabledColor;
  private int mDisabledColor;
  private String mCurrentValue = "";

  private Button b0;
  private Button b1;
  private Button b2;
  private Button b3;
  private Button b4;
  private Button b5;
  private Button b6;
  private Button b7;
  private Button b8;
  private Button b9;
  private View bBack;

  private List<TextView> mPinTextViewList = new ArrayList<TextView>();
  /**
   * Sets both how many slots addValueTextViews builds and the cap on typed digits, so setMaxLength
   * must be called before the view is created for the two to agree.
   */
  private int mMaxLength = DEFAULT_MAX_PIN_DIGITS;

  public static final int DEFAULT_MAX_PIN_DIGITS = 6;
  private boolean mShowNumbers;
  private OnPinEntryListener mOnPinEntryListener;
  private OnPinBackspaceListener mOnPinBackspaceListener;

  /**
   * Callback interface to receive a pin entry event.
   */
  public interface OnPinEntryListener {

    /**
     * The PIN entry has been completed.
     *
     * @param pin The entered PIN.
     */
    void onPinEntered(String pin);
  }

  /**
   * Callback interface to receive a pin backspace event.
   */
  public interface OnPinBackspaceListener {

    /**
     * Text was removed from the pin field.
     */
    void onPinBackspaced();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.pin_dialog_fragment, container, false);
    v.setTag(TAG);
    addValueTextViews(v);
    // Runs after the slots exist but before onActivityCreated finds the keys, so an override can
    // call setShowNumbers before the first repaint.
    onViewCreated(v);

    return v;
  }

  /**
   * Resets digits to hidden; a subclass that wants them visible overrides this and calls
   * setShowNumbers.
   */
  public void onViewCreated(View view) {
    mShowNumbers = false;
  }

  private View.OnClickListener keyboardAmountListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Appends the pressed key's own label, so each digit button's text must be its digit.
      // Presses past mMaxLength are dropped, so with 6 slots the sixth press fires completion once
      // and a seventh does nothing.
      if (mCurrentValue.length() < mMaxLength) {
        mCurrentValue = mCurrentValue + ((TextView) v).getText().toString();
        fillDots(mCurrentValue);
      }
      evaluateBackButtonVisibility();
    }
  };

  private View.OnClickListener keyboardDeleteListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // An empty PIN does nothing here; otherwise the last digit is dropped, the slots are
      // repainted, and only then is the backspace listener told.
      if (!mCurrentValue.equals("")) {
        mCurrentValue = mCurrentValue.substring(0, mCurrentValue.length() - 1);
        fillDots(mCurrentValue);
        onPinBackspaced();
      }
      evaluateBackButtonVisibility();
    }
  };

  private void evaluateBackButtonVisibility() {
    if (mCurrentValue.length() > 0) {
      bBack.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the key's space, so the keypad layout does not shift.
      bBack.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    View view = getView();

    mErrorText = (TextView) view.findViewById(R.id.errorText);

    // Colors for Enable/Disable indicated by Bullet character
    mDisabledColor = getResources().getColor(R.color.gray_30);
    mEnabledColor = getResources().getColor(R.color.gray_70);

    b1 = (Button) view.findViewById(R.id.button1);
    b2 = (Button) view.findViewById(R.id.button2);
    b3 = (Button) view.findViewById(R.id.button3);
    b4 = (Button) view.findViewById(R.id.button4);
    b5 = (Button) view.findViewById(R.id.button5);
    b6 = (Button) view.findViewById(R.id.button6);
    b7 = (Button) view.findViewById(R.id.button7);
    b8 = (Button) view.findViewById(R.id.button8);
    b9 = (Button) view.findViewById(R.id.button9);
    b0 = (Button) view.findViewById(R.id.button0);
    bBack = view.findViewById(R.id.buttonBack);

    // All ten digit keys share one listener, which reads the text of whichever key was pressed.
    Button buttons[] = {b1, b2, b3, b4, b5, b6, b7, b8, b9, b0};
    for (Button b : buttons) {
      b.setOnClickListener(keyboardAmountListener);
    }

    bBack.setOnClickListener(keyboardDeleteListener);

    evaluateBackButtonVisibility();

    // Paints every slot as empty using the colors loaded above and resets mCurrentValue to empty.
    fillDots("");
  }

  /**
   * This method controls which characters and color will be shown in the field, based on the
   * current PIN that is passed in.
   *
   * @param pin
   */
  private void fillDots(String pin) {
    mCurrentValue = pin;

    int pinLength;
    // The filled count is capped at the slot count. For example, 6 slots and pin "1234" give
    // pinLength 4, so slots 0 to 3 get the enabled color and slots 4 and 5 get the bullet in the
    // disabled color.
    if (pin.length() > 0) {
      // Show the number of digits specified by the value passed in
      if (pin.length() > mPinTextViewList.size()) {
        pinLength = mPinTextViewList.size();
      } else {
        pinLength = pin.length();
      }
    } else {
      pinLength = 0;
    }

    for (int i = 0; i < mPinTextViewList.size(); i++) {
      TextView textView = mPinTextViewList.get(i);
      if (i < pinLength) {
        // With numbers hidden the slot keeps the bullet text it already has, and only its color
        // changes.
        if (mShowNumbers) {
          textView.setText("" + pin.charAt(i));
        }
        textView.setTextColor(mEnabledColor);
      } else {
        textView.setText(mBullet);
        textView.setTextColor(mDisabledColor);
      }
    }

    // Fires only when the capped length equals mMaxLength. setMaxLength rejects values below 1, so
    // repainting with an empty PIN never fires it.
    if  (pinLength == mMaxLength) {
      onPinEntered(mCurrentValue);
    }
  }

  private void addValueTextViews(View v) {
    LinearLayout textViewContainer = (LinearLayout) v.findViewById(R.id.textViewContainer);
    // Removing the old slots from both the container and the list keeps a rebuild from stacking a
    // second set of slots.
    textViewContainer.removeAllViews();

    mPinTextViewList.clear();

    //If Pin previously existed, clear it
    mCurrentValue = "";

    // One text view per PIN digit
    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    for (int i = 0; i < mMaxLength; i++) {
      TextView tv = (TextView) layoutInflater.inflate(R.layout.pin_dialog_text_view,
          textViewContainer, false);
      if (!mShowNumbers) {
        // Set the initial state to be the dot
        tv.setText(mBullet);
        tv.setTextColor(mDisabledColor);
      }

      textViewContainer.addView(tv);
      mPinTextViewList.add(tv);
    }
  }

  /**
   * Empties the stored PIN and repaints all slots as empty, without calling the backspace
   * listener.
   */
  public void clearPin() {
    fillDots("");
  }

  public void setOnPinEntryListener(OnPinEntryListener onPinEntryListener) {
    mOnPinEntryListener = onPinEntryListener;
  }

  public void setOnPinBackspaceListener(OnPinBackspaceListener onPinBackspaceListener) {
    mOnPinBackspaceListener = onPinBackspaceListener;
  }

  /**
   * Requires onActivityCreated to have run, since that is where mErrorText is looked up; the same
   * holds for the overload and clearError.
   */
  public void showError(int errorStringResourceId) {
    mErrorText.setVisibility(TextView.VISIBLE);
    mErrorText.setText(errorStringResourceId);
  }

  public void showError(int errorStringResourceId, Object... formatArgs) {
    mErrorText.setVisibility(TextView.VISIBLE);
    mErrorText.setText(getResources().getString(errorStringResourceId, formatArgs));
  }

  public void clearError() {
    mErrorText.setVisibility(TextView.INVISIBLE);
  }

  /**
   * Values of 0 or less are ignored and the previous length is kept.
   */
  public void setMaxLength(int maxLength) {
    if (maxLength > 0) {
      mMaxLength = maxLength;
    }
  }

  protected void onPinEntered(String currentValue) {
    if (mOnPinEntryListener != null) {
      mOnPinEntryListener.onPinEntered(currentValue);
    }
  }

  protected void onPinBackspaced() {
    if (mOnPinBackspaceListener != null) {
      mOnPinBackspaceListener.onPinBackspaced();
    }
  }

  /**
   * Hides the customTitle view. It searches the given view, or the activity when view is null, and
   * does nothing if no such view is found.
   */
  protected void showDialogTitle(String title, View view) {
    // Hide top title
    TextView titleTextView = null;
    if (view != null) {
      titleTextView = (TextView) view.findViewById(R.id.customTitle);
    } else {
      titleTextView = (TextView) getActivity().findViewById(R.id.customTitle);
    }
    if (titleTextView != null) {
      titleTextView.setVisibility(View.GONE);
    }
  }

  protected void setShowNumbers() {
    mShowNumbers = true;
  }
}
