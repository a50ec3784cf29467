/*
 * Shows one product's detail page to a visitor. onCreate reads the intent extras, binds views,
 * loads stored values and starts GetProductByIdTask; its reply comes back through the shared
 * handler, which unwraps the "Data" field and routes by msg.what. Product details fill the header
 * texts, gift list, image slider and related-goods rows, and set which buy, cart, share and add
 * icons are usable. Clicks open a VisitSkuDialog, start AddProductsTask or AddPraiseTask, or open
 * other screens. Each task field is cleared when its result arrives, and the praise and add clicks
 * check that field so repeat taps start nothing while a request runs. Leaving the page sets the
 * activity result from addPraiseSuc, addGood and addGoodRet.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.AddPraiseTask;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GetProductByIdTask;
import com.talletia.weidian.dialog.VisitSkuDialog;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext comes from BaseActivity, and the activity passes itself to every setOnClickListener, so
 * each view id wired here needs a case in onClick.
 */
public class VisitGoodsDetailActivity extends BaseActivity {

    private SliderLayout slid_layout;
    private TextView tv_header_praisnum, tv_header_price,
            tv_header_rebate, tv_header_stock, tv_header_sold, tv_header_oldprice;
    private TextView tv_header_title, tv_platform_tel, tv_brand_tel, tv_gift;
    private ImageView iv_back, iv_praise, iv_share, iv_cart, iv_add;
    private Button btn_buy, btn_cart;
    private LinearLayout ll_goodpraise, ll_getmore, ll_good_comment, ll_other_info, ll_gift;
    private LinearLayout ll_goods_related;
    private SharedPreferencesUtil helper;
    /**
     * Product id from the "id" extra; sent to all three tasks and returned as "add_goods_id" when
     * the product is newly collected.
     */
    private String id;
    /**
     * Null until message 122 delivers details; the buy, cart and more-details clicks rely on it
     * and do nothing useful before then.
     */
    private JSONObject mJsonObject;
    /**
     * Non-null only while a collection request runs; cleared by messages 124, 125 and 217 or by
     * stopAllTask, which lets iv_good_add start a new request.
     */
    private AddProductsTask addProductsTask = null;
    private AddPraiseTask addPraiseTask;
    GetProductByIdTask mGetProductByIdTask;
    /**
     * Set by praise success (213); with the "isFromMyShop" extra it makes leaving the page set no
     * result, and is cleared at that moment.
     */
    private boolean addPraiseSuc = false;
    private int activityId;
    private String mobile;
    private String storeId;
    /**
     * When true, initview hides the cart icon and button, handleGetProductInfo leaves icon
     * visibility alone, sharing goes to onShareHot, and the SKU dialog gets activityId and mobile.
     */
    private Boolean isHotSale = false;
    private boolean addGood = false;//标记商品是否尚未加入收藏（根据商品详情请求回的结果确定其值）
    private boolean addGoodRet = false;//标记刚加入商品的收藏结果是否成功，初始化为失败，只有success才是true
    private JSONArray mGoodsRelated = null;//相关推荐商品
    private String ACTIVITY_ID = "";//商品促销活动ID，若有，则不能放入购物车
    private String ORDERSTYLE_ID = "";//订单类型ID

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        mContext = this;
        // Read before initview because initview disables btn_cart when this id is non-empty.
        ACTIVITY_ID = getIntent().getExtras().getString("ACTIVITY_ID", "");//活动ID
        ORDERSTYLE_ID = getIntent().getExtras().getString("ORDERSTYLE_ID", "");//订单类型ID
        initview();
        // Fills helper, storeId and mobile; helper must be set before onShareHot writes to it.
        getStoreID();

