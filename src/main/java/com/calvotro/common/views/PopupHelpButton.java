package com.calvotro.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calvotro.common.R;

/*
 * A question mark image that, when clicked, will pop up the PopupHelp with the same ID
 * as defined in the help property.
 */

public class PopupHelpButton extends ImageView {

  /**
   * -1 means no help attribute was given.
   */
  private int popupHelpId                 = -1;
  private PopupHelp popupHelp             = null;
  private boolean selected                = false;
  
  
  public PopupHelpButton(Context context) {
    super(context);
    init(context, null);
  }
  
  public PopupHelpButton(Context context, AttributeSet attrs){
    super(context, attrs);
    init(context, attrs);
  }
  
  public PopupHelpButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }
  
  private void init(Context context, AttributeSet attrs){
    setPadding(getDimenDp(R.dimen.halfPadding), 0, 0, 0);
    setImageResource(R.drawable.help_popup_button);
    // The click listener is set only when attributes exist, so a button built in code never
    // toggles a panel.
    if(attrs != null){
      TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PopupHelpButton);
      popupHelpId = ta.getResourceId(R.styleable.PopupHelpButton_help, -1);
      ta.recycle();
    
      setOnClickListener(new View.OnClickListener() {
          
        @Override
        public void onClick(View v) {
          if(popupHelp != null){
            // The selected state tracks the panel only while the panel is toggled solely from
            // here.
            selected = !selected;
            setSelected(selected);
            popupHelp.toggle();
          }
        }
      });
    }
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    
    if(!isInEditMode()){
      //Look up the view here to make sure it gets found after it has been instantiated
      Activity host = (Activity)getContext();
      popupHelp = (PopupHelp)host.findViewById(popupHelpId);
    }
  }
  
  private int getDimenDp(int resId){
    // getDimension already scales dp by the display density; truncated to whole pixels.
    return (int) getResources().getDimension(resId);
  }
}
