/*
 * Holds one card read as an immutable value that can travel as a serialized intent extra and be
 * read through SwipeResultInterface. Values are gathered in the Builder, one field at a time or
 * copied from an existing result. build applies the secure flag before calling the private
 * constructor. toString hides the track fields outside debug builds, and the nested exception
 * types embed that text in their messages, so track data reaches those messages only in debug
 * builds. Static helpers check whether bytes or characters are printable ASCII.
 */
package com.calvotro.common.cardreader;

import com.calvotro.common.base.SwipeResultInterface;
import com.calvotro.common.util.Hex;
import com.calvotro.common2.LogConfig;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable so CardReader can carry it as the EXTRA_CARD_READ_RESULT extra and cast it back on
 * receipt.
 */
public class ReadCardResult implements Serializable, SwipeResultInterface
{
  /**
   * All fields are final and set only through the Builder; any of them may be null if the builder
   * left it unset, and in that case lrc is 0.
   */
  public final UUID uuid;
  public final byte lrc;
  public final String track1;
  public final String track2;
  public final String track3;
  public final String maskedTrack1;
  public final String maskedTrack2;
  public final String maskedTrack3;
  public final String serial;
  public final String dukpt;
  public final String token;
  public final String status;
  public final String fingerprint;

  private ReadCardResult(UUID uuid,
                         byte lrc,
                         String track1,
                         String track2,
                         String track3,
                         String maskedTrack1,
                         String maskedTrack2,
                         String maskedTrack3,
                         String serial,
                         String dukpt,
                         String token,
                         String status,
                         String fingerprint)
  {
    this.uuid = uuid;
    this.lrc = lrc;
    this.track1 = track1;
    this.track2 = track2;
    this.track3 = track3;
    this.maskedTrack1 = maskedTrack1;
    this.maskedTrack2 = maskedTrack2;
    this.maskedTrack3 = maskedTrack3;
    this.serial = serial;
    this.dukpt = dukpt;
    this.token = token;
    this.status = status;
    this.fingerprint = fingerprint;
  }

  /**
   * The interface calls track1 to track3 encrypted, and these getters return the stored track
   * fields unchanged.
   */
  @Override public String getEncryptedTrack1() { return track1; }
  @Override public String getEncryptedTrack2() { return track2; }
  @Override public String getEncryptedTrack3() { return track3; }
  @Override public String getMaskedTrack1() { return maskedTrack1; }
  @Override public String getMaskedTrack2() { return maskedTrack2; }
  @Override public String getMaskedTrack3() { return maskedTrack3; }
  @Override public String getUniqueToken() { return token; }
  @Override public String getDUKPTSerial() { return dukpt; }
  @Override public String getSwipeStatus() { return status; }
  @Override public String getFingerprint() { return fingerprint; }
  @Override public String getDeviceSerial() { return serial; }

  @Override public String toString()
  {
    // Only the six track fields become *** in non-debug builds; serial, dukpt, token, status and
    // fingerprint are printed either way.
    return LogConfig.DEBUG ?
      String.format("%s{uuid=%s, lrc=%s, track1=%s, track2=%s, track3=%s, maskedTrack1=%s, maskedTrack2=%s, maskedTrack3=%s, serial=%s, dukpt=%s, token=%s, status=%s, fingerprint=%s}",
      getClass().getSimpleName(), uuid.toString(), new Hex(lrc).toString(), track1, track2, track3, maskedTrack1, maskedTrack2, maskedTrack3, serial, dukpt, token, status, fingerprint)
      :
      String.format("%s{uuid=%s, lrc=%s, track1=%s, track2=%s, track3=%s, maskedTrack1=%s, maskedTrack2=%s, maskedTrack3=%s, serial=%s, dukpt=%s, token=%s, status=%s, fingerprint=%s}",
      /* None of the track data should get logged outside of debug builds. */
      getClass().getSimpleName(), uuid.toString(), new Hex(lrc).toString(), "***", "***", "***", "***", "***", "***", serial, dukpt, token, status, fingerprint);
  }

  public static class Builder
  {
    private UUID uuid = null;
    private byte lrc = 0;
    private String track1 = null;
    private String track2 = null;
    private String track3 = null;
    private String maskedTrack1 = null;
    private String maskedTrack2 = null;
    private String maskedTrack3 = null;
    private String serial = null;
    private String dukpt = null;
    private String token = null;
    private String status = null;
    private String fingerprint = null;

    /**
     * Defaults to true, so the tracks pass through build unchanged unless secure(false) is called.
     */
    protected boolean secure = true;

    public Builder uuid(UUID uuid)
    {
      this.uuid = uuid;
      return this;
    }

    public Builder lrc(byte lrc)
    {
      this.lrc = lrc;
      return this;
    }

    public Builder track1(String track1)
    {
      this.track1 = track1;
      return this;
    }

    public Builder track2(String track2)
    {
      this.track2 = track2;
      return this;
    }

    public Builder track3(String track3)
    {
      this.track3 = track3;
      return this;
    }

    public Builder maskedTrack1(String maskedTrack1)
    {
      this.maskedTrack1 = maskedTrack1;
      return this;
    }

    public Builder maskedTrack2(String maskedTrack2)
    {
      this.maskedTrack2 = maskedTrack2;
      return this;
    }

    public Builder maskedTrack3(String maskedTrack3)
    {
      this.maskedTrack3 = maskedTrack3;
      return this;
    }

