package com.unionpay.mobile.android.ui;

import android.view.View;

 /**
  * The close icon's listener: a click closes the popup.
  */
 final class CloseClickListener
   implements View.OnClickListener
 {
   final HintPopup owner;
 
   CloseClickListener(HintPopup paramHintPopup)
   {
     this.owner = paramHintPopup;
   }
 
   @Override
   public final void onClick(View paramView)
   {
     this.owner.popup.getWindow().dismiss();
   }
 }
