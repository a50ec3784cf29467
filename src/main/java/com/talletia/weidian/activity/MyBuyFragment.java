/*
 * Shows one tab of the buyer's order list: unpaid, awaiting delivery, delivered, finished or
 * refund, picked by arg_position. Each tab loads its orders one page at a time through
 * GainMyOrderTask and runs the buttons on each row. A row click passes the row's JSON tag to a
 * dialog or a task. The task's reply comes back to handler, which updates this tab's adapter, then
 * hides the spinner and cancels and clears every task. A payment fetches pay info, runPay hands it
 * to Alipay, UnionPay or WeChat, and each result path posts a PayCallBackTask and shows a result
 * dialog, all reading ORDER_PAY. A tab that changes another tab's orders registers that tab on the
 * ActMyBuy host, and that tab reloads from page 1 the next time it is shown.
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
import com.talletia.weidian.dialog.PayTypeDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.CloseOrderTask;
import com.talletia.weidian.task.ConfirmPayOrderTask;
import com.talletia.weidian.task.ConfirmReceiptTask;
import com.talletia.weidian.task.DeleteOrderByNoTask;
import com.talletia.weidian.task.ExpediteTask;
import com.talletia.weidian.task.GainMyOrderTask;
import com.talletia.weidian.task.GainPayInfoTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Each instance serves one tab. arg_position 0 to 4 selects the adapter and order type in
 * initValue, and the list type sent to the server is arg_position + 1.
 */
@SuppressLint( { "HandlerLeak", "ValidFragment", "SimpleDateFormat" })
public class MyBuyFragment extends BaseFragment
{
	public String TAG=MyBuyFragment.class.getName();
	public int arg_position;

	private TextView mEmptyView;
	// This flag is static, so every instance shares it. onCreateView clears it, and onStart
	// reloads the tab whenever it is set.
	public static boolean isNeedRefresh = false;

	private PullToRefreshListView mPullRefreshList;
	// There is one adapter field per tab, but initValue creates only the one for arg_position; the
	// others stay null in this instance.
	private OrderItemAdapter mPayAdapter=null;
	private OrderItemAdapter mDeliveryAdapter=null;
	private OrderItemAdapter mReceiptAdapter=null;
	private OrderItemAdapter mAppraiseAdapter=null;
	private OrderItemAdapter mRefundAdapter=null;
	
	// Holds every page loaded so far, in order. Null means nothing has loaded yet, and
	// needRefreshData treats that as a reason to load.
	private JSONArray mSellJsonArray=null;
	// A 1-based page number. It goes up before the next page is requested and goes back down when
	// that page comes back empty or fails.
	private int pageindex=1;
	private int pagesize=10;
	
	// Holds the tag JSON of the row whose pay button was last clicked; runPay and showPayDialog
	// read it.
	private JSONObject ORDER_INFO=null;
	// Holds the pay-info reply. runPay, every pay callback and showPayResultDialog read its Data
	// object, so it must be set before any of them runs.
	private JSONObject ORDER_PAY=null;

	// Each task field is non-null while its request runs. handler's finally block cancels and
	// nulls all of them after every message, so a null check on a field works as a
	// one-request-at-a-time guard.
	private GainMyOrderTask mMyOrderTask = null;
	private CloseOrderTask closeOrderTask = null;
	private DeleteOrderByNoTask deleteOrderByNoTask = null;
	private GainPayInfoTask gainPayInfoTask = null;
	ConfirmPayOrderTask confirmPayOrderTask = null;
	private PayCallBackTask payCallBackTask = null;
	private ExpediteTask expediteTask = null;
	private ConfirmReceiptTask confirmReceiptTask = null;
	
	// The row index from the last clicked button's tag. Cancel, delete, receipt and pay-success
	// replies all act on this row when they arrive.
	int position;
	
	/**
	 * 选择支付方式页面的请求码
	 */
	private static final int RESULT_PAY = 11;

