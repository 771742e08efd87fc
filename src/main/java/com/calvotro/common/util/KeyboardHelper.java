package com.calvotro.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard on behalf of one activity.
 */
public class KeyboardHelper {
  private static final int DELAY_MS = 200;

  /** The UI (i.e. main) thread handler. Created lazily. */
  private Handler uiHandler;
  /** The activity that this KeyboardHelper was created from. */
  private final Activity activity;

  public KeyboardHelper(Activity context) {
    activity = context;
  }

  /**
   * Hide a keyboard if it is visible on screen. The keyboard visible will be triggered by <code>inputView</code>.
   * @param inputView
   */
  public void hideKeyboard(View inputView) {
    hideKeyboard(inputView, activity);
  }

  /**
   * Hide a keyboard after a short delay if it is visible on screen. The keyboard visible will be triggered by <code>inputView</code>.
   * @param inputView
   */
  public void hideKeyboardDelayed(View inputView) {
    ensureUiHandler();
    // Posted to the main looper, so this can be called from any thread. The runnable holds the
    // view and the activity until it runs.
    uiHandler.postDelayed(new HideKeyboardRunnable(inputView, activity), DELAY_MS);
  }

  /**
   * Hide a keyboard after a short delay if it is visible on screen. The keyboard visible will be triggered by what ever view is focused.
   */
  public void hideKeyboardDelayed() {
    // Focus is read now, not when the runnable runs. If it is null, hideKeyboard falls back to the
    // focus at run time.
    hideKeyboardDelayed(activity.getCurrentFocus());
  }

  /**
   * Ensure that the uiHandler is created.
   */
  private void ensureUiHandler() {
    if (uiHandler == null) {
      uiHandler = new Handler(Looper.getMainLooper());
    }
  }

  /**
   * Show a keyboard, requesting focus for a view as well.
   * @param v
   */
  public void showKeyboard(View v) {
    showKeyboard(v, activity);
  }

  /**
   * Show a keyboard, requesting focus for a view as well.
   * @param v
   * @param context
   */
  public static void showKeyboard(View v, Activity context) {
    if (v != null) {
      //Request focus on the view
      v.requestFocus();
      InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
      mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Static helper method to hide a keyboard if it is visible (triggered by <code>inputView</code>. if <code>inputView</code>
   * is <code>null</code> then <code>context</code>'s focused view will be used to find the window token.
   * @param inputView
   *
   * @param context
   */
  public static void hideKeyboard(View inputView, Activity context) {
    IBinder token = null;
    if (inputView != null) {
      token = inputView.getWindowToken();
    }

    // A detached view has no window token. In that case, or when inputView is null, the activity's
    // focused view is used.
    if (token == null) {
      View focus = context.getCurrentFocus();
      if (focus != null) {
        token = focus.getWindowToken();
      }
    }

    // With no token found, nothing is hidden.
    if (token != null) {
      InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
      mgr.hideSoftInputFromWindow(token, 0);
    }
  }

  /**
   * Runnable that runs on the UI thread and hides the keyboard to be displayed for <code>activity</code> with the inputView.
   */
  static class HideKeyboardRunnable implements Runnable {
    private final View inputView;
    private final Activity activity;

    HideKeyboardRunnable(View v, Activity a) {
      inputView = v;
      activity = a;
    }

    @Override
    public void run() {
      hideKeyboard(inputView, activity);
    }

  }

}
