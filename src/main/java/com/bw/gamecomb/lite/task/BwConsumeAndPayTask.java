/*
 * Drives a purchase against the user's platform balance. performTask queries the balance in the
 * background. onTaskFinished then opens a web dialog with mode 1 when the balance covers the cost,
 * or with mode 2 and the amount still to pay. The dialog reports the user's choice through
 * mHandler, which starts a BwBuyTask for a confirmed consume or forwards the other choices to the
 * ConsumeAndPayTaskListener. Payment itself is left to onPaymentStart, which
 * DefaultConsumeAndPayTaskListener implements by launching a BwPayTask.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bw.gamecomb.activity.BwR;
import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.remote.BwBalanceLite;
import com.bw.gamecomb.lite.remote.ConsumeInfo;
import com.bw.gamecomb.lite.remote.PaymentInfo;
import com.bw.gamecomb.lite.ui.GcWebDialog;
import com.bw.gamecomb.ui.GameComb;
import com.bw.gamecomb.util.Util;

public class BwConsumeAndPayTask extends BwGcBaseTask {

	public interface ConsumeAndPayTaskListener {
		/** 消费成功或者取消消费都在这里回调 */
		void onConsumeResult(int resultCode, String msg, int afterConsumBalance);

		// 付款时的回调 启动的支付方式 在这里启动
		void onPaymentStart(Context context, int payValue, ConsumeInfo consumeInfo);
		
		// 取消充值时的回调
		void onPaymentCancelled(ConsumeInfo consumeInfo);
	}
	
	/**
	 * Concrete subclasses still supply onConsumeResult and onPaymentCancelled; only the payment
	 * start is provided here.
	 */
	public static abstract class DefaultConsumeAndPayTaskListener implements ConsumeAndPayTaskListener {
		BwPayTask.PayTaskListener mTaskListener;
		String payType;
		
		public DefaultConsumeAndPayTaskListener(String payType, BwPayTask.PayTaskListener taskListener) {
			this.payType = payType;
			this.mTaskListener = taskListener;
		}
		
		@Override
		public void onPaymentStart(Context context, int payValue, ConsumeInfo consumeInfo) {
			// The cast requires the task's ConsumeInfo to be a PaymentInfo; the chosen pay value
			// is written into that shared object before BwPayTask runs with it.
			PaymentInfo info = (PaymentInfo)consumeInfo;
			info.payValue = payValue;
			new BwPayTask(context, payType, info, mTaskListener).execute();
		}
		
	}

	final BwBalanceLite bb;
	final ConsumeInfo consumeInfo;
	final ConsumeAndPayTaskListener mTaskListener;
	final int[] payValues;
	final String nickName;
	

	public BwConsumeAndPayTask(Context context, ConsumeInfo consumeInfo, ConsumeAndPayTaskListener taskListener) {		
		// These overloads derive the nickname from consumeInfo.userId through formatNickName, so
		// consumeInfo and its userId must be non-null. A null payValues means no preset amounts
		// reach the dialog.
		this(context, formatNickName(consumeInfo.userId), consumeInfo, null, taskListener);
	}
	
	public BwConsumeAndPayTask(Context context, ConsumeInfo consumeInfo, int[] payValues, ConsumeAndPayTaskListener taskListener) {
		this(context, formatNickName(consumeInfo.userId), consumeInfo, payValues, taskListener);
	}
	
	public BwConsumeAndPayTask(Context context, String nickName, ConsumeInfo consumeInfo, ConsumeAndPayTaskListener taskListener) {
		this(context, nickName, consumeInfo, null, taskListener);
	}
	
	public BwConsumeAndPayTask(Context context, String nickName, ConsumeInfo consumeInfo, int[] payValues, ConsumeAndPayTaskListener taskListener) {
		super(context, true);

		this.nickName = nickName;
		this.payValues = payValues;
		this.consumeInfo = consumeInfo;
		this.mTaskListener = taskListener;
		this.mContext = context;
		
		// The same instance serves the query in performTask and the getBalanceInCent read in
		// onTaskFinished.
		bb = new BwBalanceLite();
	}
	
	String buildUrl(String url, Bundle params)
	{
		// url must already end with a query separator, because "gid=" is appended directly;
		// resolveSdkServiceUrl supplies a path that ends in "&".
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append("gid=" + GcSdkLite.getInstance().getGameId());
		buffer.append("&cid=" + GcSdkLite.getInstance().getChannelId());
		// 用户昵称
		if (params.containsKey("nickName")) {
			// Strings are escaped with Uri.encode, while ints are appended as digits. Optional
			// keys are written only when the bundle holds them: onTaskFinished always adds the
			// currency name and rate, but adds nickName only when it is non-empty.
			buffer.append("&nickName=" + Uri.encode(params.getString("nickName")));
		}
		// 用户名
		buffer.append("&gcUserName=" + Uri.encode(params.getString("userName")));
		// 用户余额(分)
		buffer.append("&balance=" + params.getInt("balance"));
		// 消费金额(分)
		buffer.append("&consumeValue=" + params.getInt("consumeAmount"));
		// 产品名称
		buffer.append("&productName=" + Uri.encode(params.getString("productName")));
		// 货币单位名称
		if (params.containsKey("currencyName")) {
			buffer.append("&currency=" + Uri.encode(params.getString("currencyName")));
		}
		// 货币单位汇率
		if (params.containsKey("currencyRate")) {
			buffer.append("&rate=" + params.getInt("currencyRate"));
		}
		buffer.append("&ver1=" + Util.VERSION1);
		// 版本号（更新内容）
		if (Util.VERSION2 != null) {
			buffer.append("&ver2=" + Util.VERSION2);
		}
		return buffer.toString();
	}

	@Override
	protected void onTaskFinished(String result) {
		// result is the code that performTask returned from the balance query, or -1 when the
		// query threw.
		int ret = Integer.valueOf(result);
		int consumAmount = consumeInfo.consumeValue;
		boolean flag = false;

		int balance = -1;
		// Only code 10042 leads to reading the balance. Any other code leaves balance at -1 and
		// takes the top-up branch, and a balance string that cannot be parsed also leaves it at
		// -1.
		if (ret == 10042) {
			// 远程查询成功
			try {
				balance = Integer.valueOf(bb.getBalanceInCent());
			} catch (Exception e) {
			}
			
			// Equality counts as enough: a balance of 500 against a consumeValue of 500 opens the
			// direct consume dialog.
			if (balance >= consumAmount) {
				flag = true;
			}
		} else {
			flag = false;
		}
		
		if (flag) {
			// 余额足
			// 直接使用余额扣款
			Bundle params = new Bundle();
			if(nickName != null && nickName.length() > 0){
				params.putString("nickName", nickName);
			}
			params.putString("productName", consumeInfo.productName);
			params.putString("userName", consumeInfo.userId);
			params.putInt("balance", balance);
			params.putInt("consumeAmount", consumAmount);
			params.putString("currencyName", consumeInfo.virtualCurrencyName);
			params.putInt("currencyRate", consumeInfo.virtualCurrencyRate);

			GcWebDialog dialog = new GcWebDialog(mContext,
					resolveSdkServiceUrl("/pay.htm?action=mobileSiteCharge&", params), mHandler, params,
					1, false , false);
			dialog.show();
		} else {
			// 余额不够
			// 先充值，然后扣费
			Bundle params = new Bundle();
			if(nickName != null && nickName.length() > 0){
				params.putString("nickName", nickName);
			}
			params.putString("productName", consumeInfo.productName);
			params.putString("userName", consumeInfo.userId);
			params.putInt("balance", balance);
			params.putInt("consumeAmount", consumAmount);
			// This is the shortfall: a consume of 500 with a balance of 300 gives a payAmount of
			// 200.
			params.putInt("payAmount", consumAmount - balance);
			params.putString("currencyName", consumeInfo.virtualCurrencyName);
			params.putInt("currencyRate", consumeInfo.virtualCurrencyRate);
			if (payValues != null && payValues.length > 0) {
				params.putIntArray("payValues", payValues);
			}

			GcWebDialog dialog = new GcWebDialog(mContext,
					resolveSdkServiceUrl("/pay.htm?action=mobileSiteCharge&", params), mHandler, params,
					2, false , false);

			// 然后展示
			dialog.show();
		}
	}

	@Override
	protected String performTask(String... params) {
		int balance = -1;
		publishProgress(mContext.getResources().getString(BwR.string.gc_string_wait));
		String userName = consumeInfo.userId;
		try {
			// 执行远程查询
			balance = bb.balance(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return String.valueOf(balance);
	}

	static String formatNickName(String userName) {
		// 格式化游戏用户昵称
		int i = userName.indexOf("_");
		if (i > 0) {
			userName = userName.substring(i + 1);
		}
		return userName;
	}
	
	String resolveSdkServiceUrl(String path, Bundle params) {
		return buildUrl(GameComb.getSdkServerUrl() + path, params);
	}
	
	public static final int MSG_CONFIRM_CONSUME = 97;
	public static final int MSG_CANCEL_CONSUME = 98;
	public static final int MSG_CONFIRM_PAY = 99;
	public static final int MSG_CANCEL_PAY = 100;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the task, so
	 * construction must happen on a thread with a Looper, normally the main thread. All listener
	 * callbacks then run there.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BwConsumeAndPayTask.MSG_CONFIRM_CONSUME:
				// A confirmed consume runs BwBuyTask with the user id, the consume value as a
				// string, the extra data and the server zone, and its result goes straight to
				// onConsumeResult.
				new BwBuyTask(mContext, new BwBuyTask.BuyTaskListener() {

					@Override
					public void onFinished(int code, String msg, int balance) {
						if (mTaskListener != null) {
							mTaskListener.onConsumeResult(code, msg, balance);
						}
					}

				}, consumeInfo.payInfo).execute(consumeInfo.userId, String.valueOf(consumeInfo.consumeValue),consumeInfo.extraData,consumeInfo.gameServerZone);
				break;
			case BwConsumeAndPayTask.MSG_CANCEL_CONSUME:
				if (mTaskListener != null) {
					// The sender must put the current balance in msg.obj as an Integer; a null or
					// another type throws here.
					int balance = (Integer) msg.obj;
					// 用户取消
					mTaskListener.onConsumeResult(
							10051,
							mContext.getResources()
									.getString(
											BwR.string.gc_string_usercancel),
							balance);
				}
				break;
			// 支付启动
			case BwConsumeAndPayTask.MSG_CONFIRM_PAY:
				if (mTaskListener != null) {
					// msg.obj must carry the chosen pay value as an Integer.
					int payValue = (Integer) msg.obj;
					mTaskListener.onPaymentStart(mContext, payValue, consumeInfo);					
				}
				break;
			// 取消支付
			case BwConsumeAndPayTask.MSG_CANCEL_PAY:
				if (mTaskListener != null) {
					mTaskListener.onPaymentCancelled(consumeInfo);
				}
				break;
			default:
				break;
			}

		}
	};

}
