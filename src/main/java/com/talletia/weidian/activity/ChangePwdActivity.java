/*
 * Changes the login password, then logs in again with the new one. changePwd checks the three
 * fields, and runChangePwdTask keeps the new password and sends old and new. The handler passes
 * what 43 to refreshChangePwd, which on success saves the password and starts a login with the
 * stored username. What 68 goes to refreshLogin, which records the login and leaves the screen.
 * What 0 cancels both tasks and shows a timeout toast.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ChangePwdTask;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.ui.widget.TitleEditView;
import com.talletia.weidian.util.LoginStatusUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 * 
 */
@SuppressLint("HandlerLeak")
public class ChangePwdActivity extends BaseActivity {
	protected static final String TAG = "ChangePwdActivity";
	private TitleEditView tev_settings_login_pwd_old,
			tev_settings_login_pwd_new, tev_settings_login_pwd_new_repeate;// 修改登录密码
	private Button btn_change_pwd;// 修改密码
	/**
	 * Non-null only while a request runs; the run methods start a task only when their field is
	 * null, so repeat taps are ignored until the handler clears it.
	 */
	private LoginAsyncTask loginAsyncTask;// 登录异步请求
	private ChangePwdTask changePwdTask;// 修改密码

	/**
	 * Set to the new password when the change is sent, then reused for the saved preference and
	 * the re-login.
	 */
	private String password;
	private String username;// 登录的账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		mContext = this;
		initTopView();
		initView();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before dispatch, so it closes even for unknown what values.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 68:
					// 登录
					stopLoginAsyncTask();
					refreshLogin(msg.obj);
					break;
				case 43:
					// 修改密码
					stopChangePwdTask();
					refreshChangePwd(msg.obj);
					break;

				case 0:
					stopChangePwdTask();
					stopLoginAsyncTask();
					showToast(R.string.common_network_timeout);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				showToast(R.string.common_network_timeout);
			}
		}

	};

	/**
	 * 登录
	 */
	protected void refreshLogin(Object obj) {
		try {
			// The login is recorded only when handleHttpResult2 accepts the reply.
			if (handleHttpResult2(obj, true, false)) {
				LoginStatusUtil.onLoginSuccess(mContext, new JSONObject(obj.toString()), username, password);
				// Leaves the screen once the new login is stored.
				onBackPressed();
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 修改密码
	 */
	protected void refreshChangePwd(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			// The new password is saved before re-login, so stored credentials match the server.
			SharedPreferencesUtil.getInstance(mContext).putStringValue("password", password);
			runLoginAsyncTask();
		}
	}

	/**
	 * 执行登陆
	 */
	private void runLoginAsyncTask() {
		if (loginAsyncTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			loginAsyncTask = new LoginAsyncTask(mContext, mHandler);
			// The username comes from preferences, not from this screen.
			username = SharedPreferencesUtil.getInstance(mContext).getStringValue("username");
			String[] p = new String[] { username, password };
			loginAsyncTask.execute(p);
		}
	}

	/**
	 * 结束登陆
	 */
	private void stopLoginAsyncTask() {
		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		this.setTopViewTitleBack(getString(R.string.settings_login_pwd));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 修改登录密码
		tev_settings_login_pwd_old = (TitleEditView) getView(R.id.tev_settings_login_pwd_old);
		tev_settings_login_pwd_new = (TitleEditView) getView(R.id.tev_settings_login_pwd_new);
		tev_settings_login_pwd_new_repeate = (TitleEditView) getView(R.id.tev_settings_login_pwd_new_repeate);
		btn_change_pwd = (Button) getView(R.id.btn_change_pwd);
		btn_change_pwd.setOnClickListener(this);
		// 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), which masks the
		// input.
		tev_settings_login_pwd_old.getEditText().setInputType(129);// 密码输入框
		tev_settings_login_pwd_new.getEditText().setInputType(129);// 密码输入框
		tev_settings_login_pwd_new_repeate.getEditText().setInputType(129);// 密码输入框

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_change_pwd:
			changePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePwd() {
		// Checks run in order: all fields set, old length 6 to 16, new entries equal, new length 6
		// to 16; after trimming, "12345" (5) fails and a 16-character password passes.
		String oldPwd = tev_settings_login_pwd_old.getText().toString().trim();
		String newPwd1 = tev_settings_login_pwd_new.getText().toString().trim();
		String newPwd2 = tev_settings_login_pwd_new_repeate.getText()
				.toString().trim();
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1)
				|| TextUtils.isEmpty(newPwd2)) {
			// 输入框不能为空
			showToast(R.string.RegActivity_input_password);
		} else if (oldPwd.length() <= 5 || oldPwd.length() >= 17) {
			// 原始密码不能少于6位或多于16位
			showToast(R.string.RegActivity_old_password_length_error);
		} else if (!newPwd1.equals(newPwd2)) {
			// 新密码不一致
			showToast(R.string.RegActivity_two_new_password_dif);
		} else if (newPwd1.length() <= 5 || newPwd1.length() >= 17) {
			// 新密码不能少于6位或多于16位
			showToast(R.string.RegActivity_new_password_error);
		} else {
			runChangePwdTask(oldPwd, newPwd1);
		}
	}

	private void runChangePwdTask(String oldPwd, String newPwd1) {
		if (changePwdTask == null) {
			LoadingDialog.showProgressDialog(mContext);

			// Stored before the request so refreshChangePwd and runLoginAsyncTask can use it.
			password = newPwd1;
			changePwdTask = new ChangePwdTask(mContext, mHandler);
			String[] p = new String[] { oldPwd, newPwd1 };
			changePwdTask.execute(p);
		}
	}

	/**
	 * 结束修改密码
	 */
	private void stopChangePwdTask() {
		if (changePwdTask != null) {
			changePwdTask.cancel(true);
			changePwdTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any running request when the screen is destroyed.
		super.onDestroy();
		stopChangePwdTask();
		stopLoginAsyncTask();
	}

}
