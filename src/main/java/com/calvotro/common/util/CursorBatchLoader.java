package com.calvotro.common.util;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.util.Pair;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Small helper for combining multiple cursors with the same loader lifecycle.
 *
 * <p/>Additionally, all cursors will have content change observers registered.
 * A second, optional, set of Uris can be chosen to be watched. If any of this
 * uri's change, the cursors will be refreshed.
 */
public class CursorBatchLoader extends AsyncTaskLoader<List<Cursor>> {
  /**
   * One observer is registered on every cursor, so a change in any one of them reloads the whole
   * batch.
   */
  final Loader<List<Cursor>>.ForceLoadContentObserver mObserver;
  final List<Pair<QueryPlan, QueryCallbacks>> mQueryPlansAndCallbacks;
  List<Cursor> mCursors;
  Uri[] mAdditionalUris;
  ContentObserver mAdditionalObserver;
  CancellationSignal mCancellationSignal;

  public interface QueryCallbacks {
    QueryPlan onCreateQueryPlan();

    /**
     * Called with some cursor.
     */
    void onLoaded(CursorBatchLoader loader, Cursor data);

    void onReset(CursorBatchLoader loader);

    /**
     * Called with the resulting cursor on the background thread.
     * May do things like getCount() to block until the cursor had been
     * fully loaded, or wrap and return a wrapped cursor.
     *
     * the returned cursor will have a content observer registered.
     */
    Cursor backgroundProcessCursor(Cursor c);
  }

  public static final class QueryPlan {
    final Uri mUri;
    final String[] mProjection;
    final String mSelection;
    final String[] mSelectionArgs;
    final String mSortOrder;

    public QueryPlan(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      mUri = uri;
      mProjection = projection;
      mSelection = selection;
      mSelectionArgs = selectionArgs;
      mSortOrder = sortOrder;
    }
  }

  /**
   * Needs at least one callback. Each plan is created once here and kept for the loader's
   * lifetime. Callback order sets the order of the result list.
   */
  public CursorBatchLoader(Context context, QueryCallbacks... queryCallbacksList) {
    super(context);
    if (queryCallbacksList == null || queryCallbacksList.length == 0) {
      throw new IllegalArgumentException();
    }

    mObserver = new ForceLoadContentObserver();

    mQueryPlansAndCallbacks = new ArrayList<>();
    for (QueryCallbacks queryCallbacks : queryCallbacksList) {
      mQueryPlansAndCallbacks.add(new Pair<>(queryCallbacks.onCreateQueryPlan(), queryCallbacks));
    }
  }

  /* (non-Javadoc)
   * @see android.content.AsyncTaskLoader#loadInBackground()
   */
  @Override
  public List<Cursor> loadInBackground() {
    // Poor man's Future<List<Cursor>>.  Plus a lock.
    List<Cursor> results = new ArrayList<>();
    // The canceled check and the creation of the signal share the lock with
    // cancelLoadInBackground. A cancel therefore either stops the load before it starts or reaches
    // the signal.
    synchronized (this) {
      if (isLoadInBackgroundCanceled()) {
        throw new OperationCanceledException();
      }
      mCancellationSignal = new CancellationSignal();
    }
    try {
      for (Pair<QueryPlan, QueryCallbacks> pair : mQueryPlansAndCallbacks) {
        QueryPlan plan = pair.first;
        QueryCallbacks queryCallbacks = pair.second;
        Cursor cursor = getContext().getContentResolver().query(plan.mUri, plan.mProjection, plan.mSelection, plan.mSelectionArgs, plan.mSortOrder, mCancellationSignal);
        // A null cursor is still added, so index i keeps matching callback i in deliverResult and
        // onReset.
        if (cursor != null) {
          cursor = queryCallbacks.backgroundProcessCursor(cursor);
          @SuppressWarnings("unused")
          int count = cursor.getCount(); // Ensure it's loaded
          // The observer goes on the cursor returned by backgroundProcessCursor, which may be a
          // wrapper.
          registerContentObserver(cursor, mObserver);
        }
        results.add(cursor);
      }
      return Collections.unmodifiableList(results);
    } catch (RuntimeException ex) {
      closeCursors(results);
      throw ex;
    } finally {
      synchronized (this) {
        mCancellationSignal = null;
      }
    }
  }

