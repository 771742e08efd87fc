/*
 * Holds metadata for one Android app package, adding version, download, hash, permission and USB
 * device fields to AppInfo. Identity rests on packageName alone: equals and hashCode ignore every
 * other field, so two records for different versions of the same package compare equal and fall
 * into the same hash bucket.
 */
package com.calvotro.core;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AndroidAppInfo extends AppInfo {
    public String packageName;
    public String appDomain;
    public Timestamp date;
    public Integer versionCode;
    public String versionName;
    public String apkUrl;
    public String hash;
    public String hashOriginal;
    public String detailsUrl;
    public Timestamp createdAt;
    public List<String> androidPermissions;
    public List<AndroidAppUsbDevice> usbDevices;

    /**
     * Starts both lists empty so callers can add to them without a null check.
     */
    public AndroidAppInfo() {
        androidPermissions = new ArrayList<String>();
        usbDevices = new ArrayList<AndroidAppUsbDevice>();
    }

    /**
     * Copies field by field, but the two lists are assigned rather than duplicated, so the copy
     * and the source share the same list objects and a change through either shows in both.
     */
    public AndroidAppInfo(final AndroidAppInfo that) {
        super(that);
        packageName = that.packageName;
        appDomain = that.appDomain;
        date = that.date;
        versionCode = that.versionCode;
        versionName = that.versionName;
        apkUrl = that.apkUrl;
        hash = that.hash;
        hashOriginal = that.hashOriginal;
        detailsUrl = that.detailsUrl;
        createdAt = that.createdAt;
        androidPermissions = that.androidPermissions;
        usbDevices = that.usbDevices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AndroidAppInfo)) return false;

        AndroidAppInfo that = (AndroidAppInfo) o;

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }
}
