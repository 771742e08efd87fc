/*
 * Holds EMV data tags in three lists: standard EMV, custom and contactless. It converts them
 * between a length-prefixed binary layout, a simple BER-style TLV byte stream, hex TLV container
 * strings and a TransactionData record. Tags come in through the byte-array constructors
 * (fromBuffer, then optional defaults from fromBufferBER), through addAll, or through addTag,
 * which sorts each tag by its own contactless and custom flags. Each find method searches one list
 * by Type, and parseTagValue builds on findEmvTag and findCustomTag to feed toTransactionData.
 * toBuffer writes the lists back in the layout fromBuffer reads, and the getters expose the live
 * lists, so changes made through them alter the collection.
 */
package com.calvotro.core.external.tlv.emv;

import com.calvotro.core.api.terminal.ApplicationIdentifier;
import com.calvotro.core.api.terminal.fd40.TransactionData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TagCollection
{
  /**
   * Standard EMV tags; parseTagValue, applyDefaults and both container strings read this list.
   */
  protected final List<Tag> tagsEmv = new LinkedList<>();
  /**
   * Custom tags; findCustomTag and the allowCustom fallback of parseTagValue read them.
   */
  protected final List<Tag> tagsCustom = new LinkedList<>();
  /**
   * Tags flagged contactless; none of the TransactionData fields are read from this list.
   */
  protected final List<Tag> tagsContactless = new LinkedList<>();

  public TagCollection() 
  {
  }
  
  /**
   * Adds the same Tag objects to the three lists rather than new ones, so a Tag changed through
   * one collection is changed in both; a null other gives an empty collection.
   */
  public TagCollection(TagCollection other)
  {
    addAll(other);
  }
  
  public TagCollection(byte[] buffer) 
  {
    fromBuffer(buffer);
  }
  
  /**
   * The buffer is parsed before the defaults are applied, so applyDefaults only fills in EMV types
   * the buffer did not supply.
   */
  public TagCollection(byte[] buffer,
                       byte[] emvDefaults)
  {
    this(buffer);
    
    applyDefaults(emvDefaults);
  }
  
  public TagCollection(TagCollection tagCollection, 
                       byte[] emvDefaults)
  {
    this(tagCollection);
    
    applyDefaults(emvDefaults);
  }
  
  /**
   * Returns the live list, not a copy; adding to it bypasses the routing in addTag.
   */
  public List<Tag> getTagsEmv() {
    return tagsEmv;
  }

  public List<Tag> getTagsCustom() {
    return tagsCustom;
  }
  
  public List<Tag> getTagsContactless() {
    return tagsContactless;
  }

  /**
   * Appends rather than replaces, so several tags of one Type can coexist; the single-result
   * finders then return the earliest.
   */
  public void addAll(TagCollection other) {
    if(other != null) {
      tagsEmv.addAll(other.tagsEmv);
      tagsCustom.addAll(other.tagsCustom);
      tagsContactless.addAll(other.tagsContactless);
    }
  }
  
  /**
   * Routes by the tag's own flags, and contactless wins over custom, so a tag flagged as both
   * lands in tagsContactless. There findCustomTag will not see it, but findContactlessCustomTag
   * will. Null tags are ignored.
   */
  public void addTag(Tag tag) {
    if(tag != null) {
      
      if(tag.getTag() != null && tag.getData() == null) {
      }
      
      if(tag.isContactless()) {
        tagsContactless.add(tag);
      } else if(tag.isCustom()) {
        tagsCustom.add(tag);
      } else {
        tagsEmv.add(tag);
      }
    }
  }

  /**
   * Routes by the region the byte position fell in, not by the tag's flags; a null region adds
   * nothing.
   */
  private void addTagInternal(Tag tag, ConfigRegion configRegion) {
    if(configRegion == ConfigRegion.CONTACTLESS)
    {
      tagsContactless.add(tag);
    } else if(configRegion == ConfigRegion.CUSTOM) {
      tagsCustom.add(tag);
    } else if(configRegion == ConfigRegion.EMV) {
      tagsEmv.add(tag);
    }
  }
  
  /**
   * Returns the first tag in the custom list with this type that also reports isCustom, or null;
   * later duplicates are never reached.
   */
  public Tag findCustomTag(Type type) {
    for (Tag tag : tagsCustom) 
    {
      if(tag.type == type && tag.isCustom()) {
        return tag;
      }
    }
    return null;
  }

  /**
   * Same test as findCustomTag but collects every match in list order; returns an empty list,
   * never null, when none match.
   */
  public List<Tag> findCustomTags(Type type) {
    List<Tag> tags = new ArrayList<>();

    for (Tag tag : tagsCustom)
    {
      if(tag.type == type && tag.isCustom()) {
        tags.add(tag);
      }
    }
    return tags;
  }

  /**
   * Unlike the other finders, matches on Type alone without checking isCustom.
   */
  public List<Tag> findContactlessTags(Type type) {
    List<Tag> tags = new ArrayList<>();
    
    for (Tag tag : tagsContactless) 
    {
      if(tag.type == type) {
        tags.add(tag);
      }
    }
    return tags;
  }

  public List<Tag> findContactlessCustomTag(Type type)
  {
    List<Tag> tags = new ArrayList<>();

    for (Tag tag : tagsContactless)
    {
      if (tag.type == type && tag.isCustom())
      {
        tags.add(tag);
      }
    }
    return tags;
  }

  /**
   * First non-custom tag of this type in the EMV list, or null; applyDefaults and parseTagValue
   * treat null as absent.
   */
  public Tag findEmvTag(Type type) 
  {
    for (Tag tag : tagsEmv) 
    {
      if(tag.type == type && !tag.isCustom()) {
        return tag; 
      }
    }
    return null;
  }

  public List<Tag> findEmvTags(Type type)
  {
    List<Tag> tags = new ArrayList<>();

    for (Tag tag : tagsEmv)
    {
      if(tag.type == type && !tag.isCustom()) {
        tags.add(tag);
      }
    }
    return tags;
  }

  public String toMsrContainerString()
  {
    return toMsrContainerString(null);
  }
  /**
   * Concatenates the toTLV output of each EMV tag whose type is in Type.msrContainerTags, in list
   * order. A filter whose filterTag returns true drops that tag, and a null filter keeps all of
   * them. Custom and contactless tags never appear.
   */
  public String toMsrContainerString(TagContainerFilter filter)
  {
    StringBuilder b = new StringBuilder();
    List<Type> containerTypes = Arrays.asList(Type.msrContainerTags);
    for (Tag tag : tagsEmv)
    {
      if (containerTypes.contains(tag.type) && ((filter == null) || !filter.filterTag(tag, this)))
      {
        b.append(tag.toTLV());
      }
    }
    return b.toString();
  }

  /**
   * Only the EMV list of the parsed defaults is read. A type already present is skipped, and a
   * type repeated in the defaults is added once, because after the first copy is added findEmvTag
   * finds it. Null or empty defaults change nothing.
   */
  private void applyDefaults(byte[] emvDefaults)
  {
    if(emvDefaults != null && emvDefaults.length > 0) 
    {
      TagCollection defaultsCollection = fromBufferBER(emvDefaults);
      
      for (Tag defaultTag : defaultsCollection.getTagsEmv())
      {
        if(findEmvTag(defaultTag.type) == null) {
          tagsEmv.add(defaultTag);
        }
      }
    }
  }
  
  public String toIccContainerString()
  {
    return toIccContainerString(null);
  }
  
  /**
   * Same as toMsrContainerString, but selects types listed in Type.iccContainerTags.
   */
  public String toIccContainerString(TagContainerFilter filter)
  {
    StringBuilder b = new StringBuilder();
    List<Type> containerTypes = Arrays.asList(Type.iccContainerTags);
    for (Tag tag : tagsEmv)
    {
      
      if ((containerTypes.contains(tag.type)) && (filter == null || !filter.filterTag(tag, this))) {
        b.append(tag.toTLV());
      }
    }
    return b.toString();
  }

  public TransactionData toTransactionData(boolean includeIccContainer, boolean includeMsrContainer, boolean includeDebug)
  {
    return toTransactionData(includeIccContainer, includeMsrContainer, includeDebug, null);
  }
  
  /**
   * Most fields get the hex data of a standard EMV tag, or null when it is absent; calls passing
   * true also fall back to custom tags. Order matters for the card AID, the CVM result and the
   * late CVM recomputation below.
   */
  public TransactionData toTransactionData(boolean includeIccContainer, boolean includeMsrContainer, boolean includeDebug, TagContainerFilter filter)
  {
    TransactionData transactionData = new TransactionData();
    
    // The DF name is only a fallback: when the card AID tag exists, it replaces it on the next
    // lines.
    transactionData.iccApplicationIdentifierCard = parseTagValue(Type.DEDICATED_FILE_DF_NAME);
    final String aid = parseTagValue(Type.APPLICATION_IDENTIFIER_AID_CARD);
    if ( aid != null) { transactionData.iccApplicationIdentifierCard = aid;}
    transactionData.iccApplicationIdentifierTerminal = parseTagValue(Type.APPLICATION_IDENTIFIER_AID_TERMINAL);
    
    Tag currentTag = findEmvTag(Type.CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS);
    if(currentTag != null) 
    {
      // Keeps the low six bits of the first data byte, so the tag must carry at least one byte.
      // Example: first byte 0x42 masks to 0x02, giving ONLINE_PIN; 0x7F masks to 0x3F, giving
      // NO_CVM_REQUIRED. Unlisted values also give NO_CVM_REQUIRED.
      byte value = (byte)(currentTag.getData()[0] & 0x3F); 
      
      switch (value) 
      {
        case 0x00: 
          transactionData.cvmResult = TransactionData.CvmResult.CVM_FAILED;
          break;
        case 0x01:
          transactionData.cvmResult = TransactionData.CvmResult.PIN;
          break;
        case 0x1F:
          transactionData.cvmResult = TransactionData.CvmResult.NO_CVM_REQUIRED;
          break;
        case 0x02:
          transactionData.cvmResult = TransactionData.CvmResult.ONLINE_PIN;
          break;
        case 0x03:
          transactionData.cvmResult = TransactionData.CvmResult.SIGNATURE_AND_PIN;
          break;
        case 0x04:
          transactionData.cvmResult = TransactionData.CvmResult.PIN;
          break;
        case 0x05:
          transactionData.cvmResult = TransactionData.CvmResult.SIGNATURE_AND_PIN;
          break;

        case 0x1E:
          transactionData.cvmResult = TransactionData.CvmResult.SIGNATURE;
          break;

        case 0x3F:
          transactionData.cvmResult = TransactionData.CvmResult.NO_CVM_REQUIRED;
          break;

        default:
          transactionData.cvmResult = TransactionData.CvmResult.NO_CVM_REQUIRED;
          break;
      }
    } else {
      // Without a CVM results tag, the result comes from the custom contactless CVM tag. It stays
      // unset when that tag is missing or holds an unmapped value.
      applyCVMOutParam(transactionData);
    }
    
    // MASKED_TRACK_2 is looked up only among custom tags.
    Tag tagMaskedTrack2 = findCustomTag(Type.MASKED_TRACK_2);
    if(tagMaskedTrack2 != null) {
      transactionData.iccMaskedEmv57 = tagMaskedTrack2.getDataHex();
    }
    
    transactionData.iccApplicationInterchangeProfile = parseTagValue(Type.APPLICATION_INTERCHANGE_PROFILE);
    transactionData.iccApplicationPanSequenceNumber = parseTagValue(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER);
    transactionData.iccApplicationExpirationDate = parseTagValue(Type.APPLICATION_EXPIRATION_DATE);
    transactionData.iccApplicationEffectiveDate = parseTagValue(Type.APPLICATION_EFFECTIVE_DATE);
    transactionData.iccAmountAuthorized = parseTagValue(Type.AMOUNT_AUTHORISED_NUMERIC);
    transactionData.iccAmountOther = parseTagValue(Type.AMOUNT_OTHER_NUMERIC);

    if ((transactionData.iccAmountAuthorized != null))
    {
    }

    transactionData.iccTransactionCurrencyCode = parseTagValue(Type.TRANSACTION_CURRENCY_CODE);
    transactionData.iccTransactionCurrencyExponent = parseTagValue(Type.TRANSACTION_CURRENCY_EXPONENT);
    transactionData.iccApplicationUsageControl = parseTagValue(Type.APPLICATION_USAGE_CONTROL);
    transactionData.iccIssuerActionCodeDefault = parseTagValue(Type.ISSUER_ACTION_CODE_DEFAULT);
    transactionData.iccIssuerActionCodeDenial = parseTagValue(Type.ISSUER_ACTION_CODE_DENIAL);
    transactionData.iccIssuerActionCodeOnline = parseTagValue(Type.ISSUER_ACTION_CODE_ONLINE);
    transactionData.iccApplicationLabel = parseTagValue(Type.APPLICATION_LABEL);
    transactionData.iccApplicationCryptogram = parseTagValue(Type.APPLICATION_CRYPTOGRAM);
    transactionData.iccApplicationTransactionCounter = parseTagValue(Type.APPLICATION_TRANSACTION_COUNTER_ATC);
    transactionData.iccApplicationVersionNumber = parseTagValue(Type.APPLICATION_VERSION_NUMBER);
    transactionData.iccCryptogramInformationData = parseTagValue(Type.CRYPTOGRAM_INFORMATION_DATA);
    transactionData.iccCvmResults = parseTagValue(Type.CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS);

    transactionData.iccInterfaceDeviceSerialNumber = parseTagValue(Type.INTERFACE_DEVICE_IFD_SERIAL_NUMBER);
    transactionData.iccIssuerApplicationData = parseTagValue(Type.ISSUER_APPLICATION_DATA);
    transactionData.iccPosEntryModeCode = parseTagValue(Type.POINTOFSERVICE_POS_ENTRY_MODE);
    transactionData.iccTerminalCapabilities = parseTagValue(Type.TERMINAL_CAPABILITIES);
    transactionData.iccTerminalCountryCode = parseTagValue(Type.TERMINAL_COUNTRY_CODE);
    transactionData.iccTerminalType = parseTagValue(Type.TERMINAL_TYPE);
    transactionData.iccTvr = parseTagValue(Type.TERMINAL_VERIFICATION_RESULTS);
    transactionData.iccTransactionDate = parseTagValue(Type.TRANSACTION_DATE);
    transactionData.iccTsi = parseTagValue(Type.TRANSACTION_STATUS_INFORMATION);
    transactionData.iccTransactionType = parseTagValue(Type.TRANSACTION_TYPE);
    transactionData.iccUnpredictableNumber = parseTagValue(Type.UNPREDICTABLE_NUMBER);
    transactionData.iccTransactionTime = parseTagValue(Type.TRANSACTION_TIME);
    transactionData.iccAdditionalTerminalCapabilities = parseTagValue(Type.ADDITIONAL_TERMINAL_CAPABILITIES);
    transactionData.iccTransactionCategoryCode = parseTagValue(Type.TRANSACTION_CATEGORY_CODE);
    
    transactionData.iccIssuerApplicationPreferredName = parseTagValue(Type.APPLICATION_PREFERRED_NAME);
    transactionData.iccCardholderName = parseTagValue(Type.CARDHOLDER_NAME);
    transactionData.iccIssuerCodeTableIndex = parseTagValue(Type.ISSUER_CODE_TABLE_INDEX);
    
    transactionData.iccIssuerScripts = parseTagValue(Type.ISSUER_SCRIPTS);
    transactionData.iccIssuerScriptResults = parseTagValue(Type.ISSUER_SCRIPT_RESULTS);
    
    transactionData.schemePunATC = parseTagValue(Type.PUNATC_T2);
    transactionData.schemeThirdPartyData = parseTagValue(Type.THIRD_PARTY_DATA);
    transactionData.schemeMerchantCustomData = parseTagValue(Type.MERCHANT_CUSTOM_DATA);
    // Not read from any tag: it is always the hex form of the single byte 5.
    transactionData.schemeTerminalEntryCapability = Type.bytesToHexString(new byte[] {5});

    // Debug fields are filled only when requested; the three read with true may come from custom
    // tags.
    if(includeDebug) {
      transactionData.debugAuthorisationResponseCode = parseTagValue(Type.AUTHORISATION_RESPONSE_CODE);
      transactionData.debugAmountAuthorizedBinary = parseTagValue(Type.AMOUNT_AUTHORISED_BINARY);
      transactionData.debugAmountOtherBinary = parseTagValue(Type.AMOUNT_OTHER_BINARY);
      transactionData.debugApplicationPan = parseTagValue(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN);
      transactionData.debugTrack2EquivalentData = parseTagValue(Type.TRACK_2_EQUIVALENT_DATA);
      transactionData.debugTransactionStatusInformation = parseTagValue(Type.TRANSACTION_STATUS_INFORMATION);
      transactionData.debugPlainTrack1 = parseTagValue(Type.PLAIN_TRACK_1, true);
      transactionData.debugPlainTrack2 = parseTagValue(Type.PLAIN_TRACK_2, true);
      transactionData.debugForcedAcceptanceIndicator = parseTagValue(Type.FORCED_ACCEPTANCE_INDICATOR, true);
            
      transactionData.debugMerchantIdentifier = parseTagValue(Type.MERCHANT_IDENTIFIER);
      transactionData.debugMerchantName = parseTagValue(Type.MERCHANT_NAME_AND_LOCATION);
    }
    
    // Takes the first SRED source present, in the order track 2, track 1, manual entry, with the
    // KSN paired with that source. If none is present, sred and ksn stay unset.
    if(parseTagValue(Type.SRED_DATA_TRACK2, true) != null) {
      transactionData.sred = parseTagValue(Type.SRED_DATA_TRACK2, true);
      transactionData.ksn = parseTagValue(Type.SRED_DATA_KSN_2, true);
      
    } else if(parseTagValue(Type.SRED_DATA_TRACK1, true) != null) {
      transactionData.sred = parseTagValue(Type.SRED_DATA_TRACK1, true);
      transactionData.ksn = parseTagValue(Type.SRED_DATA_KSN_1, true);
      
    } else if(parseTagValue(Type.SRED_MANUAL_DATA, true) != null) {
      transactionData.sred = parseTagValue(Type.SRED_MANUAL_DATA, true);
      transactionData.ksn = parseTagValue(Type.SRED_MANUAL_KSN, true);
    }
    
    // The PIN block fields are set whichever SRED source was found, or none.
    transactionData.pinBlock = parseTagValue(Type.SRED_PIN_BLOCK, true);
    transactionData.pinBlockKsn = parseTagValue(Type.SRED_PIN_BLOCK_KSN, true);
    
    // The filter reaches a container only when its matching flag is true; otherwise that container
    // is built unfiltered.
    if(includeIccContainer) {
      transactionData.iccContainer = toIccContainerString( filter != null && filter.isAppliedsToEmvContainer() ? filter : null);
    }
    if(includeMsrContainer) {
      transactionData.msrContainer = toMsrContainerString( (filter == null || !filter.isAppliesToMsrContainer()) ? null : filter );
    }

    // Cards whose AID starts with A000000003 get the offline spending amount and a second pass at
    // the CVM result.
    if (   transactionData.iccApplicationIdentifierCard != null
        && transactionData.iccApplicationIdentifierCard.startsWith("A000000003"))
    {
      currentTag = findEmvTag(Type.AVAILABLE_OFFLINE_SPENDING_AMOUNT);

      // the amount is read as hex digits in minor units
      if (currentTag != null)
      {
        Double aosa = null;
        try
        {
          // The hex text is parsed as a decimal number and divided by 100: "000000001250" becomes
          // 1250.0, then 12.5. Text that Double.parseDouble rejects leaves the field unset.
          aosa = Double.parseDouble(currentTag.getDataHex());
          aosa = aosa/100;
        } catch (NumberFormatException e)
        {
          aosa = null;
        }
          if (aosa != null)
          {
            transactionData.availableOfflineSpendingAmount = aosa;
          }
      }

      // Runs even after a CVM results tag was mapped above, so for these cards a custom
      // contactless CVM tag with a mapped value overrides that result. Unmapped values keep the
      // earlier one.
      applyCVMOutParam(transactionData);

    }
    return transactionData;
  }

  /**
   * Maps the first byte of the custom CONTACTLESS_CVM tag; for example 0x02 gives DEVICE. Values
   * other than 0x01 to 0x04 and 0xFF leave cvmResult as it was. Returns the tag found or null,
   * which the callers here ignore.
   */
  private Tag applyCVMOutParam(TransactionData transactionData)
  {
    Tag currentTag;
    currentTag = findCustomTag(Type.CONTACTLESS_CVM);
    if(currentTag != null)
    {
      byte value = currentTag.getData()[0];

      switch (value)
      {
      case 0x01:
        transactionData.cvmResult = TransactionData.CvmResult.ONLINE_PIN;
        break;

      case 0x02:
        transactionData.cvmResult = TransactionData.CvmResult.DEVICE;
        break;

      case 0x03:
        transactionData.cvmResult = TransactionData.CvmResult.SIGNATURE;
        break;

      case 0x04:
        transactionData.cvmResult = TransactionData.CvmResult.NO_CVM_REQUIRED;
        break;

      // The cast is required because byte is signed: without it the constant is the int 255, which
      // is outside byte range and would not compile as a case.
      case (byte) 0xFF:
        // not applicable
        handleNotApplicable(transactionData);
        break;

      }
    }
    return currentTag;
  }

  /**
   * Either AID matching is enough; both fields are set earlier in toTransactionData, so this must
   * run after they are filled.
   */
  private void handleNotApplicable(TransactionData transactionData)
  {
    // if this is a discover card then we should set this as none
    // else, do nothing and leave this as not set
    if (isDiscover(transactionData.iccApplicationIdentifierTerminal) || isDiscover(transactionData.iccApplicationIdentifierCard))
    {
      transactionData.cvmResult = TransactionData.CvmResult.NO_CVM_REQUIRED;
    }
  }

  /**
   * A null aid yields false. Otherwise the hex string is turned into bytes, and the resulting
   * ApplicationIdentifier is compared against three constants.
   */
  private boolean isDiscover(String aid)
  {

    ApplicationIdentifier applicationIdentifier = null;

    {
      if (aid == null)
      {
        applicationIdentifier = null;
      } else
      {
        applicationIdentifier = ApplicationIdentifier.valueOf(Type.hexStringToByteArray(aid));
      }
    }
    return  applicationIdentifier ==  ApplicationIdentifier.DISCOVER ||
            applicationIdentifier ==  ApplicationIdentifier.DINERS_CLUB_DISCOVER ||
            applicationIdentifier ==  ApplicationIdentifier.DISCOVER_COMMON_DEBIT_AID;
  }

  private String parseTagValue(Type type)
  {
    return parseTagValue(type, false);
  }

  /**
   * The EMV list is searched first, and the custom list only when allowCustom is true, so an EMV
   * tag of the same type wins. Returns null when neither list has one.
   */
  private String parseTagValue(Type type, boolean allowCustom)
  {
    String ret = null;
    Tag tag = findEmvTag(type);
    if(tag != null) {
      ret = tag.getDataHex();
    } else if(allowCustom) {
      tag = findCustomTag(type);
      if(tag != null) {
        ret = tag.getDataHex();
      }
    }
    return ret;
  }

  /**
   * Only encoding exceptions are swallowed; an IOException from os.write still propagates.
   */
  private void writeTag(Tag tag, OutputStream os) throws IOException
  {
    byte[] tlv = null;

    try {
      tlv = tag.toModifiedTLV();
    } catch (Exception e)
    {
      // tags that cannot be encoded are skipped
    }

    if (tlv != null) {
      os.write(tlv);
    }

  }

  /*
   * (short)total length
   * (short)len(TagDataEmv)
   * (short)len(TagDataContactless)
   * followed by the EMV, contactless and custom tag data
   */
  protected byte[] toBuffer() throws IOException {
    return toBuffer(0);
  }

  /**
   * The suffixLen bytes are counted in the header total and left zero-filled at the end of the
   * returned array for the caller. The custom length is not stored: fromBuffer treats everything
   * after the contactless region, up to the total, as custom. Each length is narrowed to a 16-bit
   * signed value.
   */
  protected byte[] toBuffer(int suffixLen) throws IOException
  {
    ByteArrayOutputStream baosEmv = new ByteArrayOutputStream();
    ByteArrayOutputStream baosCustom = new ByteArrayOutputStream();
    ByteArrayOutputStream baosContactless = new ByteArrayOutputStream();

    for (Tag tag : tagsEmv)
      writeTag(tag, baosEmv);
    
    for (Tag tag : tagsCustom)
      writeTag(tag, baosCustom);
    
    for (Tag tag : tagsContactless)
      writeTag(tag, baosContactless);
    
    short lenEmv = (short)baosEmv.size();
    short lenContactless = (short)baosContactless.size();
    short lenCustom = (short)baosCustom.size();
    short len = (short)(lenEmv + lenContactless + lenCustom + suffixLen);
    int bufferLen = 2 + 2 + 2 + lenEmv + lenContactless + lenCustom + suffixLen;
    
    ByteBuffer buffer = ByteBuffer.allocate(bufferLen);
    // ByteBuffer writes big-endian by default, matching the getShort reads in fromBuffer.
    buffer.putShort(len);
    buffer.putShort(lenEmv);
    buffer.putShort(lenContactless);
    // Contactless data goes before custom so its region starts right after lenEmv bytes, as
    // fromBuffer expects.
    buffer.put(baosEmv.toByteArray());
    buffer.put(baosContactless.toByteArray());
    buffer.put(baosCustom.toByteArray());
    return buffer.array();
  }
  
  protected void fromBuffer(byte[] b)
  {
    fromBuffer(ByteBuffer.wrap(b));
  }
  
  /**
   * Reads the total, EMV and contactless lengths, then entries until pos reaches total plus 6.
   * Each entry is an id, a two-byte length and the data, and pos picks the region. Example: with
   * lenEmv 10 and lenCl 8, positions 6 to 15 are EMV, 16 to 23 contactless, and 24 onward custom.
   * A total of zero or less reads no entries.
   */
  protected void fromBuffer(ByteBuffer buffer) {
    short len = buffer.getShort();
    short lenEmv = buffer.getShort();
    short lenCl = buffer.getShort();

    if(len > 0) {
      for(int pos = 2 + 2 + 2; pos < len + 2 + 2 + 2; ) {

        // Repeats the contactless range test so the id length and the Tag flag agree with the
        // region chosen below.
        boolean inClRegion = (pos >= 6 + lenEmv && pos < (6 + lenEmv + lenCl));
        ConfigRegion configRegion = pos < 6 + lenEmv ? ConfigRegion.EMV 
            : ((pos >= 6 + lenEmv && pos < 6 + lenEmv + lenCl) ? ConfigRegion.CONTACTLESS : ConfigRegion.CUSTOM);

        // contactless tags use four-byte ids, the others two-byte ids
        int tagIdLen = inClRegion ? 4 : 2;
        // Truncated input stops parsing quietly, keeping the tags already read.
        if (buffer.remaining() < tagIdLen + 2) {
          break;
        }
        byte[] tag = new byte[tagIdLen];
        buffer.get(tag);

        // getShort is signed, so a length field above 0x7FFF reads as negative and ends the loop.
        int tagLen = buffer.getShort();
        if (tagLen < 0 || tagLen > buffer.remaining()) {
          break;
        }
        byte[] data = new byte[tagLen];
        buffer.get(data);

        // pos counts bytes consumed since the header start, and the region boundaries above are
        // measured against it.
        pos += tagIdLen + 2 + tagLen;

        // Unknown ids are kept with their raw bytes instead of being dropped.
        Type tagType = Type.findByTag(tag);

        if(tagType != null) {
          addTagInternal(new Tag(tagType, inClRegion, data), configRegion);
        } else {
          addTagInternal(new Tag(tag, data, inClRegion), configRegion);
        }
      }
    }
  }

  /**
   * Reads entries of an id of one or two bytes, a single length byte (0 to 255) and the data,
   * routing each through addTag. Entries whose id has no known Type are dropped, unlike in
   * fromBuffer. Truncated input ends the loop, keeping what was read.
   */
  public static TagCollection fromBufferBER(byte[] buffer) {
    TagCollection tagCollection = new TagCollection();

    int i = 0;
    while(i < buffer.length) {

      // One-byte ids are stored right-aligned behind a zero byte, so both forms become two-byte
      // keys for Type.findByTag.
      byte[] cTag = new byte[] {0, 0};
      // Example: 0x9F & 0x1F is 0x1F, so a two-byte id is copied; 0x5A & 0x1F is 0x1A, so a
      // one-byte id is used.
      if((buffer[i] & 0x1F) == 0x1F) {
        // two-byte id
        if (buffer.length - i < 2) {
          break;
        }
        System.arraycopy(buffer, i, cTag, 0, 2);
        i += 2;
      } else {
        // one-byte id
        cTag[1] = buffer[i++];
      }

      if (i >= buffer.length) {
        break;
      }
      int len = buffer[i++] & 0xFF;
      if (len > buffer.length - i) {
        break;
      }
      byte[] cData = new byte[len];
      System.arraycopy(buffer, i, cData, 0, len);
      i += len;

      Type type = Type.findByTag(cTag);
      if(type != null) {
        // The list is chosen by addTag from the new Tag's own flags.
        tagCollection.addTag(new Tag(type, cData));
      }
    }
    return tagCollection;
  }
  
  public boolean isEmpty() {
    return tagsEmv.isEmpty() && tagsCustom.isEmpty() && tagsContactless.isEmpty();
  }
  
  /**
   * Each non-empty list gets a heading and one tab-indented line per tag; empty lists are omitted.
   */
  @Override
  public String toString() 
  {
    StringBuilder sb = new StringBuilder();
    
    if(tagsEmv != null  && tagsEmv.size() > 0) {
      sb.append("\tEMV:\n");
      for (Tag tag : tagsEmv) 
      {
        sb.append("\t\t").append(tag).append("\n");
      }
    }

    if(tagsCustom != null && tagsCustom.size() > 0) {
      sb.append("\tCustom:\n");
      for (Tag tag : tagsCustom) 
      {
        sb.append("\t\t").append(tag).append("\n");
      }
    }
    
    if(tagsContactless != null && tagsContactless.size() > 0) {
      sb.append("\tContactless:\n");
      for (Tag tag : tagsContactless) 
      {
        sb.append("\t\t").append(tag).append("\n");
      }
    }

    sb.append("}");
    return sb.toString();
  }

  /**
   * The list fromBuffer places a parsed tag in, decided by its byte position.
   */
  public enum ConfigRegion {
    EMV,
    CONTACTLESS,
    CUSTOM
  }

  /**
   * filterTag returning true leaves a tag out of a container string. The two flags tell
   * toTransactionData which containers receive the filter; the container methods themselves do not
   * read them.
   */
  public static interface TagContainerFilter
  {

    public boolean filterTag(Tag tag, TagCollection tagCollection);

    public boolean isAppliedsToEmvContainer();

    public boolean isAppliesToMsrContainer();

  }

}
