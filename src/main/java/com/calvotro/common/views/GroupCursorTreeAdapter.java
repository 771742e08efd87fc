package com.calvotro.common.views;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter over a GroupCursor. A group position is either a regular group with its
 * own children cursor, or an inline child (CHILD_TYPE) that is drawn with the child layout and
 * binder.
 */
public abstract class GroupCursorTreeAdapter extends BaseExpandableListAdapter{

	private final int mExpandedGroupLayout, mCollapsedGroupLayout, mChildLayout, mLastChildLayout; 
	private final LayoutInflater mInflater;
	private GroupCursor mCursor;
	private int mRowIDColumn;

	protected final Context mContext;

	public static final int CHILD_TYPE = 0;
	public static final int PARENT_TYPE = 1;
	


	public GroupCursorTreeAdapter(Context context, GroupCursor c,
	        int groupLayout, int childLayout) {
	    // One layout serves both collapsed and expanded groups, and one layout serves every child,
	    // including the last.
	    this(context, c, groupLayout, groupLayout, childLayout, childLayout);
	}

	public GroupCursorTreeAdapter(Context context, GroupCursor c,
	        int collapsedGroupLayout, int expandedGroupLayout, int childLayout) {
	    this(context, c, collapsedGroupLayout, expandedGroupLayout,
	            childLayout, childLayout);
	}
	
	public GroupCursorTreeAdapter(Context context, GroupCursor cursor,
            int collapsedGroupLayout, int expandedGroupLayout, int childLayout,
            int lastChildLayout) {
        // swapCursor also reads the "_id" column index, so a cursor without "_id" throws from the
        // constructor.
        swapCursor(cursor);
        mCollapsedGroupLayout = collapsedGroupLayout;
        mExpandedGroupLayout = expandedGroupLayout;
        mChildLayout = childLayout;
        mLastChildLayout = lastChildLayout;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    
   
	/**
	 * Returns the previous cursor, or null when the same cursor is passed again. The previous
	 * cursor is not closed here.
	 */
	public GroupCursor swapCursor(GroupCursor newCursor) {
	        if (newCursor == mCursor) {
	        	return null;
	        }
	        GroupCursor oldCursor = mCursor;
	        mCursor = newCursor;
	        if (newCursor != null) {
	            // getColumnIndexOrThrow throws IllegalArgumentException when "_id" is absent.
	            mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
	        	notifyDataSetChanged();
	        } else {
	            // With no cursor, getGroupCount returns 0 and the ID getters return 0.
	            mRowIDColumn = -1;
	        	notifyDataSetInvalidated();
	        }
	    return oldCursor;
	}
	
    public GroupCursor getCursor() {
    	return mCursor;
    }
   

   public View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
       return mInflater.inflate(isLastChild ? mLastChildLayout : mChildLayout, 
               parent, false);
   }

    /**
     * Create a new view for a group.
     *
     * @param cursor The cursor, already moved to the group, whose data should be
     * displayed by this new view.
     * @param context The context used to inflate the new view.
     * @param isExpanded Whether the group is currently expanded.
     * @param parent The hierarchy this view will belong to.
     * @return A new, unbound group view.
     */
    public View newGroupView(Context context, GroupCursor cursor, boolean isExpanded, ViewGroup parent) {
        return mInflater.inflate(isExpanded ? mExpandedGroupLayout : mCollapsedGroupLayout,
                parent, false);
    }
    

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupCursor cursor = safeMoveToPosition(getCursor(), groupPosition);
		View v;
		// getGroupTypeCount returns 2, so recycled convertViews arrive per type. A child-layout
		// view is never handed to bindGroupView.
		int type = getGroupType(groupPosition);
		if (GroupCursorTreeAdapter.CHILD_TYPE == type) {
			//this is an inline child
			if (convertView == null) {
				// An inline child is always bound with isLastChild false.
				v = newChildView(mContext, cursor, false, parent);
			} else {
				v = convertView;
			}

			bindChildView(v, mContext, cursor, false);
		} else {
			// Create a new view if needed
			if (convertView == null) {
				v = newGroupView(mContext, cursor, isExpanded, parent);
			} else {
				v = convertView;
			}

			bindGroupView(v, mContext, cursor, isExpanded);
		
		}
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		GroupCursor groupCursor = getCursor();
		// The group cursor is moved first, and the children cursor is fetched only after that
		// move.
		groupCursor = safeMoveToPosition(groupCursor, groupPosition);
		Cursor childrenCursor = safeMoveToPosition(groupCursor.getChildrenCursor(), childPosition);
		View v;

		// Create a new view if needed
		if (convertView == null) {
			v = newChildView(mContext, childrenCursor, isLastChild, parent);
		} else {
			v = convertView;
		}

