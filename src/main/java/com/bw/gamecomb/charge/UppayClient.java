/*
 * Starts a UnionPay payment by passing the trade number and order id to UppayActivity. The
 * notifier and context are handed to UppayActivity through static setters before it starts, so
 * they are in place when it runs. This class itself reports no result.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.activity.UppayActivity;
import com.bw.gamecomb.util.LogUtil;

import org.json.JSONObject;

/**
 *@ClassName UppayClient.java
 *@Description 银联支付客户端
 */
public final class UppayClient extends PayClient
{

    @Override
    protected void doStartPaymentOnUiThread(Activity activity, JSONObject payInfo, String bwOrderId, PaymentResultNotifier resultNotifier)
        throws Exception
    {
        LogUtil.i("payInfo = " + payInfo.toString());
        UppayActivity.setNotifier(resultNotifier);
        UppayActivity.setContext(activity);
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // A missing tradeNo throws JSONException before the activity starts, after the static
        // setters above have already run.
        String tn = payInfo.getString("tradeNo");
        b.putString("tn", tn);
        b.putString("orderId", bwOrderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(b);
        intent.setClass(activity, UppayActivity.class);
        activity.startActivity(intent);
    }

}
