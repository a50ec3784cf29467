/*
 * Hosts the four bottom tabs and starts app-wide services. Agency users get HomeAgencyFragment as
 * the first tab and other users get HomeFragment2; the other three tabs are the same for both.
 * onCreate also starts ShareSDK and registers a JPush alias and tags from the saved ids, asks
 * UpdateOperation for its daily check, and starts GainCartCountTask, whose result reaches mHandler
 * and is saved as "cartCount". The static index and needRefresh let other screens choose the tab
 * that onResume selects, and TAG_ADD, set by onActivityResult, sends the user back to the first
 * tab.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.talletia.weidian.R;
import com.talletia.weidian.download.DownloadSharedPreferences;
import com.talletia.weidian.task.GainCartCountTask;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.LoginStatusUtil;
import com.talletia.weidian.util.NetworkReceiver;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UpdateOperation;
import com.talletia.weidian.util.WeiApplication;
import com.talletia.weidian.util.ZteUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class MainActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches; a RESULT_OK under it sets TAG_ADD.
     */
    public static final int RESULT_MANAGE_PRODUCT = 10;
    private String TAG = "MainActivity";
    public boolean TAG_ADD = false;
    private Context mContext;
    private FragmentTabHost mTabHost;
    /**
     * Static so other screens can set a tab index and the refresh flag before returning here;
     * onResume uses them and then resets them to 0 and false.
     */
    public static int index = 0;
    public static boolean needRefresh = false;
    /**
     * Both fragment arrays, along with the icon and title arrays, are indexed by tab position, so
     * each must keep four entries in the same order.
     */
    private Class<?>[] mNormalFragments = new Class<?>[]{HomeFragment2.class, ShopFragment2.class, WalletFragment.class,
            MyInfoFragment2.class};
    private Class<?>[] mAgencyFragments = new Class<?>[]{HomeAgencyFragment.class, ShopFragment2.class,
            WalletFragment.class, MyInfoFragment2.class};
    private int[] mDrawables = new int[]{R.drawable.bg_tab_home, R.drawable.bg_tab_shop, R.drawable.bg_tab_wallet,
            R.drawable.bg_tab_myinfo};
    private int[] mTabTitles = new int[]{R.string.tab_home, R.string.tab_shop, R.string.tab_wallet,
            R.string.tab_myinfo};
    private GainCartCountTask gainCartCountTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        mContext = this;
        initView();
        initApp();
        checkUpdateEveryday();
        runGainCartCountTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 580:
                        gainCartCountTask = null;
                        handleGainCartCount(msg.obj);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "handle cart count failed", e);
            }
        }
    };

    /**
     * Reads "Data" as an int with fastjson: {"Data":3} stores 3 under "cartCount" in shared
     * preferences.
     */
    protected void handleGainCartCount(Object obj) {
        if (handleHttpResult2(obj, false, false)) {
            int cartCount = JSONObject.parseObject(obj.toString()).getIntValue("Data");
            SharedPreferencesUtil.getInstance(mContext).putIntegerValue("cartCount", cartCount);
        }
    }

    private void runGainCartCountTask() {
        if (gainCartCountTask == null) {
            gainCartCountTask = new GainCartCountTask(mContext, mHandler);
            gainCartCountTask.execute();
        }
    }

    private void initApp() {
        ShareSDK.initSDK(this);
        initJPush(getJPushId(), getJPushGroupId());
    }

    private String getJPushGroupId() {
        return SharedPreferencesUtil.getInstance(mContext).getStringValue("jpushGroupId");
    }

    /**
     * Runs only when the network is active. It registers a connectivity receiver and writes three
     * download flags before calling checkUpdateNow.
     */
    private void backgroundUpadte() {
        if (HttpUtil.isNetworkActive(this)) {
            initReceiver();
            UpdateOperation update = new UpdateOperation(this);
            DownloadSharedPreferences.getInstance(this).putBooleanValue("backgrouddown", true);
            DownloadSharedPreferences.getInstance(this).putBooleanValue("shownotify", false);
            DownloadSharedPreferences.getInstance(this).putBooleanValue("usercheck", false);
            update.checkUpdateNow();
        }
    }

    private void initReceiver() {
        // Creates and registers a new receiver for connectivity changes on each call.
        BroadcastReceiver mReceiver = new NetworkReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    private void checkUpdateEveryday() {
        UpdateOperation update = new UpdateOperation(this);
        update.checkUpdateOnceADay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A tab requested through needRefresh is selected, then both values are reset. TAG_ADD is
        // checked afterwards, so if both are set, tab 0 ends up selected.
        if (needRefresh) {
            mTabHost.setCurrentTab(index);
            index = 0;
            needRefresh = false;
        }
        if (TAG_ADD) {
            TAG_ADD = false;
            index = 0;
            mTabHost.setCurrentTab(index);
        }
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // A null divider removes the separators between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);
        index = 0;
        mTabHost.setCurrentTab(index);
        // Each tab's tag is its localized title string, and its indicator is the view built by
        // getBottomView for the same position.
        if (!WeiApplication.getInstance().isAgency()) {
            for (int i = 0; i < mNormalFragments.length; i++)
                mTabHost.addTab(mTabHost.newTabSpec(mContext.getString(mTabTitles[i])).setIndicator(getBottomView(i)), mNormalFragments[i],
                        null);
        } else {
            for (int i = 0; i < mAgencyFragments.length; i++)
                mTabHost.addTab(mTabHost.newTabSpec(mContext.getString(mTabTitles[i])).setIndicator(getBottomView(i)), mAgencyFragments[i],
                        null);
        }
    }

    /**
     * Inflates one indicator per tab, taking the icon and the title from the same index.
     */
    private View getBottomView(int i) {
        View view = View.inflate(mContext, R.layout.item_tab_main, null);
        ImageView iv_tab = (ImageView) view.findViewById(R.id.iv_tab);
        TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
        iv_tab.setBackgroundResource(mDrawables[i]);
        tv_tab.setText(mTabTitles[i]);
        return view;
    }

    @Override
    protected void onDestroy() {
        mTabHost = null;
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    public void showTextToast(String msg) {
        showToast(msg);
    }

    @Override
    public void onBackPressed() {
        // Back press shows the exit dialog instead of finishing the activity.
        LoginStatusUtil.showExitDialog(mContext);
    }

    private String getJPushId() {
        return SharedPreferencesUtil.getInstance(mContext).getStringValue("jpushid");
    }

    /**
     *
     * 判断 jpushId 和 jpushGroupId 是否存在，不存在则记录错误
     */
    public void initJPush(String jpushid, String jpushGroupId) {
        // The alias is jpushid, and the tag set holds both ids; LinkedHashSet keeps their order
        // and holds a single entry when the two ids are equal. Debug mode is enabled before
        // registering.
        if (!TextUtils.isEmpty(jpushid) && !TextUtils.isEmpty(jpushGroupId)) {
            JPushInterface.setDebugMode(true);
            Set<String> tagSet = new LinkedHashSet<>();
            tagSet.add(String.valueOf(jpushid));
            tagSet.add(String.valueOf(jpushGroupId));
            JPushInterface.setAliasAndTags(mContext.getApplicationContext(), String.valueOf(jpushid),
                    tagSet, mAliasCallback);
        } else Log.e(TAG, "jpushid is empty, error");
    }

    /**
     * Code 0 is logged as success. On 6002, if the device is connected, the same tags are set
     * again with a null alias and no callback, so it retries only once; any other code is logged.
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "jpush Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "jpush Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (ZteUtil.isConnected(mContext.getApplicationContext())) {
                        JPushInterface.setAliasAndTags(mContext.getApplicationContext(), null, tags);
                    } else {
                        Log.i(TAG, "jpush No network");
                    }
                    break;
                default:
                    Log.i(TAG, "jpush Failed with errorCode = " + code);
            }
        }
    };

    /**
     * Only RESULT_MANAGE_PRODUCT returning RESULT_OK sets TAG_ADD; onResume, which runs after
     * this, then switches to the first tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_MANAGE_PRODUCT:
                if (resultCode == RESULT_OK) {
                    try {
                        TAG_ADD = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
