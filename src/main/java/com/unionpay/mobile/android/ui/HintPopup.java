/*
 * Builds a hint popup whose close icon is sized from the measured height of its text, and hands a
 * ViewProvider to a PopupHolder that does the showing.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

 public final class HintPopup
 {
   /**
    * These fields are package-private because ViewProvider reads context and closeSize and assigns
    * textView.
    */
   Context context = null;
 
   int closeSize = 0;
 
   PopupHolder popup = null;
   TextView textView = null;
 
   public HintPopup(Context context, String text)
   {
     this.context = context;
     int textHeight = measureTextHeight(text);
     // For example, text 20 px tall gives a 40 px square close icon. Null text measures 0, which
     // gives 0.
     this.closeSize = textHeight * 2;
     this.popup = new PopupHolder(textHeight, new ViewProvider(this));
   }
 
   private int measureTextHeight(String text)
   {
     int height = 0;
     // Measuring with a fresh TextView of the same color and size means the height matches the
     // text that is displayed.
     TextPaint paint = createTextView().getPaint();
     if ((paint != null) && (text != null))
     {
       Rect bounds = new Rect();
       paint.getTextBounds(text, 0, text.length(), bounds);
       height = bounds.height();
     }
     return height;
   }
 
   final TextView createTextView()
   {
     TextView view = new TextView(this.context);
     view.setTextColor(-10466801);
     view.setTextSize(14.0F);
     return view;
   }
 
   public final boolean isShowing()
   {
     if ((this.popup != null) && (this.popup.getWindow() != null))
       return this.popup.getWindow().isShowing();
     return false;
   }
 
   public final void show(View anchor, String text)
   {
     this.popup.display(anchor);
     // textView stays null until ViewProvider.createView assigns it, and the text is set only
     // after display.
     if ((text != null) && (this.textView != null))
       this.textView.setText(text);
   }
 }
