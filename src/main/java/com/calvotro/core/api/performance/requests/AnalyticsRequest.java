/*
 * Adds no fields of its own to the shared request fields; its nested AnalyticInfo record describes
 * one event: type, source class and method, exception text and stack trace, message with
 * parameters, time, app version and serial number.
 */
package com.calvotro.core.api.performance.requests;

import com.calvotro.core.CoreBaseRequest;

import java.util.List;

public class AnalyticsRequest extends CoreBaseRequest {

    public static class AnalyticInfo {
        public String type;
        public String packageName;
        public String className;
        public String methodName;
        public String exceptionMessage;
        public String fullStackTrace;
        public String message;
        public List<String> messageParameters;
        public Long eventTime;
        public Long appVersionCode;
        public String serialNumber;
    }
}
