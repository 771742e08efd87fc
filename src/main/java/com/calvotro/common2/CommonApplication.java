/*
 * On start, sets up logging and crash reporting, then registers a dependency injector for
 * CommonActivity in the app's service locator. For each activity, the injector fills in the device
 * account, a service connector manager built on that account, and a creator of plain
 * SetupAsyncTask instances. The requester is made lazily on first request and then shared. Two
 * flag checks on the application info tell whether analytics runs and whether the app is a system
 * app.
 */
package com.calvotro.common2;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.calvotro.appservices.ServiceLocator;
import com.calvotro.common2.appservices.ServiceConnectorManager;
import com.calvotro.common2.crash.Reporter;
import com.calvotro.http.CloverRequester;
import com.calvotro.sdk.util.CloverAccount;

import java.util.List;

/**
 * Starts debug logging and crash reporting, and gives every CommonActivity its dependencies: the
 * device's platform account, a connector manager over that account and the setup task creator.
 */
public class CommonApplication extends Application {
    private final ServiceLocator serviceLocator = new ServiceLocator();
    private CloverRequester cloverRequester;

    @Override
    public void onCreate() {
        super.onCreate();
        LogConfig.init(this);
        Reporter.getInstance(this).register();

        DependencyInjector injector = new DependencyInjector();
        injector.register(CommonActivity.class, new DependencyInjector.Injector<CommonActivity>() {
            @Override
            public void injectDependency(CommonActivity activity) {
                // Set first because the connector manager on the next line is built from
                // activity.account.
                activity.account = CloverAccount.getAccount(activity);
                activity.mServiceConnectorManager = new ServiceConnectorManager(activity, activity.account, activity);
                // Each injected activity gets its own creator object, though every one of them
                // just calls the SetupAsyncTask constructor.
                activity.setupTaskCreator = new SetupAsyncTask.SetupAsyncTaskCreator() {
                    @Override
                    public SetupAsyncTask create(CommonActivity activity, List<SetupTasks.SetupCallable> tasks) {
                        // This activity is create's parameter, which shadows the injected one, so
                        // the task is built for whatever activity create is given.
                        return new SetupAsyncTask(activity, tasks);
                    }
                };
            }
        });
        // Stored under DEPENDENCY_INJECTOR, so code holding the application reaches the injector
        // through getServiceLocator.
        serviceLocator.register(ServiceLocator.AppServiceType.DEPENDENCY_INJECTOR, injector);
    }

    /**
     * Analytics is on unless the app is built for debugging.
     */
    public boolean isAnalytics() {
        // FLAG_DEBUGGABLE is set for debuggable builds, so such a build returns false here.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * True when the app is installed as part of the system image.
     */
    public boolean isSystemSecure() {
        // An updated system app keeps FLAG_SYSTEM as well, so it also returns true.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * synchronized so that concurrent first calls get one shared requester; the first call creates
     * it with this application as context.
     */
    public synchronized CloverRequester getCloverRequester() {
        if (cloverRequester == null) {
            cloverRequester = CloverRequester.getInstance(this);
        }
        return cloverRequester;
    }

    public ServiceLocator getServiceLocator() {
        return serviceLocator;
    }
}
