// Stand-in for the platform SDK (com.calvotro.sdk): names of merchant settings; the code names none.
package com.calvotro.sdk.v3.merchant;

public enum SettingName {
}
