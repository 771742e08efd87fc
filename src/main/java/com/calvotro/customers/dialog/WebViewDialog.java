/*
 * Shows a web page inside a cancelable alert dialog with a single close button. show inflates a
 * layout that holds a WebView, starts loading the URL, and makes that view the dialog's content.
 */
package com.calvotro.customers.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotro.customers.R;

public class WebViewDialog {
  @SuppressLint("InflateParams")
  public static void show(Activity activity, String url) {
    DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    };

    // Inflated with a null parent because the dialog, not an existing view group, will own the
    // view.
    View getWebView = activity.getLayoutInflater().inflate(R.layout.web_view, null);
    WebView webView = getWebView.findViewById(R.id.web_view);
    webView.loadUrl(url);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing links to
    // another app.
    webView.setWebViewClient(new WebViewClient());

    String close = activity.getResources().getString(R.string.close);

    new AlertDialog.Builder(activity)
        .setNegativeButton(close, closeListener)
        .setView(getWebView)
        .setCancelable(true)
        .create().show();
  }
}
