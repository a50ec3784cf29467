/*
 * Shows the detail page for one product and lets the user add it to their shop, praise it, buy it,
 * share it or call a listed phone number. onCreate reads the product id and optional activity and
 * group-buy settings from the launching intent, then starts GetProductByIdTask. The Data object
 * from the reply fills the header, prices, gifts, phones and related-product rows, and is kept in
 * mJsonObject. The buy, share and web-page handlers all read that stored object. Background task
 * results come back through the handler by message code and are passed to the matching handle
 * method. The bottom bar shows one of four panels, chosen from the group-buy data, the activity
 * type and whether the product is already in the shop.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.AddGoodsToShopDialog;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.AddPraiseTask;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GetProductByIdTask;
import com.talletia.weidian.util.ChooseInfoDialog;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.GroupBuyDialog;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {
    /**
     * Preferences read for the store id, user name and auto-add choice, and written when the user
     * opts into auto-adding.
     */
    private SharedPreferencesUtil helper;

    private PullToRefreshScrollView mPullView;

    /**
     * Holds the four bottom panels. setButtomOptionButtonStatus hides every entry here except the
     * chosen one, so a panel left out of this list would never be hidden.
     */
    private ArrayList<LinearLayout> buttonList;
    private LinearLayout ll_normal_buy , ll_discont_buy , ll_puton_buy , ll_other_info;
    private LinearLayout ll_groupbuy;
    private LinearLayout ll_goodpraise, ll_good_comment , ll_goods_related , ll_call;
    private LinearLayout ll_header_title;
    private ScrollView sl_product;
    private ImageView iv_back , iv_cart, iv_praise, iv_add;
    private ImageView iv_title_img, iv_brand_img, iv_add_img;

    private Button btn_discont_buy , btn_puton, btn_cart, btn_buy_puton, btn_group_buy, btn_normal_buy, btn_share;
    private TextView tv_header_title, tv_header_price, tv_header_oldprice, tv_header_rebate, tv_header_praisnum,
            tv_header_stock, tv_header_sold ,tv_brand_name, tv_company_tel, tv_brand_tel,tv_platform_tel,tv_comment,tv_add;
    private TextView tv_gift;
    private LinearLayout ll_gift,ll_getmore;

    /**
     * mGoodID comes from the "id" extra, defaulting to empty, and is passed to every task and
     * returned in the add_goods_id result extra.
     */
    private String mGoodID, mOwnerID;
    /**
     * The Data object of the last accepted product reply, or null until it arrives. showSKU and
     * goGoodsDetailActivity check for null; the other click handlers that read it catch the
     * exception instead.
     */
    private JSONObject mJsonObject;
    private String mobile;
    private int activityId;
    private GetProductByIdTask mGetProductByIdTask;
    private AddProductsTask addProductsTask = null;
    private AddPraiseTask addPraiseTask ;
    /**
     * Set when a praise succeeds. The back handlers combine it with the isFromMyShop extra to skip
     * setting a result.
     */
    private boolean addPraiseSuc = false;
    /**
     * Taken from IsAdded in the reply (any nonzero value is true) and set after a successful add;
     * it chooses between the normal_buy and puton_buy panels.
     */
    private boolean mIsAdded = false;
    /**
     * True once an add has succeeded during this visit, either through a 124 reply with ResultCode
     * "1000" or through a 217 message; it decides whether add_goods_id is returned.
     */
    private boolean mAddGoodSuccess = false;
    private JSONArray mGoodsRelated = null;

    /**
     * Store id passed to the option dialog. It is "0" until getStoreID reads the extra, and is
     * replaced by the "storeid" preference once the product is in the shop.
     */
    private String storeId = "0";

    /**
     * A non-empty value marks an activity item, which changes the fetch parameters, the bottom
     * panel and the sharing path.
     */
    private String ACTIVITY_ID = "";
    private String ORDERSTYLE_ID = "";
    /**
     * Raw group-buy JSON text from the "groupbuy" extra. When non-empty it switches the page to
     * the group-buy layout; the parsed form is kept in groupBuyJson.
     */
    private String groupBuyData = "";
    private JSONObject groupBuyJson = null;
    private String ACTIVITY_TYPE = "";
    private boolean isFromStarStore = false;
    /**
     * Set by the buy-and-put-on button so that a successful add goes straight on to the option
     * dialog. It is cleared after that add, on a non-"1000" reply and by the plain put-on button.
     */
    private boolean bBuy_Puton = false;

    private float Y1 = 0,Y2 = 0;
    private long T1 = 0,T2 = 0;

    /**
     * Receives task results keyed by msg.what, with the reply text in msg.obj. Every message first
     * dismisses the loading dialog, so no code path has to close it separately.
     */
    Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissProgressDialog();
            try {
                switch (msg.what) {
                    case 0:
                    {
                        // Code 0 shows the timeout string and cancels all tasks.
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    }
                    case 122:
                    {
                        handleGetProductInfo(msg.obj.toString());
                        break;
                    }
                    case 124:
                    {
                        handleAddProduct(msg.obj.toString());
                        // Any 124 message stores 1 under "cartCount". refreshShoppingCartPic reads
                        // any nonzero value as a non-empty cart, so the icon switches to the added
                        // picture.
                        SharedPreferencesUtil.getInstance(mContext).putIntegerValue("cartCount" , 1);
                        refreshShoppingCartPic();
                        break;
                    }
                    case 125:
                    {
                        handleAddProductFail(msg.obj.toString());
                        break;
                    }
                    case 217:
                    {
                    	// Code 217 marks the add as successful and flags the home and shop lists
                    	// for refresh, without parsing a reply, showing a toast or changing the
                    	// bottom panel.
                    	handleAddProductBackgroud();
                        break;
                    }
                    case 213:
                    {
                    	handleAddPraiseTask(msg.obj.toString());
                    	break;
                    }
                    case 155:
                    {
                        // Code 155 only cancels the running tasks.
                        stopAllTask();
                        break;
                    }
                    default:
                        break;
                }
            } catch (JSONException e) {
                // A malformed reply or a missing field in any case cancels every task and clears
                // its reference, so the null guards no longer block a new attempt.
                stopAllTask();
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initGroupBuyJSON must run before initview, because initview's
        // group-buy branch reads groupBuyJson through initGroupBuyData. initview must run before
        // the fetch so that handleGetProductInfo finds its views bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        this.mContext = this;
        helper = SharedPreferencesUtil.getInstance(this.mContext);
        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // directly. A related-product tap starts this activity with only "id", so the other keys
        // take the defaults given here, and mOwnerID is null.
        isFromStarStore = getIntent().getExtras().getBoolean("isFromStarStore", false);
        ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID" , "");
        ACTIVITY_TYPE = getIntent().getExtras().getString("ACTIVITY_TYPE", "");
        ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");
        mGoodID = getIntent().getExtras().getString("id" , "");
        mOwnerID = getIntent().getExtras().getString("ownerID");
        groupBuyData =getIntent().getExtras().getString("groupbuy" , "");
        launchActivity =getIntent().getExtras().getString("launchActivity" , "");
        initGroupBuyJSON(groupBuyData);
        initview();
        getStoreID();
        runGetProductByIdTask();
    }

    private void initValue() {
        Y1 = 0; Y2 = 0;
        T1 = 0; T2 = 0;
    }

    /**
     * An empty string skips parsing. Invalid JSON is logged and leaves groupBuyJson null.
     */
    private void initGroupBuyJSON(String groupBuyData2) {
        if (!groupBuyData2.equals("")) {
            try {
                groupBuyJson = new JSONObject(groupBuyData2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the parameters as {id, "0", source tag, activity id}. For example, ACTIVITY_ID "8"
     * with ACTIVITY_TYPE "5" gives {id, "0", "bkactive", "8"}, and an unknown type falls back to
     * "ztactive". Without an activity the last two values are null.
     */
    private void runGetProductByIdTask() {
        mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
        if (ACTIVITY_ID.length() > 0) {
            String from;
            if (ACTIVITY_TYPE.equals("4")) {
                from = "qgactive";
            } else if (ACTIVITY_TYPE.equals("2")) {
                from = "ztactive";
            } else if (ACTIVITY_TYPE.equals("5")) {
                from = "bkactive";
            } else {
                from = "ztactive";
            }
            String []params = {mGoodID, "0", from, ACTIVITY_ID};
            mGetProductByIdTask.execute(params);
        } else {
            String []params = {mGoodID, "0", null, null};
            mGetProductByIdTask.execute(params);
        }
    }

    /**
     * Cancels each pending task and nulls its reference, so the guards in runAddProductsTask and
     * the praise click will start a new task.
     */
    protected void stopAllTask() {
        if (mGetProductByIdTask != null) {
            mGetProductByIdTask.cancel(true);
            mGetProductByIdTask = null;
        }
        if (addPraiseTask != null) {
            addPraiseTask.cancel(true);
            addPraiseTask = null;
        }
        if (addProductsTask != null) {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }
    }

    /**
     * The fetch reference is cleared first. handleHttpResult decides whether the reply is
     * accepted; a rejected reply leaves the page unfilled and mJsonObject unchanged.
     */
    private void handleGetProductInfo(String result) throws JSONException {
        mGetProductByIdTask = null;
        JSONObject jsonObject = new JSONObject(result);
        if (handleHttpResult(jsonObject, true, true)) {
            jsonObject = jsonObject.getJSONObject("Data");
            // Kept for the buy, share, web-page and dialog handlers that run after loading.
            mJsonObject = jsonObject;
            String titleUrl = jsonObject.getString("ImageUrl");
            mImageLoader.displayImage(titleUrl, iv_title_img);

            tv_header_title.setText(jsonObject.getString("ProductName"));

            String businessPhone = jsonObject.getString("BusinessPhone");
            tv_brand_tel.setText(getString(R.string.GoodsDetailActivity_brand_tel) + businessPhone);
            // The tag holds the raw number, and the dial handlers read it back behind a "tel:"
            // prefix.
            tv_brand_tel.setTag(businessPhone);
            tv_brand_tel.setOnClickListener(this);
            ll_call.setTag(businessPhone);

            String JgPhone = jsonObject.getString("JgPhone");
            tv_platform_tel.setText(getString(R.string.GoodsDetailActivity_platform_tel) + JgPhone);
            tv_platform_tel.setTag(JgPhone);
            tv_platform_tel.setOnClickListener(this);

            // The strikethrough runs from index 4 to the end, so the first four characters (the
            // label) stay plain. Because the offset is fixed, it lines up only with a label
            // exactly four characters long; for example, a four-character label followed by
            // "99.00" strikes just "99.00".
            SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice) + jsonObject.getString("MarketPrice"));
            ss.setSpan(new StrikethroughSpan(), 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_header_oldprice.setText(ss);

            jsonObject.getString("Superb");
            tv_header_price.setText(getString(R.string.GoodsDetail_sale_price)
                    + jsonObject.getString("SellPrice"));
            tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate) + jsonObject.getString("Rebates"));
            tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + jsonObject.getString("Stock"));

            tv_header_sold.setText(getString(R.string.GoodsDetail_whole_sold)
                    + jsonObject.getString("Sales"));

            // IsAdded 1 gives true and 0 gives false. It is read before setBottomOptionButton,
            // which depends on it.
            mIsAdded = jsonObject.getInt("IsAdded") != 0;
            
            setBottomOptionButton();

            String JgName = jsonObject.getString("BusinessName");
            if (!TextUtils.isEmpty(JgName)) {
                tv_brand_name.setText(JgName);
            }

            if (mIsAdded) {
                updatePutonStatus();
            } else {
                tv_add.setText(getString(R.string.GoodsDetail_not_add));
                iv_add_img.setBackgroundResource(R.drawable.contact_un);
            }

            // This is a string comparison, so only an exact "0" disables the six buttons. Nothing
            // in this activity enables them again.
            if (jsonObject.getString("Stock").equals("0")) {
                btn_discont_buy.setEnabled(false);
                btn_cart.setEnabled(false);
                btn_normal_buy.setEnabled(false);
                btn_puton.setEnabled(false);
                btn_buy_puton.setEnabled(false);
                btn_share.setEnabled(false);
            }

            // For gifts "A" and "B" the text is the label, then "A", a newline with five tabs,
            // then "B". The separator goes only between names, and the tabs indent later names
            // under the label. An empty array hides the row.
            JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
            if (giftJsonArray.length() > 0) {
                ll_gift.setVisibility(View.VISIBLE);
                StringBuilder giftString = new StringBuilder();
                giftString.append(getString(R.string.GoodsDetailActivity_gift));
                for (int i = 0;i < giftJsonArray.length(); ++i) {
                    giftString.append(giftJsonArray.getJSONObject(i).get("ProductName"));
                    if (i != giftJsonArray.length() -1) {
                        giftString.append("\n\t\t\t\t\t");
                    }
                }
                tv_gift.setText(giftString.toString());
            } else {
                ll_gift.setVisibility(View.GONE);
            }
            
            // The comment count is followed by a fixed suffix.
            tv_comment.setText(mJsonObject.getString("CommentCount") + "个评论");
            
            handleGoodsRelated(jsonObject);

        }
    }
    private void updatePutonStatus() {
        tv_add.setText(getString(R.string.GoodsDetail_added));
        iv_add_img.setBackgroundResource(R.drawable.contact);
    }

    /**
     * Skipped when group-buy data is present, because initview has already chosen the group_buy
     * panel. An activity of type "4" gets the discount panel; any other case picks by mIsAdded,
     * and an added product also takes its store id from the "storeid" preference.
     */
    private void setBottomOptionButton() {
        if (groupBuyData.equals("")) {

            if (ACTIVITY_ID.length() > 0 && ACTIVITY_TYPE.equals("4")) {
                setButtomOptionButtonStatus(BUTTON_STATUS.discont_buy) ;
            } else {
                if (mIsAdded) {
                    setButtomOptionButtonStatus(BUTTON_STATUS.normal_buy) ;
                    storeId = helper.getStringValue("storeid");
                } else {
                    setButtomOptionButtonStatus(BUTTON_STATUS.puton_buy) ;
                }
            }

        }
    }
    
    /**
     * The four bottom panel states mapped to layouts in setButtomOptionButtonStatus.
     */
    private enum BUTTON_STATUS {normal_buy, puton_buy, discont_buy, group_buy} ;

    private void setBottomOptionButtonOld() {
        if (ACTIVITY_ID.length() > 0) {
            btn_discont_buy.setEnabled(true);
            btn_cart.setEnabled(false);
            btn_cart.setVisibility(View.GONE);
        } else {
            if (mIsAdded) {
                iv_cart.setVisibility(View.VISIBLE);
                btn_cart.setVisibility(View.VISIBLE);
                storeId = helper.getStringValue("storeid");
            } else {
                iv_cart.setVisibility(View.VISIBLE);
                btn_cart.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lays out related items two per inflated row, using rows = ceil(len / 2). For example, 5
     * items give 5 / 2 + 1 = 3 rows, and the third row fills its left tile from index 4 but skips
     * the right because 5 < 5 is false. A missing "Relateds" key throws, which the handler
     * catches. An empty list hides both the list and its ll_related header.
     */
    private void handleGoodsRelated(JSONObject jsonObject) throws JSONException {
        mGoodsRelated =  jsonObject.getJSONArray("Relateds");
        if (mGoodsRelated != null && mGoodsRelated.length() > 0) {
            int goodsRelatedLen = mGoodsRelated.length();
            DisplayImageOptions options = UILApplication.setOptions(0);
            ImageLoader imageLoader = ImageLoader.getInstance();
            Log.i("", "==========goodsRelatedLen: " + goodsRelatedLen);
            int i1;
            if (goodsRelatedLen % 2 == 0){
            	i1 = goodsRelatedLen / 2;
            } else {
            	i1 = goodsRelatedLen / 2 + 1;
            }
            Log.i("", "==========len: " + i1);
            for (int i = 0; i < i1; i++) {
                  View view_good_related = LayoutInflater.from(mContext).inflate(R.layout.view_gooddetail_related, null);
                  RelativeLayout rv_good_related_left = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_left);
                  ImageView iv_good_related_left = (ImageView) rv_good_related_left.findViewById(R.id.iv_good_related_left);
                  TextView tv_good_related_left = (TextView) rv_good_related_left.findViewById(R.id.tv_good_related_left);
                  
                  RelativeLayout rv_good_related_right = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_right);
                  ImageView iv_good_related_right = (ImageView) rv_good_related_right.findViewById(R.id.iv_good_related_right);
                  TextView tv_good_related_right = (TextView) rv_good_related_right.findViewById(R.id.tv_good_related_right);
                  
                  JSONObject joLeft = mGoodsRelated.getJSONObject(i * 2);
                  if (joLeft != null) {
                      String leftUrl = joLeft.getString("ImageUrl");
                      imageLoader.displayImage(leftUrl, iv_good_related_left, options);
                      String leftPrice  = joLeft.getString("SellPrice");
                      tv_good_related_left.setText(getString(R.string.GoodsDetail_sale_price) +leftPrice);
                      String leftId = joLeft.getString("Id");
                      // The tag carries the product Id that onClick uses to open that product.
                      rv_good_related_left.setTag(leftId);
                      rv_good_related_left.setVisibility(View.VISIBLE);
                      rv_good_related_left.setOnClickListener(this);
                  }
                  
                  if (i * 2  + 1 < goodsRelatedLen) {
                       JSONObject joRight = mGoodsRelated.getJSONObject(i * 2 + 1);
                       if (joRight != null) {
                           String rightUrl = joRight.getString("ImageUrl");
                           imageLoader.displayImage(rightUrl, iv_good_related_right, options);
                           String leftPrice  = joRight.getString("SellPrice");
                           tv_good_related_right.setText(getString(R.string.GoodsDetail_sale_price)+leftPrice);
                           String rightId = joRight.getString("Id");
                           rv_good_related_right.setTag(rightId);
                           rv_good_related_right.setVisibility(View.VISIBLE);
                           rv_good_related_right.setOnClickListener(this);
                       }
                   }

                  // Rows are appended, not replaced, so each call adds to any rows already
                  // present.
                  ll_goods_related.addView(view_good_related);
              }
        } else {
            ll_goods_related.setVisibility(View.GONE);
            findViewById(R.id.ll_related).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the server's Message only; bBuy_Puton is left as it was.
     */
    private void handleAddProductFail(String result) throws JSONException {
        addProductsTask = null;
        JSONObject jsonObject = new JSONObject(result);
        Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
    }
    
    private void handleAddProductBackgroud() {
    	addProductsTask = null;
    	mAddGoodSuccess  = true;
    	HomeFragment.setNeeRefreshGoods(mGoodID, true);
    	ShopFragment.setNeedRefreshMyGoods();
    }

    /**
     * Only a ResultCode of "1000" counts as success, and a failure just clears bBuy_Puton without
     * a message. On success the code updates the state, switches to the normal_buy panel and flags
     * the other screens to refresh. If the add came from the buy-and-put-on button, it then opens
     * the option dialog with the buy-now title, clearing the flag first.
     */
    private void handleAddProduct(String result) throws JSONException {
        addProductsTask = null;
        JSONObject jsonObject = new JSONObject(result);    
        if (!jsonObject.getString("ResultCode").equals("1000")) {
            bBuy_Puton = false;
        } else {
            mIsAdded = true;
            mAddGoodSuccess  = true;
            storeId = helper.getStringValue("storeid");
            Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

            updatePutonStatus();
            setButtomOptionButtonStatus(BUTTON_STATUS.normal_buy) ;

            RecommendFragment.setNeeRefreshGoods(mGoodID);
            GoodsTypeFragment.setNeeRefreshGoods(mGoodID);
            HomeFragment.setNeeRefreshGoods(mGoodID, true);
            ShopFragment.setNeedRefreshMyGoods();
            // Flagged only when this activity was launched with launchActivity
            // "AddNewGoodsActivity".
            if(!TextUtils.isEmpty(launchActivity) && launchActivity.equals("AddNewGoodsActivity")) {
                AddNewGoodsActivity.setNeedRefreshGoods();
            }
            if (bBuy_Puton ) {
                bBuy_Puton = false;
                String title = getString(R.string.ChooseInfoDialog_buy_now);
                showSKU(title);
            }
        }
    }

    /**
     * An accepted praise reply shows the server's Message and sets addPraiseSuc for the back
     * handlers.
     */
    private void handleAddPraiseTask(String result) throws JSONException {
        addPraiseTask = null;
        JSONObject jsonObject = new JSONObject(result);
        if (handleHttpResult(jsonObject, true, true)) {
            addPraiseSuc = true;
            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
            jsonObject.getJSONObject("Data");
        }
    }

    /**
     * initGoodDetailView must run before the hide_profit check, because it is what assigns
     * tv_header_rebate.
     */
    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_good_back);
        iv_back.setOnClickListener(this);

        btn_discont_buy = (Button) findViewById(R.id.btn_discont_buy);
        btn_discont_buy.setOnClickListener(this);

        btn_puton = (Button) findViewById(R.id.btn_puton);
        btn_puton.setOnClickListener(this);

        btn_buy_puton = (Button) findViewById(R.id.btn_buy_puton);
        btn_buy_puton.setOnClickListener(this);

        btn_group_buy = (Button) findViewById(R.id.btn_group_buy);
        btn_group_buy.setOnClickListener(this);

        btn_normal_buy = (Button) findViewById(R.id.btn_normal_buy);
        btn_normal_buy.setOnClickListener(this);

        btn_cart = (Button) findViewById(R.id.btn_cart);
        btn_cart.setOnClickListener(this);

        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        ll_normal_buy = (LinearLayout) findViewById(R.id.ll_normal_buy);
        ll_discont_buy = (LinearLayout) findViewById(R.id.ll_discont_buy);
        ll_puton_buy = (LinearLayout) findViewById(R.id.ll_puton_buy);
        ll_groupbuy = (LinearLayout) findViewById(R.id.ll_groupbuy);
        // The order of this list does not matter; only membership does.
        buttonList = new ArrayList<LinearLayout>();
        buttonList.add(ll_normal_buy);
        buttonList.add(ll_discont_buy);
        buttonList.add(ll_puton_buy);
        buttonList.add(ll_groupbuy);

        initGoodDetailView();

        iv_cart = (ImageView) findViewById(R.id.iv_good_cart);
        iv_cart.setOnClickListener(this);
        // The cart icon is set from the stored count here and again in onResume, so returning from
        // the cart updates it.
        refreshShoppingCartPic();

        if (SharedPreferencesUtil.getInstance(mContext).getBooleanValue("hide_profit")) {
            tv_header_rebate.setVisibility(View.GONE);
        }
        ll_goods_related = (LinearLayout) findViewById(R.id.ll_goods_related);

        // For a group-buy entry the code fixes the group_buy panel, replaces the normal price
        // block with the group-buy block and applies the font. setBottomOptionButton later leaves
        // this choice alone.
        if (!groupBuyData.equals("")) {
            setButtomOptionButtonStatus(BUTTON_STATUS.group_buy) ;
            ((RelativeLayout)findViewById(R.id.rl_groupbuy_price)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.ll_goods_normal_price)).setVisibility(View.GONE);
            FontUtil.changeFonts((RelativeLayout)findViewById(R.id.rl_groupbuy_price), this,
                    "fonts/zhunyuan.ttf");
            initGroupBuyData();
        }
    }
    
    /**
     * Pulling up past the bottom of the scroll view opens the web detail page. onRefreshComplete
     * is called at once because nothing loads here; the pull label is empty and only the release
     * label is shown.
     */
    private void initGoodDetailView() {
        mPullView = (PullToRefreshScrollView) getView(R.id.pull_refresh_scrollview);
        mPullView.setMode(Mode.PULL_FROM_END);
        mPullView.getLoadingLayoutProxy().setPullLabel("");
        mPullView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_gooddetail));

        mPullView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                goGoodsDetailActivity();
                mPullView.onRefreshComplete();
            }
        });
        
        iv_title_img = (ImageView) findViewById(R.id.iv_title_img);
        iv_title_img.setOnClickListener(this);
        iv_brand_img = (ImageView) findViewById(R.id.iv_brand_img);
        iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
        ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
        ll_goodpraise.setOnClickListener(this);
        
        ll_other_info = (LinearLayout) findViewById(R.id.ll_other_info);
        
        ll_getmore = (LinearLayout) findViewById(R.id.ll_getmore);
        ll_getmore.setOnClickListener(this);
        
        ll_header_title = (LinearLayout) getView(R.id.ll_header_title);
        ll_header_title.setOnClickListener(this);
        
        ll_good_comment = (LinearLayout) findViewById(R.id.ll_good_comment);
        ll_good_comment.setOnClickListener(this);
        
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        ll_call.setOnClickListener(this);
        
        tv_header_price = (TextView) findViewById(R.id.tv_header_price);
        tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);
        tv_header_rebate = (TextView) findViewById(R.id.tv_header_rebate);
        tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
        tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
        tv_gift = (TextView) findViewById(R.id.tv_gift);
        ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_company_tel = (TextView) findViewById(R.id.tv_company_tel);
        tv_brand_tel = (TextView) findViewById(R.id.tv_brand_tel);
        tv_platform_tel = (TextView) findViewById(R.id.tv_platform_tel);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_brand_name = (TextView) findViewById(R.id.tv_brand_name);
        tv_add = (TextView) findViewById(R.id.tv_add);
    }
    
    /**
     * Read from the launching intent and compared in handleAddProduct.
     */
    private String launchActivity;


    @Override
    protected void onResume() {
        super.onResume();
        refreshShoppingCartPic();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Any nonzero "cartCount" shows the added icon; zero or a missing value shows the plain one.
     */
    private void refreshShoppingCartPic() {
        if (SharedPreferencesUtil.getInstance(mContext).getIntegerValue("cartCount" , 0) != 0) {
            iv_cart.setBackgroundResource(R.drawable.ic_good_cart_added);
        } else {
            iv_cart.setBackgroundResource(R.drawable.ic_good_cart);
        }
    }
    
    /**
     * Starts from ll_normal_buy, shows the chosen panel, then hides every other list entry. For
     * example, puton_buy shows ll_puton_buy and hides the normal, discount and group panels.
     */
    private void setButtomOptionButtonStatus(BUTTON_STATUS buttonStatus) {
        LinearLayout ll_visible_button = ll_normal_buy;
        switch (buttonStatus) {
            case normal_buy:
                ll_visible_button = ll_normal_buy;
                break;
            case puton_buy:
                ll_visible_button = ll_puton_buy;
                break;
            case discont_buy:
                ll_visible_button = ll_discont_buy;
                break;
            case group_buy:
                ll_visible_button = ll_groupbuy;
                break;
        }
        ll_visible_button.setVisibility(View.VISIBLE);
        for (LinearLayout item : buttonList) {
            if (ll_visible_button != item) {
                item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The paint flag strikes the whole original-price text, unlike the span in the header, which
     * leaves the label plain. A missing Article_Market_Price or Group_Price is logged and leaves
     * that text unset.
     */
    private void initGroupBuyData() {
        TextView tv_origin_price = (TextView) findViewById(R.id.tv_header_groupbuy_oldprice);
        tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tv_groupbuy_price = (TextView)findViewById(R.id.tv_header_groupprice);
        FontUtil.setFont(tv_origin_price, this, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_origin_price,this, "fonts/zhunyuan.ttf");
        FontUtil.setFont(findViewById(R.id.tv_header_groupprice_desc) ,this, "fonts/zhunyuan.ttf");
        try {
            tv_origin_price.setText(getString(R.string.groupbuy_originprice) + groupBuyJson.getString("Article_Market_Price"));
            tv_groupbuy_price.setText(getString(R.string.groupbuy_money_unit) + groupBuyJson.getString("Group_Price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * With the isFromMyShop extra and a successful praise, the flag is cleared and no result is
	 * set. Otherwise a successful add returns RESULT_OK with the id under add_goods_id, and any
	 * other case returns RESULT_OK with an empty intent.
	 */
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
			addPraiseSuc = false;
		} else if (mAddGoodSuccess) {
			Intent intent = new Intent();
			intent.putExtra("add_goods_id", mGoodID);
			setResult(RESULT_OK, intent);
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Works like onBackPressed, except that a product already in the shop with no add
            // during this visit sets no result before finishing.
            case R.id.iv_good_back: {
            	if(getIntent().getBooleanExtra("isFromMyShop",false)&&addPraiseSuc){
	            	addPraiseSuc = false;
            	} else if (mIsAdded) {
                    if (mAddGoodSuccess) {
                    	Intent intent2 = new Intent();
                    	intent2.putExtra("add_goods_id", mGoodID);
                    	setResult(RESULT_OK, intent2);
                    }
            	}else{
            		Intent intent1 = new Intent();
            		setResult(RESULT_OK, intent1);
            	}
                finish();
                break;
            }
            case R.id.iv_good_cart: {
                WeiApplication.getInstance().goToShoppingCart(mContext);
                break;
            }
            // Plain put-on clears bBuy_Puton so a successful add does not open the option dialog.
            case R.id.btn_puton:
            case R.id.iv_good_add: {
                bBuy_Puton = false;
                runAddProductsTask();
                break;
            }
            case R.id.btn_buy_puton:
                // The flag is set before adding. The auto_add_goods_to_shop preference skips the
                // confirmation dialog and adds at once.
                bBuy_Puton = true;
                if(helper.getBooleanValue("auto_add_goods_to_shop")) {
                    runAddProductsTask();
                } else {
                    showAddGoodsToShopDialog();
                }

                break;

            case R.id.btn_normal_buy:
            case R.id.btn_cart:
            case R.id.btn_discont_buy:{

                // The tapped button's own trimmed text becomes the dialog title, which lets the
                // three buttons share one path.
                String title = ((TextView) v).getText().toString().trim();
                showSKU(title);
                break;
            }
            case R.id.btn_share:
            case R.id.iv_good_share:{
            	// Activity items share through the activity link; other items open the price
            	// dialog.
            	if (ACTIVITY_ID.length() > 0) {
            		onShareHot();
            	} else {
            		onShareGoods();
            	}
                break;
            }
            case R.id.btn_group_buy: {
                GroupBuyDialog mDialog =  new GroupBuyDialog(mContext, groupBuyJson);
                mDialog.show();
                break;
            }
            case R.id.iv_title_img: {
                // Any exception, such as mJsonObject still being null or a missing Url, is
                // swallowed, so the tap does nothing.
                try {
                    Intent webIntent = new Intent();
                    webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
                    webIntent.putExtra("url", mJsonObject.getString("Url"));
                    startActivity(webIntent);
                } catch (Exception e) {

                }
                break;
            }
            case R.id.ll_header_title:
            case R.id.ll_getmore: {
                try {
                    Intent webIntent = new Intent();
                    webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
                    webIntent.putExtra("url", mJsonObject.getString("Url"));
                    startActivity(webIntent);
                } catch (Exception e) {

                }
                break;
            }
            case R.id.ll_call:
            case R.id.tv_brand_tel: {
               Intent intent = new Intent();
               // ACTION_DIAL opens the dialer with the number filled in from the view's tag.
               intent.setAction("android.intent.action.DIAL");
               intent.setData(Uri.parse("tel:" + v.getTag()));
               startActivity(intent);
               break;
            }
            case R.id.ll_goodpraise: {
                // Allows only one praise request at a time; further taps are ignored until the
                // reply clears the reference or stopAllTask runs.
                if (addPraiseTask == null) {
                    if (!LoadingDialog.isShowing()) {
                        LoadingDialog.showProgressDialog(mContext, handler);
                    }
                    addPraiseTask = new AddPraiseTask(mContext, handler);
                    String[] params = new String[]{mGoodID};
                    addPraiseTask.execute(params);
                }
                break;
            }
            case R.id.ll_good_comment: {

                try {
                    Intent webIntent = new Intent();
                    webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
                    webIntent.putExtra("url", mJsonObject.getString("CommentUrl"));
                    startActivity(webIntent);
                } catch (Exception e) {

                }
                break;
            }
            case R.id.tv_platform_tel: {
                Intent platformTelIntent = new Intent();
                platformTelIntent.setAction("android.intent.action.DIAL");
                platformTelIntent.setData(Uri.parse("tel:" + v.getTag()));
                startActivity(platformTelIntent);
                break;
            }
            case R.id.rv_good_related_left:
            case R.id.rv_good_related_right:{
                // Opens a new instance of this activity with only the tagged Id, so it loads as a
                // plain product with no activity or group-buy settings.
                String id = (String) v.getTag();

                Intent intentGoodRelated = new Intent(mContext, GoodsDetailActivity.class);
                intentGoodRelated.putExtra("id", id);
                startActivity(intentGoodRelated);
                break;
            }
            
            default:
                break;
        }
    }

    /**
     * The dialog opens only after loading and when Stock is not "0". An out-of-stock product shows
     * a toast, and an unloaded page does nothing. A gift_tip key is written into mJsonObject
     * itself before it is serialized, so each call overwrites that key. Errors are logged.
     */
    private void showSKU(String title) {
        try {
            if (mJsonObject != null && !mJsonObject.getString("Stock").equals("0")) {
                if (ACTIVITY_ID.length() <= 0) {
                    mJsonObject.getString("Rebates");
                }

                String gift_tip = getGiftTip();
                mJsonObject.put("gift_tip", gift_tip);
                // The sixth argument is true for activity types "4" or "5". The last is true only
                // when the reply said the product was in the shop and no add has succeeded during
                // this visit.
                ChooseInfoDialog mDialog = new ChooseInfoDialog(mContext, handler, title, storeId, mJsonObject.toString(), "0",
                		ACTIVITY_TYPE.equals("4") || ACTIVITY_TYPE.equals("5"), mIsAdded && !mAddGoodSuccess);
                mDialog.ACTIVITY_ID = ACTIVITY_ID;
                mDialog.ORDERSTYLE_ID = ORDERSTYLE_ID;
                mDialog.ACTIVITY_TYPE = ACTIVITY_TYPE;
                Window window = mDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.ChooseInfoDialog);
                mDialog.show();
                // The width is set to the display width after show, so the dialog anchored at the
                // bottom spans the screen.
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                mDialog.getWindow().setAttributes(lp);
            } else {
                if(mJsonObject != null)
                    Toast.makeText(mContext, getString(R.string.GoodsDetailActivity_saled_all), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same text as the gift row, returning an empty string when there are no gifts.
     */
    private String getGiftTip() throws JSONException {
        JSONArray giftJsonArray = mJsonObject.getJSONArray("Gifts");
        StringBuilder giftString = new StringBuilder();

        if (giftJsonArray.length() > 0) {
            giftString.append(getString(R.string.GoodsDetailActivity_gift));
            for (int i = 0;i < giftJsonArray.length(); ++i) {
                giftString.append(giftJsonArray.getJSONObject(i).get("ProductName"));
                if (i != giftJsonArray.length() -1) {
                    giftString.append("\n\t\t\t\t\t");
                }
            }
        }

        return giftString.toString();
    }

    /**
     * The null guard blocks duplicate adds. The reference is cleared by the add handlers or by
     * stopAllTask.
     */
    private void runAddProductsTask() {
        if (addProductsTask == null) {
            LoadingDialog.showProgressDialog(this, handler);

            addProductsTask = new AddProductsTask(this, handler);
            String[] params = {mGoodID};
            addProductsTask.execute(params);
        }
    }


    /**
     * The share title joins the stored store name, the share-title string and the product name,
     * and uses Image_300_300 and ActivityShareUrl. The platform click listener does nothing, and
     * errors are only logged.
     */
    private void onShareHot() {
        try {
            String productImage = mJsonObject.getString("Image_300_300");
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener(){
                @Override
                public void onClick(int itembtn) {
                }
            };

            String url = mJsonObject.getString("ActivityShareUrl");
            String title = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName") + mContext.getString(R.string.myshop_goods_share_title) + mJsonObject.getString("ProductName");

            OnekeyShare oks = setShareParam(title, "", productImage, url ,
                    shareDialogOnClickListener, true, "", "", "", "", "");
            
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            setShareFrameBtnVisibility(oks, false, false, false, false);                 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShareGoods() {
        openChangePriceDialog(mJsonObject);
    }

    private void openChangePriceDialog(JSONObject jo) {
        // Only the give-up listener is set here, and it cancels the dialog.
        final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
        mdialog.setGiveupOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                mdialog.cancel();
            }

        });
        mdialog.show();
    }

    @SuppressLint("NewApi")
    private void getStoreID(){
        // The store id comes from the extra, defaulting to "0", and the stored user name is read
        // into mobile.
        storeId = getIntent().getExtras().getString("storeId" , "0");
        mobile = helper.getStringValue("username");
    }

    /**
     * Close only cancels the dialog. Confirm cancels it, saves the auto-add preference if the box
     * is checked (so later buy-and-put-on taps skip this dialog), then starts the add.
     */
    private void showAddGoodsToShopDialog(){
        final AddGoodsToShopDialog mDialog = new AddGoodsToShopDialog(this);
        mDialog.setCloseBtnListener(new OnClickListener(){
            public void onClick(View v) {
                mDialog.cancel();
            }

        });

        mDialog.setConfirmBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (mDialog.getCheckBoxChecked()) {
                    helper.putBooleanValue("auto_add_goods_to_shop", true);
                }
                runAddProductsTask();

            }
        });
        mDialog.show();
    }
    
    private void goGoodsDetailActivity() {
    	// Returns without opening anything if the pull happens before the product has loaded.
    	if (mJsonObject == null) {
    		return;
    	}
    	try {
			Intent webIntent = new Intent();
			webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
			webIntent.putExtra("url", mJsonObject.getString("Url"));
			startActivity(webIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

}
