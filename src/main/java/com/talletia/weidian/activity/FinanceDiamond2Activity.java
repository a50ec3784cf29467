/*
 * Shows the diamond count passed in the "gem_num" extra and a short list of records, which
 * GainDiamondRecordsTask loads once when the screen is created. The task's reply reaches mHandler:
 * what 404 passes the response to refreshListView, which merges the records into the adapter's
 * array, and what 0 shows a timeout toast. Each message closes the progress dialog and clears the
 * task reference. The help link opens FinanceDiamondActivity, and the "more" link opens
 * FinanceDiamondRecordActivity, which pages through the full list.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.DiamondRecordAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainDiamondRecordsTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDiamond2Activity extends BaseActivity {

    private PullToRefreshListView lv_diamond_record;
    private DiamondRecordAdapter  diamondRecordAdapter;
    private TextView              tv_num;
    private GainDiamondRecordsTask gainDiamondRecordsTask;
    /**
     * Raised to 1 in initView and lowered by refreshProductNull when a reply is empty or fails.
     * The request built here never reads it.
     */
    private int                   mPage;

    /**
     * The finally block clears gainDiamondRecordsTask after every message, so a thrown exception
     * cannot leave it set and block later loads.
     */
    private Handler               mHandler = new Handler() {
                                               @Override
                                               public void handleMessage(Message msg) {
                                                   try {
                                                       LoadingDialog.dismissProgressDialog();
                                                       switch (msg.what) {
                                                       case 404: // 查询领小豆及小豆兑换记录
                                                           refreshListView(msg.obj);
                                                           break;
                                                       case 0:
                                                           showToast(getString(R.string.common_network_timeout));
                                                           break;
                                                       }
                                                   } catch (Exception e) {
                                                       showToast(getString(R.string.common_network_timeout));
                                                       e.printStackTrace();
                                                   } finally {
                                                       stopAllTask();
                                                   }
                                               }
                                           };
    private LinearLayout          ll_back;

    /**
     * A null reply rolls back the page counter. A success reply, checked the same way as elsewhere
     * (ResultCode "1000" and Data not "null" and longer than 6 characters), is either set as the
     * data when the list is empty or merged into it. Any other reply shows its Message and rolls
     * back.
     */
    protected void refreshListView(Object obj) {
        String TAG = "FinanceDiamond2Activity";
        try {
            if (obj == null) {
                refreshProductNull();
            } else {
                JSONObject jo = new JSONObject(obj.toString());
                if (jo.getString("ResultCode").equals("1000")
                        && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 6) {
                    JSONArray jsonArray = jo.getJSONArray("Data");
                    JSONArray moreArray = diamondRecordAdapter.getData();
                    if (moreArray != null && moreArray.length() != 0) {
                        int index = moreArray.length();
                        // A new item is appended only if its JSON text is not already a substring
                        // of the whole current array's text, so items that already appear are
                        // skipped. For example, 3 stored items and 2 new ones, one of them a
                        // repeat, give one append at index 3.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (!moreArray.toString().contains(jsonArray.get(i).toString())) {
                                moreArray.put(index, jsonArray.get(i));
                                index++;
                            }
                        }
                        // moreArray is changed in place and then handed back to the adapter before
                        // the list is redrawn.
                        diamondRecordAdapter.setData(moreArray);
                    } else {
                        diamondRecordAdapter.setData(jsonArray);
                    }
                    diamondRecordAdapter.notifyDataSetChanged();
                    lv_diamond_record.onRefreshComplete();

                } else {
                    showToast(jo.getString("Message"));
                    refreshProductNull();

                }

            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void refreshProductNull() {
        mPage--;
        lv_diamond_record.onRefreshComplete();
    }

    protected void stopAllTask() {
        if (gainDiamondRecordsTask != null) {
            gainDiamondRecordsTask.cancel(true);
            gainDiamondRecordsTask = null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_detail);
        mContext = this;
        initTopBar();
        initView();
        initValue();
    }

    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_top_title.setText(R.string.wallet_diamond);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    private void initValue() {
        int gem_num = getIntent().getIntExtra("gem_num", 0);
        tv_num.setText(String.valueOf(gem_num));
    }

    private void initView() {
        JSONArray value = new JSONArray();
        TextView tv_help = (TextView) findViewById(R.id.tv_help);
        tv_help.setOnClickListener(this);
        tv_num = (TextView) findViewById(R.id.tv_num);
        TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        lv_diamond_record = (PullToRefreshListView) findViewById(R.id.lv_diamond_record);
        lv_diamond_record.setEmptyView(findViewById(R.id.tv_empty));
        diamondRecordAdapter = new DiamondRecordAdapter(mContext, value);
        // Pull gestures are off, so this list only ever shows the result of the single load
        // started below.
        lv_diamond_record.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView actualListView = lv_diamond_record.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(diamondRecordAdapter);
        mPage++;
        runGainDiamondRecordsTask();
    }

    private void runGainDiamondRecordsTask() {
        if (gainDiamondRecordsTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            int sort = 0;
            int sequence = 1;
            // The values are fixed and do not depend on mPage, so this screen always sends the
            // same request.
            String[] par = { String.valueOf(sequence), String.valueOf(1),
                    String.valueOf(4), String.valueOf(sort) };
            gainDiamondRecordsTask = new GainDiamondRecordsTask(mContext, mHandler);
            gainDiamondRecordsTask.execute(par);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_help:
            startActivity(new Intent(this, FinanceDiamondActivity.class));
            break;
        // This case has no break but is the last one, so control falls to the end of the switch
        // and then to super.onClick.
        case R.id.tv_more:
            Intent intent = new Intent(this, FinanceDiamondRecordActivity.class);
            startActivity(intent);
        }
        super.onClick(v);
    }

}
