/*
 * Builds the content view for HintPopup: a full-width RelativeLayout with a square close icon at
 * the right and a scrolling TextView to its left. The view reads the owner's context and
 * closeSize, and stores the new TextView back on the owner so that show can change the text later.
 */
package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mobile.android.global.Dimens;
import com.unionpay.mobile.android.resource.ResourceManager;

 final class ViewProvider
   implements PopupHolder.ViewFactory
 {
   final HintPopup owner;
   final int resourceId;
 
   ViewProvider(HintPopup owner)
   {
     this.owner = owner;
     // A fixed resource id that is passed to ResourceManager.getDrawable for the close icon.
     this.resourceId = 1000;
   }
 
   @Override
   public final View createView()
   {
     RelativeLayout layout = new RelativeLayout(this.owner.context);
     layout.setBackgroundColor(-503584328);
     layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
     Drawable closeIcon = ResourceManager.getInstance(this.owner.context).getDrawable(this.resourceId);
     ImageView closeView = new ImageView(this.owner.context);
     // The view gets an id from its hashCode so the text's LEFT_OF rule can point at it.
     closeView.setId(closeView.hashCode());
     if (closeIcon != null)
       closeView.setBackgroundDrawable(closeIcon);
     else
      closeView.setBackgroundResource(android.R.drawable.ic_delete);
     closeView.setOnClickListener(new CloseClickListener(this.owner));
     // The icon is a square with sides of closeSize, which is twice the measured text height.
     RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(this.owner.closeSize, this.owner.closeSize);
     closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
     closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
     layout.addView(closeView, closeParams);
     // Each call makes a new TextView and replaces the owner's reference, so show sets text on the
     // latest view.
     this.owner.textView = this.owner.createTextView();
     // The ScrollView lets text taller than the popup scroll instead of being clipped.
     ScrollView scrollView = new ScrollView(this.owner.context);
     scrollView.addView(this.owner.textView);
     RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
     // LEFT_OF the close icon stops long text from running under it.
     textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
     textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
     textParams.addRule(RelativeLayout.LEFT_OF, closeView.getId());
     textParams.leftMargin = Dimens.leftMargin;
     
     layout.addView(scrollView, textParams);
     return layout;
   }
 }
