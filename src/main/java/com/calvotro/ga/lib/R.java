package com.calvotro.ga.lib;

public final class R {
    public static final class string {
        public static final int app_name = 2131230765;
        public static final int ga_authority = 2131231440;
    }
}
