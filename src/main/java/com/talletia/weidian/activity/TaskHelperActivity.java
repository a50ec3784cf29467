/*
 * Shows the strategy list for the task whose "taskId" came in the launching intent.
 * GainStrategyListTesk fetches the list on start and again on each pull, down or up. Its reply
 * arrives at mHandler as message 272, which replaces mJsonArray and hands the new array to
 * TaskHelperAdapter. Tapping a row opens TaskHelperDetailActivity with that entry's "Id" as
 * "Strategy_Id".
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.TaskHelperAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainStrategyListTesk;
import com.talletia.weidian.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 做手助手页面
@SuppressLint("HandlerLeak")
public class TaskHelperActivity extends BaseActivity{

    private static final String TAG = "TaskHelperActivity";
    private LinearLayout ll_back;
    private TextView tv_top_title;

    private PullToRefreshListView ll_pullview;
    private ListView mListView;
    private TaskHelperAdapter mAdapter;
    /**
     * Starts empty for the first adapter binding, and each successful reply replaces it rather
     * than adding to it. Item clicks read this field, so it must remain the array given to the
     * adapter.
     */
    private JSONArray mJsonArray = new JSONArray();

    private Context mContext;
    private GainStrategyListTesk gainStrategyListTesk;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_task_helper, TypefaceHelper.FONT_BOLD));
        mContext = this;

        // getStringExtra returns null when the key is absent, so a missing taskId goes to the
        // fetch as null instead of failing here.
        taskId = getIntent().getStringExtra("taskId");
        initTopView();
        initView();
        initEvent();
        initValue();
    }

    @Override
    public void initTopView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        tv_top_title.setText(R.string.task_help_title);
    }

    private void initView() {
        ll_pullview = (PullToRefreshListView) findViewById(R.id.ll_pullview);

        // BOTH turns on pull-down and pull-up. Both listeners below run the same full fetch, so a
        // pull-up reloads the whole list rather than loading more.
        ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = ll_pullview.getRefreshableView();
        mAdapter = new TaskHelperAdapter(mContext, mJsonArray);
        mListView.setAdapter(mAdapter);
    }

    private void initEvent() {
        //设置刷新监听器
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGetGroupGoodsTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGetGroupGoodsTask();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // 跳到做手助手详情中
                    Intent intent = new Intent(mContext, TaskHelperDetailActivity.class);
                    // The array index is one less than the list position, so position 1 reads
                    // index 0. A position with no matching entry makes getJSONObject throw
                    // JSONException, which is only logged.
                    intent.putExtra("Strategy_Id", mJsonArray.getJSONObject(position - 1).getString("Id"));
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void initValue() {
        runGetGroupGoodsTask();
    }


    /**
     * Does nothing while a fetch is pending. stopAllTask clears the field after every handled
     * message, so the next pull can fetch again.
     */
    private void runGetGroupGoodsTask() {
        if (gainStrategyListTesk == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainStrategyListTesk = new GainStrategyListTesk(mContext, mHandler);
            gainStrategyListTesk.execute(taskId);
        }
    }

    /**
     * Every message, including unknown codes, dismisses the loading dialog and ends the refresh
     * animation. The finally block then clears the fetch, so the list can be refreshed again even
     * after a failure.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                LoadingDialog.dismissProgressDialog();
                ll_pullview.onRefreshComplete();

                switch (msg.what) {
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;

                    case 272:
                        refreshStrategyList(msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions from refreshStrategyList, such as a Data value that is not an array,
                // also get the timeout toast.
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                stopAllTask();
            }
        }
    };

    /**
     * Cancels a pending fetch and clears the field; a null field means nothing is pending.
     */
    protected void stopAllTask() {
        if (gainStrategyListTesk != null) {
            gainStrategyListTesk.cancel(true);
            gainStrategyListTesk = null;
        }
    }

    private void refreshStrategyList(Object obj) throws Exception {
        if (obj == null) {
            return;
        }

        JSONObject jo = new JSONObject(obj.toString());
        Log.i(TAG, "refreshStrategyList:" + jo.toString());
        // The reply is accepted only if ResultCode is "1000" and Data, read as a string, is
        // neither "null" in any case nor empty. Otherwise the server's Message is shown, and the
        // list keeps its previous entries.
        if (jo.getString("ResultCode").equals("1000")
                && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {

            mJsonArray = jo.getJSONArray("Data");
            Log.i(TAG, "mJsonArray:" + mJsonArray.toString());
            mAdapter.setData(mJsonArray);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending fetch when the page closes.
        stopAllTask();
        super.onDestroy();
    }
}
