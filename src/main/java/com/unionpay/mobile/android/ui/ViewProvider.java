package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mobile.android.global.Dimens;
import com.unionpay.mobile.android.resource.ResourceManager;

 /**
  * Builds the popup content for HintPopup.
  */
 final class ViewProvider
   implements PopupHolder.ViewFactory
 {
   final HintPopup owner;
   final int resourceId;
 
   ViewProvider(HintPopup paramHintPopup)
   {
     this.owner = paramHintPopup;
     // Looked up through ResourceManager; the platform ic_delete icon is used when this returns no
     // drawable.
     this.resourceId = 1000;
   }
 
   @Override
   public final View createView()
   {
     RelativeLayout localRelativeLayout = new RelativeLayout(this.owner.context);
     localRelativeLayout.setBackgroundColor(-503584328);
     // Width -1 is MATCH_PARENT, height -2 is WRAP_CONTENT.
     localRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
     Drawable localDrawable = ResourceManager.getInstance(this.owner.context).getDrawable(this.resourceId);
     ImageView localImageView = new ImageView(this.owner.context);
     // RelativeLayout places siblings by id, so the icon needs one before the text can be put to
     // its left.
     localImageView.setId(localImageView.hashCode());
     if (localDrawable != null)
       localImageView.setBackgroundDrawable(localDrawable);
     else
      localImageView.setBackgroundResource(android.R.drawable.ic_delete);
     localImageView.setOnClickListener(new CloseClickListener(this.owner));
     RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.owner.closeSize, this.owner.closeSize);
     // Verb 11 is ALIGN_PARENT_RIGHT and 15 is CENTER_VERTICAL; -1 means TRUE.
     localLayoutParams.addRule(11, -1);
     localLayoutParams.addRule(15, -1);
     localRelativeLayout.addView(localImageView, localLayoutParams);
     // Replaces the owner's text view, so HintPopup.show always writes to the view built most
     // recently.
     this.owner.textView = this.owner.createTextView();
     ScrollView localScrollView = new ScrollView(this.owner.context);
     localScrollView.addView(this.owner.textView);
     RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
     // Verb 9 is ALIGN_PARENT_LEFT and 0 is LEFT_OF the close icon, which stops long text from
     // running under it.
     localLayoutParams2.addRule(9, -1);
     localLayoutParams2.addRule(15, -1);
     localLayoutParams2.addRule(0, localImageView.getId());
     localLayoutParams2.leftMargin = Dimens.leftMargin;
     
     localRelativeLayout.addView(localScrollView, localLayoutParams2);
     return localRelativeLayout;
   }
 }
