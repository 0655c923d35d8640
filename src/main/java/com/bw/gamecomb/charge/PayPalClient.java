/*
 * Runs a PayPal MEP checkout and passes the delegate's callbacks on to a PaymentResultNotifier.
 * doStartPaymentOnUiThread checks seven payInfo strings, shows a progress dialog and calls
 * startCheckout on a new thread. startCheckout copies the values into fields, starts the PayPal
 * library once per process, builds a PayPalPayment and launches the checkout activity.
 * ResultDelegate posts 0, 92 or 21 to the static mHandler, which forwards the code to the
 * notifier. The order id, notifier and context are static, so every instance shares them, and the
 * latest payment overwrites them.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bw.gamecomb.ui.GameComb;
import com.bw.gamecomb.util.LogUtil;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class PayPalClient extends PayClient
{

    private float                     amount;
    /**
     * This field is static because the static handler and createPayment both read it; each new
     * checkout overwrites it.
     */
    private static String             bwOrderId;
    private String                    appid;
    private String                    currency;
    private String                    product;
    private String                    merchant;
    private String                    recipient;
    private String                    ipnUrl;
    private final int                 request     = 1;
    private final int                 server      = 1;
    private final String              language    = "en_US";
    private final int                 paymentType = 0;
    private static PaymentResultNotifier mResultNotifier;
    private static Context            mCon;

    /**
     * This static Handler is built without a Looper argument, so it binds to the Looper of the
     * thread that first initialises the class. msg.what is passed straight on as the status code
     * and msg.obj as the message.
     */
    static Handler                    mHandler    = new Handler()
                                                  {

                                                      @Override
                                                      public void handleMessage(Message msg)
                                                      {
                                                          mResultNotifier.notifyResult(bwOrderId, msg.what, (String) msg.obj);

                                                          // Status 0 opens a success dialog and 92 a failure
                                                          // dialog; 21 is only reported.
                                                          if (msg.what == 0)
                                                          {
                                                              GameComb.showCloseDialog(mCon, true, GameComb.CHARGE_SUCC_OR_FAIL);
                                                          }
                                                          else if (msg.what == 92)
                                                          {
                                                              GameComb.showCloseDialog(mCon, false, GameComb.CHARGE_SUCC_OR_FAIL);
                                                          }
                                                      }

                                                  };

    private PayPalPayment createPayment()
    {
        PayPalPayment payment = new PayPalPayment();
        payment.setCurrencyType(currency);
        payment.setRecipient(recipient);
        // Going through String.valueOf keeps the float's short decimal form. For example, 9.99f
        // becomes BigDecimal 9.99 rather than the long binary value of the float.
        payment.setSubtotal(new BigDecimal(String.valueOf(amount)));
        payment.setPaymentType(paymentType);
        payment.setMerchantName(merchant);
        payment.setCustomID(bwOrderId);
        payment.setIpnUrl(ipnUrl);
        payment.setMemo(product);
        return payment;
    }

    private void init(Context context, final String bwOrderId, String[] strs)
    {
        PayPalClient.bwOrderId = bwOrderId;
        this.appid = strs[0];
        // A non-numeric amount makes Float.valueOf throw NumberFormatException. On the checkout
        // thread that is caught and reported as 21.
        this.amount = Float.valueOf(strs[1]);
        this.currency = strs[2];
        this.product = strs[3];
        this.merchant = strs[4];
        this.recipient = strs[5];
        this.ipnUrl = strs[6];
    }

    private void initLibrary(Context context)
    {
        // The library is started only when no instance exists yet, so the appid and server of the
        // first payment stay in force for later payments in the process.
        if (PayPal.getInstance() == null)
        {
            PayPal.initWithAppID(context, appid, server).setLanguage(language);
        }
    }

    @Override
    protected synchronized void doStartPaymentOnUiThread(final Activity activity, JSONObject payInfo, final String bwOrderId,
        PaymentResultNotifier resultNotifier) throws Exception
    {
        this.mResultNotifier = resultNotifier;
        this.mCon = activity;
        String appid = payInfo.getString("appid");
        String amount = payInfo.getString("amount");
        String currency = payInfo.getString("currency");
        String product = payInfo.getString("product");
        String merchant = payInfo.getString("merchant");
        String recipient = payInfo.getString("recipient");
        String ipnUrl = payInfo.getString("ipnUrl");
        // Any null or empty value is reported as 21. An absent key has already made getString
        // throw, so that case leaves this method with no report.
        if (appid == null || appid.length() == 0 || amount == null || amount.length() == 0 || currency == null || currency.length() == 0
            || product == null || product.length() == 0 || merchant == null || merchant.length() == 0 || recipient == null
            || recipient.length() == 0 || ipnUrl == null || ipnUrl.length() == 0)
        {
            // 参数缺失
            resultNotifier.notifyResult(bwOrderId, 21, null);
            return;
        }
        final String[] strs =
        { appid, amount, currency, product, merchant, recipient, ipnUrl };

        // The progress dialog is dismissed in the finally block, whether or not launching the
        // checkout succeeds.
        final ProgressDialog pd = showProgress(activity, null, "正在开始支付", false, true);

        // The synchronized lock covers only the setup above. This thread calls startCheckout after
        // the lock is released, and any Exception it throws is reported as 21.
        new Thread()
        {
            public void run()
            {

                try
                {
                    startCheckout(activity, bwOrderId, strs);
                }
                catch (Exception e)
                {
                    mResultNotifier.notifyResult(bwOrderId, 21, null);
                }
                finally
                {
                    pd.dismiss();
                }
            }
        }.start();
    }

    public void startCheckout(Context context, String bwOrderId, String[] strs)
    {
        init(context, bwOrderId, strs);
        initLibrary(context);
        PayPalPayment newPayment = createPayment();

        // The checkout result also returns to the activity under request code 1, but the status
        // reported comes from the delegate's callbacks.
        Intent checkoutIntent = PayPal.getInstance().checkout(newPayment, context, new ResultDelegate(mHandler));
        ((Activity) context).startActivityForResult(checkoutIntent, request);
    }

    /**
     * The delegate is Serializable and holds no state; every callback posts to the static
     * PayPalClient.mHandler.
     */
    public static class ResultDelegate implements PayPalResultDelegate, Serializable
    {

        private static final long serialVersionUID = 10001L;

        public ResultDelegate(Handler resultHandler)
        {
            super();
        }

        @Override
        public void onPaymentCanceled(String paymentStatus)
        {
            LogUtil.i("PayPalPay:onPaymentCanceled-->" + paymentStatus);
            // A cancel posts 92 with no message text.
            Message msg = PayPalClient.mHandler.obtainMessage(92, null);
            mHandler.sendMessage(msg);

        }

        @Override
        public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage)
        {
            LogUtil.i("PayPalPay:onPaymentFailed-->" + errorMessage);
            // A failure posts 21 with the library's error message.
            Message msg = PayPalClient.mHandler.obtainMessage(21, errorMessage);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onPaymentSucceeded(String payKey, String paymentStatus)
        {
            LogUtil.i("PayPalPay:onPaymentSucceeded-->" + paymentStatus);
            // A success posts 0 with a null message.
            mHandler.sendEmptyMessage(0);
        }
    }

}
