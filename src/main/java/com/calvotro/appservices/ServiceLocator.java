/*
 * Keeps at most one service per AppServiceType in an EnumMap, so callers register a service once
 * and later look it up by that same type.
 */
package com.calvotro.appservices;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the application's services by type.
 */
public class ServiceLocator {
    public interface AppService {
    }

    public enum AppServiceType {
        DEPENDENCY_INJECTOR
    }

    private final Map<AppServiceType, AppService> services = new EnumMap<>(AppServiceType.class);

    /**
     * A second registration for the same type replaces the first one.
     */
    public void register(AppServiceType type, AppService service) {
        services.put(type, service);
    }

    /**
     * Null when nothing of that type is registered.
     */
    public AppService getService(AppServiceType type) {
        return services.get(type);
    }
}
