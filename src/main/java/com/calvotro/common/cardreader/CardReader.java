/*
 * Controls a card-reader service in another package and turns its broadcasts into typed callbacks.
 * start and stop send explicit service intents. register and unregister attach receivers to the
 * context using one of two fixed intent filters. CardReadReceiver sorts read broadcasts by action,
 * unpacks their extras and posts the matching callback to a Handler, so subclass logic never runs
 * inside onReceive. OpenReaderReceiver does the same for reader open and close events.
 * translateSecureBoardSwipe converts a raw swipe broadcast carrying plain track extras into a
 * ReadCardResult, so it can reach the same insecure callback.
 */
package com.calvotro.common.cardreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.calvotro.common.util.Hex;
import com.calvotro.common.util.Utils;

import java.security.MessageDigest;
import java.util.UUID;

public class CardReader
{
  public static final String ACTION_CARDREADER_START = "com.calvotro.intent.action.CARDREADER_START";

  public static final String ACTION_CARDREADER_STOP = "com.calvotro.intent.action.CARDREADER_STOP";

  /**
   * Failure codes carried in the EXTRA_FAILURE int extra of a read-failure broadcast;
   * CardReadReceiver treats a broadcast without that extra as FAILURE_OTHER.
   */
  public static final int FAILURE_EXPIRED = 1;
  public static final int FAILURE_ABORTED = 2;
  public static final int FAILURE_IO = 3;
  public static final int FAILURE_INVALID_KEYID = 4;
  public static final int FAILURE_OTHER = 5;
  public static final int FAILURE_INVALID_TRACKDATA = 6;
  public static final int FAILURE_INVALID_PREFIX = 7;

  public static final String INTENT_CARD_READ_SUCCESS = "com.calvotro.intent.READ_CARD_SUCCESS";
  public static final String INTENT_CARD_READ_INSECURE = "com.calvotro.intent.READ_CARD_INSECURE";
  public static final String INTENT_CARD_READ_QR_MODE = "com.calvotro.intent.READ_CARD_QR_MODE";
  public static final String INTENT_CARD_READ_EMPTY = "com.calvotro.intent.READ_CARD_EMPTY";
  public static final String INTENT_CARD_READ_FAILURE = "com.calvotro.intent.READ_CARD_FAILURE";
  public static final String EXTRA_CARD_READ_RESULT = "cardReadResult";
  public static final String EXTRA_FAILURE = "failure";
  public static final String EXTRA_FAILURE_MESSAGE = "failureMessage";

  public static final String INTENT_READER_OPEN_SUCCESS = "com.calvotro.intent.READER_OPEN_SUCCESS";
  public static final String INTENT_READER_OPEN_FAILURE = "com.calvotro.intent.READER_OPEN_FAILURE";
  public static final String INTENT_READER_CLOSE = "com.calvotro.intent.READER_CLOSE";

  /**
   * Every action a CardReadReceiver handles; an action added to onReceive must also be added here,
   * or that broadcast never reaches the receiver.
   */
  private static final IntentFilter CARD_READ_FILTER = new IntentFilter();

  static
  {
    CARD_READ_FILTER.addAction(INTENT_CARD_READ_SUCCESS);
    CARD_READ_FILTER.addAction(INTENT_CARD_READ_INSECURE);
    CARD_READ_FILTER.addAction(INTENT_CARD_READ_QR_MODE);
    CARD_READ_FILTER.addAction(INTENT_CARD_READ_EMPTY);
    CARD_READ_FILTER.addAction(INTENT_CARD_READ_FAILURE);


    // Raw swipe broadcasts carry track string extras rather than a ReadCardResult, and onReceive
    // converts them with translateSecureBoardSwipe.
    CARD_READ_FILTER.addAction("com.calvotro.intent.action.broadcast.CARD_SWIPED");
  }

  /**
   * Only these three actions reach an OpenReaderReceiver, which relies on that by treating every
   * action other than the two open results as a close.
   */
  private static final IntentFilter OPEN_READER_FILTER = new IntentFilter();

  static
  {
    OPEN_READER_FILTER.addAction(INTENT_READER_OPEN_SUCCESS);
    OPEN_READER_FILTER.addAction(INTENT_READER_OPEN_FAILURE);
    OPEN_READER_FILTER.addAction(INTENT_READER_CLOSE);
  }

  private final Context context;

  public CardReader(Context context)
  {
    this.context = context;
  }

  public void start()
  {
    // setPackage makes the service intent explicit, which Android requires for startService; stop
    // sends its command to the same package.
    Intent intent = new Intent(ACTION_CARDREADER_START).setPackage("com.calvotro.engine");
    context.startService(intent);
  }

  public void stop()
  {
    Intent intent = new Intent(ACTION_CARDREADER_STOP).setPackage("com.calvotro.engine");
    context.startService(intent);
  }

  /**
   * Each register call must be paired with an unregister on the same context; Android throws if a
   * receiver that is not registered is unregistered.
   */
  public void register(CardReadReceiver receiver)
  {
    context.registerReceiver(receiver, CARD_READ_FILTER);
  }

  public void register(OpenReaderReceiver receiver)
  {
    context.registerReceiver(receiver, OPEN_READER_FILTER);
  }

  public void unregister(CardReadReceiver receiver)
  {
    context.unregisterReceiver(receiver);
  }

  public void unregister(OpenReaderReceiver receiver)
  {
    context.unregisterReceiver(receiver);
  }

  public static abstract class CardReadReceiver extends BroadcastReceiver
  {
    /**
     * The Handler is created together with the receiver, so callbacks run on the looper of the
     * thread that constructed it, and that thread must have one.
     */
    private final Handler handler = new Handler();

