/*
 * Builds AlertDialogFragment arguments for a one-button message: the title and message text plus
 * the OK label, with an optional flag to hide the navigation bar.
 */
package com.calvotro.common.fragments;

import android.app.Activity;
import android.os.Bundle;

/**
 * An alert with a title, a message and an OK button.
 */
public class MessageDialogFragment extends AlertDialogFragment {

    public static MessageDialogFragment newInstance(Activity activity, int title, int message, boolean hideNavBar) {
        // Resource ids are resolved to strings now, so the fragment stores text rather than ids;
        // the flag is then added to the bundle that the string overload created.
        MessageDialogFragment fragment = newInstance(activity.getString(title), activity.getString(message));
        fragment.getArguments().putBoolean(Config.HIDE_NAV_BAR, hideNavBar);
        return fragment;
    }

    public static MessageDialogFragment newInstance(Activity activity, int title, int message) {
        return newInstance(activity, title, message, false);
    }

    public static MessageDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(Config.TITLE_STRING, title);
        args.putString(Config.MESSAGE_STRING, message);
        args.putInt(Config.POSITIVE_TEXT_ID, android.R.string.ok);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
