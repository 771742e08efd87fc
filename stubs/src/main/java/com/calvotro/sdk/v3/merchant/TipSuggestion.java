// Stand-in for the platform SDK (com.calvotro.sdk): a suggested tip (v3 JSON); the code only passes
// lists of them on.
package com.calvotro.sdk.v3.merchant;

import com.calvotro.stubs.sdk.JsonRecord;

public class TipSuggestion extends JsonRecord {
}
