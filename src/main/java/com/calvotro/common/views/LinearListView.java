/*
 * Shows every item of a ListAdapter as a child of a LinearLayout, with no scrolling and no view
 * reuse. build clears all children and asks the adapter for a fresh view per position. It puts a
 * one-pixel gray divider between items, or the empty view when there are none. The DataSetObserver
 * reruns build on every change or invalidation. Item clicks reach the OnItemClickListener with a
 * null parent.
 */
package com.calvotro.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.calvotro.common.R;

public class LinearListView extends LinearLayout {

  protected ListAdapter            adapter           = null;
  protected View                   emptyView         = null;
  protected AdapterView.OnItemClickListener onItemClickListener = null;
  protected boolean                showDividers = true;

  public LinearListView(Context context) {
    super(context);
  }

  public LinearListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LinearListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Kept in a field so the same observer instance can be unregistered from the old adapter in
   * setAdapter.
   */
  private final DataSetObserver observer = new DataSetObserver() {

    @Override
    public void onChanged() {
      build();
    }

    @Override
    public void onInvalidated() {
      build();
    }

  };
  
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    this.onItemClickListener = listener;
  }

  public void setAdapter(ListAdapter adapter) {
    // Unregistering first stops a replaced adapter from rebuilding this view when its data
    // changes.
    if(this.adapter != null) {
      this.adapter.unregisterDataSetObserver(observer);
    }
    
    this.adapter = adapter;
    
    removeAllViews();
    // The first build runs at once, so content appears even if the adapter never reports a change.
    // A null adapter leaves only the empty view, if one is set.
    build();
    
    if(adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
  }
  
  public void setEmptyView(View v) {
    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The view is only stored here and appears on the next build.
    this.emptyView = v;
  }
  
  /**
   * Set to true if you want to show dividers between items.  Defaults to true;
   * @param showDividers
   */
  public void setShowDividers(boolean showDividers) {
      this.showDividers = showDividers;
  }
  
  protected void build() {
    removeAllViews();
    
    if (adapter != null && adapter.getCount() != 0) {
      
      int count = adapter.getCount(); //call once instead of for every item in the loop
      for(int i = 0; i < count; i++) {
        final int position = i;
        // No convertView is passed, so every build gets new item views from the adapter.
        final View v = adapter.getView(i, null, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Disabled positions get no click listener. Enabled ones check isEnabled again at click
        // time, since the adapter may change after build.
        if (adapter.isEnabled(position)) {
            v.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                if (LinearListView.this.adapter.isEnabled(position)
                    && LinearListView.this.onItemClickListener != null) {
                  LinearListView.this.onItemClickListener.onItemClick(null, v, position, LinearListView.this.adapter.getItemId(position));
                }
              }
            });
            
            
        }
        addView(v);
        // With 3 items, dividers follow items 0 and 1 only, giving five children.
        if(showDividers && i < count - 1){//no need to show dividers if we're at the end
            //Add a divider view between items.
            View divider = new View(getContext());
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(getResources().getColor(R.color.gray));
            addView(divider);
        }
      }
      
    } else if(emptyView != null) {
      addView(emptyView);
    }

    requestLayout();
  }
  
  
  /**
   * Forces the rebuild of the entire list.  Does not reuse views.
   */
  public void invalidateViews(){
    build();
  }
}
