/*
 * Shows one strategy's detail page in a WebView. It reads "Strategy_Id" from the launching
 * intent's extras and runs GainStrategyByStrategyIdTask with it. On mHandler message 271 it loads
 * the reply's Data.H5StrategyUrl. Message 0, and any exception while the reply is handled, cancel
 * the fetch and show the network-timeout toast.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainStrategyByStrategyIdTask;
import com.talletia.weidian.typeface.TypefaceHelper;

import org.json.JSONException;
import org.json.JSONObject;

// 做手助手详情页面
public class TaskHelperDetailActivity extends BaseActivity {

    private static final String TAG = "TaskHelperDetailActivity";
    private LinearLayout ll_back;
    private TextView tv_top_title;
    private WebView wv_task_helper_detail;
    private String strategyId;

    private GainStrategyByStrategyIdTask gainStrategyByStrategyIdTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_task_helper_detail, TypefaceHelper.FONT_BOLD));

        // The launching intent must carry an extras bundle, because getExtras() returns null
        // without one and creation fails here. A missing key leaves strategyId null.
        strategyId = getIntent().getExtras().getString("Strategy_Id");
        initTopView();
        // initView has to run before initValue, so the WebView exists when the fetched URL is
        // loaded.
        initView();
        initValue();
        initEvent();
    }

    private void initValue() {
        runGainStrategyByStrategyIdTask();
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

        tv_top_title.setText(R.string.task_help_detail);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // JavaScript, overview-width layout and zoom are turned on. No WebViewClient is set, so
        // link handling is left to the WebView's default.
        wv_task_helper_detail = (WebView) findViewById(R.id.wv_task_helper_detail);

        wv_task_helper_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_task_helper_detail.getSettings().setJavaScriptEnabled(true);
        wv_task_helper_detail.getSettings().setUseWideViewPort(true);
        wv_task_helper_detail.getSettings().setLoadWithOverviewMode(true);
        wv_task_helper_detail.getSettings().setSupportZoom(true);
        wv_task_helper_detail.getSettings().setBuiltInZoomControls(true);

        html5Config();
    }

    /**
     * Webview支持h5 离线应用缓存的配置参数
     */
    private void html5Config() {
        WebSettings webseting = wv_task_helper_detail.getSettings();
        webseting.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB cap on the application cache.
        webseting.setAppCacheMaxSize((long) (8 * 1024 * 1024));
        // getDir creates or reuses a private folder named "app_cache" in the app's data directory.
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webseting.setAppCachePath(appCacheDir);
        webseting.setAllowFileAccess(true);
        webseting.setAppCacheEnabled(true);
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void initEvent() {
    }

    @Override
    protected void onDestroy() {
        stopAllTask();
        // A null token removes every queued callback and message, so a reply already posted never
        // reaches a destroyed page. stopAllTask alone only cancels the task itself.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the loading dialog and starts the fetch only when none is pending. The field is
     * cleared when message 0 or 271 is handled, or on a handler exception.
     */
    private void runGainStrategyByStrategyIdTask() {
        if (gainStrategyByStrategyIdTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainStrategyByStrategyIdTask = new GainStrategyByStrategyIdTask(mContext, mHandler);
            gainStrategyByStrategyIdTask.execute(strategyId);
        }
    }

    /**
     * Cancels and clears the fetch; does nothing when no fetch is pending.
     */
    private void stopGainStrategyByStrategyIdTask() {
        if (gainStrategyByStrategyIdTask != null) {
            gainStrategyByStrategyIdTask.cancel(true);
            gainStrategyByStrategyIdTask = null;
        }
    }

    /**
     * Every message dismisses the loading dialog before the switch on its code.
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
                    case 271:
                        /*根据做手ID取得做手详情*/
                        stopGainStrategyByStrategyIdTask();
                        refreshGainStrategyByStrategyId(msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                stopAllTask();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * JSON errors are caught here and only logged, so they show no toast. A reply that fails the
     * ResultCode "1000" and non-empty Data check shows the server's Message and then still reads
     * Data.H5StrategyUrl. If Data is not an object, that read throws and is logged.
     */
    protected void refreshGainStrategyByStrategyId(Object obj) {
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
            // 在WebView中显示做手详情
            Log.i(TAG, "H5StrategyUrl = " + jo.getJSONObject("Data").getString("H5StrategyUrl"));
            wv_task_helper_detail.loadUrl(jo.getJSONObject("Data").getString("H5StrategyUrl"));

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The one call mHandler and onDestroy use to cancel pending work.
     */
    protected void stopAllTask() {
        stopGainStrategyByStrategyIdTask();
    }
}
