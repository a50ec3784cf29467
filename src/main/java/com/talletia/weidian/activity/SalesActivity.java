/*
 * Shows the sales totals and the task and product details for the one task id passed in the
 * launching Intent. onCreate builds the view and wires the back, share and guide buttons, then
 * starts a GainOngoingTaskDetailTesk whose result arrives on mHandler. The handler parses the
 * response, fills the views through setData and keeps the "Data" object in json, which
 * shareAppGoods later reads to build the share dialog. After each message, and on destroy, the
 * task reference is cleared, so runGetGroupGoodsTask starts a new request only when none is held.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.GainOngoingTaskDetailTesk;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售详情界面
 * 
 * */
@SuppressLint("HandlerLeak")
public class SalesActivity extends BaseActivity{
	private static final String TAG = "SalesActivity";
	private TextView tv_top_title;
	private ImageView img_top_share;	
	
	private LinearLayout img_share;
	private LinearLayout ll_back;
	
	/**
	 * Pending detail request; while it is non-null, runGetGroupGoodsTask starts nothing.
	 */
	private GainOngoingTaskDetailTesk gainOngoingTaskDetailTesk;
	
	private TextView tv_sales_count;	//数量
	private TextView tv_sales_money;	//金额
	private TextView tv_sales_rebate;	//返点
	
	private ImageView iv_pic;	//任务图片
	private ImageView iv_product_pic;	//商品图片
	
