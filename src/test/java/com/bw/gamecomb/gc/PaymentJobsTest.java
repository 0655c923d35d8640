/*
 * Follows whole payment jobs: startPayment's recharge page and its result addresses, the page
 * paying an order through its bridge, and the lite consume-or-top-up flow with its follow-up order
 * and balance tasks. Results are compared as the "code msg data" strings that Calls records.
 * chargeEnd tells the success end dialog from the failure one by its background drawable.
 */
package com.bw.gamecomb.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.alipay.sdk.app.PayTask;
import com.bw.gamecomb.lite.asynctask.BalanceTask;
import com.bw.gamecomb.lite.asynctask.PayTask2;
import com.bw.gamecomb.ui.GameComb;
import com.game.FarmGame2.R;

import org.json.JSONObject;
import org.junit.Test;

public class PaymentJobsTest extends PaymentTestBase {

	/** The charge-end dialog showing, with the background it shows. */
	static Dialog chargeEnd(int background) {
		Dialog end = dialog();
		assertTrue(end.isShowing());
		// getCreatedFromResId gives the drawable the background was loaded from.
		assertEquals(background, shadowOf(end.findViewById(R.id.bw_dialog_charge_end).getBackground()).getCreatedFromResId());
		return end;
	}

	@Test
	public void p1StartPaymentOpensTheRechargePageAndReportsTheOrder() throws Exception {
		login("alice", "pw");
		Calls charge = new Calls();
		sdk.startPayment(activity, 6, "gold", "s1", "x", charge);
		Dialog page = dialog();
		assertPage(page, "/pay.htm?action=recharge&", "amount=600", "product=gold", "zone=s1", "extra=x", "un=alice");
		// The percent-decoded error is shown in parentheses with code 9, and the order id goes
		// into the data. The page closes.
		navigate(page, "gcsdk://result?code=21&bwOrderId=B1&error=no%20channel");
		assertEquals("9 下单失败(no channel) {\"bwOrderId\":\"B1\"}", charge.await(1));
		assertFalse(page.isShowing());

		sdk.startPayment(activity, 6, "gold", "s1", "x", charge);
		page = dialog();
		// showCloseDialog with false shows the failure end dialog over the page. Its OK button
		// reports a cancel and closes both dialogs.
		GameComb.showCloseDialog(activity, false, GameComb.CHARGE_SUCC_OR_FAIL);
		Dialog end = chargeEnd(R.drawable.bw_chargedialog_bg_fail);
		end.findViewById(R.id.bw_btn_dialog_charge_end_ok).performClick();
		assertEquals("1 支付取消 null", charge.await(2));
		assertFalse(end.isShowing() || page.isShowing());
	}

	@Test
	public void p2ThePagePaysItsOrderWithTheChargeClientOfItsPayType() throws Exception {
		login("alice", "pw");
		Calls charge = new Calls();
		sdk.startPayment(activity, 6, "gold", "s1", "x", charge);
		Dialog page = dialog();
		// the page's part: it creates the order on the server, then pays it
		JSONObject order = server.handlers.get("/order").handle(new JSONObject().put("payType", "alipay")
				.put("userName", "alice").put("payValue", 600)).getJSONObject("data");
		// The result status must be set before the bridge call that runs the payment.
		PayTask.setResultStatus("9000");
		// The bridge takes the pay type, the pay info and the order id.
		js(page, "startPayment", "alipay", order.getString("payInfo"), order.getString("bwOrderId"));
		assertEquals("0 下单成功，bwOrderId=BW100 {\"bwOrderId\":\"BW100\"}", charge.await(1));
		chargeEnd(R.drawable.bw_chargedialog_bg_succ).findViewById(R.id.bw_btn_dialog_charge_end_ok).performClick();
		assertFalse(dialog().isShowing() || page.isShowing());
		// After OK the count is still one, so the end dialog adds no call.
		assertEquals(1, charge.calls.size());

		sdk.startPayment(activity, 6, "gold", "s1", "x", charge);
		// A second payment of the same order, without the status being set again, reports code 1
		// with the cancel reason.
		js(dialog(), "startPayment", "alipay", order.getString("payInfo"), "BW100");
		assertEquals("1 下单失败(用户取消) null", charge.await(2));
	}

	@Test
	public void p3ConsumeByBalanceOrTopUpThenChargeAndBalance() throws Exception {
		login("alice", "pw");
		// A balance of 1000 covers the consume of 600.
		server.balances.put("alice", 1000);
		Calls calls = new Calls();
		consume(600, "alipay", calls);
		Dialog page = sitePage();
		assertPage(page, "/pay.htm?action=mobileSiteCharge&", "gcUserName=alice&balance=1000&consumeValue=600");
		gcui(page, "doConsume");
		// doConsume reports 10052 and the remaining balance, 1000 - 600 = 400.
		assertEquals("10052 ok 400", calls.await(1));

		consume(600, "alipay", calls);
		page = sitePage();
		assertPage(page, "balance=400&consumeValue=600");
		// Now 400 is below 600, and doPay with 0 starts the top-up.
		gcui(page, "doPay", 0);
		// the Alipay stand-in answers unpaid: the user cancelled
		assertEquals("92 cancelled by user BW100", calls.await(2));
		// The server stored order BW100 with value 200, the shortfall 600 - 400.
		assertEquals(200, (int) server.orders.get("BW100"));
		server.paidOrders.add("BW100");
		// Once the server lists BW100 as paid, PayTask2 for alice reports code 200.
		new PayTask2(activity, (code, msg) -> calls.onFinished(code, msg, null)).execute("alice", "BW100");
		assertEquals("200 ok null", calls.await(3));
		new BalanceTask(activity, (code, msg) -> calls.onFinished(code, msg, null)).execute();
		// The balance is the 400 left plus the 200 top-up.
		assertEquals("600 ok null", calls.await(4));
	}
}
