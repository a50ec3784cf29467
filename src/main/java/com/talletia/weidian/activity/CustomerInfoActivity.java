/*
 * Shows one customer's contact details and purchase totals. On creation it sets up the title bar,
 * binds the views and their fonts, shows a loading dialog and starts GetCustomerTask with the
 * "customerid" extra of the launching intent. The task answers through handler. A successful
 * response fills the text views and stores phonenumber, which the call and SMS icons need before
 * they do anything. The getCustomerTask field is non-null only while a request is outstanding; it
 * is cleared on a result, and stopAllTask clears it on errors, on message 155 and in onDestroy.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetCustomerTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoActivity extends BaseActivity {
    private ListView listview;
    private TextView tv_name;
    private TextView tv_phoneNumber;
    private TextView tv_address;
    private EditText et_add_remark;
    private TextView tv_sales;
    private ImageView img_call;
    private ImageView img_sms;
    /**
     * All of these stay null until a response with ResultCode 1000 arrives, so phonenumber being
     * null means no data has loaded yet.
     */
    private String customer = null, phonenumber = null, address = null, buyerremark = null, total = null, totalprice = null;
    /**
     * Acts as a guard so that at most one request runs at a time.
     */
    private GetCustomerTask getCustomerTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        // initView must run before initValue, because initValue uses listview and the handler
        // later writes into the views bound there.
        initTopBar();
        initView();
        initValue();
    }

    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        TextView tvTopTitle=(TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.fragment_mysales_customer);
        FontUtil.setFont(tvTopTitle,this,"fonts/zhunyuan.ttf");
        LinearLayout ll_back=(LinearLayout) findViewById(R.id.ll_back);
        // Back taps go to this activity's own onClick, which is separate from mListener used by
        // the call and SMS icons.
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        listview = (ListView) findViewById(R.id.customer_info_listview);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_add_remark = (EditText) findViewById(R.id.et_add_remark);
        tv_sales = (TextView) findViewById(R.id.tv_sales);
        img_call = (ImageView) findViewById(R.id.img_call);
        img_sms = (ImageView) findViewById(R.id.img_sms);
        // Both icons share one listener, which tells them apart by view id.
        img_call.setOnClickListener(mListener);
        img_sms.setOnClickListener(mListener);
        changeFont();

    }

    /**
     * 改变字体
     */
    private void changeFont() {
        FontUtil.setFont(tv_name, this, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_phoneNumber, this, "fonts/zhunyuan.ttf");
        FontUtil.setFont((TextView)findViewById(R.id.tv_activitycustomerinfo_info), this, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_address, this, "fonts/xiyuan.ttf");
        FontUtil.setFont((TextView)findViewById(R.id.tv_customer_info_remarktitle), this, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_add_remark, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_phoneNumber, this, "fonts/zhunyuan.ttf");
        FontUtil.setFont((TextView)findViewById(R.id.tv_client_manage_title), this, "fonts/xiyuan.ttf");
        FontUtil.changeFonts((LinearLayout)findViewById(R.id.ll_integral_buy),this,"fonts/zhunyuan.ttf");
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        MyListAdapter adapter = new MyListAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
        // The dialog is shown before the task starts, and the handler dismisses it on every
        // message it receives.
        LoadingDialog.showProgressDialog(this, handler);
        runGetCustomerTask();
    }


    /**
     * 执行获取客户信息任务
     */
    private void runGetCustomerTask() {
        // A second call while a request is in flight does nothing.
        if (getCustomerTask == null) {
            getCustomerTask = new GetCustomerTask(this, handler);
            // This needs the launching intent to carry extras. Bundle.getInt returns 0 when the
            // key is absent, so a missing id is sent as "0". The int is turned into a String
            // because the task takes String parameters.
            String customerId=getIntent().getExtras().getInt("customerid")+"";
            String[] params = {customerId};
            getCustomerTask.execute(params);
        }
    }

    @Override
    protected void onDestroy() {
        // Views are released and the task is cancelled before super.onDestroy, so no late result
        // is handled against a torn-down activity.
        destoryImageBackGround();
        stopAllTask();
        super.onDestroy();
    }

    /**
     * 销毁布局中的背景图
     */
    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.img_call));
        VpAux.destroyView(findViewById(R.id.img_sms));
    }

    /**
     * 适配器
     *
     */
    public class MyListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;

        public MyListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This uses the view holder pattern. A row is inflated, and its fonts are applied,
            // only when there is no recycled view. The holder is stored as the tag so recycled
            // rows skip the findViewById calls.
            ItemView itemView = null;
            if (convertView == null) {
                itemView=new ItemView();
                convertView = layoutInflater.inflate(R.layout.item_customer_info,
                        null);
                itemView.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
                itemView.tv_ordernumber = (TextView) convertView.findViewById(R.id.tv_ordernumber);
                itemView.tv_deliver_time = (TextView) convertView.findViewById(R.id.tv_deliver_time);
                itemView.tv_deliver_state = (TextView) convertView.findViewById(R.id.tv_deliver_state);
                FontUtil.setFont(itemView.tv_goodsname, CustomerInfoActivity.this, "fonts/zhunyuan.ttf");
                FontUtil.setFont(itemView.tv_ordernumber, CustomerInfoActivity.this, "fonts/xiyuan.ttf");
                FontUtil.setFont(itemView.tv_deliver_time, CustomerInfoActivity.this, "fonts/xiyuan.ttf");
                FontUtil.setFont(itemView.tv_deliver_state, CustomerInfoActivity.this, "fonts/xiyuan.ttf");
                FontUtil.changeFonts((LinearLayout)convertView.findViewById(R.id.ll_goods_price),CustomerInfoActivity.this,"fonts/xiyuan.ttf");
                convertView.setTag(itemView);
            }else{
                itemView=(ItemView) convertView.getTag();
            }

            return convertView;
        }
        class ItemView{
            TextView tv_goodsname;
            TextView tv_ordernumber;
            TextView tv_deliver_time;
            TextView tv_deliver_state;
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before the customer data has loaded are ignored.
            if (phonenumber == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.img_call:
                    Intent intentDial = new Intent();
                    intentDial.setAction("android.intent.action.DIAL");
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intentDial.setData(Uri.parse("tel:" + phonenumber));
                    startActivity(intentDial);
                    break;
                case R.id.img_sms:
                    // An smsto: URI with ACTION_SENDTO opens an SMS composer addressed to the
                    // customer.
                    Uri smsToUri = Uri.parse("smsto:" + phonenumber);
                    Intent intent2 = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    startActivity(intent2);
                    break;
            }


        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The dialog is dismissed first, whatever the message code.
            LoadingDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    Toast.makeText(CustomerInfoActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                case 13:
                    // The task has finished, so its reference is dropped without cancelling; this
                    // lets runGetCustomerTask start a new one.
                    getCustomerTask = null;
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj
                                .toString());
                        // Only ResultCode 1000 fills the views; any other code shows the server's
                        // Message text and leaves the fields unchanged.
                        if (jsonObject.getInt("ResultCode") == 1000) {
                              JSONObject sales=jsonObject.getJSONObject("Data");
                            customer=sales.getString("consignee");
                            phonenumber=sales.getString("phoneNumber");
                            address=sales.getString("deliveryAddress");
                            buyerremark=sales.getString("buyerRemark");
                            total=sales.getString("totalBuyAmount");
                            totalprice=sales.getString("totalBuyMoney");
                            // Empty totals are replaced by "0" so the summary never shows a blank
                            // count or amount.
                            if (ZteUtil.isEmpty(total)){
                                total="0";
                            }
                            if (ZteUtil.isEmpty(totalprice)){
                                totalprice="0";
                            }
                            tv_name.setText(customer);
                            tv_phoneNumber.setText(phonenumber);
                            tv_address.setText(address);
                            et_add_remark.setText(buyerremark);
                            // For example, total "3" and an empty totalprice produce "3", the
                            // sales unit, four spaces, the money unit, then "0".
                            tv_sales.setText(total+getString(R.string.layout_activitycustomerinfo_sales_unit)+"    "+getString(R.string.common_money_unit)+totalprice);
                        } else {
                            Toast.makeText(CustomerInfoActivity.this, jsonObject.getString("Message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is reported the same way as a timeout,
                        // and any task is cancelled.
                        e.printStackTrace();
                        Toast.makeText(CustomerInfoActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                    }
                    break;
                case 155:
                    stopAllTask();
                    break;
            }
        }
    };

    /**
     * 结束任务
     */
    private void stopAllTask() {
        // Repeated calls do nothing once the field is null. Clearing the field lets a later
        // runGetCustomerTask start afresh.
        if (getCustomerTask != null) {
            getCustomerTask.cancel(true);
            getCustomerTask = null;
        }

    }
}
