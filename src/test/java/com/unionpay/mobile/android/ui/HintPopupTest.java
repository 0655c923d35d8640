/*
 * Checks that HintPopup, shown against an anchor button, displays the given text inside a scroll
 * view and closes from its close icon. It also checks that showing it again with null text keeps
 * the earlier text. The test reads the package-visible popup and textView fields directly.
 */
package com.unionpay.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintPopupTest {

	@Test
	public void showsTheTextAndTheCloseIconClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button anchor = new Button(activity);
		activity.setContentView(anchor);
		HintPopup hint = new HintPopup(activity, "Card number");
		hint.show(anchor, "Enter the 16 digits on the card");
		assertTrue(hint.isShowing());

		// The content view's first child is the close icon, and the second is a ScrollView
		// wrapping textView.
		ViewGroup content = (ViewGroup) hint.popup.getWindow().getContentView();
		ImageView close = (ImageView) content.getChildAt(0);
		ScrollView text = (ScrollView) content.getChildAt(1);
		assertEquals("Enter the 16 digits on the card", hint.textView.getText().toString());
		assertEquals(hint.textView, text.getChildAt(0));

		close.performClick();
		assertFalse(hint.isShowing());
	}

	@Test
	public void showingAgainWithoutTextKeepsThePreviousText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button anchor = new Button(activity);
		activity.setContentView(anchor);
		HintPopup hint = new HintPopup(activity, "Card number");
		hint.show(anchor, "Enter the 16 digits on the card");
		// A null text shows the popup again without clearing the text set before.
		hint.show(anchor, null);
		assertTrue(hint.isShowing());
		assertEquals("Enter the 16 digits on the card", hint.textView.getText().toString());
	}
}
