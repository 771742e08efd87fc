/*
 * Shows a customer list that can be filtered by audience group or by a typed search, and offers
 * promos to the audience. onSetupComplete registers a package-added receiver, initialises
 * GlobalCustomerStore, then loads audience stats (which build the cohort spinner) and the first
 * list. Spinner changes, debounced search input, edit results and refreshes all go through
 * updateCustomers. It cancels any running load and starts a ConnectorSafeAsyncTask, whose result
 * is passed to onCustomersReceived or onCustomersReceivedFromSearch. Shared state includes
 * searchString, searchTask, the last customer array kept across recreation, and
 * currentListFooters, which records which footer rows are attached to the ListView.
 */
package com.calvotro.customers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemSelected;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.appcompat.views.ToolbarSearchViewMenuItemBuilder;
import com.calvotro.common.util.KeyboardHelper;
import com.calvotro.common2.ConnectorSafeAsyncTask;
import com.calvotro.common2.MenuBuilder;
import com.calvotro.customers.adapter.CohortSpinnerAdapter;
import com.calvotro.customers.adapter.CustomerAdapter;
import com.calvotro.customers.dialog.AudienceBuilderPromoDialog;
import com.calvotro.customers.dialog.HowPromosWorkDialog;
import com.calvotro.customers.dialog.PromosDialog;
import com.calvotro.customers.dialog.RealTimePromoDialog;
import com.calvotro.customers.globalcustomer.GlobalCustomerApi;
import com.calvotro.customers.globalcustomer.GlobalCustomerStore;
import com.calvotro.customers.model.AudienceCustomer;
import com.calvotro.customers.model.AudienceStatsData;
import com.calvotro.customers.model.Cohort;
import com.calvotro.customers.model.CohortListing;
import com.calvotro.customers.model.PromoType;
import com.calvotro.customers.model.builder.CohortListingBuilder;
import com.calvotro.customers.receiver.PromosInstalledReceiver;
import com.calvotro.customers.util.PromosUtil;
import com.calvotro.customers.view.SelectorFrameLayout;
import com.calvotro.ga.lib.Event;
import com.calvotro.sdk.internal.util.Strings;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.CustomerConnector;
import com.calvotro.sdk.v3.employees.Employee;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerListActivity extends CommonCustomersActivity implements PromosInstalledReceiver.PromosInstalledListener {
  /**
   * The code uses this only to choose footer text: results of 200 or more get the limit-reached
   * footer. The list itself is not cut to this size here.
   */
  private static final int MAX_CUSTOMERS_TO_SHOW = 200;
  /**
   * Debounce delay in milliseconds. Each query change restarts a 1000 ms wait, so a search runs
   * only after typing pauses for a second.
   */
  private static final int SEARCH_INPUT_DELAY = 1000;

  @BindView(R.id.noAudienceLayout) View noAudienceLayout;
  @BindView(R.id.audienceCountLink) TextView audienceCountLink;
  @BindView(R.id.allCustomers) View allCustomersText;
  @BindView(R.id.addCustomer) View addCustomerButton;
  @BindView(R.id.customerListView) ListView customersListView;
  @BindView(R.id.errorView) TextView errorView;
  @BindView(R.id.loadedContentLayout) ViewGroup contentLayout;
  @BindView(R.id.listTopBar) View listTopBar;
  @BindView(R.id.cohortsSpinner) AppCompatSpinner cohortsSpinner;
  @BindView(R.id.progressBar) View progressBar;
  @BindView(R.id.topBarActionLayout) SelectorFrameLayout topBarActionLayout;

  /**
   * Both footer rows are inflated once and reused. onCustomerClicked and currentListFooters
   * compare them by identity.
   */
  private View addCustomerListItemView;
  private TextView listLimitReachedView;
  /**
   * The last search text, where empty means no search is active. It is saved across recreation and
   * fed back to the search view through getQueryString.
   */
  private String searchString = "";
  /**
   * Records which footers are attached, so each footer is added or removed at most once.
   */
  private List<View> currentListFooters = new ArrayList<>();
  /**
   * The pending debounced search, kept so the next keystroke can cancel it.
   */
  private Runnable searchCallback;
  /**
   * Bound to the main looper, so debounced searches call updateCustomers on the UI thread.
   */
  private final Handler searchHandler = new Handler(Looper.getMainLooper());

  /**
   * The load in progress. It is cancelled when a newer load starts or a list row is tapped, and
   * cleared when its result is applied.
   */
  private AsyncTask<Void, Void, List<Customer>> searchTask = null;
  /**
   * Spinner entries in display order. It stays null until audience stats exist, and selectCohort
   * searches it by type.
   */
  private List<CohortListing> cohortListings;

  /**
   * Set when an audience customer's profile is opened, so that onResume reloads the list once on
   * return.
   */
  private boolean refreshList;
  private PromosDialog promosDialog;
  /**
   * The last non-search, non-empty result. It is saved in onSaveInstanceState so a recreated
   * screen can redraw without a network call.
   */
  private Customer[] customers;
  private PromosInstalledReceiver promosInstalledReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.customer_list_activity);

    ButterKnife.bind(this);

    // Inflating against the ListView with attachToRoot false gives the row list layout params
    // without adding it. addFooterViewIfAppropriate attaches it later.
    addCustomerListItemView = getLayoutInflater().inflate(R.layout.customer_list_add,
      customersListView,
      false);
    listLimitReachedView = (TextView) getLayoutInflater().inflate(R.layout.customer_list_limit_reached,
      customersListView,
      false);
    listLimitReachedView.setOnClickListener(null);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (refreshList) {
      // The flag is cleared before reloading, so each profile visit causes one reload.
      refreshList = false;
      updateCustomers(searchString);
    }
  }

  @Override
  public void onBackPressed() {
    CohortListing currentCohort = getSelectedCohort();
    // Back from any cohort other than ALL switches the spinner to ALL, which reloads through
    // onCohortSpinnerItemSelected, instead of leaving the screen.
    if (currentCohort != null && currentCohort.getCohortType() != Cohort.ALL) {
      selectCohort(Cohort.ALL);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected boolean onSetupComplete() {
    // If the parent setup fails, nothing here runs and false is passed up.
    if (!super.onSetupComplete()) {
      return false;
    }

    IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
    // Package-added broadcasts carry a package: data URI, so the filter must declare that scheme
    // to match them.
    intentFilter.addDataScheme("package");

    // onPause unregisters the receiver and nulls it, so each setup builds and registers a fresh
    // one.
    if (promosInstalledReceiver == null) {
      promosInstalledReceiver = new PromosInstalledReceiver();
    }

    registerReceiver(promosInstalledReceiver, intentFilter);

    // Promos may have been installed while the screen was paused, so an open dialog re-checks its
    // button state and is notified.
    if (promosDialog != null && promosDialog.isShowing()) {
      promosDialog.enableButtonIfPromosInstalled();
    }
    onPromosInstalled();

    // The store is initialised before the stats fetch and updateCustomers read its API.
    GlobalCustomerStore.init(this);

    // Loading happens only while the list has no rows. A list already filled by
    // onRestoreInstanceState is not fetched again.
    if (customersListView.getCount() == 0) {
      fetchAudienceStatsDataIfAppropriate();
      updateCustomers();
    }

    return true;
  }

  private void fetchAudienceStatsDataIfAppropriate() {
    // There are three outcomes. If the feature is disabled, the plain All Customers header is
    // shown. If no stats are cached, they are fetched. Otherwise the cohort bar is built from the
    // cached stats.
    if (!GlobalCustomerStore.enabled(this)) {
      setUiWhenGlobalCustomerNotReachable();
    } else if (GlobalCustomerStore.instance().getAudienceStatsData() == null) {
      fetchAudienceStatsData();
    } else {
      initGlobalCustomerBarUi();
    }
  }

  /**
   * Builds the cohort spinner from the cached stats. ALL and AUDIENCE are always present; REGULAR
   * and VIP are added only when their counts are above zero. For example, total 40, regulars 0 and
   * VIPs 5 give the entries All, Audience (40), VIPs (5). With no cached stats it returns and
   * leaves the bar as it was.
   */
  private void initGlobalCustomerBarUi() {
    AudienceStatsData audienceStatsData = GlobalCustomerStore.instance().getAudienceStatsData();
    if (audienceStatsData == null) {
      return;
    }
    long totalMemberCount = audienceStatsData.getTotalAudienceCount();

    allCustomersText.setVisibility(View.GONE);
    cohortsSpinner.setVisibility(View.VISIBLE);
    topBarActionLayout.setVisibility(View.VISIBLE);

    cohortListings = new ArrayList<>();
    cohortListings.add(new CohortListing(new CohortListingBuilder(Cohort.ALL).withName(getString(R.string.all))));
    cohortListings.add(new CohortListingBuilder(Cohort.AUDIENCE)
      .withCount(totalMemberCount)
      .withDescription(getString(R.string.audience_description))
      .withName(getString(R.string.audience))
      .create());

    if (audienceStatsData.getRegularAudienceCount() > 0) {
      cohortListings.add(new CohortListingBuilder(Cohort.REGULAR)
        .withCount(audienceStatsData.getRegularAudienceCount())
        .withName(getString(R.string.regulars))
        .create());
    }

    if (audienceStatsData.getVipAudienceCount() > 0) {
      cohortListings.add(new CohortListingBuilder(Cohort.VIP)
        .withCount(audienceStatsData.getVipAudienceCount())
        .withName(getString(R.string.vips))
        .create());
    }

    setAudienceCountLinkText(totalMemberCount);

    CohortSpinnerAdapter adapter = new CohortSpinnerAdapter(this, cohortListings);
    cohortsSpinner.setAdapter(adapter);
  }

  /**
   * Fallback header used when the feature is off, or when the stats call returns null.
   */
  private void setUiWhenGlobalCustomerNotReachable() {
    allCustomersText.setVisibility(View.VISIBLE);
    cohortsSpinner.setVisibility(View.GONE);
    noAudienceLayout.setVisibility(View.GONE);
    topBarActionLayout.setVisibility(View.GONE);
  }

  private void fetchAudienceStatsData() {
    // The stats call runs off the main thread. A missing API and a null reply are handled the same
    // way. A successful reply is cached in the store, so later setups skip the network.
    new AsyncTask<Void, Void, AudienceStatsData>() {
      @Override
      protected AudienceStatsData doInBackground(Void... params) {
        GlobalCustomerApi api = GlobalCustomerStore.getApi();
        return api == null ? null : api.getAudienceStats();
      }

      @Override
      protected void onPostExecute(AudienceStatsData audienceStatsData) {
        if (audienceStatsData == null) {
          setUiWhenGlobalCustomerNotReachable();
        } else {
          GlobalCustomerStore.instance().setAudienceStatsData(audienceStatsData);
          initGlobalCustomerBarUi();
        }
      }
    }.execute();
  }

  private void setAudienceCountLinkText(long audienceCount) {
    // The total is formatted into the link text, then the whole text is made clickable again,
    // because setText replaces any earlier span.
    audienceCountLink.setText(getString(R.string.audience_count_link_text, audienceCount));
    setAudienceCountLinkSpan();
  }

  private void setAudienceCountLinkSpan() {
    Spannable spannable = new SpannableStringBuilder(audienceCountLink.getText());
    // The span covers the full text, so a tap anywhere on it selects the AUDIENCE cohort.
    spannable.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        selectCohort(Cohort.AUDIENCE);
      }
    }, 0, audienceCountLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // LinkMovementMethod is what routes taps to a ClickableSpan; without it the span would never
    // receive clicks.
    audienceCountLink.setMovementMethod(LinkMovementMethod.getInstance());
    audienceCountLink.setText(spannable, TextView.BufferType.SPANNABLE);
  }

  /**
   * Moves the spinner to the first entry of the given type. It does nothing when no entries exist
   * or the type is absent, for example VIP when the VIP count was zero.
   */
  private void selectCohort(@NonNull Cohort cohort) {
    if (cohortListings == null || cohortListings.isEmpty()) {
      return;
    }

    for (int i = 0; i < cohortListings.size(); i++) {
      CohortListing cohortListing = cohortListings.get(i);
      if (cohortListing.getCohortType() == cohort) {
        // Changing the spinner position fires onItemSelected, which reloads the list for the new
        // cohort.
        cohortsSpinner.setSelection(i);
        return;
      }
    }
  }

  @OnItemSelected(R.id.cohortsSpinner)
  void onCohortSpinnerItemSelected() {
    updateCustomers(searchString);
  }

  @Override
  public void onPause() {
    super.onPause();

    if (promosInstalledReceiver != null) {
      unregisterReceiver(promosInstalledReceiver);
      // The reference is nulled so onSetupComplete does not reuse a receiver that is no longer
      // registered.
      promosInstalledReceiver = null;
    }
  }

  private void showCustomerProfile(Customer customer) {
    // The search keyboard is hidden before the profile screen slides in. Request code 0 sends the
    // result to onActivityResult, where a CUSTOMER_EDITED extra triggers a reload.
    new KeyboardHelper(this).hideKeyboard(null);
    startActivityForResult(CustomerProfileActivity.createIntent(this, customer), 0);
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  private void showAudienceCustomerProfile(AudienceCustomer audienceCustomer) {
    new KeyboardHelper(this).hideKeyboard(null);
    startActivityForResult(CustomerProfileActivity.createAudienceCustomerIntent(this, audienceCustomer), 0);
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  /**
   * Loads with an empty query; the searchString field keeps its current value.
   */
  private void updateCustomers() {
    updateCustomers("");
  }

  @Nullable
  private CohortListing getSelectedCohort() {
    return (CohortListing) cohortsSpinner.getSelectedItem();
  }

  private void updateCustomers(String query) {
    // cancel(false) lets a running background call finish, but the old task's isCancelled check
    // drops its result, so only the newest load reaches the UI.
    if (searchTask != null && !searchTask.isCancelled()) {
      searchTask.cancel(false);
    }

    errorView.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    contentLayout.setVisibility(View.GONE);
    addCustomerButton.setVisibility(View.GONE);

    // The query is normalised before use, so "  Ann " becomes "ann".
    final String searchText = query.trim().toLowerCase();

    CohortListing cohortListing = getSelectedCohort();
    // The cohort is read on the UI thread before the task starts, so a later spinner change cannot
    // switch this load's source.
    final Cohort cohort = cohortListing == null ? Cohort.ALL : cohortListing.getCohortType();

    searchTask = new ConnectorSafeAsyncTask<Void, Void, List<Customer>>(this) {
      @Override
      protected List<Customer> doInBackground(Void... params) {
        // The source is chosen in this order. A non-empty search always goes to the API search,
        // whatever the cohort. Otherwise ALL reads every customer from the connector, and any
        // other cohort asks the API for that cohort's members.
        boolean isSearch = !TextUtils.isEmpty(searchText);

        List<Customer> customers;

        // The api is made in setup, and an edit result may reload before it: a null result shows
        // the server-down error.
        GlobalCustomerApi api = GlobalCustomerStore.getApi();

        if (isSearch) {
          // Stores the normalised text, which is what gets saved on recreation.
          searchString = searchText;
          customers = api == null ? null : api.searchCustomers(CustomerListActivity.this, searchString);
        } else if (cohort == Cohort.ALL) {
          CustomerConnector customerConnector = CustomerListActivity.this.getConnector("customer");
          try {
            customers = customerConnector.getCustomers();
          } catch (Exception e) {
            ALog.e(this, e, "Exception when calling getting all customers");
            customers = null;
          }
        } else {
          customers = api == null ? null : api.getAudienceCustomers(cohort);
        }

        return customers;
      }

      @Override
      protected void onSafePostExecute(List<Customer> customers) {
        if (isCancelled()) {
          return;
        }

        boolean isSearch = !TextUtils.isEmpty(searchText);

        // The span is re-applied on every load so the link stays tappable.
        setAudienceCountLinkSpan();

        // For ALL, the audience link is shown. For other cohorts, which can only be chosen from
        // spinner entries built from cached stats, the link is hidden. A total audience of 0 then
        // shows the empty-audience layout and the disabled promo button; any other total shows the
        // list and the live promo button.
        if (cohort == Cohort.ALL) {
          topBarActionLayout.selectView(R.id.audienceCountLink);
          audienceCountLink.setVisibility(View.VISIBLE);
          noAudienceLayout.setVisibility(View.GONE);
          customersListView.setVisibility(View.VISIBLE);
        } else {
          long audienceCount = GlobalCustomerStore.instance().getAudienceStatsData().getTotalAudienceCount();
          audienceCountLink.setVisibility(View.GONE);

          if (audienceCount == 0) {
            noAudienceLayout.setVisibility(View.VISIBLE);
            topBarActionLayout.selectView(R.id.sendPromoDisabled);
          } else {
            noAudienceLayout.setVisibility(View.GONE);
            customersListView.setVisibility(View.VISIBLE);
            topBarActionLayout.selectView(R.id.sendPromo);
          }
        }

        if (isSearch) {
          onCustomersReceivedFromSearch(customers, searchText);
        } else {
          onCustomersReceived(customers);
        }

        // Clearing the field leaves onCustomerClicked with no finished task to cancel.
        searchTask = null;
      }
    }.execute();
  }

  /**
   * The footer is always removed first, then re-added with text that fits. A search with 0 results
   * gets the no-results text, and 200 or more results get the limit text. For example, 0 results
   * outside a search or 150 results get no footer. Both conditions cannot hold at once.
   */
  private void setLimitReachedView(int resultSize, boolean isSearch) {
    removeFooterViewIfAppropriate(listLimitReachedView);
    if (resultSize == 0 && isSearch) {
      listLimitReachedView.setText(R.string.no_search_results);
      addFooterViewIfAppropriate(listLimitReachedView);
    }
    if (resultSize >= MAX_CUSTOMERS_TO_SHOW) {
      listLimitReachedView.setText(R.string.list_limit_reached);
      addFooterViewIfAppropriate(listLimitReachedView);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the search text, the last non-search result and the selected cohort type; ALL is saved
    // when nothing is selected.
    outState.putString("searchString", searchString);
    if (customers != null) {
      outState.putParcelableArray("customers", customers);
    }
    CohortListing cohortListing = getSelectedCohort();
    outState.putSerializable("cohort", cohortListing == null ? Cohort.ALL : cohortListing.getCohortType());
    super.onSaveInstanceState(outState);
  }

  /**
   * Rebuilds the screen from saved state without a network call. A saved list is shown as search
   * results when a search was active, otherwise as a plain list. The cohort bar is then rebuilt
   * from the store's cached stats, and the saved cohort is reselected.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    searchString = savedInstanceState.getString("searchString", "");
    @SuppressWarnings("ConstantConditions")
    boolean isSearch = !searchString.isEmpty();

    if (savedInstanceState.containsKey("customers")) {
      Parcelable[] parcels = savedInstanceState.getParcelableArray("customers");
      if (parcels != null) {
        // getParcelableArray returns Parcelable[], so copyOf with Customer[].class produces a
        // typed array for the list.
        Customer[] customers = Arrays.copyOf(parcels, parcels.length, Customer[].class);
        List<Customer> transformedCustomers = Arrays.asList(customers);

        if (isSearch) {
          onCustomersReceivedFromSearch(transformedCustomers, searchString);
        } else {
          onCustomersReceived(transformedCustomers);
        }
      }
    }

    // This must run before selectCohort, which needs cohortListings. When the store has no stats
    // it leaves the bar untouched and selectCohort does nothing.
    initGlobalCustomerBarUi();

    Cohort cohort = (Cohort) savedInstanceState.getSerializable("cohort");
    if (cohort == null) {
      cohort = Cohort.ALL;
    }
    selectCohort(cohort);

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (data != null) {
      // Any screen started from here can ask for a reload by setting this extra. The reload keeps
      // the current search text.
      if (data.getBooleanExtra("com.calvotro.intent.extra.CUSTOMER_EDITED", false)) {
        updateCustomers(searchString);
      }

      // A successful real-time promo closes the promo dialog and shows a snackbar summarising the
      // result.
      if (requestCode == PromosUtil.REAL_TIME_PROMO_REQUEST_CODE && resultCode == RESULT_OK) {
        if (promosDialog != null && promosDialog.isShowing()) {
          promosDialog.dismiss();
        }

        String promoType = data.getStringExtra("com.getperka.clover.validator.promos.promo_type");
        if (!Strings.isNullOrEmpty(promoType)) {
          PromoType type = PromoType.valueOf(data.getStringExtra("com.getperka.clover.validator.promos.promo_type"));
          // Only REAL_TIME builds a message; other promo types show the snackbar with empty text
          // but still offer the help action.
          String promoMessage = "";

          if (type == PromoType.REAL_TIME) {
            int customerCount = data.getIntExtra("com.getperka.clover.validator.promos.customers_reached", 0);

            // A count of 1 uses the singular string. Any other count, including 0, uses the plural
            // with a locale-formatted number, for example "1,500".
            int res = customerCount == 1 ? R.string.promos_customers_reached_one : R.string.promos_customers_reached_plural;
            promoMessage = getString(res, NumberFormat.getInstance().format(customerCount));
          }

          // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or replaced.
          Snackbar sb = Snackbar.make(contentLayout, promoMessage, Snackbar.LENGTH_INDEFINITE);
          sb.getView().setBackgroundColor(getResources().getColor(R.color.lightGray));

          sb.setAction(R.string.how_promos_work, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              new HowPromosWorkDialog(CustomerListActivity.this).show();
            }
          });

          sb.setActionTextColor(getResources().getColor(R.color.blue_text));

          // The snackbar's own action and text views are found by their support-library ids to
          // restyle the font and colour.
          TextView actionTextView = ButterKnife.findById(sb.getView(), R.id.snackbar_action);
          actionTextView.setTypeface(Typeface.DEFAULT_BOLD);

          TextView textView = ButterKnife.findById(sb.getView(), R.id.snackbar_text);
          textView.setTextColor(getResources().getColor(R.color.primary_text_color));

          sb.show();
        }
      }
    }
  }

  @OnClick(R.id.addCustomer)
  void addCustomer() {
    showAddCustomer();
  }

  @OnClick({R.id.sendPromo, R.id.managePrintedOffersButton})
  void sendPromo() {
    AudienceStatsData audienceStatsData = GlobalCustomerStore.instance().getAudienceStatsData();
    long count = audienceStatsData.getTotalAudienceCount();

    promosDialog = count > 1 ? new RealTimePromoDialog(this, count) : new AudienceBuilderPromoDialog(this, count);
    promosDialog.show();

    getAnalytics().sendInBackground(new Event()
      .category("promos")
      .action("tapSendPromo")
      .label("Tap Send Promo"));
  }

  @OnClick(R.id.sendPromoDisabled)
  void onSendPromoDisabledClick() {
    Toast.makeText(this, R.string.disabled_promos_message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onActiveEmployeeChanged(Employee employee) {
    super.onActiveEmployeeChanged(employee);

    if (employee != null && promosDialog != null && promosDialog.isShowing()) {
      promosDialog.handleEmployeePermissions();
    }
  }

  @OnItemClick(R.id.customerListView)
  void onCustomerClicked(AdapterView<?> parent, View v, int position) {
    // NOTE: Cancels last search-in-progress
    if (searchTask != null) {
      searchTask.cancel(false);
    }

    // Taps on the limit footer, or with no parent, are ignored after the load is cancelled.
    if (parent == null || v == listLimitReachedView) {
      return;
    }

    // The inline add row starts the add-customer flow; other rows open a profile.
    if (v == addCustomerListItemView) {
      addCustomer();
    } else {
      Customer c = (Customer) parent.getItemAtPosition(position);
      if (c instanceof AudienceCustomer) {
        showAudienceCustomerProfile((AudienceCustomer) c);
        // Only audience profiles set this flag, so the list reloads in onResume. Regular profiles
        // rely on the CUSTOMER_EDITED result extra instead.
        refreshList = true;
      } else {
        showCustomerProfile(c);
      }
    }
  }

  /**
   * Shows search results. The top bar is hidden and the inline add row is shown in place of the
   * add button. The query is passed to the adapter. this.customers is left unchanged, so saved
   * state keeps the last non-search list.
   */
  private void onCustomersReceivedFromSearch(List<Customer> customers, String query) {
    progressBar.setVisibility(View.GONE);
    listTopBar.setVisibility(View.GONE);

    if (customers == null) {
      showServerDownError();
    } else {
      addFooterViewIfAppropriate(addCustomerListItemView);
      customersListView.setAdapter(new CustomerAdapter(this, R.layout.customer_list_item, customers, query));
      errorView.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);
      customersListView.setVisibility(View.VISIBLE);
      addCustomerButton.setVisibility(View.GONE);

      setLimitReachedView(customers.size(), true);
    }
  }

  /**
   * Shows non-search results. An empty ALL list shows the no-customers message with the add
   * button. Any other result is stored for saving, given the limit footer and shown. The add
   * button is hidden only for an empty non-ALL cohort. The inline add row is removed, since the
   * button takes its place.
   */
  private void onCustomersReceived(List<Customer> customers) {
    progressBar.setVisibility(View.GONE);
    listTopBar.setVisibility(View.VISIBLE);

    if (customers == null) {
      showServerDownError();
    } else {
      CohortListing cohortListing = getSelectedCohort();
      Cohort cohort = cohortListing == null ? Cohort.ALL : cohortListing.getCohortType();

      if (customers.isEmpty() && cohort == Cohort.ALL) {
        contentLayout.setVisibility(View.GONE);
        addCustomerButton.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(R.string.no_customers);
      } else {
        this.customers = customers.toArray(new Customer[customers.size()]);
        setLimitReachedView(customers.size(), false);
        customersListView.setAdapter(new CustomerAdapter(this, R.layout.customer_list_item, customers));
        errorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        addCustomerButton.setVisibility(cohort != Cohort.ALL && customers.isEmpty() ? View.GONE : View.VISIBLE);
        customersListView.setVisibility(View.VISIBLE);
        removeFooterViewIfAppropriate(addCustomerListItemView);
      }
    }
  }

  private void addFooterViewIfAppropriate(View footerView) {
    // Views are compared by identity, so the same footer is never attached twice.
    if (!currentListFooters.contains(footerView)) {
      customersListView.addFooterView(footerView);
      currentListFooters.add(footerView);
    }
  }

  private void removeFooterViewIfAppropriate(View footerView) {
    // Removal is skipped when the footer is not attached, keeping the tracking list in step with
    // the ListView.
    if (currentListFooters.contains(footerView)) {
      customersListView.removeFooterView(footerView);
      currentListFooters.remove(footerView);
    }
  }

  /**
   * Hides the list and add button and shows the server error. Callers hide the progress bar
   * themselves.
   */
  private void showServerDownError() {
    contentLayout.setVisibility(View.GONE);
    addCustomerButton.setVisibility(View.GONE);
    errorView.setVisibility(View.VISIBLE);
    errorView.setText(R.string.server_down);
  }

  @Override
  public boolean isNavigationEnabled(@Nullable Bundle savedInstanceState) {
    return true;
  }

  @Override
  public MenuBuilder createMenuBuilder() {
    MenuBuilder menuBuilder = super.createMenuBuilder();

    // Adds the toolbar search item. getQueryString puts the current searchString back into the
    // view when the menu is rebuilt.
    ToolbarSearchViewMenuItemBuilder searchBuilder = new ToolbarSearchViewMenuItemBuilder(new ToolbarSearchViewMenuItemBuilder.Callback() {
      @Override
      public String getQueryString() {
        return searchString;
      }

      @Override
      public String getHint() {
        return getString(R.string.search_customers);
      }

      @Override
      public Activity getContext() {
        return CustomerListActivity.this;
      }

      @Override
      public void onQueryChanged(final String newQuery) {
        // Each change cancels the pending search and schedules a new one. Typing "an" then "ann"
        // within a second runs only "ann".
        searchHandler.removeCallbacks(searchCallback);

        // Debounce typing before running the search
        searchCallback = new Runnable() {
          @Override
          public void run() {
            // The raw query is stored first; updateCustomers trims and lowercases it. Clearing the
            // box stores "" and reloads the selected cohort.
            searchString = newQuery;
            updateCustomers(newQuery);
          }
        };

        searchHandler.postDelayed(searchCallback, SEARCH_INPUT_DELAY);
      }
    });

    menuBuilder.addCustomMenuItem(searchBuilder);
    return menuBuilder;
  }

  void showAddCustomer() {
    Intent addCustomerIntent = new Intent(this, AddCustomerActivity.class);

    // Request code 0 returns the add screen's result to onActivityResult, where a CUSTOMER_EDITED
    // extra triggers a reload.
    startActivityForResult(addCustomerIntent, 0);
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  @Override
  public void systemWideRefresh() {
    super.systemWideRefresh();

    // Unlike setup, a refresh always re-fetches stats, even when they are cached, and reloads with
    // an empty query.
    fetchAudienceStatsData();
    updateCustomers();
  }

  @Override
  public void onPromosInstalled() {
    // Forwards the install notice only when a promo dialog is currently showing.
    if (promosDialog != null && promosDialog.isShowing()) {
      promosDialog.onPromosInstalled();
    }
  }
}
