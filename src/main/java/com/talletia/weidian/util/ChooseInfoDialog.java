/*
 * Lets the user pick a product's attribute values and a quantity, then either opens the
 * order-confirmation screen or adds the item to the shopping cart. The constructor parses the
 * product JSON into up to three attribute dimensions (unit, color, package), binds the layout, and
 * fills in the price, the stock and one selection grid for each dimension that exists. Each grid
 * tap finds the matching SKU again and refreshes the price, stock and image. The confirm button
 * checks the SKU and the quantity, then runs an activity check, the buy path or the cart path.
 * Background tasks report to the inner handler, which forwards results to the caller's handler by
 * message code; jsonSkuObject, oldnum and the task fields are the state these paths share.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ConfirmOrderActivity;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ActivityCheckTask;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.AddToShopCartAsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that owns all selection state and listens itself for clicks on the close, confirm, plus
 * and minus buttons.
 */
public class ChooseInfoDialog extends Dialog implements android.view.View.OnClickListener {
    private View mDialogView;
    private Context context;
    private ImageView bt_close, iv_goodinfo;
    private TextView tv_price, tv_storecount, tv_description, tv_choose1, tv_choose2, tv_choose3;
    private view_choose_info vc_1, vc_2, vc_3;// vc_1的意思为规格选择模块
    private JSONArray jsonSkusArray;// 商品属性的jsonarray
    private JSONObject jsonSkuObject, jsonTotolObject;// 商品具体属性的jsonobject的，用于跳转购买页
    /**
     * These three lists hold the distinct unit, color and package titles in first-seen SKU order.
     * Each grid adapter holds the same list, so a cell position maps directly to an index here.
     */
    private List<String> unitList = new ArrayList<String>();
    private List<String> colorList = new ArrayList<String>();
    private List<String> packageList = new ArrayList<String>();
    /**
     * An entry stays null when no SKU has a positive id for that dimension. A blank entry marks
     * the dimension as absent for checkAllChosed, initValue and the grid setup.
     */
    private String[] titleStrings = new String[3];// u, c ,p
    /**
     * Each adapter is created only when its dimension title is non-blank, so code that uses one
     * must first check the title or null.
     */
    private MyGridAdapter myUnitAdapter, myColorAdapter, myPackageAdapter;
    /**
     * Handler supplied by the caller; sendMessageToDetail posts results to it.
     */
    private Handler goodsDetailHandler;
    private ImageButton ib_add, ib_minus;
    private EditText et_num;
    private Button btn_ok;
    private Boolean isHotSlae = false;
    private Boolean addGood = false;
    private String productid;
    private String mStoreid;
    private TextView tv_buyorcart;
    /**
     * True for the buy-now flow and false for add-to-cart. The constructor sets it by comparing
     * the title with the buy-now string.
     */
    private boolean TAG_BUY_OR_CART;
    /**
     * Passed to the order screen as an extra; only verifyCode changes it.
     */
    private boolean isNeedVerifyCode = false;
    /**
     * In-flight background tasks. A non-null field blocks starting another task of the same kind
     * in runCheckActivity and addProduct, and stopAllTask cancels and clears all three.
     */
    private AddToShopCartAsyncTask addToShopCartAsyncTask = null;
    private AddProductsTask addProductsTask = null;
    private ActivityCheckTask activityCheckTask = null;
    /**
     * Set to true once the handler receives the add-products success code.
     */
    public Boolean isAddSucc = false;
    /**
     * Last quantity parsed from the quantity field. The text watcher, the click handler and the
     * async callbacks all share it, and the callbacks reuse it when a buy or cart step resumes.
     */
    private int oldnum = 1;
    private String mobile;
    private int activityId;
    /**
     * Set by the caller after construction. A non-empty ACTIVITY_ID with ACTIVITY_TYPE 4 or 5
     * sends the confirm button through the activity check; ORDERSTYLE_ID is only forwarded to the
     * order screen.
     */
    public String ACTIVITY_ID = "";
    public String ORDERSTYLE_ID = "";
    public String ACTIVITY_TYPE = "";

