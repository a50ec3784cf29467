/*
 * Shows one task's details and lets the user claim it. On creation it reads "taskId" from the
 * launching intent and starts GainTaskByTaskIdTask; its reply reaches mHandler as message 270, and
 * the page loads the reply's H5TaskUrl into the WebView. The button starts TaskGetTask, whose
 * reply arrives as message 273. Message 0, and any exception while a reply is handled, cancel the
 * pending tasks and show the network-timeout toast. Each task field stays non-null while its task
 * is pending, which keeps a second copy from starting.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainTaskByTaskIdTask;
import com.talletia.weidian.task.TaskGetTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.Contents;

import org.json.JSONException;
import org.json.JSONObject;

// 任务详情页面
@SuppressLint("HandlerLeak")
public class TaskDetailActivity2 extends BaseActivity {

    private static final String TAG = "TaskDetailActivity";
    private LinearLayout ll_back;
    private TextView tv_top_title;

    private WebView wv_task_detail;
    private Button btn_get_task;
    private Context mContext;
    private GainTaskByTaskIdTask gainTaskByTaskIdTask = null;
    private TaskGetTask taskGetTask = null;

    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_task_detail2, TypefaceHelper.FONT_BOLD));

        // The launching intent must carry an extras bundle, because getExtras() returns null
        // without one and creation fails here. A missing "taskId" key leaves taskId null, and that
        // null is passed to both tasks.
        taskId = getIntent().getExtras().getString("taskId");

        // initView has to run before initEvent, which wires the button it looks up. It also has to
        // run before initValue, so the WebView exists when the fetched URL comes back.
        initTopView();
        initView();
        initValue();
        initEvent();
    }

    private void initValue() {
        runGainTaskByTaskIdTask();
    }

    @Override
    protected void initTopView() {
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

        tv_top_title.setText(R.string.task_detail_title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        wv_task_detail = (WebView) findViewById(R.id.wv_task_detail);

        wv_task_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_task_detail.getSettings().setJavaScriptEnabled(true);
        wv_task_detail.getSettings().setUseWideViewPort(true);
        wv_task_detail.getSettings().setLoadWithOverviewMode(true);
        wv_task_detail.getSettings().setSupportZoom(true);
        wv_task_detail.getSettings().setBuiltInZoomControls(true);

        // Every link followed inside the page is handled here, and returning true keeps the
        // WebView from navigating on its own. A URL starting with Contents.URL_TASK opens
        // GoodsDetailActivity with the text after its last "/" as "id", so a URL ending in "/a/42"
        // passes "42". Any other URL is loaded back into this same WebView.
        wv_task_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(Contents.URL_TASK)) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("id", url.substring(url.lastIndexOf("/") + 1));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        html5Config();

        btn_get_task = (Button) findViewById(R.id.btn_get_task);
    }

    /**
     * Webview支持h5 离线应用缓存的配置参数
     */
    private void html5Config() {
        WebSettings webseting = wv_task_detail.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB cap on the application cache.
        webseting.setAppCacheMaxSize((long) (8 * 1024 * 1024));
        // getDir creates the folder on first use; it lives in the app's private data as
        // "app_cache".
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void initEvent() {
        btn_get_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 领取任务
                runTaskGetTask();
            }
        });
    }

    /**
     * The loading dialog is shown with mHandler, and then the fetch starts. Repeated calls do
     * nothing until stopGainTaskByTaskIdTask clears the field.
     */
    private void runGainTaskByTaskIdTask() {
        if (gainTaskByTaskIdTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainTaskByTaskIdTask = new GainTaskByTaskIdTask(mContext, mHandler);
            gainTaskByTaskIdTask.execute(taskId);
        }
    }

    /**
     * Cancels the fetch and clears the field so a later run can start afresh. It does nothing when
     * no fetch is pending.
     */
    private void stopGainTaskByTaskIdTask() {
        if (gainTaskByTaskIdTask != null) {
            gainTaskByTaskIdTask.cancel(true);
            gainTaskByTaskIdTask = null;
        }
    }

    /**
     * The same guard applies here, so taps made while a claim is still pending start no second
     * claim.
     */
    private void runTaskGetTask() {
        if (taskGetTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            taskGetTask = new TaskGetTask(mContext, mHandler);
            taskGetTask.execute(taskId);
        }
    }

    private void stopTaskGetTask() {
        if (taskGetTask != null) {
            taskGetTask.cancel(true);
            taskGetTask = null;
        }
    }

    /**
     * Called on message 0, on a handler exception and from onDestroy. Each stop method checks for
     * null, so stopping an idle task does nothing.
     */
    protected void stopAllTask() {
        stopGainTaskByTaskIdTask();
        stopTaskGetTask();
    }

    /**
     * The handler is created with the activity on the main thread, so toasts and WebView calls
     * here run on that thread. Every message dismisses the loading dialog first, including unknown
     * codes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                LoadingDialog.dismissProgressDialog();

                switch (msg.what) {

                    case 0:
                        stopAllTask();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 273:
                    /*领取任务*/
                        stopTaskGetTask();
                        refreshTaskGet(msg.obj);
                        break;
                    case 270:
                        /*根据任务Id取得任务信息*/
                        stopGainTaskByTaskIdTask();
                        refreshTaskByTaskId(msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions thrown from refreshTaskGet, such as a missing JSON key, get the same
                // timeout toast as message 0.
                stopAllTask();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Counts the claim reply as successful only when ResultCode is "1000" and Data, read as a
     * string, is neither "null" in any case nor empty. A successful reply changes nothing on
     * screen. A missing key makes getString throw, and the exception is left to mHandler's catch.
     */
    private void refreshTaskGet(Object obj) throws Exception {
        if (obj != null) {
            JSONObject jo = new JSONObject(obj.toString());
            Log.i(TAG, "refreshTaskGet:" + jo.toString());
            if (!jo.getString("ResultCode").equals("1000") || jo.getString("Data").equalsIgnoreCase("null") || jo.getString("Data").length() <= 0) {
                // 直接返回错误消息。这个请产品考虑一下
                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();

                // 直接跳转到SalesActivity
                NewTaskFragment.refresh = true;
                // After the server's Message is shown and the flags are set, SalesActivity opens
                // with the same taskId, and finish() then closes this page.
                Intent intent = new Intent(mContext, SalesActivity.class);
                intent.putExtra("taskId", taskId);
                mContext.startActivity(intent);

                ShopFragment.setNeedRefreshMyGoods();

                finish();
            }
        }
    }

    /**
     * Unlike refreshTaskGet, this method catches JSON errors and only logs them, so a malformed
     * reply shows no toast. A reply that fails the ResultCode check shows the server's Message and
     * then still reads Data.H5TaskUrl. If Data is not an object, that read throws and is logged.
     */
    protected void refreshTaskByTaskId(Object obj) {

        if (obj == null) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(obj.toString());
            Log.i(TAG, "refreshTaskByTaskId:" + jo.toString());
            if (!jo.getString("ResultCode").equals("1000") || jo.getString("Data").equalsIgnoreCase("null") || jo.getString("Data").length() <= 0) {
                // 直接返回错误消息。这个请产品考虑一下
                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            }
            // 在WebView中显示任务详情
            Log.i(TAG, "H5TaskUrl = " + jo.getJSONObject("Data").getString("H5TaskUrl"));
            wv_task_detail.loadUrl(jo.getJSONObject("Data").getString("H5TaskUrl"));

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending fetch or claim before the activity is torn down.
        stopAllTask();
        super.onDestroy();
    }
}
