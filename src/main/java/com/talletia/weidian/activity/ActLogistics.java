/*
 * Shows a paged, searchable list of order logistics entries, split into two groups by a radio
 * group. Each request goes through SearchBuyerOrderExpressTask with the page index, page size,
 * keyword and group. The reply returns through the handler, which parses it in onJsonProcessing
 * and appends the rows to mSellJsonArray for the adapter. Pulling from the bottom asks for the
 * next page, while searching or switching group resets the page, the rows and any running task
 * before a fresh first-page request. Tapping a row opens its orderStatusUrl in
 * GoodsDetailMoreActivity.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.LogisticsAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SearchBuyerOrderExpressTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActLogistics extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView mTopTitle;
    private LinearLayout mBackBtn;
    private EditText mSearchEdit;
    private TextView mEmptyView;
    private ImageView iv_search_express;

    private PullToRefreshListView mPullListView;
    private LogisticsAdapter mAdapter;
    private RadioGroup mGroupInfo;
    private SearchBuyerOrderExpressTask mOrderExpressTask;

    //请求参数
    private int pageindex = 1;
    /**
     * pageindex starts at 1 and is raised before each pull-up request. onJsonProcessing lowers it
     * again when that page brings no rows or fails, and it never drops below 1.
     */
    private int pagesize = 10;

    /**
     * Rows from every page loaded so far for the current keyword and group. It is replaced with a
     * new array whenever a search or group change starts over.
     */
    private JSONArray mSellJsonArray = new JSONArray();

    String keyWord = "";
    /**
     * Group sent with each request: 2 for radio_sell, and 1 for radio_buy or any other id.
     */
    int groupSelect = 1;

    /**
     * onCreate function of the Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_logistics, TypefaceHelper.FONT_NORMAL));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mContext = this;

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        iv_search_express = (ImageView) findViewById(R.id.iv_search_express);
        iv_search_express.setOnClickListener(this);

        mGroupInfo = (RadioGroup) findViewById(R.id.group_info);
        mGroupInfo.setOnCheckedChangeListener(this);

        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Scrolling is locked while a page is loading.
        mPullListView.setScrollingWhileRefreshingEnabled(false);
        mEmptyView = (TextView) findViewById(R.layout.layout_empty_view);
        mPullListView.getRefreshableView().setEmptyView(mEmptyView);
        mPullListView.getRefreshableView().setOnItemClickListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request. If the page turns out empty or
                // fails, onJsonProcessing lowers it again, so the next pull asks for the same
                // page.
                pageindex++;
                runHttpDataTask(false);
            }
        });
        initTitleBar();
        mAdapter = new LogisticsAdapter(this);
        mPullListView.getRefreshableView().setAdapter(mAdapter);

        runHttpDataTask(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_express:
                if (TextUtils.isEmpty(mSearchEdit.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
                } else {
                    keyWord = mSearchEdit.getText().toString().trim();
                    pageindex = 1;
                    // Resets to page 1 with no rows and cancels any running request. stopAllTask
                    // nulls the task, which runHttpDataTask needs before it will start a new one.
                    mSellJsonArray = new JSONArray();
                    mAdapter.clear();
                    stopAllTask();
                    mPullListView.onRefreshComplete();
                    runHttpDataTask(true);
                }
                break;
            case R.id.ll_back:
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before leaving, so it is not left open over the previous
                // screen.
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initTitleBar() {
        mTopTitle = (TextView) findViewById(R.id.tv_top_title);
        mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);
        mTopTitle.setText(getString(R.string.logistics));
        mBackBtn.setOnClickListener(this);
    }

    private void runHttpDataTask(boolean mark) {
        // Only one request runs at a time; the field is cleared by stopAllTask, which the handler
        // calls after every reply. mark shows the loading dialog for first-page loads, while
        // pull-up loads pass false and rely on the list's own refresh indicator.
        if (mOrderExpressTask == null) {
            if (mark)
                LoadingDialog.showProgressDialog(mContext, handler);
            mOrderExpressTask = new SearchBuyerOrderExpressTask(this, handler);
            String[] params = new String[]{String.valueOf(pageindex), String.valueOf(pagesize), keyWord, String.valueOf(groupSelect)};
            mOrderExpressTask.execute(params);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refreshable ListView counts a header row before the adapter's items, so the adapter
        // index is position - 1.
        Object item = mAdapter.getItem(position - 1);

        JSONObject json = (JSONObject) item;
        Intent webIntent = new Intent();
        webIntent.setClass(this,
                GoodsDetailMoreActivity.class);
        // If the row has no orderStatusUrl, the exception is only printed and the activity still
        // starts without a url extra.
        try {
            webIntent.putExtra("url",
                    json.getString("orderStatusUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(webIntent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changing group starts over like a new search, but it also clears the keyword and the
        // search box.
        mSellJsonArray = new JSONArray();
        mAdapter.clear();
        pageindex = 1;
        keyWord = "";
        mSearchEdit.setText(keyWord);
        stopAllTask();
        mPullListView.onRefreshComplete();
        switch (checkedId) {
            case R.id.radio_buy:
                groupSelect = 1;
                runHttpDataTask(true);
                break;
            case R.id.radio_sell:
                groupSelect = 2;
                runHttpDataTask(true);
                break;
            default:
                groupSelect = 1;
                runHttpDataTask(true);
                break;
        }
    }

    @SuppressLint("NewApi")
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // Whatever the code, the finally block ends the pull indicator and clears the task, so
            // the next pull or search can start. Any exception while handling shows the
            // network-timeout toast.
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 0: //网络异常 
                        Toast.makeText(
                                mContext,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 262://正常逻辑处理
                        onJsonProcessing(msg.obj.toString());
                        break;
                    case 263://失败信息处理
                        UiUtils.toastMessage(ActLogistics.this, getString(R.string.get_sell));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                UiUtils.toastMessage(ActLogistics.this, getString(R.string.common_network_timeout));
            } finally {
                mPullListView.onRefreshComplete();
                stopAllTask();
            }
        }
    };

    private void onJsonProcessing(String obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj);
            //ResultCode 为1000表示网络正常交互，其他表示网络失败
            if (jsonObject.getString("ResultCode").equals("1000") && !jsonObject.getString("Data").equalsIgnoreCase("null") && jsonObject.getString("Data").length() > 0) {
                try {
                    JSONArray temp = jsonObject.getJSONArray("Data");
                    if (temp.length() > 0) {
                        for (int i = 0; i < temp.length(); i++) {
                            mSellJsonArray.put(temp.getJSONObject(i));
                        }
                    } else {
                        // An empty array means there are no further pages, so the page number goes
                        // back to the last page that had rows. For example, pulling page 3 with no
                        // rows leaves pageindex at 2.
                        if (pageindex > 1) {
                            pageindex--;
                        }
                    }
                } catch (Exception e) {
                    // Data that is not an array of objects lands here. The page is rolled back,
                    // but the adapter is still refreshed with the rows gathered so far.
                    if (pageindex > 1) {
                        pageindex--;
                    }
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                }
                // The adapter is handed the whole accumulated array, not just this page's rows.
                mAdapter.addJsonArray(mSellJsonArray);
                mAdapter.notifyDataSetChanged();
                mPullListView.onRefreshComplete();
            } else {
                Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                if (pageindex > 1) {
                    pageindex--;
                }
                mPullListView.onRefreshComplete();
            }
        } catch (Exception e) {
            // Reply text that is not JSON, or that lacks ResultCode or the Message read in the
            // failure branch, ends here.
            if (pageindex > 1) {
                pageindex--;
            }
            Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAllTask() {
        if (mOrderExpressTask != null) {
            // cancel(true) also interrupts a running background thread. Clearing the field is what
            // lets runHttpDataTask start the next request.
            mOrderExpressTask.cancel(true);
            mOrderExpressTask = null;
        }
    }

}
