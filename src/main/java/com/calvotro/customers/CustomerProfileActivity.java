/*
 * Shows one customer's profile: name, company, note, contact details, avatar and tier, audience
 * stats, and a list of orders, or of payments, credits and refunds when the merchant lacks the
 * orders module. After setup completes, the screen either creates a customer for an audience
 * member or runs loadCustomer, which fetches metadata over HTTP and then the customer and stats
 * through a connector. updateCustomerDisplay fills the views and loadOrders restarts paging, while
 * loadMoreOrders appends pages of ten orders as the list scrolls to its end. Edits, notes and new
 * orders return through onActivityResult or an update broadcast, and finish reports whether
 * anything changed.
 */
package com.calvotro.customers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.appcompat.CommonNavigationActivity;
import com.calvotro.common.http.HttpRequestTask;
import com.calvotro.common.util.Launch;
import com.calvotro.common.util.Utils;
import com.calvotro.common2.MenuBuilder;
import com.calvotro.common2.orders.v3.CustomerUtils;
import com.calvotro.customers.adapter.DisplayOrderAdapter;
import com.calvotro.customers.globalcustomer.GlobalCustomer;
import com.calvotro.customers.globalcustomer.GlobalCustomerDisplayHelper;
import com.calvotro.customers.globalcustomer.GlobalCustomerStats;
import com.calvotro.customers.globalcustomer.GlobalCustomerStore;
import com.calvotro.customers.model.AudienceCustomer;
import com.calvotro.customers.model.DisplayOrder;
import com.calvotro.customers.model.DisplayTransaction;
import com.calvotro.customers.util.ResultCodes;
import com.calvotro.customers.util.ViewUtil;
import com.calvotro.customers.view.NoteView;
import com.calvotro.customers.view.PerkaModule;
import com.calvotro.customers.view.SelectorFrameLayout;
import com.calvotro.sdk.Json;
import com.calvotro.sdk.v1.customer.Address;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.CustomerConnector;
import com.calvotro.sdk.v1.customer.EmailAddress;
import com.calvotro.sdk.v1.customer.Order;
import com.calvotro.sdk.v1.customer.PhoneNumber;
import com.calvotro.sdk.v3.customers.CustomerMetadata;
import com.calvotro.sdk.v3.order.OrderConnector;
import com.calvotro.sdk.v3.payments.Credit;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.payments.Refund;
import com.calvotro.sdk.v3.payments.Transaction;

import it.sephiroth.android.library.tooltip.TooltipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

/**
 * Customer profile screen.
 */
public class CustomerProfileActivity extends CommonNavigationActivity implements GlobalCustomerStore.Listener {
    /**
     * Switches between the progress bar and the profile content; setBusy picks which child shows.
     */
    @BindView(R.id.customerProfileSelector)
    SelectorFrameLayout layoutSelector;
    /**
     * Shows either a progress child while a page of orders loads or the empty-list text, and is
     * hidden once rows exist.
     */
    @BindView(R.id.orderSelectorLayout)
    SelectorFrameLayout orderSelector;

    @BindView(R.id.customerProfileName)
    TextView name;
    @BindView(R.id.customerProfileCompany)
    TextView company;
    @BindView(R.id.customerProfileEmail)
    TextView email;
    @BindView(R.id.customerProfileEmailExtra)
    TextView emailExtra;
    @BindView(R.id.customerProfilePhone)
    TextView phone;
    @BindView(R.id.customerProfilePhoneExtra)
    TextView phoneExtra;
    @BindView(R.id.customerProfileAddress)
    TextView address;
    @BindView(R.id.customerProfileAddressExtra)
    TextView addressExtra;
    /**
     * Set from the global customer by displayGlobalCustomer, together with the avatar below.
     */
    @BindView(R.id.customerProfileTierBadge)
    ImageView tierBadge;
    @BindView(R.id.customerProfileAvatar)
    ImageView avatar;

    /**
     * Visible only while the customer is in the audience, and then filled from the stats.
     */
    @BindView(R.id.customerProfilePerkaModule)
    PerkaModule perkaModule;
    @BindView(R.id.customerProfileNoteView)
    NoteView noteView;
    /**
     * Its wording is set by showModeLabels to speak of orders or of transactions.
     */
    @BindView(R.id.customerNoOrders)
    TextView noOrdersText;
    @BindView(R.id.customerProfileOrderTitle)
    TextView ordersTitle;
    /**
     * Disabled while busy and enabled again once a customer is shown.
     */
    @BindView(R.id.customerProfileNewOrderButton)
    Button newOrderButton;
    @BindView(R.id.customerProfileAudience)
    TextView audience;
    @BindView(R.id.audienceProfileIcon)
    ImageView audienceProfileIcon;

