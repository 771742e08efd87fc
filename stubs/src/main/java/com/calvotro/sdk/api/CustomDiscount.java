// Stand-in for the platform SDK (com.calvotro.sdk): a custom discount; the code only names the type.
package com.calvotro.sdk.api;

public class CustomDiscount {
}
