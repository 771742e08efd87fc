/*
 * Provides an abstract on-screen keypad for entering a PIN of fixed length. onCreateView inflates
 * the layout and builds one dot view per allowed digit; onActivityCreated then wires the ten digit
 * buttons and the back button. Each press edits mCurrentValue and calls fillDots, which recolours
 * the dots and calls onPinEntered once the entry reaches mMaxLength. Subclasses override that hook
 * or rely on the listener it forwards to. setMaxLength changes the row only when called before the
 * view is created, because the dots are built once in onCreateView.
 */
package com.calvotro.common.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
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

@Deprecated
public abstract class PinDialogFragment extends DialogFragment
{
    private static final String TAG = PinDialogFragment.class.getSimpleName();
    public static final int DEFAULT_MAX_PIN_DIGITS = 6;
    private int mGrayColor;
    private int mGreenColor;
    /**
     * Never longer than mMaxLength, because the digit listener refuses input at that length.
     */
    private String mCurrentValue = "";
    private List<TextView> mPinTextViewList = new ArrayList<>();
    private OnPinEntryListener mOnPinEntryListener;
    private OnPinBackspaceListener mOnPinBackspaceListener;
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

    public interface OnPinEntryListener {
        void onPinEntered(String pin);
    }

    public interface OnPinBackspaceListener {
        void onPinBackspaced();
    }

    /**
     * Hides the custom title view, searching the given view or, when that is null, the activity's
     * layout; the title text itself is not used here.
     */
    protected void showDialogTitle(String title, View v)
    {
        TextView customTitle;
        if (v != null)
            customTitle = (TextView)v.findViewById(R.id.customTitle);
        else
            customTitle = (TextView)getActivity().findViewById(R.id.customTitle);
        if (customTitle != null)
            customTitle.setVisibility(View.GONE);
    }

    private static final Spanned mBullet = Html.fromHtml("&#9679;");
    private TextView mErrorText;
    private boolean mShowNumbers;
    /**
     * Sets both the number of dot views and the length that completes entry.
     */
    private int mMaxLength = DEFAULT_MAX_PIN_DIGITS;

