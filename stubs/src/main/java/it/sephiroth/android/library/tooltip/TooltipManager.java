// Stand-in for the target-tooltip-library (it.sephiroth.android.library.tooltip, 1.2.x API), which
// is not served: only the members CustomerProfileActivity calls. A tooltip is a PopupWindow holding
// a TextView (android.R.id.text1), shown to the right of its anchor and closed by a touch outside
// it, or after the close delay when one is given. The style's ttlm_* attributes (backgroundColor,
// strokeColor, strokeWeight, cornerRadius, padding) are read from the app's own attrs by name.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TooltipManager {
  public enum Gravity { RIGHT }

  public enum ClosePolicy { TouchOutside }

  private static final TooltipManager INSTANCE = new TooltipManager();

  private final SparseArray<PopupWindow> showing = new SparseArray<>();

  public static TooltipManager getInstance() {
    return INSTANCE;
  }

  public Builder create(Activity activity, int id) {
    return new Builder(activity, id);
  }

  /** The content view of the tooltip with this id while it shows, else null. */
  public View get(int id) {
    PopupWindow popup = showing.get(id);
    return popup == null ? null : popup.getContentView();
  }

  public class Builder {
    private final Activity activity;
    private final int id;
    private View anchor;
    private long closeDelay;
    private CharSequence text;
    private int styleId;

    Builder(Activity activity, int id) {
      this.activity = activity;
      this.id = id;
    }

    /**
     * The gravity is ignored and the tooltip always opens to the right, whereas the library places
     * it on the side the gravity names.
     */
    public Builder anchor(View view, Gravity gravity) {
      anchor = view;
      return this;
    }

    public Builder closePolicy(ClosePolicy policy, long delayMillis) {
      closeDelay = delayMillis;
      return this;
    }

    public Builder text(CharSequence text) {
      this.text = text;
      return this;
    }

    public Builder withStyleId(int styleId) {
      this.styleId = styleId;
      return this;
    }

    public void show() {
      PopupWindow old = showing.get(id);
      if (old != null) {
        old.dismiss();
      }
      TextView content = new TextView(activity);
      content.setId(android.R.id.text1);
      content.setText(text);
      // Only a plain rounded box is drawn here, with no arrow, unlike the library, whose tooltip
      // points an arrow at its anchor.
      GradientDrawable background = new GradientDrawable();
      background.setColor(styleColor("ttlm_backgroundColor", Color.WHITE));
      background.setStroke((int) styleDimension("ttlm_strokeWeight", 1), styleColor("ttlm_strokeColor", Color.GRAY));
      background.setCornerRadius(styleDimension("ttlm_cornerRadius", 8));
      content.setBackground(background);
      int padding = (int) styleDimension("ttlm_padding", 16);
      content.setPadding(padding, padding, padding, padding);

      final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
      popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      popup.setOutsideTouchable(true);
      popup.setOnDismissListener(() -> {
        if (showing.get(id) == popup) {
          showing.remove(id);
        }
      });
      int[] at = new int[2];
      anchor.getLocationInWindow(at);
      content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      popup.showAtLocation(anchor, android.view.Gravity.TOP | android.view.Gravity.LEFT,
          at[0] + anchor.getWidth(), at[1] + (anchor.getHeight() - content.getMeasuredHeight()) / 2);
      showing.put(id, popup);
      if (closeDelay > 0) {
        content.postDelayed(popup::dismiss, closeDelay);
      }
    }

    private int styleColor(String attr, int fallback) {
      TypedArray a = styleAttribute(attr);
      if (a == null) {
        return fallback;
      }
      int color = a.getColor(0, fallback);
      a.recycle();
      return color;
    }

    private float styleDimension(String attr, float fallback) {
      TypedArray a = styleAttribute(attr);
      if (a == null) {
        return fallback;
      }
      float dimension = a.getDimension(0, fallback);
      a.recycle();
      return dimension;
    }

    private TypedArray styleAttribute(String attr) {
      int attrId = activity.getResources().getIdentifier(attr, "attr", activity.getPackageName());
      return styleId == 0 || attrId == 0 ? null : activity.obtainStyledAttributes(styleId, new int[] {attrId});
    }
  }
}
