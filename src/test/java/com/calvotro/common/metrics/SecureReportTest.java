/*
 * Round-trips a SecureReport through its JSON form and checks that validate accepts a complete
 * report but rejects one with no cipher text or with an id that is too long.
 */
package com.calvotro.common.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureReportTest {
  /**
   * Builds a report that validate accepts; its 13-character id is the baseline length.
   */
  private static SecureReport report() {
    return new SecureReport().setId("ABCDEFGHJKMNP").setType(SecureReportType.TAMPER)
        .setCipherText("c1pher").setDeviceId("device-1").setCreatedTime(1700000000000L);
  }

  @Test
  public void readsTypeAndTimesFromJson() throws Exception {
    // The report is turned into JSON text and parsed back, so the type enum and the creation time
    // must both survive string form.
    SecureReport r = SecureReport.JSON_CREATOR.create(new JSONObject(report().getJSONObject().toString()));
    assertEquals(SecureReportType.TAMPER, r.getType());
    assertEquals(Long.valueOf(1700000000000L), r.getCreatedTime());
    r.validate();
  }

  @Test
  public void validateRejectsMissingCipherTextAndLongId() {
    expectInvalid(report().setCipherText(null));
    // One character longer than the accepted 13-character id, which validate must reject.
    expectInvalid(report().setId("ABCDEFGHJKMNPQ"));
  }

  /**
   * Only an IllegalArgumentException counts as rejection; if validate returns normally, the
   * failure message includes the report's JSON.
   */
  private static void expectInvalid(SecureReport r) {
    try {
      r.validate();
      fail("accepted " + r.getJSONObject());
    } catch (IllegalArgumentException expected) {
    }
  }
}
