/*
 * Returns the application's drawables by resource id through one process-wide instance, giving
 * null instead of throwing when the id is unknown.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

 /**
  * Looks up the drawables the UnionPay views use in the application's resources.
  */
 public final class ResourceManager
 {
   private static ResourceManager instance = null;
   private final Context context;
 
   private ResourceManager(Context context)
   {
     this.context = context;
   }
 
   public static synchronized ResourceManager getInstance(Context context)
   {
     if (instance == null)
       instance = new ResourceManager(context.getApplicationContext());
     return instance;
   }
 
   /**
    * Null when the application has no drawable with this id.
    */
   public final Drawable getDrawable(int id)
   {
     try
     {
       return this.context.getResources().getDrawable(id);
     }
     catch (Resources.NotFoundException e)
     {
       return null;
     }
   }
 }