    @Override public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (INTENT_CARD_READ_SUCCESS.equals(action))
      {
        // The cast assumes the sender stored a ReadCardResult; a missing extra gives a null
        // result, which is passed to the callback unchanged.
        final ReadCardResult result = (ReadCardResult) intent.getSerializableExtra(EXTRA_CARD_READ_RESULT);
        // canReceive is checked when the posted task runs, not on receipt, so a subclass that
        // turns it off afterwards also drops results already queued.
        handler.post(new Runnable() { @Override public void run() { if (canReceive()) onReadCardSuccess(result); } } );
      }
      else if (INTENT_CARD_READ_INSECURE.equals(action))
      {
        final ReadCardResult result = (ReadCardResult) intent.getSerializableExtra(EXTRA_CARD_READ_RESULT);
        handler.post(new Runnable() { @Override public void run() { if (canReceive()) onReadCardInsecure(result); } } );
      }
      else if (INTENT_CARD_READ_QR_MODE.equals(action))
      {
        final ReadCardResult result = (ReadCardResult) intent.getSerializableExtra(EXTRA_CARD_READ_RESULT);
        handler.post(new Runnable() { @Override public void run() { if (canReceive()) onReadCardQRMode(result); } } );
      }
      else if (INTENT_CARD_READ_EMPTY.equals(action))
      {
        handler.post(new Runnable() { @Override public void run() { if (canReceive()) onReadCardEmpty(); } } );
      }
      else if (INTENT_CARD_READ_FAILURE.equals(action))
      {
        // A failure broadcast without the code extra reports FAILURE_OTHER, and the message may be
        // null.
        final int reason = intent.getIntExtra(EXTRA_FAILURE, CardReader.FAILURE_OTHER);
        final String message = intent.getStringExtra(EXTRA_FAILURE_MESSAGE);
        handler.post(new Runnable() { @Override public void run() { if (canReceive()) onReadCardFailure(reason, message); } } );
      }
      else if ("com.calvotro.intent.action.broadcast.CARD_SWIPED".equals(action))
      {
        // Raw swipes are always reported through onReadCardInsecure, even though the translated
        // result is built with secure set.
        final ReadCardResult result = translateSecureBoardSwipe(intent);
        // send these as insecure intents, but only if one of them has value
        if (!Utils.nullOrEmpty(result.track1) || !Utils.nullOrEmpty(result.track2) || !Utils.nullOrEmpty(result.track3))
        {
          handler.post(new Runnable() { @Override public void run() { if (canReceive()) onReadCardInsecure(result); } } );
        }
      }
    }

    /**
     * Hook checked before every read callback; the default lets all of them through.
     */
    protected boolean canReceive()
    {
      return true;
    }

    protected abstract void onReadCardSuccess(ReadCardResult result);

    /**
     * Subclasses that do not override these two ignore insecure and QR-mode reads, unlike the
     * abstract success, empty and failure callbacks they must implement.
     */
    protected void onReadCardInsecure(ReadCardResult result) { /* do nothing */ }

    protected void onReadCardQRMode(ReadCardResult result) { /* do nothing */ }

    protected abstract void onReadCardEmpty();

    protected abstract void onReadCardFailure(int reason, String message);
  }

  public static abstract class OpenReaderReceiver extends BroadcastReceiver
  {
    private final Handler handler = new Handler();

    @Override public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (INTENT_READER_OPEN_SUCCESS.equals(action))
      {
        handler.post(new Runnable() { @Override public void run() { onOpenReaderSuccess(); } } );
      }
      else if (INTENT_READER_OPEN_FAILURE.equals(action))
      {
        handler.post(new Runnable() { @Override public void run() { onOpenReaderFailure(); } } );
      }
      else // it's a close
      {
        // Any other action is treated as a close; with OPEN_READER_FILTER, that can only be
        // INTENT_READER_CLOSE.
        handler.post(new Runnable() { @Override public void run() { onReaderClose(); } } );
      }
    }

    protected abstract void onOpenReaderSuccess();

    protected abstract void onOpenReaderFailure();

    protected abstract void onReaderClose();
  }

  /**
   * Builds a result from the plain track1, track2 and track3 string extras, with an empty status
   * and a fresh random UUID; each track stays null when its extra is absent.
   */
  public static ReadCardResult translateSecureBoardSwipe(Intent intent)
  {
    ReadCardResult.Builder resultBuilder = new ReadCardResult.Builder();
    // Preset so the token is an empty string rather than null when there is no track2 or hashing
    // fails.
    resultBuilder.token("");
    if (intent.hasExtra("track1"))
    {
      resultBuilder.track1(intent.getStringExtra("track1"));
    }
    if (intent.hasExtra("track2"))
    {
      String track2 = intent.getStringExtra("track2");
      resultBuilder.track2(track2);
      // Any exception, including one from a track2 extra that is present but null, is swallowed
      // and leaves the empty token.
      try {
        // The token is the SHA-256 digest of track2's UTF-8 bytes, rendered by Hex in lower case,
        // so equal track2 values always give equal tokens.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] bytes = md.digest(track2.getBytes("UTF-8"));
        resultBuilder.token(new Hex(bytes).toString(null, Hex.Case.LOWER));
      } catch (Exception ignored) { }
    }
    if (intent.hasExtra("track3"))
    {
      resultBuilder.track3(intent.getStringExtra("track3"));
    }
    resultBuilder.status("");
    resultBuilder.uuid(UUID.randomUUID());
    // Must stay true, because with false build would drop the track1 and track2 set above.
    resultBuilder.secure(true);
    return resultBuilder.build();
  }
}
