/*
 * Runs a confirm-order screen: the "data" intent extra is parsed as a JSON array of cart entries,
 * type "1" entries become list rows and type "3" entries are grouped under their "parentid" as
 * attached promotion items, and both feed the CommitMessage that is later serialized by hand into
 * the order request. The confirm button checks address and payment, may show a verification
 * dialog, and then starts CommitOrderV4Task, whose reply comes back through mHandler. A success
 * reply is kept in ORDER and handed to runPay. runPay either shows the card-payment result dialog
 * or starts Alipay or UnionPay. Their results arrive through pay_handler or onActivityResult, are
 * reported with PayCallBackTask and shown in a PayDialog. While ORDER is non-null the list rows
 * are rebound with their inputs disabled.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.dialog.VerifyCodeDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.CommitOrderV4Task;
import com.talletia.weidian.task.GainPayInfoTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.VpAux;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row holders, CommitMessage and ORDER live on the activity rather than in the adapter, so
 * click listeners, onActivityResult and the JSON builders all read and write the same state.
 */
public class VisitConfirmOrderActivity extends BaseActivity {
	private PullToRefreshListView ll_pullview = null;
	private LinearLayout viewTop = null;
	private LinearLayout llBack = null;
	private ImageView ivTopBack = null;
	private TextView tvTopTitle = null;

	private ConfirmListAdapter adapter = null;
	private ListView actualListView = null;
	private JSONArray addressListJsonArray = new JSONArray();

	/**
	 * Holds every entry parsed from the "data" extra, both main goods and promotion entries; the
	 * gift lookups in the adapter scan this full array rather than the split lists.
	 */
	private JSONArray cartListjJsonArray = new JSONArray();
	//独立商品json，与促销商品匹配购买需求
	private JSONArray mainListjJsonArray = new JSONArray();
	
	/**
	 * Non-null while a commit request is in flight; runCommitOrderTask only starts a new one when
	 * this is null, and stopAllTask clears it again.
	 */
	private CommitOrderV4Task commitOrderV3Task = null;
	private GainPayInfoTask gainPayInfoTask = null;
	private PayCallBackTask payCallBackTask = null;
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private Intent mIntent = null;
	
	private LinearLayout viewBottom = null;
	private Button btn_pay_bill = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	private TextView tv_total = null;
	private TextView tv_free_shipping = null;
	/**
	 * Static, so it is shared by every instance of this screen; getTotalPrice adds to it and
	 * onResume sets it back to zero.
	 */
	private static float totalPrice = 0;
	/**
	 * Address shown in the receiver row and passed to the address screen; it is replaced from the
	 * JSON each address screen returns.
	 */
	private JSONObject defaultAddress = new JSONObject();
	/**
	 * Gate for the confirm button; in this class it only becomes true when the add-address screen
	 * returns a parsable address.
	 */
	private Boolean haveDefaultAddress = false;
	private Boolean haveAddress = false;// 是否有地址
	
	private CommitMessage commitMessage = new CommitMessage(); // 保存提交订单的信息
	
	/**
	 * Each of these points at the holder of the row bound most recently, so code outside the
	 * adapter reads the row currently on screen; each stays null until its row is first bound.
	 */
	private ReceiverInfoView  rcvInfoView = null;
	private PaymentModeView payModeView = null;
	private ReceiptOrderView rcpOrderView = null;
	private MessageView msgView= null;
	private CardView cardView = null;
	
	/**
	 * Cancels and nulls all three tasks, so the next runCommitOrderTask call can start a fresh
	 * request instead of being blocked by a stale reference.
	 */
	private void stopAllTask(){
		if (commitOrderV3Task != null) {
			commitOrderV3Task.cancel(true);
			commitOrderV3Task = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
		if (gainPayInfoTask != null) {
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
	}

	/**
	 * Filled by getPayUserNameAndTel from stored preferences just before an order is built, and
	 * sent as payContactName and payContactTel.
	 */
	private String pay_username = null;
	private String pay_usertel = null;
	
	/**
	 * Reply of a successful commit. Once set, the screen is in its pay phase: runCommitOrderTask
	 * asks for pay info instead of re-submitting, and the rows disable their inputs.
	 */
	private JSONObject ORDER = null;
	/**
	 * Mirrors the common-receipt checkbox; getDataFromView only sends the invoice text while this
	 * is true.
	 */
	private boolean isCommonReceiptCheck = false;
	/**
	 * Read from the "isBuy" extra, defaulting to true; it decides whether promotion entries are
	 * matched to a main good by its goodsid or by its cart "id".
	 */
	private boolean isBuyNow = false;

	/**
	 * Receives messages from the tasks, the loading dialog and the verification dialog on the main
	 * thread. msg.obj is parsed as JSON before the switch, so a non-JSON object sends every case,
	 * even those that ignore it, straight to the catch.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0: // 网络超时
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// Codes 188 and 189 only close the loading dialog and change no other state.
				case 188:
					LoadingDialog.dismissProgressDialog();
					break;
				case 189:
					LoadingDialog.dismissProgressDialog();
					break;
				case 208: // 订单返回成功，开始支付
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					// ORDER must be stored before runPay, which reads its "Data" object;
					// stopAllTask first frees the task slots so a later retry can start
					// GainPayInfoTask.
					ORDER = jsonObject;
					runPay();
					break;
				case 209: // 订单返回失败
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 220: // 验证码通过，提交订单
					// Sent once the verification dialog accepts its code, so the submit continues
					// exactly as if no verification had been needed.
					runCommitOrderTask();
					break;
				}
			} catch (Exception e) {
				// Any parse or lookup failure, including a 209 reply without "Message", ends up
				// here. The loading dialog is dismissed and the tasks are stopped.
				LoadingDialog.dismissProgressDialog();
				stopAllTask();
			}
		}
	};

	/**
	 * Click handler for the confirm button and the back arrow.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pay_bill:
				// Checks run in a fixed order: address, then payment, then optional verification;
				// each failing check toasts and stops the click.
				if (!haveDefaultAddress) {
					Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_noaddress_warning), Toast.LENGTH_SHORT).show();
					break;
				}
				if (!isPaymentSelected()) {
					Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning), Toast.LENGTH_SHORT).show();
					break;
				}
				// The extra is read on each click. The dialog gets mHandler and resumes the submit
				// by posting 220, so the commit task is not started here in that case.
				if (getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
					VerifyCodeDialog mDialog = new VerifyCodeDialog(mContext, mHandler);
					mDialog.setCancelable(false);
					mDialog.show();
					break;
				}
				runCommitOrderTask();
				break;
			case R.id.img_top_back_back:
				onBackPressed();
				break;
			}
		}
	};

	// 支付方式：支付宝14，微信16，银联97
	private Boolean isPaymentSelected() {
		// payment starts at zero, so this is false until one of the payment checkboxes is clicked;
		// 16, 14 and 97 are the only codes those checkboxes set.
		return commitMessage.payment == 14 || commitMessage.payment == 16 || commitMessage.payment == 97;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initBottom because it parses the cart and accumulates
		// totalPrice, which initBottom formats into the bottom bar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		mContext = this;
		mIntent = getIntent();
		initView();
		initBottom();
		initValue();
	}

	/**
	 * Binds the title bar, parses the cart extra into the JSON lists and CommitMessage, and
	 * attaches the adapter to the pull-to-refresh list with pulling disabled.
	 */
	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		ivTopBack = (ImageView) findViewById(R.id.img_top_back_back);
		ivTopBack.setOnClickListener(mListener);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.ConfirmOrderActivity_top_title));
		
