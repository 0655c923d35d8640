/*
 * Bridges an order to the UnionPay PayActivity. A caller first sets the static notifier and
 * context, then starts this activity with the extras "orderId" and "tn". onCreate forwards tn to
 * PayActivity. onActivityResult maps the returned pay_result to a code, reports it with the order
 * id, shows the close dialog and finishes.
 */
package com.bw.gamecomb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.charge.PayClient.PaymentResultNotifier;
import com.bw.gamecomb.ui.GameComb;
import com.bw.gamecomb.util.LogUtil;
import com.unionpay.uppay.PayActivity;

/**
 * Runs the UnionPay payment for the trade number "tn" of the order "orderId" and reports its
 * pay_result (success, fail or cancel) to the notifier.
 */
public class UppayActivity extends Activity
{
    /**
     * Both statics must be set before PayActivity returns, because onActivityResult calls through
     * them.
     */
    private static PaymentResultNotifier mNotifier;
    private static Context               mContext;
    private String                       mOrderId;

    public static void setNotifier(PaymentResultNotifier notifier)
    {
        mNotifier = notifier;
    }

    public static void setContext(Context context)
    {
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mOrderId = getIntent().getStringExtra("orderId");
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("tn", getIntent().getStringExtra("tn"));
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String result = data == null ? null : data.getStringExtra("pay_result");
        LogUtil.i("pay_result = " + result);
        // "success" gives 0 and "fail" gives 21, ignoring case. Any other value gives 92,
        // including "cancel" and the null result when no data came back.
        int code = "success".equalsIgnoreCase(result) ? 0 : "fail".equalsIgnoreCase(result) ? 21 : 92;
        mNotifier.notifyResult(mOrderId, code, result);
        GameComb.showCloseDialog(mContext, code == 0, GameComb.CHARGE_SUCC_OR_FAIL);
        finish();
    }
}
