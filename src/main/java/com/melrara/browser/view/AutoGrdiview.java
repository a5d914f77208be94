/*
 * A GridView that, when its layout height is wrap_content, measures against an AT_MOST limit so
 * large that it grows to fit all of its rows.
 */
package com.melrara.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class AutoGrdiview extends GridView {

  public AutoGrdiview(Context context) {
    this(context, null);
  }

  public AutoGrdiview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int expandSpec = heightMeasureSpec;
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT){
      // Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's 30 size bits, since
      // the top two bits hold the mode; any other height keeps the parent's spec.
      expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
          MeasureSpec.AT_MOST);
    }
    super.onMeasure(widthMeasureSpec, expandSpec);

  }
}
