/*
 * Shows an order confirmation screen for the cart rows passed in as a JSON string. The user picks
 * a delivery address, shopping cards and gem or balance deductions, and the screen then submits
 * the order and hands off payment. Cart data flows from the data extra into cartListjJsonArray,
 * then into mainListjJsonArray and commitMessage.goodArray. Background tasks post their replies to
 * mHandler, which updates the address and finance state and rebinds the list. The adapter binds a
 * fixed sequence of rows and writes each row's holder into an activity field that the submit
 * builders later read. The submit reply is kept in ORDER, which disables editing in several rows
 * and drives runPay or runPayDialog.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.talletia.weidian.dialog.AddAddressDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.ConfirmBuyOrderTask;
import com.talletia.weidian.task.GainPayInfoTask;
import com.talletia.weidian.task.GetAddressListTask;
import com.talletia.weidian.task.GetGemAndFinanceTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.ZteUtil;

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

@SuppressLint("NewApi")
public class ConfirmOrderActivity extends BaseActivity {

    private PullToRefreshListView ll_pullview = null;
    private LinearLayout viewTop = null;
    private LinearLayout llBack = null;
    private ImageView ivTopBack = null;
    private TextView tvTopTitle = null;
    private ConfirmListAdapter adapter = null;
    private ListView actualListView = null;
    /**
     * Replaced by getAddressListSuccess with the parsed Data array from the address reply. It is
     * only read while choosing the default entry.
     */
    private JSONArray addressListJsonArray = new JSONArray();
    /**
     * Holds every row from the data extra and is left as is after initView. getTotalPrice and the
     * tax-goods check read it directly, while the list shows only the filtered copy in
     * mainListjJsonArray.
     */
    private JSONArray cartListjJsonArray = new JSONArray();
    /**
     * Holds the rows of type 1 or 3 in cart order, then passed to sortJsonArray with the storeName
     * key. List position p shows entry p - 1 of this array, and getPayJson numbers goods from it.
     */
    private JSONArray mainListjJsonArray = new JSONArray();
    private JSONObject financeJsonObject = null;//余额微豆抵信息
    /**
     * Each task field is null while no request of that kind is running. The run methods create a
     * task only when the field is null, and mHandler or stopAllTask set it back to null so a later
     * call can start a new one.
     */
    private GetAddressListTask getAddressListTask = null;
    private GetGemAndFinanceTask getGemAndFinanceTask = null;
    private ConfirmBuyOrderTask confirmBuyOrderTask = null;
    private GainPayInfoTask gainPayInfoTask = null;
    private PayCallBackTask payCallBackTask = null;

    /**
     * Three worker threads, used by the address list and gem/finance requests through
     * executeOnExecutor. The order submit and payment report are started with execute instead, so
     * they do not run here. onDestroy shuts the pool down.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);

    private Intent mIntent = null;

    private LinearLayout viewBottom = null;
    private Button btn_pay_bill = null;
    private CheckBox chChoise = null;
    private TextView tvPrice = null;
    private TextView tv_total = null;
    private TextView tv_free_shipping = null;
    /**
     * Summary of the receiver shown in the first row. It is filled from whichever address the
     * list, the add screen, the add dialog or the manage screen supplied last. The values actually
     * sent live in commitMessage.
     */
    private String defaultAddress = null;
    private String defaultName = null;
    private String defaultTel = null;
    /**
     * Store name of the goods row bound last. addGoodInfo compares against it to decide whether
     * the row needs a store header, and resets it to empty when row 1 binds.
     */
    private String defaultShop = "";
    private String defaultAddressId = null;
    /**
     * haveDefaultAddress gates the pay button: false opens the add-address dialog instead of
     * submitting. haveAddress decides whether tapping the receiver row opens the add screen or the
     * manage screen.
     */
    private Boolean haveDefaultAddress = false;
    private Boolean haveAddress = false;
    /**
     * Collects every value the submit JSON needs. List rows write into it as the user types or
     * picks, address results fill its delivery fields, and the build methods read it when the
     * order is submitted.
     */
    private CommitMessage commitMessage = new CommitMessage();

    /**
     * Plain holder for submit values. goodArray is keyed by goods index as text, and cardArray is
     * keyed by cardid, so choosing the same card twice keeps one entry. receiptType is 0 for none,
     * 1 for common and 2 for special, as set by the receipt checkboxes.
     */
    private class CommitMessage {
        String payReamrk;
        String payContactName;
        String payContactTel;
        String leaveMessage;
        String invoice;
        int receiptType;
        String identyName;
        String identyCard;
        int payment;
        String receiveUserName;
        String receiveUserTel;
        String province;
        String city;
        String deliveryArea;
        String deliveryAddress;
        String deliveryZip;
        /**
         * A HashMap returns its keys in hash order, so the orderProduct array is not guaranteed to
         * follow list order.
         */
        HashMap<String, GoodMessage> goodArray = new HashMap<String, ConfirmOrderActivity.GoodMessage>();
        HashMap<String, CardMessage> cardArray = new HashMap<String, ConfirmOrderActivity.CardMessage>();
    }

    /**
     * One orderProduct entry. Every number is parsed from the cart row's strings in getPayJson, so
     * a non-numeric goodsid, goodsnum, skuid or storeid stops the loop at that row.
     */
    private class GoodMessage {
        long productId;
        String unitPrice;
        int quantum;
        int storeId;
        int skuId;
    }

    /**
     * One chosen shopping card as returned by CardActivity. Only cardid reaches the submit JSON;
     * balance and facevalue feed the summary text and decide whether the card checkbox is usable.
     */
    private class CardMessage {
        String storemasterid;
        String cardid;
        Double balance;
        String exptime;
        String valid;
        Double facevalue;
    }

    /**
     * Tag values kept in ItemTag.type, so a recycled row view is reused only for the same kind of
     * row. isTypeCorrect compares them.
     */
    private class ItemType {
        public static final int TYPE_BLANK = 0;
        public static final int TYPE_RECEIVERINFO = 1;
        public static final int TYPE_PAYMENTMODE = 2;
        public static final int TYPE_GOODINFO = 3;
        public static final int TYPE_RECEIPTORDER = 4;
        public static final int TYPE_MESSAGE = 5;
        public static final int TYPE_CARD = 6;
        public static final int TYPE_FINANCE = 7;
    }

    /**
     * Holders of the rows bound most recently. Each bind overwrites the field, and the submit
     * builders and the pay button read the controls through them, so a null field means that row
     * has never been bound.
     */
    private CardView cardView = null;
    private ReceiverInfoView rcvInfoView = null;
    private PaymentModeView payModeView = null;
    private ReceiptOrderView rcpOrderView = null;
    private MessageView msgView = null;
    private FinanceView financeView = null;
    /**
     * Set to true on every bind of the receipt row and kept in step with the common receipt
     * checkbox by its change listener. getDataFromView sends the invoice text only while it is
     * true.
     */
    private boolean isCommonReceiptCheck = false;

    /**
     * Contact name and phone of the payer, loaded by getPayUserNameAndTel from saved preferences
     * right before each submit.
     */
    private String pay_username = null;
    private String pay_usertel = null;

    /**
     * Holder for the receiver row's views, cached in an ItemTag so a recycled row skips the
     * findViewById calls. The other holder classes below follow the same pattern.
     */
    public class ReceiverInfoView {
        LinearLayout receiverInfolLinearLayout;
        ImageView receiverInfoImageView;
        TextView receiverInfoTextView;
        ImageView receiverSetAddressImageView;
        TextView receiverNameTextView;
        TextView receiverTelTextView;
    }

    public class PaymentModeView {
        TextView paymentModeTextView;
        ImageView weixinModeImageView;
        TextView weixinModeTextView;
        CheckBox weixinModeCheckBox;
        ImageView alipayModeImageView;
        TextView alipayModeTextView;
        CheckBox alipayModeCheckBox;
        ImageView unionpayModeImageView;
        TextView unionpayModeTextView;
        CheckBox unionpayModeCheckBox;
        TextView weixinRecommendTextView;
        TextView alipayRecommendTextView;
        TextView unionpayRecommendTextView;
        LinearLayout ll_select_alipay;
        LinearLayout ll_select_unionpay;
    }

    public class ReceiptOrderView {
        CheckBox commonReceiptCheckBox;
        CheckBox specialReceiptCheckBox;
        EditText receiptTitleEditText;
        EditText et_common_receipt;
        TextView tv_special_receipt;
        TextView tv_contact_service;
        EditText et_leave_message;
        LinearLayout ll_identy_container;
        EditText et_identy_name;
        EditText et_identy_card;
        TextView contactServiceTextView;
    }

    public class GoodInfoView {
        ImageView iv_good;
        TextView tv_good;
        TextView tv_des;
        TextView tv_price;
        TextView tv_shop;
        LinearLayout ll_shop;
    }

    public class CardView {
        LinearLayout ll_add_card;
        CheckBox cb_common_card;
        TextView tv_common_tip;
        TextView tv_common_card;
    }

    private class OrderItemView {
    }

    public class MessageView {
        EditText messageEditText;

    }

    public class FinanceView {
        CheckBox cb_gem;
        CheckBox cb_finance;
        TextView tv_gem_num;
        TextView tv_gem;
        TextView tv_finance_num;
        TextView tv_finance;
    }

    /**
     * Set as a row view's tag. type names the row kind, and only the holder field matching that
     * kind is filled.
     */
    private class ItemTag {
        int type;
        ReceiverInfoView rcvItem;
        PaymentModeView payItem;
        GoodInfoView gdItem;
        ReceiptOrderView rcpItem;
        MessageView msgItem;
        CardView cardItem;
        FinanceView financeItem;
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * address, card and pay results apart.
     */
    private final static int RESULT_ADD_ADDRESS = 1;
    private final static int RESULT_MANAGE_ADDRESS = 2;
    private final static int RESULT_CARD = 3;
    private final static int RESULT_UNIPAY = 10;
    private final static int RESULT_PAY = 11;

    /**
     * Length limit for the leave message. The text watchers remove the character before the cursor
     * once the text grows past it.
     */
    private final static int MAX_CHARACTER_COUNT = 45;

    /**
     * Read from the intent extras in initValue. When ACTIVITY_ID is non-empty, both values are
     * written unquoted into every orderProduct entry and orderType becomes 5. Otherwise zeros are
     * written and orderType is 0.
     */
    private String ACTIVITY_ID = "";
    private String ORDERSTYLE_ID = "";
    /**
     * Parsed reply of the order submit, null until mHandler receives it. Once it is set, several
     * rows disable their controls, and runCommitOrderTask opens the pay screen instead of
     * submitting again.
     */
    private JSONObject ORDER = null;
    /**
     * Maps a parentid to a JSONArray of rows. getPayJson looks keys up by goodsid when isBuy is
     * true and by the row id otherwise.
     */
    private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();
    /**
     * totalPrice is the undiscounted sum of the main goods. GEM_PRICE and FINANCE_PRICE are the
     * largest deductions, parsed from financeJsonObject when the finance row binds.
     * FINANCE_PRICE_ORDER is the balance amount written into the submit, set by the two checkbox
     * handlers.
     */
    private float totalPrice = 0;
    private float GEM_PRICE = 0;
    private float FINANCE_PRICE = 0;
    private float FINANCE_PRICE_ORDER = 0;
    /**
     * Taken from the isBuy extra, defaulting to true. It decides whether goodsid or the cart row
     * id links gift rows to their parent.
     */
    private boolean isBuy = false;
    private int billType = 0;

    /**
     * mContext must be set before initView because the adapter and dialogs use it. initBottom
     * needs the cart rows parsed by initView to compute totalPrice, and initValue sends that total
     * to the gem/finance request, so the three calls must stay in this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        mContext = this;
        mIntent = getIntent();
        initView();
        initBottom();
        initValue();
    }

    /**
     * Parses the cart rows, derives hasTaxGoods and the goods lists, then attaches the adapter.
     * The extras are read inside the try, so a missing or malformed data string is swallowed,
     * every list stays empty and the screen shows only the four fixed rows.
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
        try {
            // The data extra must be a JSON array string. Later code reads each row by key: type,
            // currentPrice, goodsnum, goodsid, skuid, storeid, title, img_url and others.
            String jsonString = mIntent.getStringExtra("data");
            isBuy = mIntent.getBooleanExtra("isBuy", true);
            Log.i("confirm", "=========jsonarray=========");
            Log.i("confirm", jsonString);
            cartListjJsonArray = new JSONArray(jsonString);
            // hasTaxGoods turns true if any cart row has IsTaxGoods "1". A row without that key
            // counts as not cross-border.
            if(cartListjJsonArray != null && cartListjJsonArray.length() > 0){
            	for(int i = 0; i < cartListjJsonArray.length(); i++){
            		boolean isTaxGoods = "1".equals(cartListjJsonArray.getJSONObject(i).optString("IsTaxGoods"));
            		if (isTaxGoods) {
            			hasTaxGoods = true;
            			break;
            		}
            	}
            }
            // getMainGoodList ends by calling getPayJson, so commitMessage.goodArray is already
            // built when initView returns.
            getMainGoodList();
        } catch (Exception e) {

        }
        adapter = new ConfirmListAdapter();
        // Pull-to-refresh is turned off, so the library serves only as a wrapper around the
        // ListView.
        ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
        actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sums currentPrice times goodsnum over rows of type 1 or 3 and shows the result. For example,
     * 12.5 × 2 plus 3.0 × 1 gives 28.0. A parse failure mid-loop leaves a partial sum in
     * totalPrice and skips setTotalView, so the label keeps its previous text.
     */
    private void getTotalPrice() {
        try {
            // Reset first so a repeated call does not add onto an earlier total.
            totalPrice = 0;
            for (int i = 0; i < cartListjJsonArray.length(); i++) {
                JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
                if (jsonObject.getString("type").equals("1") || jsonObject.getString("type").equals("3")) {
                    String unitPriceString = jsonObject.getString("currentPrice");
                    String amountString = jsonObject.getString("goodsnum");
                    totalPrice += Float.parseFloat(unitPriceString) * Integer.parseInt(amountString);
                }
            }
            setTotalView(totalPrice);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the amount due into tvPrice using a "########.00" pattern. Negative values are
     * clamped to 0 first, which is how deductions larger than the total end up displayed as 0.00.
     */
    private void setTotalView(float price) {
        DecimalFormat df = new DecimalFormat("########.00");
        if (price < 0) {
            price = 0;
        }
        if (price == 0) {
            tvPrice.setText("应付:" + getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
        } else if (price < 1 && price >= 0) {
            tvPrice.setText("应付:" + getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(price));
        } else if (price < 0 && price > -1) {
            tvPrice.setText("应付:" + getString(R.string.SortSaleActivity_unit_yuan) + "-0"
                    + df.format(price).substring(1, df.format(price).length()));
        } else {
            tvPrice.setText("应付:" + getString(R.string.SortSaleActivity_unit_yuan) + df.format(price));
        }
    }

    /**
     * Copies rows of type 1 or 3 into mainListjJsonArray and passes that array to sortJsonArray
     * with the storeName key; addGoodInfo then reads rows from it by list position. getPayJson is
     * called after the try, so it runs even when the loop throws, using whatever rows were copied.
     */
    private void getMainGoodList() {
        try {
            for (int i = 0; i < cartListjJsonArray.length(); i++) {
                JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
                if (jsonObject.getString("type").equals("1") || jsonObject.getString("type").equals("3")) {
                	//type 为 1 或 3 的商品整合在一个数组中，mainListjJsonArray
                    mainListjJsonArray.put(jsonObject);
                } else if (jsonObject.getString("type").equals("3")) {
                    if (saleShoppingHm.containsKey(jsonObject.getString("parentid"))) {
                        JSONArray saleJsonArray = saleShoppingHm.get(jsonObject.getString("parentid"));
                        saleJsonArray.put(saleJsonArray.length(), jsonObject);
                        saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
                    } else {
                        JSONArray saleJsonArray = new JSONArray();
                        saleJsonArray.put(saleJsonArray.length(), jsonObject);
                        saleShoppingHm.put(jsonObject.getString("parentid"), saleJsonArray);
                    }
                }
            }
            sortJsonArray(mainListjJsonArray,"storeName");
        } catch (Exception e) {
        }
        getPayJson();
    }

    /**
     * Turns each main goods row into a GoodMessage stored under its index as text, so the first
     * row is key "0". A parse failure stops the outer loop at that row; the rows before it stay in
     * goodArray and are all that orderProduct will contain.
     */
    private void getPayJson() {
        try {
        	//支付参数信息
            for (int i = 0; i < mainListjJsonArray.length(); i++) {
                GoodMessage goodMessage = new GoodMessage();
                JSONObject jsonObject = mainListjJsonArray.getJSONObject(i);
                String productId = jsonObject.getString("goodsid");
                goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));
                goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));
                goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));
                goodMessage.storeId = Integer.parseInt(jsonObject.getString("storeid"));
                goodMessage.unitPrice = jsonObject.getString("currentPrice");
                // i + "" yields "0", "1" and so on, one key per main row, so no row overwrites
                // another.
                commitMessage.goodArray.put(i + "", goodMessage);
                String id = "";
                String keyId = "";
                // keyId is the value that gift rows carry in parentid: the goodsid for a direct
                // buy, the cart row id otherwise.
                if (isBuy) {
                    keyId = productId;
                } else {
                    id = jsonObject.getString("id");
                    keyId = id;
                }
                //组合套餐的赠品信息
                if (saleShoppingHm.containsKey(keyId)) {
                    JSONArray jsoncartArray = saleShoppingHm.get(keyId);
                    try {
                        for (int j = 0; j < jsoncartArray.length(); j++) {
                            if (jsoncartArray.getJSONObject(j).getString("parentid").equals(keyId)) {
                                GoodMessage saleGoodMessage = new GoodMessage();
                                saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(j).getString(
                                        "goodsid"));
                                saleGoodMessage.quantum =
                                        Integer.parseInt(jsoncartArray.getJSONObject(j).getString("goodsnum"));
                                saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString(
                                        "skuid"));
                                saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString(
                                        "storeid"));
                                saleGoodMessage.unitPrice =
                                        jsoncartArray.getJSONObject(j).getString("currentPrice");
                                commitMessage.goodArray.put(i + "sale" + j, saleGoodMessage);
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
     * Binds the bottom bar before calling getTotalPrice, because setTotalView writes into tvPrice
     * and would fail while it is unbound.
     */
    private void initBottom() {
        viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
        btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
        btn_pay_bill.setText(getString(R.string.Confirm_order));
        btn_pay_bill.setOnClickListener(mListener);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        getTotalPrice();
    }

    /**
     * Starts the address list and gem/finance requests on threadPool. Their replies reach mHandler
     * as codes 188 or 189 and code 535.
     */
    private void initValue() {
        // Both values default to empty text, which selects the no-activity branch in the order
        // builders.
        ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");
        ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");
        runGetAddressListTask();
        runGetGemAndFinanceTask();
    }

    /**
     * Shows the loading dialog, then starts a request only if none is running. mHandler clears
     * getAddressListTask on reply 188 or 189, so the list can be fetched again after the user adds
     * an address.
     */
    private void runGetAddressListTask() {
        LoadingDialog.showProgressDialog(mContext, mHandler);
        if (getAddressListTask == null) {
            getAddressListTask = new GetAddressListTask(mContext, mHandler);
            String[] par = { "" };
            getAddressListTask.executeOnExecutor(threadPool, par);
        }
    }

    /**
     * Sends totalPrice as text, for example "28.0", as its only parameter. The reply, code 535,
     * fills financeJsonObject, which the finance row reads on its next bind.
     */
    private void runGetGemAndFinanceTask() {
        if (getGemAndFinanceTask == null) {
            getGemAndFinanceTask = new GetGemAndFinanceTask(mContext, mHandler);
            String[] par = { String.valueOf(totalPrice) };
            getGemAndFinanceTask.executeOnExecutor(threadPool, par);
        }
    }

    /**
     * Reads the Data field as a JSON array string. An empty array sets both address flags to
     * false, rebinds the receiver row to its placeholder and opens the add-address dialog.
     * Otherwise the default entry, or the first one, fills the receiver summary. A missing Data
     * key or bad JSON is caught and resets both flags instead.
     */
    private void getAddressListSuccess(JSONObject jsonObject) {
        try {
            String json = jsonObject.getString("Data");
            if (json == null) {
                haveAddress = false;
                haveDefaultAddress = false;
                adapter.notifyDataSetChanged();
                PopAddAddressDialog();
                return;
            }
            addressListJsonArray = new JSONArray(json);
            if (addressListJsonArray.length() <= 0) {
            	haveAddress = false;
                haveDefaultAddress = false;
                adapter.notifyDataSetChanged();
                PopAddAddressDialog();
                return;
            }
            haveAddress = true;
            // findDefaultAddress fills the commitMessage delivery fields through buildAddress for
            // the entry it returns.
            JSONObject dftObject = findDefaultAddress(addressListJsonArray);
            if (dftObject != null) {
                defaultName = dftObject.getString("receiveUserName");
                defaultTel = dftObject.getString("receiveUserTel");
                // The summary joins provice, city and deliveryAddress without deliveryArea. The
                // pay screens build their address from commitMessage, which also includes
                // deliveryArea.
                defaultAddress =
                        dftObject.getString("provice") + dftObject.getString("city")
                                + dftObject.getString("deliveryAddress");
                defaultAddressId = dftObject.getString("consignee_id");
                haveDefaultAddress = true;
            } else {
                JSONObject addrObj = addressListJsonArray.getJSONObject(0);
                defaultName = addrObj.getString("receiveUserName");
                defaultTel = addrObj.getString("receiveUserTel");
                defaultAddress =
                        addrObj.getString("provice") + addrObj.getString("city")
                                + addrObj.getString("deliveryAddress");
                defaultAddressId = addrObj.getString("consignee_id");
                haveDefaultAddress = true;
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
        	haveAddress = false;
            haveDefaultAddress = false;
            adapter.notifyDataSetChanged();
            e.printStackTrace();
        }
        ll_pullview.onRefreshComplete();
    }

    /**
     * Returns the first entry whose isdefult is 1, or else the first entry, and copies the chosen
     * one into commitMessage through buildAddress. It returns null for an empty array, or when a
     * row checked before a match lacks isdefult: getInt throws and the catch swallows it.
     */
    private JSONObject findDefaultAddress(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonArray.getJSONObject(i).getInt("isdefult") == 1) {
                    buildAddress(jsonObject);
                    return jsonObject;
                }
            }
            if (jsonArray.length() > 0) {
                buildAddress(jsonArray.getJSONObject(0));
                return jsonArray.getJSONObject(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies the delivery fields into commitMessage one at a time, in the order shown. If a key is
     * missing, getString throws: the fields before it have already been overwritten, while the
     * rest keep their old values.
     */
    private void buildAddress(JSONObject jsonObject) {
        try {
            commitMessage.receiveUserName = jsonObject.getString("receiveUserName");
            commitMessage.receiveUserTel = jsonObject.getString("receiveUserTel");
            commitMessage.province = jsonObject.getString("provice");
            commitMessage.city = jsonObject.getString("city");
            commitMessage.deliveryArea = jsonObject.getString("deliveryArea");
            commitMessage.deliveryAddress = jsonObject.getString("deliveryAddress");
            commitMessage.deliveryZip = jsonObject.getString("deliveryZip");
        } catch (Exception e) {
        }
    }

    /**
     * Before an order exists, this submits once: the confirmBuyOrderTask null check turns repeated
     * taps into no-ops until mHandler or stopAllTask clears it. After ORDER is set, it flags the
     * cart for refresh and opens ConfirmPayActivity with the order number, payAmount and a
     * name/tel/address JSON. Any exception clears the task fields, so the next tap can try again.
     */
    private void runCommitOrderTask() {
        try {
            if (ORDER == null) {
                if (confirmBuyOrderTask == null) {
                    LoadingDialog.showProgressDialog(mContext, mHandler);
                    confirmBuyOrderTask = new ConfirmBuyOrderTask(mContext, mHandler);
                    // Built here, at tap time, so the payer info and the text typed into the form
                    // are read as they stand now.
                    String commitRequestString = buildCommitOrderString();
                    String[] par = { commitRequestString };
                    confirmBuyOrderTask.execute(par);
                }
            } else {
                // Only sets the cartNeedRefresh preference flag; no cart data is changed here.
                cleanShopCart();
                Intent intent = new Intent(this,ConfirmPayActivity.class);
                String orderNo = ORDER.getJSONObject("Data").getString("orderno");
                double order_amount = ORDER.getJSONObject("Data").getDouble("payAmount");
                intent.putExtra("order_no", orderNo);
                intent.putExtra("order_amount", order_amount);
                JSONObject jo = new JSONObject();
                jo.put("name", commitMessage.receiveUserName);
                jo.put("tel",  commitMessage.receiveUserTel);
                jo.put("address", commitMessage.province+commitMessage.city+commitMessage.deliveryArea+commitMessage.deliveryAddress);
                intent.putExtra("address", jo.toString());
                startActivityForResult(intent, RESULT_PAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            confirmBuyOrderTask = null;
            gainPayInfoTask = null;
            LoadingDialog.dismissProgressDialog();
            Toast.makeText(mContext, R.string.Pay_None, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the submit reply that arrives as code 536. It shows the reply's Message and relabels
     * the title and button. Then it either shows the success dialog or opens ConfirmPayActivity
     * with the same extras runCommitOrderTask uses, and finishes this screen. Any exception only
     * shows Pay_None.
     */
    private void runPayDialog() {
        try {
            JSONObject value = ORDER.getJSONObject("Data");
            Toast.makeText(mContext, ORDER.getString("Message"), Toast.LENGTH_SHORT).show();
            tvTopTitle.setText(getString(R.string.Pay_Confirm));
            btn_pay_bill.setText(getString(R.string.Pay_Confirm));
            adapter.notifyDataSetChanged();
            // Status "3003" goes straight to the success dialog with the card payment text and
            // opens no pay screen. Any other status continues to payment.
            if (value.getString("status").equals("3003")) {
                showPayDialog("1", getString(R.string.card_pay_success));
            }else{
            	Intent intent = new Intent(this,ConfirmPayActivity.class);
                String orderNo = ORDER.getJSONObject("Data").getString("orderno");
                double order_amount = ORDER.getJSONObject("Data").getDouble("payAmount");
                intent.putExtra("order_no", orderNo);
                intent.putExtra("order_amount", order_amount);
                JSONObject jo = new JSONObject();
                jo.put("name", commitMessage.receiveUserName);
                jo.put("tel",  commitMessage.receiveUserTel);
                jo.put("address", commitMessage.province+commitMessage.city+commitMessage.deliveryArea+commitMessage.deliveryAddress);
                intent.putExtra("address", jo.toString());
                startActivityForResult(intent, RESULT_PAY);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Handles reply code 208 by passing the order's Data to the pay object for its type. Payment
     * 14 uses PayType.ALIPAY and reports back through pay_handler. Payment 97 uses
     * PayType.UNIONPAY only when tn is non-empty and otherwise shows payReamrk. Any other value
     * shows Pay_None.
     */
    private void runPay() {
        try {
            JSONObject value = ORDER.getJSONObject("Data");
            tvTopTitle.setText(getString(R.string.Pay_Confirm));
            btn_pay_bill.setText(getString(R.string.Pay));
            adapter.notifyDataSetChanged();
            if (value.getString("status").equals("3003")) {
                showPayDialog("1", getString(R.string.card_pay_success));
            } else {
                // Data must hold every key read here: payOrdeNo, payTitle, payAmount, payReamrk,
                // tn, frontUrl, backUrl, ExtendData and Content. One missing key throws before any
                // payment starts and ends in the Pay_None toast. payAmount is divided by 100, so
                // 2590 becomes 25.9.
                PayOrder orderInfo =
                        new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"), value
                                .getDouble("payAmount") / 100, value.getString("payReamrk"), "", PayType.ALIPAY, value
                                .getString("tn"), value.getString("frontUrl"), value.getString("backUrl"), value
                                .getString("ExtendData"), value.getString("Content"));
                int type = value.getInt("payment");
                if (type == 14) {
                    orderInfo.setPayType(PayType.ALIPAY);
                    ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler),
                            orderInfo, false);
                } else if (type == 97) {
                    if (value.getString("tn") != null && value.getString("tn").length() > 0) {
                        orderInfo.setPayType(PayType.UNIONPAY);
                        ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
                    } else {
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
     * Receives the result of the payment started with PayType.ALIPAY, which holds this handler
     * through a WeakReference. Only what 100 is acted on; other codes are ignored.
     */
    Handler pay_handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100: {
                        runAliPayCallBack(msg);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps arg2 to a status: 9000 gives "1", and anything else gives "2". It then reports through
     * PayCallBackTask with payOrdeNo, tn, payOrdeNo again, the status, payAmount, payment, the
     * local time as yyyy-MM-dd HH:mm:ss, an empty field and msg.obj's text, and shows the result
     * dialog with that text. A null msg.obj throws, and the catch only prints the trace.
     */
    private void runAliPayCallBack(Message msg) {
        try {
            String status = "2";// 支付结果
            if (msg.arg2 == 9000) {// 成功
                status = "1";
            }
            JSONObject value = ORDER.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par =
                    { value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status,
                            value.getString("payAmount"), value.getString("payment"),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "",
                            msg.obj.toString() };
            payCallBackTask.execute(par);
            showPayDialog(status, msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps pay_result text to a status and message, ignoring case. "success" gives status "1" with
     * Pay_Success. "fail" or null give Pay_Fail, and "cancel" gives Pay_Cancel. Any other text
     * keeps status "2" with an empty message. The report and the dialog then follow exactly as in
     * runAliPayCallBack.
     */
    private void runUnionPayCallBack(String data) {
        try {
            String msg = "";// 支付结果
            String status = "2";// 支付结果
            if (data == null) {
                msg = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("success")) {// 成功
                msg = getString(R.string.Pay_Success);
                status = "1";
            } else if (data.equalsIgnoreCase("fail")) {
                msg = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("cancel")) {
                msg = getString(R.string.Pay_Cancel);
            }
            JSONObject value = ORDER.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            String[] par =
                    { value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status,
                            value.getString("payAmount"), value.getString("payment"),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(), "", msg };
            payCallBackTask.execute(par);
            showPayDialog(status, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a result dialog that cannot be cancelled, from ORDER's Data and commitMessage's
     * delivery fields, showing payAmount divided by 100 (2590 shows as 25.9). Status "1" shows
     * success; its button closes this screen and opens ActMyBuy. Any other status shows the
     * failure image with info as the second line, and its button only closes the dialog.
     */
    private void showPayDialog(String status, String info) throws Exception {
        JSONObject value = ORDER.getJSONObject("Data");
        // The value is discarded; the read only makes a reply without payOrdeNo throw before the
        // dialog is built, and every caller catches that.
        value.getString("payOrdeNo");
        final PayDialog mDialog = new PayDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setTvNameContent(commitMessage.receiveUserName);
        mDialog.setTvTelContent(commitMessage.receiveUserTel);
        mDialog.setTvAddressContent(commitMessage.province+commitMessage.city+commitMessage.deliveryArea+commitMessage.deliveryAddress);
        mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit)
                + String.valueOf(value.getDouble("payAmount") / 100));
        mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
        if (status.equals("1")) {//支付成功
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
            // The card payment text passed by runPay or runPayDialog is shown unchanged. Any other
            // success info is replaced by Pay_Success_Des.
            if(info!=null && info.equals(mContext.getString(R.string.card_pay_success))){
            	mDialog.setSecondLineContent(info);
            }else{
            	mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
            }
            mDialog.setButtonNum(1);
            mDialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                    finish();
                    turnToMyBuyFragment();
                }
            });
        } else {//支付失败
            mDialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Writes one object per goodArray entry by hand, with all ids and quantum unquoted and
     * unitprice quoted. For goods 12, sku 3, price "9.90", 2 units, store 5 and no activity it
     * produces
     * [{"activityid":0,"orderStyleid":0,"productid":12,"skuid":3,"unitprice":"9.90","quantum":2,"storeid":5}].
     * An empty map produces [].
     */
    private String buildOrderProductJsonArray() {
        StringBuilder json = new StringBuilder();
        json.append('[');
        if (commitMessage.goodArray.size() > 0) {
            Iterator iter = commitMessage.goodArray.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                GoodMessage val = commitMessage.goodArray.get(key);
                json.append('{');
                if (ACTIVITY_ID.length() > 0) {
                    // The two ids are inserted without quotes or escaping, so the result parses as
                    // JSON only when they are numeric text.
                    json.append("\"activityid\":").append(ACTIVITY_ID).append(',');
                    json.append("\"orderStyleid\":").append(ORDERSTYLE_ID).append(',');
                } else {
                    json.append("\"activityid\":").append("0").append(',');
                    json.append("\"orderStyleid\":").append("0").append(',');
                }
                json.append("\"productid\":").append(val.productId).append(',');
                json.append("\"skuid\":").append(val.skuId).append(',');
                json.append("\"unitprice\":").append('"').append(val.unitPrice).append("\",");
                json.append("\"quantum\":").append(val.quantum).append(',');
                json.append("\"storeid\":").append(val.storeId);
                json.append('}').append(',');
            }
            // Drops the comma after the last object. This runs only when at least one object was
            // written, so an empty map keeps its opening bracket.
            json.deleteCharAt(json.length() - 1);
        }
        json.append(']');
        return json.toString();
    }

    // 转义 JSON 字符串值中的特殊字符（不含两端引号）
    private String escapeJson(String value) {
        // JSONObject.quote adds surrounding quotes, which substring then strips, so a value of a"b
        // comes back as a\"b. String.valueOf turns a null field into the text null.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the deliveryInfo object from the fields buildAddress filled last, each one escaped
     * and quoted. The key spellings, including Provice, are written exactly as they appear.
     */
    private String buildDeliveryInfoJsonObject() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append("\"ReceiveUserName\":").append('"').append(escapeJson(commitMessage.receiveUserName)).append("\",");
        json.append("\"ReceiveUserTel\":").append('"').append(escapeJson(commitMessage.receiveUserTel)).append("\",");
        json.append("\"Provice\":").append('"').append(escapeJson(commitMessage.province)).append("\",");
        json.append("\"City\":").append('"').append(escapeJson(commitMessage.city)).append("\",");
        json.append("\"DeliveryArea\":").append('"').append(escapeJson(commitMessage.deliveryArea)).append("\",");
        json.append("\"DeliveryAddress\":").append('"').append(escapeJson(commitMessage.deliveryAddress)).append("\",");
        json.append("\"DeliveryZip\":").append('"').append(escapeJson(commitMessage.deliveryZip)).append("\"");
        json.append('}');
        return json.toString();
    }

    /**
     * Returns null when neither box is ticked. Otherwise it returns an array with a gem entry
     * (paytype "3", favAccount from gem_price) and/or a balance entry (paytype "5", favAccount
     * FINANCE_PRICE_ORDER). A comma separates them only when both appear. If the finance row was
     * never bound, financeView is null, and the caught exception also yields null.
     */
    private String buildFinanceJsonArray() {
        try {
            if (financeView.cb_gem.isChecked() || financeView.cb_finance.isChecked()) {
                StringBuilder json = new StringBuilder();
                json.append('[');
                if (financeView.cb_gem.isChecked()) {
                    json.append('{');
                    json.append("\"cardno\":").append('"').append("").append("\",");
                    json.append("\"paytype\":").append('"').append("3").append("\",");
                    json.append("\"favAccount\":").append('"')
                            .append(financeJsonObject.getString("gem_price")).append('"');
                    json.append("}");
                }
                if (financeView.cb_finance.isChecked()) {
                    if (financeView.cb_gem.isChecked()) {
                        json.append(',');
                    }
                    json.append('{');
                    json.append("\"cardno\":").append('"').append("").append("\",");
                    json.append("\"paytype\":").append('"').append("5").append("\",");
                    // FINANCE_PRICE_ORDER is a float, so a balance of 50 is written as "50.0".
                    json.append("\"favAccount\":").append('"').append(FINANCE_PRICE_ORDER).append('"');
                    json.append('}');
                }
                json.append(']');
                System.out.println("buildFinanceJsonArray=" + json.toString());
                return json.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null unless the card row has been bound and its box is ticked. Each chosen card then
     * becomes {"cardno":"<cardid>","paytype":1}.
     */
    private String buildOrderCardJsonArray() {
        if (cardView == null || !cardView.cb_common_card.isChecked()) {
            return null;
        }
        StringBuilder json = new StringBuilder();
        json.append('[');
        if (commitMessage.cardArray.size() > 0) {
            Iterator iter = commitMessage.cardArray.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                CardMessage val = commitMessage.cardArray.get(key);
                json.append('{');
                json.append("\"cardno\":").append('"').append(val.cardid).append("\",");
                json.append("\"paytype\":").append(1);
                json.append('}').append(',');
            }
        }
        json.deleteCharAt(json.length() - 1);
        json.append(']');
        return json.toString();
    }

    /**
     * Gathers payer and form data, then joins the sub-builders' output into one object.
     * getPayUserNameAndTel must run before getDataFromView, which copies pay_username and
     * pay_usertel into commitMessage. The payways parts are added only when their builders return
     * non-null.
     */
    private String buildCommitOrderString() {
        StringBuilder json = new StringBuilder();
        String orderProductString = null;
        String deliveryInfoString = null;
        String financeString = null;
        String carInfoString = null;
        getPayUserNameAndTel();
        getDataFromView();
        orderProductString = buildOrderProductJsonArray();
        deliveryInfoString = buildDeliveryInfoJsonObject();
        financeString = buildFinanceJsonArray();
        carInfoString = buildOrderCardJsonArray();
        json.append('{');
        json.append("\"orderProduct\":").append(orderProductString).append(',');
        if (carInfoString != null) {
            json.append("\"payways\":").append(carInfoString).append(',');
        }
        if (financeString != null) {
            json.append("\"payways\":").append(financeString).append(',');
        }
        if (ACTIVITY_ID.length() > 0) {
            json.append("\"orderType\":").append("5").append(',');
        } else {
            json.append("\"orderType\":").append("0").append(',');
        }
        json.append("\"payContactName\":").append('"').append(escapeJson(commitMessage.payContactName)).append("\",");
        json.append("\"payContactTel\":").append('"').append(escapeJson(commitMessage.payContactTel)).append("\",");
        json.append("\"leaveMessage\":").append('"').append(escapeJson(commitMessage.leaveMessage)).append("\",");
        json.append("\"leaveMessage\":").append('"').append(escapeJson(commitMessage.leaveMessage)).append("\",");
        // hastaxgoods is "1" when any cart row had IsTaxGoods "1". realname and idcard come from
        // the identity fields in the receipt row, kept in commitMessage by its text watchers.
        json.append("\"hastaxgoods\":").append('"').append(hasTaxGoods?"1":"0").append("\",");
        json.append("\"realname\":").append('"').append(escapeJson(commitMessage.identyName)).append("\",");
        json.append("\"idcard\":").append('"').append(escapeJson(commitMessage.identyCard)).append("\",");
        json.append("\"invoice\":").append('"').append(escapeJson(commitMessage.invoice)).append("\",");
        json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
        json.append("\"payment\":").append(commitMessage.payment);
        json.append('}');
        return json.toString();
    }

    /**
     * Copies the payer info and the receipt row's text into commitMessage. With no receipt row
     * bound, both message and invoice become empty. The invoice text is kept only while the common
     * receipt box is ticked.
     */
    private void getDataFromView() {
        commitMessage.payContactName = pay_username;
        commitMessage.payContactTel = pay_usertel;// 联系电话
        if (rcpOrderView == null) {
            commitMessage.leaveMessage = "";
        } else {
            commitMessage.leaveMessage = rcpOrderView.et_leave_message.getText().toString();
        }
        if (rcpOrderView == null) {
            commitMessage.invoice = "";
        } else {
            if (isCommonReceiptCheck) {
                commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
            } else {
                commitMessage.invoice = "";
            }
        }
    }

    /**
     * Stores the message and invoice text in commitMessage before an address screen opens, so
     * recoveryChoice can put it back when onResume runs.
     */
    private void saveChoice() {
        if (msgView != null) {
            commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
        }
        if (rcpOrderView != null) {
            commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
        }
    }

    /**
     * Called from onResume. It writes the stored message and invoice text back into the bound
     * fields, skipping null values and leaving unbound rows alone.
     */
    private void recoveryChoice() {
        if (msgView != null) {
            if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
                msgView.messageEditText.setText(commitMessage.leaveMessage);
            }
        }
        if (rcpOrderView != null) {
            if (commitMessage.invoice != null && commitMessage.invoice != "") {
                rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
            }
        }
    }

    /**
     * Reads the myshop preference as JSON: its storeName becomes the payer name, and the username
     * preference becomes the payer phone. An empty myshop string leaves both values as they were,
     * and bad JSON is only logged.
     */
    private void getPayUserNameAndTel() {// 获得联系人名称和联系方式
        SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
        String storeinfo = helper.getStringValue("myshop");
        if (!"".equals(storeinfo)) {
            try {
                pay_username = new JSONObject(storeinfo).getString("storeName");
                pay_usertel = helper.getStringValue("username");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens AddAddressActivity with blank fields, isEdit false and isdefult 1, and page_from set
     * to CommitOrder. The saved address comes back under RESULT_ADD_ADDRESS.
     */
    private void addAddress() {
        Intent addIntent = new Intent(mContext, AddAddressActivity.class);
        addIntent.putExtra("page_from", "CommitOrder");
        addIntent.putExtra("consignee_id", "");
        addIntent.putExtra("receiveUserName", "");
        addIntent.putExtra("receiveUserTel", "");
        addIntent.putExtra("provice", "");
        addIntent.putExtra("provicecode", "");
        addIntent.putExtra("city", "");
        addIntent.putExtra("citycode", "");
        addIntent.putExtra("deliveryArea", "");
        addIntent.putExtra("deliveryAreacode", "");
        addIntent.putExtra("deliveryAddress", "");
        addIntent.putExtra("deliveryZip", "");
        addIntent.putExtra("isEdit", false);
        addIntent.putExtra("pay_usertel", "");
        addIntent.putExtra("pay_username", "");
        addIntent.putExtra("isdefult", 1);
        addIntent.putExtra("title", "添加收货地址");
        ((Activity) mContext).startActivityForResult(addIntent,RESULT_ADD_ADDRESS);
    }

    /**
     * Each address branch fills commitMessage through buildAddress, updates the summary fields and
     * rebinds the list. The add screen returns its address wrapped in a Data object, while the
     * manage screen returns the bare object. A null add result fetches the whole list again
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_ADD_ADDRESS:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String addid = data.getStringExtra("address");
                        Log.i("zzzz", "addid:" + addid);
                        if (addid != null) {
                            try {
                                JSONObject retObject = new JSONObject(addid).getJSONObject("Data");
                                if(retObject != null) {
                                    buildAddress(retObject);
                                    defaultName = retObject.getString("receiveUserName");
                                    defaultTel = retObject.getString("receiveUserTel");
                                    defaultAddress = retObject.getString("provice") + retObject.getString("city")
                                                    + retObject.getString("deliveryAddress");
                                    defaultAddressId = retObject.getString("consignee_id");
                                    haveDefaultAddress = true;
                                    haveAddress = true;
                                }
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("zzzz", "JSONException:" + e.toString());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            runGetAddressListTask();
                        }
                    }
                }
                break;
            case RESULT_MANAGE_ADDRESS:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String addid = data.getStringExtra("address");
                        // An empty or missing address from the manage screen clears
                        // haveDefaultAddress, so the receiver row shows its prompt and the next
                        // pay tap opens the add-address dialog.
                        if (addid != null && !"".equals(addid)) {
                            try {
                                JSONObject retObject = new JSONObject(addid);
                                buildAddress(retObject);
                                if (retObject != null) {
                                    defaultName = retObject.getString("receiveUserName");
                                    defaultTel = retObject.getString("receiveUserTel");
                                    defaultAddress =
                                            retObject.getString("provice") + retObject.getString("city")
                                                    + retObject.getString("deliveryAddress");
                                    defaultAddressId = retObject.getString("consignee_id");
                                    haveDefaultAddress = true;
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("zzzz", "e:" + e.toString());
                            }
                        } else {
                            haveDefaultAddress = false;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Card results are merged by cardid, so picking a card already chosen replaces its
            // entry. Balances and face values are summed and rounded with "########.##"; cards
            // worth 10.5 and 20 give 30.5. A total balance under 0.01 disables the card checkbox;
            // otherwise it is enabled and ticked. With no data the method returns before
            // super.onActivityResult.
            case RESULT_CARD:
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(data.getStringExtra("card"));
                        CardMessage cm = new CardMessage();
                        cm.storemasterid = jo.getString("storemasterid");
                        cm.cardid = jo.getString("cardid");
                        cm.balance = jo.getDouble("balance");
                        cm.exptime = jo.getString("exptime");
                        cm.valid = jo.getString("valid");
                        cm.facevalue = jo.getDouble("facevalue");
                        commitMessage.cardArray.put(cm.cardid, cm);
                        cardView.tv_common_tip.setVisibility(View.VISIBLE);
                        cardView.tv_common_card.setVisibility(View.VISIBLE);
                        Double sumBal = 0d;
                        Double sumFac = 0d;
                        // leng counts distinct card ids and is shown in the summary text together
                        // with the rounded balance sum.
                        int leng = commitMessage.cardArray.size();
                        Iterator iter = commitMessage.cardArray.values().iterator();
                        while (iter.hasNext()) {
                            CardMessage cm1 = (CardMessage) iter.next();
                            sumBal = sumBal + cm1.balance;
                            sumFac = sumFac + cm1.facevalue;
                        }
                        DecimalFormat df = new DecimalFormat("########.##");
                        sumBal = Double.parseDouble(df.format(sumBal));
                        sumFac = Double.parseDouble(df.format(sumFac));
                        cardView.tv_common_card.setText(getString(R.string.card_add_tip1) + leng
                                + getString(R.string.card_add_tip2) + df.format(sumBal)
								+ getString(R.string.card_add_tip3));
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
            // The pay screen reports a text result in pay_result, and runUnionPayCallBack turns it
            // into a status and dialog.
            case RESULT_UNIPAY:
                runUnionPayCallBack(data.getExtras().getString("pay_result"));
                break;
            // Closes this screen once the pay screen reports pay as true.
            case RESULT_PAY:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getBooleanExtra("pay", false)) {
                            finish();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores typed text after returning from the address or card screens.
        recoveryChoice();
    }

    /**
     * Cancels every running task and shuts down threadPool, so the pool accepts no further work
     * once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllTask();
        threadPool.shutdown();
        destoryImageBackGround();
    }

    /**
     * Cancels each task with interruption and nulls its field. The null is what lets
     * runGetAddressListTask, runGetGemAndFinanceTask and runCommitOrderTask start a new task
     * later.
     */
    private void stopAllTask() {
        if (getAddressListTask != null) {
            getAddressListTask.cancel(true);
            getAddressListTask = null;
        }
        if (payCallBackTask != null) {
            payCallBackTask.cancel(true);
            payCallBackTask = null;
        }
        if (gainPayInfoTask != null) {
            gainPayInfoTask.cancel(true);
            gainPayInfoTask = null;
        }
        if (getGemAndFinanceTask != null) {
            getGemAndFinanceTask.cancel(true);
            getGemAndFinanceTask = null;
        }
        if (confirmBuyOrderTask != null) {
            confirmBuyOrderTask.cancel(true);
            confirmBuyOrderTask = null;
        }
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
    }

    private void cleanShopCart() {
        // Only sets the cartNeedRefresh preference to true.
        SharedPreferencesUtil.getInstance(mContext).putBooleanValue("cartNeedRefresh", true);
    }

    /**
     * Opens ActMyBuy with needDelivery true, after a successful payment dialog is confirmed.
     */
    private void turnToMyBuyFragment() {
        Intent intent = new Intent(this, ActMyBuy.class);
        intent.putExtra("needDelivery", true);
        startActivity(intent);
    }
    
    private boolean hasTaxGoods;//是否有跨境商品
    /**
     * Receives every task reply on the main thread. When msg.obj is present it is parsed as JSON
     * first, so a reply that is not JSON goes straight to the catch. Code 188 carries the address
     * list, 189 only ends the address request, 535 carries gem and balance data, 208 and 536 carry
     * the order reply, 209 an error Message, 220 asks to submit again and 0 a timeout.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
        	// jsonObject stays null when msg.obj is null, and any case that reads it then ends in
        	// an exception.
        	JSONObject jsonObject = null;
            try {
                if(msg.obj != null){
                	jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                	case 188:{
                        LoadingDialog.dismissProgressDialog();
                        getAddressListTask = null;
                        getAddressListSuccess(jsonObject);
                        break;
                    }
                	case 189: {
                        LoadingDialog.dismissProgressDialog();
                        getAddressListTask = null;
                        break;
                    }
	                case 535:{
	                    LoadingDialog.dismissProgressDialog();
	                    // Data is stored and the list rebound only when handleHttpResult accepts
	                    // the reply, which is how the finance row gets its amounts.
	                    if (handleHttpResult(jsonObject, true, true)) {
	                        financeJsonObject = jsonObject.getJSONObject("Data");
	                        adapter.notifyDataSetChanged();
	                    }
	                    break;
	                }
                    case 208: {
                        LoadingDialog.dismissProgressDialog();
                        // An order reply first stops the other tasks, including any address or gem
                        // request still running, and then stores the reply in ORDER.
                        stopAllTask();
                        ORDER = jsonObject;
                        cleanShopCart();
                        runPay();
                        break;
                    }
                    case 536: {
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        if (handleHttpResult(jsonObject, true, true)) {
                            cleanShopCart();
                            ORDER = jsonObject;
                            runPayDialog();
                        }
                        break;
                    }
                    case 209:{
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    }
                    case 220:{
                    	// With ORDER set this opens the pay screen; otherwise it submits, provided
                    	// no submit is already running.
                    	runCommitOrderTask();
                    	break;
                    }
                    case 0:{
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception, including a reply that is not JSON, cancels every running task.
                // The progress dialog is dismissed here as well.
                LoadingDialog.dismissProgressDialog();
                stopAllTask();
            }
        }
    };

    /**
     * The pay button checks in this order: an address must be set, a payment must count as
     * selected, the isNeedVerifyCode extra must be false, and an order with cross-border goods
     * needs both identity fields. Only then is the order submitted, after a confirmation dialog
     * when gems or balance cover the whole total. When isNeedVerifyCode is true the tap does
     * nothing more.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
	            case R.id.img_top_back_back:
	            	onBackPressed();
	            	break;
                case R.id.btn_pay_bill: {
                    // Without a default address, the add-address dialog opens and nothing is
                    // submitted.
                    if (!haveDefaultAddress) {
                    	PopAddAddressDialog();
                    } else {
                        if (!isPaymentSelected()) {
                            Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (!getIntent().getBooleanExtra("isNeedVerifyCode", false)) {
                            	// The identity values come from commitMessage, which the receipt
                            	// row's watchers fill. Both must be non-empty whenever hasTaxGoods
                            	// is set.
                            	if(hasTaxGoods && (TextUtils.isEmpty(commitMessage.identyName) || TextUtils.isEmpty(commitMessage.identyCard))){
                            		Toast.makeText(ConfirmOrderActivity.this, "订单含跨境商品，需要您提供身份证信息:", Toast.LENGTH_SHORT).show();
                            		return;
                            	}
                                try {
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    // Totals are compared as two-decimal strings, so float noise
                                    // does not count. A total of 25.5 and a gem_price of "25.50"
                                    // both format as "25.50", and a confirmation is asked before
                                    // paying. financeJsonObject is read only when the gem box is
                                    // ticked. A finance row not yet bound (scrolled out of view)
                                    // has nothing ticked, so the order is submitted directly.
                                    if (financeView != null && ((financeView.cb_gem.isChecked()
                                            && df.format(totalPrice).equals(df.format(Float.parseFloat(financeJsonObject.getString("gem_price")))))// 微豆抵全额
                                            || (financeView.cb_finance.isChecked()&& df.format(totalPrice).equals(df.format(FINANCE_PRICE_ORDER))))//账户余额抵全额
                                            ) {
                                        new AlertDialog.Builder(ConfirmOrderActivity.this).setTitle("提示")
                                                .setMessage("确定支付吗?").setCancelable(false)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                dialog.dismiss();
                                                                runCommitOrderTask();
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case DialogInterface.BUTTON_NEGATIVE:
                                                                dialog.dismiss();
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }).show();
                                    } else {
                                        runCommitOrderTask();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Boolean isPaymentSelected() {
        return true;
    }
    
    /**
     * 弹出添加收货地址对话框
     */
    private void PopAddAddressDialog() {
    	// The callback receives the saved address as JSON wrapped in a Data object and applies it
    	// the same way as the add-screen result. A null string fetches the address list again
    	// instead.
    	AddAddressDialog addAddressDialog = new AddAddressDialog(mContext, new AddAddressDialog.PriorityListener() {
    		@Override
    		public void refreshPriorityUI(String addrObj) {
	    		if(addrObj!=null){
	    			try {
						JSONObject retObject = new JSONObject(addrObj).getJSONObject("Data");
						if(retObject != null) {
							buildAddress(retObject);
							defaultName = retObject.getString("receiveUserName");
							defaultTel = retObject.getString("receiveUserTel");
							defaultAddress = retObject.getString("provice") + retObject.getString("city")
											+ retObject.getString("deliveryAddress");
							defaultAddressId = retObject.getString("consignee_id");
							haveDefaultAddress = true;
							haveAddress = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("zzzz", "JSONException:" + e.toString());
					}
	    			adapter.notifyDataSetChanged();
				}else{
					runGetAddressListTask();
				}
				
    		}
        });
    	// The dialog is placed at the bottom with its own window animation. Its width is set to
    	// the display width after show(), once the window attributes exist.
    	Window window = addAddressDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.ChooseInfoDialog);
		addAddressDialog.show();
		
		WindowManager windowManager = getWindowManager(); 
		Display display = windowManager.getDefaultDisplay(); 
		WindowManager.LayoutParams lp = addAddressDialog.getWindow().getAttributes(); 
		lp.width = display.getWidth();
		addAddressDialog.getWindow().setAttributes(lp);
    } 

    /**
     * Binds a fixed sequence of row kinds into one ListView, reusing a recycled row only when its
     * ItemTag type matches. Each bind also stores its holder in the matching activity field, which
     * is how the click listener and the builders reach the current checkboxes and text fields.
     */
    private class ConfirmListAdapter extends BaseAdapter {
    	/**
    	 * count keeps the last getCount result, which getView uses for its row ranges. index
    	 * records the position of the last touched receipt field.
    	 */
    	private int count = 0;
    	private int index = -1;
        @Override
        public int getCount() {
            // The list has fixed rows around the goods. Row 0 is the receiver, rows 1 to n are the
            // n goods in mainListjJsonArray, row n+1 is the receipt and message form, row n+2 the
            // shopping card row and row n+3 the gem and balance row. With two goods getCount returns
            // 6, and rows 1 and 2 are goods. The result is kept in count because getView compares
            // positions against it, so getView relies on getCount having run first.
            count =  mainListjJsonArray.length() + 4;
            return count;
        }

        @Override
        public Object getItem(int position) {
        	// Returns the entry of mainListjJsonArray at position, or null when that index is out
        	// of range.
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
        	if(position == 0){
            		convertView = addSetReceiverInfo(convertView);
        	}else if(position >= 1 && position < count-3){
        		convertView = addGoodInfo(convertView,position);
        	}else if(position == count-3){
        		convertView = addReceiptOrder(convertView,position);
        	}else if(position == count-2){
        		convertView = addCard(convertView,position);
        	}else if(position == count-1){
        		convertView = addFinanceView(convertView);
        	}
        	return convertView;
        }

        /**
         * Shows the address summary or the placeholder text, and disables the row once ORDER
         * exists. On tap it saves the typed text, then opens the add screen when there is no
         * address, or the manage screen with the current address id.
         */
        private View addSetReceiverInfo(View convertView) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                rcvInfoView = tag.rcvItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order_receiver, null);
                rcvInfoView = new ReceiverInfoView();
                rcvInfoView.receiverInfolLinearLayout =
                        (LinearLayout) convertView.findViewById(R.id.ll_receiver_info);
                rcvInfoView.receiverInfoImageView = (ImageView) convertView.findViewById(R.id.iv_receiver_info);
                rcvInfoView.receiverInfoTextView = (TextView) convertView.findViewById(R.id.tv_receiver_info);
                rcvInfoView.receiverSetAddressImageView =
                        (ImageView) convertView.findViewById(R.id.iv_receiver_set_address);
                rcvInfoView.receiverNameTextView = (TextView) convertView.findViewById(R.id.tv_receiver_name);
                rcvInfoView.receiverTelTextView = (TextView) convertView.findViewById(R.id.tv_receiver_tel);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECEIVERINFO;
                tag.rcvItem = rcvInfoView;
                convertView.setTag(tag);
            }
            // haveDefaultAddress chooses between the stored summary and the placeholder string, so
            // clearing it restores the prompt on the next bind.
            if (haveDefaultAddress) {
                rcvInfoView.receiverNameTextView.setText(defaultName);
                rcvInfoView.receiverTelTextView.setText(defaultTel);
                rcvInfoView.receiverInfoTextView.setText(defaultAddress);
            } else {
                rcvInfoView.receiverNameTextView.setText("");
                rcvInfoView.receiverTelTextView.setText("");
                rcvInfoView.receiverInfoTextView.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
            }
            if (ORDER!= null) {
                rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
            } else {
                rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
            }
            // The listener is replaced on every bind, so it always reads the current haveAddress
            // and defaultAddressId.
            rcvInfoView.receiverInfolLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    saveChoice();
                    if (!haveAddress) {
                        addAddress();
                    } else {
                        Intent intent = new Intent(mContext, ManageAddressActivity.class);
                        intent.putExtra("AddressId", defaultAddressId);
                        intent.putExtra("selectAddress", true);
                        ((Activity) mContext).startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
                    }
                }
            });
            return convertView;
        }

        private View addSetPaymentMode(View convertView) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_PAYMENTMODE)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                payModeView = tag.payItem;
            } else {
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
                payModeView.ll_select_alipay = (LinearLayout) convertView.findViewById(R.id.ll_select_alipay);
                payModeView.ll_select_unionpay = (LinearLayout) convertView.findViewById(R.id.ll_select_unionpay);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_PAYMENTMODE;
                tag.payItem = payModeView;
                convertView.setTag(tag);
            }
            if (ORDER != null) {
                payModeView.weixinModeCheckBox.setEnabled(false);
                payModeView.unionpayModeCheckBox.setEnabled(false);
            } else {
                payModeView.weixinModeCheckBox.setEnabled(true);
                payModeView.unionpayModeCheckBox.setEnabled(true);
            }
            if (commitMessage.payment == 16) {
                payModeView.weixinModeCheckBox.setChecked(true);
            } else if (commitMessage.payment == 14) {
                payModeView.alipayModeCheckBox.setChecked(true);
            } else if (commitMessage.payment == 97) {
                payModeView.unionpayModeCheckBox.setChecked(true);
            }
            payModeView.weixinModeCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(true);
                    payModeView.alipayModeCheckBox.setChecked(false);
                    payModeView.unionpayModeCheckBox.setChecked(false);
                    commitMessage.payment = 16;
                }
            });
            payModeView.alipayModeCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(false);
                    payModeView.alipayModeCheckBox.setChecked(true);
                    payModeView.unionpayModeCheckBox.setChecked(false);
                    commitMessage.payment = 14;
                }
            });
            payModeView.ll_select_alipay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(false);
                    payModeView.alipayModeCheckBox.setChecked(true);
                    payModeView.unionpayModeCheckBox.setChecked(false);
                    commitMessage.payment = 14;
                }
            });
            payModeView.unionpayModeCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    payModeView.weixinModeCheckBox.setChecked(false);
                    payModeView.alipayModeCheckBox.setChecked(false);
                    payModeView.unionpayModeCheckBox.setChecked(true);
                    commitMessage.payment = 97;
                }
            });
            payModeView.ll_select_unionpay.setOnClickListener(new View.OnClickListener() {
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
         * While financeJsonObject is null, the row is inflated but keeps its layout text and gets
         * no click listeners. After reply 535 rebinds it, gem_price and finance_price are parsed
         * into GEM_PRICE and FINANCE_PRICE and both handlers are attached. A non-numeric amount is
         * caught and leaves the row partly filled.
         */
        private View addFinanceView(View convertView) {
            try {
                if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_FINANCE)) {
                    ItemTag tag = (ItemTag) convertView.getTag();
                    financeView = tag.financeItem;
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_finance, null);
                    financeView = new FinanceView();
                    financeView.cb_gem = (CheckBox) convertView.findViewById(R.id.cb_gem);
                    financeView.cb_finance = (CheckBox) convertView.findViewById(R.id.cb_finance);
                    financeView.tv_gem_num = (TextView) convertView.findViewById(R.id.tv_gem_num);
                    financeView.tv_finance_num = (TextView) convertView.findViewById(R.id.tv_finance_num);
                    ItemTag tag = new ItemTag();
                    tag.type = ItemType.TYPE_FINANCE;
                    tag.financeItem = financeView;
                    convertView.setTag(tag);
                }
                if (financeJsonObject != null) {
                    String gem_price = financeJsonObject.getString("gem_price");
                    GEM_PRICE = Float.parseFloat(gem_price);
                    String finance_price = financeJsonObject.getString("finance_price");
                    FINANCE_PRICE = Float.parseFloat(finance_price);
                    // gem_num is shown as the available count, and gem_price and finance_price as
                    // money through getUnitMoney.
                    financeView.tv_gem_num.setText(Html.fromHtml("<font color=#4a4a4a>可用</font> " + "<font color=##4a4a4a>"
                            + financeJsonObject.getString("gem_num") + "</font> " + "<font color=#4a4a4a>微豆抵</font> "
                            + "<font color=#ff0000>" + getString(R.string.SortSaleActivity_unit_yuan)
                            + ZteUtil.getUnitMoney(gem_price) + "</font>"));
                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                            + "<font color=#ff0000>" + getString(R.string.SortSaleActivity_unit_yuan)
                            + ZteUtil.getUnitMoney(finance_price) + "</font>"));
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state. With total 100, gems 30 and balance 50, both ticked: price is 70,
                    // the label shows 70 - 50 = 20, and FINANCE_PRICE_ORDER becomes 50. With a
                    // balance of 80 instead, the label shows 0 (clamped from -10) and
                    // FINANCE_PRICE_ORDER becomes 70.
                    financeView.cb_gem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            float price = 0;
                            // With no gems available, the toggle is undone and a toast is shown,
                            // so the box keeps its earlier state.
                            if (financeJsonObject == null || GEM_PRICE <= 0) {
                                showToast("没有可用微豆!");
                                financeView.cb_gem.setChecked(!financeView.cb_gem.isChecked());
                                return;
                            }
                            if (financeView.cb_gem.isChecked()) {//使用微豆抵
                                price = totalPrice - GEM_PRICE;
                                if (financeView.cb_finance.isChecked()) {
                                    setTotalView(price - FINANCE_PRICE);
                                    FINANCE_PRICE_ORDER =
                                            (price > FINANCE_PRICE ?FINANCE_PRICE : price); // 判断抵用金额
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE_ORDER) + "</font>"));
                                } else {
                                    setTotalView(price);
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE) + "</font>"));
                                }
                            } else {
                                // With gems unticked, only the balance applies:
                                // FINANCE_PRICE_ORDER takes the full FINANCE_PRICE when that box
                                // is ticked, or 0 when it is not.
                                price = totalPrice;
                                if (financeView.cb_finance.isChecked()) {
                                    FINANCE_PRICE_ORDER = FINANCE_PRICE;
                                    setTotalView(price - FINANCE_PRICE);
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE) + "</font>"));
                                } else {
                                    FINANCE_PRICE_ORDER = 0;
                                    setTotalView(price);
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE) + "</font>"));
                                }
                            }
                        }
                    });
                    // Works like the gem handler from the balance side. Ticking balance while gems
                    // are ticked shows total minus both amounts and caps FINANCE_PRICE_ORDER at
                    // total minus gems: total 100, gems 30 and balance 50 show 20 and send 50.
                    // Unticking balance always resets FINANCE_PRICE_ORDER to 0.
                    financeView.cb_finance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            float price = 0;
                            // With no balance available, the toggle is undone and a toast is
                            // shown.
                            if (financeJsonObject == null || FINANCE_PRICE <= 0) {
                                showToast("没有可用账户余额!");
                                financeView.cb_finance.setChecked(!financeView.cb_finance.isChecked());
                                return;
                            }
                            if (financeView.cb_finance.isChecked()) {//使用账户余额抵
                                price = totalPrice - FINANCE_PRICE;
                                if (financeView.cb_gem.isChecked()) {
                                    setTotalView(price - GEM_PRICE);
                                    price = totalPrice - GEM_PRICE;
                                    FINANCE_PRICE_ORDER =
                                            (price > FINANCE_PRICE ?FINANCE_PRICE : price); // 判断抵用金额
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE_ORDER) + "</font>"));
                                } else {
                                    setTotalView(price);
                                    FINANCE_PRICE_ORDER = FINANCE_PRICE;
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE) + "</font>"));
                                }
                            } else {
                                price = totalPrice;
                                FINANCE_PRICE_ORDER = 0;
                                if (financeView.cb_gem.isChecked()) {
                                    setTotalView(price - GEM_PRICE);
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE) + "</font>"));
                                } else {
                                    setTotalView(price);
                                    financeView.tv_finance_num.setText(Html.fromHtml("<font color=#4a4a4a>账户余额可付</font> "
                                            + "<font color=#ff0000>"
                                            + getString(R.string.SortSaleActivity_unit_yuan)
                                            + ZteUtil.getUnitMoney(FINANCE_PRICE) + "</font>"));
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Fills a goods row from mainListjJsonArray entry position - 1. The description starts
         * with ×goodsnum and appends color_title and unit_title when their ids are not "0";
         * goodsnum 2 with colour Red gives "×2   Red  ". A store header appears only when
         * storeName differs from that of the row bound just before, so stores A, A, B bound in
         * order show headers on rows 1 and 3.
         */
        private View addGoodInfo(View convertView,int position) {
            GoodInfoView gdInfoView;
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_GOODINFO)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                gdInfoView = tag.gdItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_order, null);
                gdInfoView = new GoodInfoView();
                gdInfoView.ll_shop = (LinearLayout) convertView.findViewById(R.id.ll_shop);
                gdInfoView.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
                gdInfoView.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
                gdInfoView.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                gdInfoView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                gdInfoView.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_GOODINFO;
                tag.gdItem = gdInfoView;
                convertView.setTag(tag);
            }
            try {
            	// Row 1 resets defaultShop, so the first goods row shows its header unless its
            	// store name is empty.
            	if(position <= 1){
            		defaultShop = "";
            	}
                JSONObject jsonObject = mainListjJsonArray.getJSONObject(position-1);
                String imgUrlString = jsonObject.getString("img_url");
                String zhaiyaoString = jsonObject.getString("title");
                // These reads check only that goodsid and goodsnum exist. A missing key throws,
                // shows the error toast and leaves the rest of the row with its recycled content.
                jsonObject.getString("goodsid");
                String priceString = jsonObject.getString("currentPrice");
                jsonObject.getString("goodsnum");
                gdInfoView.iv_good.setTag(imgUrlString);
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(imgUrlString, gdInfoView.iv_good, options);
                gdInfoView.tv_good.setText(zhaiyaoString);
                String des ="×"+jsonObject.getString("goodsnum")+"   ";
				if (!jsonObject.getString("color_id").equals("0")) {
					des = des + jsonObject.getString("color_title")+"  ";
				}
				if (!jsonObject.getString("unit_id").equals("0")) {
					des = des + jsonObject.getString("unit_title")+"  ";
				}
                gdInfoView.tv_des.setText(des);
                gdInfoView.tv_price.setText(getString(R.string.common_money_unit)
                        + ZteUtil.getUnitMoney(priceString));
                String storeName = "";
                // Rows without storeName fall back to the storeName preference.
                if(jsonObject.has("storeName")){
                	storeName = jsonObject.getString("storeName");
                }else{
                	storeName = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName");
                }
                if(defaultShop.equals(storeName)){
                	gdInfoView.ll_shop.setVisibility(View.GONE);
                }else{
                	defaultShop = storeName;
                	gdInfoView.ll_shop.setVisibility(View.VISIBLE);
                	gdInfoView.tv_shop.setText(defaultShop);
                }
            } catch (Exception e) {
            	e.printStackTrace();
                Toast.makeText(mContext, "Get goodinfo error", Toast.LENGTH_SHORT).show();
            }
            return convertView;
        }

        /**
         * Disables both controls once ORDER exists. Before that, the checkbox is enabled only when
         * at least one card has been chosen. Tapping the add area sends the chosen card ids joined
         * with "_", such as "c1_c2_", to CardActivity, whose result is merged under RESULT_CARD.
         */
        private View addCard(View convertView, int position) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_CARD)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                cardView = tag.cardItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_card, null);
                cardView = new CardView();
                cardView.ll_add_card = (LinearLayout) convertView.findViewById(R.id.ll_add_card);
                cardView.cb_common_card = (CheckBox) convertView.findViewById(R.id.cb_common_card);
                cardView.tv_common_tip = (TextView) convertView.findViewById(R.id.tv_common_tip);
                cardView.tv_common_card = (TextView) convertView.findViewById(R.id.tv_common_card);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_CARD;
                tag.cardItem = cardView;
                convertView.setTag(tag);
            }
            if (ORDER != null) {
                cardView.ll_add_card.setEnabled(false);
                cardView.cb_common_card.setEnabled(false);
            } else {
                if (commitMessage.cardArray.size() <= 0) {
                    cardView.ll_add_card.setEnabled(true);
                    cardView.cb_common_card.setEnabled(false);
                } else {
                    cardView.ll_add_card.setEnabled(true);
                    cardView.cb_common_card.setEnabled(true);
                }
            }
            cardView.ll_add_card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Iterator iter = commitMessage.cardArray.values().iterator();
                    String p = "";
                    while (iter.hasNext()) {
                        CardMessage cm = (CardMessage) iter.next();
                        p = p + cm.cardid + "_";
                    }
                    Intent intent = new Intent(mContext, CardActivity.class);
                    intent.putExtra("card", p);
                    ((Activity) mContext).startActivityForResult(intent,RESULT_CARD);
                }
            });
            return convertView;
        }
        
        /**
         * Binds the receipt, message and identity fields. Every bind selects the common receipt
         * (receiptType 1), shows its text field and restores invoice text from commitMessage. Text
         * watchers copy the invoice, message and identity text into commitMessage as the user
         * types, which is where buildCommitOrderString reads them. Once ORDER exists, the receipt
         * choices are disabled.
         */
        private View addReceiptOrder(View convertView,final int position) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIPTORDER)) {
            	Log.i("confirmorder", "hi nice to meeting you");
                ItemTag tag = (ItemTag) convertView.getTag();
                rcpOrderView = tag.rcpItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_receipt, null);
                rcpOrderView = new ReceiptOrderView();
                rcpOrderView.commonReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_common_receipt);
                rcpOrderView.specialReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_special_receipt);
                rcpOrderView.receiptTitleEditText = (EditText) convertView.findViewById(R.id.et_receipt_title);
                rcpOrderView.et_common_receipt = (EditText) convertView.findViewById(R.id.et_common_receipt);
                rcpOrderView.tv_special_receipt = (TextView) convertView.findViewById(R.id.tv_special_receipt);
                rcpOrderView.tv_contact_service = (TextView) convertView.findViewById(R.id.tv_contact_service);
                rcpOrderView.et_leave_message = (EditText) convertView.findViewById(R.id.et_leave_message);
                rcpOrderView.ll_identy_container = (LinearLayout) convertView.findViewById(R.id.ll_identy_container);
                rcpOrderView.et_identy_name = (EditText) convertView.findViewById(R.id.et_identy_name);
                rcpOrderView.et_identy_card = (EditText) convertView.findViewById(R.id.et_identy_card);
                
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_RECEIPTORDER;
                tag.rcpItem = rcpOrderView;
                convertView.setTag(tag);
            }
            isCommonReceiptCheck = true;
            commitMessage.receiptType = 1;
            Log.i("confirmorder", "&&&&&&&commitMessage.receiptType=" + commitMessage.receiptType);
            if (commitMessage.receiptType == 1) {
            	Log.i("confirmorder", "**commitMessage.receiptType == 1**");
                rcpOrderView.commonReceiptCheckBox.setChecked(true);
                rcpOrderView.specialReceiptCheckBox.setChecked(false);
            } else if (commitMessage.receiptType == 2) {
            	Log.i("confirmorder", "**commitMessage.receiptType == 2**");
                rcpOrderView.commonReceiptCheckBox.setChecked(false);
                rcpOrderView.specialReceiptCheckBox.setChecked(true);
            }else{
            	Log.i("confirmorder", "**null**");
            	rcpOrderView.commonReceiptCheckBox.setChecked(false);
                rcpOrderView.specialReceiptCheckBox.setChecked(false);
            }
            if (isCommonReceiptCheck){
                rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
            }
            // Restores the invoice text kept in commitMessage after the row is recycled or
            // rebuilt.
            if (commitMessage.invoice != null && commitMessage.invoice != "") {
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
            rcpOrderView.commonReceiptCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the box while common is selected clears both boxes and sets
					// receiptType 0. Tapping it otherwise selects common and unticks special.
					if (commitMessage.receiptType == 1) {
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0;
					} else {
						rcpOrderView.commonReceiptCheckBox.setChecked(true);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 1;
					}
					Log.i("confirmorder", "#####commitMessage.receiptType="
							+ commitMessage.receiptType);
				}
			});
            // Records this row's position in index when the invoice field is touched. Returning
            // false lets the field handle the touch as usual.
            rcpOrderView.et_common_receipt.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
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

					Log.i("confirmorder", "#####commitMessage.receiptType="
							+ commitMessage.receiptType);
				}
			});
            // Once ORDER exists, the receipt boxes and the title field are disabled, and the
            // invoice field stays visible while the common box is on.
            if (ORDER != null) {
                if (isCommonReceiptCheck){
                    rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
                }
                else{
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
            // Keeps isCommonReceiptCheck and the invoice field's visibility in step with the
            // common box. The listener also fires on setChecked calls made by the click listener.
            rcpOrderView.commonReceiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                    if (isCheck) {
                        rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
                    } else {
                        rcpOrderView.et_common_receipt.setVisibility(View.GONE);
                    }
                    isCommonReceiptCheck = isCheck;
                }
            });
            // Over 45 characters, the character before the cursor is removed: typing a 46th at the
            // end puts the selection at 46, so delete(45, 46) drops it. At exactly 45 the warning
            // toast shows and long-press is disabled. One Toast is created per watcher and reused.
            rcpOrderView.et_leave_message.addTextChangedListener(new TextWatcher() {
            	Toast mToast = null;
                @Override
                public void afterTextChanged(Editable s) {
                    int nSelStart = rcpOrderView.et_leave_message.getSelectionStart();
                    int nSelEnd = rcpOrderView.et_leave_message.getSelectionEnd();
                    boolean nOverMaxLength = false;
                    if (s.length() > MAX_CHARACTER_COUNT) {
                        nOverMaxLength = true;
                    }
                    if (nOverMaxLength) {
                        rcpOrderView.et_leave_message.setLongClickable(false);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    getResources().getText(R.string.ConfirmOrderActivity_character_count_overflow)
                                            .toString(), Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                        s.delete(nSelStart - 1, nSelEnd);
                        rcpOrderView.et_leave_message.setTextKeepState(s);
                    } else if (s.length() == MAX_CHARACTER_COUNT) {
                        rcpOrderView.et_leave_message.setLongClickable(false);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    getResources().getText(R.string.ConfirmOrderActivity_character_count_overflow)
                                            .toString(), Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                    } else {
                        rcpOrderView.et_leave_message.setLongClickable(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    commitMessage.leaveMessage = rcpOrderView.et_leave_message.getText().toString();
                }
            });
            rcpOrderView.et_identy_name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					commitMessage.identyName = rcpOrderView.et_identy_name.getText().toString();
				}
			});
            rcpOrderView.et_identy_card.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					commitMessage.identyCard = rcpOrderView.et_identy_card.getText().toString();
				}
			});
            // The identity fields are shown only for orders with cross-border goods, and are
            // refilled from commitMessage on every bind.
            rcpOrderView.ll_identy_container.setVisibility(hasTaxGoods ? View.VISIBLE : View.GONE);
            rcpOrderView.et_identy_name.setText(TextUtils.isEmpty(commitMessage.identyName) ? "" : commitMessage.identyName);
            rcpOrderView.et_identy_card.setText(TextUtils.isEmpty(commitMessage.identyCard) ? "" : commitMessage.identyCard);
            return convertView;
        }

        private View addMessage(View convertView,final int position) {
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_MESSAGE)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                msgView = tag.msgItem;
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_message, null);
                msgView = new MessageView();
                msgView.messageEditText = (EditText) convertView.findViewById(R.id.et_leave_message);
                ItemTag tag = new ItemTag();
                tag.type = ItemType.TYPE_MESSAGE;
                tag.msgItem = msgView;
                convertView.setTag(tag);
            }
            if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "") {
                msgView.messageEditText.setText(commitMessage.leaveMessage);
            }
            if(index==position){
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
            } else {
                msgView.messageEditText.setEnabled(true);
            }
            msgView.messageEditText.addTextChangedListener(new TextWatcher() {
            	Toast mToast = null;
                @Override
                public void afterTextChanged(Editable s) {
                    int nSelStart = msgView.messageEditText.getSelectionStart();
                    int nSelEnd = msgView.messageEditText.getSelectionEnd();
                    boolean nOverMaxLength = false;
                    if (s.length() > MAX_CHARACTER_COUNT) {
                        nOverMaxLength = true;
                    }
                    if (nOverMaxLength) {
                        msgView.messageEditText.setLongClickable(false);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    getResources().getText(R.string.AddWishActivity_character_count_overflow)
                                            .toString(), Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                        s.delete(nSelStart - 1, nSelEnd);
                        msgView.messageEditText.setTextKeepState(s);
                    } else if (s.length() == MAX_CHARACTER_COUNT) {
                        msgView.messageEditText.setLongClickable(false);
                        if (mToast == null) {
                            mToast = Toast.makeText(mContext,
                                    getResources().getText(R.string.AddWishActivity_character_count_overflow)
                                            .toString(), Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                    } else {
                        msgView.messageEditText.setLongClickable(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
                }
            });
            return convertView;
        }

        private Boolean haveGift(JSONObject jsonObject) {
            try {
                for (int i = 0; i < cartListjJsonArray.length(); i++) {
                    if (isBuy) {
                        if (cartListjJsonArray.getJSONObject(i).getString("parentid")
                                .equals(jsonObject.getString("goodsid"))) {
                            return true;
                        }
                    } else {
                        if (cartListjJsonArray.getJSONObject(i).getString("parentid")
                                .equals(jsonObject.getString("id"))) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }

        private String getGiftFromList(String parentId) {
            String str = "";
            try {
                int gNum = 0;
                for (int i = 0; i < cartListjJsonArray.length(); i++) {
                    if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(parentId)) {
                        if (gNum == 0) {
                            str = str + cartListjJsonArray.getJSONObject(i).getString("title");
                        } else {
                            str =
                                    str + "\n\t\t\t\t\t"
                                            + cartListjJsonArray.getJSONObject(i).getString("title");
                        }
                        gNum++;
                    }
                }
            } catch (Exception e) {
                str = null;
            }
            return str;
        }

        /**
         * Returns true only for a tagged view whose ItemTag type matches the requested kind. An
         * untagged or different row is never reused, and the caller inflates a new one.
         */
        private boolean isTypeCorrect(View convertView, int type) {
            if (convertView == null) {
                return false;
            }
            if (convertView.getTag() == null) {
                return false;
            }
            ItemTag tag = (ItemTag) convertView.getTag();
            if (tag.type == type) {
                return true;
            }
            return false;
        }
    }
}
