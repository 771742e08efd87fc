/*
 * Defines string constants for gateway service types, card brands and entitlement names, plus
 * helpers that test a name against them. Every check uses exact, case-sensitive String.equals, so
 * "visa" never matches VISA and "MANUAL REFUND" never matches MANUAL_REFUND, whose value has an
 * underscore.
 */
package com.calvotro.core.api.entitlements;

public class MerchantGatewayEntitlementConstants {

    public static final String SERVICE_TYPE_NONE = "N";
    public static final String SERVICE_TYPE_FULL_SERVICE = "F";
    public static final String SERVICE_TYPE_DEPOSIT_AUTH = "D";
    public static final String SERVICE_TYPE_AUTH_ONLY = "A";
    public static final String SERVICE_TYPE_INFO_ONLY = "I";
    public static final String SERVICE_TYPE_REVERSE_PIP = "R";
    public static final String SERVICE_TYPE_MEMO_POST = "M";

    public static final String MASTERCARD = "MASTERCARD";
    public static final String MAESTRO = "MAESTRO";
    public static final String VISA = "VISA";
    public static final String DISCOVER = "DISCOVER";
    public static final String DINERS_CLUB = "DINERS CLUB";
    public static final String AMEX = "AMEX";
    public static final String JCB = "JCB";
    public static final String AMEX_OB = "AMEX OPT BLUE";
    public static final String EDS = "EDS";
    public static final String TELECHECK = "TELECHECK";
    public static final String PURCHASE_CARD = "PURCHASE CARD";
    public static final String EBT = "EBT";
    public static final String MANUAL_CARD_ENTRY = "MANUAL ENTRY";
    public static final String VOYAGER = "VOYAGER";
    public static final String FLEETCOR = "FLEETCOR";
    public static final String FLEETONE = "FLEETONE";
    public static final String WRIGHT_EXPRESS = "WRIGHT EXPRESS";
    public static final String UNFUNDED_STORED_VALUE = "UNFUNDED STORED VALUE";
    public static final String MOTO = "MOTO";

    public static final String GLOBAL_ALT_MOPS = "GLOBAL ALT MOPS";
    public static final String SIGNATURE_DEBIT = "SIGNATURE DEBIT";

    public static final String CASHBACK = "CASHBACK";
    public static final String MANUAL_REFUND = "MANUAL_REFUND";
    public static final String DCC = "DCC";

    public static final String ALIPAY_PLAN_CODE = "004";

    public static final String SNAP = "SNAP";

    /**
     * Calls equals on the argument, so a null name throws NullPointerException; the same holds for
     * isPINDebit and isEBT.
     */
    public static boolean isFDGiftCard(String entitlementName) {
        return entitlementName.equals(UNFUNDED_STORED_VALUE);
    }

    public static boolean isPINDebit(String entitlementName) { return entitlementName.equals(EDS);}

    public static boolean isEBT(String entitlementName) {
        return entitlementName.equals(EBT);
    }

    /**
     * Builds a new array of 22 names on each call, so a caller may change it without affecting
     * others; the service type codes, GLOBAL_ALT_MOPS, SIGNATURE_DEBIT, ALIPAY_PLAN_CODE and SNAP
     * are not in it.
     */
    public static String[] getEntitlementNames() {
        return new String[]{
                MASTERCARD, MAESTRO, VISA, DISCOVER, DINERS_CLUB, AMEX, JCB, AMEX_OB,
                EDS, TELECHECK, PURCHASE_CARD, EBT, MANUAL_CARD_ENTRY, UNFUNDED_STORED_VALUE,
                VOYAGER, WRIGHT_EXPRESS, FLEETCOR, FLEETONE, MOTO, CASHBACK, MANUAL_REFUND, DCC
        };
    }

    /**
     * Scans the getEntitlementNames array and stops at the first match; with the constant as
     * receiver, a null name returns false instead of throwing. Example: "DCC" returns true, while
     * "SNAP" returns false although SNAP is declared above.
     */
    public static boolean isValidEntitlement(String entitlementName) {
        boolean found = false;
        for (String entitlement : getEntitlementNames()) {
            if (entitlement.equals(entitlementName)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
