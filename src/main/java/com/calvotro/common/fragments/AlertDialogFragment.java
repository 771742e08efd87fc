/*
 * Wraps a platform AlertDialog in a DialogFragment whose whole setup lives in its arguments
 * Bundle. Builder writes each option under a string key, and create() hands that Bundle to
 * newInstance. onCreateDialog reads the same keys back to configure an AlertDialog.Builder, so the
 * dialog can be rebuilt from its arguments alone. Button clicks, list clicks and dismissal are
 * reported, with the dialog id and tag, to the hosting activity when it implements
 * AlertDialogFragmentListener. onStart can also hide the navigation bar, depending on what the
 * platform supports.
 */
package com.calvotro.common.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.calvotro.sdk.util.Platform;

public class AlertDialogFragment
        extends DialogFragment
{
    /**
     * Set in onAttach only when the activity implements the interface, and nulled in onDetach.
     * Every callback checks it for null, so a host without the interface gets no events, but the
     * dialog still dismisses.
     */
    private AlertDialogFragmentListener listener;

    public static interface AlertDialogFragmentListener
    {
        /**
         * which is the DialogInterface constant for the pressed button, because the positive,
         * negative and neutral buttons all share one click listener.
         */
        public abstract void onAlertDialogFragmentButtonClick(int dialogId, String tag, int which);

        /**
         * which is the zero-based index of the tapped entry in the items array.
         */
        public abstract void onAlertDialogFragmentListClick(int dialogId, String tag, int which);

        public abstract void onAlertDialogFragmentDismiss(int dialogId, String tag);
    }

    /**
     * Collects options into a Bundle. Each setter overwrites any earlier value for its key and
     * returns the builder for chaining; options never set leave their key absent, and
     * onCreateDialog skips absent keys.
     */
    public static final class Builder
    {
        private final Bundle config = new Bundle();

        /**
         * The dialog id is the only key every instance has, which is why the callbacks read it
         * without a containsKey check.
         */
        public Builder(int dialogId)
        {
            this.config.putInt("dialog_id", dialogId);
        }

        public Builder setTag(String tag)
        {
            this.config.putString("tag", tag);
            return this;
        }

        /**
         * The int and String forms use different keys, so both can be stored. onCreateDialog
         * applies the resource id first and the string second, so the string wins; the three
         * buttons follow the same order.
         */
        public Builder setTitle(int title)
        {
            this.config.putInt("title_id", title);
            return this;
        }

        public Builder setTitle(String title)
        {
            this.config.putString("title_string", title);
            return this;
        }

        public Builder setIcon(int iconResId)
        {
            this.config.putInt("icon_id", iconResId);
            return this;
        }

        /**
         * Unlike the title and buttons, the message string is applied before the message id, so
         * when both are set the resource id is the one shown.
         */
        public Builder setMessage(String message)
        {
            this.config.putString("message_string", message);
            return this;
        }

        public Builder setMessage(int message)
        {
            this.config.putInt("message_id", message);
            return this;
        }

        public Builder setPositiveButton(int textId)
        {
            this.config.putInt("positive_text_id", textId);
            return this;
        }

        public Builder setPositiveButton(String text)
        {
            this.config.putString("positive_text_string", text);
            return this;
        }

        public Builder setNegativeButton(int textId)
        {
            this.config.putInt("negative_text_id", textId);
            return this;
        }

        public Builder setNegativeButton(String text)
        {
            this.config.putString("negative_text_string", text);
            return this;
        }

        public Builder setNeutralButton(int textId)
        {
            this.config.putInt("neutral_text_id", textId);
            return this;
        }

        public Builder setNeutralButton(String text)
        {
            this.config.putString("neutral_text_string", text);
            return this;
        }

        /**
         * Items are wired to listClickListener, so a tap is reported through
         * onAlertDialogFragmentListClick rather than the button callback.
         */
        public Builder setItems(int itemsId)
        {
            this.config.putInt("items_id", itemsId);
            return this;
        }

        public Builder setHideNavBar(boolean hideNavBar)
        {
            this.config.putBoolean("hide_nav_bar", hideNavBar);
            return this;
        }

        /**
         * Without this key the builder and the fragment keep their defaults; with it,
         * onCreateDialog sets both to the same value.
         */
        public Builder setCancelable(boolean cancelable)
        {
            this.config.putBoolean("cancelable", cancelable);
            return this;
        }

        public AlertDialogFragment create()
        {
            return AlertDialogFragment.newInstance(this.config);
        }
    }

    /**
     * Public names for the argument keys. Builder and onCreateDialog use the literal strings
     * directly, so renaming a key here also requires changing those literals.
     */
    public static final class Config
    {
        private static final String DIALOG_ID = "dialog_id";
        public static final String TAG = "tag";
        public static final String TITLE_INT = "title_id";
        public static final String TITLE_STRING = "title_string";
        public static final String ICON_ID = "icon_id";
        public static final String MESSAGE_STRING = "message_string";
        public static final String MESSAGE_INT = "message_id";
        public static final String POSITIVE_TEXT_ID = "positive_text_id";
        public static final String POSITIVE_TEXT_STRING = "positive_text_string";
        public static final String NEGATIVE_TEXT_ID = "negative_text_id";
        public static final String NEGATIVE_TEXT_STRING = "negative_text_string";
        public static final String NEUTRAL_TEXT_ID = "neutral_text_id";
        public static final String NEUTRAL_TEXT_STRING = "neutral_text_string";
        public static final String ITEMS_ID = "items_id";
        public static final String HIDE_NAV_BAR = "hide_nav_bar";
        public static final String CANCELABLE = "cancelable";
    }

    private final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            AlertDialogFragment.this.onButtonClicked(which);
        }
    };

    private final DialogInterface.OnClickListener listClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            AlertDialogFragment.this.onListClicked(which);
        }
    };

    /**
     * Private, so instances come from Builder.create(), which always supplies a dialog_id.
     */
    private static final AlertDialogFragment newInstance(Bundle config)
    {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(config);
        return fragment;
    }

    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Only the activity is considered as a listener; a parent fragment implementing the
        // interface receives nothing.
        if ((activity instanceof AlertDialogFragmentListener))
            this.listener = ((AlertDialogFragmentListener)activity);
        else
            this.listener = null;
    }

    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Each option is applied only when its key exists. Where two keys feed the same builder
     * method, the later call replaces the earlier one. Example: setTitle(someResId) plus
     * setTitle("Hi") shows "Hi", but setMessage("Hi") plus setMessage(someResId) shows the
     * resource text.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey("icon_id"))
            builder.setIcon(args.getInt("icon_id"));
        if (args.containsKey("title_id"))
            builder.setTitle(args.getInt("title_id"));
        if (args.containsKey("title_string"))
            builder.setTitle(args.getString("title_string"));
        if (args.containsKey("message_string"))
            builder.setMessage(args.getString("message_string"));
        if (args.containsKey("message_id"))
            builder.setMessage(args.getInt("message_id"));
        if (args.containsKey("positive_text_id"))
            builder.setPositiveButton(args.getInt("positive_text_id"), this.buttonClickListener);
        if (args.containsKey("positive_text_string"))
            builder.setPositiveButton(args.getString("positive_text_string"), this.buttonClickListener);
        if (args.containsKey("negative_text_id"))
            builder.setNegativeButton(args.getInt("negative_text_id"), this.buttonClickListener);
        if (args.containsKey("negative_text_string"))
            builder.setNegativeButton(args.getString("negative_text_string"), this.buttonClickListener);
        if (args.containsKey("neutral_text_id"))
            builder.setNeutralButton(args.getInt("neutral_text_id"), this.buttonClickListener);
        if (args.containsKey("neutral_text_string"))
            builder.setNeutralButton(args.getString("neutral_text_string"), this.buttonClickListener);
        if (args.containsKey("items_id")) {
            builder.setItems(args.getInt("items_id"), this.listClickListener);
        }
        // Set on both the AlertDialog builder and the fragment so the two agree on whether
        // back-press and outside touches cancel the dialog.
        if (args.containsKey("cancelable")) {
            builder.setCancelable(args.getBoolean("cancelable"));
            setCancelable(args.getBoolean("cancelable"));
        }
        return builder.create();
    }


    /**
     * Reports the click before dismissing, so the listener still sees the fragment showing; a tag
     * that was never set arrives as null. The dismiss() that follows also leads to
     * onAlertDialogFragmentDismiss.
     */
    private void onButtonClicked(int which)
    {
        if (this.listener != null) {
            this.listener.onAlertDialogFragmentButtonClick(getArguments().getInt("dialog_id"), getArguments().getString("tag"), which);
        }
        dismiss();
    }

    private void onListClicked(int which) {
        if (this.listener != null) {
            this.listener.onAlertDialogFragmentListClick(getArguments().getInt("dialog_id"), getArguments().getString("tag"), which);
        }
        dismiss();
    }

    /**
     * super.onStart() is where the dialog is shown, and each branch calls it exactly once, with
     * the window changes arranged before or after it.
     */
    public void onStart() {
        if (getArguments().getBoolean("hide_nav_bar", false)) {
            if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
                // FLAG_NOT_FOCUSABLE is set before the dialog is shown and cleared only after the
                // visibility bits are applied, so it brackets both steps.
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.onStart();
                // ORs hide-navigation and sticky immersive into the current bits, so flags already
                // set on the decor view are kept.
                int uiOptions = getDialog().getWindow().getDecorView().getSystemUiVisibility();
                getDialog().getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else if (Platform.isCloverStation()) {
                super.onStart();
                getDialog().getWindow().getDecorView().findViewById(android.R.id.content).setSystemUiVisibility(268435456);
            } else {
                super.onStart();
            }
        } else
            super.onStart();
    }

    /**
     * Runs for every dismissal, including the one after a button or list click, so a listener
     * handling both callbacks sees two events for one tap.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null)
            this.listener.onAlertDialogFragmentDismiss(getArguments().getInt("dialog_id"), getArguments().getString("tag"));
    }
}
