/*
 * Builds PaymentCard objects from several card sources (raw track strings, manual entry, encrypted
 * swipe results and EMV TransactionData) and exposes getters over the inherited fields. Most
 * static create methods work out name, expiry, last four and first six through PaymentCardHelper
 * and pass everything to the long constructor, which strips sentinel characters from the track
 * strings. createFromTrackData also backs getFullMaskedPan and getMaskedExp, which reparse the
 * masked track 2 to recover digits and expiry. The TransactionData constructor must set track2
 * before generateUniqueToken reads it and before the helpers are handed this partly built object.
 */
package com.calvotro.common.base;

import com.calvotro.common.cardreader.ReadCardResult;
import com.calvotro.common.util.Hex;
import com.calvotro.core.api.payments.PaymentCard;
import com.calvotro.core.api.payments.PaymentCardHelper;
import com.calvotro.core.api.terminal.fd40.TransactionData;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PaymentCardWrapper extends PaymentCard {

    public PaymentCardWrapper() {
    }
    public PaymentCardWrapper(String track1, String track2, String track3, boolean encrypted, String maskedTrack1, String maskedTrack2, String maskedTrack3, String uniqueToken, String pan, String firstName, String lastName,
			String country, String exp, String streetAddress, String zip, String cvv, String last4, String first6, String dukptSerial, String swipestatus, String fingerprint, String deviceSerial, boolean manuallyEntered) {
		// cleanTrack removes "%B", "?" and ";", so ";1234567890123456=2512?" is stored as
		// "1234567890123456=2512".
		this.track1 = cleanTrack(track1);
		this.track2 = cleanTrack(track2);
		this.track3 = cleanTrack(track3);
		this.encrypted = encrypted;
		this.maskedTrack1 = cleanTrack(maskedTrack1);
		this.maskedTrack2 = cleanTrack(maskedTrack2);
		this.maskedTrack3 = cleanTrack(maskedTrack3);
		this.uniqueToken = uniqueToken;
		this.pan = pan;
		this.firstName = firstName;
		this.lastName = lastName;
		this.countryCode = country;
		this.exp = exp;
		this.streetAddress = streetAddress;
		this.zip = zip;
		this.cvv = cvv;
		this.last4 = last4;
		// The first-six value is kept in the inherited first4 field; getFirst6 reads it back from
		// there.
		this.first4 = first6;
		this.dukptSerial = dukptSerial;
		this.swipeStatus = swipestatus;
		this.fingerprint = fingerprint;
		this.deviceSerial = deviceSerial;
		this.manualEntered = manuallyEntered;
		// Every card built through this constructor starts non-async and non-fallback; the setters
		// below change that afterwards.
		this.async = false;
		this.isFallback = false;
	}
    /**
     * Copies every inherited field one by one without cleaning the tracks again; object-typed
     * fields such as transactionData are shared references, not copies.
     */
    public PaymentCardWrapper(PaymentCard card) {
        this.track1=card.track1;
        this.track2=card.track2;
        this.track3=card.track3;
        this.encrypted=card.encrypted;
        this.maskedTrack1=card.maskedTrack1;
        this.maskedTrack2=card.maskedTrack2;
        this.maskedTrack3=card.maskedTrack3;
        this.uniqueToken=card.uniqueToken;
        this.pan=card.pan;
        this.firstName=card.firstName;
        this.lastName=card.lastName;
        this.countryCode=card.countryCode;
        this.exp=card.exp;
        this.streetAddress=card.streetAddress;
        this.zip=card.zip;
        this.cvv=card.cvv;
        this.last4=card.last4;
        this.first4=card.first4;
        this.dukptSerial=card.dukptSerial;
        this.swipeStatus=card.swipeStatus;
        this.fingerprint=card.fingerprint;
        this.deviceSerial=card.deviceSerial;
        this.manualEntered=card.manualEntered;
        this.async=card.async;
        this.isFallback=card.isFallback;
        this.isAuth=card.isAuth;
        this.isPrepaid=card.isPrepaid;
        this.cardFunction=card.cardFunction;
        this.transactionData=card.transactionData;
        this.terminalGroupData=card.terminalGroupData;
        this.qrCode=card.qrCode;
        this.transactionNo=card.transactionNo;
        this.cardholderName=card.cardholderName;
        this.dccInfo=card.dccInfo;
        this.promoCode=card.promoCode;
    }
    public PaymentCardWrapper(TransactionData transactionData) {
        this.transactionData = transactionData;
        this.track1 = null;
        // The encrypted EMV tag 57 value stands in for track 2 and its masked form for masked
        // track 2; tracks 1 and 3 are left null.
        this.track2 = transactionData.transArmorEncryptedEmvTag57;
        this.track3 = null;
        this.encrypted = true;
        this.maskedTrack1 = null;
        this.maskedTrack2 = transactionData.iccMaskedEmv57;
        this.maskedTrack3 = null;
        // Needs track2 assigned first, since the token is the hash of track 2.
        this.uniqueToken = generateUniqueToken();
        this.pan = null;
        // These helpers receive this object while it is still being filled, so the track and
        // transactionData fields above must already be set.
        this.firstName = PaymentCardHelper.getFirstName(this);
        this.lastName = PaymentCardHelper.getLastName(this);
        this.countryCode = null;
        this.exp = PaymentCardHelper.getExpiration(this);
        this.streetAddress = null;
        this.zip = null;
        this.cvv = null;
        this.last4 = PaymentCardHelper.getLast4(this);
        this.first4 = PaymentCardHelper.getFirst6(this);
        this.dukptSerial = transactionData.transArmorKeyId;
        this.swipeStatus = null;
        this.fingerprint = null;
        this.deviceSerial = null;
        this.manualEntered = false;
        this.async = false;
        this.isFallback = false;
    }

    // Lowercase hex SHA-256 of track 2, or an empty string when there is no track 2.
    private String generateUniqueToken() {
        String uniqueToken;
        if (track2 == null) {
            uniqueToken = "";
        }
        else {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The checked exceptions from the digest lookup and the "UTF-8" encoding name are
                // rethrown unchecked, so callers never handle them.
                byte[] hash = digest.digest(track2.getBytes("UTF-8"));
                Hex hex = new Hex(hash);
                uniqueToken = hex.toString(null, Hex.Case.LOWER);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
            catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return uniqueToken;
    }

    public void setAsyc(boolean async){
        this.async = async;
    }

    public void setIsFallback(boolean isFallback){
        this.isFallback = isFallback;
    }

    public String getTrack1() {
        return track1;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getMaskedTrack1() {
        return maskedTrack1;
    }

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    public String getMaskedTrack3() {
        return maskedTrack3;
    }

    public String getUniqueToken() {
        return uniqueToken;
    }

    public String getPan() {
        return pan;
    }


    public String getFirstName(){
        return firstName;
    }

    public String getLastName(){
        return lastName;
    }

    public String getCountryCode(){
        return countryCode;
    }

    public String getExp() {
        return exp;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getZip() {
        return zip;
    }

    public String getCvv() {
        return cvv;
    }


    public String getLast4() {
        return last4;
    }

    /**
     * Returns the inherited first4 field, which every constructor here fills with the first-six
     * value.
     */
    public String getFirst6() {
        return first4;
    }

    public String getDukptSerial() {
        return dukptSerial;
    }

    public String getSwipeStatus() {
        return swipeStatus;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getFullName() {
        String fn = getFirstName();
        String ln = getLastName();

        // Null parts become empty and trim drops the extra space: first "ANN" with a null last
        // name gives "ANN", and both null give "".
        return String.format("%s %s",
                (fn == null ? "" : fn),
                (ln == null ? "" : ln)
                ).trim();
    }

    public String getDeviceSerial(){
        return this.deviceSerial;
    }

    public boolean isManualEntered() {
        return manualEntered;
    }

    /**
     * Worked trace: masked track 2 ";541234XXXXXX1234=2512?" is reparsed to pan
     * "541234XXXXXX1234", whose last four make "XXXXXXXXXXXX1234".
     */
    public String getFullMaskedPan() {
        String l4 = "XXXX";
        if (maskedTrack2!=null && !"".equals(maskedTrack2)) {
            try {
                l4 = createFromTrackData("",this.maskedTrack2,"").getPan();
                l4 = l4.substring(l4.length()-4,l4.length());
            } catch(Exception e) {

            }
        } else {
            // Without a masked track 2, the stored last4 is used as-is.
            l4 = getLast4();
        }

        return "XXXXXXXXXXXX" + l4;

    }

    public String getMaskedExp() {
        if (maskedTrack2!=null && !"".equals(maskedTrack2)) {
            try {
                // Gives the expiry as MMYY; "XXXX" is returned when the masked track is missing or
                // cannot be parsed.
                return createFromTrackData("",this.maskedTrack2,"").getExp();
            } catch(Exception e) {

            }
        }
        return "XXXX";

    }

    public static PaymentCardWrapper createFromTrackData(String trackone, String tracktwo, String trackthree)
    {
        String pan;
        String exp;
        // A track is kept only if it has its field separator ("=" for track 2, "^" for track 1)
        // and at least 15 characters; otherwise it becomes "" and is ignored below.
        if(tracktwo == null  || !tracktwo.contains("=") || tracktwo.length() < 15){
            tracktwo = "";
        }
        if(trackone == null  || !trackone.contains("^") || trackone.length() < 15){
            trackone = "";
        }

        // Drops anything before the start sentinel, so leading noise from a reader is discarded.
        int idx = trackone.indexOf('%');
        if(idx >= 0) {
            trackone = trackone.substring(idx);
        }
        idx = tracktwo.indexOf(';');
        if(idx >= 0) {
            tracktwo = tracktwo.substring(idx);
        }

        // Track 2 takes priority; track 1 is parsed only when track 2 is unusable, and null is
        // returned when neither is.
        if(!"".equals(tracktwo)) {
            String[] track2Parts = tracktwo.split("=");
            pan = stripLeading(track2Parts[0],";");
            // Track data stores expiry as YYMM; this reorders it to MMYY, so "2512..." becomes
            // "1225".
            exp = track2Parts[1].substring(2, 4) + track2Parts[1].substring(0, 2);
        }
        else if(!"".equals(trackone)) {
            String[] track1Parts = trackone.split("\\^");
            // substring(1) drops the format character after "%": "%B1234567890123456" gives
            // "1234567890123456".
            pan = stripLeading(track1Parts[0],"%").substring(1);
            exp = track1Parts[2].substring(2, 4) + track1Parts[2].substring(0, 2);
        } else {
            return null;
        }

        // Names come from track 1 only, so they depend on what PaymentCardHelper returns for an
        // empty track 1.
        String firstName=PaymentCardHelper.getFirstNameFromTrack(trackone);
        String lastName=PaymentCardHelper.getLastNameFromTrack(trackone);
        // The tracks pass through the long constructor, so sentinels are stripped again by
        // cleanTrack; the card is marked unencrypted and swiped.
        return new PaymentCardWrapper(trackone, tracktwo, trackthree, false, null, null, null, null, pan, firstName, lastName, null,exp, null, null, null,PaymentCardHelper.getLast4FromTrack(trackone,tracktwo),PaymentCardHelper.getFirst6FromTrack(trackone, tracktwo), null, null, null, null, false);
    }

    public static PaymentCardWrapper createFromManual(String encryptedPan, String keyId,String _last4,String _first6,String _cvv,String _zip, String _expr){
        // _expr must be non-null; "12/25" becomes "1225". The encrypted PAN goes into pan, keyId
        // into the DUKPT serial, and fixed placeholder names are used.
        String s = _expr.replace("/", "");
        return new PaymentCardWrapper(null, null, null, true, null, null, null, null, encryptedPan, "MANUALLY","ENTERED", null, s, null, _zip,  _cvv, _last4,_first6,keyId, null, null, null, true );

    }

    public static PaymentCardWrapper createFromEncryptedSwipeResult(SwipeResultInterface swipe)
    {
        // Encrypted tracks are stored, but name, expiry, last four and first six are read from the
        // masked tracks, and pan stays null.
        return new PaymentCardWrapper(swipe.getEncryptedTrack1(), swipe.getEncryptedTrack2(), swipe.getEncryptedTrack3(), true, swipe.getMaskedTrack1(), swipe.getMaskedTrack2(), swipe.getMaskedTrack3(), swipe.getUniqueToken(), null, PaymentCardHelper.getFirstNameFromTrack(swipe.getMaskedTrack1()), PaymentCardHelper.getLastNameFromTrack(swipe.getMaskedTrack1()), null, PaymentCardHelper.getExpirationFromTrack(swipe.getMaskedTrack1(),swipe.getMaskedTrack2()), null, null, null, PaymentCardHelper.getLast4FromTrack(swipe.getMaskedTrack1(), swipe.getMaskedTrack2()), PaymentCardHelper.getFirst6FromTrack(swipe.getMaskedTrack1(), swipe.getMaskedTrack2()), swipe.getDUKPTSerial(), swipe.getSwipeStatus(), swipe.getFingerprint(), swipe.getDeviceSerial(), false);
    }

    public static PaymentCardWrapper createFromEncryptedSwipeResult(ReadCardResult swipe)
    {
        return new PaymentCardWrapper(swipe.track1, swipe.track2, swipe.track3, true, swipe.maskedTrack1, swipe.maskedTrack2, swipe.maskedTrack3, swipe.token, null, PaymentCardHelper.getFirstNameFromTrack(swipe.maskedTrack1), PaymentCardHelper.getLastNameFromTrack(swipe.maskedTrack1), null, PaymentCardHelper.getExpirationFromTrack(swipe.maskedTrack1,swipe.maskedTrack2), null, null, null, PaymentCardHelper.getLast4FromTrack(swipe.maskedTrack1, swipe.maskedTrack2), PaymentCardHelper.getFirst6FromTrack(swipe.maskedTrack1, swipe.maskedTrack2), swipe.dukpt, swipe.status, swipe.fingerprint, swipe.serial, false);
    }
    public static PaymentCardWrapper createFromEncryptedSwipeResultQRMode(ReadCardResult swipe)
    {
        PaymentCardWrapper pcW = createFromEncryptedSwipeResult(swipe);
        // Same as the plain swipe result except the qrCode flag, set after construction.
        pcW.qrCode = true;
        return pcW;
    }

    public static PaymentCardWrapper createFromTransactionData(TransactionData transactionData)
    {
        return new PaymentCardWrapper(transactionData);
    }

    private static String stripLeading(String input, String toStrip) {
        // Returns the text between the first and second occurrence of toStrip, so ";1234" gives
        // "1234"; split takes a regex, which ";" and "%" pass through literally.
        return (input.trim().startsWith(toStrip))? input.split(toStrip)[1] : input;
    }


    private static String cleanTrack(String input){
        // Removes every occurrence anywhere in the string, not only at the ends; null is returned
        // unchanged.
        return (input!=null?input.replace("%B", "").replace("?", "").replace(";",""):input);
    }

    /**
     * Each pair of hex digits becomes one byte, high nibble first, so "4A" gives 0x4A. An
     * odd-length input throws StringIndexOutOfBoundsException on the last pair, and a non-hex
     * character is not rejected: Character.digit returns -1, which is folded into the byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static String toAsciiString(String hexString) {
        // Decodes with the platform default charset, for example "414243" gives "ABC".
        return new String(hexStringToByteArray(hexString));
    }

}
