/*
 * A NestedScrollView that holds one scroll listener itself and calls it from onScrollChanged with
 * the same offsets, so each change reported to that hook reaches the listener. KeyboardMenuPanel
 * registers through setOnScrollChangeListener to keep its scrolled flag current.
 */
package com.zennobex.function.keyboardmenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class KeyboardMenuScrollView extends NestedScrollView {
   // Held here instead of being handed to the parent class; notified from onScrollChanged.
   private NestedScrollView.OnScrollChangeListener scrollChangeListener;

   public KeyboardMenuScrollView(Context context) {
      super(context);
   }

   public KeyboardMenuScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public KeyboardMenuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
      NestedScrollView.OnScrollChangeListener listener = this.scrollChangeListener;
      if(listener != null) {
         listener.onScrollChange(this, scrollX, scrollY, oldScrollX, oldScrollY);
      }

   }

   @Override
   public void setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener listener) {
      // Replaces any earlier listener, and passing null stops notifications; the parent class's
      // own listener slot is never set.
      this.scrollChangeListener = listener;
   }
}