    public Builder serial(String serial)
    {
      this.serial = serial;
      return this;
    }

    public Builder dukpt(String dukpt)
    {
      this.dukpt = dukpt;
      return this;
    }

    public Builder token(String token)
    {
      this.token = token;
      return this;
    }

    public Builder status(String status)
    {
      this.status = status;
      return this;
    }

    public Builder fingerprint(String fingerprint)
    {
      this.fingerprint = fingerprint;
      return this;
    }

    public Builder secure(boolean secure)
    {
      this.secure = secure;
      return this;
    }

    /**
     * Copies every field of result but not the secure flag, so this builder's current flag still
     * decides whether the copied track1 and track2 survive build.
     */
    public Builder result(ReadCardResult result)
    {
      uuid(result.uuid);
      lrc(result.lrc);
      track1(result.track1);
      track2(result.track2);
      track3(result.track3);
      maskedTrack1(result.maskedTrack1);
      maskedTrack2(result.maskedTrack2);
      maskedTrack3(result.maskedTrack3);
      serial(result.serial);
      dukpt(result.dukpt);
      token(result.token);
      status(result.status);
      fingerprint(result.fingerprint);
      return this;
    }

    /**
     * With secure false, track1 and track2 become null while track3 and the masked tracks are
     * kept; for example, result(r).secure(false).build() gives a copy of r with no track1 or
     * track2.
     */
    public ReadCardResult build()
    {
      return new ReadCardResult(uuid,
        lrc,
        secure ? track1 : null,
        secure ? track2 : null,
        track3,
        maskedTrack1,
        maskedTrack2,
        maskedTrack3,
        serial,
        dukpt,
        token,
        status,
        fingerprint);
    }
  }

  /**
   * Returns true if the specified <var>data</var> byte array represents only ASCII printable characters, false if
   * <var>data</var> contains any other character.
   *
   * @param data the data byte array.
   * @return whether the data is all ASCII printable.
   */
  public static boolean isAsciiPrintable(byte data[])
  {
    // A null or empty array counts as printable; the loop stops at the first non-printable byte,
    // so {0x41, 0x0A} returns false at index 1.
    boolean asciiPrintable = true;
    if (data != null)
    {
      for (int i = 0; i < data.length && asciiPrintable; i++)
      {
        asciiPrintable = isAsciiPrintable(data[i]);
      }
    }
    return asciiPrintable;
  }

  /**
   * Returns true if the specified character <var>c</var> is ASCII printable, false otherwise.
   *
   * @param c the character
   * @return whether the character is ASCII printable.
   */
  public static boolean isAsciiPrintable(byte c)
  {
    // The cast sign-extends, so a byte such as (byte) 0x80 becomes char 0xFF80, which lies above
    // the printable range and is rejected.
    return isAsciiPrintable((char) c);
  }

  /**
   * Returns true if the specified character <var>c</var> is ASCII printable, false otherwise.
   *
   * @param c the character
   * @return whether the character is ASCII printable.
   */
  public static boolean isAsciiPrintable(char c)
  {
    // Accepts 0x20 (space) through 0x7E; control characters and 0x7F are rejected.
    return (c >= 0x20 && c < 0x7f); // ASCII printable only
  }

  public static class ReadCardResultException extends Exception
  {
    private final ReadCardResult result;

    public ReadCardResultException(String message, ReadCardResult result)
    {
      // The message is the given text, a colon, a newline and the result's toString, so it shows
      // track data only in debug builds; result must not be null.
      super(message + ":" + "\n" + result.toString());
      this.result = result;
    }

    public ReadCardResult getResult()
    {
      return result;
    }
  }

  /**
   * The subclasses differ only in fixed message text and type, so callers can catch
   * ReadCardResultException to handle all of them.
   */
  public static class LrcException extends ReadCardResultException
  {
    public LrcException(ReadCardResult result)
    {
      super("LRC check failed", result);
    }
  }

  public static class NonAsciiTrackDataException extends ReadCardResultException
  {
    public NonAsciiTrackDataException(ReadCardResult result)
    {
      super("Non-ASCII characters discovered in track data", result);
    }
  }

  public static class ExpiredException extends ReadCardResultException
  {
    public ExpiredException(ReadCardResult result, Track2 track2)
    {
      // %02d pads month and year to two digits, so month 3 and year 7 give "card expired: 03/07".
      super(String.format("card expired: %02d/%02d", track2.getMonth(), track2.getYear()), result);
    }

    /**
     * Same message, built from a Track1 instead of a Track2.
     */
    public ExpiredException(ReadCardResult result, Track1 track1)
    {
      super(String.format("card expired: %02d/%02d", track1.getMonth(), track1.getYear()), result);
    }
  }

  public static class InvalidKeyIdException extends ReadCardResultException
  {
    public InvalidKeyIdException(ReadCardResult result)
    {
      super("invalid key ID", result);
    }
  }

  public static class InvalidTrackDataException extends ReadCardResultException
  {
    public InvalidTrackDataException(ReadCardResult result)
    {
      super("invalid track data", result);
    }
  }

  /**
   * Like the other subclasses, its message ends with the result's toString, so it follows the same
   * debug-only masking of track data.
   */
  public static class InvalidPrefixException extends ReadCardResultException
  {
    public InvalidPrefixException(ReadCardResult result)
    {
      super("invalid prefix data", result);
    }
  }
}
