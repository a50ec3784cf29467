/*
 * Shows one tab of the user's phone-recharge orders (unfinished when arg_position is 0, finished
 * when 1) in a bottom-pull list that loads pages of 10 through GainPhoneOrderTask and merges them
 * into one JSON array. Row buttons reach onClick, which reads the row's JSON tag, remembers its
 * position and starts a delete, cancel, recommit or pay-info task. Every task reports to `handler`
 * by message code, and the code picks the routine that applies the result. Pay info goes to
 * runPay, which hands off to Alipay, UnionPay or WeChat. Their outcomes come back through
 * pay_handler or the public runUnionPayCallBack and runWeixinPayCallBack, which post a
 * PayCallBackTask and show a PayDialog; ORDER_PAY must already hold the pay info before any of
 * these run.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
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
import com.talletia.weidian.adapter.PhoneOrderAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.CancelPhoneOrderTask;
import com.talletia.weidian.task.DeletePhoneOrderTask;
import com.talletia.weidian.task.GainPhoneOrderTask;
import com.talletia.weidian.task.GainPhonePayInfoTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.task.RecommitPhoneOrderTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"HandlerLeak", "ValidFragment", "SimpleDateFormat"})
public class MyPhoneRechargeFragment extends BaseFragment{

	public String                TAG = MyPhoneRechargeFragment.class.getName();
	// Picks the list this fragment shows: it is sent as the type parameter of every page request
	// and decides which adapter initValue creates.
	public int                   arg_position;
	private TextView             mEmptyView;
	private PullToRefreshListView mPullRefreshList;
	// Only one of these two adapters is ever created per instance, because initValue switches on
	// arg_position; the null checks elsewhere use this to find the adapter in use.
	private PhoneOrderAdapter    mUnfinishedOrderAdapter = null;
	private PhoneOrderAdapter    mFinishedOrderAdapter   = null;
	// All rows loaded so far; it stays null until the first page is parsed, and setUserVisibleHint
	// uses that null to decide whether to load.
	private JSONArray            mPhoneRechargeJsonArray = null;
	// One-based page number: a pull raises it before the request, and an empty, rejected or failed
	// page lowers it again so the same page is asked for next time.
	private int                  pageindex               = 1;
	private int                  pagesize                = 10;
	int position;//在listview中位置,因为需要动态移除
	public static boolean        needRefresh             = false;
	// ORDER_INFO holds the tag JSON of the row whose pay button was tapped; ORDER_PAY holds the
	// parsed pay-info response, which runPay, showPayResultDialog and all three pay callbacks
	// read.
	private JSONObject           ORDER_INFO              = null;
	private JSONObject           ORDER_PAY               = null;
	// Each task field is non-null while its request may still be running; the null check on
	// gainPhoneOrderTask keeps two page loads from overlapping, and stopAllTask cancels and clears
	// them all.
	private GainPhoneOrderTask         gainPhoneOrderTask         = null;
	private DeletePhoneOrderTask       deletePhoneOrderTask       = null;
	private CancelPhoneOrderTask       cancelPhoneOrderTask       = null;
	private RecommitPhoneOrderTask     recommitPhoneOrderTask     = null;
	private GainPhonePayInfoTask       gainPhonePayInfoTask       = null;
	private PayCallBackTask              payCallBackTask            = null;
	public MyPhoneRechargeFragment(int argPosition, Context context)
	{
		super();
		this.arg_position = argPosition;
		this.mContext = context;
	}
	
	// Receives the Alipay result, since runPay passes this handler to the Alipay payer through a
	// WeakReference; what=100 goes to runAliPayCallBack and any exception is only printed.
	Handler                      pay_handler      = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100: {
					runAliPayCallBack(msg);
					break;
				}
				
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
	};
	
	// Shared completion channel for all order and pay-info tasks and for LoadingDialog; whatever
	// code arrives, the finally block hides the progress dialog and ends the pull animation.
	Handler                      handler    = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 155:
				stopAllTask();
				break;
			// 错误
			case 0:
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				if (gainPhoneOrderTask != null && pageindex > 1) {
					pageindex--;
				}
				stopAllTask();
				break;
			case 2279:
				// gainPhoneOrderTask is cleared before the page is applied, so the next
				// pull can start a new request.
				gainPhoneOrderTask = null;
				onJsonProcessing(JSONObject.parseObject(msg.obj.toString()));
				break;
			
			case 2280:
				onDeleteOrderResult(msg);
				break;
			case 2281:
				onCancelOrderResult(msg);
				break;
			case 2282:
				onRecommitOrderResult(msg);
				break;
			// Pay info has arrived: stopAllTask clears gainPhonePayInfoTask so a later pay tap may
			// fetch again, and the response is kept in ORDER_PAY before runPay reads it.
			case 208:
				stopAllTask();
				ORDER_PAY = JSONObject.parseObject(msg.obj.toString());
				runPay();
				break;
			// The server's own Message field is shown as the toast text.
			case 209:
				Toast.makeText(mContext, JSONObject.parseObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			}
		} catch (Exception e) {
				// Fragment.getString needs an attached fragment, so the toast is skipped once it
				// has been removed.
				if (isAdded()) {
					UiUtils.toastMessage(mContext, getString(R.string.common_network_timeout));
				}
			} finally {
				LoadingDialog.dismissProgressDialog();
				mPullRefreshList.onRefreshComplete();
			}
		};
	};
	

	// 取消订单
	private void onCancelOrderResult(Message msg) {
		// When handleHttpResult2 accepts the reply, the list reloads from page one instead of
		// removing the row.
		if (handleHttpResult2(msg.obj, false, true))
		{

			UiUtils.toastMessage(getActivity(), getString(R.string.phoneorders_close));
			refreshCurrentList();
		}
	}
	// 删除订单
	private void onDeleteOrderResult(Message msg) {
		// A deleted order is removed locally at the position saved by onClick, with no reload;
		// stopAllTask then clears the finished delete task.
		if (handleHttpResult2(msg.obj, false, true)) {
			UiUtils.toastMessage(getActivity(), getString(R.string.phoneorders_order_cancel_ok));
			if (mUnfinishedOrderAdapter != null) {
				mUnfinishedOrderAdapter.remove(position);
			} else if (mFinishedOrderAdapter != null) {
				mFinishedOrderAdapter.remove(position);
			}
		}
		stopAllTask();
	}
	// 重新提交订单
	private void onRecommitOrderResult(Message msg) {
		if (handleHttpResult2(msg.obj, false, true))
		{

			UiUtils.toastMessage(getActivity(), getString(R.string.phoneorders_recommit_ok));
			refreshCurrentList();
		}
	}

	// Only request code 1 is handled: 570 and 539 remove the row at the "position" extra (so data
	// must carry extras), 571 and 572 reload page one, and 539 also asks the activity to refresh
	// its tab at position 1.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {

			int pos;

			switch (resultCode) {
			case 570:
				UiUtils.toastMessage(getActivity(), getString(R.string.phoneorders_order_cancel_ok));
				pos = data.getExtras().getInt("position");
				if (mUnfinishedOrderAdapter != null) {
					mUnfinishedOrderAdapter.remove(pos);
				} else if (mFinishedOrderAdapter != null) {
					mFinishedOrderAdapter.remove(pos);
				}
				break;

			case 571:
				UiUtils.toastMessage(getActivity(), getString(R.string.phoneorders_recommit_ok));
				refreshCurrentList();
				break;

			case 572:
				refreshCurrentList();
				break;

			case 539:
				pos = data.getExtras().getInt("position");
				mUnfinishedOrderAdapter.remove(pos);
				((ActMyPhoneRecharge) getActivity()).setNeedRefreshPosition(1);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// The list type is taken from whichever adapter exists, 0 for unfinished and 1 for finished.
	private void refreshCurrentList() {
		if (mUnfinishedOrderAdapter != null) {
			refreshValue(0);
		} else if (mFinishedOrderAdapter != null) {
			refreshValue(1);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.fragment_mybuy, container, false);
		TypefaceHelper.getInstance().setTypeface((ViewGroup) v, TypefaceHelper.FONT_NORMAL);
		mEmptyView = (TextView) v.findViewById(R.id.empty_view);
		mPullRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_scrollview);
		// PULL_FROM_END means only pulling past the bottom of the list loads the next page.
		mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);
		mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			   @Override
               public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The page is advanced only when no load is running, so extra pulls during a
					// load do not skip pages; runPhoneOrderTask then ignores the call.
					if (gainPhoneOrderTask == null) {
						pageindex++;
					}
					runPhoneOrderTask(arg_position);
                }
         });

		// The first tab starts loading as soon as its view exists rather than waiting for a
		// visibility hint.
		if (arg_position == 0) {
			setUserVisibleHint(true);
		} 
		return v;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Data loads only the first time the tab becomes visible, while the row array is still
		// null; later visits keep the existing rows.
		if (isVisibleToUser) {
			if (mPhoneRechargeJsonArray == null) {
				pageindex = 1;
				initValue(arg_position);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// Each button's tag is a JSON string carrying the row position and order numbers; any parse or
	// lookup error is swallowed and the tap does nothing.
	@Override
	public void onClick(View v) {
		try {
			JSONObject object  =JSONObject.parseObject(v.getTag().toString());
			position = object.getIntValue("position");
			switch (v.getId()) {
			case R.id.tv_pay:
				ORDER_INFO = object;
				onPayOrChoosePayType();
				break;
			case R.id.tv_delete:
				showDelDialog(object.getString("Business_Orderno"));
				break;
			case R.id.tv_cancel:
				showCancelDialog(object.getString("Business_Orderno"));
				break;
			case R.id.tv_recommit:
				runRecommitPhoneOrderTask(object.getString("Business_Orderno"));
				break;
			}
		} catch (Exception e) {
		}
	}

	// Sends the order's Usercharge_Orderno and Trade_Mode to the pay-info request; a request
	// already in flight makes repeat taps do nothing, and the answer comes back as message 208 or
	// 209.
	private void onPayOrChoosePayType() {
		int payType = ORDER_INFO.getIntValue("Trade_Mode");
		String orderNo = ORDER_INFO.getString("Usercharge_Orderno");
		if (gainPhonePayInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			gainPhonePayInfoTask = new GainPhonePayInfoTask(mContext, handler);
			String[] par = { orderNo, String.valueOf(payType) };
			gainPhonePayInfoTask.execute(par);
		}
	}

	// Creates the adapter for this tab, binds it to the list and requests the current page with
	// the progress dialog showing.
	private void initValue(int argPosition) {
		LoadingDialog.showProgressDialog(mContext, handler);
		switch (argPosition) {
		case 0:
			mUnfinishedOrderAdapter = new PhoneOrderAdapter(this);
			mPullRefreshList.setAdapter(mUnfinishedOrderAdapter);
			runPhoneOrderTask(argPosition); 
			break;
		case 1:
			mFinishedOrderAdapter = new PhoneOrderAdapter(this);
			mPullRefreshList.setAdapter(mFinishedOrderAdapter);
			runPhoneOrderTask(argPosition);
			break;
		}
	}

	// Parameters are strings for page, size and type, e.g. {"2","10","0"}; if a load is already
	// running only the progress dialog is hidden.
	private void runPhoneOrderTask(int type) {
		if (gainPhoneOrderTask == null) {
			gainPhoneOrderTask = new GainPhoneOrderTask(mContext, handler);
			String[] params = {String.valueOf(pageindex),String.valueOf(pagesize),String.valueOf(type)};
			gainPhoneOrderTask.execute(params);
		}else {
			LoadingDialog.dismissProgressDialog();
		}
	}

	// Accepts a page only when ResultCode is "1000" and Data is neither "null" nor six characters
	// or fewer. Page one replaces the array, later pages are appended, and an empty page rolls
	// pageindex back, e.g. an empty page 3 leaves pageindex at 2. The whole merged array is then
	// passed to the tab's adapter.
	private void onJsonProcessing(JSONObject jsonObject) {
		try {
			if (jsonObject.getString("ResultCode").equals("1000") && !jsonObject.getString("Data").equalsIgnoreCase("null") && jsonObject.getString("Data").length() > 6 ) {
				try {
					if(mPhoneRechargeJsonArray == null){
						mPhoneRechargeJsonArray = new JSONArray();
					}
					JSONArray temp = jsonObject.getJSONArray("Data");
					if(temp.size() > 0){
						if (pageindex == 1) {
							mPhoneRechargeJsonArray = temp;
						} else {
						  for(int i=0;i<temp.size();i++){  
							  mPhoneRechargeJsonArray.add(temp.getJSONObject(i));  
							}  
						}
					}else {						      
						if(pageindex > 1)
						{
							pageindex--;
						}
					}
				} catch (Exception e) {
					if(pageindex > 1)
					{
						pageindex--;
					}
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
				switch (arg_position) {
				case 0:
					mUnfinishedOrderAdapter.addJsonArray(mPhoneRechargeJsonArray);
					mUnfinishedOrderAdapter.notifyDataSetChanged();
					break;
				case 1:
					mFinishedOrderAdapter.addJsonArray(mPhoneRechargeJsonArray);
					mFinishedOrderAdapter.notifyDataSetChanged();
					break;
				}
			} else {
				if(pageindex > 1)
				{
					pageindex--;
				}
				mPullRefreshList.onRefreshComplete();
			}
		} catch (JSONException e) {
		} finally {
			// 刷新完成
			mPullRefreshList.onRefreshComplete();
		}
	}

	// Resets to page one, empties the current rows and always starts a new load, replacing any
	// task already held in gainPhoneOrderTask.
	private void refreshValue(int type) {
		pageindex = 1;
		// 先清空列表：第一页为空时不再显示已取消、已删除的订单
		if (mPhoneRechargeJsonArray != null) {
			mPhoneRechargeJsonArray.clear();
			(type == 0 ? mUnfinishedOrderAdapter : mFinishedOrderAdapter).notifyDataSetChanged();
		}
		gainPhoneOrderTask = new GainPhoneOrderTask(mContext, handler);
		String[] params = {String.valueOf(pageindex),String.valueOf(pagesize),String.valueOf(type)};
		gainPhoneOrderTask.execute(params);
	}

	// Cancels each running task with interruption and clears its field; clearing
	// gainPhoneOrderTask is what lets the next pull advance the page.
	private void stopAllTask() {
		if (gainPhoneOrderTask != null) {
			gainPhoneOrderTask.cancel(true);
			gainPhoneOrderTask = null;
		}
		if (gainPhonePayInfoTask != null) {
			gainPhonePayInfoTask.cancel(true);
			gainPhonePayInfoTask = null;
		}
		if(deletePhoneOrderTask != null){
			deletePhoneOrderTask.cancel(true);
			deletePhoneOrderTask = null;
		}
		if(cancelPhoneOrderTask != null)
		{
			cancelPhoneOrderTask.cancel(true);
			cancelPhoneOrderTask = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
		if(recommitPhoneOrderTask != null)
		{
			recommitPhoneOrderTask.cancel(true);
			recommitPhoneOrderTask = null;
		}
	}

	// Confirmation dialog: the positive button dismisses it and starts the delete, whose result
	// arrives as message 2280.
	private void showDelDialog(final String order_No) {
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
					runDeletePhoneOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}

	// Same confirmation flow for cancelling an order; its result arrives as message 2281.
	private void showCancelDialog(final String order_No) {
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.phoneorders_order_cancel));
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
					runCancelPhoneOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	// Each run method shows the progress dialog that handler's finally block later hides, and
	// stores the task so stopAllTask can cancel it.
	private void runDeletePhoneOrderTask(String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		deletePhoneOrderTask = new DeletePhoneOrderTask(mContext, handler);
		final String[] params = { order_No };
		deletePhoneOrderTask.execute(params);
	}

	private void runCancelPhoneOrderTask(String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		cancelPhoneOrderTask = new CancelPhoneOrderTask(mContext, handler);
		final String[] params = { order_No };
		cancelPhoneOrderTask.execute(params);
	}
	private void runRecommitPhoneOrderTask(String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		recommitPhoneOrderTask = new RecommitPhoneOrderTask(mContext, handler);
		final String[] params = { order_No };
		recommitPhoneOrderTask.execute(params);
	}
	
	// A Data status of "3003" skips payment and goes straight to the success dialog. Otherwise a
	// PayOrder is built with payAmount divided by 100, e.g. 1999 becomes 19.99, and the payment
	// field picks the payer. UnionPay needs a non-empty tn, else payReamrk is shown. Codes other
	// than 14, 97 or 16, and any exception, show Pay_None.
	private void runPay() {
		try {
				JSONObject value = ORDER_PAY.getJSONObject("Data");
				if(value.getString("status").equals("3003"))
				{
					showPayResultDialog("1", getString(R.string.card_pay_success));
					
				}else {
						PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"), value.getDouble("payAmount") / 100.0, value.getString("payReamrk"), "", PayType.ALIPAY, value.getString("tn"), value.getString("frontUrl"), value.getString("backUrl"), value.getString("ExtendData"),value.getString("Content"));
						int type = value.getIntValue("payment");
						// 14: 支付宝, 97: 银联, 16: 微信
						if(type==14){
							orderInfo.setPayType(PayType.ALIPAY);
							ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(),new WeakReference<Handler>(pay_handler), orderInfo,false);
						}else if(type==97){
							if(value.getString("tn")!=null && value.getString("tn").length()>0)
							{
								orderInfo.setPayType(PayType.UNIONPAY);
								ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(),null, orderInfo,false);
							}else{
								Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
							}
						}else if (type==16) {
							sendPayReq(value);
						}else {
							Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
						}
					}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
		}
	}


	// Builds the result dialog from ORDER_PAY's Data and throws if that data is missing. Status
	// "1" counts as success and anything else as failure. The amount shows as the money unit plus
	// payAmount/100, e.g. 500 gives 5.0.
	private void showPayResultDialog(String status, String info) throws Exception {
		JSONObject value = ORDER_PAY.getJSONObject("Data");
		final String payId = value.getString("payOrdeNo");
        final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvAddressContent("");
		mDialog.setTvNameContent("");
		mDialog.setTvTelContent("");
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)
				+ String.valueOf(value.getDouble("payAmount").doubleValue() / 100.0));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					mDialog.cancel();
			}
		});
		// On success the second line shows info only when it equals the card success text. The
		// other button opens ActPhoneOrderInfo for payOrdeNo, the row at the saved position is
		// removed and the activity's tab at position 1 is marked for refresh.
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			if(info!=null && info.equals(mContext.getString(R.string.card_pay_success)))
			{
				mDialog.setSecondLineContent(info);
			}else{
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setNegativeBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ActPhoneOrderInfo.class);
					intent.putExtra("orderNo", payId);
					startActivity(intent);
					mDialog.cancel();
				}
			});
			if (mUnfinishedOrderAdapter != null) {
				mUnfinishedOrderAdapter.remove(position);
			} else if (mFinishedOrderAdapter != null) {
				mFinishedOrderAdapter.remove(position);
			}
			((ActMyPhoneRecharge) getActivity()).setNeedRefreshPosition(1);
		} else {
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);

		}
        mDialog.show();
	}
	
	// Fills a PayReq from the ExtendData object's appid, partnerid, prepayid, noncestr, timestamp,
	// package and sign fields and sends it through the registered WXAPI; a missing ExtendData
	// makes the caller show Pay_None.
	private void sendPayReq(JSONObject json) throws JSONException {
		JSONObject jsonParams = json.getJSONObject("ExtendData");
		IWXAPI  api = WXAPIFactory.createWXAPI(getActivity(),"WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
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
	
	
	// arg2 equal to 9000 gives status "1", and any other value gives "2". The report has nine
	// strings: payOrdeNo, tn, payOrdeNo again, status, payAmount, payment, the local time as
	// yyyy-MM-dd HH:mm:ss, an empty string and the payer's message. The message is also the dialog
	// text.
	private void runAliPayCallBack(Message msg) {
		try {
			String status = "2";
			if(msg.arg2 == 9000)
			{
				status = "1";
			}
			
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = { value.getString("payOrdeNo"),value.getString("tn"),value.getString("payOrdeNo"),status,value.getString("payAmount"),value.getString("payment"),new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),"",msg.obj.toString() };
			payCallBackTask.execute(par);
			showPayResultDialog(status,msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Maps "success", "fail" and "cancel" case-insensitively; null gives the fail text, while any
	// other string keeps status "2" with an empty message, then reports and shows the dialog like
	// the Alipay path.
	public void runUnionPayCallBack(String data) {
		try {
			String msg ="";
			String status = "2";
			if (null == data) {
				msg = mContext.getString(R.string.Pay_Fail);
			} else {
				String str = data;
				if (str.equalsIgnoreCase("success")) {
					msg = getString(R.string.Pay_Success);
					status = "1";
				} else if (str.equalsIgnoreCase("fail")) {
					msg = getString(R.string.Pay_Fail);
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = getString(R.string.Pay_Cancel);
				}
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = { value.getString("payOrdeNo"),value.getString("tn"),value.getString("payOrdeNo"),status,value.getString("payAmount"),value.getString("payment"),new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),"",msg};
			payCallBackTask.execute(par);
			showPayResultDialog(status,msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Error code 0 is success, -1 failure and -2 cancel, and other codes keep status "2" with an
	// empty message; unlike the other callbacks, the last report field is the whole Data JSON
	// rather than the message.
	public void runWeixinPayCallBack(int errorCode) {
		try {
			Log.i("weixin", "runWeixinPayCallBack weixinErrCode = "+errorCode);
			String msg="";
			String status = "2";
			if (errorCode==0) {
				msg = "支付成功";
				status = "1";
			}else if (errorCode==-1) {
				msg = "支付失败";
			}else if (errorCode==-2) {
				msg = "支付取消";
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = { value.getString("payOrdeNo"),value.getString("tn"),value.getString("payOrdeNo"),status,value.getString("payAmount"),value.getString("payment"),new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),"",value.toString()};
			payCallBackTask.execute(par);
			showPayResultDialog(status,msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
