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
 
   private ResourceManager(Context paramContext)
   {
     this.context = paramContext;
   }
 
   public static synchronized ResourceManager getInstance(Context paramContext)
   {
     if (instance == null)
       instance = new ResourceManager(paramContext.getApplicationContext());
     return instance;
   }
 
   /**
    * Null when the application has no drawable with this id.
    */
   public final Drawable getDrawable(int paramInt)
   {
     try
     {
       return this.context.getResources().getDrawable(paramInt);
     }
     catch (Resources.NotFoundException localNotFoundException)
     {
       return null;
     }
   }
 }
