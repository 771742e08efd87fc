/*
 * Base dialog that offers to install or open the promos app. Subclasses choose the heading layout,
 * the button label and the height. On creation it binds its views, shows or hides controls by
 * employee role, disables the button and looks up the promos app in the background. When the
 * lookup ends, the button is re-enabled, and if the app was found the legal text gets clickable
 * license and privacy links. An admin tap launches the app if it is installed, or otherwise sends
 * an install request and then starts an update service and syncs. The install task is shared
 * state, cancelled by dismiss and by a non-admin role.
 */
package com.calvotro.customers.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.http.Callback;
import com.calvotro.common2.AsyncTaskAdapter;
import com.calvotro.common2.ConnectorSafeAsyncTask;
import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.customers.CommonCustomersActivity;
import com.calvotro.customers.CustomersAnalytics;
import com.calvotro.customers.R;
import com.calvotro.customers.model.PromoType;
import com.calvotro.customers.util.PromosUtil;
import com.calvotro.ga.lib.Event;
import com.calvotro.sdk.v3.apps.App;
import com.calvotro.sdk.v3.employees.AccountRole;

public abstract class PromosDialog extends Dialog {

  /**
   * Member count given by the creator. It is package-visible to the dialog variants.
   */
  final long membersCount;

  private final CommonCustomersActivity activity;
  @BindView(R.id.layout)
  View layout;
  @BindView(R.id.promos_progress)
  View installProgress;
  @BindView(R.id.heading_content)
  ViewStub headingContentStub;
  @BindView(R.id.promos_button)
  View promosButton;
  @BindView(R.id.promos_button_text)
  TextView promosButtonText;
  @BindView(R.id.promos_sign_in_as_admin)
  View signInAsAdmin;
  @BindView(R.id.promos_legal)
  TextView promosLegal;
  @BindString(R.string.promos_terms)
  String terms;
  @BindString(R.string.end_user_license_agreement)
  String eula;
  @BindString(R.string.privacy_policy)
  String privacyPolicy;
  /**
   * Stays null until the background lookup succeeds. While it is null, a button tap shows a "not
   * available" toast.
   */
  private App promosApp;
  /**
   * Latest install request, which stays null until the first install tap. dismiss and
   * handleEmployeePermissions read it to cancel the request or restore the button.
   */
  private AsyncTaskAdapter<Void> installPromosTask;

  public PromosDialog(CommonCustomersActivity activity, long membersCount) {
    super(activity);
    this.activity = activity;
    this.membersCount = membersCount;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The overridden setContentView also binds the annotated views. Every field access below
    // depends on this running first.
    setContentView(R.layout.promos_dialog);

    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
    // getDimension returns pixels as a float, which is truncated here. The existing params object
    // is changed in place.
    layoutParams.height = (int) getContext().getResources().getDimension(getHeightDimensionResource());

    promosButtonText.setText(getDefaultButtonText());

    headingContentStub.setLayoutResource(getContentLayout());
    // A ViewStub can be inflated only once, so this belongs in onCreate and must not be repeated.
    headingContentStub.inflate();

    handleEmployeePermissions();

    // Disable the promos install button
    promosButton.setEnabled(false);
    // The button stays disabled in the loading color until the lookup finishes and resetButton
    // runs.
    promosButtonText.setTextColor(activity.getResources().getColor(R.color.loading));

    // Look up the Promos app so we can present users with its terms and privacy policy
    final CloverConnector connector = activity.getConnector("clover");
    // The lookup runs off the main thread. A failure is logged and leaves promosApp null.
    new ConnectorSafeAsyncTask<Void, Void, Void>(activity) {
      @Override
      protected Void doInBackground(Void... params) {
        try {
          // Get Promos app by its package name
          promosApp = connector.getAppsByPackageName(PromosUtil.getPromosPackageName(activity));
        } catch (Exception e) {
          ALog.w(this, e, "Exception when getting Promos app by package name");
        }

        return null;
      }

      @Override
      protected void onSafePostExecute(Void aVoid) {
        super.onSafePostExecute(aVoid);

        // The button is reset even when the app was not found, so a later tap reaches the
        // not-available toast instead of doing nothing.
        connector.disconnect();

        // Revert install button state
        resetButton();

        if (promosApp != null) {
          // Setup legal text
          initializeLegalText(promosApp.getEula(), promosApp.getPrivacyPolicy());
        } else {
          ALog.w(this, "Promos app was not found");
        }
      }
    }.execute();
  }

