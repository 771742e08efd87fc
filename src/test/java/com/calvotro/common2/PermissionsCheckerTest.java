/*
 * Tests PermissionsChecker against a PlatformServer fixture that start builds fresh in each test.
 * Each fixture has its own permissions array and three employees: A as ADMIN, M as MANAGER and E
 * as EMPLOYEE. start has to run before any checker call, because it publishes the URL the checker
 * reads; tearDown assumes start has run.
 */
package com.calvotro.common2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvotro.sdk.v3.employees.AccountRole;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.stubs.platform.PlatformServer;
import com.calvotro.stubs.sdk.JsonRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();
  private PlatformServer server;

  private void start(String permissions) throws Exception {
    File data = tmp.newFile();
    // The permissions JSON is spliced in as given, and the quotes of the whole text are swapped
    // afterwards.
    Files.write(data.toPath(), ("{'merchant':{'id':'M1'},'permissions':" + permissions + ","
        + "'employees':[{'id':'A','role':'ADMIN'},{'id':'M','role':'MANAGER'},{'id':'E','role':'EMPLOYEE'}]}")
        .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    server = PlatformServer.start(0, data);
    System.setProperty("calvotro.platform.url", server.getUrl());
  }

  @After
  public void tearDown() {
    System.clearProperty("calvotro.platform.url");
    server.stop();
  }

  private static Employee employee(String id) throws Exception {
    // Only the id is set, so every result depends on the role the fixture assigns to that id.
    return JsonRecord.of(Employee::new, new JSONObject().put("id", id));
  }

  @Test
  public void definedAccessPermissionAllowsOnlyItsRoles() throws Exception {
    // An _ACCESS entry with no packageName applies to this app and admits only the listed roles.
    start("[{'name':'_ACCESS','roles':['ADMIN','MANAGER']}]");
    PermissionsChecker checker = new PermissionsChecker();
    assertTrue(checker.checkAccessPermission(context, null, employee("M")));
    assertFalse(checker.checkAccessPermission(context, null, employee("E")));
    // No employee: the device's active one, the first (an admin), is checked.
    assertTrue(checker.checkAccessPermission(context, null, null));
  }

  @Test
  public void undefinedAccessPermissionAllowsEveryone() throws Exception {
    // The only _ACCESS entry names another package, so nothing restricts this app and everyone is
    // admitted.
    start("[{'name':'_ACCESS','packageName':'com.other','roles':['ADMIN']}]");
    assertTrue(new PermissionsChecker().checkAccessPermission(context, null, null));
  }

  @Test
  public void permissionSetNeedsTheMinimumRole() throws Exception {
    start("[{'name':'REFUNDS','roles':['EMPLOYEE']}]");
    // DISCOUNTS is defined locally with MANAGER as its minimum and has no server entry. REFUNDS is
    // only named, so its roles come from the fixture, which lists EMPLOYEE.
    PermissionsChecker checker = new PermissionsChecker().add("DISCOUNTS", null, AccountRole.MANAGER).add("REFUNDS");
    checker.checkPermissions(context, null, employee("E"));
    // An employee ranks below MANAGER, so DISCOUNTS is denied. isAllowed reports the result of the
    // latest checkPermissions call.
    assertFalse(checker.isAllowed("DISCOUNTS"));
    assertTrue(checker.isAllowed("REFUNDS"));
    checker.checkPermissions(context, null, employee("A"));
    assertTrue(checker.isAllowed("DISCOUNTS"));
    // The admin passes the DISCOUNTS minimum but is refused REFUNDS, whose server entry lists only
    // EMPLOYEE.
    assertFalse(checker.isAllowed("REFUNDS"));
  }
}
