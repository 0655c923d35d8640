/*
 * Sets up GCActivity, idles the main looper so posted work runs, then prints each window's visible
 * views depth-first, with sizes and TextView text.
 */
package org.cocos2dx.cpp;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the Android launcher (not a test): starts GCActivity under Robolectric, the Android
 * host here, and prints every window it shows with its views. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		GCActivity activity = Robolectric.buildActivity(GCActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Started " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			System.out.println("window " + name);
			print(windows.getRootView(name), "  ");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
