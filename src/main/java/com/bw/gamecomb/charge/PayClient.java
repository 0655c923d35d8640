/*
 * Picks a charge client by pay type, parses the order's payInfo as JSON and runs the client's
 * payment on the UI thread. Every outcome goes to one PaymentResultNotifier. payOrder builds the
 * client and calls startPayment, which posts doStartPaymentOnUiThread to the activity's UI thread.
 * Subclasses implement that hook and report through the notifier themselves. A parse error is
 * reported at once from payOrder. An exception inside the hook is caught on the UI thread and
 * reported as 21 with the exception text.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bw.gamecomb.util.LogUtil;

import org.json.JSONObject;

/**
 * Base of the charge clients: starts a payment for an order on the UI thread and reports its
 * result to a PaymentResultNotifier (0 paid, 21 failed, 92 cancelled).
 */
public abstract class PayClient
{
    public static interface PaymentResultNotifier
    {
        void notifyResult(String bwOrderId, int code, String msg);
    }

    /**
     * Starts the client of a pay type ("alipay", "weixin", "paypal", "uppay", "lakala", else a
     * registered external method) on an order; payInfo that is not JSON is reported as a failure (21).
     */
    public static void payOrder(Activity activity, String payType, String payInfo, String bwOrderId,
        PaymentResultNotifier resultNotifier)
    {
        // The constant is on the left of equals, so a null payType matches nothing and falls
        // through to ExternalPayClient.
        PayClient client = "alipay".equals(payType) ? new AliPayClient() : "weixin".equals(payType) ? new WeixinPayClient()
            : "paypal".equals(payType) ? new PayPalClient() : "uppay".equals(payType) ? new UppayClient()
            : "lakala".equals(payType) ? new LakalaClient() : new ExternalPayClient();
        try
        {
            client.startPayment(activity, new JSONObject(payInfo), bwOrderId, resultNotifier);
        }
        catch (Exception e)
        {
            // A malformed payInfo makes the JSONObject constructor throw, so such an order is
            // reported here as 21 before any UI work starts.
            resultNotifier.notifyResult(bwOrderId, 21, e.toString());
        }
    }

    /**
     * Runs doStartPaymentOnUiThread on the UI thread; a throw is reported as a failure (21).
     */
    public void startPayment(final Activity activity, final JSONObject payInfo, final String bwOrderId,
        final PaymentResultNotifier resultNotifier)
    {
        // Returns at once and the payment starts later on the UI thread, so the notifier may be
        // called after payOrder has returned.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    doStartPaymentOnUiThread(activity, payInfo, bwOrderId, resultNotifier);
                }
                catch (Exception e)
                {
                    // The stack trace is printed only while logging is enabled. The failure is
                    // reported either way.
                    if (LogUtil.LOG_ENABLE)
                    {
                        e.printStackTrace();
                    }
                    resultNotifier.notifyResult(bwOrderId, 21, e.toString());
                }
            }
        });
    }

    /**
     * Runs on the UI thread. An implementation either reports through resultNotifier itself or
     * throws, and startPayment turns the throw into code 21.
     */
    protected abstract void doStartPaymentOnUiThread(Activity activity, JSONObject payInfo, String bwOrderId,
        PaymentResultNotifier resultNotifier) throws Exception;

    /**
     * Helper for subclasses that want a progress dialog while their payment starts.
     */
    protected ProgressDialog showProgress(Activity activity, String title, String message, boolean indeterminate,
        boolean cancelable)
    {
        return ProgressDialog.show(activity, title, message, indeterminate, cancelable);
    }
}
