// Stand-in for the platform SDK (com.calvotro.sdk): an app of the platform's app market (v3 JSON).
package com.calvotro.sdk.v3.apps;

import com.calvotro.stubs.sdk.JsonRecord;

public class App extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public String getEula() {
    return str("eula");
  }

  public String getPrivacyPolicy() {
    return str("privacyPolicy");
  }
}
