/*
 * Shared Robolectric setup for the SDK tests. Each test starts a new GcServer, clears the SDK
 * singleton and the float window's cached window manager, then launches GCActivity so getInstance
 * builds a new SDK. Helpers play the web pages' part: they find the WebView inside the latest
 * dialog, feed it addresses or bridge calls, and idle the main looper so posted results land
 * before the assertions. Calls keeps callback results in arrival order, so await can read them by
 * position.
 */
package com.bw.gamecomb.gc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.bw.gamecomb.floatsystem.MyWindowManager;
import com.bw.gamecomb.server.GcServer;
import com.bw.gamecomb.stub.Callback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.cpp.GCActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the SDK server stand-in and the game (GCActivity), with a fresh GameComb SDK each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GcTestBase {
	protected GcServer server;
	protected GCActivity activity;
	protected com.bw.gamecomb.stub.GameCombSDK sdk;

	@Before
	public void launch() throws Exception {
		server = GcServer.start();
		// Android grants the manifest's install-time permissions; Robolectric leaves that to the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// INST is cleared by reflection before the activity starts, so getInstance below creates a
		// new SDK instead of returning the previous test's.
		Field inst = com.bw.gamecomb.stub.GameCombSDK.class.getDeclaredField("INST");
		inst.setAccessible(true);
		inst.set(null, null);
		// the float window keeps the first window manager of the process; each test has a new one
		ReflectionHelpers.setStaticField(MyWindowManager.class, "mWindowManager", null);
		// setup() drives the activity through create, start and resume before the SDK is fetched.
		activity = Robolectric.buildActivity(GCActivity.class).setup().get();
		sdk = com.bw.gamecomb.stub.GameCombSDK.getInstance();
	}

	@After
	public void stop() {
		MyWindowManager.hideTheFloatView(activity);
		server.stop();
	}

	/** The calls a callback gets, each as "code msg data". */
	protected static class Calls implements Callback {
		/**
		 * A CopyOnWriteArrayList, because results can be added from background threads while await
		 * reads the size on the test thread.
		 */
		final List<String> calls = new CopyOnWriteArrayList<String>();

		@Override
		public void onFinished(int code, String msg, String data) {
			calls.add(code + " " + msg + " " + data);
		}

		/** The n-th call, waited for up to 10 s. */
		String await(int n) throws InterruptedException {
			// Each round runs the posted main-thread work, then sleeps 10 ms. That is up to 1000
			// rounds, about 10 s, and the loop stops as soon as n calls have arrived.
			for (int i = 0; i < 1000 && calls.size() < n; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			// n is 1-based; on timeout the message lists every call received so far.
			assertTrue("call " + n + " of " + calls, calls.size() >= n);
			return calls.get(n - 1);
		}
	}

	/** Logs a registered account in through startGameLogin. */
	protected Calls login(String name, String password) throws Exception {
		server.register(name, password);
		Calls calls = new Calls();
		((GameCombSDK) sdk).startGameLogin(activity, name, password, calls);
		// Only a first call with code 0 counts as a successful login.
		assertTrue(calls.await(1).startsWith("0 "));
		return calls;
	}

	protected static Dialog dialog() {
		// Idling first lets a dialog posted to the main thread show before the lookup;
		// getLatestDialog gives null if no dialog was ever shown.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	protected static WebView webView(Dialog dialog) {
		return find(dialog.getWindow().getDecorView(), WebView.class);
	}

	/**
	 * Depth-first search that returns the first match in child order, or null.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	protected static String page(Dialog dialog) {
		return shadowOf(webView(dialog)).getLastLoadedUrl();
	}

	/** The page's part: it goes to url (a gcsdk: address ends it). */
	protected static void navigate(Dialog dialog, String url) {
		WebView view = webView(dialog);
		// Calls the WebViewClient the way the WebView would when the page navigates; its return
		// value is ignored.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		ShadowLooper.idleMainLooper();
	}

	/** The page's part: a call of the "android" JavaScript bridge. */
	protected static Object js(Dialog dialog, String method, String... args) throws Exception {
		// Takes the first public method with that name and argument count; all arguments are
		// passed as Strings.
		Object bridge = shadowOf(webView(dialog)).getJavascriptInterface("android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(bridge, (Object[]) args);
				ShadowLooper.idleMainLooper();
				return result;
			}
		}
		throw new NoSuchMethodException(method);
	}

	protected static void assertPage(Dialog dialog, String... parts) {
		assertTrue(dialog.isShowing());
		for (String part : parts) {
			// Each part is matched as a substring of the last loaded URL, so each part's own
			// parameter order must match the page address.
			assertTrue(page(dialog) + " lacks " + part, page(dialog).contains(part));
		}
	}

	/** The view with the id in the windows showing, null if none. */
	protected static View window(int id) {
		ShadowLooper.idleMainLooper();
		// WindowManagerGlobal lists every root view added through a window manager, including
		// floating windows outside the activity.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			if (view != null) return view;
		}
		return null;
	}

	/** A finger down at (x, y), moved to and lifted at (toX, toY). */
	protected static void tap(View view, float x, float y, float toX, float toY) {
		// The three events share down time 0, at event times 0, 10 and 20 ms, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
		ShadowLooper.idleMainLooper();
	}
}
