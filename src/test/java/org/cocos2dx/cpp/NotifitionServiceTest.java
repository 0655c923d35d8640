/*
 * Tests NotifitionService's static message queue and the notification it posts. onStart adds the
 * NotificationMessage from the intent's SER_KEY extra to mMessageList. Each checkPushStatue looks
 * only at the head: if its mark, in epoch seconds, has passed, it removes the message, puts its
 * text in mmessage and returns true. The queue is static, so clear() empties it after each test.
 * Name order runs the z_ test, which starts a real activity and service, last.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.game.FarmGame2.R;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotifitionServiceTest {

	private static long now() {
		// Returns epoch seconds, the unit the marks are compared in.
		return System.currentTimeMillis() / 1000L;
	}

	private static Intent queue(String text, long mark) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifitionService.class);
		intent.putExtra(NotifitionService.SER_KEY, new NotificationMessage(text, mark));
		return intent;
	}

	@After
	public void clear() {
		NotifitionService.mMessageList.clear();
	}

	@Test
	public void a_dueOnlyOnceTheMarkHasPassed() {
		NotifitionService service = new NotifitionService();
		service.onStart(queue("later", now() + 3600), 1);
		assertFalse(service.checkPushStatue());
		NotifitionService.mMessageList.clear();
		// A mark one second ahead is not yet due; only a mark already past counts.
		service.onStart(queue("this second", now() + 1), 1);
		assertFalse(service.checkPushStatue());
		NotifitionService.mMessageList.clear();
		service.onStart(queue("past", now() - 1), 1);
		assertTrue(service.checkPushStatue());
		assertTrue(NotifitionService.mMessageList.isEmpty());
	}

	@Test
	public void b_firstInFirstOut() {
		NotifitionService service = new NotifitionService();
		service.onStart(queue("first", now() - 10), 1);
		// "second" has the earlier mark but was queued later, and it comes out later, so order
		// follows arrival, not mark.
		service.onStart(queue("second", now() - 20), 2);
		assertTrue(service.checkPushStatue());
		assertEquals("first", service.mmessage);
		assertTrue(service.checkPushStatue());
		assertEquals("second", service.mmessage);

		service.onStart(queue("not yet", now() + 3600), 3);
		service.onStart(queue("due", now() - 10), 4);
		// A head that is not yet due blocks the due message behind it, and both stay queued.
		assertFalse(service.checkPushStatue());
		assertEquals(2, NotifitionService.mMessageList.size());
	}

	@Test
	public void c_sameTextIsNotQueuedTwice() {
		NotifitionService service = new NotifitionService();
		service.onStart(queue("water the corn", now() - 1), 1);
		assertTrue(service.checkPushStatue());
		// The same text is refused even after its first copy was sent and left the queue, while a
		// new text is accepted.
		service.onStart(queue("water the corn", now() + 60), 2);
		assertTrue(NotifitionService.mMessageList.isEmpty());
		service.onStart(queue("feed the cows", now() + 60), 3);
		assertEquals(1, NotifitionService.mMessageList.size());
	}

	@Test
	public void z_gameQueuesAMessageAndTheServiceShowsIt() throws Exception {
		GCActivity activity = Robolectric.buildActivity(GCActivity.class).setup().get();
		GCActivity.pushMessage("Your crops are ready", now() - 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotifitionService.class.getName(), started.getComponent().getClassName());

		ServiceController<NotifitionService> controller =
				Robolectric.buildService(NotifitionService.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 50 polls of 100 ms give the service about five seconds to post.
		for (int i = 0; i < 50 && shadowOf(manager).size() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, shadowOf(manager).size());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.icon, shown.icon);
		assertEquals("Your crops are ready", shown.tickerText.toString());
		// Tapping the notification opens GCActivity.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GCActivity.class.getName(), tap.getComponent().getClassName());

		// Destroying the service cancels its notification. A message sent afterwards through a new
		// instance shows nothing within 500 ms.
		controller.destroy();
		assertEquals(0, shadowOf(manager).size());
		new NotifitionService().onStart(queue("After the service is gone", now() - 1), 2);
		Thread.sleep(500);
		assertEquals(0, shadowOf(manager).size());
		activity.finish();
	}
}
