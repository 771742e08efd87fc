/*
 * Base activity that connects to the platform's background services, gathers setup work and keeps
 * the screen's merchant, employee and Clover state current while it is visible. onCreate checks
 * for an account, connects through mServiceConnectorManager, builds the setup task list and
 * subscribes to Clover and active-employee changes. Each onResume starts a fresh setup task over
 * that list, and each onPause cancels it. When a service disconnects, a weakly held handler reruns
 * setup after a delay, up to a fixed number of attempts, and after that the activity finishes. The
 * activity also keeps a local list of fragments alongside the FragmentManager back stack, tracks
 * card reader status through broadcast receivers, and sends view and menu calls to a delegate when
 * that delegate intercepts them.
 */
package com.calvotro.common2;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.calvotro.appservices.ServiceLocator;
import com.calvotro.common.R;
import com.calvotro.common.analytics.ALog;
import com.calvotro.common.cardreader.CardReader;
import com.calvotro.common.cardreader.ReadCardResult;
import com.calvotro.common.fragments.AlertDialogFragment;
import com.calvotro.common.fragments.DisableSelfServiceDialogFragment;
import com.calvotro.common.merchant.ServicePlanFeatures;
import com.calvotro.common.util.KeyboardHelper;
import com.calvotro.common.util.Launch;
import com.calvotro.common.util.ScreenReceiver;
import com.calvotro.common.util.Utils;
import com.calvotro.common2.appservices.ServiceConnectorManager;
import com.calvotro.common2.clover.Clover;
import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.common2.csf.Csf;
import com.calvotro.common2.ga.TimingName;
import com.calvotro.http.CloverRequester;
import com.calvotro.sdk.fragment.ReturnToMerchantDialogFragment;
import com.calvotro.sdk.fragment.RotateToMerchantDialogFragment;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.sdk.util.CustomerMode;
import com.calvotro.sdk.util.Platform;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.merchant.Merchant;
import com.calvotro.sdk.v1.printer.CashDrawer;
import com.calvotro.sdk.v1.printer.job.PrintJob;
import com.calvotro.sdk.v3.employees.Employee;
import com.calvotro.sdk.v3.employees.EmployeeConnector;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the connector and dialog listener interfaces so connectors and AlertDialogFragment
 * can call back into the activity. Subclasses change behaviour mostly by overriding the protected
 * and public hooks, such as isBlockAppSwitches, isDeviceSelectorEnabled, isShowRefresh and
 * onCustomerModeChanged.
 */
