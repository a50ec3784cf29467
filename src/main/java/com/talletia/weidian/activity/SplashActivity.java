/*
 * Runs the launch flow: record the app version code, make sure the user has accepted the
 * data-usage notice, then show an HTML guide on the very first run or go straight to automatic
 * login. Acceptance is saved in the "netRemind" preference only when the dialog's checkbox is
 * ticked; otherwise the dialog appears on every launch. Automatic login sends stored credentials
 * through LoginAsyncTask. Its results and a 10-second timeout message all arrive at one handler,
 * which passes success to LoginStatusUtil and sends failures, network errors and timeouts to
 * LoginActivity. Back presses and timeouts cancel the pending login task.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.CommonDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FileUtil;
import com.talletia.weidian.util.LoginStatusUtil;
import com.talletia.weidian.util.SDUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.WeiHandler;
import com.talletia.weidian.util.ZteUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak", "SetJavaScriptEnabled" })
public class SplashActivity extends BaseActivity {

	private final static String TAG = "SplashActivity";
	// Message codes this activity posts to its own handler, handled in the same switch as the
	// login task's codes.
	private static final int MSG_LOGIN_TIMEOUT = 2000;
	private static final int CLEAR_CACHE = 3000;
	public static final String fistload = "firstload";
	SharedPreferencesUtil sharedPreferencesUtil = null;
	ArrayList<View> pageViews = new ArrayList<View>();
	private LoginAsyncTask loginTask = null;
	private Button btn_first_register = null;
	private Button btn_first_Preview = null;
	private Button btn_first_login = null;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	// Bundled guide page, loaded from the app's assets folder.
	private String mWebUrl = "file:///android_asset/guideh5/index.html";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_splash);
		initView();
		mContext = this;
		// Stored in the static Contents.VERSION_CODE before any branch, so it is set whichever
		// path follows.
		Contents.VERSION_CODE = ZteUtil.getVersionCode(mContext);
		Log.i(TAG, "SplashActivity oncreate VERSION_CODE=" + Contents.VERSION_CODE);		
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		// The notice dialog holds the flow; initialization runs only from its accept button, or
		// directly when the preference is already set.
		if(!sharedPreferencesUtil.getBooleanValue("netRemind"))
		{
			showDataChargeDialog();
		}
		else
		{
			sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
			if(!sharedPreferencesUtil.getBooleanValue("netRemind"))
			{
				showDataChargeDialog();
			}
			else
			{
				initialization();				
			}
		}		
	}
	// Deletes the image folder on a separate thread so the UI thread is not blocked; any failure
	// is swallowed.
	public void clearCache(){
		if(FileUtil.isFolderExist(Contents.imagepath))
		{
			new Thread(){
				public void run() {
					try{
						FileUtil.deleteFile(Contents.imagepath);
						super.run();
					}
					catch(Exception e){  
					}				
				};
			}.start();		
		}		
	}
	private void initialization(){
		
		initGuideH5();	
		
		createFileDir();
	}
	
	@Override
	public void onBackPressed() {
		// The timeout is removed first so it cannot open the login screen after the user has left;
		// then the pending login is cancelled.
		removeLoginTimeoutMsg();
		stopAllTask();
		super.onBackPressed();
	}
	
	// Initializes the WeiHandler singleton, then creates the app, memo-image and select-image
	// directories if they are missing. With external storage mounted the Contents paths are used;
	// otherwise the second entry of SDUtil.storePathList is used, so that list must have at least
	// two entries.
	private void createFileDir() {
		WeiHandler crashHandler = WeiHandler.getInstance();
		crashHandler.init(this);

		File fileapp;
		File filememo;
		File selectPath ;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			fileapp = new File(Contents.HOME_DIR);
			filememo = new File(Contents.imagepathmemo);
			selectPath = new File(Contents.SELECT_TEMPORARY_PATH);
		} else {
			String SDCardPath[] = SDUtil.storePathList(this);
			String pathString = SDCardPath[1] + "/zteweidian/";

			fileapp = new File(pathString.trim());
			filememo = new File(SDCardPath[1] + "/zteweidian/image/memo/");
			selectPath = new File(SDCardPath[1] + "/zteweidian/image/Select/");
		}

		if (!fileapp.exists())
			fileapp.mkdirs();

		if (!filememo.exists())
			filememo.mkdirs();

		if (!selectPath.exists())
			selectPath.mkdirs();
	}
	private void initGuideH5() {
		// "oneint" is set before the guide loads, so the guide shows only on the first run even if
		// the user leaves it early; later launches go straight to initLogin.
		if (!sharedPreferencesUtil.getBooleanValue("oneint")) {
			sharedPreferencesUtil.putBooleanValue("oneint", true);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setDatabaseEnabled(true);
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The listener for start_btn in the activity layout is attached 5.5 s after
					// the page finishes, so taps before then do nothing.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(
									R.id.start_btn)
									.setOnClickListener( new View.OnClickListener() {
								public void onClick(View v) {
									initLogin();
								}
							});
						}
					}, 5500);
				}

				// Every link is loaded inside this WebView instead of being passed to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					mProgressBar.setProgress(newProgress);
					mProgressBar.postInvalidate();
					// The bar hides once loading reaches 100.
					if (newProgress == 100)
						mProgressBar.setVisibility(View.GONE);
				}

				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					// Only uncaught reference errors from the page's scripts are logged.
					if (consoleMessage.message().contains("Uncaught ReferenceError")) {
						Log.e("WebChromeClient", "ConsoleMessage：：" + consoleMessage.message());
					}
					return super.onConsoleMessage(consoleMessage);
				}
			});
			loadUrl(mWebUrl);
		} else {
			initLogin();
		}
	}

	private void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	private void initView() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebView = (WebView) findViewById(R.id.webview_view);
		// Hidden until initGuideH5 decides the guide is needed.
		mWebView.setVisibility(View.GONE);
		btn_first_register = (Button) findViewById(R.id.btn_first_register);
		btn_first_register.setOnClickListener(this);

		btn_first_login = (Button) findViewById(R.id.btn_first_login);
		btn_first_login.setOnClickListener(this);

		btn_first_Preview = (Button) findViewById(R.id.btn_first_Preview);
		btn_first_Preview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// Kept in fields so the success branch can pass the same credentials to LoginStatusUtil.
	String username;
	String password;
	private void initLogin() {
		username = sharedPreferencesUtil.getStringValue("username");
		password = sharedPreferencesUtil.getStringValue("password");
		// Both stored credentials must be non-empty; otherwise the login screen opens at once.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
			String par[] = {username,password};
			loginTask = new LoginAsyncTask(this, handler);
			loginTask.execute(par);
			
			// Timeout after 10000 ms; success, failure and network-error replies remove it, and if
			// it fires first the task is cancelled and the login screen opens.
			handler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 10000);
		}else {
			startLoginActivity();
		}	
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The loading dialog is dismissed for every message, including the timeout.
				LoadingDialog.dismissProgressDialog();
				JSONObject jsonObject = null;
				// msg.obj is parsed only when present; the empty timeout message carries none.
				if(msg.obj !=null){
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 68:// login succeeded
					// Removing the timeout stops it from firing later and opening the login screen
					// over the success path.
					removeLoginTimeoutMsg();
					loginTask = null;
					LoginStatusUtil.onLoginSuccess(SplashActivity.this,jsonObject ,username, password);
					break;
				case 69:// login failed
					removeLoginTimeoutMsg();
					stopAllTask();
					// The server's "Message" text is shown before the login screen opens.
					Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					startLoginActivity();
					break;
				case 0:// network unavailable
					removeLoginTimeoutMsg();
					Toast.makeText(SplashActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					startLoginActivity();
					break;
				case MSG_LOGIN_TIMEOUT:
					Toast.makeText(SplashActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					startLoginActivity();
					break;
				case CLEAR_CACHE:
					Intent intent = new Intent(mContext, SplashActivity.class);
					mContext.startActivity(intent);
					break;
				}

			} catch (JSONException e) {
				// Any JSONException, from parsing the reply or from a missing "Message", sends the
				// user to MainVisitActivity instead.
				e.printStackTrace();
				startVisitActivity();
			}
		}
	};
	
	// This method and startLoginActivity both finish the splash, so Back does not return to it.
	private void startVisitActivity(){
		Intent intent = new Intent(this, MainVisitActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void showDataChargeDialog() {
		final CommonDialog mDialog = new CommonDialog(this);
		// Not cancelable, so the user must pick a button: decline closes the activity and accept
		// continues the launch.
		mDialog.setCancelable(false);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewGravity(Gravity.LEFT);
		mDialog.setOneContentViewText(getString(R.string.common_remind_info));
		mDialog.setCheckBoxVisible(true);
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				SplashActivity.this.finish();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// The preference is saved only when the checkbox is ticked; otherwise the notice
				// is shown again on the next launch.
				if(mDialog.getCheckBoxChecked()) {
					sharedPreferencesUtil.putBooleanValue("netRemind", true);
				}
				initialization();
				// The image cache is cleared only on this accept path, not when the notice was
				// accepted on an earlier launch.
				clearCache();
			}
		});
		mDialog.show();
	}
	
	private void removeLoginTimeoutMsg() {
		if(handler.hasMessages(MSG_LOGIN_TIMEOUT)) {
			handler.removeMessages(MSG_LOGIN_TIMEOUT);
		}
	}
	private void stopAllTask() {
		if(loginTask != null) {
			// cancel(true) may interrupt the running task; the reference is cleared so a later
			// call does nothing.
			loginTask.cancel(true);
			loginTask = null;
		}
	}
	@Override
	public void onDestroy() {
		// Cleanup errors are caught so super.onDestroy always runs.
		try {
			for (int i = 0; i < pageViews.size(); i++) {
				View v = pageViews.get(i);
				destroyView(v);
			}
			mWebView.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to JPushInterface.
		JPushInterface.onPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}
}
