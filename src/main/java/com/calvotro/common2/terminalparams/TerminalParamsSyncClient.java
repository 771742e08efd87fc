/*
 * Reads terminal parameter data from the content authority named below and turns it into a
 * TerminalParamsResponse with Jackson. The three accessors each fetch and parse the whole response
 * again on every call, then return one of its fields. A missing payload, or any read or parse
 * failure, gives null instead of an exception.
 */
package com.calvotro.common2.terminalparams;

import android.content.Context;
import android.net.Uri;

import com.calvotro.common.analytics.ALog;
import com.calvotro.core.api.terminal.emv.SignedEmvConfig;
import com.calvotro.core.api.terminal.fd40.TerminalParams;
import com.calvotro.core.api.terminal.fd40.responses.TerminalParamsResponse;
import com.calvotro.sdk.Json;
import com.calvotro.sdk.SimpleSyncClient;
import com.fasterxml.jackson.databind.DeserializationFeature;

public class TerminalParamsSyncClient extends SimpleSyncClient {

  public static final String AUTHORITY = "com.calvotro.terminal.emv.config";
  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  public TerminalParamsSyncClient(Context context) {
    super(context);
  }

  @Override
  protected String getAuthority() {
    return AUTHORITY;
  }

  public TerminalParams getTerminalParams() {
    TerminalParamsResponse response = getTerminalParamsResponse();
    // Null when nothing could be read or parsed.
    return response != null ? response.terminalParams : null;
  }

  public SignedEmvConfig getConfigContactless() {
    TerminalParamsResponse response = getTerminalParamsResponse();
    return response != null ? response.configContactless : null;
  }

  public SignedEmvConfig getEmvConfig() {
    TerminalParamsResponse response = getTerminalParamsResponse();
    return response != null ? response.config : null;
  }

  public TerminalParamsResponse getTerminalParamsResponse() {
      TerminalParamsResponse response = null;
      try {
        // Raw bytes come from the inherited getData, keyed by the authority above.
        byte[] terminalParamsResponse = getData();
        if (terminalParamsResponse != null) {
          // Unknown enum names in the JSON become null rather than failing the whole read.
          response = Json.mapper.readerFor(TerminalParamsResponse.class)
              .with(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL)
              .readValue(terminalParamsResponse);
        }
      } catch (Exception e) {
        // Every failure, including one from getData itself, is logged and swallowed, so callers
        // see only null.
        ALog.e(this, e, "failed deserializing terminal params data");
      }
      return response;
    }
}