  /* (non-Javadoc)
   * @see android.content.AsyncTaskLoader#cancelLoadInBackground()
   */
  @Override
  public void cancelLoadInBackground() {
    super.cancelLoadInBackground();

    synchronized (this) {
      if (mCancellationSignal != null) {
        mCancellationSignal.cancel();
      }
    }
  }

  void registerContentObserver(Cursor cursor, ContentObserver mObserver) {
    cursor.registerContentObserver(mObserver);
  }

  /**
   * May be called only once. The URIs are watched only from a start with no cursors held, so
   * calling this after the first load has no effect until a reset.
   */
  public void registerAdditionalUris(Uri... uris) {
    if (uris == null || uris.length == 0) {
      throw new IllegalArgumentException();
    }
    if (mAdditionalObserver != null) {
      throw new UnsupportedOperationException("Cannot register additional uris more than once");
    }

    mAdditionalObserver = new ForceLoadContentObserver();
    mAdditionalUris = uris;
  }

  @Override
  public void deliverResult(List<Cursor> cursors) {
    // A result that arrives after reset is closed, not kept.
    if (isReset()) {
      // The loader has been reset; ignore the result and invalidate the data.
      closeCursors(cursors);
      return;
    }

    List<Cursor> oldCursors = mCursors;
    mCursors = cursors;
    // Each callback gets its cursor before the listener does, cursor i to callback i.
    if (isStarted()) {
      int count = mCursors.size();
      for (int i = 0; i < count; i++) {
        mQueryPlansAndCallbacks.get(i).second.onLoaded(this, mCursors.get(i));
      }
      super.deliverResult(cursors);
    }

    // Old cursors are closed only after the new ones are handed out. A list redelivered from
    // onStartLoading is the same list and stays open.
    if (oldCursors != null && oldCursors != cursors) {
      closeCursors(oldCursors);
    }
  }

  /* (non-Javadoc)
   * @see android.content.Loader#onStartLoading()
   */
  @Override
  protected void onStartLoading() {
    if (mCursors != null) {
      deliverResult(mCursors);
    }

    // With no cursors held (first start or after reset), this registers the extra URI observer and
    // loads. Otherwise it reloads only if content changed while stopped.
    if (takeContentChanged() || mCursors == null) {
      if (mAdditionalUris != null && mCursors == null) {
        for (Uri uri : mAdditionalUris) {
          getContext().getContentResolver().registerContentObserver(uri, true, mAdditionalObserver);
        }
      }
      forceLoad();
    }
    // else, we will eventually get a forceLoad callback if mAdditional Uri's change, so no need to do anything more here.
  }

  /* (non-Javadoc)
   * @see android.content.Loader#onStopLoading()
   */
  @Override
  protected void onStopLoading() {
    cancelLoad();
  }

  /* (non-Javadoc)
   * @see android.content.AsyncTaskLoader#onCanceled(java.lang.Object)
   */
  @Override
  public void onCanceled(List<Cursor> data) {
    closeCursors(data);
  }

  private static void closeCursors(List<Cursor> cursors) {
    if (cursors != null) {
      for (Cursor cursor : cursors) {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see android.content.AsyncTaskLoader#onReset()
   */
  @Override
  protected void onReset() {
    super.onReset();
    if (mCursors != null) {
      int count = mCursors.size();
      for (int i = 0; i < count; i++) {
        mQueryPlansAndCallbacks.get(i).second.onReset(this);
      }
    }

    // Ensure the loader is stopped
    onStopLoading();

    // The observer is registered again on the next start, because the cursors are cleared below.
    if (mAdditionalObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(mAdditionalObserver);
    }

    closeCursors(mCursors);
    mCursors = null;
  }

  @Override
  public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    int index = 0;
    for (Pair<QueryPlan, QueryCallbacks> pair : mQueryPlansAndCallbacks) {
      QueryPlan plan = pair.first;

      writer.print(prefix);
      writer.print("mUri=");
      writer.println(plan.mUri);

      writer.print(prefix);
      writer.print("mProjection=");
      writer.println(Arrays.toString(plan.mProjection));

      writer.print(prefix);
      writer.print("mSelection=");
      writer.println(plan.mSelection);

      writer.print(prefix);
      writer.print("mSelectionArgs=");
      writer.println(Arrays.toString(plan.mSelectionArgs));

      writer.print(prefix);
      writer.print("mSortOrder=");
      writer.println(plan.mSortOrder);

      writer.print(prefix);
      writer.print("mCursor=");
      writer.println(mCursors != null ? mCursors.get(index++) : null);
      writer.print(prefix);
    }
  }
}
