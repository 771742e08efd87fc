/*
 * Sends formatted messages to the Android log at debug, info, warning and error level, each with
 * an optional throwable. Every method derives a tag from its source object and formats the message
 * before handing both to android.util.Log.
 */
package com.calvotro.common.analytics;

import android.util.Log;

/**
 * Formatting logger over android.util.Log. The tag comes from the source: a String as is, a Class
 * by its simple name, any other object by its class's simple name. Format errors fall
 * back to the bare pattern.
 */
public final class ALog {
    private ALog() {}

    public static void d(Object src, String fmt, Object... args) {
        Log.d(tag(src), format(fmt, args));
    }

    public static void d(Object src, Throwable t, String fmt, Object... args) {
        Log.d(tag(src), format(fmt, args), t);
    }

    public static void i(Object src, String fmt, Object... args) {
        Log.i(tag(src), format(fmt, args));
    }

    public static void i(Object src, Throwable t, String fmt, Object... args) {
        Log.i(tag(src), format(fmt, args), t);
    }

    public static void w(Object src, String fmt, Object... args) {
        Log.w(tag(src), format(fmt, args));
    }

    public static void w(Object src, Throwable t, String fmt, Object... args) {
        Log.w(tag(src), format(fmt, args), t);
    }

    public static void e(Object src, String fmt, Object... args) {
        Log.e(tag(src), format(fmt, args));
    }

    public static void e(Object src, Throwable t, String fmt, Object... args) {
        Log.e(tag(src), format(fmt, args), t);
    }

    private static String tag(Object src) {
        if (src instanceof String) return (String) src;
        // A null source logs under the tag ALog.
        Class<?> cls = src instanceof Class ? (Class<?>) src : src == null ? ALog.class : src.getClass();
        // Anonymous classes have no simple name, so they log under their enclosing class.
        while (cls.getSimpleName().isEmpty() && cls.getEnclosingClass() != null) {
            cls = cls.getEnclosingClass();
        }
        return cls.getSimpleName();
    }

    private static String format(String fmt, Object... args) {
        // A null pattern logs an empty message.
        if (fmt == null) return "";
        // Without arguments the pattern is logged as it is, so a literal "%" in it needs no
        // escaping.
        if (args == null || args.length == 0) return fmt;
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
