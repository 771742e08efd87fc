/*
 * Collects RemoteViews from every broadcast receiver that answers a request action and stacks them
 * top to bottom inside this vertical layout. sendRemoteViewsRequest clears the current panels,
 * gives each matching receiver a fresh view id, records it in mActiveViewIds and sends that
 * receiver a request with the id, the size and the caller's extras. Replies come back through
 * mRemoteViewUpdateReceiver on the update action and are drawn only for ids still in the active
 * set. init must run before registerForUpdates or sendRemoteViewsRequest, because both use the
 * action, filter and size it stores. A parent ScrollView is shown when a panel arrives and hidden
 * when the group is cleared.
 */
package com.calvotro.common.views;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import com.calvotro.common.analytics.ALog;
import com.calvotro.sdk.v1.Intents;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class RemoteViewsGroup extends LinearLayout {
    private static final String TAG = RemoteViewsGroup.class.getSimpleName();

    /**
     * Shared by all instances and starts at 1, so generateViewId never returns 0, the value
     * onReceive falls back to when a reply carries no id.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Container that panels are added to and cleared from; it is this layout and is never
     * reassigned here.
     */
    private LinearLayout mRemoteGroup = this;

    /**
     * Makes registerForUpdates act only once until unregisterForUpdates clears it.
     */
    private boolean mRemoteViewsRegistered = false;

    /**
     * Ids handed out by the latest request; a reply whose id is not here, from an earlier request
     * or with no id at all, is ignored.
     */
    private HashSet<Integer> mActiveViewIds = new HashSet<Integer>();

    private String mRequestAction;

    private IntentFilter mUpdateFilter;

    private Intents.RemoteViewSize mSize;

    public RemoteViewsGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RemoteViewsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RemoteViewsGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Stores the settings the later calls depend on; call it before registering or requesting.
     */
    public void init(String requestAction, String updateAction, Intents.RemoteViewSize size) {
        mRequestAction = requestAction;
        mUpdateFilter = new IntentFilter(updateAction);
        mSize = size;
    }

    private BroadcastReceiver mRemoteViewUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A missing id gives 0, which is never in mActiveViewIds, so updateRemoteViews drops
            // such a reply.
            int id = intent.getIntExtra("clover.intent.extra.VIEW_ID", 0);
            RemoteViews rvs = intent.getParcelableExtra("clover.intent.extra.REMOTE_VIEWS");
            if (rvs == null) {
                ALog.w(this, "Intent is missing RemoteViews extra: %s", "clover.intent.extra.REMOTE_VIEWS");
            } else {
                updateRemoteViews(rvs, id);
            }
        }
    };

    /**
     * The first reply for an id builds a FrameLayout 160dp tall with that id, tags it with the
     * sender's package and appends it at the bottom. A later reply with the same id replaces the
     * frame's content only when it comes from the same package.
     */
    private void updateRemoteViews(RemoteViews rvs, int id) {
        if (mActiveViewIds.contains(id)) {
            ViewParent parent = getParent();
            if (parent instanceof ScrollView) {
                ((ScrollView) parent).setVisibility(View.VISIBLE);
            }
            // Inflated against mRemoteGroup so the result gets layout params suited to this
            // parent, both for a new frame and for an existing one.
            View view = rvs.apply(getContext(), mRemoteGroup);
            FrameLayout layout = (FrameLayout) mRemoteGroup.findViewById(id);
            if (layout == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipsToPixels(160));
                layout = new FrameLayout(getContext());
                layout.setLayoutParams(params);
                layout.addView(view);
                layout.setId(id);
                layout.setTag(rvs.getPackage());
                // Gives the current last panel top gravity and an 8dp bottom margin so stacked
                // panels are spaced apart; with two panels only the first gets the gap. With no
                // children, getChildAt(-1) returns null and this step is skipped.
                View oldChild = mRemoteGroup.getChildAt(getChildCount() - 1);
                if (oldChild != null) {
                    LinearLayout.LayoutParams oldParams = ((LinearLayout.LayoutParams) oldChild.getLayoutParams());
                    oldParams.gravity = Gravity.TOP;
                    oldParams.bottomMargin = dipsToPixels(8);
                    oldChild.setLayoutParams(oldParams);
                }
                mRemoteGroup.addView(layout);
            } else {
                // A reply from another package that reuses an existing id leaves the frame
                // unchanged.
                if (rvs.getPackage().equals(layout.getTag())) {
                    layout.removeAllViews();
                    layout.addView(view);
                }
            }
        }
    }

    /**
     * Clearing the id set here means replies to any earlier request are dropped from now on.
     */
    private void clearRemoteViews() {
        ViewParent parent = getParent();
        if (parent instanceof ScrollView) {
            ((ScrollView) parent).setVisibility(View.GONE);
        }
        mActiveViewIds.clear();
        mRemoteGroup.removeAllViews();
    }

    /**
     * The cast truncates; for example 160dp at density 1.5 gives 240 pixels, and 8dp at density
     * 1.3 gives 10.4, stored as 10.
     */
    private int dipsToPixels(float f) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources().getDisplayMetrics());
    }

    /**
     * The receiver is registered before the request goes out so that replies sent right away are
     * caught. While already registered, the call does nothing, so a different orderId sends no new
     * request.
     */
    public void registerForUpdates(String orderId) {
        if (!mRemoteViewsRegistered) {
            getContext().registerReceiver(mRemoteViewUpdateReceiver, mUpdateFilter);
            // register the receiver
            Bundle requestBundle = new Bundle();
            requestBundle.putString("clover.intent.extra.ORDER_ID", orderId);
            sendRemoteViewsRequest(requestBundle);

            mRemoteViewsRegistered = true;
        }
    }

    public void unregisterForUpdates() {
        // unregister the receiver
        try {

            // The flag is cleared before unregistering, so a later registerForUpdates works even
            // if unregisterReceiver throws because nothing was registered.
            mRemoteViewsRegistered = false;
            getContext().unregisterReceiver(mRemoteViewUpdateReceiver);
        } catch (Exception e) {
            // we don't care
        }
    }

    /**
     * Each call wipes all panels and writes the size into the caller's own bundle. Every receiver
     * gets its own id, so its replies land in its own frame.
     */
    public void sendRemoteViewsRequest(Bundle extras) {
        clearRemoteViews();
        extras.putString("clover.intent.extra.REMOTE_VIEW_SIZE", mSize.name());
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(new Intent(mRequestAction), 0);
        for (ResolveInfo info : infos) {
            // Receivers without activityInfo are skipped and get no id.
            if (info.activityInfo != null) {
                ComponentName component = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                int viewId = generateViewId();
                // The explicit component sends the broadcast only to this receiver, with its own
                // id.
                Intent intent = new Intent(mRequestAction).putExtra("clover.intent.extra.VIEW_ID", viewId).putExtras(extras).setComponent(component);
                mActiveViewIds.add(viewId);
                getContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Generate a value suitable for use in {@link #setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread moves the counter between get and set, retry
        // with the new value. For example, at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
