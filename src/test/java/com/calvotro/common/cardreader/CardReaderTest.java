/*
 * Drives CardReader through broadcasts. start and stop become service intents, and registered
 * receivers turn reader broadcasts into typed callbacks on the main looper. Each callback appends
 * a line to calls, so one string comparison checks which callbacks ran and in what order. Also
 * checks that a sticky reader state reaches a receiver registered later, and how the
 * ReadCardResult builder and track parsers treat insecure reads and expired cards.
 */
package com.calvotro.common.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> calls = new ArrayList<String>();

  private final CardReader.CardReadReceiver cards = new CardReader.CardReadReceiver() {
    @Override protected void onReadCardSuccess(ReadCardResult r) { calls.add("success " + r.maskedTrack2); }
    @Override protected void onReadCardInsecure(ReadCardResult r) { calls.add("insecure " + r.track2 + " " + r.token); }
    @Override protected void onReadCardEmpty() { calls.add("empty"); }
    @Override protected void onReadCardFailure(int reason, String message) { calls.add("failure " + reason + " " + message); }
  };

  private final CardReader.OpenReaderReceiver reader = new CardReader.OpenReaderReceiver() {
    @Override protected void onOpenReaderSuccess() { calls.add("open"); }
    @Override protected void onOpenReaderFailure() { calls.add("open failed"); }
    @Override protected void onReaderClose() { calls.add("closed"); }
  };

  @Test
  public void deliversReaderBroadcastsToTheCallbacksUntilUnregistered() {
    shadowOf(app).clearStartedServices();
    CardReader cardReader = new CardReader(app);
    cardReader.start();
    // start() only sends the start action to the reader service.
    assertEquals(CardReader.ACTION_CARDREADER_START, shadowOf(app).getNextStartedService().getAction());
    cardReader.register(cards);
    app.sendBroadcast(new Intent(CardReader.INTENT_CARD_READ_SUCCESS)
        .putExtra(CardReader.EXTRA_CARD_READ_RESULT, new ReadCardResult.Builder().maskedTrack2(";4111=2512?").build()));
    app.sendBroadcast(new Intent(CardReader.INTENT_CARD_READ_EMPTY));
    app.sendBroadcast(new Intent(CardReader.INTENT_CARD_READ_FAILURE)
        .putExtra(CardReader.EXTRA_FAILURE, CardReader.FAILURE_EXPIRED).putExtra(CardReader.EXTRA_FAILURE_MESSAGE, "expired"));
    // This legacy swipe action with a track2 extra reaches onReadCardInsecure with that track and
    // a token. The same action without track2, on the next line, produces no callback.
    app.sendBroadcast(new Intent("com.calvotro.intent.action.broadcast.CARD_SWIPED").putExtra("track2", "abc"));
    app.sendBroadcast(new Intent("com.calvotro.intent.action.broadcast.CARD_SWIPED"));
    // Broadcasts are delivered on the main looper, so no callback runs until it is idled.
    shadowOf(Looper.getMainLooper()).idle();
    cardReader.unregister(cards);
    // Sent after unregistering, so it must not add a second "empty".
    app.sendBroadcast(new Intent(CardReader.INTENT_CARD_READ_EMPTY));
    cardReader.stop();
    shadowOf(Looper.getMainLooper()).idle();

    // FAILURE_EXPIRED arrives as reason 1, together with its message.
    assertEquals("[success ;4111=2512?, empty, failure 1 expired, "
        + "insecure abc ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad]", calls.toString());
    assertEquals(CardReader.ACTION_CARDREADER_STOP, shadowOf(app).getNextStartedService().getAction());
  }

  @Test
  public void aStickyReaderStateIsDeliveredOnceOnRegistering() {
    // Because the broadcast is sticky, it is already there when the receiver registers and is
    // delivered then, once.
    app.sendStickyBroadcast(new Intent(CardReader.INTENT_READER_OPEN_SUCCESS));
    CardReader cardReader = new CardReader(app);
    cardReader.register(reader);
    shadowOf(Looper.getMainLooper()).idle();
    app.sendBroadcast(new Intent(CardReader.INTENT_READER_CLOSE));
    shadowOf(Looper.getMainLooper()).idle();
    cardReader.unregister(reader);
    assertEquals("[open, closed]", calls.toString());
  }

  @Test
  public void expiredCardsNameTheExpiryOfEitherTrack() {
    // secure(false) drops the raw track 1 and track 2, as the next two assertions confirm.
    ReadCardResult r = new ReadCardResult.Builder().uuid(UUID.randomUUID()).track1("t1").track2("t2").track3("t3").secure(false).build();
    assertNull(r.track1);
    assertNull(r.track2);
    // Expiry on a track is YYMM, so track 2's "2412" reads as 12/24 and track 1's "2305" as 05/23.
    assertTrue(new ReadCardResult.ExpiredException(r, new Track2(";4111111111111111=2412101?")).getMessage().startsWith("card expired: 12/24"));
    assertTrue(new ReadCardResult.ExpiredException(r, new Track1("%B4111111111111111^DOE/JANE^2305101?")).getMessage().startsWith("card expired: 05/23"));
    try {
      // Bare digits, without the track 2 sentinels and separator, are rejected.
      new Track2("4111111111111111");
      throw new AssertionError();
    } catch (IllegalArgumentException expected) {
    }
  }
}
