/*
 * Shows the release notes for the installed version. onCreate requests them with
 * GainFunctionIntroTask, passing the version code from ZteUtil. The handler sends message 540 to
 * onFunctionIntro, which fills in the version name, the update time and an HTML description shown
 * in a WebView. Every message, including failures, dismisses the loading dialog and clears the
 * task.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainFunctionIntroTask;
import com.talletia.weidian.util.UiUtils;
import com.talletia.weidian.util.ZteUtil;

/**
 * 版本更新后，功能介绍
 */
public class FunctionIntroActivity extends BaseActivity {
	private TextView tv_versionName;
	private TextView tv_updateTime;
	private WebView wv_content;
	
	private GainFunctionIntroTask gainFunctionIntroTask = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:// 网络请求失败
					Toast.makeText(
							mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 540:// 功能介绍结果
					JSONObject obj = JSON.parseObject(msg.obj.toString());
					onFunctionIntro(obj);
					break;
				}

			} catch (Exception e) {
				UiUtils.toastMessage(mContext, getString(R.string.common_network_timeout));
			} finally {
				stopAllTask();
			}
		}

	};

	/**
	 * Returns before touching any view when handleHttpResult2 rejects the response. Data supplies
	 * appName, updatetime and description, and the description is loaded into the WebView as UTF-8
	 * HTML text, not as a URL.
	 */
	protected void onFunctionIntro(JSONObject obj) {
		// 结果处理未通过时不再继续
		if(!handleHttpResult2(obj, true, true)){
			return;
		}
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);
		tv_updateTime = (TextView) findViewById(R.id.tv_updateTime);
		wv_content = (WebView) findViewById(R.id.tv_content);
		
		JSONObject jsondata = obj.getJSONObject("Data");
		//版本号
		String versionName = jsondata.getString("appName");
		tv_versionName.setText(versionName + "版本主要更新内容");
		//更新时间
		String updateTime = jsondata.getString("updatetime");
		tv_updateTime.setText("更新时间: "+updateTime);
		//版本说明
		String versionDes = jsondata.getString("description");
		wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
		wv_content.loadData(versionDes, "text/html; charset=UTF-8", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_function_introduce);
		// 设置顶部标题栏
		initTopView();
		
		runFunctionIntroTask();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.settings_function_intro));
	}

	/**
	 * Runs one request at a time; if a task already exists, the dialog is dismissed instead of
	 * starting another. The parameters are sent in the order type, version, sysflage.
	 */
	private void runFunctionIntroTask() {
		if (gainFunctionIntroTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			String type = "2";
			String version = ZteUtil.getVersionCode(mContext);
			String sysflage = "1";
			String[] par = { type, version, sysflage };
			gainFunctionIntroTask = new GainFunctionIntroTask(mContext, handler);
			gainFunctionIntroTask.execute(par);
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	private void stopAllTask() {
		if (gainFunctionIntroTask != null) {
			gainFunctionIntroTask.cancel(true);
			gainFunctionIntroTask = null;
		}
	}
}
