package com.unionpay.mobile.android.global;

 /**
  * Sizes in pixels shared by the UnionPay views.
  */
 public final class Dimens
 {
   // Gap between the popup's left edge and its text.
   public static int leftMargin = 10;
 }
