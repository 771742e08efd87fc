// Stand-in for the platform SDK (com.calvotro.sdk): a record's field key; implemented by enums
// whose constant names are the JSON keys.
package com.calvotro.sdk;

public interface ValueExtractorEnum<T> {
  Object extractValue(T instance);
}