    public ChooseInfoDialog(Context context, Handler goodsDetailHandler, String title, String storeid,
            String json, String rebate, Boolean isHotSlae, Boolean addGoods) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose, null);
        setContentView(mDialogView);
        this.context = context;
        this.isHotSlae = isHotSlae;
        this.addGood = addGoods;
        this.goodsDetailHandler = goodsDetailHandler;
        this.mStoreid = storeid;
        tv_buyorcart = (TextView) findViewById(R.id.tv_buyorcart);
        tv_buyorcart.setText("选择属性和数量");
        // The order matters here: initData fills the lists and titles before initView binds the
        // views and initValue feeds them. btn_ok exists only after initView, so its label is set
        // after that call.
        initData(json, rebate);
        initView();
        // Any title other than the buy-now string selects the cart flow.
        if (title.equals(context.getString(R.string.ChooseInfoDialog_buy_now))) {
            TAG_BUY_OR_CART = true;
            btn_ok.setText("下一步");
        } else {
            TAG_BUY_OR_CART = false;
            btn_ok.setText("确定");
        }
        initValue();
    }

    /**
     * Parses result as a JSON object whose Data field is itself JSON text, and sets
     * isNeedVerifyCode when Data.NeedVerificationCode is 1. Any parse failure leaves the flag as
     * it was.
     */
    private void verifyCode(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            JSONObject o = new JSONObject(jo.getString("Data"));
            if (o.getInt("NeedVerificationCode") == 1) {
                isNeedVerifyCode = true;
            } else {
                isNeedVerifyCode = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps msgType and the raw reply string in a Message for the caller's handler.
     */
    private void sendMessageToDetail(int msgType, String obj) {
        Message msg = new Message();
        msg.what = msgType;
        msg.obj = obj;
        goodsDetailHandler.sendMessage(msg);
    }

    /**
     * Stores the values given. runCheckActivity sends mobile, but the confirm button replaces it
     * with the saved username just before the check.
     */
    public void setActivityParam(int activityId, String mobile) {
        this.activityId = activityId;
        this.mobile = mobile;
    }

    /**
     * Cancels each running task with interruption and clears its field, so the null guards allow a
     * fresh run. The handler calls this on timeout and failure codes.
     */
    protected void stopAllTask() {
        if (addToShopCartAsyncTask != null) {
            addToShopCartAsyncTask.cancel(true);
            addToShopCartAsyncTask = null;
        }
        if (addProductsTask != null) {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }
        if (activityCheckTask != null) {
            activityCheckTask.cancel(true);
            activityCheckTask = null;
        }
    }

    /**
     * Every dimension that exists must be chosen, otherwise only a toast appears. Builds a JSON
     * array with the main product first and any gifts after it, starts the order-confirmation
     * screen and closes the dialog.
     */
    protected void sendtoBuy(int num) {
        if (!checkAllChosed()) {
            Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent buyIntent = new Intent();
            buyIntent.setClass(context, ConfirmOrderActivity.class);

            // Any exception in this block, such as a missing key or an unparsable number, skips
            // the screen change and leaves the dialog open.
            try {
                JSONArray jsonToBuy = new JSONArray();
                JSONObject mainProduct = new JSONObject();
                mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));
                mainProduct.put("type", "1");
                mainProduct.put("title", jsonTotolObject.getString("ProductName"));
                // The unit price is the SKU Price, or the product SellPrice when no SKU is
                // matched, minus the rebate passed to the constructor. Example: Price 12.5 and
                // Rebates 2 give 10.5, formatted as 10.50.
                Double price = 0.0;
                if (jsonSkuObject != null) {
                    price = Double.parseDouble(jsonSkuObject.getString("Price"))
                            - Double.parseDouble(jsonTotolObject.getString("Rebates"));
                    mainProduct.put("skuid", jsonSkuObject.get("Id"));
                    mainProduct.put("unit_basetitle", jsonSkuObject.get("Unit_Basetitle"));
                    mainProduct.put("color_basetitle", jsonSkuObject.get("Color_Basetitle"));
                    mainProduct.put("color_id", jsonSkuObject.get("Color_Id"));
                    mainProduct.put("unit_id", jsonSkuObject.get("Unit_Id"));
                    mainProduct.put("package_id", jsonSkuObject.get("Package_Id"));
                    mainProduct.put("package_basetitle", jsonSkuObject.get("Package_Basetitle"));
                    mainProduct.put("color_title", jsonSkuObject.get("Color_Title"));
                    mainProduct.put("unit_title", jsonSkuObject.get("Unit_Title"));
                    mainProduct.put("package_title", jsonSkuObject.get("Package_Title"));
                    mainProduct.put("currentPrice", new DecimalFormat("########.00").format(price));
                } else {
                    price = Double.parseDouble(jsonTotolObject.getString("SellPrice"))
                            - Double.parseDouble(jsonTotolObject.getString("Rebates"));
                    mainProduct.put("skuid", "0");
                    mainProduct.put("color_title", "");
                    mainProduct.put("unit_title", "");
                    mainProduct.put("package_title", "");
                    mainProduct.put("unit_basetitle", "");
                    mainProduct.put("color_basetitle", "");
                    mainProduct.put("color_id", "0");
                    mainProduct.put("unit_id", "0");
                    mainProduct.put("package_id", "0");
                    mainProduct.put("package_basetitle", "");
                    mainProduct.put("currentPrice", new DecimalFormat("########.00").format(price));
                }
                // These fields apply to both branches; goodsnum is the quantity chosen in the
                // dialog.
                mainProduct.put("goodsid", productid);
                mainProduct.put("parentid", "0");
                mainProduct.put("storeid", mStoreid);
                mainProduct.put("goodsnum", num);
                mainProduct.put("IsTaxGoods", jsonTotolObject.getString("IsTaxGoods"));// IsTaxGoods
                                                                                       // 表示商品是否是税收.1是
                                                                                       // 0不是
                jsonToBuy.put(mainProduct);
                // Gift rows are added only when the product lists gifts. A missing Gifts key
                // throws and cancels the navigation through the outer catch.
                if (jsonTotolObject.getJSONArray("Gifts").length() != 0) {
                    putGiftProduct(jsonToBuy, num);
                }

                buyIntent.putExtra("data", jsonToBuy.toString());
                buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
                buyIntent.putExtra("isBuy", true);
                buyIntent.putExtra("ACTIVITY_ID", ACTIVITY_ID);
                buyIntent.putExtra("ORDERSTYLE_ID", ORDERSTYLE_ID);
                context.startActivity(buyIntent);
                ChooseInfoDialog.this.dismiss();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Receives results from the background tasks and the progress dialog, which are all given this
     * handler. msg.obj, when present, is the server reply as JSON text. A JSONException while
     * parsing it, or while reading Message, ends the handling of that message.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null)
                    jsonObject = new JSONObject(msg.obj.toString());

                switch (msg.what) {

                    case 206:// add to cart succeeded
                        addToShopCartAsyncTask = null;
                        LoadingDialog.dismissProgressDialog();
                        try {
                            // A Data value equal to the text null counts as a failed add: the
                            // failure toast is shown and nothing is forwarded. Otherwise the
                            // server's Message is shown.
                            if (jsonObject.getString("Data").equals("null")) {
                                Toast.makeText(context,
                                        context.getString(R.string.ChooseInfoDialog_addtocart_fail),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                        }
                        // On success the raw reply goes to the caller under code 124.
                        sendMessageToDetail(124, msg.obj.toString());
                        break;

                    case 207:// add to cart failed
                        addToShopCartAsyncTask = null;
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_addtocart_fail),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 155:// timeout
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        break;
                    case 125:// add products failed
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;

                    // After the products are added, the flow resumes with the quantity saved in
                    // oldnum and picks buy or cart from TAG_BUY_OR_CART.
                    case 124:// add products succeeded
                        LoadingDialog.dismissProgressDialog();
                        addProductsTask = null;
                        isAddSucc = true;
                        // The raw reply is forwarded to the caller under code 217 before the flow
                        // continues.
                        sendMessageToDetail(217, msg.obj.toString());
                        addGood = false;
                        if (TAG_BUY_OR_CART) {
                            sendtoBuy(oldnum);
                        } else {
                            sendtoCart(oldnum);
                        }
                        break;

                    // Code 0 is treated as a network timeout: a toast is shown and every task is
                    // cancelled.
                    case 0:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(context,
                                context.getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    // A passed activity check always continues to the order screen, whichever flow
                    // the dialog was opened for.
                    case 218:// activity check succeeded
                        LoadingDialog.dismissProgressDialog();
                        activityCheckTask = null;
                        sendtoBuy(oldnum);
                        break;
                    case 219:// activity check failed
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Guarded so only one check runs at a time. Sends four strings: the activity id, the mobile, a
     * one-item JSON array that describes the chosen product and quantity, and the activity type.
     */
    private void runCheckActivity() {
        if (activityCheckTask == null) {
            LoadingDialog.showProgressDialog(context, handler);
            activityCheckTask = new ActivityCheckTask(context, handler);
            String p[] = new String[4];
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            try {
                jo = new JSONObject();
                jo.put("productid", productid);
                if (jsonSkuObject != null) {
                    jo.put("skuid", jsonSkuObject.get("Id"));
                    // unitprice is the raw SKU or product price, without the rebate subtracted.
                    jo.put("unitprice", jsonSkuObject.get("Price"));
                } else {
                    jo.put("skuid", 0);
                    jo.put("unitprice", jsonTotolObject.getString("SellPrice"));
                }
                jo.put("quantum", oldnum);
                jo.put("storeid", mStoreid);
                ja.put(jo);
            } catch (Exception e) {
            }
            p[0] = ACTIVITY_ID + "";
            p[1] = mobile;
            p[2] = ja.toString();
            p[3] = ACTIVITY_TYPE;
            activityCheckTask.execute(p);
        }
    }

    /**
     * Appends one row per gift, typed 2, linked to the main product through parentid and given the
     * same quantity as the main product. If a JSON failure happens partway, the rows already added
     * stay in the array.
     */
    private void putGiftProduct(JSONArray jsonToBuy, int num) {
        JSONObject gift;
        try {
            JSONArray giftsArray = jsonTotolObject.getJSONArray("Gifts");
            for (int i = 0; i < giftsArray.length(); i++) {
                gift = new JSONObject();
                gift.put("img_url", giftsArray.getJSONObject(i).getString("ImageUrl"));
                gift.put("type", "2");
                gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));
                gift.put("skuid", "0");
                gift.put("color_title", "");
                gift.put("unit_title", "");
                gift.put("package_title", "");
                gift.put("color_basetitle", "");
                gift.put("unit_basetitle", "");
                gift.put("package_basetitle", "");
                gift.put("color_id", "");
                gift.put("unit_id", "");
                gift.put("package_id", "");
                // The gift price is copied as given, with no rebate and no formatting.
                gift.put("currentPrice", giftsArray.getJSONObject(i).get("SellPrice"));
                gift.put("goodsid", giftsArray.getJSONObject(i).get("Id"));
                gift.put("parentid", productid);
                gift.put("storeid", mStoreid);
                gift.put("goodsnum", num);
                jsonToBuy.put(gift);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces Rebates with the rebate argument so every later price uses it, then scans each SKU
     * once. A dimension counts only for SKUs whose id parses above zero. Its title list keeps
     * first-seen order without duplicates, and titleStrings takes the base title of the last such
     * SKU. A missing key throws JSONException, which is caught here, and the remaining SKUs are
     * not scanned.
     */
    private void initData(String json, String rebate) {
        try {
            jsonTotolObject = new JSONObject(json);
            jsonTotolObject.remove("Rebates");
            jsonTotolObject.put("Rebates", rebate);
            jsonSkusArray = jsonTotolObject.getJSONArray("Skus");
            productid = jsonTotolObject.getString("Id");
            for (int i = 0; i < jsonSkusArray.length(); i++) {
                JSONObject jsonObject = jsonSkusArray.getJSONObject(i);
                // 分别获取unit，选择属性，并去除重复属性
                // unit
                if (Integer.parseInt(jsonObject.getString("Unit_Id")) > 0) {
                    titleStrings[0] = jsonObject.getString("Unit_Basetitle");
                    String temp = jsonObject.getString("Unit_Title");
                    if (!unitList.contains(temp)) {
                        unitList.add(temp);
                    }
                }
                // color
                if (Integer.parseInt(jsonObject.getString("Color_Id")) > 0) {
                    titleStrings[1] = jsonObject.getString("Color_Basetitle");
                    String temp = jsonObject.getString("Color_Title");
                    if (!colorList.contains(temp)) {
                        colorList.add(temp);
                    }
                }
                // package
                if (Integer.parseInt(jsonObject.getString("Package_Id")) > 0) {
                    titleStrings[2] = jsonObject.getString("Package_Basetitle");
                    String temp = jsonObject.getString("Package_Title");
                    if (!packageList.contains(temp)) {
                        packageList.add(temp);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the product image and shows the product-level price, stock and name. It then sets up
     * one grid for each dimension whose title is set; dimensions with a blank title get no adapter
     * and no listener.
     */
    private void initValue() {
        DisplayImageOptions options = UILApplication.setOptions(0);
        ImageLoader imageLoader = ImageLoader.getInstance();

        try {
            String imageUrl = jsonTotolObject.getString("Image_300_300");
            iv_goodinfo.setTag(imageUrl);
            imageLoader.displayImage(imageUrl, iv_goodinfo, options);

            Double price = Double.parseDouble(jsonTotolObject.getString("SellPrice"))
                    - Double.parseDouble(jsonTotolObject.getString("Rebates"));
            // This pattern has no required integer digit, so values below one format without a
            // leading zero and the branches add it back. Example: 0.5 formats as .50 and shows
            // 0.50. -0.5 formats as -.50; the first character is dropped and -0 is put in front,
            // giving -0.50. Exactly 0 is written directly as 0.00.
            DecimalFormat df = new DecimalFormat("#######.00");
            if (price == 0) {
                tv_price.setText(context.getString(R.string.common_money_unit) + "0.00");
            } else if (price < 1 && price >= 0) {
                tv_price.setText(context.getString(R.string.common_money_unit) + "0" + df.format(price));
            } else if (price < 0 && price > -1) {
                tv_price.setText(context.getString(R.string.common_money_unit) + "-0"
                        + df.format(price).substring(1, df.format(price).length()));
            } else {
                tv_price.setText(context.getString(R.string.common_money_unit) + df.format(price));
            }
            // The stock label is built as prefix, count, suffix. The quantity logic later reads
            // the count back by position, so any change here must keep that layout.
            tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
                    + jsonTotolObject.getString("Stock") + context.getString(R.string.ChooseInfoDialog_stock_end));
            tv_description.setText(jsonTotolObject.getString("ProductName"));
            // 显示选择属性
            for (int i = 0; i < 3; i++) {
                if (!StringUtils.isBlank(titleStrings[i])) {
                    switch (i) {
                        case 0:
                            tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select)
                                    + titleStrings[0]);
                            myUnitAdapter = new MyGridAdapter(unitList);
                            vc_1.ll_vc.setVisibility(View.VISIBLE);
                            vc_1.title.setText(titleStrings[0]);
                            vc_1.gridView.setAdapter(myUnitAdapter);
                            vc_1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // Tapping a cell selects it, and tapping the selected cell
                                    // again clears it. The header then shows the quoted value or
                                    // falls back to the prompt, the grid redraws the highlight,
                                    // and price and stock are worked out again.
                                    if (myUnitAdapter.setSeclection(arg2)) {
                                        tv_choose1.setText("\"" + myUnitAdapter.getItem(arg2) + "\"");
                                    } else {
                                        tv_choose1.setText(context
                                                .getString(R.string.ChooseInfoDialog_select)
                                                + titleStrings[0]);
                                    }
                                    myUnitAdapter.notifyDataSetChanged();
                                    showChosedPriceAndStock();
                                }
                            });
                            break;
                        case 1:
                            // The color and package headers fall back to the bare title instead of
                            // the select prompt that the unit header uses.
                            tv_choose2.setText(titleStrings[1]);
                            myColorAdapter = new MyGridAdapter(colorList);
                            vc_2.ll_vc.setVisibility(View.VISIBLE);
                            vc_2.title.setText(titleStrings[1]);
                            vc_2.gridView.setAdapter(myColorAdapter);
                            vc_2.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    if (myColorAdapter.setSeclection(arg2)) {
                                        tv_choose2.setText("\"" + myColorAdapter.getItem(arg2) + "\"");
                                    } else {
                                        tv_choose2.setText(titleStrings[1]);
                                    }
                                    myColorAdapter.notifyDataSetChanged();
                                    showChosedPriceAndStock();
                                }
                            });
                            break;
                        case 2:
                            tv_choose3.setText(titleStrings[2]);
                            myPackageAdapter = new MyGridAdapter(packageList);
                            vc_3.ll_vc.setVisibility(View.VISIBLE);
                            vc_3.title.setText(titleStrings[2]);
                            vc_3.gridView.setAdapter(myPackageAdapter);
                            vc_3.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    if (myPackageAdapter.setSeclection(arg2)) {
                                        tv_choose3.setText("\"" + myPackageAdapter.getItem(arg2) + "\"");
                                    } else {
                                        tv_choose3.setText(titleStrings[2]);
                                    }
                                    myPackageAdapter.notifyDataSetChanged();
                                    showChosedPriceAndStock();
                                }
                            });
                            break;

                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Once every dimension that exists is chosen, price, stock and image come from the matching
     * SKU; otherwise the product-level price and stock are shown.
     */
    private void showChosedPriceAndStock() {
        if (checkAllChosed()) {
            searchInSkus();
        } else {
            try {
                Double price = Double.parseDouble(jsonTotolObject.getString("SellPrice"))
                        - Double.parseDouble(jsonTotolObject.getString("Rebates"));
                System.out.println("showChosedPriceAndStock price=" + price);
                // This pattern has a required integer digit, so 0.5 already shows as 0.50 without
                // the zero-fixing branches used elsewhere.
                tv_price.setText(context.getString(R.string.common_money_unit)
                        + new DecimalFormat("#######0.00").format(price));
                tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
                        + jsonTotolObject.getString("Stock") + context.getString(R.string.ChooseInfoDialog_stock_end));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called only after checkAllChosed passes, so each existing adapter has a selection and
     * getItem gets a valid index. An empty string for a dimension matches every SKU, which covers
     * products that lack that dimension.
     */
    private void searchInSkus() {
        String unitString = "", colorString = "", packageString = "";
        if (myUnitAdapter != null && myUnitAdapter.getItem(myUnitAdapter.clickTemp) != "") {
            unitString = (String) myUnitAdapter.getItem(myUnitAdapter.clickTemp);
        }
        if (myColorAdapter != null && myColorAdapter.getItem(myColorAdapter.clickTemp) != "") {
            colorString = (String) myColorAdapter.getItem(myColorAdapter.clickTemp);
        }
        if (myPackageAdapter != null && myPackageAdapter.getItem(myPackageAdapter.clickTemp) != "") {
            packageString = (String) myPackageAdapter.getItem(myPackageAdapter.clickTemp);
        }
        JSONObject jsonObject;
        boolean find = false;
        // The first SKU that matches all three titles wins: it becomes jsonSkuObject and sets the
        // price and stock, and also the picture when its image string contains http. Example: with
        // unit chosen as 500g and no color or package dimension, the first SKU whose Unit_Title is
        // 500g is taken.
        for (int i = 0; i < jsonSkusArray.length(); i++) {
            try {
                jsonObject = jsonSkusArray.getJSONObject(i);
                boolean unitChecked = false, colorChecked = false, packageChecked = false;
                if (jsonObject.getString("Unit_Title").equals(unitString) || StringUtils.isBlank(unitString)) {
                    unitChecked = true;
                }
                if (jsonObject.getString("Color_Title").equals(colorString) || StringUtils.isBlank(colorString)) {
                    colorChecked = true;
                }
                if (jsonObject.getString("Package_Title").equals(packageString) || StringUtils.isBlank(packageString)) {
                    packageChecked = true;
                }
                if (unitChecked && colorChecked && packageChecked) {
                    Double price = Double.parseDouble(jsonObject.getString("Price"))
                            - Double.parseDouble(jsonTotolObject.getString("Rebates"));
                    DecimalFormat df = new DecimalFormat("########.00");
                    if (price == 0) {
                        tv_price.setText(context.getString(R.string.common_money_unit) + "0.00");
                    } else if (price < 1 && price >= 0) {
                        tv_price.setText(context.getString(R.string.common_money_unit) + "0" + df.format(price));
                    } else if (price < 0 && price > -1) {
                        tv_price.setText(context.getString(R.string.common_money_unit) + "-0"
                                + df.format(price).substring(1, df.format(price).length()));
                    } else {
                        tv_price.setText(context.getString(R.string.common_money_unit) + df.format(price));
                    }
                    tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
                            + jsonObject.getString("Stock") + context.getString(R.string.ChooseInfoDialog_stock_end));
                    // set good image
                    String skuImg = jsonObject.getString("Sku_Img");
                    if (skuImg.contains("http")) {
                        iv_goodinfo.setTag(skuImg);
                        DisplayImageOptions options = UILApplication.setOptions(0);
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(skuImg, iv_goodinfo, options);
                    }
                    // gridview勾选OK,jsonobject选定OK
                    jsonSkuObject = jsonObject;
                    find = true;
                    break;
                } else {
                    // Clearing the field on each miss makes jsonSkuObject end as null when no SKU
                    // matches. The confirm button treats that as an unavailable item.
                    jsonSkuObject = null;
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When nothing matches, the price area shows the no-goods text and the stock shows the
        // zero-stock text.
        if (!find) {
            tv_price.setText(context.getString(R.string.ChooseInfoDialog_no_good_short));
            tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_zero));
        }
    }

    /**
     * A dimension counts as chosen when its title is blank or its adapter has a selection, so a
     * product with no dimensions returns true. An adapter must exist for every non-blank title,
     * which initValue ensures.
     */
    private boolean checkAllChosed() {
        boolean z = true;
        boolean unitClick = true, colorClick = true, packageClick = true;

        if (!StringUtils.isBlank(titleStrings[0])) {
            if (myUnitAdapter.clickTemp == -1) {
                unitClick = false;
            }
        }
        if (!StringUtils.isBlank(titleStrings[1])) {
            if (myColorAdapter.clickTemp == -1) {
                colorClick = false;
            }
        }
        if (!StringUtils.isBlank(titleStrings[2])) {
            if (myPackageAdapter.clickTemp == -1) {
                packageClick = false;
            }
        }

        if (unitClick && colorClick && packageClick) {
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Backs one attribute grid with single selection: clickTemp holds the selected position, or -1
     * when nothing is selected.
     */
    private class MyGridAdapter extends BaseAdapter {

        public int clickTemp = -1;
        private List<String> mlist;

        public MyGridAdapter(List<String> list) {
            this.mlist = list;
        }

        /**
         * Toggles the selection. A new position becomes selected and true is returned; the
         * position already selected is cleared to -1 and false is returned.
         */
        public boolean setSeclection(int position) {
            boolean z = true;
            if (clickTemp != position) {
                clickTemp = position;
                z = true;
            } else {
                clickTemp = -1;
                z = false;
            }
            return z;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when its tag holds the TextView, and inflates and tags a new one
         * otherwise. The selected position is drawn red with white text, the others with a black
         * outline and black text. Setting both states on every call stops recycled cells from
         * keeping an old highlight.
         */
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup arg2) {
            TextView itemView;
            if (convertView != null && convertView.getTag() != null) {
                itemView = (TextView) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_info, null);
                itemView = (TextView) convertView.findViewById(R.id.tv_choice);
                FontUtil.setFont(itemView, context, "fonts/xiyuan.ttf");
                convertView.setTag(itemView);
            }
            itemView.setText(mlist.get(position));
            if (clickTemp == position) {
                itemView.setBackgroundResource(R.drawable.bg_solid_red);
                itemView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                itemView.setBackgroundResource(R.drawable.bg_solid_blackline);
                itemView.setTextColor(context.getResources().getColor(R.color.black));
            }

            return convertView;
        }

    }

    /**
     * Holds the container, grid and header of one attribute block.
     */
    private class view_choose_info {
        public LinearLayout ll_vc;
        GridView gridView;
        TextView title;
    }

    /**
     * Looks up every view in the inflated layout, applies fonts, and wires the clicks and the
     * quantity watcher. Must run before initValue and before btn_ok gets its label.
     */
    private void initView() {
        bt_close = (ImageView) mDialogView.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(this);
        btn_ok = (Button) mDialogView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        iv_goodinfo = (ImageView) mDialogView.findViewById(R.id.iv_goodinfo);
        tv_price = (TextView) mDialogView.findViewById(R.id.tv_price);
        tv_storecount = (TextView) mDialogView.findViewById(R.id.tv_storecount);
        tv_description = (TextView) mDialogView.findViewById(R.id.tv_description);
        tv_choose1 = (TextView) mDialogView.findViewById(R.id.tv_choose1);
        tv_choose2 = (TextView) mDialogView.findViewById(R.id.tv_choose2);
        tv_choose3 = (TextView) mDialogView.findViewById(R.id.tv_choose3);

        FontUtil.setFont(tv_price, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_storecount, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_description, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_choose1, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_choose2, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_choose3, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont((TextView) findViewById(R.id.tv_num), context, "fonts/zhunyuan.ttf");

        vc_1 = new view_choose_info();
        vc_2 = new view_choose_info();
        vc_3 = new view_choose_info();
        vc_1.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_1);
        vc_2.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_2);
        vc_3.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_3);
        vc_1.gridView = (GridView) vc_1.ll_vc.findViewById(R.id.gv_goodinfo);
        vc_2.gridView = (GridView) vc_2.ll_vc.findViewById(R.id.gv_goodinfo);
        vc_3.gridView = (GridView) vc_3.ll_vc.findViewById(R.id.gv_goodinfo);
        vc_1.title = (TextView) vc_1.ll_vc.findViewById(R.id.tv_title);
        vc_2.title = (TextView) vc_2.ll_vc.findViewById(R.id.tv_title);
        vc_3.title = (TextView) vc_3.ll_vc.findViewById(R.id.tv_title);
        FontUtil.setFont(vc_1.title, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(vc_2.title, context, "fonts/zhunyuan.ttf");
        FontUtil.setFont(vc_3.title, context, "fonts/zhunyuan.ttf");
        ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
        ib_add.setOnClickListener(this);
        ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
        ib_minus.setOnClickListener(this);
        et_num = (EditText) mDialogView.findViewById(R.id.et_num);
        // Puts the cursor at the end of the quantity text.
        CharSequence text = et_num.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        // In hot-sale mode the quantity cannot be changed with the buttons or by typing.
        if (isHotSlae) {
            ib_add.setEnabled(false);
            ib_minus.setEnabled(false);
            ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
            ib_minus.setBackgroundResource(R.drawable.bt_add_num_gray);
            et_num.setEnabled(false);
        }
        et_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after each edit, including edits made by the buttons and by this method itself.
            // It stores the parsed quantity in oldnum, disables minus below two, and compares the
            // quantity with the stock read back from the label. Example: with stock 5, typing 8
            // resets the text to 5, which runs this method again, takes the equal branch and greys
            // the plus button. Empty or non-numeric text throws, is ignored, and leaves oldnum
            // unchanged.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    oldnum = Integer.parseInt(et_num.getText().toString());
                    if (oldnum < 1) {
                        ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
                        ib_minus.setEnabled(false);
                    } else if (oldnum < 2) {
                        ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
                        ib_minus.setEnabled(false);
                    } else {
                        ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
                        ib_minus.setEnabled(true);
                    }

                    String stockString = tv_storecount.getText().toString();
                    // The count is read by dropping the first four characters and the last one of
                    // the stock label.
                    if (oldnum > Integer.parseInt(stockString.substring(4, stockString.length() - 1))) {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
                        et_num.setText(stockString.substring(4, stockString.length() - 1));
                        CharSequence text = et_num.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    } else if (oldnum == Integer.parseInt(stockString.substring(4, stockString.length() - 1))) {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
                    } else {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Close dismisses at once. Every other button first parses the quantity, treating empty text
     * as 0, and reads the stock label. Any exception, including a stock label that is not a
     * number, ends the click silently.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_close) {
            this.dismiss();
            return;
        }
        try {
            String numString = et_num.getText().toString();
            oldnum = numString.length() == 0 ? 0 : Integer.parseInt(numString);
            String stockString = tv_storecount.getText().toString();
            switch (v.getId()) {
                case R.id.btn_ok:
                    // A null jsonSkuObject is rejected only when the product has SKUs; a product
                    // without SKUs goes ahead with skuid 0.
                    if (jsonSkuObject == null && jsonSkusArray.length() != 0) {
                        Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_no_good),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (oldnum < 1) {
                            Toast.makeText(context,
                                    context.getString(R.string.ChooseInfoDialog_smaller_than_one),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Activity types 4 and 5 use the saved username as the mobile and go
                            // through the server check, whose success opens the order screen. All
                            // other cases go straight to buy or cart.
                            if (ACTIVITY_ID.length() > 0
                                    && (ACTIVITY_TYPE.equals("4") || ACTIVITY_TYPE.equals("5"))) {
                                mobile = SharedPreferencesUtil.getInstance(context)
                                        .getStringValue("username");

                                runCheckActivity();
                            } else if (TAG_BUY_OR_CART) {
                                sendtoBuy(oldnum);
                            } else {

                                sendtoCart(oldnum);
                            }
                        }
                    }
                    break;
                case R.id.bt_close:
                    ChooseInfoDialog.this.dismiss();
                    break;
                case R.id.ib_minus:
                    // Decrements unless the text is 1 or empty; the watcher then updates the
                    // button states.
                    if (!numString.equals("1") && numString.length() > 0) {
                        et_num.setText("" + (oldnum - 1));
                        CharSequence text = et_num.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                    break;
                case R.id.ib_add:
                    // Increments only while the new value stays within the stock parsed from the
                    // label; at the limit a toast is shown instead.
                    if ((oldnum + 1) <= Integer.parseInt(stockString.substring(4, stockString.length() - 1))) {
                        et_num.setText("" + (oldnum + 1));
                        CharSequence text = et_num.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Guarded so only one add-products request runs at a time. The handler treats codes 124 and
     * 125 as this request's outcome, and success resumes the buy or cart flow.
     */
    private void addProduct(String productid) {
        if (addProductsTask == null) {
            LoadingDialog.showProgressDialog(context, handler);
            addProductsTask = new AddProductsTask(context, handler);
            String p[] = new String[1];
            p[0] = productid;
            addProductsTask.execute(p);
        }
    }

    /**
     * When every dimension that exists is chosen, starts the cart request and closes the dialog
     * straight away. The handler then treats 206 and 207 as the outcome, so the result toast
     * appears after the dialog has closed.
     */
    private void sendtoCart(int oldnum) {
        if (checkAllChosed()) {
            runAddToShopCartAsyncTask(oldnum);
            dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sends the product id, the skuid (0 when no SKU is matched), the store id, a fixed 1 in the
     * fourth slot and the quantity in the fifth. A progress dialog is opened only if none is
     * already showing, so the same request never stacks a second one.
     */
    private void runAddToShopCartAsyncTask(int num) {
        String skuid = "0";
        try {
            if (jsonSkuObject != null) {
                skuid = jsonSkuObject.getString("Id");
            }
            String p[] = new String[5];
            p[0] = productid;
            p[1] = skuid;
            p[2] = mStoreid;
            p[3] = "1";// quantity
            p[4] = num + "";
            if (!LoadingDialog.isShowing()) {
                LoadingDialog.showProgressDialog(context, handler);
            }
            addToShopCartAsyncTask = new AddToShopCartAsyncTask(context, handler);
            addToShopCartAsyncTask.execute(p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
