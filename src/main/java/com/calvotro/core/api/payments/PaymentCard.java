/*
 * Carries the card details of a payment: raw and masked track data, pan and cvv, cardholder and
 * address details, entry flags such as manualEntered and isFallback, and reader output such as
 * dukptSerial and transactionData. It is a plain mutable holder with no logic, so each boolean
 * defaults to false and each reference to null until a caller fills it.
 */
package com.calvotro.core.api.payments;

import com.calvotro.core.api.dcc.DCCInfo;
import com.calvotro.core.api.terminal.TerminalGroupData;
import com.calvotro.core.api.terminal.fd40.TransactionData;

public class PaymentCard {

    public String pan;
    public String cvv;
    public String uniqueToken;
    public String last4;
    public String first4;
    public String cardholderName;
    public String exp;
    public String zip;
    public String countryCode;
    public String firstName;
    public String lastName;
    public String streetAddress;
    public boolean isAuth;
    public boolean isPrepaid;
    public boolean isFallback;
    public String swipeStatus;

    public String transactionNo;
    public boolean async;
    public boolean qrCode;
    public boolean manualEntered;
    public boolean encrypted;
    public String dukptSerial;
    public String fingerprint;
    public String track1;
    public String track2;
    public String track3;
    public String maskedTrack1;
    public String maskedTrack2;
    public String maskedTrack3;

    public String deviceSerial;

    public TransactionData transactionData;

    public CardFunction cardFunction;

    public DCCInfo dccInfo;
    public TerminalGroupData terminalGroupData;

    public String promoCode;
}
