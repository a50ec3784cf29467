/*
 * Finishes a successful login and handles the exit and logout prompts, keeping app-wide state in
 * SharedPreferencesUtil, SignCookie and Contents.TOKEN in step. A login activity calls
 * onLoginSuccessFromLoginActivity, which wipes stored preferences and then calls onLoginSuccess.
 * Both success paths record the sign state and save the credentials. If the server's Data object
 * carries a non-empty id, they store shop fields and open the next screen; otherwise they open
 * RegisterActivity. The success paths hand their context to the private helper through the static
 * mContext field, so they expect an Activity context and one call at a time.
 */
package com.talletia.weidian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.FillShopperInfoActivity;
import com.talletia.weidian.activity.HomeAgencyFragment;
import com.talletia.weidian.activity.LoginActivity;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.MyInfoFragment2;
import com.talletia.weidian.activity.RegisterActivity;
import com.talletia.weidian.dialog.CommonDialog;
import com.talletia.weidian.download.DownloadExcutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使进入处于登入前状态的除登入Activity外的其余activity提供统一的登录成功处理，即跳转至微店MainActivity
 * 和非微店用户的补充信息activity。
 */
public class LoginStatusUtil {
	private static final String TAG = "LoginStatusUtil";
	/**
	 * Set at the start of each success path and reset to null at its normal end.
	 * startAddShopActivity reads it, so it must be set before that call. An exception thrown
	 * partway through leaves it holding the activity.
	 */
	private static Context mContext = null;

	/**
	 * 登入成功后由登入activity调用该方法处理用户登入成功后的数据设备及跳转等操作
	 * 
	 * @param value
	 *            服务端返回登入成功后的相应的数据
	 * @param username
	 *            用户名,手机号或者商铺id
	 * @param password
	 *            用户密码
	 * @throws JSONException
	 */
	public static void onLoginSuccessFromLoginActivity(Context context, JSONObject value, String username, String password)
			throws JSONException {
		SharedPreferencesUtil util = SharedPreferencesUtil
                .getInstance(context);
		// Read before the wipe below so that this one value outlives clearPreference. netRemind
		// and oneint are then reset to true, as on logout.
		String hotTimeShare = util.getStringValue("hot_time_share");
        util.clearPreference();
		util.putBooleanValue("netRemind", true);
		util.putBooleanValue("oneint", true);
		// Restored only when a value existed, so nothing is written when the key was absent.
		if(hotTimeShare != null){
		    util.putStringValue("hot_time_share", hotTimeShare);
		}
		onLoginSuccess(context, value, username, password);
	}

	/**
	 * 处理微店用户登入成功后的操作，包括在sp中存储用户信息，token等数据，跳转至主页。商铺id为空的用户跳转至注册页面。
	 * 
	 * @param value
	 *            服务端返回登入成功后的相应的数据
	 * @param username
	 *            用户名,手机号或者商铺id
	 * @param password
	 *            用户密码
	 * @throws JSONException
	 */
	public static void onLoginSuccess(Context context, JSONObject value, String username, String password)
			throws JSONException {
		mContext = context;
		// Runs before any preference is written, so SignCookie already reports signed in even if
		// parsing below throws.
		onSign(value);
		SharedPreferencesUtil util = SharedPreferencesUtil
				.getInstance(mContext);

		// 存储用户名和密码
		util.putStringValue("username", username);
		util.putStringValue("password", password);
        // Throws JSONException when Data is missing or is not an object. By then, username and
        // password are already saved.
        JSONObject jsonObject = value.getJSONObject("Data");
        // 店长已填写商铺信息
        if (jsonObject.has("id") && !"".equals(jsonObject.getString("id"))) {
            // 保存用户店铺信息
            util.putStringValue("myshop", jsonObject.toString());
            util.putStringValue("storeid", jsonObject.getString("id"));
            util.putStringValue("storeName", jsonObject.getString("storeName"));
            util.putStringValue("storeStrategyUrl", jsonObject.getString("storeStrategyUrl"));
            // Only the push ids are optional: a missing one is logged and skipped. A missing
            // storeName, storeStrategyUrl, totalgem, token or userOrgConfig throws out of the
            // method after the earlier keys were saved and before any navigation.
            try {
                util.putStringValue("jpushid", jsonObject.getString("jpushid"));
                util.putStringValue("jpushGroupId", jsonObject.getString("jpushGroupId"));
            } catch(Exception e) {
                Log.e(TAG, e.toString());
            }
            JSONObject obj = new JSONObject();
            obj.put("myOrder", jsonObject.getString("myOrder"));
            obj.put("storesNumber", jsonObject.getString("storesNumber"));
            util.putStringValue("sales_json", jsonObject.toString());
            util.putStringValue("total_gem", jsonObject.getString("totalgem"));
            util.putStringValue("token", jsonObject.getString("token"));
            // This in-memory copy is the one showLogoutDialog later resets to an empty string.
            Contents.TOKEN = jsonObject.getString("token");

            JSONObject userOrgConfig = jsonObject.getJSONObject("userOrgConfig");
            util.putStringValue("userOrgConfig", userOrgConfig.toString());
            // getInt throws if orgtype is missing or not numeric, which also aborts the jump to
            // MainActivity.
            util.putIntegerValue("orgtype", userOrgConfig.getInt("orgtype"));
            util.putStringValue("orgname", userOrgConfig.getString("orgname"));

            // 跳转至微店主页
            Intent intent = new Intent(mContext, MainActivity.class);
            // The cast on the next line requires the context to be an Activity, which is then
            // finished after MainActivity is started.
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        } else {
            // An absent or empty id sends the user to registration instead, and no shop keys are
            // written in that case.
            startAddShopActivity ();
        }
        mContext = null;
	}