    /**
     * Hidden when the global customer store is not enabled, which onSetupComplete decides.
     */
    @BindView(R.id.customerProfileAudienceLayout)
    View audienceLayout;

    /**
     * True when the merchant has the orders module; it chooses order rows or transaction rows, the
     * labels, and what a new sale or a row tap launches.
     */
    private boolean orderMode;
    /**
     * Sent back by finish so the caller learns that the customer was edited, given a note or
     * deleted.
     */
    private boolean edited;
    /**
     * Null until a load succeeds or state is restored; several paths test it to decide whether to
     * load again.
     */
    private Customer customer;
    /**
     * Comes from the intent, or from the customer created for an audience member; null or empty
     * makes loadCustomer close the screen.
     */
    private String id;
    /**
     * Supplies company and note; replaced by the HTTP fetch and by results from the edit and note
     * screens.
     */
    private CustomerMetadata metadata;
    /**
     * The adapter wraps this same list, so loadOrders clears it and loadMoreOrders appends to it
     * before notifying.
     */
    private List<DisplayOrder> displayOrders;
    /**
     * Created with the first page result and reused for every later page.
     */
    private DisplayOrderAdapter orderAdapter;
    private ListView ordersList;
    private GlobalCustomerDisplayHelper globalCustomerDisplayHelper;
    private GlobalCustomerStore globalCustomerStore;
    /**
     * Last stats shown; saved across recreation and read by isInAudience.
     */
    private GlobalCustomerStats globalCustomerStats;
    /**
     * Set when a new order or sale is launched, so the next update broadcast or setup reloads the
     * customer and its orders.
     */
    private boolean newOrderRefreshQueued;
    /**
     * Stops the scroll listener from starting a second page load while one is still running.
     */
    private boolean loadingMoreOrders;

    // This is used as a broadcast receiver to refresh the screen when a new order is created.
    @Nullable
    private BroadcastReceiver customerUpdateReceiver = null;

    /**
     * Counts the customer's orders per page, not rows: in transaction mode one order can add
     * several rows.
     */
    private static final int ORDER_PAGE_SIZE = 10;
    /**
     * Zero-based page last requested; page n covers order indexes n*10 through n*10+9.
     */
    private int orderPage = 0;
    /**
     * Used both to create the audience tooltip and to look up its view afterwards.
     */
    private final int tooltipId = ViewUtil.generateViewId();

    /**
     * Creates an Intent that shows the profile of the given customer.
     */
    public static Intent createIntent(Context context, @NonNull final Customer customer) {
        final Intent intent = new Intent(context, CustomerProfileActivity.class);
        // Only the id travels; the customer itself is fetched again when the screen loads.
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER_ID", customer.getId());
        return intent;
    }

