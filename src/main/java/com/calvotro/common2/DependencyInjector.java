/*
 * Registry that maps classes, keyed by canonical name, to injectors that fill in an object's
 * dependencies. A class is registered once with register, and inject then looks up its injector
 * and applies it to a given object.
 */
package com.calvotro.common2;

import com.calvotro.appservices.ServiceLocator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DependencyInjector implements ServiceLocator.AppService {
    public interface Injector<T> {
        public void injectDependency(T object);
    }

    /**
     * Raw-typed values; register's signature is what ties each injector to its class's type.
     */
    private Map<String, Injector> mInjectors = new HashMap<>();

    public <V> void inject(Class<V> clazz, V object) {
        // Exact-name lookup, so an object passed with a subclass of a registered class is not
        // found and the call throws.
        Injector injector = mInjectors.get(clazz.getCanonicalName());
        if (injector == null) {
            throw new IllegalArgumentException(
                    String.format("Could not find injector for class %s, was it registered?", clazz.getCanonicalName())
            );
        }
        injector.injectDependency(object);
    }

    public <V> void register(Class<V> clazz, Injector<V> injector) {
        String name = clazz.getCanonicalName();

        // getCanonicalName is null for local and anonymous classes, so they cannot serve as keys.
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes cannot be registered");
        }

        if (mInjectors.containsKey(name)) {
            throw new IllegalArgumentException("Injector for " + name + " already registered");
        }

        mInjectors.put(name, injector);
    }

    Map<String, Injector> getInjectors() {
        // A copy wrapped as read-only, so callers get a snapshot that later registrations do not
        // change.
        return Collections.unmodifiableMap(new HashMap<>(mInjectors));
    }


}