	public MyBuyFragment(int po,Context con)
	{
		arg_position = po;
		this.mContext=con;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		int pos;
		if(1 == requestCode){
			switch (resultCode)
			{
			case 570:
				pos = data.getExtras().getInt("position");
				deleteOrderSuccess(pos);
				break;
			case 279:
				pos = data.getExtras().getInt("position");
				// Removes the row from the delivered list and registers tab 3, so the finished tab
				// reloads the next time it is shown.
				mReceiptAdapter.remove(pos);
				((ActMyBuy)getActivity()).setNeedRefreshPosition(3);
				break;
			case 539:
				pos = data.getExtras().getInt("position");
				// Removes the row from the unpaid list and registers tab 1, so the
				// awaiting-delivery tab reloads when it is shown.
				mPayAdapter.remove(pos);
				((ActMyBuy)getActivity()).setNeedRefreshPosition(1);
				break;
			case 276:
				pos = data.getExtras().getInt("position");
				cancelOrderSuccess(pos); 
				break;
			case 542:
				// Drops all loaded pages and reloads this tab from page 1.
				refreshCurrentList(1);
				break;
			default:
				break;	
		}
		}else if (RESULT_PAY == requestCode) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				// A "pay" value of 1 removes the paid row and registers tab 1, and 2 reloads this
				// list. Any other value, including the default 0 when the extra is missing,
				// changes nothing.
				int payResult = data.getIntExtra("pay", 0);
				if (1 == payResult) {
					pos = data.getExtras().getInt("position");
					mPayAdapter.remove(pos);
					((ActMyBuy) getActivity()).setNeedRefreshPosition(1);
				} else if (2 == payResult) {
					refreshCurrentList(0);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 取消订单成功，更新tab
	 * @param pos
	 */
	private void cancelOrderSuccess(final int pos) {
		// Updates the row in place instead of removing it: it stays in the unpaid list with status
		// 4 and the closed-trade name, so pos must be an index in mPayAdapter.
		JSONObject order_item=(JSONObject) mPayAdapter.getItem(pos);
		order_item.remove("orderStatusName");
		order_item.put("orderStatusName", "交易关闭");
		order_item.remove("status");
		order_item.put("status", 4);
		mPayAdapter.notifyDataSetChanged();
		UiUtils.toastMessage(getActivity(), "取消订单成功");
		
	}

	/**
	 * 删除订单
	 * @param pos
	 */
	private void deleteOrderSuccess(final int pos) {
		mPayAdapter.remove(pos);
		UiUtils.toastMessage(getActivity(), "删除订单成功");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v=inflater.inflate(R.layout.fragment_mybuy, container,false);		
		mEmptyView = (TextView) v.findViewById(R.id.empty_view);
		mPullRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_scrollview);
		// With PULL_FROM_END only a pull past the bottom fires onRefresh, which loads the next
		// page; this view has no pull-down reload.
		mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);
		mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				//上拉加载下一页
				if (mMyOrderTask == null) {
					pageindex++;
				}
				runSellDataTask(arg_position);
			}
		});
		
		// The first tab loads itself when its view is created; the other tabs wait for a
		// setUserVisibleHint(true) call.
		if(arg_position == 0){
			// 只在位置为0时手动进行刷新
			setUserVisibleHint(true);
		}
		
		// Cleared here so that the onStart that follows does not reload a view that has just been
		// built.
		isNeedRefresh = false;
		return v;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		// Reloads only while visible, and only when nothing has loaded yet or the host has
		// registered this tab; otherwise the current list stays.
		if(needRefreshData(isVisibleToUser)){
			refreshCurrentList(arg_position);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Nothing here clears the shared flag (only onCreateView does), so every start reloads for
		// as long as it stays set.
		if (isNeedRefresh) {
			refreshCurrentList(arg_position);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Clears the loaded pages and starts again at page 1. initValue sets up a new adapter, so the
	// old rows go with the old adapter.
	private void refreshCurrentList(int position){
		mSellJsonArray = null;
		pageindex = 1;
		initValue(arg_position);
	}
	
	private boolean needRefreshData(boolean isVisibleToUser){
		// This check runs before the visibility test, so a registration for this tab is used up
		// and reset to -1 even on a call with isVisibleToUser false.
		boolean refreshTag = checkNeedRefreshAndInitTag();
		return isVisibleToUser && (mSellJsonArray == null || refreshTag);
	}
	
	/**
	 * 检查需要刷新值并且修改刷新标志位
	 * 需获取的是当前tab需要刷新
	 */
	private boolean checkNeedRefreshAndInitTag(){
		//是否需要刷新判断需取得当前的注册，再判断是否需要刷新，如果刷新需将注册重置为-1
		boolean isNeedRefresh = ((ActMyBuy)getActivity()).getNeedRefreshPosition() == arg_position;
		// Resetting the host's value to -1 means one registration triggers at most one reload.
		if(isNeedRefresh){
			((ActMyBuy) getActivity()).setNeedRefreshPosition(-1);
		}
		return isNeedRefresh;
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		try
		{
			// The tag is JSON text carrying "position" and the order fields. A missing tag, or an
			// exception in any branch, is caught and ignored, so the click does nothing.
			JSONObject object=JSONObject.parseObject(v.getTag().toString());
			position = object.getIntValue("position");
			switch (v.getId())
			{
			case R.id.tv_pay:
				ORDER_INFO=object;
				onPayOrChoosePayType();
				break;
			case R.id.tv_close:
				showCancelDialog(object.getString("orderNo"));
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
			case R.id.tv_drawback:
				onDrawBack(object);
				break;
			default:
				break;
			}
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * 退货退款
	 * @param jo
	 */
	private void onDrawBack(JSONObject jo){
		// Starts the screen with startActivity rather than for a result, so nothing from it comes
		// back through onActivityResult.
		Intent intent = new Intent(mContext, OrderDrawBackActivity.class);
		if (jo != null) {
			intent.putExtra("data", jo.toString());
		}
		mContext.startActivity(intent);
	}

	/**
	 * 点击支付，根据现阶段的业务将自动调起对应的支付方式
	 */
	private void onPayOrChoosePayType() {
		// A paymentid of 0 opens ConfirmPayActivity with the amount in hundredths, so an
		// order_amount of 12.5 is sent as 1250.0. Any other id fetches pay info for that method.
		// The gainPayInfoTask null check ignores repeated taps while a fetch runs.
		int payType = ORDER_INFO.getIntValue("paymentid");
		String orderNo = ORDER_INFO.getString("orderNo");
		Double order_amount = ORDER_INFO.getDouble("order_amount") * 100;
		if (0 == payType) {
			gotoChoosePayTypeActivity(orderNo, order_amount);
		} else if (null == gainPayInfoTask) {
			LoadingDialog.showProgressDialog(mContext, handler);
			gainPayInfoTask = new GainPayInfoTask(mContext, handler);// 获取payOrdeNo
			String[] par = { orderNo, String.valueOf(payType) };
			gainPayInfoTask.execute(par);
		}
	}

	/**
	 * 跳转到确认支付页面选择支付方式
	 * 
	 * @param orderNo
	 * @param order_amount
	 */
	private void gotoChoosePayTypeActivity(String orderNo, Double order_amount) {
		Intent intent = new Intent(getActivity(), ConfirmPayActivity.class);
		intent.putExtra("order_no", orderNo);
		intent.putExtra("order_amount", order_amount);
		// Started from the fragment so the result arrives in this class's onActivityResult under
		// RESULT_PAY.
		startActivityForResult(intent, RESULT_PAY);
	}
	
	
	private void initValue(int argPosition) {
			// The spinner is hidden later by handler's finally block, or at once by
			// runSellDataTask if a load is already running.
			LoadingDialog.showProgressDialog(mContext, handler);

			switch (argPosition)
			{
			case 0:
				mPayAdapter=new OrderItemAdapter(this,Contents.OrderType.BUY_NOT_PAY);
				mPullRefreshList.setAdapter(mPayAdapter);
				runSellDataTask(argPosition);
				break;
			case 1:
				mDeliveryAdapter=new OrderItemAdapter(this,Contents.OrderType.BUY_WAIT_DELIVER);
				mPullRefreshList.setAdapter(mDeliveryAdapter);
				runSellDataTask(argPosition);
				break;
			case 2:
				mReceiptAdapter=new OrderItemAdapter(this,Contents.OrderType.BUY_ALREADY_DELIVER);
				mPullRefreshList.setAdapter(mReceiptAdapter);
				runSellDataTask(argPosition);
				break;
			case 3:
				mAppraiseAdapter=new OrderItemAdapter(this,Contents.OrderType.BUY_ALREADY_FINISHED);
				mPullRefreshList.setAdapter(mAppraiseAdapter);
				runSellDataTask(argPosition);
				break;
			case 4:
				mRefundAdapter=new OrderItemAdapter(this,Contents.OrderType.BUY_REFUND);
				mPullRefreshList.setAdapter(mRefundAdapter);
				runSellDataTask(argPosition);
				break;
			default:
				break;
			}
		
		
	}

	private void runSellDataTask(int type)
	{
		if (mMyOrderTask == null)
		{
			mMyOrderTask = new GainMyOrderTask(mContext, handler);
			// The parameters are page, page size and list type, where the type is the tab plus
			// one. Tab 0 on its first page sends "1", "10", "1"; tab 4 sends type "5".
			String[] params = { String.valueOf(pageindex), String.valueOf(pagesize), String.valueOf(type + 1) };
			mMyOrderTask.execute(params);
		} else
			LoadingDialog.dismissProgressDialog();
	}
	
	
	private void onJsonProcessing(JSONObject jsonObject)
	{
		try
		{
			// Any ResultCode other than "1000" only rolls the page back; the list stays as it is.
			if (jsonObject.getString("ResultCode").equals("1000"))
			{
				// A Data string of "null", or one of six characters or fewer, counts as no rows.
				// The method returns before touching the adapter, and the finally block still ends
				// the pull indicator.
				if(jsonObject.getString("Data").equalsIgnoreCase("null") || jsonObject.getString("Data").length() <= 6)
				{
					if(pageindex>1)
						pageindex=pageindex-1;
					return;
				}
				
				try {
					if (mSellJsonArray == null){
						mSellJsonArray = new JSONArray();
					}
					// Appends each row of the new page, so the array holds page 1 through
					// pageindex in order.
					JSONArray temp=jsonObject.getJSONArray("Data");
					if (temp.size() > 0){
						for (int i = 0; i < temp.size(); i++)
						{
							mSellJsonArray.add(temp.getJSONObject(i));
						}	
					}else{
						// 没有取到数据，回退pageindex
						if(pageindex>1){
							pageindex=pageindex-1;
						}
					}
					}catch (Exception e) {
						// On a parse failure the page is rolled back and a toast is shown, but the
						// code still goes on to hand mSellJsonArray to the adapter.
						if(pageindex>1)
							pageindex=pageindex-1;
						e.printStackTrace();
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					}
					// The whole accumulated array is passed to this tab's adapter, not only the
					// new page.
					switch (arg_position)
					{
					case 0:
						mPayAdapter.addJsonArray(mSellJsonArray);
						mPayAdapter.notifyDataSetChanged();
						break;
					case 1:
						mDeliveryAdapter.addJsonArray(mSellJsonArray);
						mDeliveryAdapter.notifyDataSetChanged();
						break;
					case 2:
						mReceiptAdapter.addJsonArray(mSellJsonArray);
						mReceiptAdapter.notifyDataSetChanged();
						break;
					case 3:
						mAppraiseAdapter.addJsonArray(mSellJsonArray);
						mAppraiseAdapter.notifyDataSetChanged();
						break;
					case 4:
						mRefundAdapter.addJsonArray(mSellJsonArray);
						mRefundAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
			}
			else
			{		
				if(pageindex>1)
					pageindex=pageindex-1;
			}
			
			
		} catch (JSONException e){

			
		}finally{
			// Ends the pull-to-refresh indicator on every path, including the early return and a
			// caught JSONException.
			mPullRefreshList.onRefreshComplete();
		}
	}	

	
	// Receives the replies of every task started here, chosen by msg.what; where a branch reads
	// msg.obj, it holds JSON text.
	Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			try
			{
				switch (msg.what)
				{					
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 258:
					onJsonProcessing(JSONObject.parseObject(msg.obj.toString()));
					break;
				case 259:
					UiUtils.toastMessage(mContext,getString(R.string.get_sell));
					break;
				case 539:
					// The reply is stored and paid only when handleHttpResult2 accepts it. The 208
					// branch below stores and pays without that check.
					if (handleHttpResult2(msg.obj, true, true)) {
						ORDER_PAY = JSONObject.parseObject(msg.obj.toString());
						runPay();
					}
					break;
				case 208:
					stopAllTask();
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					ORDER_PAY = json;
					runPay();
					break;
				case 209:
					Toast.makeText(mContext, JSONObject.parseObject(msg.obj.toString()).getString("Message"),Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 276:
					// Acts on the position field from the last click, not on anything in the
					// reply.
					cancelOrderSuccess(position);
					break;
				case 304:
					Toast.makeText(mContext, JSONObject.parseObject(msg.obj.toString()).getString("Message"),Toast.LENGTH_SHORT).show();
					break;
				case 570:
					deleteOrderSuccess(position);
					break;
				case 279:
					Toast.makeText(mContext, JSONObject.parseObject(msg.obj.toString()).getString("Message"),Toast.LENGTH_SHORT).show();
					mReceiptAdapter.remove(position);
					((ActMyBuy) getActivity()).setNeedRefreshPosition(3);
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e)
			{
				// A failure in any branch shows the timeout toast only while the fragment is
				// added, since getString needs the fragment attached.
				if(isAdded())
					UiUtils.toastMessage(mContext,getString(R.string.common_network_timeout));	
			}
			finally
			{
				// Runs for every message: it hides the spinner, ends the pull indicator and
				// cancels and clears all tasks. So the in-flight guards reset after any reply,
				// even one from an unrelated task.
				LoadingDialog.dismissProgressDialog();
				mPullRefreshList.onRefreshComplete();
				stopAllTask();
			}
		}
	};
	
	private void stopAllTask()
	{
		if (mMyOrderTask != null)
		{
			mMyOrderTask.cancel(true);
			mMyOrderTask = null;
		}
		if(confirmPayOrderTask != null){
			confirmPayOrderTask.cancel(true);
			confirmPayOrderTask = null;
		}
		if (gainPayInfoTask!=null) {
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
		if(closeOrderTask != null){
			closeOrderTask.cancel(true);
			closeOrderTask = null;
		}
		if(deleteOrderByNoTask != null){
			deleteOrderByNoTask.cancel(true);
			deleteOrderByNoTask = null;
		}
		if(payCallBackTask != null){
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}if(expediteTask != null){
			expediteTask.cancel(true);
			expediteTask = null;
		}if(confirmReceiptTask != null){
			confirmReceiptTask.cancel(true);
			confirmReceiptTask = null;
		}
		
	}
	
	/**
	 * 取消订单弹出框
	 * @param order_No
	 */
	private void showCancelDialog(final String order_No)
	{
		final CommonTipDialog mDialog=new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.Order_cancel_dialog_mes));
		mDialog.setNegativeBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mDialog!=null)
				{
					mDialog.dismiss();
					// The close-order reply comes back to handler, which marks the row at position
					// as closed.
					runCloseOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	
	/**
	 * 取消订单
	 * @param order_No
	 */
	private void runCloseOrderTask(String order_No){
		// This method has no in-flight check; each confirmation starts a new close request.
		LoadingDialog.showProgressDialog(mContext, handler);
		closeOrderTask=new CloseOrderTask(mContext,handler);
		String[] params = {order_No};
		closeOrderTask.execute(params);
	}
	
	/**
	 * 删除订单弹出框
	 * @param order_No
	 */
	private void showDeleteDialog(final String order_No)
	{
		final CommonTipDialog mDialog=new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));
		mDialog.setNegativeBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mDialog!=null)
				{
					mDialog.dismiss();
					runDeleteOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	
	/**
	 * 删除订单
	 * @param order_No
	 */
	private void runDeleteOrderTask(String order_No){
		LoadingDialog.showProgressDialog(mContext, handler);
		deleteOrderByNoTask=new DeleteOrderByNoTask(mContext,handler);
		String[] params = {order_No};
		deleteOrderByNoTask.execute(params);
	}
	
	// Public. It reads ORDER_INFO, so a pay click must have set it first; otherwise the exception
	// is printed and no dialog appears.
	public void showPayDialog()
	{
		try
		{
			final PayTypeDialog mDialog=new PayTypeDialog(mContext);
			final String Order_No=ORDER_INFO.getString("orderNo");
			System.out.println("ORDER_INFO="+ORDER_INFO);
			mDialog.setPositiveBtnListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A payment of 0 means no method was picked, so no request is sent; the dialog
					// closes either way.
					if(mDialog.payment!=0){
						if (gainPayInfoTask==null) {
							LoadingDialog.showProgressDialog(mContext, handler);
							gainPayInfoTask = new GainPayInfoTask(mContext, handler);
							String[] par = { Order_No, String.valueOf(mDialog.payment) };
							gainPayInfoTask.execute(par);
						}	
					}
					mDialog.cancel();
				}
			});
			mDialog.setNegativeBtnListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialog.cancel();
				}
			});
			mDialog.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void runPay(){
		try {
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			// A status of "3003" skips the payment libraries and goes straight to the success
			// dialog with the card text, which also removes the row.
			if(value.getString("status").equals("3003")){
				showPayResultDialog("1", getString(R.string.card_pay_success));
			}else{
				// payAmount arrives in hundredths and is divided by 100, so 1250 becomes 12.5. The
				// pay type starts as ALIPAY and each branch below sets it again.
				PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"),
					 value.getDouble("payAmount") / 100, value.getString("payReamrk"), "",PayType.ALIPAY,
					 value.getString("tn"),value.getString("frontUrl"),value.getString("backUrl"),
					 value.getString("ExtendData"), value.getString("Content"));
			
				// Payment 14 pays through Alipay, with a weak reference to pay_handler for the
				// result. Payment 97 pays through UnionPay only when tn is non-empty and passes no
				// handler. Payment 16 sends a WeChat request. Any other value shows a toast.
				int type=value.getIntValue("payment");
				if(type==14){
					orderInfo.setPayType(PayType.ALIPAY);
					ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(), new WeakReference<Handler>(pay_handler), orderInfo, false);
				}else if(type==97){
					if(value.getString("tn") != null && value.getString("tn").length() > 0){
						orderInfo.setPayType(PayType.UNIONPAY);
						String tn=value.getString("tn");
						orderInfo.setTn(tn);
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, orderInfo, false);
					}else{
						Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
					}
				}else if(type == 16){
	        		sendPayReq(value);
				}else{
						Toast.makeText(mContext, getString(R.string.Pay_None),Toast.LENGTH_SHORT).show();
		
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None),Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendPayReq(JSONObject json) throws JSONException{
		// The WeChat request fields are copied from the ExtendData object under the keys shown.
		JSONObject jsonParams=json.getJSONObject("ExtendData");
		IWXAPI api;
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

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
	
	private void runAliPayCallBack(Message msg){
		try {
			String status = "2";
			// An arg2 of 9000 gives status "1"; any other value gives "2".
			if (msg.arg2 == 9000) {
				status = "1";
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// Nine parameters, in order: payOrdeNo, tn, payOrdeNo again, status, payAmount,
			// payment, the local time as yyyy-MM-dd HH:mm:ss, an empty string, and the SDK's
			// result text. The UnionPay and WeChat callbacks use the same order and change only
			// the last item.
			String[] par = { value.getString("payOrdeNo"), value.getString("tn"),
					value.getString("payOrdeNo"), status,value.getString("payAmount"),
					value.getString("payment") ,new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss")
							.format(new Date()).toString(), "",msg.obj.toString()};
			payCallBackTask.execute(par);
			// The result dialog opens at once; it does not wait for the callback task to finish.
			showPayResultDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Public. A null result means failure. "success", "fail" and "cancel" are matched ignoring
	// case, and any other string keeps an empty message with status "2".
	public void runUnionPayCallBack(String data){
		try {
			String msg = "";
			String status = "2";
			if(data == null){
				msg = mContext.getString(R.string.Pay_Fail);
			}else{
				if(data.equalsIgnoreCase("success")){
					msg = getString(R.string.Pay_Success);
					status = "1";
				}else if(data.equalsIgnoreCase("fail")){
					msg = getString(R.string.Pay_Fail);
				}else if(data.equalsIgnoreCase("cancel")){
					msg = getString(R.string.Pay_Cancel);
				}
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"),
					value.getString("payOrdeNo"), status,value.getString("payAmount"),
					value.getString("payment") ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()).toString(), "",msg};
			payCallBackTask.execute(par);
			showPayResultDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runWeixinPayCallBack(int errorCode){
		try {
			Log.i("weixin", "runWeixinPayCallBack weixinErrCode = " + errorCode);
			String msg = "";
			String status = "2";
			// A code of 0 means success, -1 failure and -2 cancel; any other code gives status "2"
			// with an empty message.
			if(0 == errorCode){
				msg = "支付成功";
				status = "1";
			}else if(-1 == errorCode){
				msg = "支付失败";
			}else if(-2 == errorCode){
				msg = "支付取消";
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = {value.getString("payOrdeNo"), value.getString("tn"),
					value.getString("payOrdeNo"), status,value.getString("payAmount"),
					value.getString("payment") ,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()).toString(), "",value.toString()};
			payCallBackTask.execute(par);
			showPayResultDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showPayResultDialog(String status,String info) throws Exception{
		JSONObject value = ORDER_PAY.getJSONObject("Data");
		
		final String payId = value.getString("payOrdeNo");// 订单号
		
		final PayDialog mDialog=new PayDialog(mContext);
		// The dialog cannot be cancelled by back or an outside tap, so only its buttons close it.
		mDialog.setCancelable(false);
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)
				+String.valueOf(value.getDouble("payAmount") / 100));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		mDialog.setPositiveBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.cancel();
			}
		});

		// On status "1" the dialog has two buttons, and the second opens the order detail as
		// awaiting delivery. The row at position leaves the unpaid list, and tab 1 is registered
		// for reload.
		if(status.equals("1")){
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			// 支付成功不排除刷卡支付时（需传输info）
			if (info != null && info.equals(mContext.getString(R.string.card_pay_success))) {
				mDialog.setSecondLineContent(info);
			}else{
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(2);
			mDialog.setNegativeBtnListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ActOrderInfo2.class);
					intent.putExtra("orderNo", payId);
					intent.putExtra("status", Contents.OrderType.BUY_WAIT_DELIVER.ordinal());
					startActivity(intent);
					mDialog.cancel();
				}
			});
			mPayAdapter.remove(position);
			((ActMyBuy) getActivity()).setNeedRefreshPosition(1);
		}else{
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			// On failure info becomes the second line, and for an unmatched UnionPay or WeChat
			// result it is an empty string.
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
			
		}
		mDialog.show();
	}
	
