/*
 * A collapsible help panel that starts hidden and fills its TextView from the android:text
 * attribute. toggle flips the shown flag and runs a 250 ms height animation. expand measures the
 * content against the parent's width and grows the view from zero height. collapse shrinks it from
 * the last measured height and hides it at the end.
 */
package com.calvotro.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvotro.common.R;

public class PopupHelp extends FrameLayout {
  
  /**
   * Tracks the requested state, not the visibility, so it flips at once even while an animation
   * runs.
   */
  private boolean shown = false;
  private TextView textView;
  
  public PopupHelp(Context context) {
    super(context);
    // hide the view by default
    setVisibility(View.GONE);
    
    init(context, null);
  }
  
  public PopupHelp(Context context, AttributeSet attrs) {
    super(context, attrs);
    // hide the view by default
    setVisibility(View.GONE);
    
    init(context, attrs);
  }
  
  public PopupHelp(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    // hide the view by default
    setVisibility(View.GONE);
    
    init(context, attrs);
  }
  
  private void init(Context context, AttributeSet attrs){
    LayoutInflater.from(context).inflate(R.layout.popup_help, this, true);
    
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PopupHelp);
    // In the layout editor textView stays null, so setText works only at run time.
    if(!isInEditMode()){
      textView = (TextView) this.findViewById(R.id.help_text);
        
      // -1 marks a missing attribute. Only a string resource reference is read, so literal text in
      // the attribute is not applied.
      int textId = ta.getResourceId(R.styleable.PopupHelp_android_text, -1);
      if(textId != -1){
        setText(context.getString(textId));
      }
    }
    ta.recycle();
  }
  
  public void setText(CharSequence text){
    textView.setText(text);
  }
  
  public TextView getTextView(){
    return textView;
  }
  
  public void toggle(){
    shown = !shown;
    toggle(shown);
  }
  
  private void toggle(boolean visible){
    if(!visible){
      collapse();
    }else{
      expand();
    }
  }
  
 
  private void expand() {
      //create start values for animation
      this.measure(MeasureSpec.makeMeasureSpec(((View) getParent()).getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    
      final int targetHeight = this.getMeasuredHeight();
    
      // The height is zeroed before the view becomes visible, so it does not show at full size on
      // the first frame.
      this.getLayoutParams().height = 0;
      this.setVisibility(View.VISIBLE);
    
      Animation a = new Animation()
      {
          @Override
          protected void applyTransformation(float interpolatedTime, Transformation t) {
              // The last frame restores WRAP_CONTENT so the panel can resize later. With a 200 px
              // target, the halfway point gives 100 px.
              PopupHelp.this.getLayoutParams().height = interpolatedTime == 1
                      ? ViewGroup.LayoutParams.WRAP_CONTENT
                      : (int)(targetHeight * interpolatedTime);
              PopupHelp.this.requestLayout();
          }
    
          @Override
          public boolean willChangeBounds() {
              return true;
          }
      };
    
      //set duration
      a.setDuration(250);
    
      startAnimation(a);
  }
  
 
  private void collapse() {
      //create start values for animation
      final int initialHeight = this.getMeasuredHeight();
    
      //create a new animation
      Animation a = new Animation()
      {
          @Override
          protected void applyTransformation(float interpolatedTime, Transformation t) {
              if(interpolatedTime == 1){
                  // The last frame hides the view instead of setting height 0. The next expand
                  // resets the height anyway.
                  PopupHelp.this.setVisibility(View.GONE);
              }else{
                  PopupHelp.this.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                  PopupHelp.this.requestLayout();
              }
          }
    
          @Override
          public boolean willChangeBounds() {
              return true;
          }
      };
    
      //set duration
      a.setDuration(250);
    
      startAnimation(a);
  }
}
