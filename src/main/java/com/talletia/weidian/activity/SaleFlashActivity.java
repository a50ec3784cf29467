/*
 * Shows a flash-sale product list for one activity. Each onStart reads the activity id from the
 * intent's "data" JSON, shows a loading dialog and starts GainActivityByIdTask with that id and
 * order style "4". The task replies through handler, which dismisses the dialog and stops the
 * task. On message 169 it fills the list and header image through reflashView. Clicking an item
 * reads its JSONObject tag and opens GoodsDetailActivity with product, activity and order style
 * ids.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SaleFlashAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainActivityByIdTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时抢购
 */
@SuppressLint("HandlerLeak")
public class SaleFlashActivity extends BaseActivity {

	private static final String TAG = "SaleFlashActivity";

	LinearLayout ll_back;

	TextView tv_top_title;

	ImageView iv_tip;

	ListView lv_sale;

	SaleFlashAdapter adapter;

	JSONArray value = null;

	// 按ID获取活动数据的任务
	GainActivityByIdTask gainActivityByIdTask = null;

	private String ACTIVITY_ID = "";

	/**
	 * Sent both to the loading task and to the product detail screen.
	 */
	private String ORDERSTYLE_ID = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sale_flash);

		mContext = this;

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this screen reloads the list.
		runGainActivityByIdTask();
	}

	@Override
	public void onClick(View v) {

		try {

			switch (v.getId()) {

			case R.id.ll_back:

				this.finish();

				break;

			case R.id.tv_sale:
			case R.id.ll_sale_flash:

				// Rows carry their JSONObject as the view tag. A missing tag or "productId" throws
				// and is silently dropped by the empty catch.
				JSONObject jo = (JSONObject) v.getTag();
				onPreview(jo);

				break;
			}
		} catch (Exception e) {

		}

	}

	public void onDestroy() {

		// 清除所有task
		stopAllTask();

		super.onDestroy();
	}

	private void initView() {

		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		ll_back.setOnClickListener(this);

		ll_back.setVisibility(View.VISIBLE);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		this.tv_top_title.setText(R.string.sale_flash_title);

		ll_back.setVisibility(View.VISIBLE);
		this.iv_tip = (ImageView) findViewById(R.id.iv_tip);
		this.lv_sale = (ListView) findViewById(R.id.lv_sale);

		// 设置字体
		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
	}

	/**
	 * 启动获取活动数据的任务
	 */
	public void runGainActivityByIdTask() {

		try {

			// If "data" does not parse or lacks "id", the error is only logged and no dialog or
			// task is started.
			this.ACTIVITY_ID = new JSONObject(getIntent().getStringExtra("data")).getString("id");

			LoadingDialog.showProgressDialog(mContext, handler);

			String[] params = { ACTIVITY_ID, ORDERSTYLE_ID };
			gainActivityByIdTask = new GainActivityByIdTask(mContext, handler, 1);

			gainActivityByIdTask.execute(params);
		} catch (JSONException e) {

			Log.e(TAG, e.toString());
		}

	}

	public String getActivityId() {
		return ACTIVITY_ID;
	}

	/**
	 * 根据返回值刷新
	 * 
	 * @param obj
	 *            返回值
	 */
	private void reflashView(Object obj) throws Exception {

		// json对象
		JSONObject jo = new JSONObject(obj.toString());

		// 判断是否存在json对象，并且判断code是否为1000
		if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() > 0) {
			// 获取json对象
			value = jo.getJSONArray("Data");
			Log.i("devtrace", "value.length()= " +value.length());
			for (int i = 0; i < value.length(); i++) {
				Log.i("devtrace", "i = " +i);
				Log.i("devtrace", "value.getJSONObject(i) = " +value.getJSONObject(i).toString());
			}
			// 数据适配新建适配
			adapter = new SaleFlashAdapter(this, value);
			// Reached only when ResultCode is "1000" and Data is neither "null" nor empty.
			lv_sale.setAdapter(adapter);

			// The header uses the first item's "coverImage"; a null or empty result falls back to
			// the bundled drawable.
			final String activityImage = getActivityImage(value);

			if (!TextUtils.isEmpty(activityImage)) {

				DisplayImageOptions options = UILApplication.setOptions(30);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(activityImage, iv_tip, options);

			} else {
				iv_tip.setBackgroundResource(R.drawable.bg_flash_sale);
			}

		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取广告大图
	 * 
	 * @param value
	 * @return 第一项的封面图地址，失败时为null
	 */
	private String getActivityImage(JSONArray value) {
		try {
			// An empty array, or a first item without "coverImage", throws JSONException, which
			// becomes null.
			return value.getJSONObject(0).getString("coverImage");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 预览
	 * 
	 * @param jo
	 */
	private void onPreview(JSONObject jo) throws Exception {

		Intent intent = new Intent(this.mContext, GoodsDetailActivity.class);

		// 产品ID
		intent.putExtra("id", jo.getString("productId"));

		// 是否是从限时抢购进入
		intent.putExtra("isFromTimeBuy", true);

		// 活动ID
		intent.putExtra("ACTIVITY_ID", this.ACTIVITY_ID);

		// 订单类型ID
		intent.putExtra("ORDERSTYLE_ID", this.ORDERSTYLE_ID);

		// 活动类型
		intent.putExtra("ACTIVITY_TYPE", "4");

		startActivity(intent);
	}

	/**
	 * 停止所有Task
	 */
	private void stopAllTask() {

		// 获取活动数据的任务
		if (this.gainActivityByIdTask != null) {

			// The field is cleared after cancelling, so later calls, such as the one in handler's
			// finally, do nothing.
			this.gainActivityByIdTask.cancel(true);

			this.gainActivityByIdTask = null;

		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			try {
				super.handleMessage(msg);

				// 消除进度条
				LoadingDialog.dismissProgressDialog();

				// 0 means timeout and 169 carries the activity data; any other code only dismisses
				// the dialog and stops the task.
				switch (msg.what) {

				// 超时
				case 0:

					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();

					break;

				// 活动数据返回
				case 169:
					reflashView(msg.obj);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				// Any failure in reflashView, including bad JSON, is shown with the same timeout
				// message.
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				// Runs after every message, so the first reply ends the load and releases the
				// task.
				stopAllTask();
			}

		}
	};

}
