/*
 * Helpers for the payment tests. consume runs BwConsumeAndPayTask for alice and routes consume
 * results, payment results and cancels to a single Calls. sitePage waits for the task's web
 * dialog, gcui calls that page's bridge, and notifier adapts a charge client's result to Calls.
 */
package com.bw.gamecomb.gc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.bw.gamecomb.charge.PayClient;
import com.bw.gamecomb.lite.remote.ConsumeInfo;
import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.task.BwConsumeAndPayTask;
import com.bw.gamecomb.lite.ui.GcWebDialog;

import java.lang.reflect.Method;

import org.robolectric.shadows.ShadowLooper;

/** The game's lite consume and pay, and a charge client's notifier, reporting to Calls. */
public abstract class PaymentTestBase extends GcTestBase {

	/** alice consumes cents of gold; a top-up pays with payType. Calls get "code msg data". */
	protected void consume(int cents, String payType, final Calls calls) {
		PaymentInfo info = new PaymentInfo();
		info.userId = "alice";
		// consumeValue is counted in cents. The rate of 10 and zone s1 are fixed for every test.
		info.consumeValue = cents;
		info.productName = "gold";
		info.virtualCurrencyName = "coin";
		info.virtualCurrencyRate = 10;
		info.gameServerZone = "s1";
		new BwConsumeAndPayTask(activity, info, new BwConsumeAndPayTask.DefaultConsumeAndPayTaskListener(payType,
				(code, msg, bwOrderId) -> calls.onFinished(code, msg, bwOrderId)) {
			@Override
			public void onConsumeResult(int code, String msg, int balance) {
				calls.onFinished(code, msg, "" + balance);
			}

			@Override
			public void onPaymentCancelled(ConsumeInfo consumeInfo) {
				calls.onFinished(100, "cancelled", consumeInfo.productName);
			}
		}).execute();
	}

	/** The consume or top-up page, once it shows. */
	protected static GcWebDialog sitePage() throws InterruptedException {
		// Up to 1000 tries, 10 ms apart, because the task shows its dialog only after background
		// work. Each dialog() call also idles the looper.
		for (int i = 0; i < 1000 && !(dialog() instanceof GcWebDialog && dialog().isShowing()); i++) {
			Thread.sleep(10);
		}
		return (GcWebDialog) dialog();
	}

	/** The page's part: a call of the "gcui" JavaScript bridge. */
	protected static void gcui(Dialog page, String method, Object... args) throws Exception {
		Object bridge = shadowOf(webView(page)).getJavascriptInterface("gcui");
		for (Method m : bridge.getClass().getMethods()) {
			// Every method with that name is invoked, whatever its parameter count, with args
			// passed as given.
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	protected static PayClient.PaymentResultNotifier notifier(final Calls calls) {
		// The notifier's (bwOrderId, code, msg) order is rearranged into Calls' (code, msg, data).
		return (bwOrderId, code, msg) -> calls.onFinished(code, msg, bwOrderId);
	}
}
