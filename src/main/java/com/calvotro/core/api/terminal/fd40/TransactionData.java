/*
 * Carries the outcome of one card-terminal transaction as public fields: card and track data, EMV
 * values held as hex strings, gateway replies, amounts and error details. Enums beside the fields
 * classify the active reader, the CVM, the gateway and terminal results, and decode service-code
 * digits. No code in this class assigns the fields, so they are written directly and the class
 * only reads them back. addToGatewayTxExtra copies a few values and every set ger string into a
 * caller's string map. toEmvTagMap hex-decodes each set EMV field into a Tag keyed by its Type,
 * adding debug, plain-track and PIN values only on request.
 */
package com.calvotro.core.api.terminal.fd40;

import com.calvotro.core.EntryType;
import com.calvotro.core.external.tlv.emv.Tag;
import com.calvotro.core.external.tlv.emv.Type;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TransactionData {
  /**
   * Each reader has a single distinct bit (MSR 1, ICC 2, NFC 4, MANUAL 8), so any mix fits in the
   * low four bits of a byte, e.g. ICC plus NFC is 2 | 4 = 6.
   */
  public enum ActiveReader {
    MSR(1 << 0), ICC(1 << 1), NFC(1 << 2), MANUAL(1 << 3);
    private final int mask;

    ActiveReader(int mask) {
      this.mask = mask;
    }

    public int getMask() {
      return mask;
    }
  }

  public enum CvmResult {
    NO_CVM_REQUIRED, SIGNATURE, PIN, ONLINE_PIN, SIGNATURE_AND_PIN, CVM_FAILED, DEVICE
  }

  public enum GwTxResult {
    APPROVED_ONLINE, DECLINED_ONLINE, UNABLE_TO_GO_ONLINE, REFERRAL_ONLINE, REFERRAL_OFFLINE
  }


  public enum ErrorCode {
    TERMINAL_BUSY, TERMINAL_UNAVAILABLE, TERMINAL_GENERAL
  }

  /**
   * ERROR is the only constant with no entry type; toEntryType returns null for it, so callers
   * must handle null.
   */
  public enum TxResult {
    ERROR,
    MSR, EMV_OFFLINE_APPROVED, EMV_OFFLINE_DECLINED, EMV_GO_ONLINE, EMV_APPROVED_ONLINE, EMV_DECLINED_ONLINE, RFID_OFFLINE_APPROVED, RFID_OFFLINE_DECLINED, RFID_GO_ONLINE, RFID_TERMINATED,
    // RFID MSR using MSD
    RFID_MSR, MANUAL;

    /**
     * Groups every EMV_* result as contact, every RFID_* result except RFID_MSR as contactless
     * EMV, RFID_MSR as contactless MSD, and MSR and MANUAL as swipe and keyed entry; ERROR reaches
     * the default branch and leaves type null.
     */
    public EntryType toEntryType() {
      EntryType type = null;
      switch (this) {
        case MSR:
          type = EntryType.SWIPED;
          break;
        case EMV_APPROVED_ONLINE:
        case EMV_DECLINED_ONLINE:
        case EMV_GO_ONLINE:
        case EMV_OFFLINE_APPROVED:
        case EMV_OFFLINE_DECLINED:
          type = EntryType.EMV_CONTACT;
          break;
        case RFID_GO_ONLINE:
        case RFID_OFFLINE_APPROVED:
        case RFID_OFFLINE_DECLINED:
        case RFID_TERMINATED:
          type = EntryType.EMV_CONTACTLESS;
          break;
        case RFID_MSR:
          type = EntryType.MSD_CONTACTLESS;
          break;
        case MANUAL:
          type = EntryType.PINPAD_MANUAL_ENTRY;
          break;
        default:
          break;
      }
      return type;
    }
  }

  /**
   * Maps the first service-code digit to a constant; digits without a constant, such as 3 or 4,
   * have no entry and decode to UNDEFINED.
   */
  public static enum ServiceCode1 {
    INTERNATIONAL_INTERCHANGE_OK(1), INTERNATIONAL_INTERCHANGE_USE_IC_CHIP_WHERE_FEASIBLE(2), NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT(
        5), NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_IC_CHIP_WHERE_FEASIBLE(
            6), NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT(7), TEST(9), UNDEFINED(-1);
    private final int value;

    private ServiceCode1(int value) {
      this.value = value;
    }

    /**
     * Overloads the String-based valueOf with an int lookup that scans values() in order and
     * returns the first constant whose value matches. Any unmatched digit, e.g. 8, yields
     * UNDEFINED rather than null or an exception, and -1 also yields UNDEFINED because that is its
     * own value.
     */
    public static ServiceCode1 valueOf(int i) {
      for (ServiceCode1 s : ServiceCode1.values()) {
        if (s.value == i)
          return s;
      }
      return UNDEFINED;
    }
  };

  /**
   * Holds the second digit of the service code. Only 0, 2 and 4 have constants.
   */
  public static enum ServiceCode2 {
    NORMAL(0), CONTACT_ISSUER_VIA_ONLINE_MEANS(2),

    CONTACT_ISSUER_VIA_ONLINE_MEANS_EXCEPT_UNDER_BILATERAL_AGREEMENT(4),

    UNDEFINED(-1);

    private final int value;

    private ServiceCode2(int value) {
      this.value = value;
    }

    /**
     * Same linear lookup as ServiceCode1.valueOf; 1, 3 and any digit above 4 all fall through to
     * UNDEFINED.
     */
    public static ServiceCode2 valueOf(int i) {
      for (ServiceCode2 s : ServiceCode2.values()) {
        if (s.value == i)
          return s;
      }
      return UNDEFINED;
    }
  };

  /**
   * Maps the third service-code digit; 0 to 7 each have a constant, so only 8, 9 and other values
   * decode to UNDEFINED.
   */
  public static enum ServiceCode3 {
    NO_RESTRICTIONS_PIN_REQUIRED(0), NO_RESTRICTIONS(1), GOODS_AND_SERVICES_ONLY_NO_CASH(2), ATM_ONLY_PIN_REQUIRED(
        3), CASH_ONLY(4),

    GOODS_AND_SERVICES_ONLY_NO_CASH_PIN_REQUIRED(5), NO_RESTRICTIONS_USE_PIN_WHERE_FEASIBLE(6), GOODS_AND_SERVICES_ONLY_NO_CASH_USE_PIN_WHERE_FEASIBLE(
        7), UNDEFINED(-1);

    private final int value;

    private ServiceCode3(int value) {
      this.value = value;
    }

    /**
     * Same linear lookup as the other service-code enums, e.g. valueOf(2) gives
     * GOODS_AND_SERVICES_ONLY_NO_CASH and valueOf(9) gives UNDEFINED.
     */
    public static ServiceCode3 valueOf(int i) {
      for (ServiceCode3 s : ServiceCode3.values()) {
        if (s.value == i)
          return s;
      }
      return UNDEFINED;
    }
  }

  public Byte activeReaders;

  /**
   * pinBlock and pinBlockKsn reach the tag map only through the debug branch of toEmvTagMap.
   */
  public String pinBlock;

  public String pinBlockKsn;

  public String maskedManualPan;

  /**
   * Every icc field from here to iccTransactionCategoryCode, skipping the non-icc mac fields,
   * becomes a Tag in toEmvTagMap when non-null, so each must hold a hex string.
   */
  public String iccApplicationIdentifierCard;
  public String iccApplicationLabel;

  /**
   * Neither export method reads mac or macKsn.
   */
  public String mac;
  public String macKsn;
  public String iccApplicationInterchangeProfile;
  public String iccApplicationTransactionCounter;
  public String iccApplicationCryptogram;
  public String iccIssuerApplicationData;
  public String iccUnpredictableNumber;
  public String iccTerminalCapabilities;
  public String iccAdditionalTerminalCapabilities;
  public String iccTerminalType;
  public String iccCvmResults;
  public String iccTvr;
  public String iccInterfaceDeviceSerialNumber;
  public String iccTerminalCountryCode;
  public String iccTransactionDate;
  public String iccTransactionType;
  public String iccTransactionTime;
  public String iccPosEntryModeCode;
  public String iccTransactionCurrencyCode;
  public String iccTransactionCurrencyExponent;
  public String iccAmountAuthorized;
  public String iccAmountOther;
  public String iccIssuerApplicationPreferredName;
  public String iccCardholderName;
  public String iccApplicationPanSequenceNumber;
  public String iccMaskedEmv57;
  public String iccMaskedEmv5A;
  public String iccIssuerCodeTableIndex;
  public String iccApplicationIdentifierTerminal;
  public String iccTransactionCategoryCode;

  // Scheme specific emv data
  public String schemeThirdPartyData;
  public String schemeMerchantCustomData;
  public String schemeTerminalEntryCapability;
  public String schemePunATC;

  /**
   * Issuer scripts, script results and the TSI are emitted without debug, but
   * debugTransactionStatusInformation can replace the TSI entry.
   */
  public String iccIssuerScripts;
  public String iccIssuerScriptResults;

  public String iccTsi;

  /**
   * iccContainer, like the other container fields, is not read by either export method.
   */
  public String iccContainer;


  public String ksn;

  public String msrMaskedTrack1;

  public String msrMaskedTrack2;

  public String msrContainer;

  public String pinBlockContainer;

  public String ipgTxId;


  public Double amount;
  public Double tipAmount;
  public Double cashBackAmount;

  /**
   * Filled through the int valueOf lookups, so an unknown digit shows up as UNDEFINED rather than
   * null.
   */
  public ServiceCode1 serviceCode1;
  public ServiceCode2 serviceCode2;
  public ServiceCode3 serviceCode3;

  // Every non-null "ger" field is passed along in addToGatewayTxExtra.
  public String gerExpirationDate;
  public String gerCardSeqNumber;
  public String gerCardPan;
  public String gerConfigProductLabel;
  public String gerTxDate;
  public String gerTxTime;
  public String gerConfigMerchantId;
  public String gerCustomerPaymentDOL;
  public String gerMerchantPaymentDOL;
  public String gerReceiptNumber;
  public String gerTraceNumber;
  public String gerOldTraceNumber;
  public String gerReceiptType;
  public String gerTransactionType;

  public String gerHostResponsePrintDataBM60;
  public String gerHostResponseAidParBMP53;
  public String gerTerminalID;

  public String sred;
  public String sredContainer;
  public String transArmorKeyId;
  public String transArmorKey;
  public String transArmorEncryptedTrack1;
  public String transArmorEncryptedTrack2;
  public String transArmorEncryptedEmvTag57;
  public String transArmorEncryptedEmvTag5A;
  public String transArmorEncryptedManualKeyedData;
  public String transArmorContainer;

  /**
   * Two-character entry-mode codes whose value matches each name's numeric suffix; they are static
   * and their names do not start with ger, so the reflective copy never picks them up.
   */
  public static String POS_ENTRY_MODE_MANUAL_CUST_PRESENT_01 = "01";
  public static String POS_ENTRY_MODE_ICC_05 = "05";
  public static String POS_ENTRY_MODE_CONTACTLESS_EMV_07 = "07";
  public static String POS_ENTRY_MODE_MANUAL_CUST_NOT_PRESENT_08 = "08";
  public static String POS_ENTRY_MODE_MSR_EMV_FALLBACK_80 = "80";
  public static String POS_ENTRY_MODE_MSR_90 = "90";
  public static String POS_ENTRY_MODE_CONTACTLESS_MSR_91 = "91";


  public ErrorCode txError;
  public String errorCode;
  public String errorText;

  /**
   * Debug fields are read only when toEmvTagMap runs with includeDebug true. debugApplicationPan,
   * debugTrack2EquivalentData and debugTransactionStatusInformation share keys with
   * iccMaskedEmv5A, iccMaskedEmv57 and iccTsi and then replace those entries.
   */
  public String debugAmountAuthorizedBinary;
  public String debugAmountOtherBinary;
  public String debugApplicationPan;
  public String debugTrack2EquivalentData;
  public String debugTransactionStatusInformation;
  public String debugPlainTrack1;
  public String debugPlainTrack2;
  public String debugAuthorisationResponseCode;
  public String debugForcedAcceptanceIndicator;
  public String debugMerchantIdentifier;
  public String debugMerchantName;

  public String gwMessageControlField;
  public String gwIssuerAuthenticationData;
  public String gwIssuerScriptTemplate1;
  public String gwIssuerScriptTemplate2;
  public String gwContainer;
  public String gwIssuerAuthorizationResponseCode;
  public GwTxResult gwTxResult;
  /**
   * Exported by addToGatewayTxExtra as the constant's name, e.g. PIN becomes "PIN".
   */
  public CvmResult cvmResult;
  public String offlineApprovalAuthCode;
  /**
   * Exported through String.valueOf, which uses Double.toString: 12.5 becomes "12.5", while
   * 10000000.0 becomes "1.0E7" in scientific form.
   */
  public Double availableOfflineSpendingAmount;

  public TxResult txResult;
  public String transactionDate;
  public String transactionTime;

  public String iccApplicationEffectiveDate;
  public String iccApplicationExpirationDate;

  public String iccApplicationVersionNumber;
  public String iccApplicationUsageControl;
  public String iccIssuerActionCodeDefault;
  public String iccIssuerActionCodeDenial;
  public String iccIssuerActionCodeOnline;
  public String iccCryptogramInformationData;

  /**
   * Writes into the caller's map and returns nothing; a key already in extra is overwritten. extra
   * must be non-null whenever any exported value is set. The four named values go out under fixed
   * keys, and the application label is copied as-is, although toEmvTagMap hex-decodes the same
   * string.
   */
  public void addToGatewayTxExtra(Map<String, String> extra) {
    if (iccApplicationIdentifierCard != null)
      extra.put("applicationIdentifier", iccApplicationIdentifierCard);
    if (iccApplicationLabel != null)
      extra.put("applicationLabel", iccApplicationLabel);
    if (cvmResult != null)
      extra.put("cvmResult", cvmResult.toString());
    if (availableOfflineSpendingAmount != null)
      extra.put("availableOfflineSpendingAmount", String.valueOf(availableOfflineSpendingAmount));

    // Copy every non-null String field whose name starts with "ger"
    try {
      // getDeclaredFields covers the runtime class's own fields, static and instance, so on this
      // class the scan meets the seventeen ger strings. Each key is the exact field name, e.g.
      // gerTraceNumber goes out as "gerTraceNumber", so renaming a ger field changes what the
      // gateway receives.
      for (Field field : this.getClass().getDeclaredFields()) {
        String fieldName = field.getName();
        if (fieldName.startsWith("ger")) {
          // The ger fields are public, so the reflective read is permitted. If an
          // IllegalAccessException were thrown, the empty catch would end the loop and keep the
          // entries copied so far.
          Object value = field.get(this);
          // A ger field that is not a String would be skipped, because only String values go into
          // the string map.
          if (value != null && value instanceof String)
            extra.put(fieldName, (String) value);
        }
      }
    } catch (IllegalAccessException e) {

    }
  }

  public Map<Type, Tag> toEmvTagMap() {
    // Passing false keeps debug data, plain tracks, the PIN block and its KSN out of the result.
    return toEmvTagMap(false); // n.b., this call should NOT include debug tags.
  }

  /**
   * Builds a fresh HashMap on each call, so the caller owns it and later field changes do not
   * affect it. Only non-null fields produce entries, so with nothing set the map is empty. Each
   * key is the same Type the Tag is built with, and the map holds one Tag per Type, so a later put
   * for a repeated Type replaces the earlier one.
   */
  public Map<Type, Tag> toEmvTagMap(boolean includeDebug) {
    Map<Type, Tag> gatewayEmvAfmData = new HashMap<Type, Tag>();

    if (iccApplicationInterchangeProfile != null)
      gatewayEmvAfmData.put(Type.APPLICATION_INTERCHANGE_PROFILE, new Tag(
          Type.APPLICATION_INTERCHANGE_PROFILE, Type.hexStringToByteArray(iccApplicationInterchangeProfile)));

    // iccMaskedEmv57 and iccMaskedEmv5A fill the track 2 equivalent and PAN slots. In debug mode
    // the unmasked debug values are put afterwards under the same keys and win.
    if (iccMaskedEmv57 != null)
      gatewayEmvAfmData.put(Type.TRACK_2_EQUIVALENT_DATA, new Tag(Type.TRACK_2_EQUIVALENT_DATA,
          Type.hexStringToByteArray(iccMaskedEmv57)));

    if (iccMaskedEmv5A != null)
      gatewayEmvAfmData.put(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, new Tag(
          Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, Type.hexStringToByteArray(iccMaskedEmv5A)));

    if (iccApplicationPanSequenceNumber != null)
      gatewayEmvAfmData.put(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER, new Tag(
          Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER,
          Type.hexStringToByteArray(iccApplicationPanSequenceNumber)));

    if (iccApplicationExpirationDate != null)
      gatewayEmvAfmData.put(Type.APPLICATION_EXPIRATION_DATE, new Tag(
          Type.APPLICATION_EXPIRATION_DATE, Type.hexStringToByteArray(iccApplicationExpirationDate)));
    if (iccApplicationEffectiveDate != null)
      gatewayEmvAfmData.put(Type.APPLICATION_EFFECTIVE_DATE, new Tag(
          Type.APPLICATION_EFFECTIVE_DATE, Type.hexStringToByteArray(iccApplicationEffectiveDate)));
    if (iccAmountAuthorized != null)
      gatewayEmvAfmData.put(Type.AMOUNT_AUTHORISED_NUMERIC,
          new Tag(Type.AMOUNT_AUTHORISED_NUMERIC, Type.hexStringToByteArray(iccAmountAuthorized)));
    if (iccAmountOther != null)
      gatewayEmvAfmData.put(Type.AMOUNT_OTHER_NUMERIC,
          new Tag(Type.AMOUNT_OTHER_NUMERIC, Type.hexStringToByteArray(iccAmountOther)));
    if (iccTransactionCurrencyCode != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_CURRENCY_CODE,
          new Tag(Type.TRANSACTION_CURRENCY_CODE, Type.hexStringToByteArray(iccTransactionCurrencyCode)));
    if (iccTransactionCurrencyExponent != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_CURRENCY_EXPONENT,
          new Tag(Type.TRANSACTION_CURRENCY_EXPONENT, Type.hexStringToByteArray(iccTransactionCurrencyExponent)));
    if (iccApplicationUsageControl != null)
      gatewayEmvAfmData.put(Type.APPLICATION_USAGE_CONTROL, new Tag(
          Type.APPLICATION_USAGE_CONTROL, Type.hexStringToByteArray(iccApplicationUsageControl)));
    if (iccIssuerActionCodeDefault != null)
      gatewayEmvAfmData.put(Type.ISSUER_ACTION_CODE_DEFAULT,
          new Tag(Type.ISSUER_ACTION_CODE_DEFAULT, Type.hexStringToByteArray(iccIssuerActionCodeDefault)));
    if (iccIssuerActionCodeDenial != null)
      gatewayEmvAfmData.put(Type.ISSUER_ACTION_CODE_DENIAL,
          new Tag(Type.ISSUER_ACTION_CODE_DENIAL, Type.hexStringToByteArray(iccIssuerActionCodeDenial)));
    if (iccIssuerActionCodeOnline != null)
      gatewayEmvAfmData.put(Type.ISSUER_ACTION_CODE_ONLINE,
          new Tag(Type.ISSUER_ACTION_CODE_ONLINE, Type.hexStringToByteArray(iccIssuerActionCodeOnline)));
    // The label is hex-decoded here, unlike the plain copy in addToGatewayTxExtra, so the field's
    // string must be hex for the Tag to carry the intended bytes.
    if (iccApplicationLabel != null)
      gatewayEmvAfmData.put(Type.APPLICATION_LABEL,
          new Tag(Type.APPLICATION_LABEL, Type.hexStringToByteArray(iccApplicationLabel)));
    if (iccApplicationCryptogram != null)
      gatewayEmvAfmData.put(Type.APPLICATION_CRYPTOGRAM,
          new Tag(Type.APPLICATION_CRYPTOGRAM, Type.hexStringToByteArray(iccApplicationCryptogram)));
    if (iccApplicationIdentifierCard != null)
      gatewayEmvAfmData.put(Type.APPLICATION_IDENTIFIER_AID_CARD, new Tag(
          Type.APPLICATION_IDENTIFIER_AID_CARD, Type.hexStringToByteArray(iccApplicationIdentifierCard)));
    if (iccApplicationIdentifierTerminal != null)
      gatewayEmvAfmData.put(Type.APPLICATION_IDENTIFIER_AID_TERMINAL, new Tag(
          Type.APPLICATION_IDENTIFIER_AID_TERMINAL, Type.hexStringToByteArray(iccApplicationIdentifierTerminal)));
    if (iccApplicationTransactionCounter != null)
      gatewayEmvAfmData.put(Type.APPLICATION_TRANSACTION_COUNTER_ATC, new Tag(
          Type.APPLICATION_TRANSACTION_COUNTER_ATC, Type.hexStringToByteArray(iccApplicationTransactionCounter)));
    if (iccApplicationVersionNumber != null)
      gatewayEmvAfmData.put(Type.APPLICATION_VERSION_NUMBER, new Tag(
          Type.APPLICATION_VERSION_NUMBER, Type.hexStringToByteArray(iccApplicationVersionNumber)));
    if (iccCryptogramInformationData != null)
      gatewayEmvAfmData.put(Type.CRYPTOGRAM_INFORMATION_DATA, new Tag(
          Type.CRYPTOGRAM_INFORMATION_DATA, Type.hexStringToByteArray(iccCryptogramInformationData)));
    if (iccCvmResults != null)
      gatewayEmvAfmData.put(Type.CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS, new Tag(
          Type.CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS, Type.hexStringToByteArray(iccCvmResults)));
    if (iccInterfaceDeviceSerialNumber != null)
      gatewayEmvAfmData.put(Type.INTERFACE_DEVICE_IFD_SERIAL_NUMBER, new Tag(
          Type.INTERFACE_DEVICE_IFD_SERIAL_NUMBER, Type.hexStringToByteArray(iccInterfaceDeviceSerialNumber)));
    if (iccIssuerApplicationData != null)
      gatewayEmvAfmData.put(Type.ISSUER_APPLICATION_DATA, new Tag(
          Type.ISSUER_APPLICATION_DATA, Type.hexStringToByteArray(iccIssuerApplicationData)));
    if (iccPosEntryModeCode != null)
      gatewayEmvAfmData.put(Type.POINTOFSERVICE_POS_ENTRY_MODE,
          new Tag(Type.POINTOFSERVICE_POS_ENTRY_MODE, Type.hexStringToByteArray(iccPosEntryModeCode)));
    if (iccTerminalCapabilities != null)
      gatewayEmvAfmData.put(Type.TERMINAL_CAPABILITIES,
          new Tag(Type.TERMINAL_CAPABILITIES, Type.hexStringToByteArray(iccTerminalCapabilities)));
    if (iccTerminalCountryCode != null)
      gatewayEmvAfmData.put(Type.TERMINAL_COUNTRY_CODE, new Tag(
          Type.TERMINAL_COUNTRY_CODE, Type.hexStringToByteArray(iccTerminalCountryCode)));
    if (iccTerminalType != null)
      gatewayEmvAfmData.put(Type.TERMINAL_TYPE, new Tag(Type.TERMINAL_TYPE, Type
          .hexStringToByteArray(iccTerminalType)));
    if (iccTvr != null)
      gatewayEmvAfmData.put(Type.TERMINAL_VERIFICATION_RESULTS, new Tag(
          Type.TERMINAL_VERIFICATION_RESULTS, Type.hexStringToByteArray(iccTvr)));
    if (iccTransactionDate != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_DATE, new Tag(Type.TRANSACTION_DATE, Type
          .hexStringToByteArray(iccTransactionDate)));
    // The TSI entry set here is replaced if includeDebug is true and
    // debugTransactionStatusInformation is set.
    if (iccTsi != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_STATUS_INFORMATION, new Tag(
          Type.TRANSACTION_STATUS_INFORMATION, Type.hexStringToByteArray(iccTsi)));

    if (iccTransactionType != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_TYPE,
          new Tag(Type.TRANSACTION_TYPE, Type.hexStringToByteArray(iccTransactionType)));
    if (iccUnpredictableNumber != null)
      gatewayEmvAfmData.put(Type.UNPREDICTABLE_NUMBER,
          new Tag(Type.UNPREDICTABLE_NUMBER, Type.hexStringToByteArray(iccUnpredictableNumber)));
    if (iccTransactionTime != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_TIME,
          new Tag(Type.TRANSACTION_TIME, Type.hexStringToByteArray(iccTransactionTime)));
    if (iccAdditionalTerminalCapabilities != null)
      gatewayEmvAfmData.put(Type.ADDITIONAL_TERMINAL_CAPABILITIES, new Tag(
          Type.ADDITIONAL_TERMINAL_CAPABILITIES, Type.hexStringToByteArray(iccAdditionalTerminalCapabilities)));
    if (iccTransactionCategoryCode != null)
      gatewayEmvAfmData.put(Type.TRANSACTION_CATEGORY_CODE, new Tag(
          Type.TRANSACTION_CATEGORY_CODE, Type.hexStringToByteArray(iccTransactionCategoryCode)));
    if (iccIssuerApplicationPreferredName != null)
      gatewayEmvAfmData.put(Type.APPLICATION_PREFERRED_NAME, new Tag(
          Type.APPLICATION_PREFERRED_NAME, Type.hexStringToByteArray(iccIssuerApplicationPreferredName)));
    if (iccCardholderName != null)
      gatewayEmvAfmData.put(Type.CARDHOLDER_NAME,
          new Tag(Type.CARDHOLDER_NAME, Type.hexStringToByteArray(iccCardholderName)));
    if (iccIssuerCodeTableIndex != null)
      gatewayEmvAfmData.put(Type.ISSUER_CODE_TABLE_INDEX, new Tag(
          Type.ISSUER_CODE_TABLE_INDEX, Type.hexStringToByteArray(iccIssuerCodeTableIndex)));
    if (iccIssuerScripts != null)
      gatewayEmvAfmData.put(Type.ISSUER_SCRIPTS,
          new Tag(Type.ISSUER_SCRIPTS, Type.hexStringToByteArray(iccIssuerScripts)));
    if (iccIssuerScriptResults != null)
      gatewayEmvAfmData.put(Type.ISSUER_SCRIPT_RESULTS,
          new Tag(Type.ISSUER_SCRIPT_RESULTS, Type.hexStringToByteArray(iccIssuerScriptResults)));

    // The four scheme-specific values are emitted on every call, not only in debug mode.
    if (schemePunATC != null)
      gatewayEmvAfmData.put(Type.PUNATC_T2, new Tag(Type.PUNATC_T2,
          Type.hexStringToByteArray(schemePunATC)));
    if (schemeThirdPartyData != null)
      gatewayEmvAfmData.put(Type.THIRD_PARTY_DATA, new Tag(Type.THIRD_PARTY_DATA, Type
          .hexStringToByteArray(schemeThirdPartyData)));
    if (schemeMerchantCustomData != null)
      gatewayEmvAfmData.put(Type.MERCHANT_CUSTOM_DATA, new Tag(Type.MERCHANT_CUSTOM_DATA, Type
          .hexStringToByteArray(schemeMerchantCustomData)));

    if (schemeTerminalEntryCapability != null)
      gatewayEmvAfmData.put(Type.TERMINAL_ENTRY_CAPABILITY, new Tag(
          Type.TERMINAL_ENTRY_CAPABILITY, Type.hexStringToByteArray(schemeTerminalEntryCapability)));

    // Runs after all regular entries, so the debug PAN, track 2 and TSI values overwrite their
    // masked or regular counterparts when both are set; the other debug types are added only here.
    if (includeDebug) {
      if (debugAmountAuthorizedBinary != null)
        gatewayEmvAfmData.put(Type.AMOUNT_AUTHORISED_BINARY, new Tag(
            Type.AMOUNT_AUTHORISED_BINARY, Type.hexStringToByteArray(debugAmountAuthorizedBinary)));

      if (debugAmountOtherBinary != null)
        gatewayEmvAfmData.put(Type.AMOUNT_OTHER_BINARY, new Tag(Type.AMOUNT_OTHER_BINARY, Type
            .hexStringToByteArray(debugAmountOtherBinary)));

      if (debugApplicationPan != null)
        gatewayEmvAfmData.put(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, new Tag(
            Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, Type.hexStringToByteArray(debugApplicationPan)));

      if (debugTrack2EquivalentData != null)
        gatewayEmvAfmData.put(Type.TRACK_2_EQUIVALENT_DATA, new Tag(
            Type.TRACK_2_EQUIVALENT_DATA, Type.hexStringToByteArray(debugTrack2EquivalentData)));

      if (debugTransactionStatusInformation != null)
        gatewayEmvAfmData.put(Type.TRANSACTION_STATUS_INFORMATION, new Tag(
            Type.TRANSACTION_STATUS_INFORMATION, Type.hexStringToByteArray(debugTransactionStatusInformation)));

      // The PIN block and its KSN are added only in this branch, so the no-argument toEmvTagMap
      // never includes them.
      if (pinBlock != null)
        gatewayEmvAfmData.put(Type.TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA, new Tag(
            Type.TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA, Type.hexStringToByteArray(pinBlock)));
      if (pinBlockKsn != null)
        gatewayEmvAfmData.put(Type.SRED_PIN_BLOCK_KSN,
            new Tag(Type.SRED_PIN_BLOCK_KSN, Type.hexStringToByteArray(pinBlockKsn)));

      // Plain track data enters the map only here, as hex-decoded bytes under its own Types.
      if (debugPlainTrack1 != null)
        gatewayEmvAfmData.put(Type.PLAIN_TRACK_1,
            new Tag(Type.PLAIN_TRACK_1, Type.hexStringToByteArray(debugPlainTrack1)));
      if (debugPlainTrack2 != null)
        gatewayEmvAfmData.put(Type.PLAIN_TRACK_2,
            new Tag(Type.PLAIN_TRACK_2, Type.hexStringToByteArray(debugPlainTrack2)));

      if (debugAuthorisationResponseCode != null)
        gatewayEmvAfmData.put(Type.AUTHORISATION_RESPONSE_CODE, new Tag(
            Type.AUTHORISATION_RESPONSE_CODE, Type.hexStringToByteArray(debugAuthorisationResponseCode)));
      if (debugForcedAcceptanceIndicator != null)
        gatewayEmvAfmData.put(Type.FORCED_ACCEPTANCE_INDICATOR, new Tag(
            Type.FORCED_ACCEPTANCE_INDICATOR, Type.hexStringToByteArray(debugForcedAcceptanceIndicator)));
      if (debugMerchantIdentifier != null)
        gatewayEmvAfmData.put(Type.MERCHANT_IDENTIFIER,
            new Tag(Type.MERCHANT_IDENTIFIER, Type.hexStringToByteArray(debugMerchantIdentifier)));
      if (debugMerchantName != null)
        gatewayEmvAfmData.put(Type.MERCHANT_NAME_AND_LOCATION, new Tag(
            Type.MERCHANT_NAME_AND_LOCATION, Type.hexStringToByteArray(debugMerchantName)));
    }

    // The caller gets a mutable HashMap with no defined iteration order; any ordering for the
    // gateway must be applied after this returns.
    return gatewayEmvAfmData;
  }

}
