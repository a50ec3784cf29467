/*
 * Loads one order by id and shows its total, profit, order number and first product image, then
 * lets the user open the full order or share it. initValue starts OrderInfoTask behind a progress
 * dialog, and the handler parses each reply into JSON_ORDER before handlerOrder fills the views.
 * JSON_ORDER is shared state: preview and share refuse to run while it is null, and handlerOrder
 * clears it when the server result is not a success. orderInfoTask is non-null only while a
 * request is in flight, and stopAllTask cancels and clears it.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.demo.ShareContentCustomizeDemo;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.OrderInfoTask;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.VpAux;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderShareActivity extends BaseActivity {
	private int order_type;
	private String orderid;
	TextView tv_order_info;
	TextView tv_order_price;
	TextView tv_order_rebate;
	TextView tv_order_share;
	ImageView img_product = null;
	/**
	 * Full parsed server reply, not just its Data part; reset on each handler message and cleared
	 * on a failed result.
	 */
	private JSONObject JSON_ORDER = null;
	/**
	 * Guards against starting a second load while one is running; cleared on success or by
	 * stopAllTask.
	 */
	private OrderInfoTask orderInfoTask = null;
	/**
	 * Taken from the first product in the reply and used only when building the share content.
	 */
	private String shareUrl,imageUrl;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_share);
		mContext=this;
		initView();
		initValue();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 分享
			case R.id.tv_order_share:
				onShare();
				break;
			case R.id.img_product:
				onPreview();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		img_product = (ImageView) this.findViewById(R.id.img_product);
		tv_order_info = (TextView) this.findViewById(R.id.tv_order_info);
		tv_order_price=(TextView)this.findViewById(R.id.tv_order_price);
		tv_order_rebate=(TextView)this.findViewById(R.id.tv_order_rebate);
		tv_order_share=(TextView)this.findViewById(R.id.tv_order_share);
		tv_order_share.setOnClickListener(clickListener);
		img_product.setOnClickListener(clickListener);
		// Applies the bundled font to each text view and, through changeFonts, to the price and
		// rebate rows.
		FontUtil.setFont(tv_order_info, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_order_price, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_order_rebate, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_order_share, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_order_info, mContext, "fonts/zhunyuan.ttf");
		FontUtil.changeFonts((LinearLayout)findViewById(R.id.ll_order_price), this, "fonts/zhunyuan.ttf");
		FontUtil.changeFonts((LinearLayout)findViewById(R.id.ll_order_rebate), this, "fonts/zhunyuan.ttf");
	}

	protected void onDestroy() {
		// The running task is cancelled before the view resources are released and the base class
		// is torn down.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}

	// 释放背景资源
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	private void initValue()
	{
		Bundle b = this.getIntent().getExtras();
		if (b != null) 
		{
			orderid = b.getString("orderid");
			// Defaults to 0 when the extra is absent; it is only passed on to the order detail
			// screen.
			order_type=b.getInt("order_type");
			// 显示进度条
			LoadingDialog.showProgressDialog(this, handler);
			// 进行网络获取
			runGetOrderAsyncTask();
		} else {
			Toast.makeText(this, getString(R.string.activity_order_no_order),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获得订单信息
	 */
	private void runGetOrderAsyncTask()
	{
		// 获得订单信息
		if (orderInfoTask == null) 
		{
			// Only reached when no task is in flight, so repeated calls do not start parallel
			// loads.
			orderInfoTask = new OrderInfoTask(this, handler);
			String[] params = { String.valueOf(orderid) };
			orderInfoTask.execute(params);
		}
				
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed for every message before the payload is parsed.
			LoadingDialog.dismissProgressDialog();
			try {
				// Cleared first so a message without a payload leaves no earlier order behind.
				JSON_ORDER = null;
				if (msg.obj != null) {
					JSON_ORDER = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					stopAllTask();
					Toast.makeText(OrderShareActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				// Code 155 just cancels the task without showing any toast.
				case 155:
					stopAllTask();
					break;
				// Clearing the task reference before handling lets a later call to
				// runGetOrderAsyncTask start a fresh load.
				case 235:
					orderInfoTask = null;
					handlerOrder();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(OrderShareActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void handlerOrder()
	{
			try {
				// Success needs ResultCode "1000" and a Data value that is neither empty nor the
				// text "null"; getString returns the object's JSON text, so a real object passes.
				if ("1000".equals(JSON_ORDER.getString("ResultCode")) && JSON_ORDER.getString("Data").length() > 0 && !JSON_ORDER.getString("Data").equalsIgnoreCase("null")) {
					JSONObject dataJSON = JSON_ORDER.getJSONObject("Data");
					tv_order_price.setText(getString(R.string.common_money_unit)+dataJSON.getString("totalPrice"));
					tv_order_rebate.setText(getString(R.string.common_money_unit)+dataJSON.getString("profit"));
					tv_order_info.setText(getString(R.string.layout_item_customer_info_number)+dataJSON.getString("orderNo"));
					// Only the first product is shown and shared; an empty list throws and falls
					// into the catch below.
					JSONObject json=dataJSON.getJSONArray("productList").getJSONObject(0);
					imageUrl=json.getString("productImage");
					shareUrl=json.getString("previewUrl");
					UILApplication.setOptions();
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(imageUrl, img_product);
				} 
				else 
				{
					// The reply is saved before JSON_ORDER is cleared so its Message can still be
					// shown, while preview and share stay blocked.
					JSONObject response = JSON_ORDER;
					JSON_ORDER = null;
					Toast.makeText(OrderShareActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderShareActivity.this,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
	}

	/**
	 * 图片点击触发的事件
	 */
	private void onPreview() {
		
		// Null here means no successful load has finished yet, or the last reply failed.
		if (JSON_ORDER == null) 
		{
			Toast.makeText(this,getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			Intent intent = new Intent(this, ActOrderInfo2.class);
			Bundle bundle = new Bundle();
			bundle.putInt("order_type", order_type);
			// The whole reply is passed on, so the detail screen receives the ResultCode wrapper
			// as well as Data.
			bundle.putString("order_info", JSON_ORDER.toString());
			intent.putExtras(bundle);
			// NEW_TASK lets the detail screen start in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * 分享订单
	 */
	private void onShare() {
		try {
		
		if (JSON_ORDER == null) 
		{
			Toast.makeText(this, getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		} 
		else 
		{
			//分享平台的回调
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener=new MySharePlatformView.ShareDialogOnClickListener() 
			{
				@Override
				public void onClick(int itembtn) 
				{
				}
			};
			String title="亲，给您分享我的成功订单!";
			// With flag false and empty ids, the share text becomes the title plus a space and
			// shareUrl, and no goods caller is set.
			OnekeyShare oks = setshareParam(title, imageUrl, shareUrl,shareDialogOnClickListener,false,"", "","","");
			// The sheet is only displayed by setShareFrameBtnVisibility, so every parameter must
			// be set before that call.
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// 设置分享框的操作按钮 默认都是不隐藏
			setShareFrameBtnVisibility(oks, false, false, false, false);
		}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 初始化分享参数
	 */
	public OnekeyShare setshareParam(String title, String img, String url,MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,boolean flag,String sid,String pid,String rebates,String integ) 
	{
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(this);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// 标题
		oks.setTitle(title);
		// 标题的网络链接
		oks.setTitleUrl(url);
		// 分享文本
		if(flag)
		{
			// With flag set, the share text is the shop share message instead of the title; either
			// way the link follows after a space.
			oks.setText(getString(R.string.MyShopActivity_share_msg)+" "+url);
		}
		else
		{
			oks.setText(title+" "+url);
		}
		oks.setFlag(flag);
		// 图片为空或为gif时使用默认图标
		if (img != null && !TextUtils.isEmpty(img)&& !img.endsWith(".gif")) 
		{
			oks.setImageUrl(img);
		}
		else 
		{
			// Used when img is null, empty or ends in ".gif", e.g. "p.gif" falls back to this
			// launcher icon URL.
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		}
		oks.setUrl(url);
		// 分享此内容的网站名称
		oks.setSite(getResources()
				.getString(R.string.app_name));
		// 分享网址
		oks.setSiteUrl(url);
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// A non-empty product id switches the share to the goods form.
		if (pid != null && !pid.equals("")) 
		{
			// 设置分享内容形式为分享商品
			oks.setCaller("shareAppGoods");
		}
		//添加返利和积分
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}
	
		/**
		 * Sets the four button-hidden flags and then shows the sheet, so it has to be the last
		 * call on oks.
		 */
		public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden)
	{
			oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
			oks.setBtnPreHidden(isBtnPreHidden);
			oks.setBtnEditHidden(isBtnEditHidden);
			oks.setBtnDelHidden(isBtnDelHidden);
			oks.show(this);
		}
	
	/**
	 * 停止所有的任务
	 */
	private void stopAllTask() {
		// Cancelling with interruption and clearing the reference lets a later load start again.
		if (orderInfoTask != null) 
		{
			orderInfoTask.cancel(true);
			orderInfoTask = null;
		}
		
	}
}
