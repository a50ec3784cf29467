/*
 * Feeds a ListView with a shop page. Row 0 is a header with the store's name, logo, background,
 * level badges, unread count and sort buttons; each later row shows two products side by side, or
 * a single prompt row with an add button when there are none. getView picks the row kind by
 * position and reuses a recycled view only when its ItemTag type matches, then binds from
 * myShopJsonObject, mNotReadJsonObject and productJsonArray. One shared MyClickListener routes
 * taps by view id, either opening screens or starting list, delete and sign-in tasks that report
 * to MyshopHandler. The handler swaps in new data and calls notifyDataSetChanged.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddNewGoodsActivity;
import com.talletia.weidian.activity.EditshopActivity;
import com.talletia.weidian.activity.FillShopperInfoActivity;
import com.talletia.weidian.activity.FirstPageFragment;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.GroupBuyActivity;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.MessageActivity;
import com.talletia.weidian.activity.MyWalletFragment;
import com.talletia.weidian.activity.ShopLevelActivity;
import com.talletia.weidian.activity.WebActivity;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.SignInDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.AddStoreSignTask;
import com.talletia.weidian.task.DeleteProductAsyncTask;
import com.talletia.weidian.task.GetStoreProductListTask;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopListAdapter extends BaseAdapter {

    private static final String TAG = "MyShopListAdapter";
    /**
     * Per-sort order values; each sort method assigns its own value before copying it into
     * sequence, so these starting values are never sent as they stand.
     */
    private int priceCurrSequence = 1;
    private int rebateCurrSequence = 0;
    private int timeCurrSequence = 0;
    private int salenumCurrSequence = 0;
    /**
     * Order flag sent as the last request parameter and read by setButtonLeftImage: 0 draws a down
     * arrow, any other value an up arrow. It starts at 1, so the initially checked latest button
     * shows an up arrow before any tap.
     */
    private int sequence = 1;
    /**
     * Toggle parity per sort: false means the next tap on that sort yields its first order value,
     * true the other one.
     */
    private boolean clickPriceState = false;
    private boolean clickRebateState = false;
    private boolean clickTimeState = false;
    private boolean clickSaleNumState = false;
    /**
     * Set true on every sort except the one just tapped, marking that another sort was picked in
     * between; the next tap on a marked sort restores its state from the matching LastState flag
     * instead of flipping further.
     */
    private boolean clickPriceSwift = false;
    private boolean clickRebateSwift = false;
    private boolean clickTimeSwift = false;
    private boolean clickSaleNumSwift = false;
    /**
     * State each sort had before its latest tap, kept so that coming back to a sort after
     * switching repeats the order it last sent.
     */
    private boolean clickPriceLastState = false;
    private boolean clickRebateLastState = false;
    private boolean clickTimeLastState = false;
    private boolean clickSaleNumLastState = false;
    /**
     * Sort code sent as the first request parameter; the sales, rebate, price and latest buttons
     * set 2, 8, 7 and 6 respectively, and getSort exposes the value.
     */
    public int sort = 1;
    /**
     * Page number sent with the request; every sort tap resets it to 1.
     */
    private int page = 1;
    /**
     * Non-null while a product list request is running; getProductListTask starts nothing new
     * until the handler or stopAllTask clears it.
     */
    private GetStoreProductListTask getStoreProductListTask = null;
    private String keyword = null;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the adapter and handles task results there.
     */
    private MyshopHandler mHandler = new MyshopHandler();
    private Context mContext = null;
    private int mCount = 0;
    private JSONArray productJsonArray = new JSONArray();
    /**
     * Holder of the most recently created empty-list prompt; a new one is made on every prompt
     * bind.
     */
    private ShopGoodNullView mShopGoodNullView = null;
    JSONObject myShopJsonObject = new JSONObject();
    MyClickListener clickListener = new MyClickListener();
    /**
     * Non-null while a sign-in request is pending; runAddStoreSignTask uses it to allow one
     * request at a time.
     */
    private AddStoreSignTask mAddStoreSignTask = null;
    /**
     * Level and sales amount from the last header binding, passed to ShopLevelActivity when any
     * level view is tapped.
     */
    private int shopLevel = 1;
    private int saleAmount = 0;
    private DeleteProductAsyncTask deleteProductAsyncTask = null;
    /**
     * Index in productJsonArray of the product whose delete was tapped; onDelete reads its id and
     * onDeleteProduct drops that index once the server reports success.
     */
    private int pop_index = 0;
    public static boolean isNeedRefreshMyShop = false;
    JSONObject mNotReadJsonObject = null;

    /**
     * Static flag shared by all instances; while it is true, getProductListTask sends order 1
     * whatever the sort button computed.
     */
    public static boolean isNeedRefreshMyGoods = false;
    /**
     * Filled by setData each time the header is bound and read later by the share, preview and
     * level handlers, so those see the values of the last header binding.
     */
    private String shopName = null, shopLogo = null, shopUrl = null;
    private int shopId = 0;
    /**
     * Holder of the header bound last; restoreSortSelected and setButtonLeftImage draw the sort
     * arrow through this field.
     */
    MyShopView myShopView = null;
    /**
     * Set on sign-in success or through setSignedResult; when true the header shows the signed
     * tip, the sign row stops taking taps and the click handler ignores it.
     */
    private boolean isSigned = false;
    /**
     * Id of the checked sort button, restored on every header binding so a reinflated or recycled
     * header keeps the user's choice.
     */
    private int currSelected = R.id.rb_latest;

    /**
     * Keeps the passed references as they are; productJsonArray must not be null because getCount
     * calls length() on it.
     */
    public MyShopListAdapter(Context context, JSONObject myShopJsonObject, JSONObject notReadJsonObject,
                             JSONArray productJsonArray) {
        mContext = context;
        this.myShopJsonObject = myShopJsonObject;
        this.mNotReadJsonObject = notReadJsonObject;
        this.productJsonArray = productJsonArray;
    }

    public JSONArray getProductJsonArray() {
        return productJsonArray;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for rows to change,
     * as the handler does.
     */
    public void setProductJsonArray(JSONArray jsonarray){
        this.productJsonArray = jsonarray;
    }

    public JSONObject getMyShopJsonObject() {
        return myShopJsonObject;
    }

    public void setMyShopJsonObject(JSONObject jsonob){
        this.myShopJsonObject = jsonob;
    }

    /**
     * Like the other setters, this does not refresh; the badge changes on the next header binding.
     */
    public void setNotReadJsonObject(JSONObject jsonob){
        this.mNotReadJsonObject = jsonob;
    }

    @Override
    public int getCount() {
        int nums = productJsonArray.length();
        if (nums > 0){
            if (nums % 2 > 0){
                mCount = nums/2 + 2;
            }else{
                mCount = nums/2 + 1;
            }
        }else {
            mCount = 2;
        }
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == 0){
            convertView = initViewMyShop(convertView);
        }
        else {
            if (productJsonArray.length() > 0) {
                int id = position - 1;
                id *= 2;
                convertView = addViewShopGood(convertView, id);
            } else {
                // With an empty list getCount returns 2, so position 1 is the only non-header row
                // and gets the prompt.
                if (position == 1 && productJsonArray.length() == 0)
                    convertView = initShopGoodNullView(convertView);
            }
        }
        return convertView;
    }


    /**
     * Inflates a fresh prompt on every call, ignoring convertView and setting no tag, so
     * isTypeCorrect rejects this view when it comes back for recycling.
     */
    private View initShopGoodNullView(View convertView) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_good_null, null);
        Log.i("zy", view == null ? "true" : "false");
        mShopGoodNullView = new ShopGoodNullView();
        mShopGoodNullView.ll_null_add = (LinearLayout) view.findViewById(R.id.ll_null_add);  //没有货品，但是要显示一个添加向导
        mShopGoodNullView.ll_null = (LinearLayout) view.findViewById(R.id.ll_null_good);    //没有货品，没有向导
        mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
        mShopGoodNullView.ll_null.setVisibility(View.GONE);
        String addinfo = mContext.getString(R.string.myshop_add_info);
        mShopGoodNullView.tv_add_info = (TextView) view.findViewById(R.id.tv_add_info);
        mShopGoodNullView.tv_add_info.setText(addinfo);
        mShopGoodNullView.btn_add_product = (Button) view.findViewById(R.id.btn_add_product);

        // The add button casts mContext to Activity for the slide transition, so the adapter must
        // be built with an Activity context.
        mShopGoodNullView.btn_add_product.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentadd = new Intent(mContext, AddNewGoodsActivity.class);
                mContext.startActivity(intentadd);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        return view;
    }


    /**
     * Reuses the recycled view only if its tag says header; the adapter reports a single view
     * type, so the ListView may hand back a product row or the prompt here. The header is then
     * fully rebound every time, and restoreSortSelected must run after myShopView is assigned
     * because setButtonLeftImage reads that field.
     */
    private View initViewMyShop(View convertView) {
        if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_MyShop)) {
            myShopView = new MyShopView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_myshop_header, null);
            generateMyshopMember(convertView, myShopView);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_MyShop;
            tag.itemView = myShopView;
            convertView.setTag(tag);
        } else {
            ItemTag tag = (ItemTag) convertView.getTag();
            myShopView = (MyShopView) tag.itemView;
        }
        setData(myShopView);
        setNotReadData(myShopView);
        restoreSortSelected(myShopView);
        initMyShopHeadListener(myShopView);
        return convertView;
    }

    /**
     * Checks the radio button for currSelected and redraws the arrow from the current sequence; an
     * id outside the four cases checks nothing but still redraws.
     */
    private void restoreSortSelected(MyShopView myshopview) {

        switch (currSelected) {
            case R.id.rb_latest:
                myShopView.tv_latest.setChecked(true);
                break;
            case R.id.rb_sale:
                myshopview.tv_sale.setChecked(true);
                break;
            case R.id.rb_price:
                myshopview.tv_price.setChecked(true);
                break;
            case R.id.rb_rebate:
                myshopview.tv_rebate.setChecked(true);
                break;
        }

        setButtonLeftImage(currSelected);
    }

    /**
     * Shows the badge with the server's "Data" string unless it is empty or "0"; a null or empty
     * object hides it. INVISIBLE keeps the badge's space in the layout, and a missing "Data" key
     * throws and leaves the badge as it was.
     */
    private void setNotReadData(MyShopView myShopView) {
        try {
            if (mNotReadJsonObject != null && mNotReadJsonObject.length() != 0) {
                String mNotReadCount = mNotReadJsonObject.getString("Data");
                if (!TextUtils.isEmpty(mNotReadCount) && !mNotReadCount.equals("0")) {
                    myShopView.tv_not_read.setVisibility(View.VISIBLE);
                    myShopView.tv_not_read.setText(mNotReadCount);
                } else {
                    myShopView.tv_not_read.setVisibility(View.INVISIBLE);
                }
            } else{
                myShopView.tv_not_read.setVisibility(View.INVISIBLE);
            }
        }catch(JSONException e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Reads the header fields in order; a missing key throws at that read and every later step of
     * this binding, such as the level icons and background, is skipped. The background URL is
     * saved to preferences under "mystorebg" before any view is touched.
     */
    private void setData(MyShopView myShopView) {
        try{
            shopName = myShopJsonObject.getString("storeName");
            shopLogo = myShopJsonObject.getString("storeLogo");
            shopUrl = myShopJsonObject.getString("storeUrl");
            shopId = myShopJsonObject.getInt("id");
            String defaultStoreBgImg = myShopJsonObject.getString("defaultStoreBgImg");
            SharedPreferencesUtil.getInstance(mContext).putStringValue("mystorebg",defaultStoreBgImg);

            //设置店铺名
            myShopView.shopname.setText(shopName);

            //是否签到
            if (isSigned) {
                // The sign row stops taking taps once signed; the click handler checks isSigned as
                // well.
                myShopView.iv_signed_tip.setVisibility(View.VISIBLE);
                myShopView.ll_sign.setClickable(false);
            } else {
                myShopView.iv_signed_tip.setVisibility(View.INVISIBLE);
                myShopView.ll_sign.setClickable(true);
            }
            //设置店铺图片
            DisplayImageOptions options = UILApplication.setMyShopCustomOptions(180);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The image loader fetches the logo asynchronously into the view with the
            // shop-specific options.
            imageLoader.displayImage(shopLogo,myShopView.logo,options);
            myShopView.logo.setOnClickListener(clickListener);

            //设置预览店铺
            myShopView.iv_previewShop.setTag(shopUrl);
            // The URL also rides in the tag, but the click handler reads shopUrl instead.
            myShopView.iv_previewShop.setOnClickListener(clickListener);

            //设置等级
            shopLevel = myShopJsonObject.getInt("levelNo");
            // Levels 1 to 6 each colour only their own badge and the current-level button and make
            // that badge clickable; badges of other levels keep their layout defaults, and a value
            // outside 1 to 6 changes nothing.
            switch (shopLevel) {
                case 1:
                    myShopView.iv_home.setBackgroundResource(R.drawable.ic_level_shop);
                    myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_shop);
                    myShopView.iv_home.setClickable(true);
                    break;
                case 2:
                    myShopView.iv_copper.setBackgroundResource(R.drawable.ic_level_copper);
                    myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_copper);
                    myShopView.iv_copper.setClickable(true);
                    break;
                case 3:
                    myShopView.iv_silver.setBackgroundResource(R.drawable.ic_level_silver);
                    myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_silver);
                    myShopView.iv_silver.setClickable(true);
                    break;
                case 4:
                    myShopView.iv_gold.setBackgroundResource(R.drawable.ic_level_gold);
                    myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_gold);
                    myShopView.iv_gold.setClickable(true);
                    break;
                case 5:
                    myShopView.iv_diamond.setBackgroundResource(R.drawable.ic_level_diamond);
                    myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_diamond);
                    myShopView.iv_diamond.setClickable(true);
                    break;
                case 6:
                    myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_crown);
                    myShopView.iv_imperial_crown.setBackgroundResource(R.drawable.ic_level_crown);
                    myShopView.iv_imperial_crown.setClickable(true);
                    break;
            }

            // Sent with shopLevel to ShopLevelActivity from every level view.
            saleAmount = myShopJsonObject.getInt("saleAmount"); //店铺的累计销售额度

            // The background loads only when a URL is present; otherwise the view keeps whatever
            // image it last showed.
            if (!TextUtils.isEmpty(defaultStoreBgImg)){

                DisplayImageOptions options2 = setCustomOptions();
                imageLoader.displayImage(defaultStoreBgImg,myShopView.iv_myshop_bg,options2);
            }

        }catch(JSONException e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Shows the default shop background while loading and on failure, caches in memory and on
     * disk, and decodes as RGB_565, two bytes per pixel without alpha.
     */
    private DisplayImageOptions setCustomOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.bg_shop_default)
                .showImageOnFail(R.drawable.bg_shop_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    /**
     * Runs once per inflated header: looks up every child into the holder and applies the custom
     * fonts, so rebinding needs no further findViewById calls.
     */
    private void generateMyshopMember(View convertView, MyShopView myShopView) {
        myShopView.iv_myshop_bg = (ImageView) convertView.findViewById(R.id.iv_myshop_bg);
        myShopView.shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
        //设置字体
        FontUtil.setFont(myShopView.shopname, mContext, "fonts/xiyuan.ttf");
        myShopView.tv_not_read = (TextView) convertView.findViewById(R.id.tv_not_read);
        FontUtil.setFont(myShopView.tv_not_read, mContext, "fonts/xiyuan.ttf");
        myShopView.logo = (ImageView) convertView.findViewById(R.id.iv_logo);

        myShopView.iv_home = (ImageButton) convertView.findViewById(R.id.iv_shop_home);
        myShopView.iv_copper = (ImageButton) convertView.findViewById(R.id.iv_shop_copper);
        myShopView.iv_silver = (ImageButton) convertView.findViewById(R.id.iv_shop_silver);
        myShopView.iv_diamond = (ImageButton) convertView.findViewById(R.id.iv_shop_diamond);
        myShopView.iv_gold = (ImageButton) convertView.findViewById(R.id.iv_shop_gold);
        myShopView.iv_imperial_crown = (ImageButton) convertView.findViewById(R.id.iv_shop_imperial_crown);

        myShopView.iv_previewShop = (ImageView) convertView.findViewById(R.id.iv_preview_shop);
        myShopView.fl_private_message = (FrameLayout) convertView.findViewById(R.id.fl_private_message);
        myShopView.fl_task = (FrameLayout) convertView.findViewById(R.id.fl_task);
        myShopView.fl_editshop = (FrameLayout)convertView.findViewById(R.id.fl_editshop);

        myShopView.ll_addgoods = (LinearLayout) convertView.findViewById(R.id.ll_addgoods);
        myShopView.ll_sign = (LinearLayout) convertView.findViewById(R.id.ll_sign);
        myShopView.ll_togethersale = (LinearLayout)convertView.findViewById(R.id.ll_togethersale);
        myShopView.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_shop_share);
        myShopView.tv_price = (RadioButton)convertView.findViewById(R.id.rb_price);
        myShopView.tv_sale = (RadioButton)convertView.findViewById(R.id.rb_sale);
        myShopView.tv_rebate = (RadioButton)convertView.findViewById(R.id.rb_rebate);
        myShopView.tv_latest = (RadioButton)convertView.findViewById(R.id.rb_latest);
        myShopView.iv_signed_tip = (ImageView)convertView.findViewById(R.id.iv_signed_tip);
        myShopView.ib_mylevel = (ImageButton)convertView.findViewById(R.id.ib_mylevel);
        //设置字体
        FontUtil.setFont(myShopView.tv_price, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(myShopView.tv_sale, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(myShopView.tv_latest, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(myShopView.tv_rebate, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_shop_share), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_sign), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_add_goods), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_build_house), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_group_buy), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_message_private), mContext, "fonts/xiyuan.ttf");

    }

    /**
     * Attaches the one shared listener to every tappable header view; it tells them apart by view
     * id, so each id set here needs a matching case in MyClickListener.onClick.
     */
    private void initMyShopHeadListener(MyShopView myShopView) {

        myShopView.fl_private_message.setOnClickListener(clickListener);
        myShopView.fl_task.setOnClickListener(clickListener);
        myShopView.fl_editshop.setOnClickListener(clickListener);
        myShopView.ll_addgoods.setOnClickListener(clickListener);
        myShopView.ll_sign.setOnClickListener(clickListener);
        myShopView.ll_togethersale.setOnClickListener(clickListener);
        myShopView.ll_share.setOnClickListener(clickListener);

        myShopView.iv_silver.setOnClickListener(clickListener);
        myShopView.iv_gold.setOnClickListener(clickListener);
        myShopView.iv_copper.setOnClickListener(clickListener);
        myShopView.iv_diamond.setOnClickListener(clickListener);
        myShopView.iv_imperial_crown.setOnClickListener(clickListener);

        myShopView.tv_price.setOnClickListener(clickListener);
        myShopView.tv_latest.setOnClickListener(clickListener);
        myShopView.tv_sale.setOnClickListener(clickListener);
        myShopView.tv_rebate.setOnClickListener(clickListener);
        myShopView.iv_home.setOnClickListener(clickListener);
        myShopView.ib_mylevel.setOnClickListener(clickListener);
    }

    /**
     * Same reuse check as the header with the product type; position here is already the left
     * product's index, not the list row.
     */
    private View addViewShopGood(View convertView, int position) {
        GoodItemView itemView = null;
        if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_Pro)) {
            itemView = new GoodItemView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myshop_goods, null);
            generateItemViewMember(convertView, itemView);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_Pro;
            tag.itemView = itemView;
            convertView.setTag(tag);
        } else {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = (GoodItemView) tag.itemView;
        }

        setItemViewData(itemView, position);
        initItemViewListener(itemView, position);
        return convertView;
    }

    /**
     * Binds the product at position on the left and position + 1 on the right; the image tags hold
     * those indexes so the detail click can look up the product id.
     */
    private void setItemViewData(GoodItemView itemView, int position) {

        try {
            JSONObject leftJson = productJsonArray.getJSONObject(position);
            leftJson.getString("id");
            String imgUrl = leftJson.getString("productImage");
            String price = leftJson.getString("productPrice");
            String rebate = leftJson.getString("rebates");
            String goodsname = leftJson.getString("productName");
            leftJson.getInt("levelNo");
            itemView.tv_left_goodsname.setText(goodsname);
            itemView.tv_left_price.setText("￥"+price);
            itemView.tv_left_rebate.setText("分红￥"+rebate);
            DisplayImageOptions options = UILApplication.setOptions(0);
            ImageLoader.getInstance().displayImage(imgUrl,itemView.img_left,options);
            itemView.img_left.setOnClickListener(clickListener);
            itemView.img_left.setTag(position);

            // With 5 products, list row 3 gives position 4 and i1 = 5, equal to the length, so the
            // right card goes INVISIBLE and still takes its space.
            final int i1 = position + 1;
            if (i1 != productJsonArray.length()) {
                itemView.rl_right_goods.setVisibility(View.VISIBLE);
                JSONObject rightJson = productJsonArray.getJSONObject(i1);
                String rightGoodsName = rightJson.getString("productName");
                rightJson.getString("id");
                String imgUrl2 = rightJson.getString("productImage");
                String price2 = rightJson.getString("productPrice");
                String rebate2 = rightJson.getString("rebates");
                rightJson.getInt("levelNo");
                itemView.tv_right_goodsname.setText(rightGoodsName);
                itemView.tv_right_price.setText("￥"+price2);
                itemView.tv_right_rebate.setText("分红￥"+rebate2);
                DisplayImageOptions options2 = UILApplication.setOptions(0);
                ImageLoader.getInstance().displayImage(imgUrl2,itemView.img_right,options2);
                itemView.img_right.setOnClickListener(clickListener);
                itemView.img_right.setTag(i1);
            } else {
                itemView.rl_right_goods.setVisibility(View.INVISIBLE);
            }

            // Read here as well as at inflation, so recycled rows follow a change to the
            // "hide_profit" setting.
            SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
            boolean hideProfit = config.getBooleanValue("hide_profit");
            if (hideProfit) {
                itemView.tv_left_rebate.setVisibility(View.GONE);
                itemView.tv_right_rebate.setVisibility(View.GONE);
            } else {
                itemView.tv_left_rebate.setVisibility(View.VISIBLE);
                itemView.tv_right_rebate.setVisibility(View.VISIBLE);
            }

        }catch(JSONException e){
            Log.e(TAG,e.toString());
        }

    }

    private String getLevelName(int level) {

        String name = "普通";
        switch (level){
            case 1:
                name = "普通";
                break;
            case 2:
                name = "铜牌";
                break;
            case 3:
                name = "银牌";
                break;
            case 4:
                name = "金牌";
                break;
            case 5:
                name = "钻石";
                break;
            case 6:
                name = "皇冠";
                break;
        }
        return name;
    }

    /**
     * The left buttons are tagged with position and the right ones with position + 1, which the
     * shared listener reads to find the product.
     */
    private void initItemViewListener(GoodItemView itemView, int position) {
        itemView.ll_goods_left_changeprice.setTag(position);
        itemView.ll_goods_left_delete.setTag(position);
        itemView.ll_goods_left_changeprice.setOnClickListener(clickListener);
        itemView.ll_goods_left_delete.setOnClickListener(clickListener);

        final int i = position + 1;
        if (i == productJsonArray.length()) {
            itemView.rl_right_goods.setVisibility(View.INVISIBLE);
        } else {
            itemView.ll_goods_right_changeprice.setTag(i);
            itemView.ll_goods_right_delete.setTag(i);
            itemView.ll_goods_right_changeprice.setOnClickListener(clickListener);
            itemView.ll_goods_right_delete.setOnClickListener(clickListener);
        }
    }

    /**
     * Runs once per inflated product row, looking up both cards' views and applying fonts.
     */
    private void generateItemViewMember(View convertView, GoodItemView itemView) {
        itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
        itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
        itemView.tv_left_goodsname = (TextView) convertView.findViewById(R.id.tv_myshop_left_goodsname);
        FontUtil.setFont(itemView.tv_left_goodsname, mContext, "fonts/xiyuan.ttf");
        itemView.tv_right_goodsname = (TextView) convertView.findViewById(R.id.tv_myshop_right_goodsname);
        FontUtil.setFont(itemView.tv_right_goodsname, mContext, "fonts/xiyuan.ttf");
        itemView.tv_left_price = (TextView)convertView.findViewById(R.id.tv_left_price);
        FontUtil.setFont(itemView.tv_left_price, mContext, "fonts/zhunyuan.ttf");
        itemView.tv_right_price= (TextView)convertView.findViewById(R.id.tv_right_price);
        FontUtil.setFont(itemView.tv_right_price, mContext, "fonts/zhunyuan.ttf");
        itemView.tv_left_rebate= (TextView)convertView.findViewById(R.id.tv_left_rebate);
        FontUtil.setFont(itemView.tv_left_rebate, mContext, "fonts/zhunyuan.ttf");
        itemView.tv_right_rebate= (TextView)convertView.findViewById(R.id.tv_right_rebate);
        FontUtil.setFont(itemView.tv_right_rebate, mContext, "fonts/zhunyuan.ttf");
        SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
        boolean hideProfit = config.getBooleanValue("hide_profit");
        if (hideProfit) {
            itemView.tv_left_rebate.setVisibility(View.GONE);
            itemView.tv_right_rebate.setVisibility(View.GONE);
        } else {
            itemView.tv_left_rebate.setVisibility(View.VISIBLE);
            itemView.tv_right_rebate.setVisibility(View.VISIBLE);
        }
        itemView.ll_goods_left_changeprice = (LinearLayout) convertView.findViewById(R.id.ll_goods_left_changeprice);
        itemView.ll_goods_right_changeprice = (LinearLayout) convertView.findViewById(R.id.ll_goods_right_changeprice);
        itemView.ll_goods_left_delete = (LinearLayout) convertView.findViewById(R.id.ll_goods_left_delete);
        itemView.ll_goods_right_delete = (LinearLayout) convertView.findViewById(R.id.ll_goods_right_delete);
        itemView.rl_left_goods = (RelativeLayout) convertView.findViewById(R.id.rl_left_goods);
        itemView.rl_right_goods = (RelativeLayout) convertView.findViewById(R.id.rl_right_goods);
        //设置字体
        FontUtil.setFont(convertView.findViewById(R.id.tv_left_goods_delete), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_right_goods_delete), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_left_myshop_changeprice), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(convertView.findViewById(R.id.tv_right_myshop_changeprice), mContext, "fonts/xiyuan.ttf");
    }

    /**
     * Stored as a row's view tag so a recycled view's kind and holder can be checked and
     * recovered.
     */
    private class ItemTag {
        int type;
        Object itemView;
    }

    /**
     * Values for ItemTag.type distinguishing the header from product rows.
     */
    private class ItemType {
        public static final int TYPE_MyShop = 0;
        public static final int TYPE_Pro = 1;
    }

    private class GoodItemView {
        ImageView img_left;
        ImageView img_right;
        TextView tv_left_goodsname;
        TextView tv_right_goodsname;
        TextView tv_left_price;
        TextView tv_right_price;
        TextView tv_left_rebate;
        TextView tv_right_rebate;
        LinearLayout ll_goods_left_changeprice;
        LinearLayout ll_goods_right_changeprice;
        LinearLayout ll_goods_left_delete;
        LinearLayout ll_goods_right_delete;
        RelativeLayout rl_left_goods;
        RelativeLayout rl_right_goods;
    }

    public static class ShopGoodNullView {
        LinearLayout ll_null_add;
        LinearLayout ll_null;
        Button btn_add_product;
        TextView tv_add_info;
    }

    public static class MyShopView {
        ImageView iv_myshop_bg;
        ImageView logo, iv_previewShop;
        TextView shopname, nickname, tv_not_read;
        FrameLayout fl_task, fl_private_message, fl_editshop;
        LinearLayout ll_addgoods, ll_sign, ll_togethersale, ll_share;
        RadioButton tv_price, tv_latest, tv_rebate, tv_sale;
        ImageButton iv_home, iv_copper, iv_silver, iv_gold, iv_diamond, iv_imperial_crown,ib_mylevel;
        ImageView iv_signed_tip;
    }

    /**
     * Returns true only for a view whose tag carries the given type; views without a tag, such as
     * the prompt row, return false and get reinflated.
     */
    private boolean isTypeCorrect(View convertView, int type) {
        if (convertView == null || convertView.getTag() == null) {
            return false;
        }
        ItemTag tag = (ItemTag) convertView.getTag();
        if (tag.type != type) {
            return false;
        }
        return true;
    }

    /**
     * 使用消息队列，接收服务返回的数据再刷新此界面
     *
     */
    @SuppressLint("HandlerLeak")
    private class MyshopHandler extends Handler {
        /**
         * Dismisses the loading dialog first for every message, then dispatches on msg.what. Any
         * exception, such as a null msg.obj in the delete or sign cases or a malformed body, is
         * caught and logged, leaving the data unchanged.
         */
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject;
            try {
                switch (msg.what) {
                    case 78: //商品列表获取成功
                        // Clearing the field lets the next sort tap start a new request.
                        getStoreProductListTask = null;
                        if (msg.obj != null) {
                            jsonObject = new JSONObject(msg.obj.toString());
                            setProductJsonArray(jsonObject.getJSONArray("Data"));
                            // The new array changes getCount, and the refresh rebuilds every row
                            // including the header.
                            notifyDataSetChanged();
                        }
                        break;
                    case 80: //商品列表获取失败
                        getStoreProductListTask = null;
                        break;
                    case 0: //网络超时
                        Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        // Cancels and clears all pending tasks so new ones can start.
                        stopAllTask();
                        break;
                    case 40: //删除商品结果
                        jsonObject = new JSONObject(msg.obj.toString());
                        onDeleteProduct(jsonObject);
                        break;
                    case 246: //签到成功
                        MyWalletFragment.setNeedRefreshDiamond(true);
                        mAddStoreSignTask = null;
                        // isSigned must be set before notifyDataSetChanged so the rebuilt header
                        // shows the tip and disables the sign row.
                        isSigned = true;
                        notifyDataSetChanged();
                        jsonObject = new JSONObject(msg.obj.toString());
                        String succeedMsg = jsonObject.getString("Message");
                        Toast.makeText(mContext, succeedMsg, Toast.LENGTH_LONG).show();
                        break;
                    case 247: //签到失败
                        // Clearing the field on failure allows another sign attempt.
                        mAddStoreSignTask = null;
                        jsonObject = new JSONObject(msg.obj.toString());
                        String failureMsg = jsonObject.getString("Message");
                        Toast.makeText(mContext, failureMsg, Toast.LENGTH_LONG).show();
                        break;
                    case 170: //删除商品结果
                        jsonObject = new JSONObject(msg.obj.toString());
                        onDeleteProduct(jsonObject);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    }

    /**
     * Only ResultCode "1000" counts as success; the list is rebuilt without pop_index, so 5
     * products with pop_index 2 leave old items 0, 1, 3 and 4. The success toast goes through
     * MainActivity, so mContext must be that activity here, and FirstPageFragment is flagged to
     * reload its goods.
     */
    private void onDeleteProduct(JSONObject jsonObject) throws JSONException{
        deleteProductAsyncTask = null;
        if (jsonObject.getString("ResultCode").equals("1000")) {
            ((MainActivity) mContext).showTextToast(mContext.getResources().getString(R.string.layout_dialog_drop_success));
            //从列表中移除已删除的商品
            JSONArray tmpJA = new JSONArray();
            for (int i = 0; i < productJsonArray.length(); i++) {
                if (i != pop_index) {
                    tmpJA.put(productJsonArray.get(i));
                }
            }
            FirstPageFragment.setRefreshGoodsFormMyShop(true);
            productJsonArray = tmpJA;
            setProductJsonArray(productJsonArray);
            notifyDataSetChanged();
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.myshop_delete_product_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享店铺
     */
    public void onShareShop(){
        // The title wraps shopName in the two welcome strings and uses the logo and URL from the
        // last header binding; the dialog listener does nothing. With flag true setshareParam
        // ignores the empty text and uses the stock share text, and the empty product id leaves
        // the goods caller unset.
        try {
                MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                    @Override
                    public void onClick(int itembtn) {

                    }
                };

            OnekeyShare oks = setshareParam(mContext.getString(R.string.MyShopActivity_welcome_start)
                            + shopName + mContext.getString(R.string.MyShopActivity_welcome_end)
                    , "", shopLogo, shopUrl, shareDialogOnClickListener, true, String.valueOf(shopId), "" , "" , "");
            oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
            // False for all four flags keeps every button of the share window visible; this call
            // also shows the window.
            setShareFrameBtnVisibility(oks, false, false, false, false);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * 构造分享参数
     */
    public OnekeyShare setshareParam(String info, String text, String img, String url,
                                     MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid, String rebates, String integ) {

        // Builds the share object with title, links, text, image and ids but does not show it;
        // setShareFrameBtnVisibility shows it.
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, mContext.getResources().getString(R.string.app_name));

        // title标题
        oks.setTitle(info);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);

        if (flag) {
            oks.setText(mContext.getString(R.string.myshop_share_text));
        } else {
            // text是分享文本
            oks.setText(text);
        }
        oks.setFlag(flag);
        if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif") && img.startsWith("http://")) {
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
        }

        // 分享链接
        oks.setUrl(url);

        // site是分享此内容的网站名称
        oks.setSite(mContext.getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        oks.setComment(mContext.getString(R.string.MyShopActivity_share_des));
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        // A non-empty product id marks the share as a goods share; a null or empty id leaves the
        // caller unset.
        if (pid != null && !pid.equals("")){
            oks.setCaller("shareAppGoods");
        }
        oks.setRebate(rebates);
        oks.setIntegral(integ);

        return oks;
    }

    /**
     * 分享窗口按钮状态设置并显示分享窗口
     *
     * @param oks
     * @param isBtnCopyInfoHidden 复制按钮隐藏标志
     * @param isBtnPreHidden      预览按钮隐藏标志
     * @param isBtnEditHidden     编辑按钮隐藏标志
     * @param isBtnDelHidden      删除按钮隐藏标志
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden,
                                           boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);
        // Every flag is applied before show, so the window opens with the requested buttons
        // hidden.
        oks.show(mContext);
    }

    /**
     * Cancels each running task with interruption and nulls its field; those null fields are what
     * the guards in getProductListTask and runAddStoreSignTask check before starting a new task.
     */
    public void stopAllTask() {

        if (getStoreProductListTask != null) {
            getStoreProductListTask.cancel(true);
            getStoreProductListTask = null;
        }
        if (mAddStoreSignTask != null) {
            mAddStoreSignTask.cancel(true);
            mAddStoreSignTask = null;
        }

        if (deleteProductAsyncTask != null){
            deleteProductAsyncTask.cancel(true);
            deleteProductAsyncTask = null;
        }
    }

    //定义按钮点击事件
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.iv_logo:
                        Intent intent = new Intent(mContext, FillShopperInfoActivity.class);
                        intent.putExtra("type", "modify");
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.ll_shop_share:
                        onShareShop();
                        break;
                    case R.id.img_left:
                    case R.id.img_right:
                        // The tag set in setItemViewData is the product's index, and the detail
                        // screen receives that product's "id" string.
                        int posi = (Integer)v.getTag();
                        String id = productJsonArray.getJSONObject(posi).getString("id");
                        Intent detailIntent = new Intent(mContext, GoodsDetailActivity.class);
                        detailIntent.putExtra("id",id);
                        mContext.startActivity(detailIntent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.ll_goods_left_changeprice:
                    case R.id.ll_goods_right_changeprice:
                        int position = (Integer)v.getTag();
                        JSONObject jo = productJsonArray.getJSONObject(position);
                        openChangePriceDialog(jo);
                        break;
                    case R.id.ll_goods_left_delete:
                    case R.id.ll_goods_right_delete:
                        // Parses the tag through its text, so the Integer tag from
                        // initItemViewListener works; pop_index must be set before onDelete reads
                        // it.
                        pop_index = Integer.parseInt(v.getTag().toString());
                        onDelete();
                        break;
                    case R.id.ib_mylevel: //等级图标
                    case R.id.iv_shop_home:
                    case R.id.iv_shop_copper:
                    case R.id.iv_shop_silver:
                    case R.id.iv_shop_gold:
                    case R.id.iv_shop_diamond:
                    case R.id.iv_shop_imperial_crown://店铺等级界面
                        // Every level view opens the same screen with the level and sales amount
                        // of the last header binding.
                        Intent shopLevelIntent = new Intent(mContext, ShopLevelActivity.class);
                        Bundle data = new Bundle();
                        data.putInt("shopLevel", shopLevel);
                        data.putInt("saleAmount", saleAmount);
                        shopLevelIntent.putExtras(data);
                        mContext.startActivity(shopLevelIntent);
                        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.iv_preview_shop://预览店铺
                        Intent previewshopIntent = new Intent(mContext, WebActivity.class);
                        previewshopIntent.putExtra("title",mContext.getString(R.string.preview_shop));
                        previewshopIntent.putExtra("url",shopUrl);
                        mContext.startActivity(previewshopIntent);
                        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.fl_task://我的组团
                        Intent intentbuy = new Intent(mContext,GroupBuyActivity.class);
                        mContext.startActivity(intentbuy);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.fl_editshop:
                        Intent intentedit = new Intent(mContext, EditshopActivity.class);
                        mContext.startActivity(intentedit);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.fl_private_message:
                        mContext.startActivity(new Intent(mContext, MessageActivity.class));
                        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.ll_sign:
                        // Ignored once signed, so no second sign request starts from here.
                        if (!isSigned)
                            openSignDialog();
                        break;
                    case R.id.ll_addgoods://添加商品
                        Intent intentadd = new Intent(mContext, AddNewGoodsActivity.class);
                        mContext.startActivity(intentadd);
                        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case R.id.ll_togethersale://跳转到店铺方法
                        Intent strategyIntent = new Intent(mContext,WebActivity.class);
                        strategyIntent.putExtra("title",mContext.getString(R.string.shop_method));
                        // The strategy URL comes from preferences under "storeStrategyUrl", not
                        // from the store data.
                        String shopStrategurl = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeStrategyUrl");
                        strategyIntent.putExtra("url",shopStrategurl);
                        mContext.startActivity(strategyIntent);
                        ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    // For each sort, currSelected is set first so a header rebind restores it; the
                    // list method then computes sequence and requests data, and only after that is
                    // the arrow drawn, so it shows the new direction.
                    case R.id.rb_latest://最新上架
                        currSelected = R.id.rb_latest;
                        getTimeList();
                        setButtonLeftImage(R.id.rb_latest);
                        break;
                    case R.id.rb_sale://卖的最好
                        currSelected = R.id.rb_sale;
                        getMySalesList();
                        setButtonLeftImage(R.id.rb_sale);
                        break;
                    case R.id.rb_price://价格最高
                        currSelected = R.id.rb_price;
                        getPriceList();
                        setButtonLeftImage(R.id.rb_price);
                        break;
                    case R.id.rb_rebate://赚的最多
                        currSelected = R.id.rb_rebate;
                        getRebateList();
                        setButtonLeftImage(R.id.rb_rebate);
                        break;
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }

        /**
         * Shows the loading dialog unless it is already up, then sends the id of the product at
         * pop_index to the delete task; the handler dismisses the dialog when any result arrives.
         */
        public void onDelete() {
            if (!LoadingDialog.isShowing()) {
                LoadingDialog.showProgressDialog(mContext, mHandler);
            }

            try {
                JSONObject jo = productJsonArray.getJSONObject(pop_index);
                String id = jo.getString("id");
                String[] p = {id};
                deleteProductAsyncTask = new DeleteProductAsyncTask(mContext, mHandler);
                deleteProductAsyncTask.execute(p);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        /**
         * Starts the sign request and shows the dialog at once without waiting for the result; the
         * dialog's OK button only closes it.
         */
        private void openSignDialog() {
            runAddStoreSignTask();
            final SignInDialog mdialog = new SignInDialog(mContext);
            mdialog.setButtonOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mdialog.cancel();
                }
            });
            mdialog.show();
        }
        /**
         * Starts only when no sign request is pending; the handler clears the field on success or
         * failure, and stopAllTask clears it too. The task gets an empty argument array.
         */
        private void runAddStoreSignTask() {
            if (mAddStoreSignTask == null){
                LoadingDialog.showProgressDialog(mContext,mHandler);
                mAddStoreSignTask = new AddStoreSignTask(mContext,mHandler);
                mAddStoreSignTask.execute(new String[0]);
            }
        }

        /**
         * Opens the price dialog on the tapped product's JSON object; only the give-up button is
         * wired here, and it cancels the dialog.
         */
        private void openChangePriceDialog(JSONObject jo) {
            final ChangePriceDialog mdialog = new ChangePriceDialog(mContext,jo);
            mdialog.setGiveupOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mdialog.cancel();
                }
            });

            mdialog.show();
        }
    }
    public int getSort() {
        return sort;
    }

    /**
     * Picks a down arrow when sequence is 0 and an up arrow otherwise, puts it in the right-hand
     * drawable slot of the chosen button and clears the other three; an unknown id changes
     * nothing. It reads the myShopView field, so a header must have been bound.
     */
    private void setButtonLeftImage(int id) {

        Drawable img = null;
        if(sequence == 0){
            img = mContext.getResources().getDrawable(R.drawable.arrow_down);
        }else{
            img = mContext.getResources().getDrawable(R.drawable.arrow_up);
        }

        // setCompoundDrawables, unlike its intrinsic-bounds variant, draws with the bounds set
        // here: 10 dp square, converted to pixels.
        img.setBounds( 0, 0, ZteUtil.dip2px(mContext,10), ZteUtil.dip2px(mContext, 10));

        switch(id){
            case R.id.rb_latest:
                myShopView.tv_latest.setCompoundDrawables(null,null,img,null);
                myShopView.tv_price.setCompoundDrawables(null, null, null, null);
                myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
                myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.rb_sale:
                myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
                myShopView.tv_price.setCompoundDrawables(null, null, null, null);
                myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
                myShopView.tv_sale.setCompoundDrawables(null,null,img,null);
                break;
            case R.id.rb_price:
                myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
                myShopView.tv_price.setCompoundDrawables(null,null,img,null);
                myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
                myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.rb_rebate:
                myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
                myShopView.tv_price.setCompoundDrawables(null, null, null, null);
                myShopView.tv_rebate.setCompoundDrawables(null,null,img,null);
                myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Same toggle scheme as getTimeList: the first tap sends 0, the next 1, then 0 again. After
     * another sort was picked, the swift flag restores the state saved before the last sales tap,
     * so the first tap back repeats the order last sent.
     */
    private void getMySalesList() {
        if (clickSaleNumSwift) {
            clickSaleNumState = clickSaleNumLastState;
        }
        clickSaleNumLastState = clickSaleNumState;

        if (!clickSaleNumState) {
            salenumCurrSequence = 0;
            clickSaleNumState = true;
        } else {
            salenumCurrSequence = 1;
            clickSaleNumState = false;
        }

        sequence = salenumCurrSequence;
        clickPriceSwift = true;
        clickRebateSwift = true;
        clickSaleNumSwift = false;
        clickTimeSwift = true;
        sort = 2;
        page = 1;

        getProductListTask("0");
    }

    /**
     * Same scheme as the sales sort with sort 8: the first tap sends 0, then alternates.
     */
    private void getRebateList() {
        if (clickRebateSwift) {
            clickRebateState = clickRebateLastState;
        }
        clickRebateLastState = clickRebateState;

        if (!clickRebateState) {
            rebateCurrSequence = 0;
            clickRebateState = true;
        } else {
            rebateCurrSequence = 1;
            clickRebateState = false;
        }
        sequence = rebateCurrSequence;
        clickPriceSwift = true;
        clickRebateSwift = false;
        clickTimeSwift = true;
        clickSaleNumSwift = true;
        sort = 8;
        page = 1;

        getProductListTask("0");
    }

    /**
     * Same scheme with the values swapped: the first price tap sends 1, the next 0, then
     * alternates; sends sort 7.
     */
    private void getPriceList() {
        if (clickPriceSwift) {
            clickPriceState = clickPriceLastState;
        }
        clickPriceLastState = clickPriceState;

        if (!clickPriceState) {
            priceCurrSequence = 1;
            clickPriceState = true;
        } else {
            priceCurrSequence = 0;
            clickPriceState = false;
        }

        sequence = priceCurrSequence;
        clickPriceSwift = false;
        clickTimeSwift = true;
        clickRebateSwift = true;
        clickSaleNumSwift = true;
        sort = 7;
        page = 1;
        getProductListTask("0");
    }

    /**
     * Only clickTimeSwift is cleared here, and the sequence alternates 0, 1, 0 with each repeated
     * call while latest stays picked.
     */
    protected void getTimeList(){
        // Example: latest tapped twice sends 0 then 1, leaving state false and last state true;
        // after a price tap, the next latest tap copies true back into the state and sends 1 again
        // instead of 0.
        if(clickTimeSwift){
            clickTimeState = clickTimeLastState;
        }
        clickTimeLastState = clickTimeState;

        if(!clickTimeState){
            timeCurrSequence = 0;
            clickTimeState = true;
        }else{
            timeCurrSequence = 1;
            clickTimeState = false;
        }
        sequence = timeCurrSequence;
        clickPriceSwift = true;
        clickRebateSwift = true;
        clickTimeSwift = false;
        clickSaleNumSwift = true;
        sort = 6;
        page = 1;
        getProductListTask("0");
    }

    /**
     * Does nothing while a request runs, although the caller has already changed sort, page and
     * sequence and will redraw the arrow. The task reads its parameters by position: sort, store
     * id from preferences "storeid", page, keyword, category id, sequence. Every caller passes "0"
     * as the category.
     */
    private void getProductListTask(String categoryid){
        if (getStoreProductListTask == null) {
            if (!LoadingDialog.isShowing()) {
                LoadingDialog.showProgressDialog(mContext, mHandler);
            }
            if(isNeedRefreshMyGoods){
                // Forces order 1 while the shared refresh flag is set; the flag is not cleared
                // here.
                sequence = 1;
            }
            String storeid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
            String[] par = {String.valueOf(sort), storeid, String.valueOf(page), keyword, categoryid, String.valueOf(sequence)};
            for(int i = 0; i < par.length;i++){
                Log.i("lihe","parms:"+par[i]);
            }
            getStoreProductListTask = new GetStoreProductListTask(mHandler, mContext);
            getStoreProductListTask.execute(par);

        }
    }

    /**
     * Only stores the flag; the header reflects it on its next binding, such as after
     * notifyDataSetChanged.
     */
    public void setSignedResult(boolean signed) {
        isSigned = signed;
    }
}
