package com.calvotro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.calvotro.common.R;

/**
 * LinearListView that hands existing children back to the adapter as convertViews. Dividers are
 * tagged so they can be told apart and discarded.
 */
public class RecyclableLinearListView extends LinearListView {
    private final static String DIVIDER_TAG = "divider";
    
    public RecyclableLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclableLinearListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclableLinearListView(Context context) {
        super(context);
    }

    @Override
    protected void build() {
        if (adapter != null && adapter.getCount() != 0) {
            // The empty view of an earlier build is no item view, so it is never handed to the adapter.
            removeView(emptyView);
            //first set all child views to gone.  They will be set to VISIBLE as they get reattached.
            for(int i = 0, j = getChildCount(); i < j; i++){
                getChildAt(i).setVisibility(View.GONE);
            }
            
            int count = adapter.getCount(); // call once instead of for every item in the loop
            // j counts old children still at the front. New views are appended at the end, so
            // index 0 is an old child while j is above 0.
            for (int i = 0, j = getChildCount(); i < count; i++) {
                final int position = i;
                
                // get view recycled or remove and return available non-divider view
                View recyclableView = null;
                // Dividers are dropped and the first non-divider is reused. Once j reaches 0,
                // getView receives null.
                while(j > 0 && recyclableView == null){
                    if(DIVIDER_TAG.equals(getChildAt(0).getTag())){
                        // remove dividers as they will be added back as necessary
                        removeViewAt(0);
                    }else{
                        //get an available non-divider view and remove it from the layout
                        recyclableView = getChildAt(0);
                        recyclableView.setVisibility(View.VISIBLE);
                        removeViewAt(0);
                    }
                    //decrement j to reflect a child view having been removed from the layout.
                    j--;
                }

                
                
                final View v = adapter.getView(i, recyclableView, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The listener is set on every item. Enabled state is checked only at click time.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (RecyclableLinearListView.this.adapter.isEnabled(position)
                                && RecyclableLinearListView.this.onItemClickListener != null) {
                            RecyclableLinearListView.this.onItemClickListener.onItemClick(null, v, position, RecyclableLinearListView.this.adapter.getItemId(position));
                        }
                    }
                });
                addView(v);
                if(showDividers && i < count - 1){//no need to show dividers if we're at the end
                    //Add a divider view between items.
                    View divider = new View(getContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundColor(getResources().getColor(R.color.gray));
                    // This tag is how the next build recognises dividers.
                    divider.setTag(DIVIDER_TAG);
                    addView(divider);
                }
            }
        } else {
            //adapter is invalid or empty, clear all the views
            removeAllViews();
            
            if (emptyView != null) {
                addView(emptyView);
            }
        }

        requestLayout();
    }

    


    public ListAdapter getAdapter() {
        return adapter;
    }
}
