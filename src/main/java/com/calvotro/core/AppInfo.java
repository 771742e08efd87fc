/*
 * Holds an app's identity, developer and support contacts as public fields; the copy constructor
 * copies all seven, which are strings or a boolean, so a copy shares nothing mutable.
 */
package com.calvotro.core;

public class AppInfo {
    public String uuid;
    public String name;
    public boolean systemApp;
    public String developerUuid;
    public String supportEmail;
    public String supportPhone;
    public String supportUrl;

    public AppInfo() {
    }

    public AppInfo(AppInfo that) {
        uuid = that.uuid;
        name = that.name;
        systemApp = that.systemApp;
        developerUuid = that.developerUuid;
        supportEmail = that.supportEmail;
        supportPhone = that.supportPhone;
        supportUrl = that.supportUrl;
    }
}
