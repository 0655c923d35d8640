/*
 * Pays for a purchase in two stages. performTask posts /order in the background. onTaskFinished
 * then checks the code and hands the order's payInfo and bwOrderId to PayClient.payOrder. The
 * listener gets 21 when ordering failed, or later gets whatever code PayClient reports for the
 * payment.
 */
package com.bw.gamecomb.lite.task;

import android.app.Activity;
import android.content.Context;

import com.bw.gamecomb.charge.PayClient;
import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;
import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.service.BaseRequest;

/**
 * Orders payValue cents of the pay type ("alipay", "weixin", "paypal", "uppay", "lakala", else a
 * registered external method) from the SDK server and hands the order to the PayClient of that
 * type. The listener gets the client's result (0 paid, 21 failed, 91/92 cancelled), or 21 when no
 * order was made.
 */
public class BwPayTask extends BwGcBaseTask {
	public interface PayTaskListener {
		void onFinished(int code, String msg, String bwOrderId);
	}

	static class OrderRequest extends BaseRequest {
		/**
		 * The answer of the last order call, read by onTaskFinished; null when no answer came.
		 */
		CommnResp resp;

		int order(String payType, PaymentInfo info) {
			// 21 stays unless request sets another code. Only 20 leads on to the payment.
			code = 21;
			resp = request("/order", new CommnReq().put("payType", payType).put("userName", info.userId)
					.put("payValue", info.payValue).put("productName", info.productName).put("extraData", info.extraData)
					.put("zone", info.gameServerZone).put("payInfo", info.payInfo), CommnResp.class);
			return code;
		}
	}

	final String payType;
	final PaymentInfo info;
	final PayTaskListener listener;
	final OrderRequest request = new OrderRequest();

	public BwPayTask(Context context, String payType, PaymentInfo info, PayTaskListener listener) {
		super(context, true);
		this.payType = payType;
		this.info = info;
		this.listener = listener;
	}

	@Override
	protected String performTask(String... params) {
		return String.valueOf(request.order(payType, info));
	}

	@Override
	protected void onTaskFinished(String result) {
		// Any code but 20, the preset 21 included, ends here with 21 and no order id.
		if (!"20".equals(result)) {
			listener.onFinished(21, request.getMsg(), null);
			return;
		}
		CommnResp order = request.resp;
		// The context must be an Activity for this cast, and payOrder needs one to post to its UI
		// thread.
		PayClient.payOrder((Activity) mContext, payType, order.data.get("payInfo"), order.data.get("bwOrderId"),
				new PayClient.PaymentResultNotifier() {
					@Override
					public void notifyResult(String bwOrderId, int code, String msg) {
						// Relays the client's code, message and order id unchanged.
						listener.onFinished(code, msg, bwOrderId);
					}
				});
	}
}
