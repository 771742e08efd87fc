/*
 * Tests ShiftConnector against a local PlatformServer loaded from a JSON fixture with employees E1
 * and E2 and one finished shift S0 for E2. setUp starts the server on a free port and points the
 * connector at it through the calvotro.platform.url system property. tearDown clears that property
 * and stops the server. The tests cover open and closed shifts, time-window queries, and lookups
 * scoped to an employee.
 */
package com.calvotro.common2.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.Shift;
import com.calvotro.stubs.platform.PlatformServer;
import com.calvotro.stubs.sdk.JsonRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShiftConnectorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private PlatformServer server;
  private ShiftConnector connector;

  @Before
  public void setUp() throws Exception {
    File data = tmp.newFile("platform.json");
    // S0 runs from 1000 to 2000, so it lies inside the 0 to 1500 window queried later, unlike the
    // shift created during the test.
    Files.write(data.toPath(), ("{'merchant':{'id':'M1','modules':[]},"
        + "'employees':[{'id':'E1','name':'Ann','role':'ADMIN'},{'id':'E2','name':'Bob','role':'EMPLOYEE'}],"
        + "'shifts':[{'id':'S0','employeeId':'E2','inTime':1000,'outTime':2000}]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    server = PlatformServer.start(0, data);
    // The property has to be set before the connector is built, since the connector takes its
    // server from it.
    System.setProperty("calvotro.platform.url", server.getUrl());
    connector = new ShiftConnector(RuntimeEnvironment.getApplication(), null, null);
  }

  @After
  public void tearDown() {
    System.clearProperty("calvotro.platform.url");
    server.stop();
  }

  private static Employee employee(String id) throws Exception {
    return JsonRecord.of(Employee::new, new JSONObject().put("id", id));
  }

  private static String id(Shift shift) throws Exception {
    return JsonRecord.jsonOf(shift).getString("id");
  }

  @Test
  public void shiftIsCurrentUntilItEnds() throws Exception {
    Shift shift = connector.createShift(employee("E1"));
    assertEquals(id(shift), id(connector.getCurrentShift("E1")));

    // Setting outTime on the record's JSON closes the shift, and updateShift sends that change to
    // the server.
    JsonRecord.jsonOf(shift).put("outTime", System.currentTimeMillis());
    connector.updateShift(shift, false);
    assertNull(connector.getCurrentShift("E1"));
    assertEquals(1, connector.getEmployeeShifts("E1", 10, 0, Long.MAX_VALUE).size());
    // Across all employees there are two shifts: S0 and the one just created.
    assertEquals(2, connector.getShifts(10, 0, Long.MAX_VALUE).size());
    assertEquals(1, connector.getShifts(10, 0, 1500).size());
  }

  @Test
  public void shiftOfAnotherEmployeeIsNotFound() throws Exception {
    assertNotNull(connector.getShift("E2", "S0"));
    // S0 belongs to E2, so asking for it under E1 finds nothing.
    assertNull(connector.getShift("E1", "S0"));
  }

  @Test(expected = ClientException.class)
  public void unknownEmployeeGetsNoShift() throws Exception {
    // The server rejects a shift for an employee it does not know, and the connector surfaces that
    // as a ClientException.
    connector.createShift(employee("NOPE"));
  }
}
