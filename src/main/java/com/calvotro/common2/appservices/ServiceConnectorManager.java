/*
 * Keeps a cache of service connectors for one context and account, keyed by service name. Each
 * connector is created through a factory on first request and then connected. connect requests the
 * five standard services: employee, inventory, clover, printer and order. disconnect tears down
 * every cached connector and empties the cache. removeConnector drops a single entry by identity.
 */
package com.calvotro.common2.appservices;

import android.accounts.Account;
import android.content.Context;

import com.calvotro.appservices.ServiceLocator;
import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.ServiceConnectorFactory;
import com.calvotro.sdk.v1.ServiceConnector;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceConnectorManager implements ServiceLocator.AppService {
    /**
     * A concurrent map, so lookups, inserts and removals from different threads can run without
     * external locking.
     */
    final Map<String,ServiceConnector> connectors = new ConcurrentHashMap<>();
    Context mContext;
    Account mAccount;
    ServiceConnector.OnServiceConnectedListener mConnectListener;

    public ServiceConnectorManager(Context context, Account account, ServiceConnector.OnServiceConnectedListener listener) {
        mContext = context;
        mAccount = account;
        mConnectListener = listener;
    }

    public ServiceConnector get(String name) {
        return connectors.get(name);
    }

    /**
     * Tries the cache, then the resolveConnector hook, then the factory. Whatever connector
     * results is stored under the name and told to connect, even when it came straight from the
     * cache. Returns null only if all three steps find nothing.
     */
    public <S extends ServiceConnector> S getConnector(String serviceName) {
        S res = (S) connectors.get(serviceName);
        if (res == null) {
            res = resolveConnector(mAccount, serviceName);
        }
        if (res == null) {
            res = (S) createConnector(mContext, mAccount, serviceName, mConnectListener);
        }
        if (res != null) {
            connectors.put(serviceName, res);
            res.connect();
        }
        return res;
    }

    /**
     * Returns null here, so lookups fall through to the factory unless a subclass overrides this.
     */
    protected <S extends ServiceConnector> S resolveConnector(Account account, String serviceName) {
        return null;
    }

    public ServiceConnector createConnector(Context context, Account account, String serviceName, ServiceConnector.OnServiceConnectedListener listener) {
        return ServiceConnectorFactory.getConnector(mContext, mAccount, serviceName, mConnectListener);
    }

    public boolean connect() {
        boolean res = true;
        ALog.i(this, "%s +connect", this);

        // Every service is still requested after an earlier one comes back null, so one failure
        // does not keep the others from connecting.
        if (getConnector("employee") == null) res = false;
        if (getConnector("inventory") == null) res = false;
        if (getConnector("clover") == null) res = false;
        if (getConnector("printer") == null) res = false;
        if (getConnector("order") == null) res = false;
        ALog.i(this, "%s -connect rc: %s", this, res);
        return true;
    }

    public void disconnect() {
        ALog.i(this, "%s +disconnect", this);
        for (ServiceConnector connector: connectors.values()) {
            connector.disconnect();
        }
        connectors.clear();
        ALog.i(this, "%s -disconnect", this);
    }

    /**
     * Matches by reference rather than equals and stops at the first hit, so only one name is
     * removed even if the same connector is stored under several.
     */
    public void removeConnector(ServiceConnector connector) {
        Iterator<Map.Entry<String, ServiceConnector>> iterator = connectors.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String,ServiceConnector> entry = iterator.next();
            if(entry.getValue() == connector) {
                ALog.i(this, "%s service disconnected name: %s", this, entry.getKey());
                iterator.remove();
                break;
            }
        }
    }
}
