/*
 * A loyalty summary panel that fills itself from one GlobalCustomerStats object, entered through
 * displayFromGlobalCustomerStats. It shows perks available when that count is known, then either
 * lifetime points or redeemed perks, then either the tier block or the feedback block, with tier
 * taking priority. Each display helper sets its own layout's visibility and text. The tier path
 * also tints the badge and animates a progress ring through animateTierRing. Null fields in the
 * stats mean unknown and generally hide the related block.
 */
package com.calvotro.customers.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.common.appcompat.ScreenUtils;
import com.calvotro.customers.R;
import com.calvotro.customers.globalcustomer.GlobalCustomerStats;

import java.util.Locale;

public class PerkaModule extends LinearLayout {

  private static final int RING_ANIMATION_DURATION = 2000;
  /**
   * Applied to both the ring maximum and the animated value, giving 100 progress steps per visit
   * instead of one.
   */
  private static final int SMOOTH_ANIMATION_MULTIPLIER = 100;

  @BindView(R.id.perksAvailableLayout)
  View perksAvailableLayout;
  @BindView(R.id.perksAvailable)
  TextView perksAvailable;
  @BindView(R.id.perksAvailableText)
  TextView perksAvailableText;
  @BindView(R.id.lifetimePointsLayout)
  View lifetimePointsLayout;
  @BindView(R.id.lifetimePoints)
  TextView lifetimePoints;
  @BindView(R.id.points)
  TextView points;
  @BindView(R.id.perksRedeemedLayout)
  View perksRedeemedLayout;
  @BindView(R.id.perksRedeemed)
  TextView perksRedeemed;
  @BindView(R.id.perksRedeemedText)
  TextView perksRedeemedText;
  @BindView(R.id.feedbackLayout)
  View feedbackLayout;
  @BindView(R.id.feedbackMood)
  ImageView feedbackMood;
  @BindView(R.id.feedbackTimestamp)
  TextView feedbackTimestamp;
  @BindView(R.id.tierLayout)
  View tierLayout;
  @BindView(R.id.tier)
  ImageView tier;
  @BindView(R.id.tierProgress)
  ProgressBar tierProgress;
  @BindView(R.id.tierPrimaryInformation)
  TextView tierPrimaryInformation;
  @BindView(R.id.tierSecondaryInformation)
  TextView tierSecondaryInformation;

