/*
 * Starts two stub servers on sample data and seeds the device with an account and a target, then
 * launches the app and reports what it shows. Order matters: the platform URL property is set
 * before PlatformClient.get fetches the merchant whose name becomes the account name, and the
 * account and its token exist before the launcher activity is built. After launch, real time and
 * the main looper advance together for start.wait milliseconds. Then the visible texts are printed
 * depth first and the decor view is drawn into a PNG before both servers stop.
 */
package com.calvotro.customers;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.stubs.gcs.GlobalCustomerServer;
import com.calvotro.stubs.gcs.GlobalCustomerTarget;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.platform.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): does the Android host's part. It starts the platform and
 * global-customer servers on the sample data in stubs/, gives the device its platform account and
 * target settings, launches the manifest's launcher activity, prints the visible texts and saves a
 * picture of the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-mdpi")
public class StartApp {

  @Test
  public void start() throws Exception {
    // Zero lets each server pick any free port; a fixed port P puts the global-customer server on
    // P+1, so 8080 gives 8080 and 8081.
    int port = Integer.getInteger("start.port", 0);
    PlatformServer platform = PlatformServer.start(port, new File("stubs/platform-sample.json"));
    File gcsData = new File("stubs/gcs-sample.json");
    GlobalCustomerServer gcs = GlobalCustomerServer.start(port == 0 ? 0 : port + 1, gcsData);
    // This must happen before PlatformClient.get below, which takes the platform URL from this
    // property.
    System.setProperty(PlatformClient.URL_PROPERTY, platform.getUrl());
    System.out.println("platform server: " + platform.getUrl() + ", global-customer server: " + gcs.getUrl());

    Application app = RuntimeEnvironment.getApplication();
    GlobalCustomerTarget.pointAt(app, gcs.getUrl());
    JSONObject merchant = PlatformClient.get("/v3/merchants/current");
    Account account = new Account(merchant.optString("name"), CloverAccount.ACCOUNT_TYPE);
    AccountManager accounts = AccountManager.get(app);
    accounts.addAccountExplicitly(account, null, null);
    // The auth token comes from the top-level authToken key of the same file the global-customer
    // server was started on.
    accounts.setAuthToken(account, CloverAuth.AUTH_TOKEN_TYPE,
        new JSONObject(new String(Files.readAllBytes(gcsData.toPath()), "UTF-8")).getString("authToken"));

    // The activity class is resolved by reflection from the package's launch intent, so whichever
    // activity the manifest marks as launcher is started.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through create, start and resume, and makes it visible, before
    // get returns it.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Each round sleeps 50 ms of real time and then advances the looper by 50 ms, so background
    // threads and delayed main-thread work both progress; the default 4000 ms gives about 80
    // rounds.
    for (long end = System.currentTimeMillis() + Long.getLong("start.wait", 4000); System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    View root = activity.getWindow().getDecorView();
    System.out.println("screen of " + launcher.getSimpleName() + ":");
    printTexts(root);
    // The bitmap takes the decor view's laid-out size, which follows the screen set by the Config
    // qualifiers.
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(picture));
    // FileOutputStream does not create directories, so target must already exist.
    try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture: target/start-screen.png");
    gcs.stop();
    platform.stop();
  }

  /**
   * Walks the tree depth first and stops at any view that is not shown, which also skips hidden
   * subtrees; TextView subclasses such as buttons print too, while empty texts are left out.
   */
  private static void printTexts(View view) {
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }
}
