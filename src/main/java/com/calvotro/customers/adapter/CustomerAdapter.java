/*
 * Shows customers as list rows with a name line, a contact line, a tier icon and an avatar, and
 * bolds the first case-insensitive match of a search query. For each row it looks up a global
 * customer record in a shared store, keyed by the customer's id. The adapter registers with that
 * store when it is built. When the store reports a change, it redraws all rows and asks the
 * display helper to fetch avatars for the first ten records. The constructor also queries the
 * store for the first ten customers up front and discards the results.
 */
package com.calvotro.customers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.customers.R;
import com.calvotro.customers.globalcustomer.GlobalCustomer;
import com.calvotro.customers.globalcustomer.GlobalCustomerDisplayHelper;
import com.calvotro.customers.globalcustomer.GlobalCustomerStore;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.EmailAddress;
import com.calvotro.sdk.v1.customer.PhoneNumber;

import java.util.List;
import java.util.Locale;

public class CustomerAdapter extends ArrayAdapter<Customer> implements GlobalCustomerStore.Listener {
  private GlobalCustomerDisplayHelper globalCustomerDisplayHelper;
  /**
   * One shared store for the process. The constructor adds this adapter to it as a listener.
   */
  private GlobalCustomerStore globalCustomerStore = GlobalCustomerStore.instance();
  /**
   * Text to bold in each row. The three-argument constructor passes an empty string, which gives a
   * zero-length span at index 0. A null value would throw in setBoldSpanIfApplicable.
   */
  private String searchQuery;

  public CustomerAdapter(Context context, int textViewResourceId, List<Customer> customers) {
    this(context, textViewResourceId, customers, "");
  }

  public CustomerAdapter(Context context, int textViewResourceId, List<Customer> list, String searchQuery) {
    super(context, textViewResourceId, list);

    globalCustomerDisplayHelper = new GlobalCustomerDisplayHelper(context);
    globalCustomerStore.addListener(this);
    // An empty list skips the prefetch. Otherwise at most ten rows reach the store, for example
    // min(10, 3) = 3.
    if (list.size() > 0) prefetchGlobalCustomers();

    this.searchQuery = searchQuery;
  }

  @Override
  @NonNull
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    View view;
    ViewHolder holder;

    // A recycled row already carries its holder as its tag, so inflation and view lookup happen
    // only for new rows.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.customer_list_item, parent, false);
      holder = new ViewHolder(view);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) view.getTag();
    }

    Customer customer = getItem(position);

    String firstName = sanitizeName(customer.getFirstName());
    String lastName = sanitizeName(customer.getLastName());

    // Create a full name, possibly empty
    String fullName = String.format("%s %s", firstName, lastName).trim();
    String displayFullName = getDisplayStringForName(fullName); // falls back to the "no name" string if full name is empty

    // Create info string
    String secondTextLine = getSecondaryInformation(customer);

    // Check if we have empty name or info
    boolean hasEmptyName = fullName.isEmpty();
    boolean hasEmptyInfo = secondTextLine.isEmpty();

    // Set visibility of secondTextLine
    holder.info.setVisibility(hasEmptyInfo ? View.GONE : View.VISIBLE);

    holder.name.setText(displayFullName);
    holder.info.setText(secondTextLine);

    // If display name and info don't exist, set it to italic. Otherwise set it to regular.
    if (hasEmptyName && hasEmptyInfo) {
      holder.name.setTypeface(holder.name.getTypeface(), Typeface.ITALIC);
    } else {
      holder.name.setTypeface(Typeface.DEFAULT);
    }

    // If the display name is empty but the info is not, we're going to have to move info to the name
    if (hasEmptyName && !hasEmptyInfo) {
      holder.name.setText(secondTextLine);
      holder.info.setVisibility(View.GONE);
    }

    // Bolding runs after the final text is in place, so it also covers info that was moved onto
    // the name line.
    setBoldSpanIfApplicable(holder.name, searchQuery);
    setBoldSpanIfApplicable(holder.info, searchQuery);

    // Customers without an id get an empty GlobalCustomer, so the tier and avatar calls always
    // receive a non-null record.
    GlobalCustomer globalCustomer = getGlobalCustomer(position);

    holder.tier.setImageResource(globalCustomerDisplayHelper.getTierResource(globalCustomer));
    globalCustomerDisplayHelper.loadAvatar(holder.avatar, globalCustomer, R.dimen.avatar_size_list);

    return view;
  }

  @NonNull
  private String getSecondaryInformation(Customer customer) {
    String info = "";

    // Phone numbers take precedence. If the list is non-empty but its first entry is null, the
    // result is "" and emails are not tried.
    if (!customer.getPhoneNumbers().isEmpty()) {
      PhoneNumber phoneNumber = customer.getPhoneNumbers().get(0);

      if (phoneNumber != null) {
        info = phoneNumber.getPhoneNumber();
      }
    } else if (!customer.getEmailAddresses().isEmpty()) {
      EmailAddress emailAddress = customer.getEmailAddresses().get(0);

      if (emailAddress != null) {
        info = emailAddress.getEmailAddress();
      }
    }

    return info;
  }

  static class ViewHolder {
    @BindView(R.id.customerTier)
    ImageView tier;
    @BindView(R.id.customerAvatar)
    ImageView avatar;
    @BindView(R.id.customerName)
    TextView name;
    @BindView(R.id.customerInfo)
    TextView info;

    ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  /**
   * Bolds only the first match. Example: text "Anna Smith" and query "SMI" lowercase to "anna
   * smith" and "smi", giving index 5 and end 8, so "Smi" is bolded. Text without a match is left
   * untouched.
   */
  private void setBoldSpanIfApplicable(TextView textView, String searchQuery) {
    String text = textView.getText().toString();

    String lowerText = text.toLowerCase(Locale.US);
    String lowerQuery = searchQuery.toLowerCase(Locale.US);

    if (lowerText.contains(lowerQuery)) {
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

      int startIndex = lowerText.indexOf(lowerQuery);
      int endIndex = startIndex + searchQuery.length();

      spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
          startIndex, endIndex, 0);

      textView.setText(spannableStringBuilder);
    }
  }

  /**
   * Called by the store when its data changes. It redraws the rows so they read fresh records,
   * then requests avatars for the first ten.
   */
  @Override
  public void globalCustomerStoreChanged() {
    notifyDataSetChanged();
    prefetchAvatarImages();
  }

  private String sanitizeName(String name) {
    if (name == null) {
      return "";
    }
    return name;
  }

  private String getDisplayStringForName(String name) {
    if (TextUtils.isEmpty(name)) {
      return getContext().getString(R.string.no_name);
    } else {
      return name;
    }
  }

  @NonNull
  private GlobalCustomer getGlobalCustomer(int position) {
    Customer customer = getItem(position);

    // A null id cannot be looked up, so a blank record stands in for it.
    if (customer.getId() == null) {
      return new GlobalCustomer();
    } else {
      return globalCustomerStore.get(customer.getId());
    }
  }

  /**
   * Reads the records of up to the first ten customers and drops them. Only the store lookup
   * itself matters here.
   */
  private void prefetchGlobalCustomers() {
    int preFetchAmount = Math.min(10, getCount());

    for (int i = 0; i < preFetchAmount; i++) {
      getGlobalCustomer(i);
    }
  }

  private void prefetchAvatarImages() {
    int preFetchAmount = Math.min(10, getCount());

    for (int i = 0; i < preFetchAmount; i++) {
      globalCustomerDisplayHelper.fetchAvatar(getGlobalCustomer(i), R.dimen.avatar_size_list);
    }
  }
}