		// Any parse failure is swallowed here, leaving the lists as far as they got; with no main
		// goods the list still shows its five fixed rows. A NumberFormatException thrown inside
		// getPayJson also ends up in this catch.
		try {
			String jsonString = mIntent.getStringExtra("data");
			isBuyNow = mIntent.getBooleanExtra("isBuy", true);
			Log.i("confirm", "=========jsonarray=========");
			Log.i("confirm", jsonString);
			cartListjJsonArray = new JSONArray(jsonString);
			getTotalPrice();
			getMainGoodList();
		} catch (Exception e) {
		}
		adapter = new ConfirmListAdapter();
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds currentPrice × goodsnum for every type "1" and type "3" entry to the static total.
	 * Example: entries 12.5 × 2 and 3 × 1 add 28.0. A failure on one entry ends the loop and keeps
	 * the partial sum.
	 */
	private void getTotalPrice() {
		try {
			String unitPriceString = "0";
			String amountString = "0";
			int i;
			JSONObject jsonObject;
			for (i = 0; i < cartListjJsonArray.length(); i++) {
				jsonObject = cartListjJsonArray.getJSONObject(i);
				//如果芳心类型为普通商品或者促销关联商品，则统计
				if (jsonObject.getString("type").equals("1")||jsonObject.getString("type").equals("3")) {
					unitPriceString = jsonObject.getString("currentPrice");
					amountString = jsonObject.getString("goodsnum");
					// goodsnum goes through Integer.parseInt, so a value such as "2.0" throws and
					// ends the summing at that entry.
					totalPrice += Float.parseFloat(unitPriceString) * Integer.parseInt(amountString);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Maps a parentid to the promotion entries attached to it, in cart order; getPayJson looks
	 * these lists up with the key of each main good.
	 */
	private HashMap<String,JSONArray> saleShoppingHm=new HashMap<String,JSONArray>(); 
	/**
	 * Splits the cart into main goods (type "1", shown as rows) and promotion entries (type "3",
	 * grouped by parentid). Entries of any other type are dropped. getPayJson then runs even if
	 * the split stopped early.
	 */
	private void getMainGoodList() {
		try {
			JSONObject jsonObject;
			for (int i = 0; i < cartListjJsonArray.length(); i++) {
				jsonObject = cartListjJsonArray.getJSONObject(i);
				//独立商品加入到主购物车
				if (jsonObject.getString("type").equals("1")) {
					mainListjJsonArray.put(jsonObject);
				}
				//促销商品加入到迷你hashamp中
				else if(jsonObject.getString("type").equals("3")){
					if(saleShoppingHm.containsKey(jsonObject.getString("parentid"))){
						JSONArray saleJsonArray =  saleShoppingHm.get(jsonObject.getString("parentid"));
						// Putting at index length() appends to the end of the array.
						saleJsonArray.put(saleJsonArray.length(),jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
					}
					
					else{
						JSONArray saleJsonArray = new JSONArray();
						saleJsonArray.put(saleJsonArray.length(),jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
					}
				}
			}
		} catch (Exception e) {
		}
		getPayJson();
	}
	
	/**
	 * Builds one GoodMessage per main good under key "i", then one per attached promotion entry
	 * under "i" + "sale" + "j". Example: main good 0 with two promotions gives keys "0", "0sale0"
	 * and "0sale1". A JSONException on a main entry ends the loop, so later main goods get no
	 * GoodMessage.
	 */
	private void getPayJson() {
		try {
			JSONObject jsonObject;
			for (int i = 0; i < mainListjJsonArray.length(); i++) {
				GoodMessage goodMessage = new GoodMessage();
				jsonObject = mainListjJsonArray.getJSONObject(i);
				String productId = jsonObject.getString("goodsid");
				goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));
				goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));
				goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));
				// optInt yields 0 when a main good has no storeid, whereas promotion entries use
				// parseInt on getString, which throws instead.
				goodMessage.storeId = jsonObject.optInt("storeid");
				goodMessage.unitPrice = jsonObject.getString("currentPrice");
				// String keys keep main goods and promotion items apart in one HashMap; the map
				// keeps no order, so the product array is not in cart order.
				commitMessage.goodArray.put("" + i, goodMessage);
				String id = "";
				String kid = null;
				// 立即购买时以商品ID匹配促销商品，否则以购物车ID匹配
				if (isBuyNow) {
					kid = productId;
				} else {
					id = jsonObject.getString("id");
					kid = id;
				}
				// 主规格存在相应的促销商品
				if(saleShoppingHm.containsKey(kid)){
					JSONArray jsoncartArray = saleShoppingHm.get(kid);
					try {
						for (int j = 0; j < jsoncartArray.length(); j++) {
							if (jsoncartArray.getJSONObject(j).getString("parentid").equals(kid)) {
								GoodMessage saleGoodMessage = new GoodMessage();
								saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(j).getString("goodsid"));
								saleGoodMessage.quantum = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("goodsnum"));
								saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("skuid"));
								saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("storeid"));
								saleGoodMessage.unitPrice = jsoncartArray.getJSONObject(j).getString("currentPrice");
								commitMessage.goodArray.put(i+"sale"+j, saleGoodMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the bottom bar, hides the select-all checkbox, turns the pay button into a confirm
	 * button and shows the total worked out by initView.
	 */
	private void initBottom() {
		viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		tv_total = (TextView) findViewById(R.id.tv_total);
		// The pattern has no digit before the point, so values below one lose their leading zero:
		// 0.5 formats as ".50" and the code adds the "0" itself, while 28 formats as "28.00".
		DecimalFormat df = new DecimalFormat("########.00");
		// An exact zero is written out directly as "0.00" instead of going through the pattern.
		if (totalPrice == 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
		} else {
			if (totalPrice < 1) {
				tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(totalPrice));
			} else {
				tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));
			}
		}
		FontUtil.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_total, mContext, "fonts/xiyuan.ttf");
	}

	private void initValue() {
	}

