/*
 * Static helpers for what happens after login, at logout and at app exit. The login path stores
 * the credentials and the returned store data in SharedPreferences, then opens one of three
 * screens and finishes the calling Activity. A response without a store id opens the register
 * screen. An unbound bank card with profit opens the add-bank-card screen. Otherwise the main
 * screen opens. A static mContext holds the caller only while onLoginSuccess runs, and the casts
 * there require ctx to be an Activity. The logout and exit dialogs clear state or end the process
 * only when their confirm button is pressed.
 */
package com.talletia.weidian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddBankNumActivity;
import com.talletia.weidian.activity.LoginActivity;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.RegisterActivity;
import com.talletia.weidian.download.DownloadExcutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于登录和登出的操作
 */
public class LoginLogoutAction {
    /**
     * Set at the start of onLoginSuccess for its private helpers and cleared when the flow ends,
     * so the helpers work only inside that call.
     */
    private static Context mContext = null;
    
    // 登陆成功后的操作
    public static void onLoginSuccessFromLoginActivity(Context ctx, JSONObject value, String username, String password)
            throws JSONException {
        SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(ctx);

        // Read before the wipe so that hot_time_share survives it; every other stored value from
        // an earlier account is dropped, and the two flags are set back to true.
        String hotTimeShare = helper.getStringValue("hot_time_share");
        helper.clearPreference();

        helper.putBooleanValue("netRemind", true);// 非WIFI提示上网
        helper.putBooleanValue("oneint", true);// 首次运行

        if (hotTimeShare != null) {
            helper.putStringValue("hot_time_share", hotTimeShare);
        }

        // Continues into the shared login steps once the preferences hold only the kept values.
        onLoginSuccess(ctx, value, username, password);
    }
    
    // 登陆成功后的操作
    public static void onLoginSuccess(Context ctx, JSONObject value, String username, String password)
            throws JSONException {
        mContext = ctx;
        // 保存数据
        SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
        // These keys begin with a space and must be read back with that exact spelling, as
        // showLogoutDialog does for " username".
        sharedPreferencesHelper.putStringValue(" username", username);
        sharedPreferencesHelper.putStringValue(" password", password);
        // getJSONObject throws JSONException when Data is missing, which reaches the caller before
        // any screen is started.
        JSONObject jsonObject = value.getJSONObject("Data");
        // A non-empty id means a store already exists; with no id or an empty one, the user is
        // sent to register a store.
        if (jsonObject.has("id") && !"".equals(jsonObject.getString("id"))) {
            // 判断是否已经创建过微店
            sharedPreferencesHelper.putStringValue("myshop", jsonObject.toString());
            sharedPreferencesHelper.putStringValue("storeid", jsonObject.getString("id"));

            // 保存销售记录
            JSONObject j = new JSONObject();
            j.put("myOrder", jsonObject.getString("myOrder"));
            j.put("storesNumber", jsonObject.getString("storesNumber"));
            sharedPreferencesHelper.putStringValue("sales_json", jsonObject.toString());
            sharedPreferencesHelper.putStringValue("token", jsonObject.getString("token"));
            // The token is stored in preferences and also in Contents.TOKEN for use while the
            // process runs.
            Contents.TOKEN = jsonObject.getString("token");
            //获取微店利润
            if (jsonObject.has("bankBinded")) {
                // profit is parsed only when bankBinded is present. For example, bankBinded
                // "false" with profit "12.5" opens the bank screen, while "true" or profit "0"
                // falls through to the main screen. A non-numeric profit throws
                // NumberFormatException, which is not a JSONException and reaches the caller.
                Double profit = Double.parseDouble(jsonObject.getString("profit"));
                // 未绑定银行卡且有利润时，进入添加银行卡界面
                if (!"true".equals(jsonObject.getString("bankBinded"))&&profit>0) {
                    startAddBankNumActivity();
                    // Returns early because startAddBankNumActivity has already finished the
                    // Activity and cleared mContext.
                    return;
                }
            }
            Intent intent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

            ((Activity) mContext).finish();
        } else {
            startAddShopActivity();
        }
        // Clears the static reference after the main-screen or register path so the finished
        // Activity is not held.
        mContext = null;

    }
    
    /**
     * 开启添加银行卡界面
     */
    private static void startAddBankNumActivity(){
        Intent intent = new Intent(mContext,AddBankNumActivity.class);
        intent.putExtra("addbank", true);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        ((Activity)mContext).finish();
        mContext = null;
    }
    
    /**
     * 开启注册微店界面
     */
    private static void startAddShopActivity(){
        Intent intent;
        intent = new Intent(mContext, RegisterActivity.class);
        intent.putExtra("TAG", 1);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        ((Activity) mContext).finish();
    }
    
    /**
     * 显示“退出应用”对话框
     */
    public static void showExitDialog(Context ctx){
        // This local shadows the static field, so the exit dialog never reads or changes the
        // shared mContext.
        final Context mContext = ctx;
        final CommonTipDialog mDialog = new CommonTipDialog(mContext);
        mDialog.setSecondLineContentVisi(View.GONE);
        mDialog.setFirstLineContent(mContext.getString(R.string.common_exit_tip));
        mDialog.setNegativeBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm asks DownloadExcutor to shut down any running downloads, then kills the
                // app's own process; nothing in this flow runs after killProcess.
                if (mDialog != null) {
                    // 停止所有的下载
                    if (DownloadExcutor.getInstance().hasThread()) {
                        DownloadExcutor.getInstance().shutdown();
                    }
                    // 结束进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        mDialog.show();
    }
    
    /**
     * 显示退出登陆dialog
     */
    public static void showLogoutDialog(Context ctx) {
        // This local shadows the static field, so the listeners below capture the caller passed
        // in, not the shared mContext.
        final Context mContext = ctx;
        final CommonTipDialog lmDialog = new CommonTipDialog(mContext);
        lmDialog.setNegativeBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lmDialog.dismiss();
            }
        });

        lmDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lmDialog != null) {
                    // 退出重登前清除数据
                    SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
                    // Keeps the username and hot_time_share across clearPreference and sets the
                    // two flags back to true, like the login-time reset, but the password and
                    // token keys are not written back.
                    String username = helper.getStringValue(" username");
                    String hotTimeShare = helper.getStringValue("hot_time_share");
                    helper.clearPreference();
                    helper.putStringValue(" username", username);
                    helper.putBooleanValue("netRemind", true);// 非WIFI提示上网
                    helper.putBooleanValue("oneint", true);// 首次运行
                    if (hotTimeShare != null) {
                        helper.putStringValue("hot_time_share", hotTimeShare);
                    }
                    // Resets the in-memory token that onLoginSuccess set.
                    Contents.TOKEN = "";

                    // 结束所有下载任务
                    if (DownloadExcutor.getInstance().hasThread()) {
                        DownloadExcutor.getInstance().shutdown();
                    }
                    // Opens the login screen, then closes the dialog before finishing the calling
                    // Activity, which therefore must be an Activity.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    lmDialog.dismiss();
                    ((Activity) mContext).finish();
                }
            }
        });
        lmDialog.show();
    }
}
