/*
 * Starts a Lakala payment by launching an activity of the separately installed Lakala app, with
 * the order's fields in a Bundle. If LakalaHelper finds the plugin missing, it reports 21 and
 * starts the installation instead. Otherwise it reports 0 right after the launch and closes the
 * pay dialog, so the result returned under request code 65 plays no part here.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.charge.plugin.LakalaHelper;
import com.bw.gamecomb.payment.GcPayment;

import org.json.JSONObject;

/**
 * This is the implementation of Lakala payment.
 */
public final class LakalaClient extends PayClient
{

    @Override
    protected void doStartPaymentOnUiThread(Activity activity, JSONObject payInfo, String bwOrderId, PaymentResultNotifier resultNotifier)
        throws Exception
    {
        LakalaHelper lh = new LakalaHelper("com.lakala.android.apk");
        // Failure is reported before installation begins, so the order counts as ended, and a new
        // payment must be started once the plugin is installed.
        if (!lh.isPluginExists(activity))
        {
            resultNotifier.notifyResult(bwOrderId, 21, null);
            lh.startInstallation(activity);
        }
        else
        {

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.lakala.android",
                "com.lakala.android.payplatform.PayByLakalaActivity"));

            Bundle payMap = new Bundle();

            // These keys are required: if any one is absent, getString throws JSONException before
            // the activity starts. The four optional keys below are copied only when present. The
            // order id always comes from bwOrderId, not from payInfo.
            payMap.putString("ver", payInfo.getString("ver"));
            payMap.putString("orderId", bwOrderId);// 交易请求订单号
            payMap.putString("merId", payInfo.getString("merId"));
            payMap.putString("time", payInfo.getString("time"));
            payMap.putString("amount", payInfo.getString("amount"));
            payMap.putString("minCode", payInfo.getString("minCode"));
            payMap.putString("macType", payInfo.getString("macType"));
            payMap.putString("mac", payInfo.getString("mac"));

            if (payInfo.has("expriredtime"))
                payMap.putString("expriredtime", payInfo.getString("expriredtime"));
            if (payInfo.has("productName"))
                payMap.putString("productName", payInfo.getString("productName"));
            if (payInfo.has("desc"))
                payMap.putString("desc", payInfo.getString("desc"));
            if (payInfo.has("randnum"))
                payMap.putString("randnum", payInfo.getString("randnum"));
            intent.putExtra("payInformation", payMap);

            activity.startActivityForResult(intent, 65);
            /*
             * The plugin's result is not tracked here, so the payment is
             * assumed to be successful.
             */
            resultNotifier.notifyResult(bwOrderId, 0, null);
            ((GcPayment) GcPayment.getInstance()).closePayDialog(activity);
        }
    }

}