	private TextView tv_product_name;	//商品名称
	private TextView tv_task_rebates;	//任务返点
	private TextView tv_product_rebates;	//商品返点
	private TextView tv_product_price;	//商品售价
	private TextView tv_task_date;	//任务时间
	private TextView tv_task_stock;	//可申请库存
	private Button btn_help;	//任务攻略
	/**
	 * "Data" object of the last accepted response, read by shareAppGoods; it stays null until a
	 * response passes the check in refreshSales, and a share attempt before that ends in the catch
	 * block with only a log line.
	 */
	private JSONObject json;
	/**
	 * Sent as the request parameter and forwarded unchanged to TaskHelperActivity; null when the
	 * caller gave no "taskId" extra.
	 */
	private String taskId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		// The helper inflates the layout with the bold font and returns the root view, which is
		// both set as content and searched by initTopView.
		View view = TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_sales,
				com.talletia.weidian.typeface.TypefaceHelper.FONT_BOLD);
		setContentView(view); 
		taskId = getIntent().getStringExtra("taskId");
		initTopView(view);
		initView();
		initEvent();
		// Views must be found before initEvent attaches listeners and before a response can reach
		// setData, hence this order.
		initValue();
	}
	
	protected void initTopView(View view) {
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		img_share=(LinearLayout) view.findViewById(R.id.img_share);
		tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
		img_top_share = (ImageView) view.findViewById(R.id.img_top_share);
		img_share.setVisibility(View.VISIBLE);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		img_top_share.setBackgroundResource(R.drawable.ic_shares);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		img_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareAppGoods();
			}
		});
		tv_top_title.setText(R.string.my_sales_title);
	}
	
	private void initView() {
		tv_sales_count = (TextView) findViewById(R.id.tv_sales_count);
		tv_sales_money = (TextView) findViewById(R.id.tv_sales_money);
		tv_sales_rebate = (TextView) findViewById(R.id.tv_sales_rebate);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_product_pic = (ImageView) findViewById(R.id.iv_product_pic);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_task_rebates = (TextView) findViewById(R.id.tv_task_rebates);
		tv_product_rebates = (TextView) findViewById(R.id.tv_product_rebates);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		tv_task_date = (TextView) findViewById(R.id.tv_task_date);
		tv_task_stock = (TextView) findViewById(R.id.tv_task_stock);
		btn_help = (Button) findViewById(R.id.btn_help);
	}
	
	private void initEvent(){
		btn_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaskHelperActivity.class);
				intent.putExtra("taskId", taskId);
				mContext.startActivity(intent);
			}
		});
	}
	
	private void initValue() {
		runGetGroupGoodsTask();
	}
	
	/**
	 * Shows the loading dialog bound to mHandler and runs the request with taskId; a call while a
	 * request is held does nothing.
	 */
	private void runGetGroupGoodsTask() {
		if (gainOngoingTaskDetailTesk == null) {
			LoadingDialog.showProgressDialog(mContext,mHandler);
			gainOngoingTaskDetailTesk = new GainOngoingTaskDetailTesk(mContext, mHandler);
			gainOngoingTaskDetailTesk.execute(this.taskId);
		}
	}
	
	protected void stopAllTask() {
		if (gainOngoingTaskDetailTesk != null) {
			// Dropping the reference after cancelling lets a later runGetGroupGoodsTask start a
			// fresh request.
			gainOngoingTaskDetailTesk.cancel(true);
			gainOngoingTaskDetailTesk = null;
		}
	}
	
	
	
	/**
	 * Accepts only ResultCode "1000" with a non-empty "Data" that is not the text "null"; any
	 * other response toasts the server's Message. A null obj does nothing, and a parse error rises
	 * to mHandler, which shows the timeout toast.
	 */
	private void refreshSales(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshSales:"+jo.toString());
			// Example: {"ResultCode":"1000","Data":null} gives getString("Data") the text "null",
			// so it takes the Message toast branch.
			if (jo.getString("ResultCode").equals("1000") 
					&& !jo.getString("Data").equalsIgnoreCase("null") 
					&& jo.getString("Data").length()>0) {
				json = jo.getJSONObject("Data");
				setData(json);
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}		
		}
	}
	
	/**
	 * Share title is the "storeName" of the stored "myshop" JSON, then a resource string, then the
	 * product name; the product image, H5 URL and stored store id go to setShareParam.
	 */
	private void shareAppGoods() {
		try {
			json.getString("GoodsRebates");
			String productName = json.getString("GoodsTitle");
			String productImage = json.getString("GoodsImg");
			String url = json.getString("H5GoodsUrl");
			json.getString("GoodsSellPrice");
			final String storeId = SharedPreferencesUtil.getInstance(
					mContext).getStringValue("storeid");
			// Clicks on share items are not handled here.
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			String shopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
			JSONObject shopJson = new JSONObject(shopInfo);
			String sharetitle = shopJson.getString("storeName")+
							mContext.getString(R.string.myshop_goods_share_title)
							+productName;
			final OnekeyShare oks = setShareParam(sharetitle,
					"", productImage,
					url, shareDialogOnClickListener, true,
					String.valueOf(storeId), "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// Passes false for all four visibility flags of the share frame.
			setShareFrameBtnVisibility(oks, false, false,
					false, false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Keys are read in order, so a missing key throws JSONException at that point, leaving the
	 * later views with their old text; the exception is only logged.
	 */
	private void setData(JSONObject json) {
		try {
			String Task_Img = json.getString("Task_Img");
			String GoodsImg = json.getString("GoodsImg");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Universal Image Loader fetches both images in the background with the shared display
			// options.
			imageLoader.displayImage(Task_Img, iv_pic, options);
			imageLoader.displayImage(GoodsImg, iv_product_pic, options);
			tv_sales_count.setText(mContext.getString(R.string.my_sales_count, json.getString("QuantityTotal")));
			tv_sales_money.setText(mContext.getString(R.string.my_sales_money, json.getString("AmountTotal")));
			tv_sales_rebate.setText(json.getString("RebatesTotal"));
			tv_product_name.setText(json.getString("GoodsTitle"));
			tv_task_rebates.setText(mContext.getString(R.string.my_sales_task_rebates, json.getString("Task_Rabates")));
			tv_product_rebates.setText(mContext.getString(R.string.my_sales_product_rebate, json.getString("GoodsRebates")));
			tv_product_price.setText(mContext.getString(R.string.my_sales_product_price, json.getString("GoodsSellPrice")));
			// Begin and end times are joined with "-" before being put into the date format
			// string.
			tv_task_date.setText(mContext.getString(R.string.my_sales_task_date, json.getString("Task_Begintime")
								+"-"+json.getString("Task_Endtime")));
			tv_task_stock.setText(mContext.getString(R.string.my_sales_task_stock, json.getString("RemainingTotal")));
			// Both texts are set above; a begin time starting with "0001" shows the stock line in
			// place of the date line, otherwise the date line shows.
			if (json.getString("Task_Begintime").startsWith("0001")) {
				tv_task_date.setVisibility(View.INVISIBLE);
				tv_task_stock.setVisibility(View.VISIBLE);
			} else {
				tv_task_stock.setVisibility(View.INVISIBLE);
				tv_task_date.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
	}
	
	/**
	 * Every message first closes the loading dialog; 275 carries the detail response and 0 shows
	 * the timeout toast.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				
				case 275:
					refreshSales(msg.obj);
					break;
				case 0:
					Toast.makeText(mContext, 
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext, 
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			} finally{
				// Runs after success too, so the finished request never blocks a later one.
				stopAllTask();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cancels a pending request before the activity is torn down.
		stopAllTask();
		super.onDestroy();
	}
}