	/**
	 * Walks the address list, copies the first entry whose "isdefult" is 1 into commitMessage and
	 * returns it; it returns null when none matches or any entry cannot be read.
	 */
	private JSONObject findDefaultAddress(JSONArray jsonArray) {
		JSONObject jsonObject = null;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				if (jsonArray.getJSONObject(i).getInt("isdefult") == 1) {
					buildAddress(jsonObject);
					return jsonObject;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Copies the receiver fields from an address JSON; note the key "provice". getString throws on
	 * the first missing key, so fields before it are updated and the rest keep their old values.
	 */
	private void buildAddress(JSONObject jsonObject){
		try{
			commitMessage.receiveUserName = jsonObject.getString("receiveUserName");
			commitMessage.receiveUserTel = jsonObject.getString("receiveUserTel");
			commitMessage.province = jsonObject.getString("provice");
			commitMessage.city = jsonObject.getString("city");
			commitMessage.deliveryArea = jsonObject.getString("deliveryArea");
			commitMessage.deliveryAddress = jsonObject.getString("deliveryAddress");
			commitMessage.deliveryZip = jsonObject.getString("deliveryZip");
		}catch(Exception e){
			
		}
	}

	/**
	 * Two-phase submit: without ORDER it serializes and sends the order; with ORDER it requests
	 * pay info for the existing payOrdeNo and the chosen payment code. The null checks on the task
	 * fields stop a double tap from sending a second request while one is running.
	 */
	private void runCommitOrderTask() {
		try {
			if (ORDER == null) { // 从界面提交订单请求
				if (commitOrderV3Task == null) {
					LoadingDialog.showProgressDialog(mContext, mHandler);
					commitOrderV3Task = new CommitOrderV4Task(mContext, mHandler);
					// Building the request string also refreshes the contact data and the current
					// row texts in commitMessage, so it has to happen at submit time, not earlier.
					String commitRequestString = buildCommitOrderString();
					commitOrderV3Task.execute(commitRequestString);
				}
			} else { // 订单已生成，根据payOrdeNo获取支付信息
				if (gainPayInfoTask == null) {
					LoadingDialog.showProgressDialog(mContext, mHandler);
					JSONObject value = ORDER.getJSONObject("Data");
					gainPayInfoTask = new GainPayInfoTask(mContext, mHandler);
					gainPayInfoTask.execute(value.getString("payOrdeNo"), String.valueOf(commitMessage.payment));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches the title bar and button into pay mode and rebinds the rows so they pick up the
	 * ORDER lock. It then chooses the payment route from the reply's "Data".
	 */
	private void runPay() {
		System.out.println("ORDER=" + ORDER);
		try {
			JSONObject value = ORDER.getJSONObject("Data");
			tvTopTitle.setText(getString(R.string.Pay_Confirm));
			btn_pay_bill.setText(getString(R.string.Pay));
			// The rebinding is what disables the address, payment, card, message and receipt
			// inputs now that ORDER is set.
			adapter.notifyDataSetChanged();
			// Status "3003" skips any online payment and shows the result dialog right away with
			// the card success text.
			if (value.getString("status").equals("3003")) { // 购物卡支付
				showPayDialog("1",getString(R.string.card_pay_success));
			}else{ // 在线支付
				// payAmount is divided by 100 before use, so a reply of 2800 is passed as 28.0.
				// The pay type starts as ALIPAY and is set again below for the route chosen.
				PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"), value.getDouble("payAmount") / 100, value.getString("payReamrk"), "", PayType.ALIPAY, 
						value.getString("tn"), value.getString("frontUrl"), value.getString("backUrl"),value.getString("ExtendData"), value.getString("Content"));
				
				// Only 14 and 97 start a payment; any other code from the reply, 16 included, only
				// shows the Pay_None toast.
				int type = value.getInt("payment");
				if (type == 14) {
					orderInfo.setPayType(PayType.ALIPAY);
					// The handler is wrapped in a WeakReference; the Alipay result comes back to
					// pay_handler as what 100.
					ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler), orderInfo, false);
				} else if (type == 97) {
					if (value.getString("tn") != null && value.getString("tn").length() > 0) {
						orderInfo.setPayType(PayType.UNIONPAY);
						// No handler is passed here; this activity handles request code
						// RESULT_UNIPAY in onActivityResult and forwards its pay_result to
						// runUnionPayCallBack.
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
					} else {
						// An empty tn means no UnionPay transaction can be started, so the
						// server's payReamrk text is shown instead.
						Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
					}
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
	 * 支付宝支付后回掉函数
	 * @param msg
	 */
	private void runAliPayCallBack(Message msg) {
		try {
			String status = "2";
			if (msg.arg2 == 9000) {
				status = "1";
			}
			
			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// Argument order: payOrdeNo, tn, payOrdeNo again, status, the raw payAmount string
			// (not divided by 100), payment, the local time, an empty string and the result text.
			payCallBackTask.execute(value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"),
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg.obj.toString());
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the UnionPay result string to a status and text: "success" gives "1", "fail" and null
	 * give "2" with the fail text, "cancel" gives "2" with the cancel text. Any other string gives
	 * "2" with an empty text.
	 */
	private void runUnionPayCallBack(String data) {
		try {
			String msg = "";
			String status = "2";
			if (data == null) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}

			JSONObject value = ORDER.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			payCallBackTask.execute(value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives Alipay results passed to the pay factory in runPay; messages with any what other
	 * than 100 are ignored.
	 */
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 100: // 支付宝支付结果
					runAliPayCallBack(msg);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Shows the final result with receiver, amount and order number. It throws when ORDER lacks
	 * "Data", payOrdeNo or payAmount, so callers must catch, and no dialog appears in that case.
	 */
	private void showPayDialog(String status, String info) throws Exception{
		JSONObject value = ORDER.getJSONObject("Data");
		// Reading payOrdeNo up front makes a reply without it fail before the dialog is built.
		value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province+commitMessage.city+commitMessage.deliveryArea+commitMessage.deliveryAddress);
		// Amount is shown in yuan by dividing the cent value by 100: 2800 appears as 28.0.
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)+String.valueOf(value.getDouble("payAmount") / 100));
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			// Only the card path passes exactly the card success string as info; online payments
			// get the general success description instead.
			if(info != null && info.equals(mContext.getString(R.string.card_pay_success))){
				mDialog.setSecondLineContent(info);
			}else{
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			// On success the button also finishes the activity; on failure it only closes the
			// dialog, leaving the screen in pay mode so a retry goes through GainPayInfoTask.
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.cancel();
					VisitConfirmOrderActivity.this.finish();
				}
			});
		} else {
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.cancel();
				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}
	/**
	 * Collects everything the order request needs. payment stays 0 until a payment checkbox is
	 * clicked; receiptType is 0 for none, 1 for common and 2 for special.
	 */
	private class CommitMessage {

		int payment;
		String receiveUserName;
		String receiveUserTel;
		String province;
		String city;
		String deliveryArea;
		String deliveryAddress;
		String deliveryZip;
		String payContactName;
		String payContactTel;
		String leaveMessage;
		String invoice;
		int receiptType;
		String payReamrk;
		/**
		 * Keyed as described in getPayJson; cardArray is keyed by card id, so choosing the same
		 * card twice replaces its entry.
		 */
		HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
		HashMap<String, CardMessage> cardArray = new HashMap<String, CardMessage>();
	}

	/**
	 * unitPrice stays the string from the cart and is written as a quoted JSON string, not as a
	 * number.
	 */
	private class GoodMessage {
		long productId;
		int skuId;
		String unitPrice;
		int quantum;
		int storeId;
	}

	private class CardMessage {
		String storemasterid;
		String cardid; // 购物卡ID
		Double balance; // 此类用户此卡可用余额
		String exptime; // 此类用户此卡失效时间
		String valid; // 此类用户此卡状态
		Double facevalue; // 购物卡面值
	}

	/**
	 * Writes each GoodMessage as
	 * {"productid":…,"skuid":…,"unitprice":"…","quantum":…,"storeid":…}. Example: one item gives
	 * [{"productid":501,"skuid":3,"unitprice":"12.5","quantum":2,"storeid":0}]. An empty map gives
	 * "[]".
	 */
	private String buildOrderProductJsonArray() {
		StringBuilder json = new StringBuilder();
		json.append('[');
		if (commitMessage.goodArray.size() > 0) {
			Iterator<String> iter = commitMessage.goodArray.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				GoodMessage val = commitMessage.goodArray.get(key);
				json.append('{');
				json.append("\"productid\":").append(val.productId).append(',');
				json.append("\"skuid\":").append(val.skuId).append(',');
				// 商品单价
				json.append("\"unitprice\":").append(quoteJsonString(val.unitPrice)).append(',');
				json.append("\"quantum\":").append(val.quantum).append(',');
				json.append("\"storeid\":").append(val.storeId);
				json.append('}').append(',');
			}
			// The deleted character is the comma after the last object.
			json.deleteCharAt(json.length() - 1);
		}
		json.append(']');
		return json.toString();
	}

	/**
	 * Writes the receiver address with capitalised keys; any field never filled by buildAddress is
	 * sent as the string "null".
	 */
	private String buildDeliveryInfoJsonObject() {
		StringBuilder json = new StringBuilder();
		json.append('{');
		json.append("\"ReceiveUserName\":").append(quoteJsonString(commitMessage.receiveUserName)).append(',');
		json.append("\"ReceiveUserTel\":").append(quoteJsonString(commitMessage.receiveUserTel)).append(',');
		json.append("\"Provice\":").append(quoteJsonString(commitMessage.province)).append(',');
		json.append("\"City\":").append(quoteJsonString(commitMessage.city)).append(',');
		json.append("\"DeliveryArea\":").append(quoteJsonString(commitMessage.deliveryArea)).append(',');
		json.append("\"DeliveryAddress\":").append(quoteJsonString(commitMessage.deliveryAddress)).append(',');
		json.append("\"DeliveryZip\":").append(quoteJsonString(commitMessage.deliveryZip));
		json.append('}');
		return json.toString();
	}

	/**
	 * String.valueOf turns null into "null" first, so a missing value becomes the quoted text
	 * "null". JSONObject.quote escapes quotes and backslashes inside the value.
	 */
	private static String quoteJsonString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
	/**
	 * Returns null unless the card checkbox is bound and checked. Otherwise each chosen card
	 * becomes {"cardno":"<id>","paytype":1}; one card "C1" gives [{"cardno":"C1","paytype":1}].
	 * deleteCharAt removes the comma after the last object.
	 */
	private String buildOrderCardJsonArray() {
		String cardArrayString = null;
		// Returning null leaves "payways" out of the order JSON. A card row never bound (cardView
		// null) counts as no card.
		if (cardView == null || !cardView.cb_common_card.isChecked()) {
			return cardArrayString;
		}
		StringBuilder json = new StringBuilder();
		json.append('[');
		if (commitMessage.cardArray.size() > 0) {
			Iterator<String> iter = commitMessage.cardArray.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				CardMessage val = commitMessage.cardArray.get(key);
				json.append('{');
				json.append("\"cardno\":").append(quoteJsonString(val.cardid)).append(',');
				json.append("\"paytype\":").append(1);
				json.append('}').append(',');
			}
		}
		json.deleteCharAt(json.length() - 1);
		json.append(']');
		return json.toString();
	}

	/**
	 * Shape:
	 * {"orderProduct":[…],"payways":[…],"payContactName":"…","payContactTel":"…","leaveMessage":"…","invoice":"…","deliveryInfo":{…},"payment":14},
	 * with payways present only when cards are used. The two refresh calls must come first because
	 * the builders read the fields they set.
	 */
	private String buildCommitOrderString() {
		StringBuilder json = new StringBuilder();
		getPayUserNameAndTel();
		getDataFromView();
		String orderProductString = buildOrderProductJsonArray();
		String deliveryInfoString = buildDeliveryInfoJsonObject();
		String carInfoString = buildOrderCardJsonArray();
		json.append('{');
		json.append("\"orderProduct\":").append(orderProductString).append(',');
		
		if(carInfoString != null){
			json.append("\"payways\":").append(carInfoString).append(',');
		}
		json.append("\"payContactName\":").append(quoteJsonString(commitMessage.payContactName)).append(',');
		json.append("\"payContactTel\":").append(quoteJsonString(commitMessage.payContactTel)).append(',');
		// 用户输入的文本需转义
		json.append("\"leaveMessage\":").append(JSONObject.quote(commitMessage.leaveMessage)).append(',');
		json.append("\"invoice\":").append(JSONObject.quote(commitMessage.invoice)).append(',');
		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		json.append("\"payment\":").append(commitMessage.payment);
		json.append('}');
		return json.toString();
	}
	
	/**
	 * Copies the contact values and current row texts into commitMessage. A row never bound sends
	 * an empty string; the invoice text is only sent while the common receipt is checked, so a
	 * special receipt sends an empty invoice.
	 */
	private void getDataFromView() {
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;
		if(msgView == null){
			commitMessage.leaveMessage = "";
		}else{
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}
		if(rcpOrderView == null){
			commitMessage.invoice = "";
		}else{
			if (isCommonReceiptCheck) {
				commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
			} else {
				commitMessage.invoice = "";
			}
		}
	}
	
	/*采集已经输入的选项*/
	private void saveChoice(){
		if(msgView != null){
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}
		if(rcpOrderView != null){
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
		}
	}
	
	/**
	 * Runs from onResume to put saved message and invoice text back into the bound rows after
	 * another screen returns.
	 */
	private void recoveryChoice(){
		if(msgView != null){
			if(commitMessage.leaveMessage != null && commitMessage.leaveMessage != ""){
				msgView.messageEditText.setText(commitMessage.leaveMessage);
			}
		}
		if(rcpOrderView != null){
			if(commitMessage.invoice != null && commitMessage.invoice != ""){
				rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
			}
		}
	}
	
	/**
	 * Takes the shop name from the stored "myshop" JSON and the phone field from the stored
	 * "username" value. When "myshop" is missing or empty, or its JSON cannot be read, both fields
	 * keep their earlier values, which start as null and are then sent as "null".
	 */
	private void getPayUserNameAndTel() {
		SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
		String storeinfo = helper.getStringValue("myshop");
		if (storeinfo == null || "".equals(storeinfo)) {
		} else {
			try {
				pay_username = new JSONObject(storeinfo).getString("storeName");
				// 取出用户的用户名
				pay_usertel = helper.getStringValue("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Request codes for the screens started from this activity; RESULT_UNIPAY is matched in
	 * onActivityResult for the UnionPay result.
	 */
	private static final int RESULT_ADD_ADDRESS = 1;
	private static final int RESULT_MANAGE_ADDRESS = 2;
	private static final int RESULT_CARD = 3;
	private static final int RESULT_UNIPAY = 10;

	/**
	 * Routes each returning screen: address results update commitMessage and redraw, card results
	 * add a card and update the card row, and the UnionPay result is reported.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case RESULT_ADD_ADDRESS:
			if (resultCode == RESULT_OK && data != null) {
				try {
					// The add-address screen returns a JSON whose "Data" object is the address;
					// this path alone sets both address flags.
					defaultAddress = new JSONObject(data.getStringExtra("address")).getJSONObject("Data");
					if (defaultAddress != null) {
						buildAddress(defaultAddress);
						haveDefaultAddress = true;
						haveAddress = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("zzzz", "JSONException:" + e.toString());
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case RESULT_MANAGE_ADDRESS:
			if (resultCode == RESULT_OK && data != null) {
				// The manage screen returns the address JSON itself, without a "Data" wrapper, and
				// the address flags are left as they were.
				String addid = data.getStringExtra("address");
				if (addid != null) {
					try {
						defaultAddress = new JSONObject(addid);
						buildAddress(defaultAddress);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("zzzz", "e:" + e.toString());
					}
				}
			}
			break;
		case RESULT_CARD:
			// resultCode is not checked here; any reply carrying data is parsed. A null intent
			// returns at once without calling super.
			if(data != null){
				try {
					JSONObject jo = new JSONObject(data.getStringExtra("card"));
					CardMessage cm = new CardMessage();
					cm.storemasterid = jo.getString("storemasterid");
					cm.cardid = jo.getString("cardid"); // 购物卡ID
					cm.balance = jo.getDouble("balance"); // 此类用户此卡可用余额
					cm.exptime = jo.getString("exptime"); // 此类用户此卡失效时间
					cm.valid = jo.getString("valid"); // 此类用户此卡状态
					cm.facevalue = jo.getDouble("facevalue"); // 购物卡面值
					commitMessage.cardArray.put(cm.cardid, cm);

					cardView.tv_common_tip.setVisibility(View.VISIBLE);
					cardView.tv_common_card.setVisibility(View.VISIBLE);
					Double sumBal = 0.0;
					Double sumFac = 0.0;
					// Totals are taken over all chosen cards, not only the new one. Example:
					// balances 30.456 and 20 sum to 50.456, which formats as "50.46" and is parsed
					// back to 50.46.
					int leng = commitMessage.cardArray.size();
					Iterator<CardMessage> iter = commitMessage.cardArray.values().iterator();
					while (iter.hasNext()) {
						CardMessage cm1 = iter.next();
						sumBal += cm1.balance;
						sumFac += cm1.facevalue;
					}
					DecimalFormat df = new DecimalFormat("########.##");
					sumBal = Double.parseDouble(df.format(sumBal));
					sumFac = Double.parseDouble(df.format(sumFac));
					cardView.tv_common_card.setText(getString(R.string.card_add_tip1) + leng + getString(R.string.card_add_tip2) + df.format(sumBal)
							+ getString(R.string.card_add_tip3));
					// A total balance below 0.01 disables the card checkbox. Otherwise it is
					// enabled and checked, which makes the next submit include payways.
					if (sumBal < 0.01) {
						cardView.cb_common_card.setEnabled(false);
					} else {
						cardView.cb_common_card.setEnabled(true);
						cardView.cb_common_card.setChecked(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			break;
			case RESULT_UNIPAY:
				// pay_result is taken from the extras and passed on whatever the resultCode.
				runUnionPayCallBack(data.getExtras().getString("pay_result"));
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Upper limit, in characters, for the leave-message field, enforced in addMessage.
	 */
	private static final int MAX_CHARACTER_COUNT = 400;

	/**
	 * Row layout for n main goods: 0 receiver, 1 payment, 2..n+1 goods, then message, card and
	 * receipt. Example with n = 3: count 8, goods at 2, 3 and 4, message 5, card 6, receipt 7.
	 */
	private class ConfirmListAdapter extends BaseAdapter {
		/**
		 * Position of the edit field touched last; the message and receipt rows request focus
		 * again when that position is rebound.
		 */
		private int index = -1;
		/**
		 * Cached by getCount and read by getView to place the three trailing rows, so getCount
		 * must have run with the current list size first, as ListView does.
		 */
		private int count = 0;

		@Override
		public int getCount() {
			count = mainListjJsonArray.length() + 5;
			// 5为固定条目数，接收信息，支付方式，留言信息，购物卡，发票信息
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mainListjJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.i("confirmorder", "**********************");
			if (position == 0) {
				convertView = addSetReceiverInfo(convertView);
			} else if (position == 1) {
				convertView = addSetPaymentMode(convertView);
			} else if (position > 1 && position < count - 3) {
				convertView = addGoodInfo(convertView,position);
			} else if (position == count - 3) {
				convertView = addMessage(convertView,position);
			} else if (position == count - 2) {
				convertView = addCard(convertView, position);
			} else if (position == count - 1) {
				convertView = addReceiptOrder(convertView, position);
			}
			return convertView;
		}

		/**
		 * Inflates or reuses the receiver row, fills it from defaultAddress or a prompt, and sets
		 * its enabled state from ORDER. A click opens the add-address screen for a result.
		 */
		private View addSetReceiverInfo(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order_receiver, null);
				
				rcvInfoView = new ReceiverInfoView();
				rcvInfoView.receiverInfolLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_info);
				rcvInfoView.receiverInfoImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_info);
				rcvInfoView.receiverInfoTextView = (TextView) convertView.findViewById(R.id.tv_receiver_info);
				rcvInfoView.receiverSetAddressImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_set_address);
				FontUtil.setFont(rcvInfoView.receiverInfoTextView, mContext, "fonts/xiyuan.ttf");
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIVERINFO;
				tag.rcvItem = rcvInfoView;
				convertView.setTag(tag);
			} else {
				rcvInfoView = ((ItemTag) convertView.getTag()).rcvItem;
			}
			
			try {
				if (haveDefaultAddress) {
					rcvInfoView.receiverInfoTextView.setText(defaultAddress.getString("receiveUserName") + " "
							+ defaultAddress.getString("receiveUserTel") + "\n" + defaultAddress.getString("provice")
							+ defaultAddress.getString("city") + defaultAddress.getString("deliveryAddress"));
				} else {
					rcvInfoView.receiverInfoTextView.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
				}
			} catch (Exception e) {
			}
			if (ORDER != null) {
				rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
			} else {
				rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
			}
			rcvInfoView.receiverInfolLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Typed message and invoice text are saved first so they can be restored in
					// onResume after the address screen returns.
					saveChoice();
					Intent addIntent = new Intent(mContext, VisitAddAddressActivity.class);
					addIntent.putExtra("page_from", "CommitOrder");
					addIntent.putExtra("address", defaultAddress.toString());
					addIntent.putExtra("isEdit", false);
					((Activity) mContext).startActivityForResult(addIntent, RESULT_ADD_ADDRESS);
				}
			});
			return convertView;
		}

		/**
		 * The three payment checkboxes act as one radio group: each click checks its own box,
		 * clears the other two and stores its code in commitMessage.payment. Binding checks only
		 * the box for the stored code.
		 */
		private View addSetPaymentMode(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_PAYMENTMODE)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_set_payment_mode, null);
				
