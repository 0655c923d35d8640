/*
 * Swaps the JavaScript bridge of the SDK web dialog for one that also takes payments. The page
 * calls startPayment, PayClient reports back through notifyResult on the same object, and the
 * outcome goes to GcAccount's handler.
 */
package com.bw.gamecomb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.bw.gamecomb.account.GcAccount;
import com.bw.gamecomb.charge.PayClient;
import com.bw.gamecomb.util.LogUtil;

/**
 * GameComb's web dialog. Its recharge page pays an order that it has created on the server with
 * android.startPayment(payType, payInfo, bwOrderId); the charge client's result goes to
 * GcAccount's handler: 20 paid, 29 cancelled, else 21 with the error, each with bwOrderId.
 */
public class GcDialog extends GcWebViewDialog {
	public GcDialog(Activity activity, String url) {
		super(activity, url);
	}

	class PayBridge extends AndroidBridge implements PayClient.PaymentResultNotifier {
		@JavascriptInterface
		public void startPayment(String payType, String payInfo, String bwOrderId) {
			LogUtil.i("startPayment: " + payType + " " + bwOrderId);
			// This bridge is the notifier, so PayClient's answer for this order comes back to
			// notifyResult below.
			PayClient.payOrder(mActivity, payType, payInfo, bwOrderId, this);
		}

		@Override
		public void notifyResult(String bwOrderId, int code, String msg) {
			Bundle result = new Bundle();
			result.putString("bwOrderId", bwOrderId);
			result.putString("error", msg);
			// For example, code 0 gives 20, 92 gives 29, and any other value, such as 5, gives 21.
			// The message is stored under "error" whatever the code.
			GcAccount.getInstance().notifyOperationResult(code == 0 ? 20 : code == 92 ? 29 : 21, result);
		}
	}

	@Override
	protected AndroidBridge createBridge() {
		return new PayBridge();
	}
}
