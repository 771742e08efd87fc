/*
 * Checks that a socket from CloverSSLSocketFactory, layered over an already connected plain
 * socket, speaks TLS first. A loopback server accepts one connection on a background thread and
 * reports the first byte it reads. It then closes, so the handshake inside createSocket must fail
 * with IOException, and the test asserts only on that byte.
 */
package com.calvotro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloverSSLSocketFactoryTest {

  @Test
  public void aSocketLayeredOverAPlainOneStartsATlsHandshake() throws Exception {
    // Port 0 takes any free port, and the loopback address keeps the exchange on this machine; a
    // backlog of 1 is enough for the single client.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // The read runs off the test thread because createSocket blocks in the handshake until the
      // peer answers or closes; a read error reports -1, which fails the later assertion.
      CompletableFuture<Integer> firstByte = CompletableFuture.supplyAsync(() -> {
        try (Socket peer = server.accept()) {
          return peer.getInputStream().read();
        } catch (IOException e) {
          return -1;
        }
      });
      Socket plain = new Socket(server.getInetAddress(), server.getLocalPort());
      try {
        // The peer closes after one byte, so reaching the next line means createSocket returned
        // without the handshake failing.
        new CloverSSLSocketFactory(null, null, null).createSocket(plain, "localhost", server.getLocalPort(), true);
        fail("a peer that closes without TLS fails the handshake");
      } catch (IOException expected) {
      } finally {
        // Closed here in every case, since no layered socket is kept to close it.
        plain.close();
      }
      // 0x16 opens a TLS handshake record, the ClientHello
      assertEquals(0x16, (int) firstByte.get(10, TimeUnit.SECONDS));
    }
  }
}