    /**
     * Appends the pressed button's label. Example with the default of 6: after "12345", pressing 7
     * gives "123457" and fillDots reports it. Further presses are then ignored until a backspace
     * or clearPin.
     */
    private View.OnClickListener keyboardAmountListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (mCurrentValue.length() < mMaxLength)
            {
                mCurrentValue += ((TextView)v).getText().toString();
                fillDots(mCurrentValue);
            }
            evaluateBackButtonVisibility();
        }
    };

    /**
     * Removes the last digit and calls onPinBackspaced only when something was removed; on an
     * empty entry nothing changes.
     */
    private Button.OnClickListener keyboardDeleteListener = new Button.OnClickListener()
    {
        public void onClick(View viewParam)
        {
            if (!mCurrentValue.equals("")) {
                mCurrentValue = mCurrentValue.substring(0, mCurrentValue.length() - 1);
                fillDots(mCurrentValue);
                onPinBackspaced();
            }
            evaluateBackButtonVisibility();
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the back key's space in the layout, so the keypad does not
     * shift while the entry is empty.
     */
    private void evaluateBackButtonVisibility()
    {
        if (mCurrentValue.length() > 0) {
            bBack.setVisibility(View.VISIBLE);
        } else {
            bBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The dialog is not cancelable, so it closes only from code, for example a subclass calling
     * dismiss().
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.DialogTheme;
        setCancelable(false);
        setStyle(style, theme);
    }

    /**
     * Final, so every subclass gets the same dot row. Subclasses hook in through the one-argument
     * onViewCreated called here, which is separate from the framework's two-argument callback.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;
        v = inflater.inflate(R.layout.pin_dialog_fragment, container, false);
        v.setTag(TAG);
        addValueTextViews(v);
        onViewCreated(v);
        return v;
    }

    /**
     * Resets mShowNumbers during view creation, so setShowNumbers only takes effect when called
     * after this runs, for example after super.onViewCreated in a subclass.
     */
    public void onViewCreated(View v)
    {
        this.mShowNumbers = false;
    }

    public void setTitle(String title) {
        Dialog d = getDialog();
        if (d != null)
            d.setTitle(title);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        this.mErrorText = ((TextView)v.findViewById(R.id.errorText));
        this.mGrayColor = getResources().getColor(R.color.lightGray2);
        this.mGreenColor = getResources().getColor(R.color.station_green);
        b1 = (Button)v.findViewById(R.id.button1);
        b2 = (Button)v.findViewById(R.id.button2);
        b3 = (Button)v.findViewById(R.id.button3);
        b4 = (Button)v.findViewById(R.id.button4);
        b5 = (Button)v.findViewById(R.id.button5);
        b6 = (Button)v.findViewById(R.id.button6);
        b7 = (Button)v.findViewById(R.id.button7);
        b8 = (Button)v.findViewById(R.id.button8);
        b9 = (Button)v.findViewById(R.id.button9);
        b0 = (Button)v.findViewById(R.id.button0);
        bBack = v.findViewById(R.id.buttonBack);
        Button[] buttons = {b1,b2,b3,b4,b5,b6,b7,b8,b9, b0};
        for (Button b : buttons) {
            b.setOnClickListener(this.keyboardAmountListener);
        }
        this.bBack.setOnClickListener(this.keyboardDeleteListener);

        evaluateBackButtonVisibility();

        // The dots were built in onCreateView before the colours were loaded; this call repaints
        // all of them with the loaded gray.
        fillDots("");
    }

    /**
     * Paints the first pin.length() slots green, capped at the number of slots, and resets the
     * rest to gray bullets; digits are written only when mShowNumbers is set. Completion compares
     * that capped length with mMaxLength, so clearPin with an empty string never triggers it.
     */
    private void fillDots(String pin) {
        this.mCurrentValue = pin;
        int pinLength;

        if (pin.length() > this.mPinTextViewList.size())
            pinLength = this.mPinTextViewList.size();
        else {
            pinLength = pin.length();
        }
        for (int i = 0; i < this.mPinTextViewList.size(); i++) {
            TextView textView = this.mPinTextViewList.get(i);
            if (i < pinLength) {
                if (this.mShowNumbers) {
                    textView.setText("" + pin.charAt(i));
                }
                textView.setTextColor(this.mGreenColor);
            } else {
                textView.setText(mBullet);
                textView.setTextColor(this.mGrayColor);
            }
        }
        if (pinLength == this.mMaxLength)
            onPinEntered(this.mCurrentValue);
    }

    private void addValueTextViews(View v)
    {
        LinearLayout textViewContainer = (LinearLayout) v.findViewById(R.id.textViewContainer);
        textViewContainer.removeAllViews();
        this.mPinTextViewList.clear();
        this.mCurrentValue = "";
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < this.mMaxLength; i++) {
            TextView tv = (TextView)layoutInflater.inflate(R.layout.pin_dialog_text_view, textViewContainer, false);
            if (!this.mShowNumbers) {
                tv.setText(mBullet);
                tv.setTextColor(this.mGrayColor);
            }
            textViewContainer.addView(tv);
            this.mPinTextViewList.add(tv);
        }
    }

    public void clearPin() {
        fillDots("");
    }

    public void setOnPinEntryListener(OnPinEntryListener onPinEntryListener)
    {
        this.mOnPinEntryListener = onPinEntryListener;
    }

    public void setOnPinBackspaceListener(OnPinBackspaceListener onPinBackspaceListener) {
        this.mOnPinBackspaceListener = onPinBackspaceListener;
    }

    /**
     * Uses mErrorText found in onActivityCreated, so it works only once the view is set up.
     */
    public void showError(int errorStringResourceId) {
        this.mErrorText.setVisibility(View.VISIBLE);
        this.mErrorText.setText(errorStringResourceId);
    }

    public void showError(int errorStringResourceId, Object... args) {
        this.mErrorText.setVisibility(View.VISIBLE);
        this.mErrorText.setText(getResources().getString(errorStringResourceId, args));
    }

    /**
     * INVISIBLE keeps the error line's space, so the layout does not move.
     */
    public void clearError() {
        this.mErrorText.setVisibility(View.INVISIBLE);
    }

    /**
     * Zero or negative lengths are ignored, and the previous value is kept.
     */
    public void setMaxLength(int maxLength)
    {
        if (maxLength > 0)
            this.mMaxLength = maxLength;
    }

    protected void onPinEntered(String pin)
    {
        if (this.mOnPinEntryListener != null)
            this.mOnPinEntryListener.onPinEntered(pin);
    }

    protected void onPinBackspaced() {
        if (this.mOnPinBackspaceListener != null)
            this.mOnPinBackspaceListener.onPinBackspaced();
    }

    protected void setShowNumbers() {
        this.mShowNumbers = true;
    }
}
