/*
 * Checks payment rules one piece at a time: startPayment needs a login and a positive amount, and
 * each charge client turns its channel's result into a notifier code. It also checks that every
 * cancel path reaches the game: page bridge, back key, page load error and the checkout
 * activities. Charge clients are called directly with a hand-built order JSONObject. They report
 * through notifier(calls), which records "code msg bwOrderId".
 */
package com.bw.gamecomb.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.bw.gamecomb.activity.UppayActivity;
import com.bw.gamecomb.charge.AliPayClient;
import com.bw.gamecomb.charge.ExternalPayClient;
import com.bw.gamecomb.charge.LakalaClient;
import com.bw.gamecomb.charge.PayPalClient;
import com.bw.gamecomb.charge.UppayClient;
import com.bw.gamecomb.charge.WeixinPayClient;
import com.bw.gamecomb.payment.GcPayment;
import com.game.FarmGame2.R;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PaymentRulesTest extends PaymentTestBase {

	@Test
	public void paymentNeedsLoginAndAnAmountCountedInCents() throws Exception {
		// With no login, no page opens.
		sdk.startPayment(activity, 6, "gold", "s1", "x", new Calls());
		assertNull(ShadowDialog.getLatestDialog());
		login("alice", "pw");
		GcPayment payment = (GcPayment) GcPayment.getInstance();
		// Empty, non-numeric, zero and negative amounts throw IllegalArgumentException. The null
		// check after the loop shows that none opened a dialog.
		for (String amount : new String[] {"", "abc", "0", "-1"}) {
			try {
				payment.startPayment(activity, amount, "gold", null, null);
				fail(amount);
			} catch (IllegalArgumentException expected) {
			}
		}
		assertNull(ShadowDialog.getLatestDialog());
		// String amounts are multiplied by 100 and cut, not rounded: "0.53" gives 53, and "1.999"
		// gives 199.9, then 199.
		payment.startPayment(activity, "0.53", "gold", null, null);
		assertPage(dialog(), "amount=53");
		payment.startPayment(activity, "1.999", "gold", null, null);
		assertPage(dialog(), "amount=199");
	}

	@Test
	public void alipayMapsItsResultStatus() throws Exception {
		Calls calls = new Calls();
		JSONObject order = new JSONObject().put("orderInfo", "out_trade_no=B1");
		// Status 9000 gives code 0. A second payment with the status not set again ends as a user
		// cancel with code 92, and status 4000 gives 21.
		PayTask.setResultStatus("9000");
		new AliPayClient().startPayment(activity, order, "B1", notifier(calls));
		assertEquals("0 paid B1", calls.await(1));
		new AliPayClient().startPayment(activity, order, "B2", notifier(calls));
		assertEquals("92 cancelled by user B2", calls.await(2));
		PayTask.setResultStatus("4000");
		new AliPayClient().startPayment(activity, order, "B3", notifier(calls));
		assertEquals("21 payment failed B3", calls.await(3));
		// An empty orderInfo fails with code 21 and a null message.
		new AliPayClient().startPayment(activity, new JSONObject().put("orderInfo", ""), "B4", notifier(calls));
		assertEquals("21 null B4", calls.await(4));
	}

	@Test
	public void weixinNeedsItsParametersAndAWeChatThatPays() throws Exception {
		Calls calls = new Calls();
		JSONObject order = new JSONObject();
		// Every key except sign, so the client reports the JSONException's text with code 21.
		for (String key : "appId partnerId prepayId nonceStr timeStamp packageValue".split(" ")) {
			order.put(key, key + "1");
		}
		new WeixinPayClient().startPayment(activity, order, "W1", notifier(calls));
		assertTrue(calls.await(1).startsWith("21 org.json.JSONException"));
		order.put("sign", "s1");
		new WeixinPayClient().startPayment(activity, order, "W2", notifier(calls));
		// With sign present but no com.tencent.mm package installed, the client reports an
		// unsupported version with code 21.
		assertEquals("21 微信版本不支持此次支付 W2", calls.await(2));
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing the package with this versionCode lets the client send the payment intent to
		// it.
		weChat.versionCode = 0x22000001;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		new WeixinPayClient().startPayment(activity, order, "W3", notifier(calls));
		assertEquals("0 null W3", calls.await(3));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("prepayId1", sent.getStringExtra("prepayId"));
		// packageValue is sent with a "Sign=" prefix, while prepayId is passed unchanged.
		assertEquals("Sign=packageValue1", sent.getStringExtra("packageValue"));
	}

	@Test
	public void eachCancelPathReachesTheGame() throws Exception {
		login("alice", "pw");
		server.balances.put("alice", 1000);
		Calls calls = new Calls();
		consume(600, "alipay", calls);
		gcui(sitePage(), "cancelConsume");
		// cancelConsume reports 10051 with the user-cancel string and the untouched balance of
		// 1000.
		assertEquals("10051 " + activity.getString(R.string.gc_string_usercancel) + " 1000", calls.await(1));
		consume(1600, "alipay", calls);
		// Back on the site page reaches onPaymentCancelled, recorded as code 100 with the product
		// name.
		sitePage().onBackPressed();
		assertEquals("100 cancelled gold", calls.await(2));

		JSONObject payPal = new JSONObject();
		for (String key : "appid amount currency product merchant recipient ipnUrl".split(" ")) {
			payPal.put(key, key.equals("amount") ? "6.99" : key + "1");
		}
		new PayPalClient().startPayment(activity, payPal, "P1", notifier(calls));
		ShadowActivity.IntentForResult checkout = null;
		// Polls up to 500 times, 10 ms apart, because the checkout activity may start after
		// startPayment returns.
		for (int i = 0; i < 500 && checkout == null; i++, Thread.sleep(10)) {
			checkout = shadowOf(activity).getNextStartedActivityForResult();
		}
		// The amount string "6.99" reaches the checkout as a BigDecimal subtotal.
		assertEquals(new BigDecimal("6.99"), checkout.intent.getSerializableExtra("subtotal"));
		Robolectric.buildActivity(com.paypal.android.MEP.PayPalActivity.class, checkout.intent).setup();
		assertEquals("92 null P1", calls.await(3));

		new UppayClient().startPayment(activity, new JSONObject().put("tradeNo", "TN1"), "U1", notifier(calls));
		// UppayClient starts UppayActivity, which starts the pay activity for a result with tn set
		// to the tradeNo.
		Activity uppay = Robolectric.buildActivity(UppayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent pay = shadowOf(uppay).getNextStartedActivityForResult().intent;
		assertEquals("TN1", pay.getStringExtra("tn"));
		Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, pay).setup().get();
		// Handing that activity's result back reports code 92 with "cancel" and finishes
		// UppayActivity.
		shadowOf(uppay).receiveResult(pay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		assertEquals("92 cancel U1", calls.await(4));
		assertTrue(uppay.isFinishing());

		consume(1600, "alipay", calls);
		WebView page = webView(sitePage());
		// A load error on the site page cancels the same way the back key does.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());
		assertEquals("100 cancelled gold", calls.await(5));
	}

	@Test
	public void externalMethodsNeedTheirExecutorAndLakalaItsApp() throws Exception {
		Calls calls = new Calls();
		JSONObject order = new JSONObject().put("type", "mm").put("amount", 600).put("product", "gold");
		new ExternalPayClient().startPayment(activity, order, "E1", notifier(calls));
		// With no executor registered for the "mm" type, the client reports 92.
		assertEquals("92 null E1", calls.await(1));
		// The executor gets the method, order id, amount and product, and reports through the
		// notifier it is given.
		ExternalPayClient.registerExecutor("mm", (method, bwOrderId, amount, product, extra, notifier) ->
				notifier.notifyResult(bwOrderId, 0, method + " " + amount + " " + product));
		try {
			new ExternalPayClient().startPayment(activity, order, "E2", notifier(calls));
			assertEquals("0 mm 600 gold E2", calls.await(2));
		} finally {
			// The registration is static, so it is removed even if the assertion fails.
			ExternalPayClient.unregisterExecutor("mm");
		}
		new LakalaClient().startPayment(activity, new JSONObject(), "L1", notifier(calls));
		// An empty order fails with code 21 and a null message.
		assertEquals("21 null L1", calls.await(3));
	}
}