	/**
	 * Opens RegisterActivity with extra TAG set to 1, slides it in from the right and finishes the
	 * current activity. It relies on mContext being a non-null Activity.
	 */
	private static void startAddShopActivity (){
		Intent intent = new Intent(mContext, RegisterActivity.class);
		intent.putExtra("TAG", 1);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		((Activity) mContext).finish();
	}

	/**
	 * 显示退出程序的对话框，并在用户点击退出键的时候关闭程序
	 */
	public static void showExitDialog(Context c) {
		// This local copy shadows the static field, so the listeners capture this call's context
		// and leave the shared field untouched.
		final Context mContext = c;
		
		final CommonDialog mDialog = new CommonDialog(mContext);
		mDialog.setSecondLineContentVisi(View.GONE);
		mDialog.setFirstLineContent(mContext
				.getString(R.string.common_exit_tip));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					// Running downloads are shut down before the process is killed, but only when
					// the executor reports a thread.
					if(DownloadExcutor.getInstance().hasThread()){
	                	DownloadExcutor.getInstance().shutdown();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		mDialog.show();
	}
	
	
	
	 /**
     * 选择的是退出登入
     */
    public static void showLogoutDialog(Context c) {
        final Context mContext = c;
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
                    // 清空sp数据，保留用户名
                    SharedPreferencesUtil util = SharedPreferencesUtil
                            .getInstance(mContext);
                    // Only the username survives logout. Password, token, shop data and
                    // hot_time_share are all dropped, whereas the login path keeps hot_time_share.
                    String username = util.getStringValue("username");
                    util.clearPreference();
                    util.putStringValue("username", username);
                    util.putBooleanValue("netRemind", true);
                    util.putBooleanValue("oneint", true);
                    // Cleared together with preferences so the in-memory token matches the wiped
                    // store.
                    Contents.TOKEN = "";
                    //清空下载队列
                    if(DownloadExcutor.getInstance().hasThread()){
                    	DownloadExcutor.getInstance().shutdown();
                    }
                    // 跳转到登录页面
        			HomeAgencyFragment.needRefresh = true;
        			MyInfoFragment2.needRefresh = true;

                    Intent intent = new Intent( WeiApplication.getInstance().getApplicationContext(),
                            LoginActivity.class);
                    // NEW_TASK is set because the intent is launched through the dialog's context,
                    // which need not be an Activity.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    mContext.startActivity(intent);
                    WeiApplication.getInstance().finishNoLoginActivity();
                    lmDialog.dismiss();
                }
            }
        });

        lmDialog.show();
    }



	/**
	 * Marks the session as signed in and stores the raw response, the user id and the token in
	 * SignCookie. A missing token or id is only printed, leaving the sign flag and result already
	 * set.
	 */
	private static void onSign(JSONObject value) {
		try {
			SignCookie.setSign(true);
			SignCookie.setSignResult(value.toString());
			JSONObject json = (JSONObject) value.get("Data");

			String token = json.getString("token");
			String id = json.getString("id");
			SignCookie.setUserID(id);
			SignCookie.setSignToken(token);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as onLoginSuccess, but it stores a smaller set of shop keys (no store name, push
	 * ids or organization config) and opens FillShopperInfoActivity instead of MainActivity.
	 */
	public static void onLoginSuccessToFillShopperInfo(Context context, JSONObject value, String username, String password)
	        throws JSONException {
	    mContext = context;
	    onSign(value);
	    SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(mContext);

	    // 存储用户名和密码
	    util.putStringValue("username", username);
	    util.putStringValue("password", password);
	    
	    JSONObject jsonObject = value.getJSONObject("Data");
	    // 店长已填写商铺信息
	    if (jsonObject.has("id") && !"".equals(jsonObject.getString("id"))) {
	        // 保存用户店铺信息
	        util.putStringValue("myshop", jsonObject.toString());
	        util.putStringValue("storeid", jsonObject.getString("id"));
	        JSONObject obj = new JSONObject();
	        obj.put("myOrder", jsonObject.getString("myOrder"));
	        obj.put("storesNumber", jsonObject.getString("storesNumber"));
	        util.putStringValue("sales_json", jsonObject.toString());
	        // A missing totalgem or token throws here, before Contents.TOKEN is set and before any
	        // navigation.
	        util.putStringValue("total_gem", jsonObject.getString("totalgem"));
	        util.putStringValue("token", jsonObject.getString("token"));
	        Contents.TOKEN = jsonObject.getString("token");
	        
	        // 跳转至完善信息页面
	        Intent intent = new Intent(mContext, FillShopperInfoActivity.class);
	        mContext.startActivity(intent);
	        ((Activity) mContext).finish();
	    } else {
	               startAddShopActivity ();
	    }
	    mContext = null;
	}

}