// Gets the Alipay result; only what 100 is handled, and every other message is ignored.
Handler pay_handler = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			try
			{
				switch (msg.what)
				{
				case 100:

					runAliPayCallBack(msg);
					break;

				default:
					break;

				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private void showDeliveryDialog(final String order_No){
		final DeliveryTipDialog mDialog=new DeliveryTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.delivery_tips));
		// A new random label for the positive button is picked each time the dialog is built.
		mDialog.setPositiveBtnStr(getRandomTips());
		mDialog.setNegativeBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mDialog!=null)
				{
					mDialog.dismiss();
					runDeliveryTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	
	private String getRandomTips(){
		// nextInt(4) gives 0 to 3, and each value has its own case; the default only keeps tips
		// assigned so the code compiles.
		int r = new Random().nextInt(4);
		String tips;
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
	
	private void runDeliveryTask(String order_No){
		LoadingDialog.showProgressDialog(mContext, handler);
		expediteTask = new ExpediteTask(mContext, handler);
		String[] params = {order_No};
		expediteTask.execute(params);
	}
	
	/**
	 * 查看物流，跳转到网页查看
	 * @param jo
	 * @throws Exception
	 */
	private void onTransport(JSONObject jo) throws Exception{
		Intent webIntent = new Intent();
		webIntent.setClass(mContext, WebActivity.class);
		webIntent.putExtra("title", "物流查询");
		// Opens the row's orderStatusUrl in WebActivity.
		webIntent.putExtra("url", jo.getString("orderStatusUrl"));
		startActivity(webIntent);
	}
	
	/**
	 * 显示确认收货弹出框
	 * @param order_No
	 */
	private void showSureDeliveryDialog(final String order_No){
		final CommonTipDialog mDialog=new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.confirm_receipt_tips));
		mDialog.setNegativeBtnStr(getString(R.string.waitting_for_receipt));
		mDialog.setPositiveBtnStr(getString(R.string.confirm_receipt));
		mDialog.setNegativeBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mDialog!=null)
				{
					mDialog.dismiss();
					runSureDeliveryTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	
	/**
	 * 确认收货
	 * @param order_No
	 */
	private void runSureDeliveryTask(String order_No){
		// Ignores repeated confirmations while a receipt request is still running.
		if (confirmReceiptTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			String[] params = { order_No };// 订单号
			confirmReceiptTask = new ConfirmReceiptTask(mContext, handler);
			confirmReceiptTask.execute(params);
		}
	}

	
}
