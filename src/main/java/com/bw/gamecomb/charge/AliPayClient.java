/*
 * Runs an Alipay payment for one order and reports how it ended through a PaymentResultNotifier.
 * doStartPaymentOnUiThread checks the orderInfo string, stores the order id and notifier in
 * fields, and passes control to startPayment. startPayment calls PayTask.pay on a new thread and
 * posts the raw result, or the text of any Throwable, to mHandler as a what=136 message. The
 * handler parses the resultStatus and memo parts, maps them to a status code, notifies and shows
 * the close dialog. The handler reads mBwOrderId, mResultNotifier and mCon, so they must be set
 * before the payment thread starts.
 */
package com.bw.gamecomb.charge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.bw.gamecomb.ui.GameComb;
import com.bw.gamecomb.util.LogUtil;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *@ClassName AliPayClient.java
 *@Description 支付宝支付客户端
 */
public final class AliPayClient extends PayClient
{
    public static final String ALIPAY_PLUGIN_NAME = "com.alipay.android.app.apk";

    String                   mBwOrderId;
    PaymentResultNotifier    mResultNotifier;
    private Context          mCon;

    /**
     * This Handler is built with the no-argument constructor, so it delivers on the Looper of the
     * thread that constructs this client. Results therefore reach the notifier and the dialog on
     * that thread, not on the payment thread.
     */
    Handler                  mHandler = new Handler()
                                      {

                                          @Override
                                          public void handleMessage(Message msg)
                                          {
                                              System.out.println("****************"
                                                  + Thread.currentThread());
                                              switch (msg.what)
                                              {
                                              // Only what=136 is handled, which is the code both
                                              // branches of the payment thread send; any other
                                              // code is ignored.
                                              case 136:
                                              {
                                                  LogUtil.d("msg.obj=" + msg.obj);
                                                  // A null result from PayTask.pay is reported as 91
                                                  // with the text "null", and a failure dialog is
                                                  // shown.
                                                  if (msg.obj == null)
                                                  {
                                                      mResultNotifier.notifyResult(mBwOrderId,
                                                          91, "" + msg.obj);
                                                      GameComb.showCloseDialog(mCon, false, GameComb.CHARGE_SUCC_OR_FAIL);
                                                  }
                                                  else
                                                  {
                                                      String[] res = parseResult(msg.obj.toString());
                                                      LogUtil.d("msg.obj-array=" + Arrays.toString(res));
                                                      if (res != null && res.length >= 2)
                                                      {
                                                          String state = res[0];
                                                          String msgInfo = res[1];
                                                          // Mapping: a resultStatus of 9000 gives 0, 6001
                                                          // gives 92, and any other value gives 21. For
                                                          // example, "resultStatus={4000};memo={err};" yields
                                                          // 21 with the message "err".
                                                          int success = 0;
                                                          if (!state.equalsIgnoreCase("9000"))
                                                          {
                                                              success = state.equalsIgnoreCase("6001") ? 92
                                                                  : 21;
                                                          }

                                                          mResultNotifier.notifyResult(mBwOrderId, success, msgInfo);
                                                          // Only status 0 opens the close dialog here; 92 and
                                                          // 21 are reported without one.
                                                          if (success == 0)
                                                          {
                                                              GameComb.showCloseDialog(mCon, true, GameComb.CHARGE_SUCC_OR_FAIL);
                                                          }
                                                      }
                                                      else
                                                      {
                                                          // A string that does not match the pattern is
                                                          // reported as 91 with the whole raw string as its
                                                          // message. This includes the Throwable text sent
                                                          // from the catch branch.
                                                          mResultNotifier.notifyResult(mBwOrderId, 91, "" + msg.obj);
                                                          GameComb.showCloseDialog(mCon, false, GameComb.CHARGE_SUCC_OR_FAIL);
                                                      }
                                                  }
                                              }
                                                  break;
                                              }
                                          }

                                          // The whole string must match: a non-empty value in
                                          // braces after resultStatus=, then a memo in braces,
                                          // which may be empty. For example,
                                          // "resultStatus={9000};memo={ok};result={x}" gives
                                          // {"9000","ok"}, and a string with no memo gives null.
                                          // Matching ignores case, and the greedy .* picks the
                                          // last memo= in the string.
                                          String[] parseResult(String strRet)
                                          {
                                              Pattern p = Pattern.compile(
                                                  "resultStatus=[{]([^}]+)[}].*memo=[{]([^}]*)[}].*",
                                                  Pattern.CASE_INSENSITIVE);
                                              Matcher m = p.matcher(strRet);
                                              if (m.matches())
                                              {
                                                  String[] ret = { m.group(1), m.group(2) };
                                                  return ret;
                                              }

                                              return null;

                                          }
                                      };

    /**
     * @Description 支付处理逻辑
     */
    private void startPayment(final String orderInfo, final Activity activity)
    {
        // mCon is set before the thread starts because the handler later uses it to show dialogs.
        this.mCon = activity;
        LogUtil.i("orderInfo1 = " + orderInfo);
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Each call
        // replaces mThread with a new thread.
        mThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {

                    // 必须异步调用
                    LogUtil.i("orderInfo2 = " + orderInfo);
                    PayTask alipay = new PayTask(activity);
                    LogUtil.i("alipay = " + alipay + " activity = " + String.valueOf(activity));
                    String result = alipay.pay(orderInfo);
                    System.out.println("result = " + result);
                    LogUtil.i("result = " + result);

                    Message msg = new Message();
                    msg.what = 136;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
                catch (Throwable e)
                {
                    System.out.println("Throwable e");
                    e.printStackTrace();

                    // Any Throwable, errors included, becomes a what=136 message. Its text does
                    // not fit the resultStatus/memo pattern, so the handler reports it as 91.
                    Message msg = new Message();
                    msg.what = 136;
                    msg.obj = e.toString();
                    mHandler.sendMessage(msg);
                }
            }
        };
        this.mThread.start();

    }

    private Thread mThread;

    @Override
    protected void doStartPaymentOnUiThread(Activity activity, JSONObject payInfo, String bwOrderId, PaymentResultNotifier resultNotifier)
        throws Exception
    {
        // If the orderInfo key is absent, getString throws JSONException out of this method before
        // anything is reported; the check below only catches an empty value.
        String orderInfo = payInfo.getString("orderInfo");
        // 检查订单信息是否存在
        if (orderInfo == null || orderInfo.length() == 0)
        {
            // 订单信息缺失
            resultNotifier.notifyResult(bwOrderId, 21, null);
            return;
        }

        // These fields belong to the client instance and are read only when the handler runs, so a
        // later call on the same instance replaces them.
        mBwOrderId = bwOrderId;
        mResultNotifier = resultNotifier;
        startPayment(orderInfo, activity);

    }

}
