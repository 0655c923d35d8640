/*
 * Dismisses the owning popup's window when the close icon is clicked.
 */
package com.unionpay.mobile.android.ui;

import android.view.View;

 /**
  * The close icon's listener: a click closes the popup.
  */
 final class CloseClickListener
   implements View.OnClickListener
 {
   final HintPopup owner;
 
   CloseClickListener(HintPopup owner)
   {
     this.owner = owner;
   }
 
   @Override
   public final void onClick(View view)
   {
     this.owner.popup.getWindow().dismiss();
   }
 }
