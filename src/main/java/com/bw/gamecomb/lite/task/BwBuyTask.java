/*
 * Spends the user's balance on a purchase in the background. performTask takes the four execute
 * arguments in order, plus the payInfo given to the constructor. BuyRequest posts /buy, and
 * onTaskFinished hands the code, the server's message and the remaining balance to the listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.model.CommnReq;
import com.bw.gamecomb.lite.model.CommnResp;
import com.bw.gamecomb.lite.service.BaseRequest;

/**
 * Buys with the user's balance; execute(userId, consumeValue, extraData, gameServerZone). The
 * listener gets 10052 and the balance left, or the server's failure code (10051).
 */
public class BwBuyTask extends BwGcBaseTask {
	public interface BuyTaskListener {
		void onFinished(int code, String msg, int balance);
	}

	static class BuyRequest extends BaseRequest {
		/**
		 * Stays -1 when there is no answer or the answer has no balance entry.
		 */
		int balance = -1;

		int buy(String userId, String consumeValue, String extraData, String zone, String payInfo) {
			// Preset failure code, returned if request does not replace it.
			code = 10051;
			// The user id is sent under the key "userName".
			CommnResp rsp = request("/buy", new CommnReq().put("userName", userId).put("consumeValue", consumeValue)
					.put("extraData", extraData).put("zone", zone).put("payInfo", payInfo), CommnResp.class);
			// A balance that is present but not numeric makes parseInt throw.
			if (rsp != null && rsp.data.get("balance") != null) {
				balance = Integer.parseInt(rsp.data.get("balance"));
			}
			return code;
		}
	}

	final BuyTaskListener listener;
	final String payInfo;
	final BuyRequest request = new BuyRequest();

	public BwBuyTask(Context context, BuyTaskListener listener, String payInfo) {
		super(context, true);
		this.listener = listener;
		this.payInfo = payInfo;
	}

	@Override
	protected String performTask(String... params) {
		// params must hold at least four values, or indexing throws
		// ArrayIndexOutOfBoundsException.
		return String.valueOf(request.buy(params[0], params[1], params[2], params[3], payInfo));
	}

	@Override
	protected void onTaskFinished(String result) {
		// Reads the fields that the same BuyRequest filled in performTask.
		listener.onFinished(Integer.valueOf(result), request.getMsg(), request.balance);
	}
}