  public PerkaModule(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.profile_perka_information, this);
    ButterKnife.bind(this);
  }

  /**
   * Returns whatever ScreenUtils.isLargeActionBar reports for this context. It is used only to
   * decide whether an empty tier area keeps its space.
   */
  private boolean isLandscape() {
    return ScreenUtils.isLargeActionBar(getContext());
  }

  public void displayFromGlobalCustomerStats(@NonNull GlobalCustomerStats globalCustomerStats) {
    displayPerksAvailable(globalCustomerStats);

    // Lifetime points and redeemed perks share one slot. A positive points count shows points,
    // while a null or zero count shows redeemed perks.
    final boolean hasLifetimePoints = hasLifetimePoints(globalCustomerStats);
    if (hasLifetimePoints) {
      lifetimePointsLayout.setVisibility(View.VISIBLE);
      perksRedeemedLayout.setVisibility(View.GONE);

      displayLifetimePoints(globalCustomerStats);
    } else {
      lifetimePointsLayout.setVisibility(View.GONE);
      perksRedeemedLayout.setVisibility(View.VISIBLE);

      displayRedeemedPerks(globalCustomerStats);
    }

    final boolean hasFeedback = hasFeedback(globalCustomerStats);
    final boolean hasTier = hasTierInformation(globalCustomerStats);
    // Feedback is drawn only when there is no tier. When there is a tier, the feedback layout is
    // hidden just below.
    if (hasFeedback && !hasTier) {
      displayFeedback(globalCustomerStats);
    }

    if (hasTier) {
      feedbackLayout.setVisibility(View.GONE);
      tierLayout.setVisibility(View.VISIBLE);
      displayTier(globalCustomerStats);
    } else {
      // Without tier data the tier layout is hidden here, and the case where both are missing may
      // switch it to INVISIBLE.
      tierLayout.setVisibility(View.GONE);
    }

    if (!hasFeedback && !hasTier) {
      // Only hide feedback if both are false, otherwise it has been handled
      // earlier
      feedbackLayout.setVisibility(View.GONE);

      // Keep the tier space (INVISIBLE) in landscape, otherwise make it GONE.
      tierLayout.setVisibility(isLandscape() ? View.INVISIBLE : View.GONE);
    }
  }

  private boolean hasLifetimePoints(GlobalCustomerStats globalCustomerStats) {
    // Zero counts as no lifetime points, so a customer with zero points sees the redeemed-perks
    // block.
    return globalCustomerStats.lifetimePointsCount != null
        && globalCustomerStats.lifetimePointsCount > 0;
  }

  private boolean hasFeedback(GlobalCustomerStats globalCustomerStats) {
    return globalCustomerStats.lastFeedbackMood != null;
  }

  private boolean hasTierInformation(GlobalCustomerStats globalCustomerStats) {
    // The tier block needs a level, points and visits, plus at least one of the reached date or
    // either visit threshold.
    return globalCustomerStats.currentTierLevel != null
        && globalCustomerStats.lifetimePointsCount != null && globalCustomerStats.visitCount != null
        && (globalCustomerStats.currentTierReachedAt != null
            || globalCustomerStats.nextTierMinVisitCount != null
            || globalCustomerStats.currentTierMinVisitCount != null);
  }

  private void displayPerksAvailable(GlobalCustomerStats globalCustomerStats) {
    // Handle perks available
    Integer perksAvailableCount = globalCustomerStats.perksAvailableCount;
    if (perksAvailableCount == null) {
      perksAvailableLayout.setVisibility(View.GONE);
    } else {
      perksAvailableLayout.setVisibility(VISIBLE);

      // Formatting with the default locale renders the count in that locale's digits.
      perksAvailable.setText(
          String.format(Locale.getDefault(), "%d", perksAvailableCount));
      // Exactly 1 picks the singular string, while 0 and every other count use the plural;
      // lifetime points and redeemed perks follow the same rule.
      perksAvailableText.setText(
          perksAvailableCount == 1 ? R.string.perk : R.string.perks);
    }
  }

  private void displayLifetimePoints(GlobalCustomerStats globalCustomerStats) {
    Integer lifetimePointsCount = globalCustomerStats.lifetimePointsCount;
    if (lifetimePointsCount == null) {
      lifetimePointsLayout.setVisibility(View.GONE);
    } else {
      lifetimePointsLayout.setVisibility(View.VISIBLE);

      lifetimePoints.setText(
          String.format(Locale.getDefault(), "%d", lifetimePointsCount));
      points.setText(
          lifetimePointsCount == 1 ? R.string.point : R.string.points);
    }
  }

  private void displayRedeemedPerks(GlobalCustomerStats globalCustomerStats) {
    Integer redeemedPerks = globalCustomerStats.perksRedeemedCount;
    // An unknown redeemed count hides the block, even though the caller has just made it visible.
    if (redeemedPerks == null) {
      perksRedeemedLayout.setVisibility(View.GONE);
    } else {
      perksRedeemedLayout.setVisibility(View.VISIBLE);

      perksRedeemed.setText(String.format(Locale.getDefault(), "%d", redeemedPerks));
      perksRedeemedText.setText(redeemedPerks == 1 ? R.string.perk : R.string.perks);
    }
  }

  private void displayFeedback(GlobalCustomerStats globalCustomerStats) {
    // Handle customer feedback
    if (globalCustomerStats.lastFeedbackMood == null) {
      feedbackLayout.setVisibility(View.GONE);
    } else {
      feedbackLayout.setVisibility(VISIBLE);

      // Only NEUTRAL, GOOD and BAD are matched. Any other mood leaves the icon's earlier
      // visibility and image as they were.
      if ("NEUTRAL".equals(globalCustomerStats.lastFeedbackMood)) {
        feedbackMood.setVisibility(GONE);
      } else if ("GOOD".equals(globalCustomerStats.lastFeedbackMood)) {
        feedbackMood.setVisibility(VISIBLE);
        feedbackMood.setImageResource(R.drawable.heart_full_filled);
      } else if ("BAD".equals(globalCustomerStats.lastFeedbackMood)) {
        feedbackMood.setVisibility(VISIBLE);
        feedbackMood.setImageResource(R.drawable.heart_broken_filled);
      }

      if (globalCustomerStats.lastFeedbackAt != null) {
        // lastFeedbackAt is passed to DateFormat as milliseconds since the epoch and shown as
        // month, day and 12-hour time.
        final CharSequence formattedFeedbackDate =
            DateFormat.format("MMM dd h:mm a", globalCustomerStats.lastFeedbackAt.longValue());
        feedbackTimestamp.setText(formattedFeedbackDate);
      } else {
        feedbackTimestamp.setText("");
      }
    }
  }

  private void displayTier(GlobalCustomerStats globalCustomerStats) {
    Integer nextTierMinVisitCount = globalCustomerStats.nextTierMinVisitCount;
    Integer currentTierMinVisitCount = globalCustomerStats.currentTierMinVisitCount;
    Long tierReachedAt = globalCustomerStats.currentTierReachedAt;
    Integer tierLevel = globalCustomerStats.currentTierLevel;
    Integer visitCount = globalCustomerStats.visitCount;

    // Level 0 is shown as regular and level 1 or more as VIP. A negative level sets neither the
    // icon nor the colour.
    if (tierLevel != null && tierLevel == 0) {
      // Regular
      displayRegularTier(nextTierMinVisitCount, tierReachedAt);
    }

    if (tierLevel != null && tierLevel >= 1) {
      // VIP or higher
      displayVipTier(nextTierMinVisitCount, tierReachedAt);
    }

    // No tier visit counts known: fill the ring
    if (nextTierMinVisitCount == null && currentTierMinVisitCount == null) {
      // The three ring branches below exclude one another, and because hasTierInformation already
      // required visitCount, exactly one of them starts an animation. In this one the max becomes
      // 10000 and the value runs from 0 to 10000, so the ring ends full.
      animateTierRing(100, 100);
    }

    // No next tier: fill the ring up to the current tier
    if (nextTierMinVisitCount == null && currentTierMinVisitCount != null) {
      // Here from equals to, so the ring also ends full. For example, a current threshold of 5
      // gives a max of 500 and a run from 0 to 500.
      animateTierRing(currentTierMinVisitCount, currentTierMinVisitCount);
    }

    // A next tier exists: show the visits still needed
    if (nextTierMinVisitCount != null && visitCount != null) {
      // With 3 visits and a next threshold of 5, visitsNeeded is 2 and the plural string is used.
      // The ring then fills to 300 of 500, which is 60 percent.
      int visitsNeeded = nextTierMinVisitCount - visitCount;
      tierPrimaryInformation.setText(getContext().getString(
          visitsNeeded == 1 ? R.string.visit_needed :
              R.string.visits_needed, visitsNeeded));
      // Animate ring of current progress to next tier
      animateTierRing(visitCount, nextTierMinVisitCount);
    }
  }

  private void displayRegularTier(Integer nextTierMinVisitCount, Long tierReachedAt) {
    tier.setImageResource(R.drawable.tier_regular_r);

    // The same colour tints both the badge background and the progress ring.
    int color = getResources().getColor(R.color.regular_tier);

    tier.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    tierProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    // With neither a next threshold nor a reached date, only the badge and colour are set, and the
    // text views keep whatever they held before.
    if (nextTierMinVisitCount == null && tierReachedAt == null) {
      return;
    }

    if (nextTierMinVisitCount == null) {
      // No next tier: display when the customer became regular.
      tierPrimaryInformation.setText(R.string.regular_since);

      // Reached only when tierReachedAt is non-null, because the case where both are null has
      // already returned above.
      tierSecondaryInformation.setText(
          DateFormat.format("MMM dd yyyy", tierReachedAt.longValue()));
    } else {
      // When a next tier is known, only the secondary line is set here. displayTier fills the
      // primary line with the visits still needed.
      tierSecondaryInformation.setText(R.string.become_regular);
    }
  }

  private void displayVipTier(Integer nextTierMinVisitCount, Long tierReachedAt) {
    tier.setImageResource(R.drawable.tier_vip_v);

    int color = getResources().getColor(R.color.vip_tier);
    tier.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    tierProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    if (nextTierMinVisitCount == null && tierReachedAt == null) {
      return;
    }

    if (nextTierMinVisitCount == null) {
      // No next tier: display when the customer became VIP.
      tierPrimaryInformation.setText(R.string.vip_since);

      tierSecondaryInformation.setText(
          DateFormat.format("MMM dd yyyy", tierReachedAt.longValue()));
    } else {
      tierSecondaryInformation.setText(R.string.become_vip);
    }
  }

  /**
   * from is the filled amount and to is the full scale, both counted in visits. The ring always
   * starts at 0 and eases in and out over RING_ANIMATION_DURATION milliseconds.
   */
  private void animateTierRing(int from, int to) {
    // Values are scaled up so the ring progresses smoothly.
    tierProgress.setMax(to * SMOOTH_ANIMATION_MULTIPLIER);

    ValueAnimator numberAnimator = new ValueAnimator();
    numberAnimator.setDuration(RING_ANIMATION_DURATION);
    numberAnimator.setIntValues(0, from * SMOOTH_ANIMATION_MULTIPLIER);
    numberAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        tierProgress.setProgress((Integer) animation.getAnimatedValue());
      }
    });
    numberAnimator.start();
  }
}