public abstract class CommonActivity extends Activity
    implements
          ServiceConnector.OnServiceConnectedListener
        , EmployeeConnector.OnActiveEmployeeChangedListener
        , CloverConnector.OnCloverChangedListener
        , AlertDialogFragment.AlertDialogFragmentListener
{
    private static final String TAG = CommonActivity.class.getSimpleName();
    /**
     * Lookup keys for mServiceConnectorManager.getConnector and get; a connector is addressed by
     * one of these strings.
     */
    public static final String EMPLOYEE_CONNECTOR = "employee";
    public static final String MERCHANT_CONNECTOR = "merchant";
    public static final String CLOVER_CONNECTOR = "clover";
    public static final String ORDER_CONNECTOR = "order";
    public static final String INVENTORY_CONNECTOR = "inventory";
    public static final String CUSTOMER_CONNECTOR = "customer";
    public static final String PRINTER_CONNECTOR = "printer";
    public static final String SHIFT_CONNECTOR = "shift";

    private static final String EVENT_SEND_DEBUG = "send_debug";
    /**
     * sync() builds a separate Account from this name and type and syncs it under this authority,
     * instead of using the activity's own account.
     */
    private static final String NEW_APP_UPDATER_ACCOUNT_TYPE = "com.calvotro.appupdater.account";
    private static final String NEW_APP_UPDATER_AUTHORITY = "com.calvotro.appupdater.apps";
    private static final String NEW_APP_UPDATER_ACCOUNT_NAME = "App Updater";

    /**
     * onServiceDisconnected schedules a rebind message SERVICE_REBIND_DELAY milliseconds (2000 ms)
     * later while mServiceBindAttempts is below this limit. The counter rises only when UiHandler
     * handles a message, so five handled rebinds bring it to 5, and the next disconnect finishes
     * the activity.
     */
    private static final int MAX_SERVICE_RETRY_ATTEMPTS = 5;
    private static final int SERVICE_REBIND_DELAY = 2000;


    /**
     * actionConfirmed compares its argument with this value (2) to decide whether to log out.
     */
    private static int LOGOUT_CONFIRMATION = 2;

    /**
     * Filled by onCloverChanged (servicePlan, merchant, clover) and onActiveEmployeeChanged
     * (employee). Each stays null until its callback arrives, and UiHandler clears employee and
     * clover again before a rebind. Menu creation waits until clover, merchant and employee are
     * all non-null.
     */
    protected ServicePlanFeatures servicePlan=null;
    protected Merchant merchant=null;
    protected Employee employee = null;
    protected Clover clover = null;
    private CardReader cardReader;
    /**
     * Starts as DISCONNECTED and changes only through the card, screen and open-reader receivers
     * below, so fragments can read it at any time through getCardReaderStatus.
     */
    private CardReaderStatus cardReaderStatus = CardReaderStatus.DISCONNECTED;
    /**
     * The lifecycle flags are set in onResume/onPause, onStart/onStop and onDestroy. UiHandler and
     * the refresh paths read them to skip work after the activity has gone away.
     */
    private boolean resumed;
    private boolean destroyed;
    private boolean stopped;
    Account account = null;
    /**
     * Local mirror of the fragments added through stackFragment and replaceFragment, with the top
     * fragment last. dismissFragment, dismissFragmentsByType, dismissAllFragments and
     * onBackPressed trim it to follow the FragmentManager back stack.
     */
    private LinkedList<Fragment> mFragmentList = new LinkedList<Fragment>();
    /**
     * At most one setup task is meant to run at a time: every place that starts a new one first
     * cancels the one held here.
     */
    private SetupAsyncTask setupTask;
    /**
     * Null until authentication has produced a result, and then getToken and getBaseApiUrl return
     * null; UiHandler resets it before rerunning setup.
     */
    CloverAuth.AuthResult mAuthResult = null;
    /**
     * onActivityResult records the latest result in these three fields instead of acting on it.
     */
    Intent activityResultData = null;
    Integer activityResultRequestCode = null;
    Integer activityResultResultCode = null;
    ServiceConnectorManager mServiceConnectorManager;
    private UiHandler mUiHandler;
    private int mServiceBindAttempts;
    private CommonActivityDelegate mActivityDelegate;

    public interface OnSetupCompleteListener {
        void onSetupComplete();
    }

    /**
     * Callers register here through addOnSetupCompleteListener; setupTasks is what
     * setupTaskCreator receives on every setup run.
     */
    final List<OnSetupCompleteListener> mOnSetupListeners = new ArrayList<OnSetupCompleteListener>();
    SetupAsyncTask.SetupAsyncTaskCreator setupTaskCreator;
    final List<SetupTasks.SetupCallable> setupTasks = new ArrayList<SetupTasks.SetupCallable>();
    /**
     * Reset to false in onCreate and onPause. isSetupComplete reads it to gate the extra
     * permission check and the action bar refreshes triggered by connector callbacks.
     */
    boolean setupComplete;

    /**
     * Backed by an ArrayList, so adding the same listener twice registers it twice.
     */
    void addOnSetupCompleteListener(OnSetupCompleteListener listener){
        mOnSetupListeners.add(listener);
    }

    void removeOnSetupCompleteListener(OnSetupCompleteListener listener){
        // ArrayList.remove drops only the first equal entry, so a listener added twice needs two
        // calls; a null listener or an empty list is ignored.
        if (mOnSetupListeners != null && !mOnSetupListeners.isEmpty() && listener!= null) mOnSetupListeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Injection is the first step, ahead of the delegate calls, super.onCreate and every field
        // read in the rest of this method.
        DependencyInjector injector = (DependencyInjector)getServiceLocator().getService(ServiceLocator.AppServiceType.DEPENDENCY_INJECTOR);
        injector.inject(CommonActivity.class, this);
        // The delegate gets onPreCreate before the platform onCreate and onCreate after it, so
        // delegate work can happen on either side of the framework's own setup.
        getDelegate().onPreCreate(savedInstance);
        super.onCreate(savedInstance);
        getDelegate().onCreate(savedInstance);
        ALog.i(this, "%s +onCreate: %s", this, savedInstance);
        // Applied before any content is set, so the theme's orientation takes effect from the
        // start.
        resolveRequestedOrientation();

        // Without an account the user sees a toast and the activity finishes; none of the
        // connection or setup code below runs.
        if (account == null) {
            toastLong(getString(R.string.clover_account_not_found));
            finish();
        }
        else {
            cardReader = new CardReader(this);
            mUiHandler = new UiHandler(this);
            // connect() returning false also finishes the activity, so the listener registration
            // and setup task collection below happen only when the connection attempt started.
            if (mServiceConnectorManager.connect()) {
                mPermissionsChecker = createPermissionsChecker();
                setupComplete = false;
                // Cleared first so the list holds only what SetupTasks.addTasks and later
                // addSetupTask calls put in it.
                setupTasks.clear();
                SetupTasks.addTasks(this, setupTasks);
                if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
                    // Caches the current customer mode so mCustomerModeReceiver can tell a real
                    // change from a repeated broadcast.
                    mCustomerMode = CustomerMode.getState(this);
                    if (isBlockAppSwitches()) {
                        pauseAppSwitches();
                    }
                }

                // Registered here and removed in onDestroy; onCloverChanged and
                // onActiveEmployeeChanged fill the merchant, clover and employee fields.
                CloverConnector cloverConnector = mServiceConnectorManager.getConnector(CommonActivity.CLOVER_CONNECTOR);
                cloverConnector.addOnCloverChangedListener(this);

                EmployeeConnector employeeConnector = mServiceConnectorManager.getConnector(CommonActivity.EMPLOYEE_CONNECTOR);
                employeeConnector.addOnActiveEmployeeChangedListener(this);

                ALog.i(this, "%s -onCreate", this);
            }
            else {
                finish();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Like the setContentView, addContentView and invalidateOptionsMenu overrides, this checks
        // isInterceptNativeMethods on every call and sends the call either to the delegate or to
        // the platform, never to both.
        return getDelegate().isInterceptNativeMethods() ?
               getDelegate().getMenuInflater() :
               super.getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (getDelegate().isInterceptNativeMethods())
            getDelegate().setContentView(layoutResID);
        else
            super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        if (getDelegate().isInterceptNativeMethods())
            getDelegate().setContentView(view);
        else
            super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (getDelegate().isInterceptNativeMethods())
            getDelegate().setContentView(view, params);
        else
            super.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (getDelegate().isInterceptNativeMethods())
            getDelegate().addContentView(view, params);
        else
            super.addContentView(view, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * Reads android:screenOrientation from the theme. SCREEN_ORIENTATION_UNSPECIFIED is -1, so -1,
     * 0 (landscape), 1 (portrait) and higher values are applied, while a value below -1, such as
     * -2, is skipped.
     */
    protected void resolveRequestedOrientation() {
        TypedValue value = new TypedValue();
        boolean resolved = getTheme().resolveAttribute(android.R.attr.screenOrientation, value, true);
        if (resolved && value.data >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            setRequestedOrientation(value.data);
    }

    /**
     * The list is handed to setupTaskCreator each time onResume or a rebind starts setup.
     */
    protected void addSetupTask(SetupTasks.SetupCallable callable) {
        setupTasks.add(callable);
    }

    protected void removeSetupTask(SetupTasks.SetupCallable callable) {
        setupTasks.remove(callable);
    }

    @Override
    public void onResume() {
        ALog.i(this, "%s +onResume", this);
        super.onResume();

        resumed = true;
        // Stored as elapsed realtime, which keeps counting through deep sleep and does not jump
        // when the wall clock changes.
        resumeTimestamp = SystemClock.elapsedRealtime();

        // Cancels a still-running task from an earlier resume or rebind before creating a new one
        // over the current setupTasks.
        if (setupTask != null)
            setupTask.cancel(true);
        setupTask = setupTaskCreator.create(this, setupTasks);
        setupTask.execute();
        // The card reader receivers and screenReceiver are registered here and unregistered in
        // onPause, so status updates arrive only while the activity is resumed.
        cardReader.register(readCardReceiver);
        cardReader.register(openReaderReceiver);
        screenReceiver.register();
        ALog.i(this, "%s -onResume", this);
    }

    /**
     * S is taken from the caller's target type, so the caller picks the connector subtype that
     * matches the key.
     */
    public <S extends ServiceConnector> S getConnector(String connectorId) {
        return mServiceConnectorManager.<S>getConnector(connectorId);
    }

    public ServicePlanFeatures getServicePlan(){
        return servicePlan;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public Employee getEmployee() {
        return employee;
    }

    public Clover getClover() {
        return clover;
    }

    /**
     * Builds servicePlan from merchant.getModules() and refreshes the action bar, so merchant must
     * already be set when this runs.
     */
    protected boolean onSetupComplete() {
        ALog.i(this, "%s", this);

        servicePlan = new ServicePlanFeatures(merchant.getModules());
        refreshActionBar();
        return true;
    }

    @Override
    public void onPause() {
        ALog.i(this, "%s +onPause", this);

        // setupComplete is cleared along with resumed, so callbacks arriving while paused skip the
        // refresh until setup has run again on the next resume.
        resumed = false;
        setupComplete = false;
        if (setupTask != null) {
            setupTask.cancel(true);
        }
        cardReader.unregister(readCardReceiver);
        cardReader.unregister(openReaderReceiver);
        screenReceiver.unregister();
        // App switches are resumed here only when the activity is finishing; a plain pause keeps
        // them blocked. onDestroy resumes them regardless.
        if (isBlockAppSwitches() && isFinishing()) {
            resumeAppSwitches();
        }
        super.onPause();
        ALog.i(this, "%s -onPause", this);
    }

    @Override
    protected void onDestroy() {
        ALog.i(this, "%s +onDestroy", this);
        // Set first so a rebind message still queued in UiHandler finds destroyed true and does
        // nothing.
        destroyed = true;
        // Uses get with null checks, since a connector can be absent, for example after
        // onServiceDisconnected removed it.
        CloverConnector cloverConnector = (CloverConnector) mServiceConnectorManager.get(CLOVER_CONNECTOR);
        if (cloverConnector != null) cloverConnector.removeOnCloverChangedListener(this);
        EmployeeConnector employeeConnector = (EmployeeConnector) mServiceConnectorManager.get(EMPLOYEE_CONNECTOR);
        if (employeeConnector != null) employeeConnector.removeOnActiveEmployeeChangedListener(this);
        disconnect();

        if (isBlockAppSwitches()) {
            resumeAppSwitches();
        }
        super.onDestroy();
        ALog.i(this, "%s -onDestroy", this);
        // The delegate is told after the platform's onDestroy has run.
        getDelegate().onDestroy();
    }

    /**
     * Default hook reporting that required apps are present; subclasses return false to signal
     * otherwise.
     */
    protected boolean isApkDependenciesMet() {
        return true;
    }

    protected void onApkDependenciesFailed() {
        // Targets a component by class name inside this app's own package. If no such activity
        // exists, a toast is shown and a full sync is requested instead.
        Intent updateAppsActivityIntent = new Intent()
                .setComponent(new ComponentName(getPackageName(), "com.calvotro.common.appcompat.UpdateAppsActivity"));
        try {
            startActivity(updateAppsActivityIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.other_applications_are_out_of_date_toast, Toast.LENGTH_LONG).show();
            sync();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's title the same as the activity title on every change.
        getDelegate().setTitle(title);
    }

    @Override
    public void invalidateOptionsMenu() {
        if (getDelegate().isInterceptNativeMethods())
            getDelegate().invalidateOptionsMenu();
        else
            super.invalidateOptionsMenu();        
    }

    /**
     * When non-null, createMenuBuilder shows this text as the print status in the menu.
     */
    public String printStatus=null;

    /**
     * Holds the activity only weakly, so a delayed rebind message still in the queue does not keep
     * a destroyed activity in memory. Every message it receives is handled the same way.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<CommonActivity> mActivity;

        public UiHandler(CommonActivity activity) {
            mActivity = new WeakReference<CommonActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommonActivity activity = mActivity.get();
            // For a live activity it drops employee, clover and auth state, counts one bind
            // attempt and restarts setup. The connector callbacks and setup can then fill the
            // fields again.
            if (activity != null && !activity.isFinishing() && !activity.destroyed) {
                activity.employee = null;
                activity.clover = null;
                activity.mAuthResult = null;
                activity.mServiceBindAttempts++;
                if (activity.setupTask != null) {
                    activity.setupTask.cancel(true);
                }
                activity.setupTask = activity.setupTaskCreator.create(activity, activity.setupTasks);
                activity.setupTask.execute();
            }
        }
    }

    // May get called more than once for our connections since
    // we could be a connector to more than one service
    @Override
    public void onServiceConnected(ServiceConnector connector) {
        ALog.d(this, "%s service connected: %s", this, connector);
    }

    /**
     * The only message ever sent to UiHandler; onServiceDisconnected removes a pending one before
     * deciding whether to queue another.
     */
    private static final int MSG_REBIND = 0;

    @Override
    public void onServiceDisconnected(ServiceConnector connector) {
        ALog.i(this, "%s %s", this, connector);
        // Remove the retry message - this flow handles retry in general
        mUiHandler.removeMessages(MSG_REBIND);
        // The disconnected connector is dropped from the manager. onDestroy therefore looks
        // connectors up with get and a null check.
        mServiceConnectorManager.removeConnector(connector);
        // With mServiceBindAttempts at 4, a rebind is queued, and handling it raises the count to
        // 5. The next disconnect fails the check and finishes the activity.
        if (!isFinishing() && !destroyed && mServiceBindAttempts < MAX_SERVICE_RETRY_ATTEMPTS) {
            Message message = mUiHandler.obtainMessage(MSG_REBIND);
            mUiHandler.sendMessageDelayed(message, SERVICE_REBIND_DELAY);
        }
        else {
            finish();
        }
    }

    public void disconnect() {
        mServiceConnectorManager.disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button goes to onHomePressed; every path still returns the result of
        // super.onOptionsItemSelected.
        if (item.getItemId() == android.R.id.home) {
            onHomePressed();
        }
        else {
            try {
                // The menu item id is used as an ordinal into MenuBuilder.OptionsMenu, so id 0 is
                // the first constant. An id outside that range throws
                // ArrayIndexOutOfBoundsException, which the last catch only logs.
                switch (MenuBuilder.OptionsMenu.values()[item.getItemId()]) {
                    // refresh accounts and app list
                    case refresh:
                        systemWideRefresh();
                        break;
                    case setup:
                        onSetupOptionsItemSelected();
                        break;
                    case printer_error:
                        startActivity(Utils.createIntent("com.calvotro.intent.action.START_PRINT_QUEUE"));
                        break;
                    case connection_state:
                        try {
                            startActivity(Utils.createIntent("com.calvotro.intent.action.START_HELP_DIAGNOSTICS"));
                        } catch (Exception e) {
                            // Diagnostics screen is optional; ignore if it can't be started
                        }
                        break;
                    case help:
                        startActivity(Utils.createIntent("com.calvotro.intent.action.START_HELP"));
                        break;
                    case exit:
                        // Exit appears in the menu only in self-service mode (see
                        // createMenuBuilder); it opens the dialog instead of leaving directly.
                        showDialog(DisableSelfServiceDialogFragment.newInstance());
                        break;
                    case user_logout:
                        logout();
                        break;
                }
            }
            catch (ActivityNotFoundException e) {
                ALog.e(this, "Unable to start activity");
            }
            catch (NullPointerException e) {
                ALog.e(this, "Menu option unavailable");
            }
            catch (ArrayIndexOutOfBoundsException e) {
                ALog.d(this, "Menu option not found");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onSetupOptionsItemSelected() {
        Launch.startSetup(this, null);
    }

    public void showDialog(DialogFragment newFragment) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // showReturnToMerchantDialog uses the same "dialog" tag, so a new dialog from any of these
        // methods replaces the one already showing.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        newFragment.show(ft, "dialog");
    }

    public void logout() {
        // Logout is requested only for an employee who has a PIN; the callback is empty, so the
        // outcome is not handled here.
        if (employee != null && employee.getPin() != null) {
            EmployeeConnector employeeConnector = mServiceConnectorManager.getConnector(CommonActivity.EMPLOYEE_CONNECTOR);
            employeeConnector.logout(new EmployeeConnector.EmployeeCallback<Void>());
        }
    }

    protected void toastLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void actionConfirmed(int confirmationType) {
        // Any other confirmation type is ignored.
        if (confirmationType == LOGOUT_CONFIRMATION) {
            logout();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Works on the stored mAppMenu rather than the menu passed in, and only once the menu
        // exists and clover, merchant and employee are all known. Until then it returns true
        // without touching anything.
        if (mAppMenu != null && clover != null && merchant != null && employee != null) {
            MenuBuilder.updateMenuItems(mAppMenu, clover, getCurrentFocus());
            // Runs on every menu preparation, so the PIN login screen or the dismissal of the
            // login dialog follows the current employee.
            showUser();
            onMenuRefreshed(mAppMenu);

            return super.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    private Menu mAppMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the data is missing, mAppMenu stays null. refreshActionBar then calls
        // invalidateOptionsMenu, so creation is tried again once callbacks have filled the fields.
        if (clover != null && merchant != null && employee != null) {
            mAppMenu = menu;

            MenuBuilder menuBuilder = createMenuBuilder();
            menuBuilder.build(mAppMenu);

            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    protected void onMenuRefreshed(Menu menu) {
    }

    /**
     * Default behaviour passes the refreshed item to MenuBuilder's shared listener; overriding
     * replaces it.
     */
    protected void onDeviceSelectorMenuRefreshed(MenuItem spinnerItem, MenuItem oldDeviceSelectorMenuItem) {
        MenuBuilder.defaultDeviceSelectorMenuItemListener.onMenuItemRefreshed(spinnerItem, oldDeviceSelectorMenuItem);
    }

    protected void onSearchMenuRefreshed(MenuItem searchMenuItem, MenuItem oldSearchMenuItem) {
        MenuBuilder.defaultSearchMenuItemListener.onMenuItemRefreshed(searchMenuItem, oldSearchMenuItem);
    }

    /**
     * Default off; when true, createMenuBuilder adds the device selector item.
     */
    protected boolean isDeviceSelectorEnabled() {
        return false;
    }

    protected Drawable getTestModeActionBarBackground() {
        return this.getResources().getDrawable(R.drawable.testmode);
    }

    protected Drawable getActionBarBackground() {
        // Reads actionBarBackground from the current theme and recycles the TypedArray straight
        // away. A theme without the attribute gets the bundled dark holo drawable.
        TypedArray arr = getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarBackground});
        Drawable d = arr.getDrawable(0);
        arr.recycle();
        if(d == null) { // Fall back to the default dark action bar background
            d = this.getResources().getDrawable(R.drawable.abs__ab_solid_dark_holo);
        }
        return d;
    }

    /**
     * Show the employee login screen if the user is not already logged in.
     */
    private void showUser() {
        // Applies only off the Clover platform and outside self-service mode. Without an employee
        // the PIN login activity starts; with a PIN-holding employee, a leftover login dialog is
        // dismissed.
        if (!Platform.isClover() && !clover.isSelfServiceEnabled()) {
            if (employee == null) {
                startPinLoginActivity();
            }
            else if (employee.getPin() != null) {
                // Dismiss any employee login dialog that is still showing, as we have a user here
                Fragment frag = getFragmentManager().findFragmentByTag("EmployeeLoginDialogFragment");
                if (frag != null && frag instanceof DialogFragment) {
                    DialogFragment dialog = (DialogFragment) frag;
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Called when the home (up) button is pressed.
     */
    protected void onHomePressed() {
    }

    /**
     * Notifies activity of card reader connection
     */
    protected void onCardReaderConnected() {
    }

    /**
     * Notifies activity of card reader disconnection
     */
    protected void onCardReaderDisconnected() {
    }

    /**
     * Possible card reader states.
     */
    public enum CardReaderStatus {
        /**
         * Each status carries a string resource id, resolved against a Context when it is
         * displayed.
         */
        CONNECTED(R.string.cardReaderStatusConnected),
        DISCONNECTED(R.string.cardReaderStatusDisconnected);
        private final int messageId;

        CardReaderStatus(int messageId) {
            this.messageId = messageId;
        }

        String getDisplayMessage(Context context) {
            return context.getString(messageId);
        }
    }

    /**
     * Return the current card reader connection status.  Most helpful when accessed from Fragments
     * that may be poorly managed by the activity lifecycle and not updated with replays of those lifecycle
     * events. e.g. {@code onCardReaderConnected()} and {@code onCardReaderDisconnected()} will never
     * get called for a fragment if it isn't on the screen when the state changes
     *
     * @return connection state with the card reader
     */
    public CardReaderStatus getCardReaderStatus() {
        return cardReaderStatus;
    }

    /**
     * Forces a full sync of all of the clover-related accounts.  Useful after making a set of changes
     * to merchant properties or inventory, for example.
     */
    public void sync() {
        Bundle bundle = new Bundle();
        // One bundle marks every request manual and expedited, asking the sync framework to run
        // each sync right away.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, "com.calvotro.inventory", bundle);
        ContentResolver.requestSync(account, "com.calvotro.merchants", bundle);
        ContentResolver.requestSync(account, "com.calvotro.orders", bundle);

        ContentResolver.requestSync(account, "com.calvotro.roles", bundle);
        ContentResolver.requestSync(account, "com.calvotro.entitlements", bundle);
        ContentResolver.requestSync(account, "com.calvotro.apps", bundle);

        // Special case - new app updater account
        ContentResolver.requestSync(new Account(NEW_APP_UPDATER_ACCOUNT_NAME, NEW_APP_UPDATER_ACCOUNT_TYPE), NEW_APP_UPDATER_AUTHORITY, bundle);

        ContentResolver.requestSync(account, "com.calvotro.merchant.devices", bundle);
        ContentResolver.requestSync(account, "com.calvotro.terminal.emv.config", bundle);
        ContentResolver.requestSync(account, "com.calvotro.sync_settings", bundle);
        ContentResolver.requestSync(account, "com.calvotro.settings", bundle);
        ContentResolver.requestSync(account, "com.calvotro.v3.merchant", bundle);
    }

    /**
     * Refreshes accounts and the app list: a full sync, then an app sync through the clover
     * service. Subclasses that override it reload their own data after calling super.
     */
    public void systemWideRefresh() {
        sync();
        CloverConnector cloverConnector = mServiceConnectorManager.getConnector(CommonActivity.CLOVER_CONNECTOR);
        try {
            // A failure to sync apps is logged as a warning; the account sync requests above have
            // already been issued by then.
            cloverConnector.syncApps(new CloverConnector.CloverCallback<Void>());
        } catch (Exception e) {
            ALog.w(this, e, "unable to sync apps");
        }
    }

    /**
     * Both a successful read and an empty read show the reader is reachable, so both set
     * CONNECTED; a read failure leaves the status as it was.
     */
    private final CardReader.CardReadReceiver readCardReceiver
            = new CardReader.CardReadReceiver() {
        @Override
        protected void onReadCardSuccess(ReadCardResult readCardResult) {
            CommonActivity.this.cardReaderStatus = CardReaderStatus.CONNECTED;
            CommonActivity.this.onCardReaderConnected();
            // Invalidating the menu lets the menu and the delegate pick up the new reader status.
            CommonActivity.this.invalidateOptionsMenu();
        }

        @Override
        protected void onReadCardEmpty() {
            CommonActivity.this.cardReaderStatus = CardReaderStatus.CONNECTED;
            CommonActivity.this.onCardReaderConnected();
            CommonActivity.this.invalidateOptionsMenu();
        }

        @Override
        protected void onReadCardFailure(int reason, String message) {
        }
    };

    /**
     * Turning the screen off marks the reader DISCONNECTED. Turning it on changes nothing, so the
     * status returns to CONNECTED only on the next card read callback.
     */
    private final ScreenReceiver screenReceiver = new ScreenReceiver(this) {
        @Override
        protected void onScreenOff() {
            CommonActivity.this.cardReaderStatus = CardReaderStatus.DISCONNECTED;
            CommonActivity.this.onCardReaderDisconnected();
            CommonActivity.this.invalidateOptionsMenu();
        }

        @Override
        protected void onScreenOn() {
        }
    };

    /**
     * A successful open leaves the status alone; a failed open or a close marks the reader
     * DISCONNECTED.
     */
    private final CardReader.OpenReaderReceiver openReaderReceiver
            = new CardReader.OpenReaderReceiver() {

        @Override
        protected void onOpenReaderSuccess() {
        }

        @Override
        protected void onOpenReaderFailure() {
            CommonActivity.this.cardReaderStatus = CardReaderStatus.DISCONNECTED;
            CommonActivity.this.onCardReaderDisconnected();
            CommonActivity.this.invalidateOptionsMenu();
        }

        @Override
        protected void onReaderClose() {
            CommonActivity.this.cardReaderStatus = CardReaderStatus.DISCONNECTED;
            CommonActivity.this.onCardReaderDisconnected();
            CommonActivity.this.invalidateOptionsMenu();
        }
    };

    @Override
    public void onActiveEmployeeChanged(Employee activeEmployee) {
        ALog.i(this, "%s employee changed: %s", this, activeEmployee);

        // A null active employee starts PIN login off the Clover platform, but the employee field
        // keeps its previous value.
        if (activeEmployee == null) {
            if (!Platform.isClover()) {
                startPinLoginActivity();
            }
        }
        else {
            employee = activeEmployee;
            // The refresh is skipped until setup has completed and while the activity is finishing
            // or stopped.
            if (setupComplete  && !isFinishing() && !stopped) {
                refreshActionBar();
            }
        }

        if (activeEmployee != null) {
            final PermissionsChecker permissionsChecker = getPermissionsChecker();
            // The access check runs in the background. If it fails, the activity shows a short
            // toast (only when resumed) and finishes. If it passes, the fuller checkPermissions
            // runs only once setup is complete, and notifyChecked runs on the UI thread under the
            // same condition.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    permissionsChecker.notifyStartChecking();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    boolean accessAllowed = permissionsChecker.checkAccessPermission(CommonActivity.this,
                            CommonActivity.this.getAccount(),
                            activeEmployee);
                    if (accessAllowed && CommonActivity.this.isSetupComplete()) {
                        permissionsChecker.checkPermissions(CommonActivity.this,
                                CommonActivity.this.getAccount(),
                                activeEmployee);
                    }
                    return accessAllowed;
                }

                @Override
                protected void onPostExecute(Boolean accessAllowed) {
                    if (!accessAllowed) {
                        if (isActivityResumed()) {
                            Toast.makeText(CommonActivity.this, R.string.you_do_not_have_permission_to_use_this_app, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else if (isSetupComplete()) {
                        permissionsChecker.notifyChecked();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onCloverChanged(Clover aClover) {
        ALog.i(this, "%s clover changed: %s", this, aClover);
        // merchant and servicePlan are derived from the new Clover object, so aClover must be
        // non-null with a merchant.
        clover = aClover;
        merchant = aClover.getMerchant();
        servicePlan = new ServicePlanFeatures(merchant.getModules());
        if (setupComplete && !isFinishing() && !stopped) {
            refreshActionBar();
        }
    }

    protected void refreshActionBar() {
        // The title is the activity title followed by the Clover suffix; the suffix is applied
        // only when clover is known and goes to both the action bar and the delegate.
        String title = getTitle().toString();

        if (clover != null) {
            title += clover.getTitleSuffix();
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                getActionBar().setTitle(title);
            }
            getDelegate().setTitle(title);
        }

        updateTestModeDisplay();
        // Before the menu exists, invalidating it makes onCreateOptionsMenu run again. Once it
        // exists, its items are updated in place.
        if (mAppMenu == null) {
            // The menu has not been created yet, so request it
            invalidateOptionsMenu();
        } else {
            MenuBuilder.updateMenuItems(mAppMenu, clover, getCurrentFocus());
        }
    }

    public void updateTestModeDisplay() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Test mode switches the action bar to the test background; otherwise the theme
            // background from getActionBarBackground is used.
            if (clover.isTesting()) {
                actionBar.setBackgroundDrawable(getTestModeActionBarBackground());
            } else {
                actionBar.setBackgroundDrawable(getActionBarBackground());
            }
        }
    }

    public void openCashDrawer() {
        // Both the cash drawer and printing address the merchant's account, so merchant must be
        // set first.
        CashDrawer.open(this, merchant.getAccount());
    }

    public void print(PrintJob job) {
        job.print(this, merchant.getAccount());
    }

    public void dismissFragment(){
        dismissFragment(null);
    }

    public void dismissFragment(EditText editText) {
        if (editText!=null) {
            // Hides the soft keyboard for the given field before the fragment goes away.
            new KeyboardHelper(this).hideKeyboard(editText);
        }

        Fragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof CommonFragment) {
            ((CommonFragment) fragment).setDismissed();
        }

        // popBackStack only queues the pop, but showTopFragment updates the local list and the
        // visibility right away.
        getFragmentManager().popBackStack();

        showTopFragment();
    }

    public void dismissFragmentsByType(Class cls, boolean includeRequested) {
        // The class's simple name is both the fragment tag and the back stack name that
        // stackFragment uses by default.
        String tag = cls.getSimpleName();

        FragmentManager fragmentManager = getFragmentManager();
        boolean rc = true;
        // With POP_BACK_STACK_INCLUSIVE the named entry is popped too; with 0 everything above it
        // is popped and it stays.
        int flag = includeRequested ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0;

        // Repeats until nothing more pops. For stack A,B,C and B: with flag 0 the first pass pops
        // C and the second pops nothing; inclusive pops C and B, leaving A. The local list is
        // trimmed from the end in the same way, matching by class simple name.
        while (rc) {
            rc = fragmentManager.popBackStackImmediate(tag, flag);
            if (rc) {
                while (!mFragmentList.isEmpty()) {
                    Fragment f = mFragmentList.peekLast();
                    if (!getFragmentTag(f).equals(tag)) {
                        mFragmentList.removeLast();
                    } else {
                        if (includeRequested)
                            mFragmentList.removeLast();
                        break;
                    }
                }
            }
        }
    }

    public void dismissAllFragments() {
        boolean rc = true;

        FragmentManager fragmentManager = getFragmentManager();

        // Pops until popBackStackImmediate reports nothing left, then empties the local list in
        // one step.
        while (rc) {
            rc = fragmentManager.popBackStackImmediate();
            ALog.d(this, "%s dismissAllFragments popBackStackImmediate: %s", getClass().getSimpleName(), rc);
        }
        mFragmentList.clear();
    }

    public void stackFragment(Fragment fragment, int containerViewId) {
        stackFragment(fragment, containerViewId, null);
    }

    public void stackFragment(Fragment fragment, int containerViewId, String tag) {

        //Hide the fragments currently on the stack.
        int i = mFragmentList.size();
        // Every fragment already in the list is hidden in one transaction, so only the new
        // fragment is visible in the container.
        if (i > 0) {
            FragmentTransaction txHide = getFragmentManager().beginTransaction();
            for (Fragment f : mFragmentList) {
                txHide.hide(f);
            }
            txHide.commit();
        }
        if (tag == null) { // The tag is also the back stack name used by popBackStack
            tag = getFragmentTag(fragment);
        }
        //Then add the new one
        FragmentTransaction tx
                = getFragmentManager().beginTransaction().addToBackStack(tag);
        tx.add(containerViewId, fragment, tag);
        tx.commit();
        mFragmentList.add(fragment);

        if (LogConfig.DEBUG) {
            ALog.d(this, "%s stackFragment added: %s", getClass().getSimpleName(), tag);
            for (Fragment f : mFragmentList) {
                ALog.d(this, "%s stackFragment fragment stack: %s", getClass().getSimpleName(), getFragmentTag(f));
            }
        }
    }

    /**
     * Removes the top fragment from the local stack and shows the one beneath it.
     */
    private void showTopFragment() {
        // After a pop this removes the entry that was on top. With one entry left, nothing is
        // shown afterwards.
        if (!mFragmentList.isEmpty()) {
            Fragment fragment = mFragmentList.removeLast();
            if (LogConfig.DEBUG) {
                ALog.d(this, "%s showTopFragment removed: %s", getClass().getSimpleName(), getFragmentTag(fragment));
                for (Fragment f : mFragmentList) {
                    ALog.d(this, "%s showTopFragment fragment stack: %s", getClass().getSimpleName(), getFragmentTag(f));
                }
            }
        }

        // Show the popped top fragment
        if (!mFragmentList.isEmpty()) {
            Fragment fragment = mFragmentList.getLast();
            FragmentTransaction tx
                    = getFragmentManager().beginTransaction();
            tx.show(fragment);
            tx.commit();
        }
    }

    /**
     * Return the top fragment in the fragment stack.  It is possible that top fragment happens to be a fragment
     * that has been hidden on purpose.
     *
     * @return the fragment on top of the stack or null if the fragment stack is empty.
     */
    public Fragment getTopFragment() {
        return (!mFragmentList.isEmpty()) ? mFragmentList.peekLast() : null;
    }

    public void replaceFragment(Fragment fragment, int containerViewId) {
        replaceFragment(fragment, containerViewId, null);
    }

    /**
     * Use this method to replace fragments for the provided fragment container view ID.  Note: this will
     * clear the fragment stack.  Not anticipating the use of fragments with interrupted flows through this method.
     *
     * @param fragment  Fragment Object to replace the existing Fragment object
     * @param containerViewId container view ID where the fragment lives
     * @param allowStateLoss if true, will transact the fragment after the activity state is saved.
     */
    public void replaceFragment(Fragment fragment, int containerViewId, boolean allowStateLoss) {
        replaceFragment(fragment, containerViewId, null, allowStateLoss);
    }

    public void replaceFragment(Fragment fragment, int containerViewId, String tag) {
        replaceFragment(fragment, containerViewId, tag, false);
    }

    public void replaceFragment(Fragment fragment, int containerViewId, String tag, boolean allowStateLoss) {
        // Does nothing while the activity is finishing or destroyed.
        if (!isFinishing() && !isActivityDestroyed()) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);

            Fragment fragmentToReplace = getTopFragment();
            if (fragmentToReplace != null) {
                ALog.d(this, "%s replacing fragment: %s with: %s", getClass().getSimpleName(), fragmentToReplace, fragment);
            } else {
                ALog.d(this, "%s replaceFragment fragment, adding: %s", getClass().getSimpleName(), fragment);
            }

            // The replace is not added to the back stack. executePendingTransactions applies it at
            // once, and the local list is reset to just this fragment.
            fragmentTransaction.replace(containerViewId, fragment, tag);
            if (allowStateLoss) {
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.commit();
            }
            fragmentManager.executePendingTransactions();

            mFragmentList.clear();
            mFragmentList.add(fragment);
        }
    }

    private String getFragmentTag(Fragment fragment) {
        // Class simple name, so two fragments of the same class share a tag.
        return fragment.getClass().getSimpleName();
    }

    public Account getAccount() {
        return account;
    }

    public String getToken() {
        // Both token and base URL come from the auth result and are null until it exists.
        return mAuthResult != null ? mAuthResult.authToken : null;
    }

    public String getBaseApiUrl() {
        return mAuthResult != null ? mAuthResult.baseUrl : null;
    }

    public String getMerchantId() {
        // Prefer the merchant id from the auth result, falling back to the merchant.
        return (mAuthResult != null && !TextUtils.isEmpty(mAuthResult.merchantId)) ? mAuthResult.merchantId : (merchant != null ? merchant.getId() : null);
    }

    public CloverAuth.AuthResult getAuthResult() {
        return mAuthResult;
    }

    public boolean isSetupComplete() {
        return setupComplete;
    }

    /**
     * Broadcast action that mCustomerModeReceiver listens for between onStart and onStop.
     */
    private static final String CUSTOMER_MODE_INTENT = "clover.intent.action.CUSTOMER_MODE";

    private long startTime = 0;

    private CustomerMode.State mCustomerMode = CustomerMode.State.DISABLED;

    @Override
    protected void onStart() {
        super.onStart();
        // Wall-clock start; onStop subtracts it to report how long the activity was visible.
        startTime = System.currentTimeMillis();
        if (isSystemSecure() && isAnalytics()) {
            EasyTracker.getInstance(this).activityStart(this);
        }

        // Registered under the same platform feature check that onStop uses to unregister, so
        // registration and removal stay paired.
        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
            IntentFilter intentFilter = new IntentFilter(CUSTOMER_MODE_INTENT);
            registerReceiver(mCustomerModeReceiver, intentFilter);
        }

        stopped = false;
    }

    @Override
    protected void onStop() {
        // For example, started at 1000 and stopped at 4500 gives a runTime of 3500 ms, sent as the
        // ACTIVITY_VISIBLE timing under the class name.
        long runTime = System.currentTimeMillis() - startTime;

        if (isSystemSecure() && isAnalytics()) {
            EasyTracker.getInstance(this).activityStop(this);
            EasyTracker.getInstance(this).send(MapBuilder
                    .createTiming(getPackageName(),
                            runTime,
                            TimingName.ACTIVITY_VISIBLE.name(),
                            getClass().getName())
                    .build());
        }

        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
            unregisterReceiver(mCustomerModeReceiver);
        }
        super.onStop();
        // Set after super.onStop, and the delegate is told last.
        stopped = true;
        getDelegate().onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    /**
     * Elapsed realtime recorded at each onResume.
     */
    long resumeTimestamp;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The platform pops the back stack first, then the local list drops its top and the new
        // top is shown.
        showTopFragment();
    }

    @Override
    public void onAlertDialogFragmentButtonClick(int id, String tag, int button) { }

    @Override
    public void onAlertDialogFragmentListClick(int id, String tag, int position) { }

    @Override
    public void onAlertDialogFragmentDismiss(int id, String tag) { }

    /**
     * No-op.
     */
    @Deprecated
    public void showFragment(Fragment fragment) {
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public boolean isActivityStopped() {
        return stopped;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    void startPinLoginActivity() {
        try {
            // Implicit action intent; if nothing handles it, a warning is logged and the user
            // stays on this screen.
            Intent intent = new Intent("com.calvotro.intent.action.START_PIN_LOGIN");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ALog.w(this, "startPinLoginActivity ActivityNotFoundException");
        }
    }

    public boolean isAnalytics() {
        // Both flags come from the application object, so the app class must be CommonApplication.
        return ((CommonApplication) getApplication()).isAnalytics();
    }

    public boolean isSystemSecure() {
        return ((CommonApplication) getApplication()).isSystemSecure();
    }

    protected void onSetupCompleteActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getExtras() != null) {
            Bundle b = data.getExtras();
            // Logs the number of extras and their contents; with no extras only the codes are
            // logged.
            int size = b.size();
            ALog.i(this, "%s requestCode:%d resultCode:%d, data(%s)%s", this, requestCode, resultCode, size, b.toString());
        } else {
            ALog.i(this, "%s requestCode:%d resultCode:%d", this, requestCode, resultCode);
        }
        activityResultData = data;
        activityResultRequestCode = requestCode;
        activityResultResultCode = resultCode;
    }

    public MenuBuilder createMenuBuilder() {
        // createMenuBuilder is called from onCreateOptionsMenu after clover has been checked for
        // null, and it reads clover directly.
        MenuBuilder menuBuilder = MenuBuilder.createDefaultFromClover(this, clover);

        if (printStatus != null) {
            menuBuilder.showPrintStatus(printStatus);
        }

        if (isDeviceSelectorEnabled()) {
            menuBuilder.enableDeviceSelector(true, new MenuBuilder.MenuItemListener() {
                @Override
                public void onMenuItemRefreshed(MenuItem spinnerItem, MenuItem oldDeviceSelectorMenuItem) {
                    onDeviceSelectorMenuRefreshed(spinnerItem, oldDeviceSelectorMenuItem);
                }
            }, R.menu.device_selector_menu_item);
        }

        menuBuilder.showRefresh(isShowRefresh());

        // The user's name is shown only off the Clover platform, outside self-service mode, for an
        // employee with a PIN.
        if (!Platform.isClover() && !clover.isSelfServiceEnabled() && employee != null && employee.getPin() != null) {
            menuBuilder.showUserName(employee.getName());
        }

        // Self-service mode always shows Exit; Help is shown only when not in self-service mode
        // and isShowHelp returns true.
        if (clover.isSelfServiceEnabled()) {
            menuBuilder.showExit(true);
        } else if (isShowHelp()) {
            menuBuilder.showHelp(true);
        }
        return menuBuilder;
    }

    public void showReturnToMerchantDialog(int instructionId) {
        // -1 means no title.
        showReturnToMerchantDialog(-1, instructionId);
    }

    public void showReturnToMerchantDialog(int titleId, int instructionId) {
        DialogFragment dialogFragment;
        // On platforms with customer rotation, the rotate dialog is shown with fixed instructions
        // and both ids passed in are not used.
        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_ROTATION)) {
            dialogFragment = RotateToMerchantDialogFragment.newInstance(getString(R.string.rotateInstructions));
        } else if (titleId != -1) {
            dialogFragment = ReturnToMerchantDialogFragment.newInstance(getString(titleId), getString(instructionId));
        } else {
            dialogFragment = ReturnToMerchantDialogFragment.newInstance(getString(instructionId));
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        dialogFragment.show(ft, "dialog");
    }

    /**
     * Show a return to merchant dialog.
     *
     * @param id                     Id of the dialog
     * @param title                  Title for the dialog, or -1 for none
     * @param instructions           Instructions to display
     */
    public void showReturnToMerchantDialog(int id, int title, int instructions) {
        DialogFragment dialogFragment;
        // Unlike the two-argument form, this always uses ReturnToMerchantDialogFragment and passes
        // the dialog id through.
        if (title != -1) {
            dialogFragment = ReturnToMerchantDialogFragment.newInstance(id, null, getString(title), getString(instructions));
        } else {
            dialogFragment = ReturnToMerchantDialogFragment.newInstance(id, null, getString(instructions));
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        dialogFragment.show(ft, "dialog");
    }

    @Override
    public void finish() {
        super.finish();
        // Logged after the platform finish call, so every finish path shows up in the log.
        ALog.i(this, "%s finish", this);
    }

    /**
     * Default menu and behaviour switches that subclasses override.
     */
    public boolean isShowRefresh() {
        return true;
    }

    public boolean isShowHelp() {
        return true;
    }

    public boolean isRequiresEmployee() {
        return true;
    }

    public boolean isBlockAppSwitches() {
        return false;
    }

    protected void hideSystemUi() {
        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
            // ORs the hide-navigation and sticky-immersive flags into the current ones, keeping
            // flags already set.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Platform.isCloverStation()) {
            View view = findViewById(android.R.id.content);
            // On a Clover Station, the root view's flags are replaced by this raw value rather
            // than added to.
            view.getRootView().setSystemUiVisibility(268435456);
        }
    }

    private PermissionsChecker mPermissionsChecker;

    /**
     * Factory hook called once in onCreate; subclasses can return their own checker.
     */
    protected PermissionsChecker createPermissionsChecker() {
        return new PermissionsChecker();
    }

    public PermissionsChecker getPermissionsChecker() {
        return mPermissionsChecker;
    }

    protected void pauseAppSwitches() {
        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
            try {
                // Calls stopAppSwitches through reflection. A null manager does nothing, and any
                // reflective failure is logged at info level and swallowed.
                Object activityManagerNative = getActivityManagerNative();
                if (activityManagerNative != null) {
                    Method method = activityManagerNative.getClass().getMethod("stopAppSwitches");
                    method.invoke(activityManagerNative);
                }
            } catch (Exception e) {
                String errorMessage = (e.getMessage() != null ? e.getMessage() : e.getClass().getName());
                ALog.i(this, "%s", errorMessage);
            }
        }
    }

    protected void resumeAppSwitches() {
        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
            try {
                Object activityManagerNative = getActivityManagerNative();
                if (activityManagerNative != null) {
                    // Mirror of pauseAppSwitches, calling resumeAppSwitches the same way.
                    Method method = activityManagerNative.getClass().getMethod("resumeAppSwitches");
                    method.invoke(activityManagerNative);
                }
            } catch (Exception e) {
                String errorMessage = (e.getMessage() != null ? e.getMessage() : e.getClass().getName());
                ALog.i(this, "%s", errorMessage);
            }
        }
    }

    private Object getActivityManagerNative() {
        Object activityManagerNative = null;
        try {
            Class<?> activityManagerNativeClass = this.getClassLoader().loadClass("android.app.ActivityManagerNative");
            Method getDefault = activityManagerNativeClass.getMethod("getDefault");
            // getDefault is static, so Method.invoke ignores the object argument. Any failure is
            // logged and null is returned.
            activityManagerNative = getDefault.invoke(activityManagerNativeClass);
        } catch (ClassNotFoundException e) {
            String errorMessage = (e.getMessage() != null ? e.getMessage() : e.getClass().getName());
            ALog.i(this, "No Such Class Found Exception%s", errorMessage);
        } catch (Exception e) {
            String errorMessage = (e.getMessage() != null ? e.getMessage() : e.getClass().getName());
            ALog.i(this, "General Exception occurred%s", errorMessage);
        }
        return activityManagerNative;
    }

    private BroadcastReceiver mCustomerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomerMode.State customerMode = CustomerMode.getStateFromIntent(intent);
            // The hook runs only when the broadcast state differs from the cached one, and the
            // cache is updated before the hook is called.
            if (mCustomerMode != customerMode) {
                mCustomerMode = customerMode;
                onCustomerModeChanged(mCustomerMode);
            }
        }
    };

    protected void onCustomerModeChanged(CustomerMode.State customerMode) {
    }

    public boolean isCustomerMode() {
        // Reads the live state each time instead of mCustomerMode. Without the feature, customer
        // mode means portrait orientation on the Clover platform.
        if (Platform.supportsFeature(Platform.Feature.CUSTOMER_MODE)) {
            return (CustomerMode.getState(this) == CustomerMode.State.ENABLED);
        } else {
            return ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && Platform.isClover());
        }
    }

    @Override
    public String toString() {
        // Used as the prefix in every log line here; a hashCode of 305419896 gives "@12345678".
        return "@" + Integer.toHexString(hashCode());
    }

    protected CloverRequester getCloverRequester() {
        // The application context is cast to CommonApplication.
        return ((CommonApplication) getApplicationContext()).getCloverRequester();
    }

    protected void sendDebug() {
        Csf.instance(this).sendDebug();
    }

    public ServiceLocator getServiceLocator() {
        // Called at the very start of onCreate, so it only needs the application object.
        CommonApplication app = (CommonApplication) getApplication();
        return app.getServiceLocator();
    }

    public CommonActivityDelegate getDelegate() {
        // Created lazily as CommonActivityDelegate.Stub, so every forwarding call has a delegate
        // even if none was set.
        if (mActivityDelegate == null) {
            mActivityDelegate = CommonActivityDelegate.Stub;
        }
        return mActivityDelegate;
    }
}
