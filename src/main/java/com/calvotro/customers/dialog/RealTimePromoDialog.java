/*
 * Builds a PromosDialog variant whose header shows the member count drawn in the main purple
 * colour. It supplies its own button text, content layout and height through the base-class hooks.
 */
package com.calvotro.customers.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calvotro.customers.CommonCustomersActivity;
import com.calvotro.customers.R;

public class RealTimePromoDialog extends PromosDialog {

  public RealTimePromoDialog(CommonCustomersActivity activity, long membersCount) {
    super(activity, membersCount);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView header = ButterKnife.findById(this, R.id.promos_prompt_header);
    final String countString = Long.toString(membersCount);
    String headerText = getContext().getString(R.string.real_time_promo_prompt_header, membersCount);
    // The span depends on the formatted header containing the count as plain digits: for 1200,
    // indexOf finds "1200" and the span covers the four characters starting at that index.
    int index = headerText.indexOf(countString);
    SpannableStringBuilder builder = new SpannableStringBuilder(headerText);
    CharacterStyle style = new CharacterStyle() {
      @Override
      public void updateDrawState(TextPaint tp) {
        // The colour is looked up each time the span is drawn, not once when it is created.
        tp.setColor(getContext().getResources().getColor(R.color.main_purple));
      }
    };
    builder.setSpan(style, index, index + countString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    header.setText(builder);
  }

  @Override
  protected int getDefaultButtonText() {
    return R.string.real_time_promo_button_text;
  }

  @Override
  protected int getContentLayout() {
    return R.layout.real_time_promo_dialog_content;
  }

  @Override
  protected int getHeightDimensionResource() {
    return R.dimen.real_time_promo_dialog_height;
  }
}