        id = getIntent().getExtras().getString("id", "");
        // Started after initview, since the result handler writes straight into the bound views.
        runGetProductByIdTask();
    }

    /**
     * The reply reaches handler, which treats what 122 as details and 123 as failure.
     */
    private void runGetProductByIdTask() {
        mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
        String[] params = {id, "0", null, null};
        mGetProductByIdTask.execute(params);
    }

    /**
     * Cancels whichever of the three tasks is running and nulls its field so the click guards
     * accept new requests; called on timeout (0), on 155 and on any JSONException in the handler.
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
     * The product's "Id" from the detail reply, passed to the comment screen; null until details
     * arrive.
     */
    private String mGoodID;

    private void handleGetProductInfo(JSONObject jsonObject) {
        // Any missing key makes getString, getJSONArray or getInt throw, which jumps to the catch
        // and leaves every later view in this method unfilled, slider and related goods included.
        try {
            mJsonObject = jsonObject;

            tv_header_title.setText(jsonObject.getString("ProductName"));

            tv_brand_tel.setText(getString(R.string.GoodsDetailActivity_brand_tel) + jsonObject.getString("BusinessPhone"));
            mGoodID = jsonObject.getString("Id");
            SpannableString ss1 = new SpannableString((getString(R.string.GoodsDetailActivity_oldprice) + jsonObject.getString("MarketPrice")));
            // The strike starts at index 4, so the first four characters of the label are not
            // crossed out and everything after them, the price included, is.
            ss1.setSpan(new StrikethroughSpan(), 4, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_header_oldprice.setText(ss1);
            // "Superb" is compared as text: "0" shows the not-yet-praised icon, any other value
            // shows the praised one, and the same value is shown as the like count below.
            if (jsonObject.getString("Superb").equals("0")) {
                iv_praise.setBackgroundResource(R.drawable.ic_wish_praise);
            } else {
                iv_praise.setBackgroundResource(R.drawable.img_praise);
            }
            tv_header_praisnum.setText(getString(R.string.GoodsDetailActivity_like) + jsonObject.getString("Superb"));
            tv_header_price.setText(getString(R.string.common_money_unit) + jsonObject.getString("SellPrice"));
            tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate) + jsonObject.getString("Rebates"));
            tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + jsonObject.getString("Stock"));
            tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales) + jsonObject.getString("Sales"));
            // Button states: stock "0" disables both; otherwise a promotion ACTIVITY_ID allows
            // buying only; otherwise both work. For example, stock "5" with ACTIVITY_ID "12"
            // enables buy and disables cart.
            if (jsonObject.getString("Stock").equals("0")) {
                btn_buy.setEnabled(false);
                btn_cart.setEnabled(false);
            } else if (ACTIVITY_ID.length() > 0) {
                btn_buy.setEnabled(true);
                btn_cart.setEnabled(false);
            } else {
                btn_buy.setEnabled(true);
                btn_cart.setEnabled(true);
            }

            JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
            if (giftJsonArray.length() > 0) {
                ll_gift.setVisibility(View.VISIBLE);
                StringBuilder mSBuilder = new StringBuilder();
                mSBuilder.append(getString(R.string.GoodsDetailActivity_gift));
                // Gift names are joined with a newline and five tabs so later names sit indented
                // under the label. For gifts A and B the text is label+"A\n\t\t\t\t\tB"; a single
                // gift gets no separator.
                for (int i = 0; i < giftJsonArray.length(); i++) {
                    mSBuilder.append(giftJsonArray.getJSONObject(i).get("ProductName"));
                    if (i != giftJsonArray.length() - 1) {
                        mSBuilder.append("\n\t\t\t\t\t");
                    }
                }
                tv_gift.setText(mSBuilder.toString());
            } else {
                ll_gift.setVisibility(View.GONE);
            }

            JSONArray path = jsonObject.getJSONArray("Albums");
            int IsAdded = jsonObject.getInt("IsAdded");//0：未加入收藏；1：已加入收藏

            // On hot sale the icon layout set in initview stays; otherwise IsAdded picks between
            // the add icon (0) and the share icon (any other value).
            if (!isHotSale) {
                if (IsAdded == 0) {//未加入收藏
                    iv_share.setVisibility(View.GONE);
                    iv_add.setVisibility(View.VISIBLE);
                    // addGood true makes the add icon work and makes leaving the page report only
                    // a successful add.
                    addGood = true;
                    iv_cart.setVisibility(View.VISIBLE);
                    btn_cart.setVisibility(View.VISIBLE);
                } else {
                    iv_share.setVisibility(View.VISIBLE);
                    iv_add.setVisibility(View.GONE);
                    addGood = false;
                    iv_cart.setVisibility(View.VISIBLE);
                    btn_cart.setVisibility(View.VISIBLE);
                }
            }

            initSliderValus(path);//初始化图片轮播控件数据

            handleGoodsRelated(jsonObject);//处理商品相关推荐
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each album entry's "original_path" becomes one slide; a missing key stops the loop at that
     * entry, keeping slides already added.
     */
    private void initSliderValus(JSONArray array) {
        try {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject json = (JSONObject) array.get(i);//商品图片

                TextSliderView textSliderView = new TextSliderView(mContext);
                String imgUrl = json.getString("original_path");
                textSliderView
                        .image(imgUrl)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside);
                slid_layout.addSlider(textSliderView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理商品相关推荐
     * @param jsonObject 商品详情
     */
    private void handleGoodsRelated(JSONObject jsonObject) throws JSONException {
        // An empty array hides the whole related-goods container; a non-empty one is laid out two
        // per row.
        mGoodsRelated = jsonObject.getJSONArray("Relateds");//相关推荐商品

        if (mGoodsRelated != null && mGoodsRelated.length() > 0) {
            DisplayImageOptions options = UILApplication.setOptions(0);
            ImageLoader imageLoader = ImageLoader.getInstance();

            // Each pass inflates one row holding items i and i+1; an odd last item fills only
            // the left half.
            for (int i = 0; i < mGoodsRelated.length(); i += 2) {
                View view_good_related = LayoutInflater.from(mContext).inflate(R.layout.view_gooddetail_related, null);
                RelativeLayout rv_good_related_left = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_left);//左边view
                ImageView iv_good_related_left = (ImageView) rv_good_related_left.findViewById(R.id.iv_good_related_left);//左边view的图片
                TextView tv_good_related_left = (TextView) rv_good_related_left.findViewById(R.id.tv_good_related_left);//左边view的价格

                RelativeLayout rv_good_related_right = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_right);//右边view
                ImageView iv_good_related_right = (ImageView) rv_good_related_right.findViewById(R.id.iv_good_related_right);//右边view的图片
                TextView tv_good_related_right = (TextView) rv_good_related_right.findViewById(R.id.tv_good_related_right);//右边view的价格

                JSONObject joLeft = mGoodsRelated.getJSONObject(i);
                if (joLeft != null) {
                    String leftUrl = joLeft.getString("ImageUrl");
                    imageLoader.displayImage(leftUrl, iv_good_related_left, options);
                    String leftPrice = joLeft.getString("SellPrice");
                    tv_good_related_left.setText(new StringBuilder().append(getString(R.string.common_money_unit)).append(leftPrice).toString());
                    String leftId = joLeft.getString("Id");
                    // The product Id is stored as the tag and read back in onClick to open that
                    // product.
                    rv_good_related_left.setTag(leftId);

                    rv_good_related_left.setVisibility(View.VISIBLE);
                    rv_good_related_left.setOnClickListener(this);
                }

                // optJSONObject returns null past the end where getJSONObject would throw. With 3
                // items the rows are (0,1) and (2, none), so the second row's right half is not
                // filled and gets no click listener.
                JSONObject joRight = mGoodsRelated.optJSONObject(i + 1);
                if (joRight != null) {
                    String rightUrl = joRight.getString("ImageUrl");
                    imageLoader.displayImage(rightUrl, iv_good_related_right, options);
                    String leftPrice = joRight.getString("SellPrice");
                    tv_good_related_right.setText(new StringBuilder().append(getString(R.string.common_money_unit)).append(leftPrice).toString());
                    String rightId = joRight.getString("Id");
                    rv_good_related_right.setTag(rightId);

                    rv_good_related_right.setVisibility(View.VISIBLE);
                    rv_good_related_right.setOnClickListener(this);
                }

                // Each row is added after its halves are filled.
                ll_goods_related.addView(view_good_related);
            }
        } else {
            ll_goods_related.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and listeners, sets fonts and the slider, and applies the ACTIVITY_ID and
     * isHotSale rules before any product data exists.
     */
    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_good_back);
        iv_back.setOnClickListener(this);

        ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
        ll_goodpraise.setOnClickListener(this);

        ll_other_info = (LinearLayout) findViewById(R.id.ll_other_info);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);
        btn_cart = (Button) findViewById(R.id.btn_cart);
        btn_cart.setOnClickListener(this);
        // 本页只用加入购物车和立即拿货两个按钮，商品详情页的分享和立即购买在此隐藏
        btn_buy.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.GONE);
        findViewById(R.id.btn_normal_buy).setVisibility(View.GONE);
        // ACTIVITY_ID was already read in onCreate; handleGetProductInfo applies the same rule
        // again once stock is known.
        if (ACTIVITY_ID.length() > 0) {//清仓价等促销商品不能加入购物车
            btn_cart.setEnabled(false);
        }
        ll_getmore = (LinearLayout) findViewById(R.id.ll_getmore);
        ll_getmore.setOnClickListener(this);
        ll_good_comment = (LinearLayout) findViewById(R.id.ll_good_comment);
        ll_good_comment.setOnClickListener(this);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);

        tv_header_praisnum = (TextView) findViewById(R.id.tv_header_praisnum);
        tv_header_price = (TextView) findViewById(R.id.tv_header_price);
        tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);
        tv_header_rebate = (TextView) findViewById(R.id.tv_header_rebate);
        tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
        tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
        tv_gift = (TextView) findViewById(R.id.tv_gift);
        ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_brand_tel = (TextView) findViewById(R.id.tv_brand_tel);
        tv_platform_tel = (TextView) findViewById(R.id.tv_platform_tel);

        // Typefaces are loaded from the given asset paths; text views get one of the two font
        // files.
        FontUtil.setFont(ll_getmore, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_header_praisnum, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_header_price, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_header_oldprice, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_header_rebate, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_header_stock, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_header_sold, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_gift, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_header_title, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_brand_tel, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_platform_tel, mContext, "fonts/zhunyuan.ttf");

        FontUtil.setFont((TextView) findViewById(R.id.tv_certified), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont((TextView) findViewById(R.id.tv_cool), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont((TextView) findViewById(R.id.tv_return), mContext, "fonts/xiyuan.ttf");

        initSlidLayout();
        iv_share = (ImageView) findViewById(R.id.iv_good_share);
        iv_share.setOnClickListener(this);
        iv_cart = (ImageView) findViewById(R.id.iv_good_cart);
        iv_cart.setOnClickListener(this);
        iv_add = (ImageView) findViewById(R.id.iv_good_add);
        iv_add.setOnClickListener(this);

        if (isHotSale) {
            iv_cart.setVisibility(View.GONE);
            btn_cart.setVisibility(View.GONE);
            iv_share.setVisibility(View.VISIBLE);
        }
        // Must be bound here because handleGoodsRelated adds rows to it when details arrive.
        ll_goods_related = (LinearLayout) findViewById(R.id.ll_goods_related);//商品相关推荐
    }

    private void initSlidLayout() {
        slid_layout = (SliderLayout) findViewById(R.id.slider);
        slid_layout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slid_layout
                .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slid_layout.setCustomAnimation(new DescriptionAnimation());
        // Slides advance automatically every 4000 ms.
        slid_layout.setDuration(4000);
    }

    @Override
    public void onBackPressed() {
        // Result rules: from my shop after a praise, no result is set and the flag is cleared. If
        // the product was uncollected at load, RESULT_OK with "add_goods_id" is sent only after a
        // successful add. Otherwise RESULT_OK is sent with no extras.
        if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
            addPraiseSuc = false;
        } else if (addGood) {//刚加入收藏 支持收藏和分享代销
            if (addGoodRet) {//加入收藏成功
                Intent intent = new Intent();
                intent.putExtra("add_goods_id", id);
                setResult(RESULT_OK, intent);
            }
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_good_back://返回
                // Same result rules and extra key "isFromMyShop" as onBackPressed.
                if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
                    addPraiseSuc = false;
                } else if (addGood) {//刚加入收藏 支持收藏和分享代销
                    if (addGoodRet) {//加入收藏成功
                        Intent intent = new Intent();
                        intent.putExtra("add_goods_id", id);
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }

                finish();
                break;
            case R.id.iv_good_cart://购物车
                // Opens ShoppingCart with "isToCart" set to true.
                Intent buyIntent = new Intent(mContext, ShoppingCart.class);
                buyIntent.putExtra("isToCart", true);
                startActivity(buyIntent);
                break;
            case R.id.btn_cart://加入购物车
            case R.id.btn_buy://立即拿货
                try {
                    // Stock is checked again so a sold-out product shows a toast instead of the
                    // dialog; before details arrive, mJsonObject is null and the click does
                    // nothing.
                    if (mJsonObject != null && !mJsonObject.getString("Stock").equals("0")) {
                        // The tapped button's text is passed as the dialog label, so cart and buy
                        // share this path. The full product JSON and storeId go along; the final
                        // false means the product is not listed first.
                        VisitSkuDialog mDialog = new VisitSkuDialog(
                                mContext, handler, (String) ((TextView) v).getText(), storeId,
                                mJsonObject.toString(), isHotSale, false);// 游客没有店铺，不先上架代销

                        if (isHotSale) {
                            mDialog.setActivityParam(activityId, mobile);
                        }

                        Window window = mDialog.getWindow();
                        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                        window.setWindowAnimations(R.style.ChooseInfoDialog);
                        mDialog.show();

                        // The width is set after show(), so the bottom-anchored dialog spans the
                        // full display width.
                        WindowManager windowManager = getWindowManager();
                        Display display = windowManager.getDefaultDisplay();
                        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                        lp.width = display.getWidth();
                        mDialog.getWindow().setAttributes(lp);
                    } else {
                        if (mJsonObject != null) {
                            Toast.makeText(mContext, getString(R.string.GoodsDetailActivity_saled_all), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_good_share://分享代销
                if (isHotSale) {
                    onShareHot();
                } else {
                    onShareGoods();
                }
                break;
            case R.id.iv_good_add://添加代销
                // Adds only if the product was uncollected at load and no add request is already
                // running; the progress dialog is closed by the handler.
                if (addGood && addProductsTask == null) {
                    LoadingDialog.showProgressDialog(this, handler);
                    addProductsTask = new AddProductsTask(this, handler);
                    String[] params = new String[]{id};
                    addProductsTask.execute(params);
                }
                break;
            case R.id.ll_goodpraise://点赞
                // One praise request at a time; the progress dialog is shown only if it is not
                // already up.
                if (addPraiseTask == null) {
                    if (!LoadingDialog.isShowing()) {
                        LoadingDialog.showProgressDialog(mContext, handler);
                    }
                    addPraiseTask = new AddPraiseTask(mContext, handler);
                    String[] params = new String[]{id};
                    addPraiseTask.execute(params);
                }
                break;
            case R.id.ll_getmore://查看更多细节 商品详情H5页面

                // If details have not arrived, mJsonObject.getString throws and the empty catch
                // swallows it, so nothing opens.
                try {
                    Intent webIntent = new Intent();
                    webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
                    webIntent.putExtra("url", mJsonObject.getString("Url"));
                    startActivity(webIntent);

                } catch (Exception e) {

                }

                break;
            case R.id.ll_good_comment://查看评论详情
                Intent intentComment = new Intent(mContext, GoodsCommentActivity.class);
                intentComment.putExtra("id", mGoodID);
                startActivity(intentComment);
                break;
            case R.id.rv_good_related_left://商品相关推荐的左边view
            case R.id.rv_good_related_right://商品相关推荐的右边view
                // This local id hides the field; it is the tag set in handleGoodsRelated, and the
                // product opens in GoodsDetailActivity.
                String id = (String) v.getTag();
                Intent intentGoodRelated = new Intent(mContext, GoodsDetailActivity.class);
                intentGoodRelated.putExtra("id", id);
                startActivity(intentGoodRelated);
                break;
            default:
                break;
        }
    }

    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // Every message first closes the progress dialog, whatever its code.
            LoadingDialog.dismissProgressDialog();

            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    // msg.obj is parsed as an envelope. If its "Data" text is neither "null" nor
                    // empty, jsonObject becomes the parsed Data; otherwise it stays the envelope.
                    // A missing "Data" key throws and reaches stopAllTask. A null msg.obj leaves
                    // jsonObject null.
                    jsonObject = new JSONObject(msg.obj.toString());
                    if (!(jsonObject.getString("Data").equals("null")) && jsonObject.getString("Data").length() > 0) {
                        jsonObject = new JSONObject(jsonObject.getString("Data"));
                    }
                }
                switch (msg.what) {
                    case 0://连接超时
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;

                    case 122://商品详情成功
                        mGetProductByIdTask = null;
                        // Clearing the field first means a failure inside handleGetProductInfo
                        // still lets a later request start.
                        handleGetProductInfo(jsonObject);
                        break;
                    case 123://商品详情失败
                        mGetProductByIdTask = null;
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 124://添加商品收藏成功
                        addProductsTask = null;
                        addGoodRet = true;
                        iv_share.setVisibility(View.VISIBLE);
                        iv_add.setVisibility(View.GONE);
                        // "Message" is read from whichever object the unwrapping produced: the
                        // Data object when Data was present, otherwise the envelope.
                        Toast.makeText(VisitGoodsDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                    case 125://添加商品收藏失败
                        addProductsTask = null;
                        Toast.makeText(VisitGoodsDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                    case 155:
                        stopAllTask();
                        break;
                    case 213://点赞成功
                        addPraiseSuc = true;
                        addPraiseTask = null;
                        // Message is read from a fresh parse of the envelope, while "curCount"
                        // comes from the unwrapped Data object.
                        Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        tv_header_praisnum.setText(getString(R.string.GoodsDetailActivity_like) + jsonObject.getString("curCount"));
                        iv_praise.setBackgroundResource(R.drawable.img_praise);
                        break;
                    case 214://点赞失败
                        addPraiseTask = null;
                        Toast.makeText(mContext, new JSONObject(msg.obj.toString()).getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                    // Same state change as 124 but without a toast.
                    case 217: // 商品收藏成功
                        addProductsTask = null;
                        addGoodRet = true;
                        iv_share.setVisibility(View.VISIBLE);
                        iv_add.setVisibility(View.GONE);
                        break;
                    default:

                        break;
                }
            } catch (JSONException e) {
                stopAllTask();
                e.printStackTrace();
            }
        }


    };

    /**
     * Stores the current time as "yyyy-MM-dd HH:mm:ss" under "hot_time_share", then builds the
     * share from four product keys. A missing key throws and is caught, so no share object is
     * built.
     */
    private void onShareHot() {
        helper.putStringValue("hot_time_share", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
        try {
            String productImage = mJsonObject.getString("Image_300_300");
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                // The platform-click callback does nothing here.
                @Override
                public void onClick(int id) {
                }
            };

            String url = mJsonObject.getString("ActivityShareUrl");
            String info = mJsonObject.getString("Summary");
            String title = mJsonObject.getString("ProductName");
            OnekeyShare oks = setHotShareParam(title, info, productImage,
                    url, shareDialogOnClickListener, false, "", "", "", "");
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills OnekeyShare with the title, text, image and URL; the URL serves as the link, title URL
     * and site URL. The rebate, integral, product and store ids are passed as given.
     */
    private OnekeyShare setHotShareParam(String title, String info, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid, String rebates, String integ) {
        OnekeyShare oks = new OnekeyShare();

        oks.setMyShopActvity(mContext);

        oks.setShareDialogOnClickListener(shareDialogOnClickListener);

        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));//通知栏标题
        // title标题，微信、QQ和QQ空间等平台使用,微信好友标题,手机QQ好友分享时是网络title
        oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段,微信好友描述、手机QQ好友分享时是图片描述
        oks.setText(info);
        oks.setImageUrl(img);

        oks.setFlag(flag);//是否只是显示，微博显示
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);

        oks.setComment(getString(R.string.MyShopActivity_share_des));
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);

        // A caller is set only for a non-empty pid; onShareHot passes "", so hot shares get none.
        if (pid != null && !pid.equals("")) {
            oks.setCaller("shareAppGoods");
        }
        oks.setRebate(rebates);
        oks.setIntegral(integ);
        return oks;
    }


    // 获取storeID 和手机号
    private void getStoreID() {
        // Values come from SharedPreferencesUtil: storeId goes to VisitSkuDialog, and mobile goes
        // to setActivityParam for hot sales.
        helper = SharedPreferencesUtil.getInstance(mContext);

        storeId = helper.getStringValue("storeid");

        // The key is read exactly as written, leading space included.
        mobile = helper.getStringValue(" username");
    }

    private void onShareGoods() {

    }

}
