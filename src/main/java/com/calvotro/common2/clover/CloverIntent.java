/*
 * Groups string constants used as intent action names and extra keys; the earlier ones share a
 * com.calvotro intent prefix, while the last two use a clover.intent.extra prefix and must be
 * matched exactly as written.
 */
package com.calvotro.common2.clover;

// app-facing intents placed here
public class CloverIntent {
	public static final String
		ACTION_CONNECTIVITY = "com.calvotro.intent.action.CONNECTIONSTATUS",
		EXTRA_CONNECTION_STATE = "com.calvotro.intent.extra.CONNECTION_STATE";
	public static final String
	         EXTRA_ORDERS_STATE_FILTER = "com.calvotro.intent.extra.ORDER_STATE",
	         EXTRA_ORDERS_EMPLOYEE_FILTER = "com.calvotro.intent.extra.ORDER_EMPLOYEE";
	
	public static final String ACTION_CLOVER_SERVICE = "com.calvotro.common.intent.action.CLOVER_SERVICE";
	public static final String EXTRA_STRING_RESOURCE_ID = "com.calvotro.common.intent.extra.STRING_RESOURCE_ID";

	public static final String ACTION_PUSH_STATUS = "com.calvotro.common.intent.action.PUSH_STATUS";
	public static final String EXTRA_PUSH_CONNECTED = "com.calvotro.common.intent.extra.PUSH_CONNECTED";
	
	public static final String EXTRA_ALLOW_PAY_TYPES = "com.calvotro.common.intent.extra.ALLOW_PAY_TYPES";

	public static final String EXTRA_BILINGUAL_SECONDARY_LANGUAGE_TAG = "clover.intent.extra.BILINGUAL_SECONDARY_LANGUAGE_TAG";
	public static final String EXTRA_PAYMENT_RECORDED = "clover.intent.extra.PAYMENT_RECORDED";

	/**
	 * The private constructor blocks instantiation, so the class only holds static constants.
	 */
	private CloverIntent() {}

}
