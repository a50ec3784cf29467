/*
 * Validates a payment amount, sends the server's order JSON to one of several payment paths chosen
 * by its "payment" code, and turns each path's result into a result screen plus a background
 * callback task. Callers must invoke onRunPay first, since it stores mOrderPay and mResultType,
 * and every later step reads them. ALIPAY results return as messages to payHandler. UnionPay
 * client results return through onActivityResult with request code 10. WeChat results are read
 * later from shared preferences by checkNeedWeixnPayCallBack. Each result handler runs
 * PayCallBackTask with a nine-string array and then calls onPayResultDialog, which opens
 * ActPayResult and finishes this activity.
 */
package com.talletia.weidian.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ActPayResult;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.ui.widget.CustomBackgroundSpan;
import com.talletia.weidian.ui.widget.Spanny;
import com.talletia.weidian.util.DoubleUtils;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class BasePayActivity extends BaseActivity
{
    private final String TAG = BasePayActivity.class.getName();
    public final int PAY_NO = 0;
    // Payment codes are matched against the order JSON's "payment" int in onStartPayApps.
    // ANDROIDPAY is also matched against mPayMode, which comes from the launching intent.
    public static final int ALIPAY = 14;                         // 支付宝
    public static final int WEIXINPAY = 16;                      // 微信支付
    public static final int UNIPAY = 0x61;                       // 银联支付(16进制:0x61=十进制:97)
    public static final int ANDROIDPAY = 0x63;                   // android支付--仅针对已安全认证的手机，不包括银联线上支付(银联刷卡支付)(16进制:0x63=十进制:99)

    // Intent extra key read in onCreate to fill mPayMode.
    public static final String PAY_MODE = "pay_mode";
    // Status strings are compared in onPayResultDialog; any value other than PAY_SUCCESS or
    // PAY_CANCEL takes the failure branch.
    public static final String PAY_SUCCESS = "1";
    public static final String PAY_CANCEL = "2";
    public static final String PAY_FAILURE = "-1";

    // Only consulted when the order's payment code is UNIPAY, to choose the secure-element path
    // over the plain UnionPay path.
    public int mPayMode = ALIPAY;
    private String mTotalMoney;
    private String mPhone;

    // Selects which success title and message onPayResultDialog builds; only cases 0, 1, 3 and 4
    // fill them.
    private int mResultType;
    // Server order JSON set by onRunPay and read by every later step; if it is still null, the
    // first getString throws inside a try block and the step silently does nothing.
    private JSONObject mOrderPay;

    private PayCallBackTask mPayCallBackTask = null;

    // Request code checked in onActivityResult to route a UnionPay client result.
    private static final int RESULT_UNIPAY = 10;

    private double payAmount;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent)
        {
            // A missing extra falls back to ALIPAY (14).
            mPayMode = intent.getIntExtra(PAY_MODE, ALIPAY);
            Log.e(TAG, "==============PayMode(14支付宝、97银联):  " + mPayMode);
        }
        else
        {
            onFinish();
            showToast("支付类型错误！");
        }
    }

    // Checks that the amount string is non-empty, numeric and above zero, then starts payment; "0"
    // or "-5" yields the not-positive toast, and "abc" yields the amount-error toast. The amount
    // argument is only validated here; the charged amount comes from the order JSON's own
    // payAmount.
    public final void onRunPay(String payAmount, JSONObject obj, int resultType)
    {
        if (!TextUtils.isEmpty(payAmount))
        {
            Log.e("", "==============：" + obj);
            // State is stored before validation, so a rejected call still replaces the previously
            // stored order and result type.
            mResultType = resultType;
            mOrderPay = obj;
            String amount = payAmount;
            if (DoubleUtils.isRealNumber(amount))
            {
                if (Double.parseDouble(amount) > 0)
                {
                    // 开始支付
                    onStartPayApps();
                }
                else
                {
                    showToast("金额不能小于等于零！");
                }
            }
            else
            {
                showToast("金额错误：" + payAmount);
            }
        }
        else
        {
            showToast("金额错误：" + payAmount);
        }
    }

    // Same as the other overload, but also stores the phone number and total, which the case 0
    // success title and message use; the other overload leaves them as they were.
    public final void onRunPay(String payAmount, JSONObject obj, int resultType, String phone, String totalMoney)
    {
        if (!TextUtils.isEmpty(payAmount))
        {
            Log.e("", "==============：" + obj);
            mPhone = phone;
            mResultType = resultType;
            mOrderPay = obj;
            mTotalMoney = totalMoney;
            String amount = payAmount;
            if (DoubleUtils.isRealNumber(amount))
            {
                if (Double.parseDouble(amount) > 0)
                {
                    // 开始支付
                    onStartPayApps();
                }
                else
                {
                    showToast("金额不能小于等于零！");
                }
            }
            else
            {
                showToast("金额错误：" + payAmount);
            }
        }
        else
        {
            showToast("金额错误：" + payAmount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, missing data and any request code other than RESULT_UNIPAY are
        // ignored.
        if (resultCode == Activity.RESULT_OK && null != data)
        {
            switch (requestCode)
            {
                case RESULT_UNIPAY:
                    // The client's "pay_result" string is mapped to a status in
                    // runUnionPayCallBack.
                    runUnionPayCallBack(data.getExtras().getString("pay_result"));
                    break;
            }
        }
    }

    private void onStartPayApps()
    {
        try
        {
            // Status "3003" skips every payment app and goes straight to the success result
            // screen.
            String status = mOrderPay.getString("status");
            if (TextUtils.equals(status, "3003"))
            {
                onPayResultDialog(PAY_SUCCESS, getString(R.string.card_pay_success));
            }
            else
            {
                // The server amount is divided by 100, so 1250 becomes 12.5. Every key read here
                // must exist even for WeChat orders; a missing key throws JSONException, which the
                // catch below swallows, and nothing is launched.
                PayOrder orderInfo = new PayOrder(mOrderPay.getString("payOrdeNo"), mOrderPay.getString("payTitle"), mOrderPay.getDouble("payAmount") / 100, mOrderPay.getString("payReamrk"), "", PayType.ALIPAY, mOrderPay.getString("tn"), mOrderPay.getString("frontUrl"), mOrderPay.getString("backUrl"), mOrderPay.getString("ExtendData"), mOrderPay.getString("Content"));
                // payment=14支付宝、97银联、99安全认证手机支付、16微信
                int payment = mOrderPay.getInt("payment");
                // A payment code other than 14, 97, 99 or 16 falls through and nothing happens.
                if (payment == ALIPAY)
                {
                    orderInfo.setPayType(PayType.ALIPAY);
                    // The handler is passed wrapped in a WeakReference; the result comes back as a
                    // CMD_PAY_RESULT message to payHandler.
                    ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(payHandler), orderInfo, false);
                }
                else if (payment == UNIPAY)
                {
                    // An empty "tn" stops the payment, and the server's remark text is shown
                    // instead.
                    if (TextUtils.isEmpty(mOrderPay.getString("tn")))
                    {
                        // 支付异常
                        showToast(mOrderPay.getString("payReamrk"));
                    }
                    else
                    {
                        // With payment code 97, the intent's pay mode decides between
                        // secure-element pay and the plain UnionPay client.
                        if (mPayMode == ANDROIDPAY)
                        {
                            // 已安全认证手机，不包括线上支付
                            orderInfo.setPayType(PayType.UNIONPAY);
                            payType(orderInfo, false);
                        }
                        else
                        {
                            // 除安全认证之外的手机
                            orderInfo.setPayType(PayType.UNIONPAY);
                            // No handler is passed on this path; request code RESULT_UNIPAY in
                            // onActivityResult is where a UnionPay result is routed.
                            ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
                        }
                    }
                }
                else if (payment == ANDROIDPAY)
                {
                    if (TextUtils.isEmpty(mOrderPay.getString("tn")))
                    {
                        // 支付异常
                        showToast(mOrderPay.getString("payReamrk"));
                    }
                    else
                    {
                        orderInfo.setPayType(PayType.UNIONPAY);
                        payType(orderInfo, false);
                    }
                }
                else if (payment == WEIXINPAY)
                {
                    // Nothing waits for the WeChat result here; checkNeedWeixnPayCallBack picks it
                    // up later from shared preferences.
                    sendPayReq(mOrderPay);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * 微信支付
     */
    private void sendPayReq(JSONObject json) throws JSONException
    {
        // "ExtendData" is read as a nested object here, and all seven keys below must be present
        // or JSONException propagates to onStartPayApps's catch.
        JSONObject jsonParams = json.getJSONObject("ExtendData");
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        PayReq req = new PayReq();
        req.appId = jsonParams.getString("appid");
        req.partnerId = jsonParams.getString("partnerid");
        req.prepayId = jsonParams.getString("prepayid");
        req.nonceStr = jsonParams.getString("noncestr");
        req.timeStamp = jsonParams.getString("timestamp");
        req.packageValue = jsonParams.getString("package");
        req.sign = jsonParams.getString("sign");
        // sendReq returns without the payment outcome, so no dialog or callback task runs from
        // this method.
        api.sendReq(req);
    }

    /*
     * 支付方式：安全认证手机支付和线上预支付
     */
    public void payType(final PayOrder info, final boolean isDebug)
    {
        // isDebug true为测试机，false正常机器
        UPPayAssistEx.getSEPayInfo(mContext, new UPQuerySEPayInfoCallback()
        {
            @Override
            public void onResult(String seName, String seType, int cardNumbers, Bundle reserved)
            {
                // The transaction number comes from the order, and the mode string is "01" when
                // isDebug is true, else "00". The seType reported by the query is passed on.
                UPPayAssistEx.startSEPay(mContext, null, null, info.getTn(), isDebug ? "01" : "00", seType);
            }

            @Override
            public void onError(String seName, String seType, String errorCode, String errorDesc)
            {
                // Called when the secure-element query fails; no result screen or callback task
                // follows.
                Toast.makeText(mContext, "硬件不支持此支付", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 处理微信支付结果，App回台时取得支付结果需手动检测是否回调了
     */
    public void checkNeedWeixnPayCallBack()
    {
        // A stored value of 1 means no WeChat result is pending; any other stored code, including
        // 0 for success, is processed once.
        if (SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode") != 1)
        {
            runWeixinPayCallBack(SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode"));
            // Resetting to 1 after handling stops the same result from opening a second result
            // screen on a later check. runWeixinPayCallBack catches its own exceptions, so this
            // reset always runs.
            SharedPreferencesUtil.getInstance(this).putIntegerValue("weixinErrCode", 1);
        }
    }

    private void runWeixinPayCallBack(int weixinErrCode)
    {
        try
        {
            Log.i("weixin", "runWeixinPayCallBack weixinErrCode = " + weixinErrCode);
            // Only error code 0 counts as success; every other code, including real failures, is
            // reported as cancel.
            String status = PAY_CANCEL;
            if (weixinErrCode == 0)// 支付成功
            {
                status = PAY_SUCCESS;
            }
            String payID = mOrderPay.getString("payOrdeNo");
            String payAmount = mOrderPay.getString("payAmount");
            String payTn = mOrderPay.getString("tn");
            String payType = mOrderPay.getString("payment");
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString();
            String ExtendData = "";
            String OrderPayContent = "";
            mPayCallBackTask = new PayCallBackTask();
            // Layout of the callback arguments: order number, tn, order number again, status, raw
            // payAmount (still in the server's units, not divided by 100), payment code, local
            // timestamp, extend data, content. The ALIPAY and UnionPay handlers use the same
            // layout.
            String arPara[] = new String[9];
            arPara[0] = payID;
            arPara[1] = payTn;
            arPara[2] = payID;
            arPara[3] = status;
            arPara[4] = payAmount;
            arPara[5] = payType;
            arPara[6] = date;
            arPara[7] = ExtendData;
            arPara[8] = OrderPayContent;
            // Content is empty here, so on success onPayResultDialog cannot parse a recharge value
            // and falls back to payAmount / 100.
            mPayCallBackTask.execute(arPara);
            // 微信支付结果对话框
            onPayResultDialog(status, OrderPayContent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 支付相关消息处理：网络超时、支付宝支付结果、关闭进度框
     */
    Handler payHandler = new Handler()
    {
        // Runs on the thread whose looper the handler was built on; what 0 means timeout,
        // CMD_PAY_RESULT (100) carries an ALIPAY result, and 155 only closes the progress dialog.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                // 显示对应文字提示信息
                    case 0:
                        showToast(getString(R.string.common_network_timeout));
                        break;
                    case PayMsg.CMD_PAY_RESULT:
                        runAliPayCallBack(msg);
                        break;
                    case 155:
                        LoadingDialog.dismissProgressDialog();
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                showToast(getString(R.string.common_network_timeout) + e.getMessage());
                return;
            }
            finally
            {
                // The finally block closes the progress dialog after every message, including
                // unmatched ones and ones whose handling threw.
                LoadingDialog.dismissProgressDialog();
            }
        }
    };

    /**
     * 支付宝支付返回结果：9000-成功，其余按取消处理
     */
    private void runAliPayCallBack(Message msg)
    {
        try
        {
            String status = PAY_CANCEL;
            // arg2 9000 is success; any other value is treated as cancel, not failure.
            if (msg.arg2 == 9000)
            {
                status = PAY_SUCCESS;
            }
            String payID = mOrderPay.getString("payOrdeNo");
            String payAmount = mOrderPay.getString("payAmount");
            String payTn = mOrderPay.getString("tn");
            String payType = mOrderPay.getString("payment");
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString();

            // 开始做CALLBack
            mPayCallBackTask = new PayCallBackTask();
            String arPara[] = new String[9];
            arPara[0] = payID;
            arPara[1] = payTn;
            arPara[2] = payID;
            arPara[3] = status;
            arPara[4] = payAmount;
            arPara[5] = payType;
            arPara[6] = date;
            arPara[7] = "";
            // msg.obj's text is both the callback content and the dialog info, where a success
            // result may supply "recharge_pervalue". A null obj throws here, and the catch
            // swallows it, so neither the task nor the dialog runs.
            arPara[8] = msg.obj.toString();
            mPayCallBackTask.execute(arPara);

            // 支付宝支付对话框
            onPayResultDialog(status, msg.obj.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 处理银联手机支付客户端返回的数据
     * 
     * @param result
     *            银联支付客户端返回的数据
     */
    public void runUnionPayCallBack(String result)
    {
        try
        {
            // Mapping of the client result: "success" (any case) gives PAY_SUCCESS. Null, "fail",
            // "cancel" and any other string all keep PAY_CANCEL; only the message text differs,
            // and unknown strings leave it empty.
            String status = PAY_CANCEL;
            String OrderPayContent = "";
            if (result == null)
            {
                OrderPayContent = getString(R.string.Pay_Fail);
            }
            else if (result.equalsIgnoreCase("success"))
            {
                OrderPayContent = getString(R.string.Pay_Success);
                status = PAY_SUCCESS;
            }
            else if (result.equalsIgnoreCase("fail"))
            {
                OrderPayContent = getString(R.string.Pay_Fail);
            }
            else if (result.equalsIgnoreCase("cancel"))
            {
                OrderPayContent = getString(R.string.Pay_Cancel);
            }
            String payID = mOrderPay.getString("payOrdeNo");
            String payAmount = mOrderPay.getString("payAmount");
            String payTn = mOrderPay.getString("tn");
            String payType = mOrderPay.getString("payment");
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString();
            String ExtendData = "";
            // 先进入缴费处理
            mPayCallBackTask = new PayCallBackTask();
            String arPara[] = new String[9];
            arPara[0] = payID;
            arPara[1] = payTn;
            arPara[2] = payID;
            arPara[3] = status;
            arPara[4] = payAmount;
            arPara[5] = payType;
            arPara[6] = date;
            arPara[7] = ExtendData;
            arPara[8] = OrderPayContent;
            mPayCallBackTask.execute(arPara);
            // 银联支付结果对话框
            onPayResultDialog(status, OrderPayContent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // On success, builds a title and message for mResultType and opens ActPayResult. Cancel and
    // any other status open ActPayResult with a fixed title and first finish the instance held in
    // ActPayResult.mPayResult. Every branch finishes this activity.
    private void onPayResultDialog(final String payResult, final String info) throws Exception
    {
        Log.e("ActPayResult", "Dialog============支付状态：   " + payResult);
        Log.e("ActPayResult", "Dialog============支付状态info：   " + info);
        String payId = mOrderPay.getString("payOrdeNo");
        // 支付成功
        if (TextUtils.equals(payResult, PAY_SUCCESS))
        {
            String resultTitle = null;
            Spanny resultMessage = null;
            String rechargeAmount = null;
            try
            {
                // The recharge amount prefers "recharge_pervalue" from info parsed as JSON. An
                // empty or non-JSON info throws, and the fallback uses the order amount divided by
                // 100, for example 1250 gives "12.5" before formatting.
                rechargeAmount = new JSONObject(info).getString("recharge_pervalue");
            }
            catch (Exception e1)
            {
                rechargeAmount = String.valueOf(mOrderPay.getDouble("payAmount") / 100);
            }
            rechargeAmount = ZteUtil.getUnitMoney(rechargeAmount);
            // On success mResultType must be 0, 1, 3 or 4. Any other value leaves resultMessage
            // null, the toString call below throws, and the caller's catch swallows it, so no
            // result screen opens.
            switch (mResultType)
            {
                case 0:
                    resultTitle = "亲爱的用户，您已为" + mPhone + "的手机号充值" + mTotalMoney + "元话费，现已充值成功。稍后您将会收到运营商的缴费成功短信，请注意查收。";
                    String actualPayMoney = getActualPayMoney();
                    // Joins order id, order name, actual paid amount and a success line with
                    // newlines, using formatted string resources.
                    String payFee = getString(R.string.phone_pay_orderid, payId) + "\n" + getString(R.string.phone_pay_orderName, mTotalMoney + "元话费充值") + "\n" + getString(R.string.phone_pay_orderPayActual, actualPayMoney) + "\n" + getString(R.string.phone_pay_orderSucceed);
                    resultMessage = new Spanny(payFee, new CustomBackgroundSpan(Color.BLACK, ZteUtil.px2dip(this, 16)));
                    break;
                case 1:
                    resultTitle = "感谢您的充值，您的微品购物卡已充值" + rechargeAmount + "元，预计2-3分钟后在购物卡资金账户和账户余额里能看到，届时请在交易流水里查看充值记录。";

                    resultMessage = new Spanny("购物卡充值需知\n", new CustomBackgroundSpan(Color.BLACK, ZteUtil.px2dip(this, 16))).append("\t一旦提交充值金额，该购物卡的余额就会充值入您的微品账户余额中，且改张购物卡不能被再次验证。", new CustomBackgroundSpan(Color.GRAY, ZteUtil.px2dip(this, 12)));
                    break;
                case 3:
                case 4:
                    resultTitle = "感谢您的充值，您已成功充值" + rechargeAmount + "元。";
                    resultMessage = new Spanny("支付宝/银联卡/微信充值需知\n\t充值成功后，充值金额将累加在账户余额里。充值完成后您的充值明细将新增一条记录，同时请注意账户余额变化。如有疑问可联系客服电话：400-000-0000；微品会服务号/新浪微博：微品；客服邮箱：service@shop.example。", new CustomBackgroundSpan(Color.BLACK, ZteUtil.px2dip(this, 16)));
                    break;
            }

            // 开启结果界面
            Intent intent = new Intent(mContext, ActPayResult.class);
            intent.putExtra("PayResultTitle", resultTitle);
            // Only the message text goes into the extra, as a String.
            intent.putExtra("PayResultMessage", resultMessage.toString());
            intent.putExtra("PayResultType", mResultType);
            startActivity(intent);
            onFinish();
        }
        // 支付取消
        else if (TextUtils.equals(payResult, PAY_CANCEL))
        {
            Intent intent = new Intent(mContext, ActPayResult.class);
            intent.putExtra("PayResultTitle", "亲爱的用户，您的操作已取消。");
            intent.putExtra("PayResultType", mResultType);
            startActivity(intent);
            // The success branch does not do this; only cancel and failure close the instance held
            // in ActPayResult.mPayResult.
            if (ActPayResult.mPayResult != null) {
                ActPayResult.mPayResult.finish();
            }
            onFinish();
        }
        // 支付失败
        else
        {
            Intent intent = new Intent(mContext, ActPayResult.class);
            intent.putExtra("PayResultTitle", "亲爱的用户，充值失败了，请稍后重试，谢谢。");
            intent.putExtra("PayResultType", mResultType);
            startActivity(intent);
            if (ActPayResult.mPayResult != null) {
                ActPayResult.mPayResult.finish();
            }
            onFinish();
        }
    }

    /*
     * 获取订单实际应支付金额
     */
    private String getActualPayMoney() throws JSONException
    {
        // Converts the server amount by dividing by 100, so 1999 gives "19.99", then formats it
        // for display.
        String payAmount = mOrderPay.getDouble("payAmount") / 100 + "";
        String actualPayMoney = ZteUtil.getUnitMoney(String.valueOf(payAmount));
        return actualPayMoney;
    }
}
