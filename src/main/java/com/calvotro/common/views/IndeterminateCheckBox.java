/*
 * A three-state check box drawn as an image, holding checked, unchecked or indeterminate in the
 * state field. Every change goes through setState, which checks the value, swaps the background
 * drawable and calls the listener only when the state really differs. A click runs toggle before
 * the normal click handling.
 */
package com.calvotro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.calvotro.common.R;

public class IndeterminateCheckBox extends ImageView implements Checkable {

	private StateChangeListener listener;
	
	/**
	 * The numbers carry no order. setState throws for any int other than these three.
	 */
	public static final int STATE_INDETERMINATE = 0, STATE_CHECKED = 1, STATE_UNCHECKED = -1;
	
	private int state = STATE_UNCHECKED;
	
	private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
	
	
	public IndeterminateCheckBox(Context context) {
		this(context, null);
	}
	
	public IndeterminateCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public IndeterminateCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		state = STATE_UNCHECKED;
		refreshDrawableInternal();
		
	}

	@Override
	public boolean performClick(){
	    toggle();
	    return super.performClick();
	}
	
	   @Override
	    public int[] onCreateDrawableState(int extraSpace) {
	        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	        if (isChecked()) {
	            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	        }
	        return drawableState;
	    }

	
	public void setState(int state){
		if(this.state != state){
			if (state != STATE_CHECKED && state != STATE_UNCHECKED && state != STATE_INDETERMINATE){
				throw new IllegalArgumentException("unsupported state");
			}
			this.state = state;
			refreshDrawableInternal();
			if(listener != null){
				listener.onStateChanged(this.state);
			}
		}
	}

	
	private void refreshDrawableInternal(){
		// the indeterminate state has its own background; checked/unchecked use the drawable state
		if(state == STATE_INDETERMINATE){
			setBackground(getContext().getResources().getDrawable(R.drawable.btn_check_indeterminate));
		}else{
			setBackground(getContext().getResources().getDrawable(R.drawable.btn_check_holo_light));
		}
		// Rebuilds the drawable state so the new background picks up the checked flag from
		// onCreateDrawableState.
		refreshDrawableState();
	}
	
	public void setListener(StateChangeListener listener){
		this.listener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		setState(checked?STATE_CHECKED:STATE_UNCHECKED);
	}


	@Override
	public boolean isChecked() {
		return state == STATE_CHECKED;
	}


	@Override
	public void toggle() {
		// Indeterminate becomes checked, checked becomes unchecked, and unchecked becomes checked.
		// The indeterminate state is reached only through setState.
		if (isIndeterminate()){
			setState(STATE_CHECKED);
		}else{
			setState(isChecked()?STATE_UNCHECKED:STATE_CHECKED);
		}
		
	}
	
	public boolean isIndeterminate(){
		return state == STATE_INDETERMINATE;
	}
	
	public int getState(){
		return state;
	}
	
	public static interface StateChangeListener{
		public void onStateChanged(int state);
	}


}