				payModeView = new PaymentModeView();
				payModeView.paymentModeTextView = (TextView) convertView.findViewById(R.id.tv_payment_mode);
				payModeView.weixinModeImageView = (ImageView) convertView.findViewById(R.id.iv_weixin_paymode);
				payModeView.weixinModeTextView = (TextView) convertView.findViewById(R.id.tv_weixin_paymode);
				payModeView.weixinModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_weixin);
				payModeView.alipayModeImageView = (ImageView) convertView.findViewById(R.id.iv_alipay_paymode);
				payModeView.alipayModeTextView = (TextView) convertView.findViewById(R.id.tv_alipay_paymode);

				payModeView.alipayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_alipay);
				
				
				payModeView.unionpayModeImageView = (ImageView) convertView.findViewById(R.id.iv_unionpay_paymode);
				payModeView.unionpayModeTextView = (TextView) convertView.findViewById(R.id.tv_unionpay_paymode);
				payModeView.unionpayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_unionpay);
				
				
				FontUtil.setFont(payModeView.paymentModeTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(payModeView.weixinModeTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(payModeView.alipayModeTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(payModeView.unionpayModeTextView, mContext, "fonts/xiyuan.ttf");
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PAYMENTMODE;
				tag.payItem = payModeView;
				convertView.setTag(tag);
			} else {
				payModeView = ((ItemTag) convertView.getTag()).payItem;
			}
			
			if (ORDER != null) {
				payModeView.weixinModeCheckBox.setEnabled(false);
				payModeView.alipayModeCheckBox.setEnabled(false);
				payModeView.unionpayModeCheckBox.setEnabled(false);
			} else {
				payModeView.weixinModeCheckBox.setEnabled(true);
				payModeView.alipayModeCheckBox.setEnabled(true);
				payModeView.unionpayModeCheckBox.setEnabled(true);
			}
			
			if (commitMessage.payment == 16) {
				payModeView.weixinModeCheckBox.setChecked(true);
			} else  if (commitMessage.payment == 14) {
				payModeView.alipayModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 97){
				payModeView.unionpayModeCheckBox.setChecked(true);
			}
			
			payModeView.weixinModeCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					payModeView.weixinModeCheckBox.setChecked(true);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(false);
					commitMessage.payment = 16;
				}
				
			});
			payModeView.alipayModeCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(true);
					payModeView.unionpayModeCheckBox.setChecked(false);
					commitMessage.payment = 14;
				}
				
			});
			payModeView.unionpayModeCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(true);
					commitMessage.payment = 97;
				}
				
			});
			
			return convertView;
		}
		
		/**
		 * True when any cart entry has a parentid equal to this good's goodsid (buy now) or cart
		 * id. An entry without parentid makes getString throw and the scan return false.
		 */
		private Boolean haveGift(JSONObject jsonObject){
			try {
				for(int i = 0;i<cartListjJsonArray.length();i++){
					if(isBuyNow){
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("goodsid"))) {
							return true;
						}
					}else{
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("id"))) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				return false;
			}
			return false;
		}
		/**
		 * Joins the titles of all entries with this parentid, putting each later title on a new
		 * line with five tabs of indent. Example: "A" and "B" give "A\n\t\t\t\t\tB". Returns null
		 * if reading any entry fails.
		 */
		private String getGiftFromList(String parentId) {
			String str = "";
			try {
				int gNum = 0;
				for (int i = 0; i < cartListjJsonArray.length(); i++) {
					if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(parentId)){
						if(gNum == 0){
							str += cartListjJsonArray.getJSONObject(i).getString("title");
						}else{
							str += "\n\t\t\t\t\t"+cartListjJsonArray.getJSONObject(i).getString("title");
						}
						gNum++;
					}
				}
			} catch (Exception e) {
				return null;
			}
			return str;
		}
		/**
		 * Binds main good number position − 2. Every key read below must be present; the first
		 * missing one stops binding and shows the error toast, leaving the rest of the row as it
		 * was.
		 */
		private View addGoodInfo(View convertView, int position) {
			JSONObject jsonObject;

			GoodInfoView gdInfoView;

			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_GOODINFO)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_order_info, null);
				
				gdInfoView = new GoodInfoView();
				gdInfoView.goodInfoCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				gdInfoView.goodInfoCheckBox.setVisibility(View.GONE);
				gdInfoView.goodInfoImageView = (ImageView) convertView.findViewById(R.id.iv_good_info);
				gdInfoView.goodInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_info);
				gdInfoView.goodSizeTextView = (TextView) convertView.findViewById(R.id.tv_good_size);
				gdInfoView.goodColortTextView = (TextView) convertView.findViewById(R.id.tv_good_color);
				gdInfoView.goodPriceTextView = (TextView) convertView.findViewById(R.id.tv_good_prices);
				gdInfoView.goodAmountTextView = (TextView) convertView.findViewById(R.id.tv_good_amount);
				gdInfoView.goodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift);
				gdInfoView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);
				gdInfoView.setGoodAmountLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_dynamic_info);
				gdInfoView.setGoodAmountLinearLayout.setVisibility(View.GONE);
				gdInfoView.giftInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				gdInfoView.giftInfoTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_gift);
				
				gdInfoView.dividerTextView = (TextView) convertView.findViewById(R.id.tv_divider);
				gdInfoView.giftTextView = (TextView) convertView.findViewById(R.id.tv_order_gift);
				gdInfoView.totalPriceTextView = (TextView) convertView.findViewById(R.id.tv_total_price);
				gdInfoView.totalPriceTextView.setVisibility(View.GONE);
				gdInfoView.dividerTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout.setVisibility(View.GONE);
				
				FontUtil.setFont(gdInfoView.goodInfoTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.goodSizeTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.goodColortTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.goodPriceTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.goodAmountTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.goodGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.tvGoodPackage, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.giftInfoTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.giftTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(gdInfoView.totalPriceTextView, mContext, "fonts/xiyuan.ttf");
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_GOODINFO;
				tag.gdItem = gdInfoView;
				convertView.setTag(tag);
			} else {
				gdInfoView = ((ItemTag) convertView.getTag()).gdItem;
			}

			String imgUrlString = "";
			String zhaiyaoString = "";
			String priceString = "";
			String amountString = "";
			try {
				jsonObject = mainListjJsonArray.getJSONObject(position - 2);
				imgUrlString = jsonObject.getString("img_url");
				zhaiyaoString = jsonObject.getString("title");
				jsonObject.getString("goodsid");
				jsonObject.getString("color_title");
				jsonObject.getString("unit_title");
				priceString = jsonObject.getString("currentPrice");
				amountString = jsonObject.getString("goodsnum");
				// 尺寸ID
				String unit_id = jsonObject.getString("unit_id");
				// 尺寸sku
				String unit_basetitle = jsonObject.getString("unit_basetitle");
				// 尺寸详细说明
				String unit_title = jsonObject.getString("unit_title");
				// 颜色ID
				String color_id = jsonObject.getString("color_id");
				// 颜色sku
				String color_title = jsonObject.getString("color_title");
				// 颜色详细说明
				String color_basetitle = jsonObject.getString("color_basetitle");
				//套装ID
				String package_id = jsonObject.getString("package_id");
				// 套装sku
				String package_title = jsonObject.getString("package_title");
				// 套装详细说明
				String package_basetitle = jsonObject.getString("package_basetitle");

				// 更新图片数据
				gdInfoView.goodInfoImageView.setTag(imgUrlString);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imgUrlString, gdInfoView.goodInfoImageView, options);
				gdInfoView.goodInfoTextView.setText(zhaiyaoString);

				// An id of "0" hides that detail line. Otherwise the label gets a colon appended
				// when it is non-empty and is drawn in black before the value in red.
				if (unit_id.equals("0")) {
					gdInfoView.goodSizeTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodSizeTextView.setVisibility(View.VISIBLE);
					if (unit_basetitle.length() > 0) {
						unit_basetitle += getString(R.string.good_colon);
					}
					gdInfoView.goodSizeTextView.setText(Html.fromHtml("<font color=#000000>" + unit_basetitle + "</font>" + " " + "<font color=#ff0000>" + unit_title + "</font>"));
				}
				
				if (color_id.equals("0")) {
					gdInfoView.goodColortTextView.setVisibility(View.GONE);
				} else {
					gdInfoView.goodColortTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle += getString(R.string.good_colon);
					}
					gdInfoView.goodColortTextView.setText(Html.fromHtml("<font color=#000000>" + color_basetitle + "</font>" + " " + "<font color=#ff0000>" + color_title + "</font>"));
				}
				
				if (package_id.equals("0")) {
					gdInfoView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					gdInfoView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle += getString(R.string.good_colon);
					}
					gdInfoView.tvGoodPackage.setText(Html.fromHtml("<font color=#000000>" + package_basetitle + "</font>" + " " + "<font color=#ff0000>" + package_title + "</font>"));
				}
				gdInfoView.goodPriceTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_prices) + "</font> " + "<font color=#ff0000>"
						+ priceString + "</font>"));
				gdInfoView.goodAmountTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_amount) + "</font> " + "<font color=#ff0000>" + amountString + "</font>"));
				// The gift text is the red gift prefix followed by the joined gift titles, keyed
				// the same way as in haveGift.
				if(haveGift(jsonObject)){
					SpannableStringBuilder giftString = new SpannableStringBuilder(getString(R.string.ConfirmOrderActivity_have_gift));
					giftString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 0, getString(R.string.ConfirmOrderActivity_have_gift).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (isBuyNow) {
						giftString.append(getGiftFromList(jsonObject.getString("goodsid")));
					}else{
						giftString.append(getGiftFromList(jsonObject.getString("id")));
					}
					gdInfoView.goodGiftTextView.setText(giftString);
					gdInfoView.goodGiftTextView.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE, not GONE, so rows without gifts keep the same height as rows with
					// gifts.
					gdInfoView.goodGiftTextView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "Get goodinfo error", Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}

		/**
		 * A view with no tag, or with a tag of another type, counts as a mismatch, so the caller
		 * inflates a new layout.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			if(convertView != null && convertView.getTag() != null){
				ItemTag tag = (ItemTag) convertView.getTag();
				return tag.type == type;
			}else{
				return false;
			}
			
		}

		/**
		 * Card row: with no cards chosen the checkbox is disabled but adding is allowed, and once
		 * ORDER is set both are disabled.
		 */
		private View addCard(View convertView, int position) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_CARD)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_card, null);
				
				cardView = new CardView();
				cardView.ll_add_card = (LinearLayout) convertView.findViewById(R.id.ll_add_card);
				cardView.cb_common_card = (CheckBox) convertView.findViewById(R.id.cb_common_card);
				cardView.tv_common_tip = (TextView) convertView.findViewById(R.id.tv_common_tip);
				cardView.tv_common_card = (TextView) convertView.findViewById(R.id.tv_common_card);
				FontUtil.setFont(cardView.tv_common_card, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(cardView.cb_common_card, mContext, "fonts/xiyuan.ttf");
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_CARD;
				tag.cardItem = cardView;
				convertView.setTag(tag);
			} else {
				cardView = ((ItemTag) convertView.getTag()).cardItem;
			}
			
			if (ORDER != null) {
				cardView.ll_add_card.setEnabled(false);
				cardView.cb_common_card.setEnabled(false);
			}else{
				if (commitMessage.cardArray.size() <= 0) {
					cardView.ll_add_card.setEnabled(true);
					cardView.cb_common_card.setEnabled(false);
				}else{
					cardView.ll_add_card.setEnabled(true);
					cardView.cb_common_card.setEnabled(true);
				}
			}
			
			cardView.ll_add_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Chosen card ids are passed joined with a trailing "_" after each, e.g.
					// "C1_C2_"; with no cards the string is empty.
					String p = "";
					Iterator<CardMessage> iter = commitMessage.cardArray.values().iterator();
					while (iter.hasNext()) {
						CardMessage cm = iter.next();
						p += cm.cardid + "_";
					}
	
					Intent intent = new Intent(mContext, CardActivity.class);
					intent.putExtra("card", p);
					startActivityForResult(intent, RESULT_CARD);
				}
			});
			return convertView;
		}

		/**
		 * Receipt row: syncs the two checkboxes with receiptType, keeps commitMessage.invoice in
		 * step with the text field, and locks the inputs once ORDER is set.
		 */
		private View addReceiptOrder(View convertView,int position) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECEIPTORDER)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_receipt, null);
				
				rcpOrderView = new ReceiptOrderView();
				rcpOrderView.commonReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_common_receipt);
				rcpOrderView.specialReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_special_receipt);
				rcpOrderView.receiptTitleEditText = (EditText) convertView.findViewById(R.id.et_receipt_title);
				rcpOrderView.et_common_receipt = (EditText) convertView.findViewById(R.id.et_common_receipt);
				rcpOrderView.tv_special_receipt = (TextView) convertView.findViewById(R.id.tv_special_receipt);
				rcpOrderView.tv_contact_service = (TextView) convertView.findViewById(R.id.tv_contact_service);
				
				FontUtil.setFont(rcpOrderView.receiptTitleEditText, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(rcpOrderView.et_common_receipt, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(rcpOrderView.commonReceiptCheckBox, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(rcpOrderView.specialReceiptCheckBox, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(rcpOrderView.tv_special_receipt, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(rcpOrderView.tv_contact_service, mContext, "fonts/xiyuan.ttf");
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIPTORDER;
				tag.rcpItem = rcpOrderView;
				convertView.setTag(tag);
			} else {
				Log.i("confirmorder", "hi nice to meeting you");
				rcpOrderView = ((ItemTag) convertView.getTag()).rcpItem;
			}
			
			Log.i("confirmorder", "&&&&&&&commitMessage.receiptType=" + commitMessage.receiptType);
			if (commitMessage.receiptType == 1) {
				Log.i("confirmorder", "**commitMessage.receiptType == 1**");
				rcpOrderView.commonReceiptCheckBox.setChecked(true);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			} else if (commitMessage.receiptType == 2) {
				Log.i("confirmorder", "**commitMessage.receiptType == 2**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(true);
			} else {
				Log.i("confirmorder", "**null**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			}
			// This only makes the invoice field visible; hiding it is left to the checked-change
			// listener and the ORDER branch below.
			if (isCommonReceiptCheck) {
				rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
			}
			
			if(commitMessage.invoice != null && commitMessage.invoice != ""){
				rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
			}
			rcpOrderView.et_common_receipt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
				}
			});

			// Clicking common receipt while it is already chosen clears both boxes and sets
			// receiptType to 0; otherwise it selects common and clears special.
			rcpOrderView.commonReceiptCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (commitMessage.receiptType == 1) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(true);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 1;
					}
					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);
				}
			});
			rcpOrderView.tv_contact_service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// ACTION_DIAL opens the dialer with the number already entered and does not
					// place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.ConfirmOrderActivity_call_service)));
					startActivity(callIntent);
				}
			});
			if (index == position) {
				rcpOrderView.et_common_receipt.requestFocus();
			}
			rcpOrderView.et_common_receipt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Returning false lets the EditText handle the touch normally; only the
						// position is recorded.
						index = position;
					}
					return false;
				}
			});
			rcpOrderView.specialReceiptCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (commitMessage.receiptType == 2) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(true);
						commitMessage.receiptType = 2;
					}
					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);
				}
			});
			// After the order exists the invoice field stays visible only if the common receipt
			// was checked, and the checkboxes and title field are disabled.
			if (ORDER != null) {
				if (isCommonReceiptCheck) {
					rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
				}else{
					rcpOrderView.et_common_receipt.setVisibility(View.GONE);
				}
				rcpOrderView.commonReceiptCheckBox.setEnabled(false);
				rcpOrderView.specialReceiptCheckBox.setEnabled(false);
				rcpOrderView.receiptTitleEditText.setEnabled(false);
			} else {
				rcpOrderView.commonReceiptCheckBox.setEnabled(true);
				rcpOrderView.specialReceiptCheckBox.setEnabled(true);
				rcpOrderView.receiptTitleEditText.setEnabled(true);
			}
			// The only place isCommonReceiptCheck is set, so the invoice sent with the order
			// follows the checkbox state seen here.
			rcpOrderView.commonReceiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
					if (isCheck) {
						rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
					}else{
						rcpOrderView.et_common_receipt.setVisibility(View.GONE);
					}
					isCommonReceiptCheck = isCheck;
				}
			});
			return convertView;
		}

		/**
		 * Message row: restores saved text, keeps commitMessage.leaveMessage in step on each edit,
		 * and enforces MAX_CHARACTER_COUNT.
		 */
		private View addMessage(View convertView,int position) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_MESSAGE)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_message, null);
				
				msgView = new MessageView();
				msgView.messageEditText = (EditText) convertView.findViewById(R.id.et_leave_message);
				
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MESSAGE;
				tag.msgItem = msgView;
				convertView.setTag(tag);
			} else {
				msgView = ((ItemTag) convertView.getTag()).msgItem;
			}
			
			if(commitMessage.leaveMessage != null && commitMessage.leaveMessage != ""){
				msgView.messageEditText.setText(commitMessage.leaveMessage);
			}
			FontUtil.setFont(msgView.messageEditText, mContext, "fonts/xiyuan.ttf");
			if (index == position) {
				msgView.messageEditText.requestFocus();
			}
			msgView.messageEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});
			if (ORDER != null) {
				msgView.messageEditText.setEnabled(false);
			}else{
				msgView.messageEditText.setEnabled(true);
			}
			// The Toast is kept per watcher so repeated warnings reuse one instance.
			msgView.messageEditText.addTextChangedListener(new TextWatcher() {
				Toast mToast = null;
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					int nSelStart = msgView.messageEditText.getSelectionStart();
					int nSelEnd = msgView.messageEditText.getSelectionEnd();
					// Example: typing a character at position 400 makes the length 401 with both
					// selection ends at 401, so delete(400, 401) removes that character and the
					// text is set back to 400.
					boolean nOverMaxLength = (s.length() > MAX_CHARACTER_COUNT);
					if (nOverMaxLength) {
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(), Toast.LENGTH_SHORT);
						}
						mToast.show();
						s.delete(nSelStart - 1, nSelEnd);
						msgView.messageEditText.setTextKeepState(s);
					} else if (s.length() == MAX_CHARACTER_COUNT) {
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null) {
							mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(), Toast.LENGTH_SHORT);
						}
						mToast.show();
					} else {
						msgView.messageEditText.setLongClickable(true);
					}
				}
			});
			return convertView;
		}
	};

	/**
	 * One tag per row view: type names the row kind and only the holder field of that kind is set.
	 */
	private class ItemTag {
		int type;
		ReceiverInfoView rcvItem;
		PaymentModeView payItem;
		GoodInfoView gdItem;
		ReceiptOrderView rcpItem;
		MessageView msgItem;
		CardView cardItem;
	}

	/**
	 * Tag values stored in ItemTag.type and compared in isTypeCorrect.
	 */
	private class ItemType {
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_RECEIVERINFO = 1;
		public static final int TYPE_PAYMENTMODE = 2;
		public static final int TYPE_GOODINFO = 3;
		public static final int TYPE_RECEIPTORDER = 4;
		public static final int TYPE_MESSAGE = 5;
		public static final int TYPE_CARD = 6;
	}
	
	private class OrderItemView{
		
	}
	
	/**
	 * View holders, one per row kind; each stores the widgets found when its layout is inflated so
	 * rebinding skips findViewById.
	 */
	public class ReceiverInfoView{
		LinearLayout receiverInfolLinearLayout;
		ImageView receiverInfoImageView;
		TextView receiverInfoTextView;
		ImageView receiverSetAddressImageView;
	}
	
	public class PaymentModeView{
		TextView paymentModeTextView;
		ImageView weixinModeImageView;
		TextView weixinModeTextView;
		CheckBox weixinModeCheckBox;
		TextView weixinRecommendTextView;
		ImageView alipayModeImageView;
		TextView alipayModeTextView;
		CheckBox alipayModeCheckBox;
		TextView alipayRecommendTextView;
		ImageView unionpayModeImageView;
		TextView unionpayModeTextView;
		CheckBox unionpayModeCheckBox;
		TextView unionpayRecommendTextView;
	}
	
	public class GoodInfoView{
		CheckBox goodInfoCheckBox;
		ImageView goodInfoImageView;
		TextView goodInfoTextView;
		TextView goodSizeTextView;
		TextView goodColortTextView;
		TextView goodPriceTextView;
		TextView goodAmountTextView;
		TextView goodGiftTextView;
		TextView tvGoodPackage;
		LinearLayout setGoodAmountLinearLayout;
		
		TextView giftInfoTextView;
		LinearLayout giftLinearLayout;
		
		TextView giftTextView;
		TextView totalPriceTextView;
		TextView dividerTextView;
	}
	
	public class ReceiptOrderView{
		CheckBox commonReceiptCheckBox;
		EditText et_common_receipt;
		TextView tv_special_receipt;
		CheckBox specialReceiptCheckBox;
		EditText receiptTitleEditText;
		TextView contactServiceTextView;
		TextView tv_contact_service;
	}
	
	public class MessageView{
		EditText messageEditText;
	}
	
	public class CardView{
		LinearLayout ll_add_card;
		CheckBox cb_common_card;
		TextView tv_common_tip;
		TextView tv_common_card;
	}
	
	@Override
	public void onBackPressed(){
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Sets the shared total back to zero; the bottom bar text set in initBottom is not
		// recomputed here.
		totalPrice = 0;
		super.onResume();
		// Restores message and invoice text saved before another screen was opened.
		recoveryChoice();
	};
	@Override
	protected void onDestroy() {
		// Cancels any running tasks and shuts down the thread pool, then hands the activity to
		// VpAux.destroyView.
		super.onDestroy();
		stopAllTask();
		threadPool.shutdown();
		destoryImageBackGround();
	};
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
	}
}
