/*
 * Sends a WeChat Pay request built from a prepaid order's fields in payInfo, and reports the order
 * as 0 as soon as the request is sent. doStartPaymentOnUiThread reads seven strings and creates
 * and registers a new IWXAPI for the given appId. It then checks that the installed WeChat
 * supports the pay API and calls sendPayReq. sendPayReq depends on appId and mWXapi having been
 * set first.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;

import com.bw.gamecomb.payment.GcPayment;
import com.bw.gamecomb.util.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * This is the implementation of WeChat payment.
 */
public final class WeixinPayClient extends PayClient
{

    private String appId;
    private IWXAPI mWXapi;

    private void sendPayReq(String partnerId, String prepayId, String nonceStr, String timeStamp,
                            String packageValue, String sign) {
        PayReq payReq = new PayReq();
        payReq.appId = this.appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        // The package value is sent with "Sign=" in front, so a payInfo value of "WXPay" goes out
        // as "Sign=WXPay".
        payReq.packageValue = "Sign=" + packageValue;
        payReq.sign = sign;

        mWXapi.sendReq(payReq);
    }

    @Override
    protected void doStartPaymentOnUiThread(Activity activity, JSONObject payInfo, String bwOrderId, PaymentResultNotifier resultNotifier)
        throws Exception
    {
        LogUtil.i("payInfo = " + payInfo);
        this.appId = payInfo.getString("appId");
        String partnerId = payInfo.getString("partnerId");
        String prepayId = payInfo.getString("prepayId");
        String nonceStr = payInfo.getString("nonceStr");
        String timeStamp = payInfo.getString("timeStamp");
        String packageValue = payInfo.getString("packageValue");
        String sign = payInfo.getString("sign");
        LogUtil.i("appId = "+appId+
                "\npartnerId = "+partnerId+
                "\nprepayId = "+prepayId+
                "\nnonceStr = "+ nonceStr+
                "\ntimeStamp = "+timeStamp+
                "\npackageValue = "+packageValue+
                "\nsign = "+sign);
        // If any field is null, 21 is reported with a message and no request is sent.
        if (this.appId == null || partnerId == null || prepayId == null
                || nonceStr == null || timeStamp == null
                || packageValue == null || sign == null) {
            resultNotifier.notifyResult(bwOrderId, 21, "下单失败，缺少参数");
        } else {
            mWXapi = WXAPIFactory.createWXAPI(activity, this.appId, false);
            mWXapi.registerApp(this.appId);
            // The API level that WeChat reports is compared with a fixed threshold. Below it, 21
            // is reported and no request is sent.
            boolean isPaySupported = mWXapi.getWXAppSupportAPI() >= 0x22000001;
            if(!isPaySupported){
                resultNotifier.notifyResult(bwOrderId, 21, "微信版本不支持此次支付");
            }else{
                sendPayReq(partnerId, prepayId, nonceStr, timeStamp, packageValue, sign);
                // Status 0 is reported as soon as the request goes to WeChat, before the user has
                // finished paying, and the pay dialog is then closed.
                resultNotifier.notifyResult(bwOrderId, 0, null);
                ((GcPayment) GcPayment.getInstance()).closePayDialog(activity);
            }
        }
    }
}
