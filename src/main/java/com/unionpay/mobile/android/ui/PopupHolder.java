/*
 * Creates its PopupWindow on the first display and moves that same window on later ones, so the
 * factory builds the content only once.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

 /**
  * Holds the PopupWindow of a HintPopup. The window and its content are built from the factory
  * the first time the popup is displayed.
  */
 final class PopupHolder
 {
   /**
    * The vertical offset below the anchor, in pixels, used both when showing and when updating.
    */
   final int textHeight;
   final ViewFactory factory;
   /**
    * Stays null until display first runs; getWindow callers must handle that.
    */
   PopupWindow window = null;
 
   PopupHolder(int textHeight, ViewFactory factory)
   {
     this.textHeight = textHeight;
     this.factory = factory;
   }
 
   /**
    * Null until the popup is first displayed.
    */
   final PopupWindow getWindow()
   {
     return this.window;
   }
 
   /**
    * Shows the popup below the anchor, one text line lower; full width, its height wraps its
    * content. Not focusable, so the anchor keeps the focus.
    */
   final void display(View anchor)
   {
     // The window is not focusable (last argument false). When it is already showing it is moved
     // to the new anchor with update; otherwise it is dropped down below the anchor.
     if (this.window == null)
       this.window = new PopupWindow(this.factory.createView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
     // Width and height -1 keep the window's current size.
     if (this.window.isShowing())
       this.window.update(anchor, 0, this.textHeight, -1, -1);
     else
       this.window.showAsDropDown(anchor, 0, this.textHeight);
   }
 
   interface ViewFactory
   {
     View createView();
   }
 }
