// Stand-in for the platform SDK (com.calvotro.sdk): the platform account's credentials. Sign-in
// is not rebuilt: the token is the one stored on the account, the merchant id comes from the
// account's user data or else from the platform server (com.calvotro.stubs.platform), whose URL
// is the base URL.
package com.calvotro.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.calvotro.stubs.platform.PlatformClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class CloverAuth {
  public static final String AUTH_TOKEN_TYPE = "com.calvotro.account.token";
  public static final String KEY_MERCHANT_ID = "merchantId";

  private CloverAuth() {
  }

  public static class AuthResult {
    public final String authToken;
    public final String merchantId;
    public final String baseUrl;

    public AuthResult(String authToken, String merchantId, String baseUrl) {
      this.authToken = authToken;
      this.merchantId = merchantId;
      this.baseUrl = baseUrl;
    }

    @Override
    public String toString() {
      return "AuthResult{merchantId=" + merchantId + ", baseUrl=" + baseUrl
          + ", authToken=" + (authToken == null ? null : "***") + "}";
    }
  }

  /**
   * forceValidate drops the stored token first, so the result then has none. The server lookup
   * uses the platform client's own timeouts, not the one given here.
   */
  public static AuthResult authenticate(Context context, Account account, boolean forceValidate, long timeout,
      TimeUnit unit) throws IOException {
    if (account == null) {
      throw new IllegalArgumentException("no platform account");
    }
    AccountManager accounts = AccountManager.get(context);
    String token = accounts.peekAuthToken(account, AUTH_TOKEN_TYPE);
    if (forceValidate && token != null) {
      accounts.invalidateAuthToken(account.type, token);
      token = null;
    }
    String merchantId = accounts.getUserData(account, KEY_MERCHANT_ID);
    String baseUrl = System.getProperty(PlatformClient.URL_PROPERTY);
    if (merchantId == null && baseUrl != null) {
      merchantId = PlatformClient.get("/v3/merchants/current").optString("id", null);
    }
    return new AuthResult(token, merchantId, baseUrl);
  }
}
