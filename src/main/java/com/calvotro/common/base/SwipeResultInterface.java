/*
 * Exposes each of the three tracks in encrypted and masked form, plus the token, DUKPT serial,
 * status, fingerprint and device serial of one swipe.
 */
package com.calvotro.common.base;

/** The data of an encrypted card swipe, as PaymentCardWrapper.createFromEncryptedSwipeResult reads it. */
public interface SwipeResultInterface {
  String getEncryptedTrack1();
  String getEncryptedTrack2();
  String getEncryptedTrack3();
  String getMaskedTrack1();
  String getMaskedTrack2();
  String getMaskedTrack3();
  String getUniqueToken();
  String getDUKPTSerial();
  String getSwipeStatus();
  String getFingerprint();
  String getDeviceSerial();
}
