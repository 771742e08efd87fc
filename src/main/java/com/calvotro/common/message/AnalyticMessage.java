/*
 * Holds one analytics event (its type, source class and method, message text, parameters,
 * exception text and stack trace) and converts it either to JSON or to the request's AnalyticInfo.
 * The main constructor stamps the current time, takes the package name and version code from the
 * Context when there is one, and records the device serial from Build. JSON in both directions
 * goes through the shared Json mapper, and toAnalyticInfos applies toAnalyticInfo to each message
 * in a list.
 */
package com.calvotro.common.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calvotro.common.analytics.AnalyticType;
import com.calvotro.core.api.performance.requests.AnalyticsRequest;
import com.calvotro.sdk.Json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnalyticMessage {
  private AnalyticType type = null;
  private String pkg = null;
  private String cls = null;
  private String method = null;
  private String message = null;
  private String exception = null;
  private String trace = null;
  private Long time = null;
  private List<String> parameters = new ArrayList<String>();
  private Integer versionCode = null;

  public AnalyticMessage() {
  }

  /**
   * If context is null, pkg and versionCode stay null, but time and serial are still set. The
   * parameters list is stored by reference, not copied.
   */
  public AnalyticMessage(Context context, AnalyticType type, String cls, String method, String message,
      List<String> parameters, String exception, String trace) {
    this.type = type;
    this.pkg = context != null ? context.getPackageName() : null;
    this.cls = cls;
    this.method = method;
    this.message = message;
    this.parameters = parameters;
    this.exception = exception;
    this.trace = trace;
    this.time = System.currentTimeMillis();
    if(context != null) {
        this.versionCode = getVersionCode(context);
    }
    this.serial = Build.SERIAL;
  }

  /**
   * Returns -1 if the package lookup throws for any reason. So a message's versionCode is null
   * when there was no context and -1 when the lookup failed.
   */
  private static int getVersionCode(Context context) {
    int versionCode = -1;
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      versionCode = pInfo.versionCode;
    } catch (Exception e) {
      //ignore
    }
    return versionCode;
  }

  @Deprecated
  public AnalyticMessage(AnalyticType type, String pkg, String cls, String method, String message, String exception) {
    // Delegates with a null context, so no package lookup runs and versionCode stays null; the
    // given package name is kept.
    this(null, type, cls, method, message, null, exception, null);
    this.pkg = pkg;
  }

  /**
   * Jackson's checked IOException is rethrown as an unchecked IllegalStateException, so bad JSON
   * surfaces as a runtime failure.
   */
  public static AnalyticMessage fromJson(String json) {
    try {
      return Json.mapper.readValue(json, AnalyticMessage.class);
    } catch (IOException io) {
      throw new IllegalStateException(io);
    }
  }

  /**
   * Serialization failures are wrapped the same way as in fromJson.
   */
  public String toJSON() {
    try {
      return Json.mapper.writeValueAsString(this);
    } catch (IOException io) {
      throw new IllegalStateException(io);
    }
  }

  public AnalyticType getType() {
    return type;
  }

  public String getPkg() {
    return pkg;
  }

  public String getCls() {
    return cls;
  }

  public String getMethod() {
    return method;
  }

  public String getMessage() {
    return message;
  }

  public List<String> getParameters() {
    return parameters;
  }

  public String getException() {
    return exception;
  }

  public String getTrace() {
    return trace;
  }

  public Long getTime() {
    return time;
  }

  public Integer getVersionCode() {
      return versionCode;
  }

  public String getSerial() {
      return serial;
  }

  /**
   * Set from Build.SERIAL by the main constructor. The deprecated constructor goes through that
   * constructor, so it gets a serial as well.
   */
  private String serial;

  /**
   * The type is sent as its enum name. Parameters are copied into a new list, so later changes to
   * this message's list do not reach the info. The version code is widened to Long, for example 42
   * to 42L, or -1 to -1L when the lookup failed.
   */
  public AnalyticsRequest.AnalyticInfo toAnalyticInfo() {
    AnalyticsRequest.AnalyticInfo info = new AnalyticsRequest.AnalyticInfo();
    info.type = type != null ? type.name() : null;
    info.packageName = pkg;
    info.className = cls;
    info.methodName = method;
    info.exceptionMessage = exception;
    info.fullStackTrace = trace;
    info.message = message;
    info.messageParameters = parameters != null ? new ArrayList<String>(parameters) : null;
    info.eventTime = time;
    info.appVersionCode = versionCode != null ? Long.valueOf(versionCode.intValue()) : null;
    info.serialNumber = serial;

    return info;
  }

  /**
   * Returns one info per message, in list order. An empty list gives an empty result, and a null
   * list throws NullPointerException.
   */
  public static List<AnalyticsRequest.AnalyticInfo> toAnalyticInfos(List<AnalyticMessage> analyticMessages) {

    List<AnalyticsRequest.AnalyticInfo> infos = new ArrayList<AnalyticsRequest.AnalyticInfo>();
    for(AnalyticMessage analyticMessage : analyticMessages) {
      AnalyticsRequest.AnalyticInfo info= analyticMessage.toAnalyticInfo();
      infos.add(info);
    }
    return infos;
  }
}
