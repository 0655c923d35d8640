package com.unionpay.mobile.android.ui;

import android.view.View;
import android.widget.PopupWindow;

 /**
  * Holds the PopupWindow of a HintPopup. The window and its content are built from the factory
  * the first time the popup is displayed.
  */
 final class PopupHolder
 {
   final int textHeight;
   final ViewFactory factory;
   PopupWindow window = null;
 
   PopupHolder(int paramInt, ViewFactory paramViewFactory)
   {
     this.textHeight = paramInt;
     this.factory = paramViewFactory;
   }
 
   /**
    * Null until the popup is first displayed.
    */
   final PopupWindow getWindow()
   {
     return this.window;
   }
 
   /**
    * Shows the popup below the anchor, one text line lower; full width (-1), its height wraps its
    * content (-2). Not focusable, so the anchor keeps the focus.
    */
   final void display(View paramView)
   {
     if (this.window == null)
       this.window = new PopupWindow(this.factory.createView(), -1, -2, false);
     if (this.window.isShowing())
       this.window.update(paramView, 0, this.textHeight, -1, -1);
     else
       this.window.showAsDropDown(paramView, 0, this.textHeight);
   }
 
   static abstract interface ViewFactory
   {
     public abstract View createView();
   }
 }
