/*
 * Tests TerminalParamsSyncClient reading the synced payment configuration through a content
 * provider. The stub provider returns one row whose "data" column holds the static payload as
 * UTF-8 bytes. Changing the payload between calls shows how the client handles valid, partial and
 * unparseable JSON.
 */
package com.calvotro.common2.terminalparams;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.calvotro.common.TablesProvider;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalParamsSyncClientTest {
  /** The EMV config sync provider: one row with the synced payload in "data". */
  public static class ConfigProvider extends TablesProvider {
    /**
     * The payload is static so that the test can change what every later query returns without
     * reaching the provider instance.
     */
    static String payload;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      MatrixCursor c = new MatrixCursor(new String[] {"data"});
      c.addRow(new Object[] {payload.getBytes(StandardCharsets.UTF_8)});
      return c;
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void readsTheSyncedTerminalParamsAndConfigs() {
    TerminalParamsSyncClient client = new TerminalParamsSyncClient(app);
    // Before the provider is registered, the query has nothing to answer it, and the client
    // returns null.
    assertNull(client.getTerminalParamsResponse()); // nothing synced yet

    TablesProvider.register(ConfigProvider.class, TerminalParamsSyncClient.AUTHORITY);
    // The unknown top-level key is ignored. The payload has no contactless config, so that getter
    // alone returns null.
    ConfigProvider.payload = "{\"terminalParams\":{\"mid\":\"1\"},\"config\":{\"aids\":[]},\"unknown\":1}";
    assertNotNull(client.getTerminalParams());
    assertNotNull(client.getEmvConfig());
    assertNull(client.getConfigContactless());

    // Text that is not JSON makes the getters return null instead of throwing.
    ConfigProvider.payload = "not json";
    assertNull(client.getTerminalParams());
  }
}
