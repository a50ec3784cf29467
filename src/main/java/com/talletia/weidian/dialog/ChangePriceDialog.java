/*
 * A dialog that lets the user give a friend part of a product's rebate as a discount, shows the
 * price that results, and shares the product with that discount. Both constructors must fill item
 * before initView runs, because initView reads its fields to fill the views. The text watcher
 * keeps item.rebates2Friend updated as the user types. onShareGoods turns that value back into the
 * discount and passes it to setshareParam. setShareFrameBtnVisibility then sets the button options
 * and shows the share panel.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePriceDialog extends Dialog {
	private View mDialogView;
	private TextView tv_goodsprice, tv_goodsname, tv_realprice, tv_rebate;
	private ImageView iv_goodsimage;
	private EditText et_changeprice;
	private Button btn_giveup, btn_shareout;
	/**
	 * Inside the anonymous click listener, this is the listener itself, so the dialog keeps a
	 * reference to itself here to call dismiss from there.
	 */
	private ChangePriceDialog mDialog;
	private shareItem item = null;
	private Context context;
	private static final String TAG = "ChangePriceDialog";

	/**
	 * item is built straight from the arguments, and type is taken as given. The JSON constructor
	 * instead always uses "product".
	 */
	public ChangePriceDialog(Context context, String sid, String pid, String name, String img,
			String url, String price, String rebate,String type) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_changeprice, null);
		setContentView(mDialogView);
		this.context = context;
		mDialog = this;
		item = new shareItem(sid, pid, name, img, url, price, rebate,type);
		initView();
		initEvent();
	}
	public ChangePriceDialog(Context context, JSONObject jo){
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_changeprice, null);
		setContentView(mDialogView);
		this.context = context;
		mDialog = this;
		// initData has to come first, since initView reads item.price, item.rebate, item.name and
		// item.img.
		initData(jo);
		initView();
		initEvent();
	}
	private void initEvent() {
		et_changeprice.addTextChangedListener(new TextWatcher() {
			// One formatter is shared by every call of this watcher, so each displayed price comes
			// out with exactly two decimals.
			DecimalFormat df = new DecimalFormat("0.00");
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit is checked against the rebate and the other branch runs only when it
				// fits. Input of 0 up to the full rebate is accepted. Text that is not a number
				// is logged and ignored.
				if (!TextUtils.isEmpty(s)) {
					try {
					if (Double.parseDouble(s.toString()) > Double
							.parseDouble(item.rebate)) {
						Toast.makeText(context, R.string.change_price_tip, Toast.LENGTH_SHORT)
								.show();
						item.rebates2Friend = item.rebate;
						// setText fires this watcher again with the rebate itself. That inner pass
						// takes the else branch, so rebates2Friend ends as price minus rebate,
						// replacing the value set just above. Example: price 100, rebate 20, typed
						// 25 → field "20", rebates2Friend "80.00".
						et_changeprice.setText(item.rebate);
						tv_realprice.setText(df.format(Double.parseDouble(item.price) - Double.parseDouble(item.rebate))
								+ context.getString(R.string.shop_money_yuan));
					} else {
						// Despite its name, rebates2Friend holds the price after the typed
						// discount, not the discount itself. Example: price 100, typed 5 → "95.00".
						// "0.00" keeps two decimals, so 0.5 prints as "0.50".
						item.rebates2Friend = df.format(Double.parseDouble(item.price)
								- Double.parseDouble(s.toString()));
						tv_realprice.setText(item.rebates2Friend
								+ context.getString(R.string.shop_money_yuan));
					}
					} catch (NumberFormatException e) {
						// Input such as "." fails to parse before anything is assigned, so
						// rebates2Friend keeps its last value.
						Log.e(TAG, e.toString());
					}
				} else {
					// An empty field means no discount, so the shared discount works out as price
					// minus price, which is zero.
					item.rebates2Friend = item.price;
					// This replaces the starting hint "0-rebate" with a plain "0".
					et_changeprice.setHint("0");
					tv_realprice.setText(df.format(Double.parseDouble(item.price))
							+ context.getString(R.string.shop_money_yuan));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// onShareGoods catches its own exceptions, so the dialog is dismissed even when the share
		// panel fails to build.
		btn_shareout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShareGoods();
				mDialog.dismiss();
			}
		});
	}

	protected void onShareGoods() {
		// The share panel requires a listener, but item clicks here deliberately do nothing.
		MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener 
        	= new MySharePlatformView.ShareDialogOnClickListener() {
            @Override
            public void onClick(int itembtn) {
            }
        };		
		
		try {
			// The store name read from preferences prefixes the share title, for example store
			// name + share title text + product name.
			String storename = SharedPreferencesUtil.getInstance(context).getStringValue("storeName");
			String sharetitle = storename + context.getString(R.string.myshop_goods_share_title) + item.name;
			// The share receives price minus rebates2Friend, which gives back the discount the
			// user typed. Example: 100 - 95.00 → "5.00". With the field untouched it is zero.
			OnekeyShare oks =setshareParam(sharetitle, item.img, item.url, shareDialogOnClickListener, true, item.sid, item.pid
					, new BigDecimal(item.price).subtract(new BigDecimal(item.rebates2Friend)).toPlainString()
					,item.type);
			oks.setTvShareTitle(context.getResources().getString(R.string.MyShopActivity_share_to));
			// Passing false four times keeps copy, preview, edit and delete all visible, and this
			// call is also what shows the panel.
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}	
		
	}	
	
	
	/**
	 * For each field the keys are tried in the order written and the first one present wins. Price
	 * and id default to "0" and the other fields default to "". For example, JSON holding both
	 * productPrice and SellPrice uses productPrice.
	 */
	private void initData(JSONObject json) {
		try {
			String price = "0", name = "";
			String img = "", rebates = "", id = "0", url = "";
			// 产品价格
			if (json.has("productPrice")) {
				price = json.getString("productPrice");
			} else if (json.has("SellPrice")) {
				price = json.getString("SellPrice");
			} else if (json.has("sell_price")) {
				price = json.getString("sell_price");
			}
			// 商品编号
			if (json.has("id"))
				id = json.getString("id");
			else if (json.has("Id"))
				id = json.getString("Id");
			// 产品名称
			if (json.has("productName"))
				name = json.getString("productName");
			else if (json.has("ProductName"))
				name = json.getString("ProductName");
			else if (json.has("title"))
				name = json.getString("title");
			// 产品图片
			if (json.has("productImage_300_300"))
				img = json.getString("productImage_300_300");
			else if (json.has("Image_300_300"))
				img = json.getString("Image_300_300");
			else if (json.has("img_x"))
				img = json.getString("img_x");
			// url
			if (json.has("url"))
				url = json.getString("url");
			else if (json.has("Url"))
				url = json.getString("Url");
			// 返利
			if (json.has("rebates"))
				rebates = json.getString("rebates");
			else if (json.has("Rebates"))
				rebates = json.getString("Rebates");
			else if (json.has("level_rebates"))
				rebates = json.getString("level_rebates");
			// The store id comes from preferences, not from the JSON.
			item = new shareItem(SharedPreferencesUtil.getInstance(context.getApplicationContext())
					.getStringValue("storeid"), id, name, img, url, price, rebates,"product");
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	private void initView() {
		tv_goodsprice = (TextView) mDialogView.findViewById(R.id.tv_goodsprice);
		tv_goodsname = (TextView) mDialogView.findViewById(R.id.tv_goodsname);
		tv_rebate = (TextView) mDialogView.findViewById(R.id.tv_rebate);
		tv_realprice = (TextView) mDialogView.findViewById(R.id.tv_realprice);
		iv_goodsimage = (ImageView) mDialogView.findViewById(R.id.iv_goodsimage);
		btn_giveup = (Button) mDialogView.findViewById(R.id.btn_giveup);
		btn_shareout = (Button) mDialogView.findViewById(R.id.btn_shareout);
		et_changeprice = (EditText) mDialogView.findViewById(R.id.et_changeprice);
		// money_unit is a format template with the raw price string as its argument.
		tv_goodsprice.setText(String.format(context.getResources().getString(R.string.money_unit),
				item.price));
		tv_goodsname.setText(item.name);
		tv_rebate.setText(item.rebate + context.getString(R.string.shop_money_yuan));
		// With a rebate of 20 the hint reads "0-20", which is the range the watcher accepts.
		et_changeprice.setHint("0-" + item.rebate);
		// Until the first edit this shows the raw price string, for example "100" rather than the
		// "100.00" the watcher writes.
		tv_realprice.setText(item.price + context.getString(R.string.shop_money_yuan));
		FontUtil.setFont(mDialogView.findViewById(R.id.tv_changeprice_tip), this.context,
				"fonts/xiyuan.ttf");
		FontUtil.setFont(tv_goodsprice, this.context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_goodsname, this.context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_realprice, this.context, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_changeprice, this.context, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_rebate, this.context, "fonts/xiyuan.ttf");

		FontUtil.setFont(mDialogView.findViewById(R.id.tv_sharetofriends), this.context,
				"fonts/xiyuan.ttf");
		FontUtil.setFont(mDialogView.findViewById(R.id.tv_rebate_desc), this.context,
				"fonts/xiyuan.ttf");
		FontUtil.setFont(mDialogView.findViewById(R.id.tv_realprice_desc), this.context,
				"fonts/xiyuan.ttf");
		FontUtil.setFont(btn_giveup, this.context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(btn_shareout, this.context, "fonts/zhunyuan.ttf");
		// 图片的显示
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Universal Image Loader loads the image asynchronously into the view, using the shared
		// options.
		imageLoader.displayImage(item.img, iv_goodsimage, options);
	}

	/**
	 * The give-up button gets no listener inside this class, so the caller supplies one, including
	 * any dismiss it wants.
	 */
	public void setGiveupOnClickListener(android.view.View.OnClickListener listener) {
		this.btn_giveup.setOnClickListener(listener);
	}

	/**
	 * Holds the product being shared. rebates2Friend is the only field that changes after
	 * construction.
	 */
	private class shareItem {
		public String sid;
		public String pid;
		public String name;
		public String img;
		public String url;
		public String price;
		public String rebate;
		public String type;
		private String rebates2Friend;

		public shareItem(String tsid, String tpid, String tname, String timg, String turl,
				String tprice, String trebate, String ttype) {
			this.sid = tsid;
			this.pid = tpid;
			this.name = tname;
			this.img = timg;
			this.url = turl;
			this.price = tprice;
			this.rebate = trebate;
			this.type = ttype;
			// Starting at the full price means the discount passed to the share is zero until the
			// user types.
			this.rebates2Friend = tprice;
		}
	}
	
    /**
     * 分享功能需要传入的参数
     ***/
    public OnekeyShare setshareParam(String info,String img,String url,
    		MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,boolean flag,String sid,String pid,String rebates,String type) {
        // Builds the share request for the product. The rebates argument is the discount worked
        // out in onShareGoods, and it is passed on through setRebate.
        OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(context);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        oks.setNotification(R.drawable.ic_launcher, context.getResources().getString(R.string.app_name));        
        oks.setTitle(info);     
        oks.setTitleUrl(url);
        // When flag is true the shared text is the app's fixed share text. Otherwise the title
        // info is reused as the text.
        if(flag){
            oks.setText(context.getString(R.string.myshop_share_text));
        }else{
            oks.setText(info);
        }
        oks.setFlag(flag);
        // A null, empty or ".gif" image URL falls back to the launcher icon under
        // Contents.url_image.
        if (img != null && !TextUtils.isEmpty(img)&&!img.endsWith(".gif")) {
        	oks.setImageUrl(img);
		}else{			
			oks.setImageUrl(Contents.url_image+"images/ic_launcher.png");
		}
        oks.setUrl(url);
        oks.setSite(context.getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);    
        oks.setComment(context.getString(R.string.MyShopActivity_share_des));
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        // The shareAppGoods caller is set only when a product id is present, so a null or empty
        // pid leaves the caller unset.
        if(pid!=null&&!pid.equals("")){
            oks.setCaller("shareAppGoods");
        }
        
        oks.setShareType(type);
        oks.setRebate(rebates);
        
        // Integral is always sent as "0" from this dialog.
        oks.setIntegral("0");
        return oks;
    }
    /**
     * 分享项布局样式的控制选项
     ***/
    public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden,
            boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
        // Each flag passed as true hides the matching button on the share panel.
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);// 复制链接是否隐藏
        oks.setBtnPreHidden(isBtnPreHidden);// 预览是否隐藏
        oks.setBtnEditHidden(isBtnEditHidden);// 编辑是否隐藏
        oks.setBtnDelHidden(isBtnDelHidden);// 删除是否隐藏
        // show comes last so that every setting, both these and those from setshareParam, is
        // applied before the panel appears.
        oks.show(context);
    }		
}
