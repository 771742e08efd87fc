/*
 * Extracts a gift card account number from raw track 2 data. getAccountNumberFromTrack2 builds a
 * Track2Translation, which reads the six-character bin and, unless that bin is a
 * GiftCardBin.MERCURY bin, slices the track into fixed-width fields. The method then either takes
 * the text before the first '=' or joins the sliced fields. Parsing problems go to a
 * caller-supplied Track2TransactionExceptionProvider instead of being thrown.
 */
package com.calvotro.core.api.payments;

public class CoreGiftCardHelper {

    /**
     * The caller's callbacks decide whether a bad track aborts the read; if they return normally,
     * parsing continues with whatever fields were set.
     */
    public static interface Track2TransactionExceptionProvider {
        public void handleInvalidTrackLength();
        public void handleStringOutofBounds(StringIndexOutOfBoundsException e);
    }

    static class Track2Translation {
        public String checkSum;

        public String cd;

        // Leading digits of the account number
        public String leadingDigit1;
        public String leadingDigit2;
        public String leadingDigit3;

        // The 6-digit prefix of the gift card number
        public String bin;

        // A separator
        public String sep;

        // Part of the account number
        public String partialAccountNumber;

        // Service code
        public String serviceCode;

        // The expiration date
        public String expDate;

        public String pvki;
        public String pvv;

        // End sentinel
        public String es;

        // Start sentinel
        public String ss;

        public String data;

        /**
         * Layout for non-MERCURY bins by character index: 0 start sentinel, 1-6 bin, 7-15 partial
         * account number, 16 cd, 17 separator, 18-21 expiry, 22-24 service code, 25 pvki, 26-29
         * pvv, 30 leadingDigit1, 31 leadingDigit2, 32-33 leadingDigit3, 34-37 checkSum, 38 end
         * sentinel.
         */
        Track2Translation(String targetTrackData, Track2TransactionExceptionProvider exceptionProvider) {
            try {
                data = targetTrackData;
                ss = data.substring(0, 1);
                bin = data.substring(1, 7);

                // Punt if we're trying to break apart an MSGC (Mercury) Track
                if (!GiftCardBin.MERCURY.containsBin(bin)) {

                    // The data should be 39 characters long including the start and end sentinels
                    // Don't punt immediately
                    if (data.length() != 39) {
                        // A wrong length only triggers the callback; slicing still runs, so a
                        // longer track is read by position and a shorter one ends in
                        // StringIndexOutOfBoundsException.
                        exceptionProvider.handleInvalidTrackLength();
                    }

                    partialAccountNumber = data.substring(7, 16);
                    cd = data.substring(16, 17);
                    sep = data.substring(17, 18);
                    expDate = data.substring(18, 22);
                    serviceCode = data.substring(22, 25);
                    pvki = data.substring(25, 26);
                    pvv = data.substring(26, 30);
                    leadingDigit1 = data.substring(30, 31);
                    leadingDigit2 = data.substring(31, 32);
                    leadingDigit3 = data.substring(32, 34);
                    checkSum = data.substring(34, 38);
                    es = data.substring(38, 39);
                }
            } catch (StringIndexOutOfBoundsException e) {
                // Fields from the failing slice onward stay null; a null track is not caught here,
                // since substring on null throws NullPointerException.
                exceptionProvider.handleStringOutofBounds(e);
            }
        }
    }


    public static String getAccountNumberFromTrack2(String track2Data, Track2TransactionExceptionProvider exceptionProvider) {
        Track2Translation t2t = new Track2Translation(track2Data, exceptionProvider);

        String accountNumber;
        // An unreadable bin stays null and matches no MERCURY bin, so it takes the else branch, as
        // does every non-MERCURY bin, not only VALUELINK. MERCURY drops the start sentinel:
        // ";605011123=..." gives "605011123". The else branch joins 1+2+9+4 characters, leaving
        // out leadingDigit2.
        if (GiftCardBin.MERCURY.containsBin(t2t.bin)) {
            accountNumber = t2t.data.split("=")[0].substring(1);
        } else {
            // Else, if this is VALUELINK, we have to build it
            accountNumber = t2t.leadingDigit1 + t2t.leadingDigit3 + t2t.partialAccountNumber + t2t.checkSum;
        }
        return accountNumber;
    }

    public static enum GiftCardBin {
        VALUELINK("601056"),
        MERCURY("605011", "603359", "603571", "603225", "601334", "627209", "627361", "627622");

        public String[] bins;

        GiftCardBin(String... bins) {
            this.bins = bins;
        }

        public boolean containsBin(String bin) {
            boolean found = false;
            for (String b : bins) {
                if (b.equals(bin)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }
}