		bindChildView(v, mContext, childrenCursor, isLastChild);
		return v;
	}
	 
	/**
	 * Bind an existing view to the data pointed to by cursor
	 * @param view Existing view, returned earlier by newGroupView
	 * @param context Interface to application's global information
	 * @param cursor The cursor from which to get the data. The cursor is already
	 * moved to the correct position.
	 * @param isExpanded Whether the group is currently expanded.
	 */
	protected abstract void bindGroupView(View view, Context context, GroupCursor cursor, 
			boolean isExpanded);

	/**
	 * Bind an existing view to the data pointed to by cursor
	 * @param view Existing view, returned earlier by newChildView
	 * @param context Interface to application's global information
	 * @param cursor The cursor from which to get the data. The cursor is already
	 * moved to the correct position.
	 * @param isLastChild Is the item the last child of its group.
	 */
	protected abstract void bindChildView(View view, Context context, Cursor cursor, 
			boolean isLastChild);


	/**
	 * Move |cursor| to the provided |position| and ensure that the move
	 * was successful.
	 *
	 * @param cursor The cursor to move.
	 * @param position The position to move to.
	 * @throws IllegalStateException If the cursor is null.
	 * @throws CursorIndexOutOfBoundsException If the |position| does not
	 * exist.
	 * @return |cursor| if the move was successful.
	 */
	private static <T extends Cursor> T safeMoveToPosition(T cursor, int position) {
	    // Throwing here, instead of binding, stops a view from being filled from a cursor left at
	    // some other row.
	    if (cursor == null) {
	        throw new IllegalStateException("this should only be called " +
	                "when the cursor is valid");
	    }
	    if (!cursor.moveToPosition(position)) {
	        throw new CursorIndexOutOfBoundsException(position, cursor.getCount());
	    }

	    return cursor;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return GroupCursor.unwrapGroupCursor(getCursor()).getChildrenCount(groupPosition);
	}


	/**
	 * Returns either CHILD_TYPE or PARENT_TYPE
	 */
	@Override
	  public int getGroupType(int groupPosition) {
		return GroupCursor.unwrapGroupCursor(getCursor()).isChildOnlyPosition(groupPosition)?CHILD_TYPE:PARENT_TYPE;
	  }

	@Override
	  public int getGroupTypeCount() {
	    // This must equal the number of distinct getGroupType values. CHILD_TYPE 0 and PARENT_TYPE
	    // 1 stay in the range 0 to count minus 1.
	    return 2;
	  }

	@Override
	public Cursor getGroup(int groupPosition) {
		GroupCursor cursor = getCursor();
		// Returns the shared cursor itself, positioned on the group. The next call on this adapter
		// can move it.
		if (cursor == null || !cursor.moveToPosition(groupPosition)) {
			return null;
		}
		return cursor;
	}

	@Override
	public Cursor getChild(int groupPosition, int childPosition) {
		GroupCursor groupCursor = (GroupCursor)getGroup(groupPosition);
		if (groupCursor == null) {
			return null;
		}
		//an inline child (CHILD_TYPE) is represented by the group cursor itself
		boolean fromGroup = (getGroupType(groupPosition) == CHILD_TYPE);
		if (!fromGroup) {
			Cursor childrenCursor = groupCursor.getChildrenCursor();
			if (!childrenCursor.moveToPosition(childPosition)) {
				return null;
			}
			return childrenCursor;
		}
		// The childPosition is ignored for inline children.
		return groupCursor;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
		
	/**
	 * Returns true if the group ID and child IDs are stable, meaning that the contents of the
	 * group/child data do not affect the IDs.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * @return The group ID for the data pointed to by the cursor.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		GroupCursor cursor = getCursor();
		if (cursor == null || !cursor.moveToPosition(groupPosition)) {
			// A missing cursor or an out-of-range position yields ID 0.
			return 0;
		}
		return cursor.getLong(mRowIDColumn);
	}

	/**
	 * @return The child ID for the data pointed to by the cursor.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long result = 0;
		GroupCursor groupCursor = getCursor();
		if (groupCursor != null && groupCursor.moveToPosition(groupPosition)) {
			Cursor childrenCursor = groupCursor.getChildrenCursor();
			if (childrenCursor != null && childrenCursor.moveToPosition(childPosition)) {
				result = childrenCursor.getLong(childrenCursor.getColumnIndexOrThrow("_id"));
			}
		}

		return result;
	}

	/**
	 * @return The count of the number of groups represented by the group cursor.
	 */
	@Override
	public int getGroupCount() {
		GroupCursor groupCursor = getCursor();
		if (groupCursor == null) {
			return 0;
		}
		return groupCursor.getCount();
	}


}
