/*
 * Shows one tab of a seller's order list and handles that tab's order actions and payments. The
 * tab is chosen by arg_position 1–5. Pages load through GainBuyerOrderTask, and task replies come
 * back to `handler`, whose finally block dismisses the loading dialog, ends the pull animation and
 * calls stopAllTask. Row buttons reach onClick with a JSON tag; onClick records the row index in
 * `position` and starts a dialog, a task, a web page or a share. For payment, ORDER_INFO holds the
 * tapped row and ORDER_PAY the pay-info reply; runPay hands off to Alipay, UnionPay or WeChat, and
 * each callback reports through PayCallBackTask and showPayResultDialog. Tabs tell each other what
 * to reload through the need-refresh position kept by the hosting ActMySell.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.OrderItemAdapter;
import com.talletia.weidian.dialog.DeliveryTipDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.CloseOrderTask;
import com.talletia.weidian.task.ConfirmReceiptTask;
import com.talletia.weidian.task.DeleteOrderByNoTask;
import com.talletia.weidian.task.ExpeditePayTask;
import com.talletia.weidian.task.ExpediteTask;
import com.talletia.weidian.task.GainBuyerOrderTask;
import com.talletia.weidian.task.GainPayInfoTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class MySellFragment extends BaseFragment {

	public String TAG = MyBuyFragment.class.getName();
	private GainBuyerOrderTask mGainBuyerTask;
	// Tab index passed in at construction. onJsonProcessing uses it to pick which adapter gets
	// loaded rows, and the scroll and visibility paths use it as the order-type parameter of each
	// page request.
	private int arg_position;
	// JSON of the row whose pay button was tapped, set only in onClick. showPayResultDialog later
	// reads consignee, phone and address from it.
	private JSONObject ORDER_INFO = null;
	// Parsed pay-info reply. Its "Data" object supplies the pay order number, amount in cents, tn
	// and payment type to runPay and to all three callbacks.
	private JSONObject ORDER_PAY = null;
	private TextView mEmptyView;
	private PullToRefreshListView mPullRefreshList;
	// initValue creates only the adapter for the position it is given. Any other adapter field
	// stays null until initValue runs for that position.
	private OrderItemAdapter mPayAdapter = null;
	private OrderItemAdapter mDeliveryAdapter = null;
	private OrderItemAdapter mReceiptAdapter = null;
	private OrderItemAdapter mAppraiseAdapter = null;
	private OrderItemAdapter mRefundAdapter = null;
	private GainPayInfoTask gainPayInfoTask = null;
	private PayCallBackTask payCallBackTask = null;
	// Request code used to start ConfirmPayActivity, and matched again in onActivityResult.
	private static final int RESULT_PAY = 11;
	// 1-based page to request next. A pull raises it, and it is lowered again when a page comes
	// back empty or fails, so the next pull asks for the same page again.
	private int pageindex = 1;
	private int pagesize = 10;
	private ExpediteTask expediteTask = null;
	private CloseOrderTask closeOrderTask = null;
	private ExpeditePayTask expeditePayTask = null;
	private ConfirmReceiptTask confirmReceiptTask = null;
	private DeleteOrderByNoTask deleteOrderByNoTask = null;
	// All rows loaded since the last refresh. Null means nothing is loaded yet, which makes
	// setUserVisibleHint start a load.
	private JSONArray mSellJsonArray = null;
	// Row index of the last tapped button, read from its tag in onClick. Handler cases 276, 279
	// and 570 and a successful payment update or remove this row.
	int position;
	
	
	// Because this constructor takes arguments, it needs the ValidFragment suppression. The given
	// context is kept in mContext and used for toasts, dialogs and tasks.
	public MySellFragment(int position,final Context context) {
		arg_position = position;
		mContext = context;
	}

	// Receives the Alipay SDK result as what 100. runPay passes it to the SDK inside a
	// WeakReference, and any exception in the callback is only printed.
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			
			try {
				switch (msg.what) {
					/**
					 * 支付宝支付回调
					 */
				case 100:
					runAliPayCallBack(msg);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	// For request code 1, every branch except 542 reads a "position" extra naming the row. 276
	// marks the row closed, 279 and 539 remove the row and flag another tab for reload, 570
	// deletes the row, and 542 reloads the first tab's list from page 1.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (1 == requestCode) {

			switch (resultCode) {
			case 276:
				int position = data.getExtras().getInt("position");
				cancelOrderSuccess(position);
				break;
			// Removing the row here and setting the need-refresh position to 3 makes the tab-3
			// fragment reload when it next becomes visible (see checkNeedRefreshAndInitTag).
			case 279:
				position = data.getExtras().getInt("position");
				mReceiptAdapter.remove(position);
				((ActMySell)getActivity()).setNeedRefreshPosition(3);
				break;
			case 539:
				position = data.getExtras().getInt("position");
				mPayAdapter.remove(position);
				((ActMySell)getActivity()).setNeedRefreshPosition(1);
				break;
			case 570:
				position = data.getExtras().getInt("position");
				deleteOrderSuccess(position);
				break;
			case 542:
				refreshCurrentList(1);
				break;
			}
		} else if (RESULT_PAY == requestCode) {

			if (resultCode == Activity.RESULT_OK) {
				if (null != data) {
					// The "pay" extra defaults to 0, which does nothing. 1 removes the paid row
					// and flags tab 1, and 2 reloads the first tab's list.
					int isNeedrefresh = data.getIntExtra("pay", 0);
					if (isNeedrefresh == 1) {
						int position = data.getExtras().getInt("position");
						mPayAdapter.remove(position);
						((ActMySell)getActivity()).setNeedRefreshPosition(1);
					}else if(isNeedrefresh ==2){
						refreshCurrentList(1);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Keeps the row in the list but rewrites its status name to the closed text and its status to
	// 4, then redraws. It only touches mPayAdapter.
	private void cancelOrderSuccess(int position){
		JSONObject order_item = (JSONObject) mPayAdapter.getItem(position);
		order_item.remove("orderStatusName");
		order_item.put("orderStatusName", "交易关闭");
		order_item.remove("status");
		order_item.put("status", 4);
		mPayAdapter.notifyDataSetChanged();
		UiUtils.toastMessage(getActivity(), "取消订单成功");
	}
	
	// Unlike a cancel, a delete removes the row from mPayAdapter entirely.
	private void deleteOrderSuccess(int position){
		mPayAdapter.remove(position);
		UiUtils.toastMessage(getActivity(), "删除订单成功");
	}
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the buyer-side layout, which has an empty view and a pull-to-refresh list.
		View view = inflater.inflate(R.layout.fragment_mybuy, container, false);
		mEmptyView = (TextView) view.findViewById(R.id.empty_view);
		mPullRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_scrollview);

		// Only pulling from the bottom is enabled, so a pull loads the next page. Full reloads go
		// through refreshCurrentList instead.
		mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);
		
		mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number only moves forward when no load is running. Repeated pulls
				// during a load therefore do not skip pages, and runSellDataTask ignores them.
				if (mGainBuyerTask == null) {
					pageindex++;
				}
				runSellDataTask(arg_position);
			}
		});
		
		// Calling setUserVisibleHint(true) for the first tab lets it load as soon as its view
		// exists, without waiting for a visibility change.
		if(arg_position == 1){
			this.setUserVisibleHint(true);
		}
		return view;
	}
	
	// Loads the list when the tab becomes visible and either nothing is loaded yet or ActMySell
	// has flagged this tab.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(needRefreshData(isVisibleToUser)){
			refreshCurrentList(arg_position);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	// Drops the collected rows and goes back to page 1. initValue then sets a new adapter, so
	// stale rows disappear.
	private void refreshCurrentList(int position){
		mSellJsonArray = null;
		pageindex = 1;
		initValue(position);
	}
	
	private boolean needRefreshData(boolean isVisibleToUser){
		boolean refreshTag = checkNeedRefreshAndInitTag();
		return isVisibleToUser && (mSellJsonArray == null || refreshTag);
	}
	
	// Returns false when detached. On a match with this tab it resets the shared flag to -1, so
	// the reload happens only once.
	private boolean checkNeedRefreshAndInitTag(){
		if (getActivity() == null) {
			return false;
		}
		boolean refreshTag = (((ActMySell)getActivity()).getNeedRefreshPosition() == arg_position);
		if(refreshTag){
			((ActMySell)getActivity()).setNeedRefreshPosition(-1);
		}
		return refreshTag;
	}

	// Handles replies from every task; msg.obj is the JSON text of the reply. Because the finally
	// block runs stopAllTask after every message, all task fields become null again, which lets
	// the null-guarded start methods run next time.
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 0: // 链接超时
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// Undoes the page step taken for a pull whose load timed out.
					if (mGainBuyerTask != null && pageindex > 1) {
						pageindex--;
					}
					break;

				case 208:
					// Stops the tasks before paying, so a later pay tap can start gainPayInfoTask
					// again.
					stopAllTask();
					ORDER_PAY = JSONObject.parseObject(msg.obj.toString());
					runPay();	
					break;
					
				case 209:
					Toast.makeText(mContext,
							JSONObject.parseObject(msg.obj.toString()).getString("Message"),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;		

				case 258:
					// A page of order rows.
					onJsonProcessing(JSONObject.parseObject(msg.obj.toString()));
					break;

				case 259:
					UiUtils.toastMessage(mContext,
							getString(R.string.get_sell));
					break;

				case 276:
					// Uses the row index that onClick saved.
					cancelOrderSuccess(position);
					break;
					
				case 279:
					Toast.makeText(mContext,
							JSONObject.parseObject(msg.obj.toString()).getString("Message"),
							Toast.LENGTH_SHORT).show();
					mReceiptAdapter.remove(position);
					((ActMySell)getActivity()).setNeedRefreshPosition(3);
					break;
					
				case 302:
					Toast.makeText(mContext,
							JSONObject.parseObject(msg.obj.toString()).getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;
					
				case 304:
					Toast.makeText(mContext,
							JSONObject.parseObject(msg.obj.toString()).getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;					
					
				case 539:
					// Only pays when handleHttpResult2 accepts the reply.
					if (handleHttpResult2(msg.obj, true, true)) {
						ORDER_PAY = JSONObject.parseObject(msg.obj.toString());
						runPay();		
					}
					break;
					
				case 570:
					deleteOrderSuccess(position);
					break;
				}
			} catch (Exception e) {
				if(isAdded()){
					UiUtils.toastMessage(mContext, getString(R.string.common_network_timeout));
				}
			} finally {
				LoadingDialog.dismissProgressDialog();
				mPullRefreshList.onRefreshComplete();
				stopAllTask();
			}
		}
	};


	// The view tag is a JSON string holding "position" plus the order's fields. A missing tag or
	// bad JSON is silently ignored.
	@Override
	public void onClick(View v) {
		try {
			JSONObject object = JSONObject.parseObject(v.getTag().toString());
			position = object.getIntValue("position");

			switch (v.getId()) {
			case R.id.tv_pay:
				ORDER_INFO = object;
				onPayOrChoosePayType();
				break;
			case R.id.tv_close:
				showCancelDialog(object.getString("orderNo"));
				break;
			// This button shares a pay link with the buyer; it does not call onPayWait.
			case R.id.tv_pay_wait:
				shareOrder(object);
				break;
			case R.id.tv_del_order:
				showDeleteDialog(object.getString("orderNo"));
				break;
			case R.id.tv_delivery:
				showDeliveryDialog(object.getString("orderNo"));
				break;
			case R.id.tv_transport:
				onTransport(object);
				break;
			case R.id.tv_suredelivery:
				showSureDeliveryDialog(object.getString("orderNo"));
				break;

			default:
				break;
			}
		} catch (Exception e) {

		}
	}
	
	// Shows the loading dialog, creates a fresh adapter of the matching order type, attaches it
	// and requests the current page.
	private void initValue(int position) {
		LoadingDialog.showProgressDialog(getActivity(), handler);
		switch (position) {
		case 1:
			mPayAdapter = new OrderItemAdapter(this, Contents.OrderType.SELL_NOT_PAY);
			mPullRefreshList.setAdapter(mPayAdapter);
			runSellDataTask(position);
			break;
		case 2:
			mDeliveryAdapter = new OrderItemAdapter(this, Contents.OrderType.SELL_WAIT_DELIVER);
			mPullRefreshList.setAdapter(mDeliveryAdapter);
			runSellDataTask(position);
			break;
		case 3:
			mReceiptAdapter = new OrderItemAdapter(this, Contents.OrderType.SELL_ALREADY_DELIVER);
			mPullRefreshList.setAdapter(mReceiptAdapter);
			runSellDataTask(position);
			break;
		case 4:
			mAppraiseAdapter = new OrderItemAdapter(this, Contents.OrderType.SELL_ALREADY_FINISHED);
			mPullRefreshList.setAdapter(mAppraiseAdapter);
			runSellDataTask(position);
			break;
		case 5:
			mRefundAdapter = new OrderItemAdapter(this, Contents.OrderType.SELL_REFUND);
			mPullRefreshList.setAdapter(mRefundAdapter);
			runSellDataTask(position);
			break;
		}
	}

	// Sends page index, page size and tab type as the task's parameters. If a load is already
	// running, it only dismisses the dialog that initValue opened.
	private void runSellDataTask(int type) {
		if (mGainBuyerTask == null) {
			mGainBuyerTask = new GainBuyerOrderTask(getActivity(), handler);
			String[] params = { String.valueOf(pageindex), String.valueOf(pagesize), String.valueOf(type)};
			mGainBuyerTask.execute(params);
		}else{
			LoadingDialog.dismissProgressDialog();
		}
	}

	private void onJsonProcessing(JSONObject jsonObject) {
		try {
			// A reply counts as data only when ResultCode is "1000" and Data is neither "null" nor
			// 6 characters or shorter. For example, "[]" (length 2) falls to the else branch and
			// the page step is undone.
			if ((jsonObject.getString("ResultCode")).equals("1000")&&!jsonObject.getString("Data").equalsIgnoreCase("null") && jsonObject.getString("Data").length() >6) {
				try {
					if(mSellJsonArray == null){
						mSellJsonArray = new JSONArray();
					}
					JSONArray temp = jsonObject.getJSONArray("Data");
					if (temp.size() > 0) {
						for (int i = 0; i < temp.size(); i++) {
							// New rows are appended to mSellJsonArray, and the whole collected
							// array is then passed to the adapter below.
							mSellJsonArray.add(temp.getJSONObject(i));
						}
					} else {
						// Example: a pull raises pageindex to 3; if page 3 is empty it drops back
						// to 2, and the next pull asks for page 3 again.
						if (pageindex > 1) {
							pageindex--;
						}
					}
				} catch (Exception e) {
					if (pageindex > 1) {
						pageindex--;
					}
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
				}
				// Picks the adapter by arg_position, not by the position initValue was given.
				switch (arg_position) {
				case 1:
					mPayAdapter.addJsonArray(mSellJsonArray);
					mPayAdapter.notifyDataSetChanged();
					break;
				case 2:
					mDeliveryAdapter.addJsonArray(mSellJsonArray);
					mDeliveryAdapter.notifyDataSetChanged();
					break;
				case 3:
					mReceiptAdapter.addJsonArray(mSellJsonArray);
					mReceiptAdapter.notifyDataSetChanged();
					break;
				case 4:
					mAppraiseAdapter.addJsonArray(mSellJsonArray);
					mAppraiseAdapter.notifyDataSetChanged();
					break;
				case 5:
					mRefundAdapter.addJsonArray(mSellJsonArray);
					mRefundAdapter.notifyDataSetChanged();
					break;
				}
			} else {
				if (pageindex > 1) {
					pageindex--;
				}
			}
		} catch (Exception e) {
			if (pageindex > 1) {
				pageindex--;
			}
		} finally {
			// Ends the pull animation whatever the outcome.
			mPullRefreshList.onRefreshComplete();
		}
	}

	
	

	// Runs at most once at a time, because expeditePayTask stays set until stopAllTask clears it.
	private void onPayWait(JSONObject jo) throws Exception {
		if (expeditePayTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			String[] params = { jo.getString("orderNo") };
			expeditePayTask = new ExpeditePayTask(mContext, handler);
			expeditePayTask.execute(params);
		}
	}

	// The positive button closes the order through runCloseOrderTask; the negative button only
	// dismisses the dialog.
	private void showCancelDialog(final String order_No) {

		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.Order_cancel_dialog_mes));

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
					mDialog.dismiss();
					runCloseOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}

	// Unlike runSureDeliveryTask, this starts a new task without checking whether closeOrderTask
	// is already set.
	private void runCloseOrderTask(final String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		closeOrderTask = new CloseOrderTask(mContext, handler);
		String[] params = { order_No };
		closeOrderTask.execute(params);
	}

	private void showDeliveryDialog(final String order_No) {
		final DeliveryTipDialog mDialog = new DeliveryTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.delivery_tips));
		// The confirm button's label is picked at random by getRandomTips.
		mDialog.setPositiveBtnStr(getRandomTips());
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
					mDialog.dismiss();
					runDeliveryTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	
	// nextInt(4) yields only 0–3, so one of the four tips is always chosen and the default branch
	// is not reached.
	private String getRandomTips(){
		String tips;
		Random mRandom = new Random();
		int r = mRandom.nextInt(4);
		
		switch (r) {
		case 0:
			tips = getString(R.string.delivery_tips_r1);
			break;

		case 1:
			tips = getString(R.string.delivery_tips_r2);
			break;
			
		case 2:
			tips = getString(R.string.delivery_tips_r3);
			break;
			
		case 3:
			tips = getString(R.string.delivery_tips_r4);
			break;
			
		default:
			tips = getString(R.string.delivery_tips_r1);
			break;
		}
		
		return tips;
	}

	private void runDeliveryTask(final String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		expediteTask = new ExpediteTask(mContext, handler);
		String[] params = { order_No };
		expediteTask.execute(params);
	}

	// Opens WebActivity on the row's orderStatusUrl, with a logistics-query title.
	private void onTransport(JSONObject jo) throws Exception {
		Intent webIntent = new Intent();
		webIntent.setClass(mContext, WebActivity.class);
		webIntent.putExtra("title", "物流查询");
		webIntent.putExtra("url",  jo.getString("orderStatusUrl"));
		startActivity(webIntent);
	}

	// Button labels are replaced here: the negative button keeps waiting and the positive button
	// confirms receipt.
	private void showSureDeliveryDialog(final String order_No) {
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.confirm_receipt_tips));
		mDialog.setNegativeBtnStr(getString(R.string.waitting_for_receipt));
		mDialog.setPositiveBtnStr(getString(R.string.confirm_receipt));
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
					mDialog.dismiss();
					runSureDeliveryTask(order_No);
				}
			}
		});
		mDialog.show();
	}

	private void runSureDeliveryTask(final String order_No) {
		// Skipped while a confirm-receipt task is still set.
		if (confirmReceiptTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			String[] params = { order_No };
			confirmReceiptTask = new ConfirmReceiptTask(mContext, handler);
			confirmReceiptTask.execute(params);
		}
	}

	// The positive button deletes the order through runDeleteOrderTask; the negative button only
	// dismisses the dialog.
	private void showDeleteDialog(final String order_No) {

		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));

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
					mDialog.dismiss();
					runDeleteOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}

	private void runDeleteOrderTask(final String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		deleteOrderByNoTask = new DeleteOrderByNoTask(mContext, handler);
		String[] params = { order_No };
		deleteOrderByNoTask.execute(params);
	}

	private void onPayOrChoosePayType() {
		// A paymentid of 0 sends the user to ConfirmPayActivity to pick a method. Any other value
		// fetches pay info for that method, and the reply reaches `handler`.
		int payType = ORDER_INFO.getIntValue("paymentid");
		String orderNo = ORDER_INFO.getString("orderNo");
		// The amount is converted to cents, for example 12.5 becomes 1250.0, and passed on as a
		// Double extra.
		Double order_amount = ORDER_INFO.getDouble("order_amount") * 100;
		if (payType == 0) {
			gotoChoosePayTypeActivity(orderNo, order_amount);
		}else{
			if (gainPayInfoTask == null) {
				LoadingDialog.showProgressDialog(mContext, handler);
				gainPayInfoTask = new GainPayInfoTask(mContext, handler);
				String[] par = { orderNo , String.valueOf(payType) };
				gainPayInfoTask.execute(par);
			}
		}
		
	}
	
	private void gotoChoosePayTypeActivity(String orderNo, Double order_amount){
		Intent intent = new Intent(getActivity(), ConfirmPayActivity.class);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("order_amount", order_amount);
		startActivityForResult(intent, RESULT_PAY);
	}

	private void runPay() {
		try {
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			// Status "3003" shows the success dialog with the card-paid text and opens no payment
			// SDK.
			if(value.getString("status").equals("3003")){
				showPayResultDialog("1",getString(R.string.card_pay_success));
			}else{
				// payAmount is stored in cents and divided by 100 here, for example 1250 becomes
				// 12.5.
				PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"), value.getDouble("payAmount")/ 100, value.getString("payReamrk"), "", PayType.ALIPAY,
						value.getString("tn"),value.getString("frontUrl"),value.getString("backUrl"),value.getString("ExtendData"),value.getString("Content"));
				
				// payment 14 goes to Alipay with pay_handler, 97 to UnionPay, 16 to WeChat, and
				// any other value shows the Pay_None toast.
				int type = value.getIntValue("payment");
				if (type == 14) {
					orderInfo.setPayType(PayType.ALIPAY);
					ZTEPayFactory.getPay(PayType.ALIPAY)
							.pay(getActivity(), new WeakReference<Handler>(pay_handler), orderInfo, false);
					
				} else if(type == 97) {
					// UnionPay needs a non-empty tn; without one the server's payReamrk text is
					// shown. This call passes no handler, and the result comes back through
					// runUnionPayCallBack.
					if (value.getString("tn") != null && value.getString("tn").length() > 0) {
						orderInfo.setPayType(PayType.UNIONPAY);
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, orderInfo, false);
						
					}else{
						Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
					}
				}else if(type == 16){
					sendPayReq(value);
				} else {
					Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 去微信支付
	 * @throws JSONException 
	 */
	private void sendPayReq(JSONObject json) throws JSONException {
		
		// ExtendData must be a JSON object whose fields fill the WeChat PayReq. If it is missing,
		// the exception reaches runPay's catch, which shows the Pay_None toast.
		JSONObject jsonParams = json.getJSONObject("ExtendData");
		
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");


		api.registerApp("YOUR_WEIXIN_APP_ID");

		PayReq req = new PayReq();
		req.appId = jsonParams.getString("appid");
		req.partnerId = jsonParams.getString("partnerid");
		req.prepayId = jsonParams.getString("prepayid");
		req.nonceStr = jsonParams.getString("noncestr");
		req.timeStamp = jsonParams.getString("timestamp");
		req.packageValue = jsonParams.getString("package");
		req.sign = jsonParams.getString("sign");

		api.sendReq(req);

	}	
	
	/**
	 * 支付宝回调函数,MSG.arg2 ==9000 代表成功
	 * @param msg
	 */
	private void runAliPayCallBack(Message msg) {
		try {
			String status = "2" ;
			if(msg.arg2 == 9000){
				status = "1";
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// Callback parameters are: pay order number twice, tn, status, payAmount as the
			// unchanged cents string, payment type, the local time, an empty field, and the SDK's
			// result text.
			String[] par = {value.getString("payOrdeNo") , value.getString("tn") , value.getString("payOrdeNo"), status , value.getString("payAmount") , value.getString("payment") ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString() , "" , msg.obj.toString()};
			payCallBackTask.execute(par);
			// On failure the SDK's result text becomes the dialog's second line.
			showPayResultDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 银联回调函数
	 * @param data
	 */
	public void runUnionPayCallBack(String data) {
		
		try {
			String msg = "";
			String status = "2" ;
			
			// A null result shows the fail text. An unrecognised string leaves the message empty,
			// and status stays "2".
			if (data == null) {
				msg = mContext.getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}
			
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = {value.getString("payOrdeNo") , value.getString("tn") , value.getString("payOrdeNo"), status , value.getString("payAmount") , value.getString("payment") ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString() , "" , msg};
			payCallBackTask.execute(par);
			showPayResultDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 *  微信回调函数
	 * @param errorCode 
	 */
	public void runWeixinPayCallBack(int errorCode) {
		try {
			
			Log.i("weixin", "runWeixinPayCallBack weixinErrCode = " + errorCode);
			
			String msg = "";
			String status = "2" ;
			
			// Only 0 counts as paid. Codes other than 0, -1 and -2 leave the message empty with
			// status "2".
			if (errorCode == 0) {
				msg = "支付成功";
				status = "1";
			} else if (errorCode == -1) {
				msg = "支付失败";
			} else if (errorCode == -2) {
				msg = "支付取消";
			}
			
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// The last parameter here is the pay data JSON, not a result text.
			String[] par = {value.getString("payOrdeNo") , value.getString("tn") , value.getString("payOrdeNo"), status , value.getString("payAmount") , value.getString("payment") ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString() , "" , value.toString()};
			payCallBackTask.execute(par);
			showPayResultDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Needs both ORDER_PAY and ORDER_INFO to be set. The positive button only closes the dialog.
	private void showPayResultDialog(String status ,String info) throws Exception {
		JSONObject value = ORDER_PAY.getJSONObject("Data");
		final String payId = value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(ORDER_INFO.getString("consignee"));
		mDialog.setTvTelContent(ORDER_INFO.getString("phoneNumber"));
		mDialog.setTvAddressContent(ORDER_INFO.getString("deliveryAddress"));
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble("payAmount")/ 100));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mDialog.cancel();

			}
		});
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			// The card-paid path from runPay is recognised by comparing the text with
			// card_pay_success.
			if(info != null && info.equals(mContext.getString(R.string.card_pay_success))){
				mDialog.setSecondLineContent(info);
			}else{
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			
			mDialog.setButtonNum(2);
			// On success, a second button opens ActOrderInfo2 with the pay order number.
			mDialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActOrderInfo2.class);
					intent.putExtra("orderNo", payId);
					startActivity(intent);
					mDialog.cancel();
				}
			});

			// Removes the paid row, using the index onClick saved, and flags tab 1 for reload.
			mPayAdapter.remove(position);
			((ActMySell)getActivity()).setNeedRefreshPosition(1);

		} else {
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	


	// Cancels every task field and sets it to null. Setting them to null is what allows the
	// guarded start methods to run again.
	private void stopAllTask() {
		if (mGainBuyerTask != null) {
			mGainBuyerTask.cancel(true);
			mGainBuyerTask = null;
		}
		if (expediteTask != null) {
			expediteTask.cancel(true);
			expediteTask = null;
		}
		if (expeditePayTask != null) {
			expeditePayTask.cancel(true);
			expeditePayTask = null;
		}
		if (closeOrderTask != null) {
			closeOrderTask.cancel(true);
			closeOrderTask = null;
		}
		if (confirmReceiptTask != null) {
			confirmReceiptTask.cancel(true);
			confirmReceiptTask = null;
		}
		if (deleteOrderByNoTask != null) {
			deleteOrderByNoTask.cancel(true);
			deleteOrderByNoTask = null;
		}
		if (gainPayInfoTask != null) {
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
	}

	// Builds a share message from the row's consignee and product, with the product image and
	// payurl as the link. The click listener does nothing.
	private void shareOrder(JSONObject object) {
		MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

			@Override
			public void onClick(int itembtn) {
			}
		};

		String consignee = object.getString("consignee");
		String product = object.getString("product");
		String title = consignee + ",您在微品会购买了商品：" + product +"，请支付!：";
		String img = object.getString("productImage_300_300");
		String payurl = object.getString("payurl");
		OnekeyShare oks = setShareParam(title, "", img, payurl, shareDialogOnClickListener, true, "", "", "", "", "");
		oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
		setShareFrameBtnVisibility(oks, false, false, false, false);
	}

}
