package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCActivityTest {

	@Test
	public void launcherStartsTheGame() {
		GCActivity activity = Robolectric.buildActivity(GCActivity.class).setup().get();
		assertNotNull(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		assertFalse(activity.isFinishing());
	}
}
