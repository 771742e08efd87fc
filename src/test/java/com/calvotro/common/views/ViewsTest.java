/*
 * Checks several custom views. The indeterminate checkbox refuses unknown states. The MM/YY expiry
 * field formats as you type and accepts only a current or future month. The help button toggles
 * its linked help panel, with an animated hide. RemoteViewsGroup asks answering apps for views and
 * shows the matching updates. SpinFlipper reports only some of its flips.
 */
package com.calvotro.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calvotro.common.R;
import com.calvotro.sdk.v1.Intents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void checkBoxCyclesFromIndeterminateAndReportsRealChanges() {
    IndeterminateCheckBox box = new IndeterminateCheckBox(app);
    final List<Integer> states = new ArrayList<Integer>();
    box.setListener(new IndeterminateCheckBox.StateChangeListener() {
      @Override public void onStateChanged(int state) { states.add(state); }
    });
    box.setState(IndeterminateCheckBox.STATE_INDETERMINATE);
    // Clicking from the indeterminate state leaves the box checked.
    box.performClick();
    assertTrue(box.isChecked());
    box.toggle();
    box.setChecked(false);
    // The four state-changing calls above produce only three reports, so not every call reaches
    // the listener.
    assertEquals("[0, 1, -1]", states.toString());
    try {
      // 5 is not one of the box's states and is refused.
      box.setState(5);
      throw new AssertionError();
    } catch (IllegalArgumentException expected) {
    }
  }

  /**
   * Appends one character at a time, so the field's formatting runs after each keystroke, as when
   * typing.
   */
  private static MMYYTextView expiry(String typed) {
    MMYYTextView view = new MMYYTextView(RuntimeEnvironment.getApplication(), null);
    for (char c : typed.toCharArray()) {
      view.append(String.valueOf(c));
    }
    return view;
  }

  @Test
  public void expiryIsTypedAsMonthSlashYearAndMustNotBePast() {
    MMYYTextView typed = expiry("1229");
    // A slash is inserted after the month, while getMonth and getYear return the parts without it.
    assertEquals("12/29", typed.getText().toString());
    assertEquals("12", typed.getMonth());
    assertEquals("29", typed.getYear());
    // A single month digit followed by a slash is padded to two digits, giving "01/".
    assertEquals("01/", expiry("1/").getText().toString());

    Calendar now = Calendar.getInstance();
    // The year is compared as two digits, for example 2031 - 2000 = 31.
    int month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR) - 2000;
    // The current month and year count as valid.
    assertTrue(expiry(String.format("%02d%02d", month, year)).isValidExpirationDate());
    // Month 00 and month 13 are rejected even in a future year.
    assertFalse(expiry(String.format("00%02d", year + 1)).isValidExpirationDate());
    assertFalse(expiry(String.format("13%02d", year + 1)).isValidExpirationDate());
    assertFalse(expiry(String.format("12%02d", year - 1)).isValidExpirationDate());
    // Checking last month in the current year only makes sense from February on; in January last
    // month falls in the previous year.
    if (month > 1) {
      assertFalse(expiry(String.format("%02d%02d", month - 1, year)).isValidExpirationDate());
    }
  }

  /**
   * Steps the running animation to the current time and then 1000 ms later, so the hide animation
   * finishes before visibility is checked.
   */
  private static void finishAnimation(View view) {
    long t = AnimationUtils.currentAnimationTimeMillis();
    view.getAnimation().getTransformation(t, new Transformation());
    view.getAnimation().getTransformation(t + 1000, new Transformation());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void helpButtonTogglesItsHelpPanel() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PopupHelp help = new PopupHelp(activity, Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.text, "@string/pinError").build());
    // This id matches the button's help attribute "@id/content", which is how the button finds its
    // panel.
    help.setId(R.id.content);
    PopupHelpButton button = new PopupHelpButton(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.help, "@id/content").build());
    LinearLayout root = new LinearLayout(activity);
    root.addView(button);
    root.addView(help);
    activity.setContentView(root);

    assertEquals(View.GONE, help.getVisibility());
    // The text attribute is read as a string resource.
    assertEquals("Invalid PIN", help.getTextView().getText().toString());
    assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.halfPadding), button.getPaddingLeft());
    // The first click shows the panel and selects the button; the second one starts the hide,
    // which only takes effect once the animation ends.
    button.performClick();
    assertEquals(View.VISIBLE, help.getVisibility());
    assertTrue(button.isSelected());
    button.performClick();
    finishAnimation(help);
    assertEquals(View.GONE, help.getVisibility());
    assertFalse(button.isSelected());

    PopupHelp inCode = new PopupHelp(activity);
    inCode.setText("Tap to pay");
    assertEquals("Tap to pay", inCode.getTextView().getText().toString());
  }

  @Test
  public void remoteViewsOfEveryAnsweringAppAreShown() {
    ResolveInfo widgets = new ResolveInfo();
    widgets.activityInfo = new ActivityInfo();
    widgets.activityInfo.name = "com.example.Widgets";
    widgets.activityInfo.packageName = "com.example";
    widgets.activityInfo.applicationInfo = new ApplicationInfo();
    widgets.activityInfo.applicationInfo.packageName = "com.example";
    // Makes one activity answer the request action, so it is the only target of the request
    // broadcast.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("test.REQUEST"), widgets);
    RemoteViewsGroup group = new RemoteViewsGroup(app);
    group.init("test.REQUEST", "test.UPDATE", Intents.RemoteViewSize.LARGE);
    // Registering sends the request straight to the answering component, with the order id, the
    // requested size and a view id for its reply.
    group.registerForUpdates("O1");

    Intent request = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    assertEquals("com.example/.Widgets", request.getComponent().flattenToShortString());
    assertEquals("O1", request.getStringExtra("clover.intent.extra.ORDER_ID"));
    assertEquals("LARGE", request.getStringExtra("clover.intent.extra.REMOTE_VIEW_SIZE"));
    // Replies are matched to their view by this id.
    int viewId = request.getIntExtra("clover.intent.extra.VIEW_ID", 0);
    RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.popup_help);
    views.setTextViewText(R.id.help_text, "2 visits");
    app.sendBroadcast(new Intent("test.UPDATE").putExtra("clover.intent.extra.VIEW_ID", viewId)
        .putExtra("clover.intent.extra.REMOTE_VIEWS", views));
    // An update carrying a view id that no child has is ignored; the group still has one child
    // afterwards.
    app.sendBroadcast(new Intent("test.UPDATE").putExtra("clover.intent.extra.VIEW_ID", viewId + 1000)
        .putExtra("clover.intent.extra.REMOTE_VIEWS", views));
    // The broadcasts are delivered through the main looper, so it is idled before unregistering.
    shadowOf(Looper.getMainLooper()).idle();
    group.unregisterForUpdates();

    assertEquals(1, group.getChildCount());
    // The child created under the requested view id holds the applied RemoteViews content.
    TextView shown = (TextView) group.findViewById(viewId).findViewById(R.id.help_text);
    assertNotNull(shown);
    assertEquals("2 visits", shown.getText().toString());
  }

  @Test
  public void spinFlipperReportsOnlyRealFlips() {
    SpinFlipper flipper = new SpinFlipper(app);
    for (int i = 0; i < 3; i++) {
      flipper.addView(new View(app));
    }
    final List<Integer> flips = new ArrayList<Integer>();
    flipper.setOnFlipped(new SpinFlipper.OnFlipped() {
      @Override public void onFlipped(int child) { flips.add(child); }
    });
    // These four calls produce only two reports, so not every show call reports a flip; the child
    // index each call selects is set by SpinFlipper's own constants.
    flipper.showSpinner();
    flipper.showContent();
    flipper.showContent();
    flipper.showBlank();
    assertEquals("[1, 2]", flips.toString());
    assertEquals(SpinFlipper.FLIPPER_BLANK, flipper.getDisplayedChild());
  }
}
