/*
 * Shows one order's details in a pull-to-refresh list, with status and recipient in a header,
 * product rows from an adapter, amounts in a footer and a bottom bar of actions picked by the
 * OrderType ordinal passed in the intent. The order JSON arrives either inside the intent or from
 * OrderInfoTask. Every background task reports to the shared `handler`, which dismisses the
 * loading dialog, requires ResultCode 1000, dispatches on msg.what and always ends with
 * stopAllTask, which cancels and clears every task field. Paying either opens ConfirmPayActivity
 * or fetches pay data into ORDER_PAY, and runPay starts Alipay, UnionPay or WeChat; each result
 * posts PayCallBackTask and shows PayDialog. RESULT_STATUS records the last finished action and
 * goes back to the caller through finishAndBack.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.OrderInfoAdapter;
import com.talletia.weidian.dialog.DeliveryTipDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.dialog.PayTypeDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.CloseOrderTask;
import com.talletia.weidian.task.ConfirmPayOrderTask;
import com.talletia.weidian.task.ConfirmReceiptTask;
import com.talletia.weidian.task.DeleteOrderByNoTask;
import com.talletia.weidian.task.ExpeditePayTask;
import com.talletia.weidian.task.ExpediteTask;
import com.talletia.weidian.task.GainPayInfoTask;
import com.talletia.weidian.task.OrderInfoTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.Contents.OrderType;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：订单详情Activity
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ActOrderInfo2 extends BaseActivity implements OnRefreshListener<ListView> {
    
    /** 银联支付请求码 */
    private static final int RESULT_UNIPAY = 10;
    /** 选择支付方式请求码 */
    private static final int RESULT_PAY = 11;
    
    // 标题头
    private TextView mTopTitle;
    // Back control in the title bar. Its click reaches onClick, which calls finishWithAnim
    // directly and so returns without calling setResult.
    private LinearLayout mBackBtn;
    // 刷新框
    private PullToRefreshListView mPullRefreshList;
    // Installed as the list's empty view, so it shows while the adapter has no product rows.
    private TextView mEmptyView;
    // header
    private TextView state, recipients, telephone, address, tv_store_name;
    // Made visible only for already-delivered or already-finished order types. In the delivered
    // state, tapping it opens the logistics page.
    private ArrowItemView aiv_detail;
    // footer
    private LinearLayout contact_us, ll_fund_details;
    // Shown only for order types other than the two not-paid ones, where the fund row also opens
    // ActOrderPayDetails.
    private ImageView iv_fund_forward;
    private TextView invoice_title, comm, totalPrice, orderNum, time;// 发票抬头<br>留言<br>订单总金额<br>订单编号<br>下单时间
    // Outside the not-paid types, tv_total_price keeps its layout label. The gem and account rows
    // appear only when their amount is above 0.0001.
    private TextView tv_total_price, tv_gem_amount, tv_account_balance;// 应付总款<然币金额<账户金额
    private LinearLayout ll_gem_amount, ll_account_balance;
    // bottom
    private TextView tv_close, tv_pay, tv_del_order;// 待付款-关闭订单、付款、删除订单
    private TextView tv_transport, tv_suredelivery, tv_delivery;// 待收货-查看物流、确认收货；待发货-延期发货
    private TextView tv_pay_wait;// 待付款(卖家)-分享付款链接
    // Row index of this order in the caller's list. It is read from the "position" extra and sent
    // back for some RESULT_STATUS values, so the caller can update that row.
    private int position = 0;
    // Set from RealAmount for paid-side types and from totalPrice for not-paid types. It is
    // multiplied by 100 before going to ConfirmPayActivity, for example 12.5 becomes 1250.0.
    private double order_amount = 0;// 订单金额
    private OrderInfoAdapter mAdapter = null;
    // Non-null while a detail request runs. runOrderInfoData starts one only when this is null,
    // and stopAllTask clears it, so pulls to refresh never overlap.
    private OrderInfoTask mInfoTask;
    
    // Filled by setData and opened by onTransport. It stays null until the order data has been
    // parsed.
    private String orderStatusUrl;// 查看物流的链接，webView加载
    
    // Taken from the "phone" field of the first product row. It stays null when productList is
    // empty. setData wires the dial action unless it equals the empty string.
    private String phoneNumber;// 电话号码
    // Read from PaymentTerms. The value "0" sends the pay button to ConfirmPayActivity and hides
    // the seller's share-link button. Any other value is passed to GainPayInfoTask as the payment
    // type.
    private String paymentId;// 付款方式ID
    // Set in setData. shareOrder reads the consignee from it, and showPayResultDialog reads the
    // consignee, phone and address.
    private JSONObject CUSTOMER_INFO = null;// 收货人信息
    // Whole response of the pay-info request, stored for handler codes 539 and 208. runPay, all
    // three pay callbacks and showPayResultDialog read its "Data" object; each of them sits in a
    // try block that catches the failure when it is still null.
    private JSONObject ORDER_PAY = null;// 支付平台信息
    
    // First taken from the intent when no order JSON was passed, then overwritten by setData.
    // Every order action sends this value.
    private String orderNo;
    // Payment link that the seller shares from shareOrder.
    private String payurl;
    
    // 订单类型
    private OrderType mOrderType;
    
    // Each task field below is non-null while its request runs. stopAllTask cancels and nulls
    // them, and it runs after every handler message.
    private CloseOrderTask closeOrderTask = null;
    private DeleteOrderByNoTask deleteOrderByNoTask = null;
    private ExpediteTask expediteTask = null;
    private ConfirmReceiptTask confirmReceiptTask = null;
    private GainPayInfoTask gainPayInfoTask = null;
    private ConfirmPayOrderTask confirmPayOrderTask;
    private PayCallBackTask payCallBackTask = null;
    private ExpeditePayTask expeditePayTask = null;
    
    // Product rows collected for the adapter. jsonFormatting appends to it. onRefresh swaps in a
    // new array and a pay result of 2 sets it to null before reloading, which keeps a reload from
    // showing each product twice.
    private JSONArray mJsonArray = null;
    
    // Starts as RESULT_CANCELED and is set to the handler code of a finished action, such as 279
    // after closing. finishAndBack uses it as the result code.
    private int RESULT_STATUS = RESULT_CANCELED;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_details);
        mContext = this;
        // Must run before initValue: when the intent already carries the order JSON, initValue
        // fills the views found here at once.
        initTitleBar();
        
        initValue();
    }
    
    private void initTitleBar() {
        findViewById(R.id.top_view).setVisibility(View.VISIBLE);
        mTopTitle = (TextView) findViewById(R.id.tv_top_title);
        mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);
        mTopTitle.setText(getString(R.string.layout_activityorderinfo_info));
        // Passing `this` routes the click to this activity's onClick switch, like the other
        // buttons.
        mBackBtn.setOnClickListener(this);
        
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        // The list itself stays empty apart from header and footer until rows arrive, so the empty
        // view carries the blank state.
        mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);
        mPullRefreshList.setOnRefreshListener(this);
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // header view
        View header = layoutInflater.inflate(R.layout.layout_info_header, null);
        state = (TextView) header.findViewById(R.id.pay_state);
        recipients = (TextView) header.findViewById(R.id.recipients_name);
        telephone = (TextView) header.findViewById(R.id.recipients_tel);
        address = (TextView) header.findViewById(R.id.recipients_address);
        tv_store_name = (TextView) header.findViewById(R.id.tv_store_name);
        aiv_detail = (ArrowItemView) header.findViewById(R.id.aiv_detail);
        // footer view
        View footer = layoutInflater.inflate(R.layout.layout_info_footer, null);
        contact_us = (LinearLayout) footer.findViewById(R.id.contact_us);
        ll_fund_details = (LinearLayout) footer.findViewById(R.id.ll_fund_details);
        iv_fund_forward = (ImageView) footer.findViewById(R.id.iv_fund_forward);
        invoice_title = (TextView) footer.findViewById(R.id.invoice_title);
        comm = (TextView) footer.findViewById(R.id.commet_txt);
        totalPrice = (TextView) footer.findViewById(R.id.total_price);
        orderNum = (TextView) footer.findViewById(R.id.order_num);
        time = (TextView) footer.findViewById(R.id.order_time);
        tv_total_price = (TextView) footer.findViewById(R.id.tv_total_price);
        tv_gem_amount = (TextView) footer.findViewById(R.id.tv_gem_amount);
        tv_account_balance = (TextView) footer.findViewById(R.id.tv_account_balance);
        ll_gem_amount = (LinearLayout) footer.findViewById(R.id.ll_gem_amount);
        ll_account_balance = (LinearLayout) footer.findViewById(R.id.ll_account_balance);
        
        // Only the bar is shown here. The show* helpers later make single buttons visible
        // according to order type and status.
        findViewById(R.id.order_details_footer_button).setVisibility(View.VISIBLE);
        
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_del_order = (TextView) findViewById(R.id.tv_del_order);
        tv_suredelivery = (TextView) findViewById(R.id.tv_suredelivery);
        tv_transport = (TextView) findViewById(R.id.tv_transport);
        tv_pay_wait = (TextView) findViewById(R.id.tv_pay_wait);
        tv_delivery = (TextView) findViewById(R.id.tv_delivery);
        
        mAdapter = new OrderInfoAdapter(this);
        // Header and footer are added before setAdapter because older ListView versions reject
        // header and footer views added after an adapter is set.
        mPullRefreshList.getRefreshableView().addHeaderView(header);
        mPullRefreshList.getRefreshableView().addFooterView(footer);
        mPullRefreshList.setAdapter(mAdapter);
    }
    
    private void initValue() {
        try {
            Intent intent = getIntent();
            // With no intent the activity stays open with an empty list and only shows a toast.
            if (intent == null) {
                UiUtils.toastMessage(this, "参数传递错误.");
            }
            else {
                
                // The "status" extra is an ordinal into OrderType.values(), and a missing extra
                // selects the first constant. An out-of-range ordinal throws, and the catch below
                // turns that into a toast.
                mOrderType = OrderType.values()[intent.getIntExtra("status", 0)];
                position = intent.getExtras().getInt("position");
                // There are two entry modes: full order JSON under "order_info" is parsed at once,
                // otherwise the order is fetched by orderNo.
                String data = intent.getExtras().getString("order_info");
                if (data != null) {
                    jsonFormatting(new JSONObject(data));
                }
                else {
                    orderNo = intent.getStringExtra("orderNo");
                    runOrderInfoData();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            UiUtils.toastMessage(this, "参数传递错误！");
        }
    }
    
    /** 获取订单详情 */
    private void runOrderInfoData() {
        if (mInfoTask == null) {
            // The progress dialog gets the same handler that will receive the task's reply.
            LoadingDialog.showProgressDialog(this, handler);
            mInfoTask = new OrderInfoTask(this, handler);
            String[] params = { orderNo };
            mInfoTask.execute(params);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Sets the result and finishes before the default back handling, so the caller still
        // receives RESULT_STATUS.
        finishAndBack();
        super.onBackPressed();
    }
    
    /**
     * 返回结果
     */
    private void finishAndBack() {
        Intent intent = new Intent();
        // Only these codes add the row position to the result. For example, after confirming
        // receipt RESULT_STATUS is 570 and the intent carries position, while RESULT_CANCELED
        // returns an intent without it.
        switch (RESULT_STATUS) {
        case 276:
        case 279:// 关闭订单
        case 539:// 支付成功
        case 542:
        case 570:// 确认收货
            intent.putExtra("position", position);
            break;
        default:
            break;
        }
        // The action code itself is the result code, so callers must compare against these values
        // rather than RESULT_OK.
        setResult(RESULT_STATUS, intent);
        finishWithAnim();
    }
    
    private void jsonFormatting(JSONObject jsonObject) {
        try {
            // The array is created only when missing, so repeated calls append. Callers reset it
            // before a reload.
            if (mJsonArray == null) {
                mJsonArray = new JSONArray();
            }
            // Expects the reply shaped as Data.productList. A missing key throws, which is caught
            // below.
            JSONObject object = jsonObject.getJSONObject("Data");
            JSONArray temp = object.getJSONArray("productList");
            if (temp.length() > 0) {
                // The contact phone comes from the first product only; later rows are just copied.
                phoneNumber = temp.getJSONObject(0).getString("phone");
                for (int i = 0; i < temp.length(); i++) {
                    mJsonArray.put(temp.getJSONObject(i));
                }
            }
            // setData runs before the adapter gets rows, so if it throws the list is not updated
            // either.
            setData(object);
            mAdapter.addJsonArray(mJsonArray);
        }
        catch (Exception e) {
            // Any parse or view failure is reported with the generic network-timeout text.
            e.printStackTrace();
            Toast.makeText(this, ActOrderInfo2.this.getString(R.string.common_network_timeout),
                    Toast.LENGTH_SHORT).show();
        }
        finally {
            // Runs on success and failure alike. It dismisses the loading dialog, ends the refresh
            // animation and clears mInfoTask so the next pull can start a request.
            stopAllTask();
        }
    }
    
    /**
     * 设置数据
     * 
     * @param data
     * @throws Exception
     */
    private void setData(JSONObject data) throws Exception {
        // Each getString throws when its key is missing, which aborts the rest of setData.
        orderStatusUrl = data.getString("orderStatusUrl");
        orderNo = data.getString("orderNo");
        orderNum.setText(data.getString("orderNo"));// 订单编号
        // A long press copies the order number to the clipboard. Returning false leaves the event
        // unconsumed.
        orderNum.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Reads the field when pressed, so it copies the latest orderNo even after a
                // reload.
                ClipData clip = ClipData.newPlainText("simple text", orderNo);
                cm.setPrimaryClip(clip);
                Toast.makeText(ActOrderInfo2.this, "复制成功", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        time.setText(data.getString("orderedTime"));// 下单时间
        paymentId = data.getString("PaymentTerms");
        payurl = data.getString("payurl");
        CUSTOMER_INFO = data.getJSONObject("customer");
        String invoicetitle = data.getString("invoicetitle");
        // An empty or absent invoice title shows a fixed "no invoice needed" text.
        if (TextUtils.isEmpty(invoicetitle)) {
            invoice_title.setText("不需要发票");
        }
        else {
            invoice_title.setText(invoicetitle);
        }
        String commv = CUSTOMER_INFO.getString("buyerRemark");
        if (TextUtils.isEmpty(commv)) {
            comm.setText("您没有留言");
        }
        else {
            comm.setText(commv);
        }
        recipients.setText(CUSTOMER_INFO.getString("consignee"));
        telephone.setText(CUSTOMER_INFO.getString("PayContactTel"));
        address.setText(CUSTOMER_INFO.getString("deliveryAddress"));
        tv_store_name.setText(data.getString("storename"));
        // A null phoneNumber passes this check, so the listener is set with a null tag.
        if (!"".equals(phoneNumber)) {
            contact_us.setTag(phoneNumber);
            contact_us.setOnClickListener(this);
        }
        // These helpers only make views visible or set text; none hides a view shown earlier.
        // setDeliverStatus and setProfitStatus both write orderTitle into `state`.
        showWaittingPay(data);
        showDeliveryButton();
        setDeliverStatus(data);
        setProfitStatus(data);
        
        setOrderDetails(data);
    }
    
    /** 待发货时显示延期发货 */
    private void showDeliveryButton() {
        // Only the two wait-deliver types get the delay-delivery button.
        if (OrderType.BUY_WAIT_DELIVER == mOrderType || OrderType.SELL_WAIT_DELIVER == mOrderType) {
            tv_delivery.setVisibility(View.VISIBLE);
            tv_delivery.setOnClickListener(this);
        }
    }
    
    /** 待付款界面显示付款等信息 */
    private void showWaittingPay(JSONObject data) throws JSONException {
        if (OrderType.BUY_NOT_PAY == mOrderType || OrderType.SELL_NOT_PAY == mOrderType) {
            String status = data.getString("Status");
            // Status "4" offers only deletion. Any other status offers close and pay.
            if ("4".equals(status)) {
                tv_del_order.setOnClickListener(this);
                tv_del_order.setVisibility(View.VISIBLE);
            }
            else {
                if (OrderType.SELL_NOT_PAY == mOrderType) {
                    // For the seller, the share-link button needs a chosen payment method, and the
                    // pay button is relabelled.
                    if (!"0".equals(paymentId)) {
                        tv_pay_wait.setOnClickListener(this);
                        tv_pay_wait.setVisibility(View.VISIBLE);
                    }
                    tv_pay.setText(getString(R.string.Pay_For_Another));
                }
                tv_close.setOnClickListener(this);
                tv_close.setVisibility(View.VISIBLE);
                tv_pay.setOnClickListener(this);
                tv_pay.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /** 设置整个订单状态 */
    private void setDeliverStatus(JSONObject data) throws JSONException {
        String orderStatusName = data.getString("orderTitle");
        // In the delivered state, the detail row, confirm-receipt and logistics buttons all
        // appear. The detail row and logistics button both call onTransport.
        if (OrderType.BUY_ALREADY_DELIVER == mOrderType
                || OrderType.SELL_ALREADY_DELIVER == mOrderType) {
            aiv_detail.setVisibility(View.VISIBLE);
            aiv_detail.setLeftText(data.getString("orderMyTitle"));
            aiv_detail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onTransport();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tv_suredelivery.setVisibility(View.VISIBLE);
            tv_suredelivery.setOnClickListener(this);
            tv_transport.setVisibility(View.VISIBLE);
            tv_transport.setOnClickListener(this);
        }
        state.setText(orderStatusName);
    }
    
    /**
     * 设置查看详情和订单状态,显示已完成或者退款
     * 
     * @throws JSONException
     */
    private void setProfitStatus(JSONObject data) throws JSONException {
        String orderStatusName = data.getString("orderTitle");
        if (OrderType.BUY_ALREADY_FINISHED == mOrderType
                || OrderType.SELL_ALREADY_FINISHED == mOrderType) {
            aiv_detail.setVisibility(View.VISIBLE);
            // In the finished state the detail row only shows orderMyTitle, with no arrow and no
            // click action.
            aiv_detail.setArrowPicVisiblity(View.GONE);
            aiv_detail.setLeftText(data.getString("orderMyTitle"));
        }
        state.setText(orderStatusName);
    }
    
    private void setOrderDetails(JSONObject data) throws JSONException {
        // Paid-side types show RealAmount and open the fund detail page on tap. Not-paid types
        // show the amount still due plus any gem and account deductions.
        if (OrderType.BUY_NOT_PAY != mOrderType && OrderType.SELL_NOT_PAY != mOrderType) {
            order_amount = data.getDouble("RealAmount");
            totalPrice.setText("￥" + String.format("%.2f", order_amount));
            iv_fund_forward.setVisibility(View.VISIBLE);
            ll_fund_details.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent webIntent = new Intent();
                        webIntent.setClass(ActOrderInfo2.this, ActOrderPayDetails.class);
                        webIntent.putExtra("orderNo", orderNo);
                        startActivity(webIntent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            // A key that holds an empty string is skipped. A non-numeric value makes getDouble
            // throw, which aborts setData.
            if (!("".equals(data.getString("total_weidou")))) {// 然币
                double total_weidou = data.getDouble("total_weidou");
                // The 0.0001 threshold hides zero amounts: 0.00 is hidden, 0.01 is shown as
                // "-￥0.01".
                if (total_weidou > 0.0001) {
                    tv_gem_amount.setText("-￥" + String.format("%.2f", total_weidou));
                    ll_gem_amount.setVisibility(View.VISIBLE);
                }
            }
            if (!("".equals(data.getString("total_account")))) {// 账户金额
                double total_account = data.getDouble("total_account");
                if (total_account > 0.0001) {
                    tv_account_balance.setText("-￥" + String.format("%.2f", total_account));
                    ll_account_balance.setVisibility(View.VISIBLE);
                }
            }
            tv_total_price.setText(getString(R.string.order_wait_pay_amount));
            order_amount = data.getDouble("totalPrice");
            totalPrice.setText("￥" + String.format("%.2f", order_amount));
        }
    }
    
    @Override
    public void onClick(final View v) {
        // Every listener registered with `this` lands here, and the branch is picked by view id.
        switch (v.getId()) {
        case R.id.tv_pay:// 点击支付
            onPayOrChoosePayType();
            break;
        case R.id.contact_us:// 联系客服
            Intent intent = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in from the tag that
            // setData stored. It does not place the call.
            intent.setAction("android.intent.action.DIAL");
            intent.setData(android.net.Uri.parse("tel:" + v.getTag()));
            startActivity(intent);
            break;
        case R.id.tv_close:// 关闭订单
            showDelDialog(orderNo);
            break;
        case R.id.tv_pay_wait:// 付款等待
            shareOrder();
            break;
        case R.id.tv_del_order:// 删除订单
            showDeleteDialog(orderNo);
            break;
        case R.id.tv_delivery:// 延期发货
            showDeliveryDialog(orderNo);
            break;
        case R.id.tv_transport: // 点击查看物流
            onTransport();
            break;
        case R.id.tv_suredelivery:// 点击确认收货
            showSureDeliveryDialog(orderNo);
            break;
        case R.id.ll_back:
            finishWithAnim();
            break;
        default:
            break;
        }
    }
    
    // The handler calls this after every message, so the reply to one request also cancels any
    // other request still running.
    private void stopAllTask() {
        LoadingDialog.dismissProgressDialog();
        // Ends the pull-to-refresh animation even when no refresh was in progress.
        mPullRefreshList.onRefreshComplete();
        if (mInfoTask != null) {
            mInfoTask.cancel(true);
            mInfoTask = null;
        }
        if (closeOrderTask != null) {
            closeOrderTask.cancel(true);
            closeOrderTask = null;
        }
        if (deleteOrderByNoTask != null) {
            deleteOrderByNoTask.cancel(true);
            deleteOrderByNoTask = null;
        }
        if (expediteTask != null) {
            expediteTask.cancel(true);
            expediteTask = null;
        }
        if (confirmReceiptTask != null) {
            confirmReceiptTask.cancel(true);
            confirmReceiptTask = null;
        }
        if (expeditePayTask != null) {
            expeditePayTask.cancel(true);
            expeditePayTask = null;
        }
        if (gainPayInfoTask != null) {
            gainPayInfoTask.cancel(true);
            gainPayInfoTask = null;
        }
        if (payCallBackTask != null) {
            payCallBackTask.cancel(true);
            payCallBackTask = null;
        }
    }
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A new array keeps the reload from appending the same products again.
        mJsonArray = new JSONArray();
        runOrderInfoData();
    }
    
    // Confirmation before closing the order. Only the positive button sends CloseOrderTask, whose
    // reply is handler code 279.
    private void showDelDialog(final String order_No) {
        final CommonTipDialog mDialog = new CommonTipDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(R.string.Order_cancel_dialog_mes));
        mDialog.setNegativeBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    runCloseOrderTask(order_No);
                }
            }
        });
        mDialog.show();
    }
    
    // There is no in-flight check here, so each confirmation starts a new task and replaces the
    // field.
    private void runCloseOrderTask(String order_No) {
        LoadingDialog.showProgressDialog(mContext, handler);
        closeOrderTask = new CloseOrderTask(mContext, handler);
        String[] params = { order_No };
        closeOrderTask.execute(params);
    }
    
    /**
     * 显示删除订单提示框
     * 
     * @param order_No
     */
    private void showDeleteDialog(final String order_No) {
        final CommonTipDialog mDialog = new CommonTipDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));
        mDialog.setNegativeBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    runDeleteOrderTask(order_No);
                }
            }
        });
        mDialog.show();
    }
    
    private void runDeleteOrderTask(String order_No) {
        LoadingDialog.showProgressDialog(mContext, handler);
        deleteOrderByNoTask = new DeleteOrderByNoTask(mContext, handler);
        String[] params = { order_No };
        deleteOrderByNoTask.execute(params);
    }
    
    // Lets the user pick a payment type in PayTypeDialog. A payment of 0 sends nothing, and the
    // dialog closes on either button.
    public void showPayDialog() {
        try {
            final PayTypeDialog mDialog = new PayTypeDialog(mContext);
            mDialog.setPositiveBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog.payment != 0) {
                        // Skips the request while an earlier pay-info task is still pending.
                        if (gainPayInfoTask == null) {
                            LoadingDialog.showProgressDialog(mContext, handler);
                            gainPayInfoTask = new GainPayInfoTask(mContext, handler);
                            String[] par = { orderNo, String.valueOf(mDialog.payment) };
                            gainPayInfoTask.execute(par);
                        }
                    }
                    mDialog.cancel();
                }
            });
            mDialog.setNegativeBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });
            mDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示延期发货提示框
     * 
     * @param order_No
     */
    private void showDeliveryDialog(final String order_No) {
        final DeliveryTipDialog mDialog = new DeliveryTipDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(R.string.delivery_tips));
        // The positive button gets one of four random labels from getRandomTips.
        mDialog.setPositiveBtnStr(getRandomTips());
        mDialog.setNegativeBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    runDeliveryTask(order_No);
                }
            }
        });
        mDialog.show();
    }
    
    private String getRandomTips() {
        Random rand = new Random();
        // nextInt(4) returns 0 to 3, so all four cases are reachable and the default is only a
        // fallback.
        int r = rand.nextInt(4);
        String tips;
        switch (r) {
        case 0:
            tips = getString(R.string.delivery_tips_r1);
            break;
        case 1:
            tips = getString(R.string.delivery_tips_r2);
            break;
        case 2:
            tips = getString(R.string.delivery_tips_r3);
            break;
        case 3:
            tips = getString(R.string.delivery_tips_r4);
            break;
        default:
            tips = getString(R.string.delivery_tips_r1);
            break;
            
        }
        return tips;
    }
    
    // Sends ExpediteTask without an in-flight check; its reply arrives as handler code 304.
    private void runDeliveryTask(String order_No) {
        LoadingDialog.showProgressDialog(mContext, handler);
        expediteTask = new ExpediteTask(mContext, handler);
        String[] params = { order_No };
        expediteTask.execute(params);
    }
    
    /** 点击查看物流 */
    private void onTransport() {
        // Opens WebActivity with the logistics URL from the order data.
        Intent webIntent = new Intent();
        webIntent.setClass(mContext, WebActivity.class);
        webIntent.putExtra("title", "物流查询");
        webIntent.putExtra("url", orderStatusUrl);
        startActivity(webIntent);
    }
    
    /**
     * 点击确认收货的操作
     * 
     * @param order_No
     */
    private void showSureDeliveryDialog(final String order_No) {
        final CommonTipDialog mDialog = new CommonTipDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(R.string.confirm_receipt_tips));
        // The buttons get their own labels, and only the positive one sends ConfirmReceiptTask.
        mDialog.setNegativeBtnStr(getString(R.string.waitting_for_receipt));
        mDialog.setPositiveBtnStr(getString(R.string.confirm_receipt));
        mDialog.setNegativeBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    runSureDeliveryTask(order_No);
                }
            }
        });
        mDialog.show();
    }
    
    private void runSureDeliveryTask(String order_No) {
        // Ignores further confirmations while a receipt request is pending; the reply, code 570,
        // finishes the screen.
        if (confirmReceiptTask == null) {
            LoadingDialog.showProgressDialog(mContext, handler);
            String[] params = { order_No };
            confirmReceiptTask = new ConfirmReceiptTask(mContext, handler);
            confirmReceiptTask.execute(params);
        }
    }
    
    private void onPayWait(String order_No) {
        // Starts ExpeditePayTask only when none is pending.
        if (expeditePayTask == null) {
            LoadingDialog.showProgressDialog(mContext, handler);
            String[] params = { order_No };
            expeditePayTask = new ExpeditePayTask(mContext, handler);
            expeditePayTask.execute(params);
        }
    }
    
    /** 分享订单付款链接 */
    private void shareOrder() {
        // The share panel gets a listener that does nothing on item clicks.
        MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
            @Override
            public void onClick(int itembtn) {
            }
        };
        try {
            String consignee = CUSTOMER_INFO.getString("consignee");// 收货人
            String product = "";
            String img = "";
            // The share text uses the first product's name and image. Both stay empty strings when
            // no rows have loaded.
            if (mJsonArray.length() > 0) {
                JSONObject firstItem = mJsonArray.getJSONObject(0);
                product = firstItem.getString("productName");
                img = firstItem.getString("productImage_300_300");// 订单封面图片
            }
            String title = consignee + ",您在微品会购买了商品：" + product + "，请支付!：";
            // The shared link is payurl, and the title addresses the consignee by name.
            OnekeyShare oks = setShareParam(title, "", img, payurl, shareDialogOnClickListener,
                    true, "", "", "", "", "");
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));// 设置分享标题
            // 设置分享面板上item的显示
            setShareFrameBtnVisibility(oks, false, false, false, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 点击支付或选择支付方式
     */
    private void onPayOrChoosePayType() {
        // "0" means no payment method is stored yet, so the user picks one in ConfirmPayActivity.
        // For example, an order_amount of 12.5 is passed as 1250.0.
        if ("0".equals(paymentId)) {// 选择支付方式
            gotoChoosePayTypeActivity(orderNo, order_amount * 100);
        }
        else if (gainPayInfoTask == null) {
            LoadingDialog.showProgressDialog(mContext, handler);
            gainPayInfoTask = new GainPayInfoTask(mContext, handler);
            String[] par = { orderNo, paymentId };
            gainPayInfoTask.execute(par);
        }
    }
    
    private void gotoChoosePayTypeActivity(String orderNo, Double order_amount) {
        Intent intent = new Intent(this, ConfirmPayActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("order_amount", order_amount);
        // The result comes back through onActivityResult under RESULT_PAY.
        startActivityForResult(intent, RESULT_PAY);
    }
    
    /** 执行支付宝、微信等支付信息 */
    private void runPay() {
        try {
            JSONObject value = ORDER_PAY.getJSONObject("Data");
            // The status "3003" skips the payment SDKs and shows the success dialog with the
            // card-pay text.
            if (value.getString("status").equals("3003")) {
                showPayResultDialog("1", getString(R.string.card_pay_success));
            }
            else {
                // The amount arrives in cents: a payAmount of 1250 becomes 12.5. The ALIPAY type
                // set here is replaced in each branch that pays.
                PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"),
                        value.getDouble("payAmount") / 100, value.getString("payReamrk"), "", PayType.ALIPAY,
                        value.getString("tn"), value.getString("frontUrl"), value.getString("backUrl"),
                        value.getString("ExtendData"), value.getString("Content"));
                // The payment code picks the channel, and any other code shows the "no payment"
                // toast.
                int type = value.getInt("payment");
                if (type == 14) {// 支付宝
                    orderInfo.setPayType(PayType.ALIPAY);
                    ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler),
                            orderInfo, false);
                }
                else if (type == 97) {// 银联
                    // UnionPay needs a non-empty transaction number; without one the server's
                    // payReamrk text is shown.
                    if (value.getString("tn") != null && value.getString("tn").length() > 0) {
                        orderInfo.setPayType(PayType.UNIONPAY);
                        String tn = value.getString("tn");
                        orderInfo.setTn(tn);
                        ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
                    }
                    else {
                        Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else if (type == 99) {// 银联手机支付
                    // Same tn check, but the payment goes through the device's secure element via
                    // payType.
                    if (value.getString("tn") != null && value.getString("tn").length() > 0) {
                        orderInfo.setPayType(PayType.UNIONPAY);
                        String tn = value.getString("tn");
                        orderInfo.setTn(tn);
                        payType(orderInfo, false);
                    }
                    else {
                        Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else if (type == 16) { // 微信
                    sendPayReq(value);
                }
                else {
                    Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 银联手机支付
     * 
     * @param info
     * @param isDebug
     */
    public void payType(final PayOrder info, final boolean isDebug) {
        // First queries secure-element pay info. Only on success does it start SEPay with the
        // order's tn, and on error it shows a hardware-unsupported toast.
        UPPayAssistEx.getSEPayInfo(mContext, new UPQuerySEPayInfoCallback() {
            
            @Override
            public void onResult(String sePayInfo, String seID, int resultCode, Bundle data) {
                // isDebug selects mode "01" and otherwise "00", which the UnionPay SDK treats as
                // test and production.
                UPPayAssistEx.startSEPay(mContext, null, null, info.getTn(), isDebug ? "01" : "00", seID);
            }
            
            @Override
            public void onError(String errorCode, String errorDesc, String sePayInfo, String seID) {
                Toast.makeText(mContext, "硬件不支持此支付", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    // Copies the server-signed fields from ExtendData into a WeChat PayReq. registerApp must run
    // before sendReq. The result comes back later through the weixinErrCode preference read in
    // onResume.
    private void sendPayReq(JSONObject json) throws JSONException {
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
        api.sendReq(req);
    }
    
    // Receives Alipay results from the pay module. Only what == 100 is handled, and errors are
    // only logged.
    Handler pay_handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        runAliPayCallBack(msg);
                        break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * 支付宝支付回调
     * 
     * @param msg
     */
    private void runAliPayCallBack(Message msg) {
        try {
            String status = "2";
            // An arg2 of 9000 maps to status "1"; any other value maps to "2".
            if (msg.arg2 == 9000) {
                status = "1";
            }
            JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            // PayCallBackTask takes these values by position: payOrdeNo, tn, payOrdeNo again,
            // status, amount, payment, local timestamp, an empty slot and the message.
            String[] par = {
                    value.getString("payOrdeNo"),// 资金orderNo
                    value.getString("tn"), value.getString("payOrdeNo"), status,
                    value.getString("payAmount"), value.getString("payment"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "",
                    msg.obj.toString() };
            payCallBackTask.execute(par);
            // The result dialog opens right away, without waiting for the callback request.
            showPayResultDialog(status, msg.obj.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 银联支付回调
     * 
     * @param data
     */
    public void runUnionPayCallBack(String data) {
        try {
            String msg = "";
            String status = "2";
            // A null result counts as failure. An unrecognised string keeps status "2" with an
            // empty message.
            if (data == null) {
                msg = mContext.getString(R.string.Pay_Fail);
            }
            else if (data.equalsIgnoreCase("success")) {
                msg = getString(R.string.Pay_Success);
                status = "1";
            }
            else if (data.equalsIgnoreCase("fail")) {
                msg = getString(R.string.Pay_Fail);
            }
            else if (data.equalsIgnoreCase("cancel")) {
                msg = getString(R.string.Pay_Cancel);
            }
            JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par = {
                    value.getString("payOrdeNo"),// 资金orderNo
                    value.getString("tn"), value.getString("payOrdeNo"), status,
                    value.getString("payAmount"), value.getString("payment"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "",
                    msg };
            payCallBackTask.execute(par);
            showPayResultDialog(status, msg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 微信支付回调
     * 
     * @param errorCode
     */
    public void runWeixinPayCallBack(int errorCode) {
        try {
            Log.i("weixin", "runWeixinPayCallBack weixinErrCode = " + errorCode);
            String msg = "";
            String status = "2";
            // These are the WeChat SDK result codes: 0 success, -1 error, -2 cancelled. Any other
            // code gives status "2" and an empty message.
            if (errorCode == 0) {
                msg = "支付成功";
                status = "1";
            }
            else if (errorCode == -1) {
                msg = "支付失败";
            }
            else if (errorCode == -2) {
                msg = "支付取消";
            }
            JSONObject value = ORDER_PAY.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par = {
                    value.getString("payOrdeNo"),// 资金orderNo
                    value.getString("tn"), value.getString("payOrdeNo"), status,
                    value.getString("payAmount"), value.getString("payment"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "",
                    value.toString() };
            payCallBackTask.execute(par);
            showPayResultDialog(status, msg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showPayResultDialog(String status, String info) throws Exception {
        // Throws when ORDER_PAY is null. Every caller catches this, and runPay then shows the "no
        // payment" toast.
        JSONObject value = ORDER_PAY.getJSONObject("Data");
        final String payId = value.getString("payOrdeNo");
        final PayDialog mDialog = new PayDialog(mContext);
        // The dialog can be left only through its buttons, so the success path always reaches
        // paySuccessAndFinished.
        mDialog.setCancelable(false);
        if (CUSTOMER_INFO != null) {
            mDialog.setTvNameContent(CUSTOMER_INFO.getString("consignee"));// 收货人
            mDialog.setTvTelContent(CUSTOMER_INFO.getString("phoneNumber"));// 电话号码
            mDialog.setTvAddressContent(CUSTOMER_INFO.getString("deliveryAddress"));// 收货地址
        }
        mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)
                + String.valueOf(value.getDouble("payAmount") / 100));
        
        mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
        mDialog.setPositiveBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        // On success, the dialog's second line is the card text when that was passed in, and the
        // generic success text otherwise.
        if (status.equals("1")) {// 成功
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
            if (info != null && info.equals(mContext.getString(R.string.card_pay_success))) {
                mDialog.setSecondLineContent(info);
            }
            else {
                mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
            }
            mDialog.setButtonNum(2);
            // Opens a new detail screen for payOrdeNo in the BUY_WAIT_DELIVER state, then finishes
            // this one with result 539.
            mDialog.setNegativeBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActOrderInfo2.class);
                    intent.putExtra("orderNo", payId);
                    intent.putExtra("status", OrderType.BUY_WAIT_DELIVER.ordinal());
                    startActivity(intent);
                    mDialog.cancel();
                    paySuccessAndFinished();
                }
            });
            // Replaces the cancel listener set above, so on success the positive button also
            // finishes the screen.
            mDialog.setPositiveBtnListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    paySuccessAndFinished();
                }
            });
        }
        else {// 失败
            // The failure dialog has one button, which keeps the earlier cancel listener, so the
            // user stays on this screen.
            mDialog.setImageBackground(R.drawable.pay_fail);
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
            mDialog.setSecondLineContent(info);
            mDialog.setButtonNum(1);
        }
        mDialog.show();
    }
    
    /** 支付成功 */
    private void paySuccessAndFinished() {
        // Marks the payment as done so the caller receives 539 together with the row position.
        RESULT_STATUS = 539;
        finishAndBack();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RESULT_UNIPAY:
            // The UnionPay result string is read from the "pay_result" extra.
            runUnionPayCallBack(data.getExtras().getString("pay_result")); // 银联支付
            break;
        case RESULT_PAY:
            if (resultCode == RESULT_OK && data != null) {
                // The "pay" extra: 1 finishes as paid; 2 reloads the order as SELL_NOT_PAY and
                // marks RESULT_STATUS 542. Other values change nothing.
                int payResult = data.getIntExtra("pay", 0);
                if (payResult == 1) {
                    paySuccessAndFinished();
                }
                else if (payResult == 2) {
                    mOrderType = OrderType.SELL_NOT_PAY;
                    RESULT_STATUS = 542;
                    // Set to null so the next jsonFormatting starts a fresh list of products.
                    mJsonArray = null;
                    runOrderInfoData();
                }
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat payment result is stored in preferences and handled when the user returns to
        // this screen.
        checkNeedWeixnPayCallBack();
    }
    
    /**
     * 检查是否需要微信支付回调
     */
    private void checkNeedWeixnPayCallBack() {
        Log.i("weixin dk", "weixinErrCode = "
                + SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode"));
        // 1 means no result is pending. Any other stored value is handled as a WeChat code, then
        // set back to 1 so it is handled only once.
        if (SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode") != 1) {
            runWeixinPayCallBack(SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode"));
            SharedPreferencesUtil.getInstance(this).putIntegerValue("weixinErrCode", 1);
        }
    }
    
    // The single callback for every task started here. Its work ends in finally with stopAllTask.
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The loading dialog is dismissed before parsing, so it closes even when parsing
            // fails.
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                    // Any reply whose ResultCode is not 1000 only shows the server's Message. The
                    // return still runs the finally block.
                    if (jsonObject.getInt("ResultCode") != 1000) {
                        UiUtils.toastMessage(ActOrderInfo2.this, jsonObject.getString("Message"));
                        stopAllTask();
                        return;
                    }
                }
                switch (msg.what) {
                // What 0 brings no JSON check of its own when obj is null; it just clears tasks
                // and shows the timeout toast.
                case 0://超时
                    stopAllTask();
                    UiUtils.toastMessage(ActOrderInfo2.this, getString(R.string.common_network_timeout));
                    break;
                case 539://查看支付订单
                    // Pay data is stored and used only when BaseActivity's handleHttpResult2
                    // accepts the reply.
                    if (handleHttpResult2(msg.obj, true, true)) {
                        ORDER_PAY = new JSONObject(msg.obj.toString());
                        runPay();// 支付
                    }
                    break;
                case 276:
                    RESULT_STATUS = 276;
                    finishAndBack();
                    break;
                case 570: // 确认收货
                    RESULT_STATUS = 570;
                    finishAndBack();
                    break;
                case 235: // 卖家/买家订单查询
                    // The order detail reply is parsed and shown.
                    jsonFormatting(jsonObject);
                    break;
                case 208:// 查询支付
                    // Tasks are cleared first, so gainPayInfoTask is null again before runPay
                    // starts a payment.
                    stopAllTask();
                    ORDER_PAY = new JSONObject(msg.obj.toString());
                    runPay();
                    break;
                case 155:
                    stopAllTask();
                    break;
                case 279: // 关闭订单
                	RESULT_STATUS = 279;
                	// After closing, the screen finishes with result 279 and the row position.
                	Toast.makeText(ActOrderInfo2.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                	finishAndBack();
                    break;
                case 302: // 删除订单
                    Toast.makeText(ActOrderInfo2.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    break;
                case 304: // 延期发货
                	Toast.makeText(ActOrderInfo2.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    break;
                case 209: // 延期付款
                	// Reads Message by parsing msg.obj a second time instead of using jsonObject.
                	Toast.makeText(ActOrderInfo2.this, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                default:
                    break;
                }
            }
            catch (Exception e) {
                // Any exception, such as msg.obj not being JSON, shows the network-timeout toast.
                UiUtils.toastMessage(ActOrderInfo2.this, getString(R.string.common_network_timeout));
            }
            finally {
                // Always runs, including after the early return, so every reply leaves all task
                // fields null and the refresh animation stopped.
                stopAllTask();
            }
        };
    };
    
    
}
