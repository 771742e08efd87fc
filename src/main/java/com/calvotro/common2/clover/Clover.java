package com.calvotro.common2.clover;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvotro.common.analytics.ALog;
import com.calvotro.core.api.order_types.OrderType;
import com.calvotro.core.api.tenders.MerchantTender;
import com.calvotro.core.api.tip_suggestions.TipSuggestion;
import com.calvotro.sdk.Currency;
import com.calvotro.sdk.Json;
import com.calvotro.sdk.OrderTitle;
import com.calvotro.sdk.ReceiptProperties;
import com.calvotro.sdk.api.CustomDiscount;
import com.calvotro.sdk.v1.merchant.Merchant;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A snapshot of Clover merchant information and settings, backed by a merchant data bundle
 * and a local device data bundle. It is updated through {@link #put(Bundle)} and
 * {@link #putLocal(Bundle)}.
 */
@SuppressWarnings("deprecation")
public class Clover implements Parcelable {
    
    /**
     * The constant names are stored as strings in localData and read back with valueOf, so
     * renaming a constant makes older stored values throw instead of parse.
     */
    public static enum ConnectionState {
		CONNECTED,
		DISCONNECTED,
		UNKNOWN,
		LIMITED
	};
	private static final String KEY_TITLE_SUFFIX = "titleSuffix";
	@Deprecated
	private static final String KEY_CONNECTION_STATE = "connectionState";
	private static final String KEY_CONNECTION_STATUS = "connectionStatus";
	private static final String KEY_SUMMARY_HOUR = "summaryHour";
	private static final String KEY_SIGNATURE_THRESHOLD = "signatureThreshold";
	private static final String KEY_MARKETING_ENABLED = "marketingEnabled";
	private static final String KEY_MERCHANT_GATEWAY = "merchantGateway";
	private static final String KEY_TIPS_ENABLED = "tipsEnabled";
	private static final String KEY_ON_PAPER_TIP_SIGNATURES = "onPaperTipSignatures";
	private static final String KEY_GROUP_LINE_ITEMS = "groupLineItems";
	private static final String KEY_ORDER_TITLE = "orderTitle";
	private static final String KEY_ORDER_TITLE_MAX = "orderTitleMax";
	private static final String KEY_RESET_ON_REPORTING_TIME = "resetOnReportingTime";
	private static final String KEY_DELETE_ORDERS = "deleteOrders";
	private static final String KEY_NOTES_ON_ORDERS = "notesOnOrders";
	private static final String KEY_STAY_IN_CATEGORY = "stayInCategory";
	private static final String KEY_ALTERNATE_INVENTORY_NAMES = "alternateInventoryNames";
	private static final String KEY_ALLOW_LOCATIONS = "allowLocations";
	private static final String KEY_PROMPT_FOR_CLOCK_IN_AFTER_LOG_IN = "logInClockInPrompt";
	private static final String KEY_ALLOW_CLOCK_OUT_WITH_OPEN_ORDERS = "allowClockOutWithOpenOrders";
	private static final String KEY_ACCOUNT_TYPE = "accountType";
	private static final String KEY_ADDRESS1 = "address1";
	private static final String KEY_ADDRESS2 = "address2";
	private static final String KEY_ADDRESS3 = "address3";
	private static final String KEY_CITY = "city";
	private static final String KEY_STATE = "state";
	private static final String KEY_ZIP = "zip";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_CARD_SWIPER = "cardSwiper";
	private static final String KEY_BASE_WEB_URL = "baseWebUrl";
	private static final String KEY_AUTO_PRINT = "autoPrint";
	private static final String KEY_SEND_CLOSEOUT_EMAIL = "sendCloseoutEmail";
	private static final String KEY_CARD_NOT_PRESENT_ENABLED = "cardNotPresentEnabled";
	private static final String KEY_LOCAL_DEVICE_PROPERTY_ORDER_PREFIX = "localDevicePropertyOrderPrefix";
	private static final String KEY_LOCAL_DEVICE_PROPERTY_TERMINAL_PREFIX = "localDevicePropertyTerminalPrefix";
	private static final String KEY_LOCAL_DEVICE_NAME = "localDevicePropertyName";
	private static final String KEY_LOGO_URL = "logoUrl";
	private static final String KEY_RECEIPT_LOGO_URL = "receiptLogoUrl";
	private static final String KEY_RECEIPT_PROPERTIES = "receiptProperties";
	private static final String KEY_PHONE_NUMBER = "phoneNumber";
	private static final String KEY_WEBSITE = "website";
	private static final String KEY_HARDWARE_PROFILE = "hardwareProfile";
	private static final String KEY_SELF_SERVICE_CODE = "selfServiceCode";
	private static final String KEY_REMOVE_TAX_ENABLED = "removeTaxEnabled";
	private static final String KEY_PIN_LENGTH = "pinLength";
	private static final String KEY_CASH_BACK_ENABLED = "cashBackEnabled";
	private static final String KEY_CASH_BACK_OPTIONS = "cashBackOptions";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_HAS_DEFAULT_EMPLOYEE = "hasDefaultEmployee";
	
	
	private static final String KEY_CURRENCY = "defaultCurrency";
	private static final String KEY_MARKETING_PREFERENCE_TEXT = "marketingPreferenceText";
	private static final String KEY_CASH_MANAGEMENT_ENABLED = "cashManagementEnabled";
	private static final String KEY_AUTO_LOGOUT = "autoLogout";
	private static final String KEY_SYNCING = "isSyncing";
	private static final String KEY_TESTING = "isTesting";
	private static final String KEY_TARGET = "target";
	private static final String KEY_MANUAL_CLOSEOUT = "manualCloseout";
	private static final String KEY_CLOSEOUT_ENABLED = "showCloseoutOrders";
	private static final String KEY_LOCAL_ADDRESS_USING_OVERRIDE = "localAddressUsingOverride";

    private static final String TAG = Clover.class.getName();
    /**
     * data holds merchant settings and localData holds device values such as connection status,
     * target and prefixes; both are kept by reference and changed in place by put and putLocal.
     */
    private final Bundle data;
    private final Bundle localData;
    private Merchant merchant;    
    
    //internal caching
    private List<OrderType> orderTypes = null;
    /**
     * Each cache stays null until its first read and is set back to null by clearCachedObjects
     * after any bundle change.
     */
    private List<MerchantTender> merchantTenders = null;
    private List<TipSuggestion> tipSuggestions = null;
    private List<CustomDiscount> activeCustomDiscounts = null;
    private com.calvotro.sdk.ReceiptProperties receiptProperties = null;
    
    /**
     * The bundles are not copied, so later put calls also change the caller's Bundle objects; the
     * Merchant is built from both.
     */
    public Clover(Bundle data, Bundle localData) {
        this.data=data;
        this.localData = localData;
        this.merchant = new Merchant(data, localData);
    }
    
    /**
     * Reads data first and localData second, the same order writeToParcel writes them; swapping
     * either side mixes the two bundles.
     */
    public Clover(Parcel parcel) {
    	this(parcel.readBundle(), parcel.readBundle());
    }
    
    /**
     * Merges over existing keys, and keys missing from changedProperties keep their old values.
     * The Merchant is rebuilt and the caches are dropped so the getters see the new values.
     */
    public void putLocal(Bundle changedProperties) {
        this.localData.putAll(changedProperties);
        this.merchant = new Merchant(data, localData);
        clearCachedObjects();
    }
    /**
     * Same merge as putLocal, applied to the merchant bundle.
     */
    public void put(Bundle changedProperties) {
        this.data.putAll(changedProperties);
        this.merchant = new Merchant(data, localData);
        clearCachedObjects();
    }
    
    /**
     * Synchronized so a reset cannot interleave with the synchronized lazy getters that fill these
     * fields.
     */
    private synchronized void clearCachedObjects() {
        orderTypes = null;
        merchantTenders = null;
        tipSuggestions = null;
        activeCustomDiscounts = null;
        receiptProperties = null;
    }
    
    public Merchant getMerchant() {
        return merchant;
    }
    

    /**
     * The threshold is a JSON object keyed by currency code. With {"USD":2500} and USD as the
     * currency, this returns 2500. It returns null when the key is unset, the JSON does not parse,
     * or there is no entry for the current currency.
     */
    public Long getSignatureThreshold() {
    	Long signatureThreshold = null;
    	String signatureThresholdString = data.getString(KEY_SIGNATURE_THRESHOLD, null);
    	if(signatureThresholdString != null) {
	    	// Falls back to USD when no default currency is stored.
	    	String currencyCode = data.getString(KEY_CURRENCY, Currency.USD.name());
	    	try {
				JSONObject thresholdJson = new JSONObject(signatureThresholdString);
				if(thresholdJson.has(currencyCode)) {
					signatureThreshold = thresholdJson.getLong(currencyCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return signatureThreshold;
    }
    public boolean isGroupLineItems() {
        return data.getBoolean(KEY_GROUP_LINE_ITEMS, false);
    }
    /**
     * An unset key gives NONE, but a stored string that matches no OrderTitle name makes valueOf
     * throw IllegalArgumentException.
     */
    public OrderTitle getOrderTitleType() {
    	String titleTypeString = data.getString(KEY_ORDER_TITLE, OrderTitle.NONE.name());
    	return OrderTitle.valueOf(titleTypeString);
    }

    /**
     * 99 when unset.
     */
    public int getOrderTitleMax() {
        return data.getInt(KEY_ORDER_TITLE_MAX, 99);
    }
    
    public boolean getResetOnReportingTime() {
        return data.getBoolean(KEY_RESET_ON_REPORTING_TIME, false);
    }

    /**
     * Prefers connectionStatus, then the deprecated connectionState key, then UNKNOWN. Any name
     * outside ConnectionState makes valueOf throw.
     */
    public ConnectionState getConnectionStatus() {
    	String statusStr = localData.getString(KEY_CONNECTION_STATUS);
    	if(statusStr == null) {
    	    statusStr = localData.getString(KEY_CONNECTION_STATE, ConnectionState.UNKNOWN.name());
    	}
    	return ConnectionState.valueOf(statusStr);
    }
    public boolean isTesting() {
        return localData.getBoolean(KEY_TESTING, false);
    }

    public boolean isSyncing() {
        return localData.getBoolean(KEY_SYNCING, false);
    }

    public String getTitleSuffix() {
        return localData.getString(KEY_TITLE_SUFFIX, "");
    }

    public String getTarget() {
        return localData.getString(KEY_TARGET, null);
    }
    /**
     * Case-insensitive prefix match, so "production" and "PROD-1" both count as prod. A null
     * target never counts.
     */
    public boolean isProd() {
        String t = getTarget();
        return (t!=null && t.toLowerCase().startsWith("prod"));
    }
    /**
     * Enabled only when localData has a non-null, non-empty code.
     */
    public boolean isSelfServiceEnabled() {
        String code = localData.getString(KEY_SELF_SERVICE_CODE, null);
        return (!TextUtils.isEmpty(code));
    }
    public boolean isCashManagementEnabled() {
        return data.getBoolean(KEY_CASH_MANAGEMENT_ENABLED, false);
    }

	public Account getAccount() {
		return data.getParcelable(KEY_ACCOUNT);
	}
    /**
     * Get the currency used by this clover
     * 
     * @return com.calvotro.sdk.Currency
     */
	public Currency getCloverCurrency() {
		// Unset gives USD and an empty string also gives USD. A code that is not a Currency name
		// makes valueOf throw.
		String currency = data.getString(KEY_CURRENCY, Currency.USD.name());
		Currency rc = Currency.USD;
		if(!TextUtils.isEmpty(currency)) {
			rc = Currency.valueOf(currency);
		}
		return rc;
	}
	
	/**
	 * get java.util.Currency that corresponds to this Clover's Currency
	 * 
	 * @return java.util.Currency this Clover's Currency
	 */
	public java.util.Currency getJavaCurrency() {
		// java.util.Currency.getInstance throws IllegalArgumentException when the name is not a
		// currency code it knows.
		String currencyCode = Currency.USD.name();
		Currency cloverCurrency = getCloverCurrency();
		if(cloverCurrency != null) {
			currencyCode = cloverCurrency.name();
		}
		return java.util.Currency.getInstance(currencyCode);
	}
    
    public boolean isMarketingEnabled() {
        return data.getBoolean(KEY_MARKETING_ENABLED, false);
    }
    /**
     * Parsed again on every call rather than cached. Returns null when the key is unset or the
     * JSON does not parse.
     */
    public MerchantGateway getMerchantGateway() {
    	MerchantGateway merchantGateway = null;
    	String mgString = data.getString(KEY_MERCHANT_GATEWAY);
    	if(mgString != null) {
        	try {
	    		JSONObject mgJson = new JSONObject(mgString);
	    		merchantGateway = new MerchantGateway(mgJson);
        	}catch(JSONException ex) {
            	ex.printStackTrace();    		
        	}
    	}
    	return merchantGateway;
    }


    public boolean isTipsEnabled() {
    	return data.getBoolean(KEY_TIPS_ENABLED, false);
    }
    public boolean isManualCloseoutEnabled() {
    	return data.getBoolean(KEY_MANUAL_CLOSEOUT, false);
    }
    public boolean isCloseOutEnabled() {
    	return data.getBoolean(KEY_CLOSEOUT_ENABLED, false);
    }
    /**
     * True only when a gateway exists and its key info is a non-empty JSON object.
     */
    public boolean isGatewaySupportsSwiping() {
    	boolean supportsSwiping = false;
    	MerchantGateway mg =  this.getMerchantGateway();
    	if(mg != null) {
    		JSONObject keyInfo = mg.getKeyInfo();
    		if(keyInfo != null && keyInfo.length() != 0) {
    			supportsSwiping = true;
    		}
    	}
    	return supportsSwiping;
    	
    }
    public boolean isGatewaySupportsTipAdjust() {
        boolean rc = false;
        MerchantGateway gw = getMerchantGateway();
        if (gw != null) {
            rc = gw.isSupportsTipAdjust();
        }
        return rc;
    }
    
    /**
     * get the list of custom OrderTypes for this Merchant
     * 
     * @return List<com.calvotro.core.api.order_types.OrderType> a list of OrderTypes for this merchant
     */
    public synchronized List<OrderType> getOrderTypes() {
        // Parsed once per bundle state. The list is wrapped as unmodifiable because every caller
        // shares this cached instance.
        if(orderTypes == null) {
            orderTypes = Collections.unmodifiableList(getOrderTypesInternal());
        }
        return orderTypes;
    }
    /**
     * Reads the "orderTypes" key as a JSON array. A parse failure is logged and gives an empty
     * list, so a malformed value looks the same as having no order types.
     */
    private  List<OrderType> getOrderTypesInternal() {
    	List<OrderType> orders = Collections.emptyList();
    	String ordersString = data.getString("orderTypes", null);
    	if(ordersString != null) {
			try {
				orders = Json.mapper.readValue(ordersString, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, OrderType.class));
			} catch (IOException ex) {
				ALog.w(this, ex, "error reading order types from string: %s" , ordersString);
			} 
    	}
    	return orders;
    }

    /**
     * Asks for a signature on the device only when signatures are not on paper and the total is at
     * least the threshold. With a threshold of 2500, a total of 2500 asks and 2499 does not; with
     * no threshold set, every total asks.
     */
    public boolean isAskForSignaturesOnDevice(long amountTotal) {
    	boolean signatureOnDevice = false;
    	if(!isOnPaperTipSignatures()) {
    		Long signatureThreshhold = getSignatureThreshold();
    		if(signatureThreshhold == null || amountTotal >= signatureThreshhold) {
    			signatureOnDevice = true;
    		}
    	}
    	return signatureOnDevice;
    }
    
    public boolean isOnPaperTipSignatures() {
    	return data.getBoolean(KEY_ON_PAPER_TIP_SIGNATURES, false);
    }
    
    /**
     * tips are asked for on the device only when tips are enabled and not signed on paper
     */
    public boolean isAskForTipsOnDevice() {
    	// Reads the same flag as isOnPaperTipSignatures.
    	boolean askOnDevice = false;
    	boolean onPaperTipSignatures = data.getBoolean(KEY_ON_PAPER_TIP_SIGNATURES, false);
    	if(!onPaperTipSignatures) {
    		askOnDevice = isTipsEnabled();
    	}
    	return askOnDevice;
    }
    
    /**
     * get a single OrderType by Uuid, or null if it is not on the list
     * 
     * @param orderTypeUuid uuid of the order type to search for and to return
     * @return com.calvotro.core.api.order_types.OrderType 
     */
    public OrderType getOrderType(String orderTypeUuid) {
    	// A null uuid returns null without loading the list. The first entry whose id matches
    	// wins.
    	OrderType rc = null;
    	if(orderTypeUuid != null) {
	    	List<OrderType> orders = getOrderTypes();
	    	for(OrderType order: orders) {
	    		if(order.id.equals(orderTypeUuid)) {
	    			rc = order;
	    			break;
	    		}
	    	}
    	}
    	return rc;
    	
    }
    
    /**
     * get the default order type (the first one if none is marked default, or null if there are no order types)
     * 
     * @return com.calvotro.core.api.order_types.OrderType
     */
    public OrderType getDefaultOrderType() {
    	// If several entries are marked default, the earliest one in list order wins.
    	OrderType defaultOrderType = null;
    	List<OrderType> otlist = getOrderTypes();
    	for(OrderType ot : otlist) {
    		if(ot.isDefault) {
    			defaultOrderType = ot;
    			break;
    		}
    	}
    	if(defaultOrderType == null) {
    		if(!otlist.isEmpty()) {
    			//use the first
    			defaultOrderType = otlist.get(0); 
    		}
    	}
    	return defaultOrderType;
    }

    public synchronized List<TipSuggestion> getTipSuggestions() {
    	if(tipSuggestions == null) {
    		tipSuggestions = Collections.unmodifiableList(getTipSuggestionsInternal());
    	}
    	return tipSuggestions;
    }

    /**
     * Reads the "tipSuggestions" key. Parse failures are logged and give an empty list.
     */
    private List<TipSuggestion> getTipSuggestionsInternal() {
    	String tipSuggestionsString = data.getString("tipSuggestions", null);
    	List<TipSuggestion> rc = Collections.emptyList();
    	if(tipSuggestionsString != null) {
    		try {
				rc = Json.mapper.readValue(tipSuggestionsString, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, TipSuggestion.class));
			} catch (IOException ex) {
				ALog.w(this, ex, "error reading tip suggestions from string: %s" , tipSuggestionsString);
			}
    	}
    	return rc;
    }

    public String getTimeZone() {
    	return data.getString("timeZone",null);
    }

	/**
	 * get the list of MerchantTenders for this Merchant
	 * 
	 * @return List<MerchantTender> 
	 */
	public synchronized List<MerchantTender> getMerchantTenders() {
	    // Cached like the other lists and reset by put and putLocal.
	    if(merchantTenders == null) {
	    	merchantTenders = Collections.unmodifiableList(getMerchantTendersInternal());
	    }
	    return merchantTenders;
	}
	/**
	 * A parse failure logs only the exception message and gives an empty list.
	 */
	private List<MerchantTender> getMerchantTendersInternal() {
		List<MerchantTender> rc = Collections.emptyList();

		String tendersString = data.getString("tenders", null);

		if (tendersString != null) {
			try {
				rc = Json.mapper.readValue(tendersString, 
		    			TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, MerchantTender.class));
			} catch (IOException ex) {
				ALog.w(this, "readValue error %s", ex.getLocalizedMessage());
			}
		}
		return rc;
	}

    /**
     * is automatic logout a merchant setting?
     * @return boolean
     */
	
	public boolean isAutoLogout() {
		return data.getBoolean(KEY_AUTO_LOGOUT, false);
	}

	
	/**
	 * An unset or unparseable value yields a new default ReceiptProperties, so this never returns
	 * null. The result is cached until the next bundle change.
	 */
	public synchronized com.calvotro.sdk.ReceiptProperties getReceiptProperties() {
		if(receiptProperties == null) {
			String propertiesString = data.getString(KEY_RECEIPT_PROPERTIES, null);
			if(propertiesString == null) {
				receiptProperties = new ReceiptProperties();
			} else {
				receiptProperties = ReceiptProperties.Create(propertiesString);
				if(receiptProperties == null) {
					receiptProperties = new ReceiptProperties();
				}
			}
		}
		return receiptProperties;
	}

    /**
     * get the marketing preference text, if any is defined
     * @return
     */
    public String getMarketingPrefText() {
    	return data.getString(KEY_MARKETING_PREFERENCE_TEXT, null);
    }
    /**
     * is the removeTax button enabled/present
     * @return boolean
     */
    public boolean isRemoveTaxEnabled() {
    	return data.getBoolean(KEY_REMOVE_TAX_ENABLED, false);
    }
    /**
     * should we stay in category, or return to Inventory?
     * @return boolean
     */
    public boolean isStayInCategory() {
    	return data.getBoolean(KEY_STAY_IN_CATEGORY, false);
    }
    /**
     * this means "allow user to delete orders", default true.
     * @return boolean
     */
    public boolean isDeleteOrders() {
    	return data.getBoolean(KEY_DELETE_ORDERS, true);
    }
    /**
     * allows the user to add a custom text note for an Order
     * @return
     */
    public boolean isNotesOnOrder() {
    	return data.getBoolean(KEY_NOTES_ON_ORDERS, false);
    }
    /**
     * allows the user to assign alternate names to inventory items.
     * @return
     */
    public boolean isAllowsAlternateInventoryNames() {
    	return data.getBoolean(KEY_ALTERNATE_INVENTORY_NAMES, false);
    }
    
    /**
     * allows the user to clock out with Open orders.  
     * @return
     */
    public boolean isAllowClockOutWithOpenOrders() {
    	// Defaults to true when unset.
    	return data.getBoolean(KEY_ALLOW_CLOCK_OUT_WITH_OPEN_ORDERS, true);
    }
    
    /**
     * allows us to prompt for clock in (Clocked in, or clock me in on logIn?)
     * @return
     */
    public boolean isPromptForClockInAfterLogIn() {
    	// Defaults to true when unset.
    	return data.getBoolean(KEY_PROMPT_FOR_CLOCK_IN_AFTER_LOG_IN, true);
    }
    public String getAccountType() {
    	return data.getString(KEY_ACCOUNT_TYPE);
    }
    /**
     * Exact, case-sensitive match on the stored account type.
     */
    public boolean isCloverBasic() {
    	return "clover_basic".equals(getAccountType());
    	
    }
    public boolean isCloverPro() {
    	return "clover_pro".equals(getAccountType());
    }
    public String getCardSwiper() {
    	return data.getString(KEY_CARD_SWIPER, null);
    }

    /**
     * should the appropriate payment details print automatically under many conditions?
     * @return
     */
    public boolean isAutoPrint() {
    	return data.getBoolean(KEY_AUTO_PRINT, false);
    }

    public boolean isSendCloseoutEmail() {
    	return data.getBoolean(KEY_SEND_CLOSEOUT_EMAIL, false);
    }
    public boolean isCardNotPresentEnabled() {
    	// Defaults to true when unset.
    	return data.getBoolean(KEY_CARD_NOT_PRESENT_ENABLED, true);
    }


	public String getOrderPrefix() {
		return localData.getString(KEY_LOCAL_DEVICE_PROPERTY_ORDER_PREFIX, "");
	}
	public String getDeviceName() {
		return localData.getString(KEY_LOCAL_DEVICE_NAME, null);
	}
    
	/**
	 * 0 when unset. The value is boxed from an int, so it is never null.
	 */
	public Integer getSummaryHour() {
		return data.getInt(KEY_SUMMARY_HOUR, 0);
	}
	/**
	 * Unlike the other int getters, this returns null when the key is absent instead of a default.
	 */
	public Integer getTerminalPrefix() {
		
		return (localData.containsKey(KEY_LOCAL_DEVICE_PROPERTY_TERMINAL_PREFIX) ? localData.getInt(KEY_LOCAL_DEVICE_PROPERTY_TERMINAL_PREFIX): null);
	}

	/**
	 * get comma-separated string of the active address
	 * @return
	 */
	public String getActiveAddress() {
		// The active address and the default address are the same value here.
		return getAddress();
	}

	/**
	 * get phone number of the active address
	 * @return
	 */
	public String getActivePhoneNumber() {
		return getPhoneNumber();
	}
	/**
	 * get comma-separated string of the EFFECTIVE DEFAULT address
	 * @return
	 */
	public String getAddress() {
		// Blank or whitespace-only parts are skipped along with their separators. Given "1 Main
		// St", an empty address2, "Suite 2", "Springfield", "CA" and "90001", the result is "1
		// Main St, Suite 2\nSpringfield, CA 90001". The city is always preceded by a newline, even
		// when there are no street lines.
		String rc = "";
    	String address1 = getAddress1();
    	String address2 = getAddress2();
    	String address3 = getAddress3();
    	String city = getCity();
    	String state = getState();
    	String zip = getZip();
    	
    	if(address1!=null && !address1.trim().equals("")) {
    		rc = rc.concat(address1);
    		if(address2 != null && !address2.trim().equals("")) {
    			rc = rc.concat(", ");
    		} else if(address3!=null && !address3.trim().equals("")){
    			rc = rc.concat(", ");
    		}
    	}
    	if(address2!=null && !address2.trim().equals("")) {
    		rc = rc.concat(address2);
    		if(address3!=null && !address3.trim().equals("")){
    			rc = rc.concat(", ");
    		}
    	}
    	if(address3!=null && !address3.trim().equals("")){
    		rc = rc.concat(address3);
    	}
    	if(city!=null && !city.trim().equals("")){
    		rc = rc.concat("\n" + city);
    		rc = rc.concat(", ");
    	}
    	if(state!=null && !state.trim().equals("")){
    		rc = rc.concat(state);
    		rc = rc.concat(" ");
    	}
    	if(zip!=null && !zip.trim().equals("")){
    		rc = rc.concat(zip);
    	}
    	// Returns null rather than "" when every part is blank.
    	if(rc.length() == 0) {
    		rc = null;
    	}
    	return rc;
	}
	/**
	 * get the EFFECTIVE DEFAULT phone number # for this merchant
	 * @return
	 */
	public String getPhoneNumber() {
		return data.getString(KEY_PHONE_NUMBER, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address1 for this merchant
	 * @return
	 */
	public String getAddress1() {
		return data.getString(KEY_ADDRESS1, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address2 for this merchant
	 * @return
	 */
	public String getAddress2() {
		return data.getString(KEY_ADDRESS2, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address3 for this merchant
	 * @return
	 */
	public String getAddress3() {
		return data.getString(KEY_ADDRESS3, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address city for this merchant
	 * @return
	 */
	public String getCity() {
		return data.getString(KEY_CITY, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address state for this merchant
	 * @return
	 */
	public String getState() {
		return data.getString(KEY_STATE, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address zip for this merchant
	 * @return
	 */
	public String getZip() {
		return data.getString(KEY_ZIP, null);
	}
	/**
	 * get the EFFECTIVE DEFAULT address country for this merchant
	 * @return
	 */
	public String getCountry() {
		return data.getString(KEY_COUNTRY, null);
	}
	
	
	public boolean isAllowsLocations() {
	    return data.getBoolean(KEY_ALLOW_LOCATIONS, false);
	    
	}
	
	/**
	 * get the base web url for the service backing this merchant
	 * @return String
	 */
	public String getBaseWebUrl() {
		return data.getString(KEY_BASE_WEB_URL, null);
	}

	public String getWebsite() {
	    return data.getString(KEY_WEBSITE, null);
	}

	public String getDashboardUrl() {
		return localData.getString("dashboardUrl", null);
	}
	
	public String getHardwareProfile() {
		return data.getString(KEY_HARDWARE_PROFILE, null);
	}

	/**
	 * 6 when unset.
	 */
	public int getPinLength() {
		return data.getInt(KEY_PIN_LENGTH, 6);
	}
	
	public boolean hasDefaultEmployee() {
		return data.getBoolean(KEY_HAS_DEFAULT_EMPLOYEE, false);
	}

	public String getLogoUrl() {
		return data.getString(KEY_LOGO_URL);
	}

	public String getReceiptLogoUrl() {
		return data.getString(KEY_RECEIPT_LOGO_URL);
	}
	
	public boolean isCashBackEnabled() {
		return data.getBoolean(KEY_CASH_BACK_ENABLED, false);
	}
	
	/**
	 * @return the configured cash back options as a comma-delimited string
	 */
	public String getCashBackOptions() {
		// Returns "" rather than null when unset.
		return data.getString(KEY_CASH_BACK_OPTIONS, "");
	}

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

	/**
	 * The write order must match the read order in Clover(Parcel): data first, then localData.
	 * Cached lists are not written; they are parsed again on the receiving side.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeBundle(data);
		parcel.writeBundle(localData);
	}

	/**
	 * Required by Parcelable; ICloverListener.Stub uses it to unparcel incoming Clover objects.
	 */
	public static final Parcelable.Creator<Clover> CREATOR = new Parcelable.Creator<Clover>() {

        @Override
        public Clover createFromParcel(Parcel parcel) {
            return new Clover(parcel);
        }

        @Override
        public Clover[] newArray(int size) {
            return new Clover[size];
        }
	        
	};
	
}
