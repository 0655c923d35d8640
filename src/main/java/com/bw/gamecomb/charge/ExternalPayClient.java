/*
 * Sends a payment to an executor registered under the "type" string in payInfo, so payment
 * channels can be added from outside this class. Executors live in a static Hashtable shared by
 * every instance, so registerExecutor must run before a payment of that type starts. When execute
 * returns normally, this class reports nothing and only closes the pay dialog; the executor
 * receives the notifier.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;

import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.util.LogUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 *@ClassName ExternalPayClient.java
 *@Description 游戏渠道支付客户端的外部渠道支付客户端
 */
public final class ExternalPayClient extends PayClient
{

    public static interface ExternalPayExecutor
    {
        void execute(String payMethod, String bwOrderId, int amount, String productName, JSONObject extraExtra, PaymentResultNotifier resultNotifier)
            throws Exception;
    }

    public static final String MM           = "mm";
    public static final String DianXin      = "dx";
    public static final String DianXinWaiFang      = "dxwf";
    public static final String YiDongYouXiJiDi = "yxjd";

    /**
     * Hashtable rejects null keys and values, so registering a null method or executor throws
     * NullPointerException. Registering the same method again replaces the earlier executor.
     */
    static final Hashtable<String, ExternalPayExecutor> PAY_EXEC = new Hashtable<String, ExternalPayExecutor>();

    public static void registerExecutor(String payMethod, ExternalPayExecutor exec)
    {
        PAY_EXEC.put(payMethod, exec);
    }

    public static void unregisterExecutor(String payMethod)
    {
        PAY_EXEC.remove(payMethod);
    }

    @Override
    protected void doStartPaymentOnUiThread(Activity activity, JSONObject payInfo, String bwOrderId, PaymentResultNotifier resultNotifier)
        throws Exception
    {

        String payMethod = payInfo.getString("type");
        // An unregistered type is reported as 92 without calling any executor.
        if (PAY_EXEC.containsKey(payMethod))
        {
            ExternalPayExecutor exec = PAY_EXEC.get(payMethod);
            // A missing amount or product throws JSONException before the try, so no status is
            // reported for it here.
            int amount = payInfo.getInt("amount");
            String productName = payInfo.getString("product");
            try
            {
                exec.execute(payMethod, bwOrderId, amount, productName, payInfo, resultNotifier);
                ((GcPayment) GcPayment.getInstance()).closePayDialog(activity);
            }
            catch (Exception e)
            {
                if (LogUtil.LOG_ENABLE)
                {
                    e.printStackTrace();
                }
                // A failure in execute, or in closePayDialog after it, is reported as 21, and the
                // dialog is left open.
                resultNotifier.notifyResult(bwOrderId, 21, null);
            }
        }
        else
        {
            resultNotifier.notifyResult(bwOrderId, 92, null);
        }

    }

}