    /**
     * Creates an Intent for an audience member; a {@link Customer} is created for it if none exists.
     */
    public static Intent createAudienceCustomerIntent(Context context, @NonNull final AudienceCustomer audienceCustomer) {
        final Intent intent = new Intent(context, CustomerProfileActivity.class);
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER_ID", audienceCustomer.getId());
        // This UUID marks the intent as an audience one; isAudienceCustomer checks it, and
        // loadAudienceCustomer uses it with the names to create and link a customer.
        intent.putExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_UUID", audienceCustomer.getGlobalCustomerUuid());
        intent.putExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_FIRST_NAME", audienceCustomer.getFirstName());
        intent.putExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_LAST_NAME", audienceCustomer.getLastName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.customer_profile_activity);

        // Fetched directly because header and footer views must be added to the list before
        // binding.
        ordersList = ButterKnife.findById(this, R.id.customerProfileOrderList);
        // Header and footer go in before any adapter; until loadMoreOrders sets one, the null
        // adapter leaves only them in the list.
        ordersList.addHeaderView(this.getLayoutInflater().inflate(R.layout.profile_header, ordersList, false));
        ordersList.addFooterView(this.getLayoutInflater().inflate(R.layout.profile_footer, ordersList, false));
        ordersList.setAdapter(null);

        // Binding runs after the header and footer are attached, so ids inside those inflated
        // layouts are in the view tree when fields are looked up.
        ButterKnife.bind(this);

        this.globalCustomerDisplayHelper = new GlobalCustomerDisplayHelper(this);
        globalCustomerStore = GlobalCustomerStore.instance();
        // Paired with removeListener in onDestroy; store changes call globalCustomerStoreChanged,
        // which redraws avatar and badge.
        globalCustomerStore.addListener(this);
        this.displayOrders = new ArrayList<DisplayOrder>();
        // A second extra key is checked first, falling back to the key that createIntent writes.
        id = getIntent().getStringExtra("clover.intent.extra.CUSTOMER_ID");

        if (id == null){
            id = getIntent().getStringExtra("com.calvotro.intent.extra.CUSTOMER_ID");

        }
        // Draws avatar and tier without forcing when an id is known; the forced call follows once
        // the customer loads.
        displayGlobalCustomer(false);
        // OnScrollListener to support infinite scrolling through paginated items on this page
        this.ordersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer, so lastItem equals it only when
                // the footer row is visible.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // Loads another page only when no load is running and the pages so far cover
                    // fewer orders than the customer has (a transaction row is not an order).
                    if (!loadingMoreOrders && (orderPage + 1) * ORDER_PAGE_SIZE < CustomerProfileActivity.this.getOrders().size()) {
                        // For 25 orders: page 0 holds orders 0-9; at the end 10 < 25 loads page 1,
                        // then 20 < 25 loads page 2 with orders 20-24, and 30 < 25 stops paging.
                        ++orderPage;
                        loadMoreOrders(); // load the next page of items
                    }
                }
            }
        });
        // Replaced by the customer's name in updateCustomerDisplay.
        setTitle(R.string.loading_customer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated screen can redraw without another fetch; onRestoreInstanceState
        // reads the same keys.
        outState.putParcelable("customer", customer);
        outState.putParcelable("metadata", metadata);
        outState.putSerializable("globalCustomerStats", globalCustomerStats);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        customer = savedInstanceState.getParcelable("customer");
        metadata = savedInstanceState.getParcelable("metadata");
        globalCustomerStats = (GlobalCustomerStats) savedInstanceState.getSerializable("globalCustomerStats");
        // Saved while still loading, there is no customer yet: onSetupComplete loads it.
        if (customer != null) {
            setBusy(false);
            updateCustomerDisplay(customer, metadata);
        }
        // With null stats this only hides the stats module.
        displayGlobalCustomerStats(globalCustomerStats);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener call in onCreate.
        globalCustomerStore.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The receiver is created in onSetupComplete, so it is unregistered here and nulled so a
        // later pause does not unregister it twice.
        if (customerUpdateReceiver != null) {
            unregisterReceiver(customerUpdateReceiver);
            customerUpdateReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected boolean onSetupComplete() {
        boolean success = super.onSetupComplete();
        if (success) {
            // merchant is available once setup succeeds; the mode is fixed here before any rows or
            // labels are produced.
            orderMode = merchant.getModules().contains(com.calvotro.sdk.v1.merchant.Module.ORDERS);
            showModeLabels();
            // Register a receiver to receive updates for this customer when it changes
            customerUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String id = intent.getStringExtra("clover.intent.extra.CUSTOMER_ID");
                    // For another customer's id the screen only leaves the busy state and drops
                    // any queued refresh.
                    if (!TextUtils.equals(CustomerProfileActivity.this.id, id)) {
                        setBusy(false);
                        newOrderRefreshQueued = false;
                    } else if (customer == null || newOrderRefreshQueued) {
                        // For this customer, reload only when nothing has loaded yet or a new
                        // order was launched from here.
                        loadCustomer();
                        newOrderRefreshQueued = false;
                    }
                }
            };
            // Unregistered in onPause.
            registerReceiver(customerUpdateReceiver, new IntentFilter("com.calvotro.sdk.customer.intent.action.CUSTOMER_UPDATE"));


            // The store is set up before enabled is asked, and enabled decides whether the
            // audience section shows.
            GlobalCustomerStore.init(this);
            audienceLayout.setVisibility(GlobalCustomerStore.enabled(this) ? View.VISIBLE : View.GONE);

            // An audience member with no customer id gets a customer created before anything
            // loads.
            if (id == null && isAudienceCustomer()) {
                loadAudienceCustomer();
            }
            else if( (customer == null && id != null)|| newOrderRefreshQueued) {
                // Also runs when a customer is already shown but a new order was launched, so the
                // new order appears.
                loadCustomer();
            }
            else if (customer != null && displayOrders.isEmpty()) {
                // A customer restored after a rotation shows its orders again.
                loadOrders();
            }
        }
        return success;
    }

    private void loadAudienceCustomer() {
        final CustomerConnector connector = getConnector("customer");
        final UUID globalCustomerUuid = (UUID) getIntent().getSerializableExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_UUID");
        final String firstName = getIntent().getStringExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_FIRST_NAME");
        final String lastName = getIntent().getStringExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_LAST_NAME");

        // Stays busy until loadCustomer, run with the new id, finishes.
        setBusy(true);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String id = null;

                try {
                    // Creates the customer from the audience names, then links the global UUID to
                    // its id; id is set only if both calls succeed.
                    Customer customer = connector.createCustomer(firstName, lastName, true);
                    GlobalCustomerStore.getApi().associateCustomer(globalCustomerUuid, customer.getId());
                    id = customer.getId();
                } catch (Exception e) {
                    ALog.e(CustomerProfileActivity.this, e, "Problem creating a customer and associating an audience member with it");
                }
                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                super.onPostExecute(id);
                // A failure leaves id null here, so loadCustomer shows the profile error and
                // closes the screen.
                CustomerProfileActivity.this.id = id;
                loadCustomer();
            }
        }.execute();
    }

    @Override
    public void systemWideRefresh() {
        super.systemWideRefresh();
        // Reruns the full two-stage load for the current id.
        this.loadCustomer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A deleted customer closes the screen with the edited flag set, which finish hands back
        // to the caller.
        if (resultCode == ResultCodes.RESULT_DELETED) {
            edited = true;
            finish();
        } else if ((requestCode == AddNoteActivity.ADD_NOTE_REQUEST_CODE ||
                requestCode == EditCustomerActivity.EDIT_CUSTOMER_REQUEST_CODE) &&
                resultCode == RESULT_OK) {

            // Both the note and edit screens return metadata; the customer extra is optional, and
            // without it the shown customer is kept.
            metadata = data.getParcelableExtra("com.calvotro.intent.extra.CUSTOMER_METADATA");
            final Customer newCustomer = data.hasExtra("com.calvotro.intent.extra.CUSTOMER")
                    ? data.getParcelableExtra("com.calvotro.intent.extra.CUSTOMER")
                    : customer;
            updateCustomerDisplay(newCustomer, metadata);
            if (!edited) {
                edited = true;
            }
        }
    }

    @Override
    public void globalCustomerStoreChanged() {
        displayGlobalCustomer(false);
    }

    @Override
    protected void onHomePressed() {
        super.onHomePressed();
        this.finish();
    }

    @Override
    public void finish() {
        // The result is RESULT_OK in every case; the caller tells changes apart by the edited
        // flag.
        Intent result = new Intent();
        result.putExtra("com.calvotro.intent.extra.CUSTOMER_EDITED", edited);
        this.setResult(RESULT_OK, result);
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean isNavigationEnabled(@Nullable Bundle savedInstanceState) {
        return false;
    }

    @Override
    public MenuBuilder createMenuBuilder() {
        MenuBuilder menuBuilder = super.createMenuBuilder();
        // The edit item does nothing until a customer has loaded, yet still reports the click as
        // handled.
        menuBuilder.addTextMenuItem(getString(R.string.edit), Menu.NONE, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (customer != null) {
                    viewFullProfile();
                }
                return true;
            }
        });

        return menuBuilder;
    }

    @OnClick(R.id.audiencePrivacyLayout)
    void onAudienceTooltipClicked(View v) {

        // The tooltip is built and shown first, then its content view is looked up by id to set
        // styled text for the current audience state.
        TooltipManager.getInstance().create(this, tooltipId)
                .anchor(v, TooltipManager.Gravity.RIGHT)
                .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 0)
                .text("")
                .withStyleId(R.style.Tooltip)
                .show();
        View tipContentView = TooltipManager.getInstance().get(tooltipId);
        if(tipContentView != null) {
            String text;
            if (isInAudience()) {
                text = getString(R.string.tooltip_text_in_audience);
            }
            else {
                text = getString(R.string.tooltip_text_not_in_audience);
            }
            TextView textView = ButterKnife.findById(tipContentView, android.R.id.text1);
            textView.setTextAppearance(this, R.style.TooltipText);
            textView.setText(text);
        }
    }

    @OnClick({R.id.customerProfileAddress,
            R.id.customerProfileAddressExtra,
            R.id.customerProfileEmail,
            R.id.customerProfilePhone})
    void viewFullProfile() {
        // Sends the full customer and metadata; the result returns to onActivityResult under
        // EDIT_CUSTOMER_REQUEST_CODE.
        Intent intent = new Intent(this, EditCustomerActivity.class);
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER", this.customer);
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", this.metadata);
        startActivityForResult(intent, EditCustomerActivity.EDIT_CUSTOMER_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @OnClick(R.id.customerProfileNewOrderButton)
    void newOrder() {

        // Needs an id; the customer goes as JSON to the register in order mode or to manual pay
        // otherwise.
        if (!TextUtils.isEmpty(id)) {
            try {
                if(orderMode) {
                    Launch.startRegisterForCustomer(this, Json.mapper.writeValueAsString(customer));
                }
                else {
                    final Intent intent = new Intent("clover.intent.action.MANUAL_PAY");
                    intent.putExtra("com.calvotro.intent.extra.CUSTOMER", Json.mapper.writeValueAsString(customer));
                    startActivity(intent);
                }
                // Set only after the launch returns; a failure is logged and queues no refresh.
                newOrderRefreshQueued = true; // we'll refresh the list when they come back
            } catch (Exception e) {
                ALog.e(this, e, "Failed to start new order for customer");
            }
        }
    }

    /**
     * Handles users clicking an item in the orders list.  Opens the details of the clicked
     * order or transaction.
     */
    @OnItemClick(R.id.customerProfileOrderList)
    void onOrderClicked(AdapterView<?> parent, int position) {
        // Header and footer rows carry no data item, so taps on them are ignored.
        if (parent.getItemAtPosition(position) != null) {
            if(orderMode) {
                DisplayOrder order = (DisplayOrder)parent.getItemAtPosition(position);
                Launch.startOrderManage(this, order.getId());
            }
            else {
                // In transaction mode each row is a DisplayTransaction from loadMoreOrders with
                // one of payment, credit or refund set, and that one picks the extra.
                DisplayTransaction order = (DisplayTransaction) parent.getItemAtPosition(position);
                final Intent intent = new Intent("clover.intent.action.START_TRANSACTION_DETAIL");
                if (order.getPayment() != null) {
                    intent.putExtra("clover.intent.extra.PAYMENT", order.getPayment());
                } else if (order.getRefund() != null) {
                    intent.putExtra("clover.intent.extra.REFUND", order.getRefund());
                } else if (order.getCredit() != null) {
                    intent.putExtra("clover.intent.extra.CREDIT", order.getCredit());
                }
                startActivity(intent);
            }
        }
    }

    @OnClick({R.id.customerProfileNoteView, R.id.customerProfileNoDetails})
    void onAddNoteClicked() {
        // The note screen gets the id and current metadata and returns updated metadata to
        // onActivityResult.
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER_ID", customer.getId());
        intent.putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", metadata);
        startActivityForResult(intent, AddNoteActivity.ADD_NOTE_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Loads Customer data from the customer service asynchronously.
     */
    private void loadCustomer(@Nullable CustomerMetadata metadata) {
        // Second stage of loading: metadata comes from the HTTP stage, or is null after that stage
        // failed.
        final CustomerConnector connector = getConnector("customer");
        AsyncTask<Void, Void, ProfileLoadResult> task = new AsyncTask<Void, Void, ProfileLoadResult>() {
            @Override
            protected ProfileLoadResult doInBackground(Void... voids) {
                ProfileLoadResult result = null;
                // The customer field is written on the background thread; the stats call runs only
                // for a found customer, and any exception nulls the result.
                try {
                    result = new ProfileLoadResult(CustomerProfileActivity.this);
                    customer = connector.getCustomer(id);
                    if (customer != null) {
                        result.customer = customer;
                        result.globalCustomerStats = GlobalCustomerStore.getApi().getCustomerStats(id);
                    } else {
                        result = null;
                    }
                } catch (Exception e) {
                    result = null;
                    ALog.e(this, e, "Error loading details for customer with id %s", id);
                }
                return result;
            }

            @Override
            protected void onPostExecute(@Nullable ProfileLoadResult result) {
                // A screen already closing does no UI work.
                if (isFinishing()) {
                    return;
                }
                // The field decides, not the result: if stats fail after the customer loaded,
                // result is null but the profile still shows, without stats.
                if (customer == null) {
                    // we couldn't load the customer! leave and go back to search
                    if (isAudienceCustomer()) {
                        // This customer is in your audience but isn't established in your customer db, so let's
                        // create one for them and associate it
                        loadAudienceCustomer();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), R.string.customer_does_not_exist, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                else {
                    setBusy(false);
                    // Uses this load's metadata, so after an HTTP failure company and note are
                    // shown blank.
                    updateCustomerDisplay(customer, metadata);
                    // Restarts the list at page zero for the loaded customer.
                    loadOrders();

                    if (result != null) {
                        displayGlobalCustomerStats(result.globalCustomerStats);
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Loads Customer data from REST API asynchronously.
     */
    public void loadCustomer() {

        // A null or empty id cannot be fetched, so an error toast shows and the screen closes.
        if (TextUtils.isEmpty(id)) {
            Utils.toastShort(this, getString(R.string.profile_error));
            finish();
        } else {
            setBusy(true);
            // First stage: fetches the customer with expanded metadata over HTTP; success and
            // failure both continue into loadCustomer(metadata).
            HttpRequestTask task = HttpRequestTask.newGetRequest(this, "/v3/merchants/current/customers/" + id + "?expand=metadata",
                    getEmployee().getId(),
                    new com.calvotro.common.http.Callback<com.calvotro.sdk.v3.customers.Customer>() {
                        @Override
                        public void onSuccess(com.calvotro.sdk.v3.customers.Customer result) {
                            // The metadata field changes only on success; a failure passes null
                            // down and leaves the field as it was.
                            metadata = result.getMetadata();
                            loadCustomer(metadata);
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            ALog.e(this, "Error loading details for customer with id %s", id);
                            loadCustomer(null);
                        }
                    });
            task.execute();
        }
    }

    /**
     * Shows the given customer and metadata.
     */
    private void updateCustomerDisplay(Customer customer, CustomerMetadata metadata) {
        // Stored first so later reads, such as newOrder and the edit menu, use the customer being
        // shown.
        this.customer = customer;
        name.setText(customerFullName(customer));
        name.setVisibility(View.VISIBLE);
        setTitle(customerFullName(customer));
        // After a new order in order mode, the refreshed customer ends the busy state here.
        if (newOrderRefreshQueued && orderMode) { // we're refreshing after a new order, so get ready
            setBusy(false);
        }

        // Without metadata the company and note are cleared.
        company.setText(metadata == null ? "" : metadata.getBusinessName());

        String note = metadata == null ? "" : metadata.getNote();
        updateNote(note);

        // Forced redraw of avatar and badge now that the customer has loaded.
        displayGlobalCustomer(true);

        List<String> emails = getEmailAddresses(customer);
        List<String> phones = getPhoneNumbers(customer);
        List<String> addresses = getAddresses(customer);

        initializeProfileLayout(phones, phone, phoneExtra, R.string.profile_add_phone);
        initializeProfileLayout(emails, email, emailExtra, R.string.profile_add_email);
        initializeProfileLayout(addresses, address, addressExtra, R.string.profile_add_address);

        newOrderButton.setEnabled(true);
    }

    private void loadMoreOrders() {

        // Runs only with a customer, whose order list sets the page bounds.
        if (customer != null) {
            loadingMoreOrders = true;
            // Shows the progress child of the order selector while the page loads.
            orderSelector.setVisibility(View.VISIBLE);
            orderSelector.selectView(R.id.orderProgressBar);
            AsyncTask<Void, Void, List<DisplayOrder>> task = new AsyncTask<Void, Void, List<DisplayOrder>>() {

                @Override
                protected List<DisplayOrder> doInBackground(Void... params) {
                    List<DisplayOrder> displayOrders = new ArrayList<DisplayOrder>();
                    OrderConnector orderConnector = getConnector("order");
                    com.calvotro.sdk.v3.order.Order o3;

                    Currency currency = merchant.getCurrency();
                    try {
                        List<Order> orders = getOrders();
                        // Example: page 2 with 25 orders gives indexes 20 to 24; min keeps the
                        // last page inside the list.
                        int topOrderIndex = Math.min((orderPage + 1) * ORDER_PAGE_SIZE, orders.size());
                        for(int i = (orderPage * ORDER_PAGE_SIZE); i < topOrderIndex; ++i){
                            Order order = orders.get(i);
                            // Order mode adds one row per order, fetched in full by its id.
                            if (orderMode) {
                                o3 = orderConnector.getOrder(order.getId());
                                displayOrders.add(new DisplayOrder(o3, currency));
                            } else {
                                // Transaction mode turns each order's payments, credits and
                                // refunds into separate rows, each transaction carrying one of
                                // them and its creation time.
                                com.calvotro.sdk.v3.order.Order o = orderConnector.getOrder(order.getId());
                                List<Payment> payments = o.getPayments();
                                List<Refund> refunds = o.getRefunds();
                                List<Credit> credits = o.getCredits();
                                if (payments != null) {
                                    for (Payment p : payments) {
                                        Transaction transaction = new Transaction();
                                        transaction.setPayment(p);
                                        transaction.setCreatedTime(p.getCreatedTime());
                                        displayOrders.add(new DisplayTransaction(transaction, currency));
                                    }
                                }
                                if (credits != null) {
                                    for (Credit c : credits) {
                                        Transaction transaction = new Transaction();
                                        transaction.setCredit(c);
                                        transaction.setCreatedTime(c.getCreatedTime());
                                        displayOrders.add(new DisplayTransaction(transaction, currency));
                                    }
                                }
                                if (refunds != null) {
                                    for (Refund r : refunds) {
                                        Transaction transaction = new Transaction();
                                        transaction.setRefund(r);
                                        transaction.setCreatedTime(r.getCreatedTime());
                                        displayOrders.add(new DisplayTransaction(transaction, currency));
                                    }
                                }
                            }
                        }
                        // Sorts only this page's rows by their natural order; rows from earlier
                        // pages stay ahead of them.
                        Collections.sort(displayOrders);
                    } catch (Exception e) {
                        ALog.e(this, "Error loading orders for customer with id %s", id);
                        // Any fetch error discards the whole page.
                        displayOrders = null;
                    }
                    return displayOrders;
                }

                @Override
                protected void onPostExecute(List<DisplayOrder> displayOrders) {
                    // Cleared before the UI update so the scroll listener can request the next
                    // page.
                    loadingMoreOrders = false;
                    if(displayOrders != null) {
                        CustomerProfileActivity.this.displayOrders.addAll(displayOrders);
                    }
                    // We'll now refresh to show the updated list.
                    if (orderAdapter == null) {
                        // The first page creates the adapter over the shared list; later pages
                        // only notify it.
                        orderAdapter = new DisplayOrderAdapter(CustomerProfileActivity.this, R.id.orderItemTotal, CustomerProfileActivity.this.displayOrders);
                        ordersList.setAdapter(orderAdapter);
                    }
                    else {
                        orderAdapter.notifyDataSetChanged();
                    }
                    // An empty list after loading shows the no-orders text; otherwise the selector
                    // is hidden.
                    if (CustomerProfileActivity.this.displayOrders.size() == 0) {
                        orderSelector.setVisibility(View.VISIBLE);
                        orderSelector.selectView(R.id.customerNoOrders);
                    } else {
                        orderSelector.setVisibility(View.GONE);
                    }
                }
            };
            task.execute();
        }
    }

    @UiThread
    private void loadOrders() {
        if (customer != null) {
            // Resets to the first page and empties the shared list before fetching, so a reload
            // does not duplicate rows.
            orderPage = 0;
            displayOrders.clear();
            if (orderAdapter == null) {
                // With no adapter yet, the list is reset to show only header and footer.
                ordersList.setAdapter(null);
            }
            else {
                orderAdapter.notifyDataSetChanged();
            }
            loadMoreOrders();
        }
    }

    /**
     * Labels the new order button, the list title, its column header and its empty text for orders
     * or transactions.
     */
    private void showModeLabels() {
        if (orderMode) {
            newOrderButton.setText(R.string.customer_new_order);
            ordersTitle.setText(R.string.orders);
            noOrdersText.setText(R.string.customer_no_orders);
            TextView columnHeader = ButterKnife.findById(this, R.id.order_details_column_header);
            columnHeader.setText(R.string.order_details);
        } else {
            newOrderButton.setText(R.string.customer_new_sale);
            ordersTitle.setText(R.string.transactions);
            noOrdersText.setText(R.string.customer_no_transactions);
            TextView columnHeader = ButterKnife.findById(this, R.id.order_details_column_header);
            columnHeader.setText(R.string.transaction_id);
        }
    }

    /**
     * Shows the progress bar instead of the profile content while busy and disables the new order button.
     */
    private void setBusy(boolean busy) {
        layoutSelector.selectView(busy ? R.id.progressBar : R.id.customerProfileContentLayout);
        newOrderButton.setEnabled(!busy);
    }

    /**
     * Shows the first element and a count of the others, or an add prompt when there are none.
     */
    private void initializeProfileLayout(List<String> elements, TextView element, TextView extras, @StringRes int addElementStringRes) {
        // Hidden first so a count from an earlier display does not linger; INVISIBLE keeps its
        // layout space.
        extras.setVisibility(View.INVISIBLE);

        if (elements.isEmpty()) {
            element.setText(addElementStringRes);
            element.setTextColor(getResources().getColor(R.color.secondary_text_color));
        } else {
            if (elements.size() > 1) {
                // Example: three phone numbers show the first one and an extra count of two.
                extras.setText(getString(R.string.profile_extra, elements.size() - 1));
                extras.setVisibility(View.VISIBLE);
            }
            element.setText(elements.get(0));
            element.setTextColor(getResources().getColor(R.color.primary_text_color));
        }
    }

    @NonNull
    private List<Order> getOrders() {
        // Never null: no customer or no orders gives an empty list, which paging and the scroll
        // check rely on.
        List<Order> orders = customer == null ? null : customer.getOrders();
        return orders == null ? Collections.<Order>emptyList() : orders;
    }

    private List<String> getPhoneNumbers(Customer customer) {
        List<String> phoneNumbers = new ArrayList<>();
        for (PhoneNumber p : customer.getPhoneNumbers()){
            // Null entries and null numbers are skipped, so the extra count matches what can be
            // shown.
            if(p != null && p.getPhoneNumber() != null){
                phoneNumbers.add(p.getPhoneNumber());
            }
        }
        return phoneNumbers;
    }

    private List<String> getEmailAddresses(Customer customer) {
        List<String> emailAddresses = new ArrayList<>();
        for (EmailAddress e : customer.getEmailAddresses()){
            if(e != null && e.getEmailAddress() != null){
                emailAddresses.add(e.getEmailAddress());
            }
        }
        return emailAddresses;
    }

    private List<String> getAddresses(Customer customer) {
        List<String> addressList = new ArrayList<>();
        for (Address a : customer.getAddresses()){
            if(a != null){
                // Each non-null address is flattened to one line with the given separators.
                addressList.add(CustomerUtils.addressToString(a, ", ", " ", ", ", ", "));
            }
        }
        return addressList;
    }

    private void updateNote(String note) {
        noteView.setNote(note == null ? "" : note);
    }

    private void displayGlobalCustomerStats(GlobalCustomerStats stats) {
        // Hidden first; with no id or no stats it stays hidden and the audience label is left
        // unchanged.
        perkaModule.setVisibility(View.GONE);
        if(id != null && stats != null) {
            // Stored before isInAudience is asked, since that method reads this field.
            this.globalCustomerStats = stats;
            audienceProfileIcon.setImageResource(isInAudience() ? R.drawable.following_on : R.drawable.following_off);
            audience.setText(isInAudience() ? R.string.in_your_audience : R.string.not_in_your_audience);
            if (isInAudience()) {
                perkaModule.setVisibility(View.VISIBLE);
                perkaModule.displayFromGlobalCustomerStats(stats);
            }
            else {
                perkaModule.setVisibility(View.GONE);
            }
        }
    }

    private void displayGlobalCustomer(boolean force) {
        // Needs the bound avatar and a known id; force is passed through to the store.
        if(avatar != null && id != null) {
            GlobalCustomer globalCustomer = getGlobalCustomer(force);
            globalCustomerDisplayHelper.loadAvatar(avatar, globalCustomer, R.dimen.avatar_size_profile);
            tierBadge.setImageResource(globalCustomerDisplayHelper.getTierResource(globalCustomer));
        }
    }

    private GlobalCustomer getGlobalCustomer(boolean force) {
        return globalCustomerStore.get(id, force);
    }

    private boolean isInAudience() {
        // In the audience means stats exist and carry a customer id.
        return globalCustomerStats != null && globalCustomerStats.cloverCustomerId != null;
    }

    private String customerFullName(Customer customer) {
        String first = customer.getFirstName() == null ? "" : customer.getFirstName();
        String last = customer.getLastName() == null ? "" : customer.getLastName();
        // Example: a first name with no last name leaves a trailing space that trim removes; with
        // both missing it trims to nothing and the no-name text is shown.
        String name = String.format("%s %s", first, last).trim();
        return TextUtils.isEmpty(name) ? getString(R.string.no_name) : name;
    }

    private boolean isAudienceCustomer() {
        // Requires both that the extra is present and that its value is non-null.
        return getIntent().hasExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_UUID") &&
                getIntent().getSerializableExtra("com.calvotro.intent.extra.AUDIENCE_CUSTOMER_UUID") != null;
    }
}
