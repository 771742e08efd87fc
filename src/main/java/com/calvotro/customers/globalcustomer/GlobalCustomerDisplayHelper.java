/*
 * Maps a customer to its tier badge drawable and shows or prefetches its avatar through a Picasso
 * instance built once per helper. Both avatar methods share getAvatarUri, which asks the store's
 * static API for a URI sized to a dimension resource. GlobalCustomerStore.init must have set that
 * API before a customer with an avatar path is passed in.
 */
package com.calvotro.customers.globalcustomer;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calvotro.customers.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

public class GlobalCustomerDisplayHelper {
  private Context context;
  private Picasso picasso;

  public GlobalCustomerDisplayHelper(Context context) {
    this.context = context;

    picasso = new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context)).build();
  }

  @DrawableRes
  public int getTierResource(@Nullable GlobalCustomer customer) {
    // Zero means no badge; it is returned for a null customer, a null tier, or any tier other than
    // 1 or 2.
    int tierResource = 0;

    if (customer != null && customer.tier != null) {
      switch (customer.tier) {
        case 1:
          tierResource = R.drawable.badge_regular;
          break;
        case 2:
          tierResource = R.drawable.badge_vip;
          break;
      }
    }

    return tierResource;
  }

  public void loadAvatar(ImageView imageView, @Nullable GlobalCustomer customer, @DimenRes int dimensionRes) {
    Uri uri = getAvatarUri(customer, dimensionRes);

    // With no avatar path the default avatar is set directly; otherwise it doubles as placeholder
    // and error image while Picasso loads.
    if (uri == null) {
      imageView.setImageResource(R.drawable.avatar);
    } else {
      picasso.load(uri)
          .placeholder(R.drawable.avatar)
          .error(R.drawable.avatar)
          .into(imageView);
    }
  }

  public void fetchAvatar(@Nullable GlobalCustomer customer, @DimenRes int dimensionRes) {
    Uri uri = getAvatarUri(customer, dimensionRes);

    if (uri != null) {
      // fetch() downloads without a target, warming Picasso's cache for a later loadAvatar with
      // the same customer and size.
      picasso.load(uri).fetch();
    }
  }

  @Nullable
  private Uri getAvatarUri(@Nullable GlobalCustomer customer, @DimenRes int dimensionRes) {
    Uri uri = null;

    if (customer != null && !TextUtils.isEmpty(customer.avatarUriPath)) {
      // Converting the resource to whole pixels makes the requested image match the view size at
      // this device's density.
      int size = context.getResources().getDimensionPixelSize(dimensionRes);
      uri = GlobalCustomerStore.getApi().getAvatarUri(customer, size);
    }

    return uri;
  }
}
