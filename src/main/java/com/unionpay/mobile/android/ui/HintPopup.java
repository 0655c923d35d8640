package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

 /**
  * Hint popup with a close icon on the right and scrollable text to its left. The text view is
  * only available once the popup's content view has been built.
  */
 public final class HintPopup
 {
   Context context = null;
 
   int closeSize = 0;
 
   PopupHolder popup = null;
   TextView textView = null;
 
   public HintPopup(Context paramContext, String paramString)
   {
     this.context = paramContext;
     // The close icon's side is twice the string's text height. For example, text 20 px high gives
     // a 40 px square. ViewProvider reads this value, so it is set before the popup is built.
     this.closeSize = measureTextHeight(paramString) * 2;
     ViewProvider localViewProvider = new ViewProvider(this);
     TextPaint localTextPaint = createTextView().getPaint();
     if ((localTextPaint != null) && (paramString != null))
     {
       Rect localRect = new Rect();
       localTextPaint.getTextBounds(paramString, 0, paramString.length(), localRect);
       localRect.width();
     }
     int j = measureTextHeight(paramString);
     this.popup = new PopupHolder(j, localViewProvider);
   }
 
   /**
    * Returns 0 for a null string or a missing paint.
    */
   private int measureTextHeight(String paramString)
   {
     int i = 0;
     TextPaint localTextPaint = createTextView().getPaint();
     if ((localTextPaint != null) && (paramString != null))
     {
       Rect localRect = new Rect();
       localTextPaint.getTextBounds(paramString, 0, paramString.length(), localRect);
       i = localRect.height();
     }
     return i;
   }
 
   /**
    * Builds a new 14sp view on every call, so measuring never touches the displayed view.
    */
   final TextView createTextView()
   {
     TextView localTextView = new TextView(this.context);
     localTextView.setTextColor(-10466801);
     localTextView.setTextSize(14.0F);
     return localTextView;
   }
 
   /**
    * False when there is no popup or no window yet.
    */
   public final boolean isShowing2()
   {
     if ((this.popup != null) && (this.popup.getWindow() != null))
       return this.popup.getWindow().isShowing();
     return false;
   }
 
   /**
    * The text is applied only after the content view exists and when the string is non-null;
    * otherwise the previous text stays.
    */
   public final void show(View paramView, String paramString)
   {
     this.popup.display(paramView);
     if ((paramString != null) && (this.textView != null))
       this.textView.setText(paramString);
   }
 }
