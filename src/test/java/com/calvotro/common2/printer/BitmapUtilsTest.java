/*
 * Tests the printer bitmap helpers on a 2x2 image of red, green, blue and white pixels, compared
 * as hex strings. It also tests getBitmapInputStream, which copies an image into the disk cache or
 * opens a local file, and deleteBitmap, which removes either one. A loopback HTTP server serves a
 * small image and an oversized stream, to check the copy and the size limit.
 */
package com.calvotro.common2.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.calvotro.sdk.Merchant;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Writes each pixel as six hex digits of RGB with the alpha masked off, and ends each row with
   * '|', so whole images can be compared as one string.
   */
  private static String pixels(Bitmap b) {
    StringBuilder sb = new StringBuilder();
    for (int y = 0; y < b.getHeight(); y++) {
      for (int x = 0; x < b.getWidth(); x++) {
        sb.append(String.format("%06X ", b.getPixel(x, y) & 0xFFFFFF));
      }
      sb.append('|');
    }
    return sb.toString();
  }

  @Test
  public void printerBitmapsAreInvertedMirroredTurnedAndGreyed() throws Exception {
    Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    b.setPixel(0, 0, Color.RED);
    b.setPixel(1, 0, Color.GREEN);
    b.setPixel(0, 1, Color.BLUE);
    b.setPixel(1, 1, Color.WHITE);
    // Inverting flips every channel, so red becomes 00FFFF and white becomes 000000.
    assertEquals("00FFFF FF00FF |FFFF00 000000 |", pixels(BitmapUtils.invert(b)));
    assertEquals("00FF00 FF0000 |FFFFFF 0000FF |", pixels(BitmapUtils.flipBitmapHorizontal(b)));
    // The 90-degree turn is clockwise: the left column (red over blue) becomes the top row read
    // from right to left.
    assertEquals("0000FF FF0000 |FFFFFF 00FF00 |", pixels(BitmapUtils.rotate(b, 90)));
    int grey = BitmapUtils.convertToBW(b).getPixel(0, 0);
    // convertToBW is only checked for producing a grey pixel with equal channels, not for a
    // particular shade.
    assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

    Bitmap page = BitmapUtils.testBitmap(app, new Merchant(new JSONObject("{\"name\":\"Corner Bakery\"}")), 384);
    assertEquals(384, page.getWidth());
    assertTrue(page.getHeight() > 0);
  }

  @Test
  public void networkImagesAreCopiedToTheCacheWithinTheSizeLimit() throws Exception {
    final byte[] image = new byte[1000];
    image[0] = 42;
    // Port 0 lets the system choose a free loopback port, which is read back below to build the
    // URL.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/small.png", exchange -> {
      exchange.sendResponseHeaders(200, image.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(image);
      }
    });
    server.createContext("/huge.png", exchange -> {
      // A length of 0 makes HttpServer send a chunked body of unknown size: 70 chunks of 65536
      // bytes, 4587520 bytes in all.
      exchange.sendResponseHeaders(200, 0);
      try (OutputStream out = exchange.getResponseBody()) {
        byte[] chunk = new byte[65536];
        for (int i = 0; i < 70; i++) {
          out.write(chunk);
        }
      } catch (java.io.IOException closedByClient) {
      }
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      FileInputStream cached = BitmapUtils.getBitmapInputStream(app, url + "/small.png");
      byte[] read = new byte[2000];
      assertEquals(1000, cached.read(read));
      assertEquals(42, read[0]);
      cached.close();
      File[] files = new File(app.getFilesDir(), BitmapUtils.DISK_CACHE_DIR).listFiles();
      // The copy lands as exactly one file in the cache directory under the app's files dir.
      assertEquals(1, files.length);
      BitmapUtils.deleteBitmap(app, url + "/small.png");
      assertEquals(0, new File(app.getFilesDir(), BitmapUtils.DISK_CACHE_DIR).listFiles().length);
      try {
        // The oversized image must fail as an UnrecoverablePrintJobException rather than fill the
        // cache.
        BitmapUtils.getBitmapInputStream(app, url + "/huge.png");
        throw new AssertionError();
      } catch (UnrecoverablePrintJobException expected) {
      }
      // No thread named "Network Bitmap Copy Timer" may still be running after the copy, whether
      // it passed or failed.
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        assertFalse(t.getName(), t.getName().equals("Network Bitmap Copy Timer"));
      }
    } finally {
      server.stop(0);
    }

    File local = new File(app.getFilesDir(), "logo.png");
    try (OutputStream out = new FileOutputStream(local)) {
      out.write(image);
    }
    // A plain file path is opened in place rather than copied into the cache.
    InputStream in = BitmapUtils.getBitmapInputStream(app, local.getPath());
    assertEquals(42, in.read());
    in.close();
    BitmapUtils.deleteBitmap(app, local.getPath());
    assertFalse(local.exists());
    assertTrue(local.createNewFile());
    // deleteBitmap also accepts a file URI and removes the same file.
    BitmapUtils.deleteBitmap(app, Uri.fromFile(local).toString());
    assertFalse(local.exists());
    // A local path that does not exist gives null, with no exception.
    assertNull(BitmapUtils.getBitmapInputStream(app, new File(app.getFilesDir(), "none.png").getPath()));
  }
}
