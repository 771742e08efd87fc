/*
 * Supplies the audience-builder variant of the promos dialog. PromosDialog's onCreate calls these
 * overrides to pick the button label, the layout inflated into the heading and the dialog height.
 */
package com.calvotro.customers.dialog;

import com.calvotro.customers.CommonCustomersActivity;
import com.calvotro.customers.R;

public class AudienceBuilderPromoDialog extends PromosDialog {

  public AudienceBuilderPromoDialog(CommonCustomersActivity activity, long membersCount) {
    super(activity, membersCount);
  }

  @Override
  protected int getDefaultButtonText() {
    return R.string.audience_builder_promo_button_text;
  }

  @Override
  protected int getContentLayout() {
    return R.layout.audience_builder_promo_dialog_content;
  }

  @Override
  protected int getHeightDimensionResource() {
    return R.dimen.audience_builder_dialog_height;
  }
}
