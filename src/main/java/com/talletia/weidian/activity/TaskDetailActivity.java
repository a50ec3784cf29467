/*
 * Shows one task, identified by the taskId Intent extra, and lets the user claim it. On start,
 * runGainTaskByTaskIdTask fetches the details, and the claim button runs runTaskGetTask. Both
 * tasks report to mHandler, which clears the finished task's field and routes the JSON by message
 * code to refreshTaskByTaskId or refreshTaskGet. Each run method starts a task only while its
 * field is null, so repeated taps start no new request until the handler clears it. A handling
 * exception or a code-0 message cancels both tasks and shows a timeout toast.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainTaskByTaskIdTask;
import com.talletia.weidian.task.TaskGetTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity {
	private static final String TAG = "TaskDetailActivity";
	private ImageView iv_pic;// 图片
	private ImageView iv_product_pic;// 产品图片
	private TextView tv_product_name;// 产品名称
	private TextView tv_task_rebates;// 任务返利
	private TextView tv_product_rebates;// 产品返利
	private TextView tv_product_price;// 产品价格
	private TextView tv_task_date;// 任务日期
	private TextView tv_task_stock;// 任务库存
	private Button btn_get_task;// 领取任务
	private GainTaskByTaskIdTask gainTaskByTaskIdTask = null; // 根据任务ID获取任务详情
	private TaskGetTask taskGetTask = null; // 领取任务
	private JSONObject mJsonTaskById = null; // 根据任务ID获取到的任务信息
	private JSONObject mJsonGetTask = null; // 点击任务获取到的信息
	private String taskId;// 任务Id
	/**
	 * Handle Message
	 */
	Handler mHandler = new Handler() {
		// Dismisses the progress dialog before the switch, so it closes on every message,
		// including an unknown code or one whose handling throws. Stopping the finished task first
		// nulls its field, so the same action can be started again.
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 270:
					stopGainTaskByTaskIdTask();
					refreshTaskByTaskId(msg.obj);// 根据任务ID获取任务详情
					break;

				case 273:
					stopTaskGetTask();
					refreshTaskGet(msg.obj);// 点击任务
					break;
				case 0:
					stopAllTask();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		// The layout is passed through TypefaceHelper with the bold font before any view lookup.
		// mContext is set earlier because later steps use it.
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_task_detail, TypefaceHelper.FONT_BOLD));
		// Read before initValue because both tasks are started with this ID; a missing extra is
		// passed on as null.
		taskId = getIntent().getStringExtra("taskId");
		initView();
		initEvent();
		initValue();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_product_pic = (ImageView) findViewById(R.id.iv_product_pic);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_task_rebates = (TextView) findViewById(R.id.tv_task_rebates);
		tv_product_rebates = (TextView) findViewById(R.id.tv_product_rebates);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_task_date = (TextView) findViewById(R.id.tv_task_date);
		tv_task_stock = (TextView) findViewById(R.id.tv_task_stock);
		btn_get_task = (Button) findViewById(R.id.btn_get_task);

	}

	/**
	 * 初始化所有点击事件
	 */
	private void initEvent() {
		btn_get_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runTaskGetTask();
			}
		});
	}

	/**
	 * 初始化所有数据
	 */
	private void initValue() {
		runGainTaskByTaskIdTask();
	}

	/**
	 * 根据任务ID获取任务详情
	 */
	private void runGainTaskByTaskIdTask() {
		// The null check stops a second fetch from starting while one is pending. Only
		// stopGainTaskByTaskIdTask clears the field.
		if (gainTaskByTaskIdTask == null) {
			// 显示转圈dialog
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainTaskByTaskIdTask = new GainTaskByTaskIdTask(mContext, mHandler);
			gainTaskByTaskIdTask.execute(new String[] { taskId });
		}
	}

	/**
	 * 停止线程
	 */
	private void stopGainTaskByTaskIdTask() {
		if (gainTaskByTaskIdTask != null) {
			gainTaskByTaskIdTask.cancel(true);
			gainTaskByTaskIdTask = null;
		}
	}

	/**
	 * 点击任务获得信息
	 */
	private void runTaskGetTask() {
		// The same guard applies to the claim request: taps are ignored while it is pending, and
		// the button works again once the handler clears the field.
		if (taskGetTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			taskGetTask = new TaskGetTask(mContext, mHandler);
			taskGetTask.execute(new String[] { taskId });
		}
	}

	private void stopTaskGetTask() {
		if (taskGetTask != null) {
			taskGetTask.cancel(true);
			taskGetTask = null;
		}
	}

	/**
	 * 释放线程
	 */
	protected void stopAllTask() {
		stopGainTaskByTaskIdTask();
		stopTaskGetTask();
	}

	/**
	 * 更改根据任务ID获得的信息
	 * 
	 * @param obj
	 * @throws Exception
	 */
	private void refreshTaskByTaskId(Object obj) throws Exception {
		// A null result does nothing, with no toast, and leaves the views unchanged.
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshTaskByTaskId:" + jo.toString());
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				updateData(jo.getJSONObject("Data"));

			} else {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fields are read and set in order inside one try, so the first missing key stops everything
	 * after it. For example, without GoodsRebates the two images, the name and the task rebates
	 * are shown, but product rebates, price, date and stock are not. Each value is inserted into
	 * its own format string resource.
	 */
	private void updateData(JSONObject json) {
		try {
			String Task_Img = json.getString("Task_Img");
			String GoodsImg = json.getString("GoodsImg");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(Task_Img, iv_pic, options);
			imageLoader.displayImage(GoodsImg, iv_product_pic, options);
			tv_product_name.setText(json.getString("GoodsTitle"));
			tv_task_rebates.setText(mContext.getString(
					R.string.my_sales_task_rebates,
					json.getString("Task_Rabates")));
			tv_product_rebates.setText(mContext.getString(
					R.string.my_sales_product_rebate,
					json.getString("GoodsRebates")));
			tv_product_price.setText(mContext.getString(
					R.string.my_sales_product_price,
					json.getString("GoodsSellPrice")));
			tv_task_date.setText(mContext.getString(
					R.string.my_sales_task_date,
					json.getString("Task_Begintime")));
			tv_task_stock.setText(mContext.getString(R.string.my_sales_task_stock,
					json.getString("Task_Num")));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Acts only on failure. When ResultCode is not "1000", or Data is empty or "null", it toasts
	 * Message, sets NewTaskFragment.refresh to true and closes this screen. A successful claim
	 * causes no further change here.
	 */
	private void refreshTaskGet(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshTaskGet:" + jo.toString());
			if (!jo.getString("ResultCode").equals("1000")
					|| jo.getString("Data").equalsIgnoreCase("null")
					|| jo.getString("Data").length() <= 0) {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
				NewTaskFragment.refresh=true;
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

}