  /**
   * Public so callers can rerun it when the signed-in employee changes. A non-admin loses the
   * button and legal text, sees the sign-in prompt, and any pending install is cancelled.
   */
  public void handleEmployeePermissions() {
    // Decide which buttons to show based upon employee role
    if (!activity.getEmployee().getRole().equals(AccountRole.ADMIN)) {
      // Hide promos install button and legal
      promosButton.setVisibility(View.GONE);
      promosLegal.setVisibility(View.GONE);

      // Show this Employee does not have a role of ADMIN message
      signInAsAdmin.setVisibility(View.VISIBLE);

      if (installPromosTask != null) {
        installPromosTask.cancel(true);
      }
    } else {
      // Show promos install button and legal
      promosButton.setVisibility(View.VISIBLE);
      promosLegal.setVisibility(View.VISIBLE);

      // Hide this Employee does not have a role of ADMIN message
      signInAsAdmin.setVisibility(View.GONE);

      // If this Employee does have a role of ADMIN and installing has been cancelled, restore the button
      if (installPromosTask != null && installPromosTask.isCancelled()) {
        promosButton.setEnabled(true);
        promosButtonText.setText(getDefaultButtonText());
        installProgress.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Binding needs the content view in place, which is why it follows super.setContentView.
    ButterKnife.bind(this);
  }

  @OnClick(R.id.close)
  void onCloseClicked() {
    // dismiss also cancels any pending install, and the analytics event is sent afterwards.
    dismiss();
    getAnalytics().sendInBackground(new Event()
        .category("promos")
        .action("tapCloseInstallDialogX")
        .label("Tap X to Close Promos Dialog"));
  }

  @OnClick(R.id.promos_button)
  void onClickPromos() {
    getAnalytics().sendInBackground(new Event()
        .category("promos")
        .action("tapToInstallOrLaunchPromos")
        .label("Tap to Install or Launch Promos"));

    // The tap is logged for every role, but non-admins stop here.
    if (!activity.getEmployee().getRole().equals(AccountRole.ADMIN)) {
      return;
    } else if (promosApp == null) {
      Toast.makeText(activity, R.string.promos_not_available, Toast.LENGTH_LONG).show();
      return;
    }

    // An installed app is launched in real-time mode. Otherwise the button locks and an install
    // request is sent.
    if (PromosUtil.isPromosInstalled(activity)) {
      PromosUtil.startPromos(activity, PromoType.REAL_TIME);
    } else {
      // Disable the promos install button while installing
      promosButton.setEnabled(false);
      promosButtonText.setText(R.string.installing_promos);
      promosButtonText.setTextColor(activity.getResources().getColor(R.color.loading));
      installProgress.setVisibility(View.VISIBLE);

      // Set up the connector to pass into AsyncTaskAdapter
      final CloverConnector connector = activity.getConnector("clover");
      // Get the to-be-installed app's id
      final String promosId = promosApp.getId();

      // Set up the async task for installing the app
      installPromosTask = new AsyncTaskAdapter<>(activity, connector, activity.getEmployee(),
          "/v2/merchant/current/apps/install/" + promosId, null, new Callback<Void>() {
        @Override
        public void onSuccess(Void result) {
          connector.disconnect();

          // Ignore the results if the task was cancelled
          if (installPromosTask.isCancelled()) {
            return;
          } else if (promosId == null) {
            connector.disconnect();
            Toast.makeText(activity, R.string.promos_not_available, Toast.LENGTH_LONG).show();
            resetButton();
            return;
          }

          // Start the service to update and install the app.
          Intent serviceIntent = new Intent("com.calvotro.intent.action.APP_UPDATE_INSTALL");
          activity.startService(serviceIntent);

          activity.sync();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
          // A failed request shows a toast and unlocks the button so the user can retry.
          Toast.makeText(activity, R.string.problem_installing_promos, Toast.LENGTH_LONG).show();
          resetButton();
        }
      });

      // Start the install task
      installPromosTask.execute();
    }
  }

  @OnClick(R.id.promos_sign_in_as_admin)
  void onSignInAsAdminClicked() {
    try {
      Intent intent = new Intent("com.calvotro.intent.action.START_PIN_LOGIN");
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Devices without a PIN login activity only log the tap.
      ALog.w(this, "Start pin login activity ActivityNotFoundException");
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    if (installPromosTask != null) {
      // cancel(true) also interrupts a running request. onSuccess then checks isCancelled and
      // ignores its result.
      installPromosTask.cancel(true);
    }
  }

  public void onPromosInstalled() {
    // Make sure promos is installed and button is not re-enabled before attempting to start promos
    if (PromosUtil.isPromosInstalled(activity) && !promosButton.isEnabled()){
      PromosUtil.startPromos(activity, PromoType.REAL_TIME);
    }
  }

  public void enableButtonIfPromosInstalled() {
    if (PromosUtil.isPromosInstalled(activity)) {
      resetButton();
    }
  }

  @LayoutRes
  protected abstract int getContentLayout();

  @StringRes
  protected abstract int getDefaultButtonText();

  @DimenRes
  protected abstract int getHeightDimensionResource();

  /**
   * Restores the idle button: progress hidden, button enabled, default label and normal color.
   */
  private void resetButton() {
    installProgress.setVisibility(View.GONE);
    promosButton.setEnabled(true);

    promosButtonText.setText(getDefaultButtonText());
    promosButtonText.setTextColor(activity.getResources().getColor(R.color.primary_text_color));
  }

  private void initializeLegalText(String eulaUrl, String privacyUrl) {
    // The formatted terms must contain both labels. Each span covers the first occurrence of its
    // label, from indexOf up to indexOf plus the label length. If a label were missing, indexOf
    // would give -1, and setSpan rejects negative ranges.
    String promosLegalText = String.format(terms, eula, privacyPolicy);
    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(promosLegalText);

    spannableBuilder.setSpan(getWebClickableSpan(eulaUrl),
        promosLegalText.indexOf(eula), promosLegalText.indexOf(eula) + eula.length(),
        0);
    spannableBuilder.setSpan(getWebClickableSpan(privacyUrl),
        promosLegalText.indexOf(privacyPolicy), promosLegalText.indexOf(privacyPolicy) +
            privacyPolicy.length(),
        0);

    // This enables the links to be clickable
    promosLegal.setMovementMethod(LinkMovementMethod.getInstance());

    // Set up the legal text and set the highlight transparent after click for better visual
    promosLegal.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
    // A transparent highlight keeps the tapped link from staying shaded.
    promosLegal.setHighlightColor(Color.TRANSPARENT);
  }

  private ClickableSpan getWebClickableSpan(final String url) {
    return new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        // Each link opens its address inside the app through WebViewDialog, using the host
        // activity.
        WebViewDialog.show(activity, url);
      }
    };
  }

  private CustomersAnalytics getAnalytics() {
    return activity.getAnalytics();
  }
}
