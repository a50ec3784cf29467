/*
 * Shows a refund request form for one order: it lists the order's products from the "data" intent
 * extra, lets the user pick a refund reason, and submits everything through ApplyDrawbackTask. The
 * order JSON parsed in initData is kept in mJsonObject and read again on submit for the order
 * number and phone. A submit only starts once a reason is filled in. The task reports back through
 * the handler, which shows a result toast, marks the buyer list for refresh on success, and always
 * dismisses the loading dialog.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ApplyDrawbackTask;
import com.talletia.weidian.util.PopDialogUtils;
import com.talletia.weidian.util.PopItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 退款申请页面
 */
@SuppressLint("NewApi")
public class OrderDrawBackActivity extends BaseActivity
{
    private TextView tv_next;
    private LinearLayout ll_back;
    private TextView tv_top_title;
    private TextView tv_apply_reson;
    private RelativeLayout rl_apply_reson;
    private EditText et_apply_des;
    private LinearLayout ll_goods_item_container;
    private ApplyDrawbackTask mDrawBackTask = null;
    /**
     * Order JSON parsed from the "data" extra; stays null if parsing fails, which later makes
     * runDrawBackTask throw before any request is sent.
     */
    private JSONObject mJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_order_drawback);
        initTopView();
        initView();
        // initSpanner and initData run after initView because they use the row and container views
        // that initView looks up.
        initSpanner();
        initData();
    }
    
    private void initView()
    {
        ll_goods_item_container=(LinearLayout)findViewById(R.id.ll_goods_item_container);
        tv_apply_reson=(TextView)findViewById(R.id.tv_apply_reson);
        rl_apply_reson=(RelativeLayout)findViewById(R.id.rl_apply_reson);
        et_apply_des=(EditText)findViewById(R.id.et_apply_des);
        tv_next=(TextView)findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNext();
            }
        });
    }

    protected void onNext()
    {
        // The reason text is only filled by a pick in the popup from initSpanner, so an empty
        // value means nothing was chosen yet.
        if(TextUtils.isEmpty(tv_apply_reson.getText().toString()))
        {
            Toast.makeText(mContext, "请选择退款原因", Toast.LENGTH_SHORT).show();
            return;
        }else{
            runDrawBackTask();
        }
    }

    private void runDrawBackTask()
    {
        try
        {
        	// A new task is built on every submit and reports to the same handler as the other
        	// messages.
        	mDrawBackTask=new ApplyDrawbackTask(mContext, handler);
        	JSONObject data=new JSONObject();
        	data.put("orderno", mJsonObject.getString("orderNo"));
        	data.put("mobile", mJsonObject.getString("phoneNumber"));
        	// The reason name and the free-text description are joined with a comma, e.g. "不想要了"
        	// plus an empty description gives "不想要了,".
        	data.put("drawback_reason", tv_apply_reson.getText().toString()+","+et_apply_des.getText().toString());
            String[] params = {data.toString()};
            mDrawBackTask.execute(params);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initData()
    {
        try {
            // A missing or malformed extra throws here and is only printed, so no product rows are
            // shown.
            mJsonObject=new JSONObject(getIntent().getStringExtra("data"));
            // Clearing the container first keeps rows from piling up if this method runs again.
            ll_goods_item_container.removeAllViews();
            // The product array is looked up again on each use; an empty array adds no rows.
            if(mJsonObject!=null&&mJsonObject.getJSONArray("productList").length()>0){
                for (int i = 0; i < mJsonObject.getJSONArray("productList").length(); i++) {
                    JSONObject goodsObject=mJsonObject.getJSONArray("productList").getJSONObject(i);
                    View view = View.inflate(mContext, R.layout.activity_order_drawback_goodsitem, null);
                    ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                    TextView tv_title =(TextView)view.findViewById(R.id.tv_title);
                    TextView tv_count = (TextView)view.findViewById(R.id.tv_count);
                    TextView tv_price = (TextView)view.findViewById(R.id.tv_price);
                    TextView tv_attrs = (TextView)view.findViewById(R.id.tv_attrs);
                    // Each getString throws if its key is absent, which ends the loop, so rows
                    // already added stay and the rest are skipped.
                    String url=goodsObject.getString("productImage_300_300");
                    String title=goodsObject.getString("productName");
                    String unitprice=goodsObject.getString("productPrice");
                    String count=goodsObject.getString("quantity");
                    String specs=goodsObject.getString("specs");
                    tv_title.setText(title);
                    mImageLoader.displayImage(url, iv_pic);
                    tv_price.setText("￥" + unitprice);
                    tv_count.setText("×" + count);
                    // Visibility is only changed when specs text exists; with empty specs the row
                    // keeps its layout visibility and its text is cleared.
                    if (TextUtils.isEmpty(specs)) {
                        tv_attrs.setText("");
                    } else {
                        tv_attrs.setVisibility(View.VISIBLE);
                        tv_attrs.setText(specs);
                    }
                    ll_goods_item_container.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化spanner组件
     */
    private void initSpanner()
    {
        // The reason list is rebuilt on every tap, and the popup is anchored to the reason row.
        rl_apply_reson.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ArrayList<PopItem> list=new ArrayList<PopItem>();
                // Only the display name of the picked item is used later; the ids "0" and "1" are
                // not sent.
                list.add(new PopItem("0", "拍错了/订单信息错误"));
                list.add(new PopItem("1", "不想要了"));
                new PopDialogUtils().showPopWindow(mContext,rl_apply_reson, list,
                        new PopDialogUtils.PopItemCallBack() {
                            @Override
                            public void onItemSelected(PopItem item)
                            {
                                tv_apply_reson.setText(item.getName());
                            }
                        });
            }
        });
    }

    @Override
    protected void initTopView()
    {
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        tv_top_title = (TextView) this.findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_top_title.setText("退款申请");
    }
    
    /**
     * Receives ApplyDrawbackTask results; message codes other than 0 and 295 are ignored apart
     * from closing the dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) 
        {
                try 
                {
                    switch (msg.what) 
                    {
                    case 0:
                           Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                    // On success the buyer order list is flagged to reload, then this screen
                    // closes.
                    case 295:
                        Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                        MyBuyFragment.isNeedRefresh=true;
                        OrderDrawBackActivity.this.finish();
                    break;
                    default:
                     break;
                    }
                 }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
                finally
                {  
                    // Runs for every message, including ignored codes and exceptions, so the
                    // loading dialog never stays open after a reply.
                    LoadingDialog.dismissProgressDialog();
                }   

        }
        
        
    };


}
