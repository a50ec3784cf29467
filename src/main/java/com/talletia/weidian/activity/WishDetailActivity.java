/*
 * Shows one wish: it loads the wish's detail from the server by wish id and fills in the owner,
 * text, images, like count, liker grid and optional gift product. The viewer can like or unlike
 * the wish, delete it, chat with its owner or share it. Each server call runs as a task that posts
 * its reply to mHandler, which dismisses the loading dialog, clears the matching task field and
 * passes the reply to a refresh method. The last loaded Data object is kept in json so sharing can
 * read it later. onCreate must set mMeFlag before the view setup, since both the top bar and the
 * body read it.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.WishAppraiseAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.WishDeleteTask;
import com.talletia.weidian.task.WishDetailTask;
import com.talletia.weidian.task.WishPraiseTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.AddPicGridView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心愿详情页面
 */
public class WishDetailActivity extends BaseActivity {
	private static final String TAG = "WishDetailActivity";
	/**
	 * Gift product page address, set only when a loaded wish has a product; the goods row click
	 * opens it, and it stays null until then.
	 */
	private String ProductDetailUrl;
	private AddPicGridView gv_zans;
	private LinearLayout ll_back,ll_zans,ll_me,ll_images;
	private RelativeLayout rl_goods;
	private Button btn_delete,btn_chat;
	private ImageView img_top_share,iv_wish_header,iv_product;
	private TextView tv_zan_count,tv_wish_date,tv_wish_shopname,tv_top_title,tv_wish_desc,tv_product,tv_price,tv_now_price,tv_gift_tip;
	private LinearLayout  img_share;
	/**
	 * Like state taken from the detail reply; the like task sends its inverse as the requested new
	 * state.
	 */
	private  boolean IfLiked = false;
	private WishAppraiseAdapter mAppraiseAdapter;
	/**
	 * Handed to mAppraiseAdapter at creation; a detail reload replaces it with a new array and
	 * passes that array to the adapter through updateData.
	 */
	private JSONArray mAppraiseArray = new JSONArray();
	//wishDetail
	private String wishID = null;//WishId	 
	private String ownerUrl = null;//OwnerUrl	店铺主页url
	private String ownerName = null;//OwnerName	许愿人
	private String ownerID = null;//OwnerID	许愿人id
	private String storeID = null;//StoreID	当前店铺id

	/**
	 * True when the wish owner id equals the store id saved on this device; it switches the title,
	 * the owner-only row versus the chat button, and the share text.
	 */
	private boolean mMeFlag = false;
	/**
	 * Each task field is non-null only while its request is pending; the run methods start a
	 * request only when the field is null, and the stop methods cancel the task and clear the
	 * field.
	 */
	private WishDetailTask mWishDetailTask = null;
	private WishDeleteTask mWishDeleteTask = null;
	private WishPraiseTask mWishPraiseTask = null;
	private int zanCount = 0;
	/**
	 * Data object of the last successful detail reply; it starts empty, so sharing before a load
	 * finds no keys and only logs the error.
	 */
	private JSONObject json = new JSONObject();

	/**
	 * Receives replies from the three tasks. Any exception from a refresh method, such as a
	 * missing JSON key, is treated like a timeout: all tasks are cancelled and the timeout toast
	 * is shown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed first on every message, so a reply or a timeout always closes the
				// dialog opened by the run method.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 266:
					stopWishDetailTask();
					refreshWishDetail(msg.obj);
					break;
				case 268:
					stopWishDeleteTask();
					refreshWishDelete(msg.obj);
					break;
				case 269:
					// The praise task is cleared before its refresh so another like tap can run;
					// the refresh then starts a new detail task, which works because the earlier
					// detail reply already cleared mWishDetailTask.
					stopWishPraiseTask ();
					refreshWishPraise(msg.obj);
					break;
					
				// Code 0 is handled as a timeout; the sender isn't known here, so every pending
				// task is cancelled.
				case 0:
					stopAllTask();
					Toast.makeText(
							mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.toString());
			}

		}
	};
	
	/**
	 * Cancels and clears every pending task; used on timeout, on a refresh failure and in
	 * onDestroy.
	 */
	protected void stopAllTask() {
		if (mWishPraiseTask != null) {
			mWishPraiseTask.cancel(true);
			mWishPraiseTask = null;
		}
		if (mWishDetailTask != null) {
			mWishDetailTask.cancel(true);
			mWishDetailTask = null;
		}
		if (mWishDeleteTask != null) {
			mWishDeleteTask.cancel(true);
			mWishDeleteTask = null;
		}
	
	}
	private void stopWishPraiseTask() {
		if (mWishPraiseTask != null) {
			mWishPraiseTask.cancel(true);
			mWishPraiseTask = null;
		}
	}
	private void stopWishDetailTask() {
		if (mWishDetailTask != null) {
			mWishDetailTask.cancel(true);
			mWishDetailTask = null;
		}
	}
	private void stopWishDeleteTask() {
		if (mWishDeleteTask != null) {
			mWishDeleteTask.cancel(true);
			mWishDeleteTask = null;
		}
	}

	/**
	 * Handles the like or unlike reply. Success needs ResultCode "1000" and a Data string that is
	 * neither "null" nor empty. On success IfLiked is flipped, a detail reload fetches the
	 * server's state, and both list screens are flagged to reload. Otherwise the server's Message
	 * is toasted.
	 */
	protected void refreshWishPraise(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			if ((jo.getString("ResultCode"))
					.equals("1000")
					&& !(jo.getString("Data")).equalsIgnoreCase("null")
					&& (jo.getString("Data")).length() > 0) {
				//刷新页面
				IfLiked = !(IfLiked);
				runWishDetailTask ();
				MyWishsActivity.needRefresh = true;
				WishNeedFragment.setNeedRefresh (true);
				
			} else {
				// 提示结果
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();

			}
		}
	
	}

	/**
	 * Uses the same success test as the other replies: it toasts the server message, flags both
	 * lists for reload and closes the page. finish only schedules the close, so the flag set after
	 * it still runs.
	 */
	protected void refreshWishDelete(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			if ((jo.getString("ResultCode"))
					.equals("1000")
					&& !(jo.getString("Data")).equalsIgnoreCase("null")
					&& (jo.getString("Data")).length() > 0) {
				// 提示结果，返回列表页，并进行数据刷新
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
				MyWishsActivity.needRefresh = true;
				finish();
				WishNeedFragment.setNeedRefresh (true);
			} else {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fills the whole page from a detail reply. A JSON null Data comes back from getString as the
	 * text "null", which the test rejects, so such a reply only toasts Message. A missing key
	 * throws out to the handler, which reports it as a timeout.
	 */
	protected void refreshWishDetail(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			if ((jo.getString("ResultCode"))
					.equals("1000")
					&& !(jo.getString("Data")).equalsIgnoreCase("null")
					&& (jo.getString("Data")).length() > 0) {
		json = 	jo.getJSONObject("Data");
				String avatarUrl = Contents.url_image +json.getString("OwnerPortrait");
				String ProductId = json.getString("ProductId");
				// The heart icon follows the server's like state, replacing the local flip made in
				// refreshWishPraise.
				IfLiked = json.getBoolean("IfLiked");
				if(IfLiked){
					tv_zan_count.setCompoundDrawablesWithIntrinsicBounds ( mContext.getResources().getDrawable(R.drawable.love_on) , null, null, null);
				}else{
					tv_zan_count.setCompoundDrawablesWithIntrinsicBounds ( mContext.getResources().getDrawable(R.drawable.love_off) , null, null, null);
				}
				//礼物
				if(!TextUtils.isEmpty(ProductId)&&!ProductId.equals("null")){
					rl_goods.setVisibility(View.VISIBLE);
					img_share.setVisibility(View.VISIBLE);
					tv_gift_tip.setVisibility(View.VISIBLE);
				 // Product fields are read in their own try, so a missing product key is logged
				 // and the rest of the page still loads.
				 try {
					ProductDetailUrl = json.getString("ProductDetailUrl");
					String ProductName = json.getString("ProductName");
					String LikeNumGoal = json.getString("LikeNumGoal");
					tv_product.setText ( ProductName );
					tv_price.setText ( "原价:￥"+json.getString("ProductOldPrice") );
					tv_now_price.setText ( "现价:￥"+json.getString("ProductPrice") );
					tv_gift_tip.setText(mContext.getString(R.string.wishs_content_hint_gift,LikeNumGoal, ProductName));
					DisplayImageOptions options = UILApplication.setOptions ();
					ImageLoader imageLoader = ImageLoader.getInstance ();
					imageLoader.displayImage ( json.getString("ProductImage") ,iv_product , options ) ;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				 
				}else{
					rl_goods.setVisibility(View.GONE);
					img_share.setVisibility(View.GONE);
					tv_gift_tip.setVisibility(View.GONE);
				}
			
				 // setOptions(90) is used only for the owner avatar; the product and wish images
				 // use the plain options.
				 DisplayImageOptions zanoptions = UILApplication.setOptions(90);
				 DisplayImageOptions options = UILApplication.setOptions ();
				 ImageLoader imageLoader = ImageLoader.getInstance ();
				 imageLoader.displayImage ( avatarUrl ,iv_wish_header , zanoptions ) ;
				 
				 String imagesJson = json.getString("Images");
				 if(!TextUtils.isEmpty(imagesJson)&&!imagesJson.equals("null")){
					 // Old images are removed first, so a reload after a like doesn't stack
					 // duplicates. Images arrives as a JSON array string of paths, each joined to
					 // Contents.url_image.
					 ll_images.removeAllViews();
					 JSONArray images = new JSONArray(imagesJson);
					
					 for(int i=0;i<images.length();i++){
						 String picUrl = Contents.url_image+(String)images.get(i);
						 ImageView iv = new ImageView (mContext );
						 // Each image spans the full width at 400dp tall and is cropped around its
						 // centre.
						 final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
								 ZteUtil.dip2px( mContext , 400.0F));
						 iv.setLayoutParams ( layoutParams ) ;
						 iv.setScaleType ( ImageView.ScaleType.CENTER_CROP ) ;
						 imageLoader.displayImage ( picUrl ,iv , options ) ;
						 ll_images.addView ( iv ) ;
					 }
				 }
				 
				 tv_wish_shopname.setText ( json.getString("OwnerName") ) ;
				 zanCount = json.getInt ( "LikeCount" ) ;
				 // Shown as the label followed by the number, e.g. a LikeCount of 12 shows "喜欢12".
				 tv_zan_count.setText ( "喜欢"+zanCount ) ;
				 tv_wish_date.setText ( json.getString ( "WishTime" ) ) ;
				 tv_wish_desc.setText ( json.getString ( "WishContent" ));
				 
				 String CommenterList = json.getString ( "CommenterList" );
				 // CommenterList is tested like Images: empty or "null" hides the liker row;
				 // otherwise the adapter gets the parsed array and is told to redraw.
				 if(!TextUtils.isEmpty ( CommenterList .toString ()) &&!CommenterList.equals ( "null" ) ){
					 ll_zans.setVisibility ( View.VISIBLE );
					 mAppraiseArray = new JSONArray ( CommenterList ) ;
					 mAppraiseAdapter.updateData ( mAppraiseArray );
					 mAppraiseAdapter.notifyDataSetChanged ();
				 }else{
					 ll_zans.setVisibility ( View.GONE );
				 }
				 
				
			} else {
				// 提示结果
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();

			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_other_wish_detail,TypefaceHelper.FONT_BOLD));
		mContext = this;
		// The viewer's own store id saved on the device; it is the second argument to the praise
		// task and the value judgeMe compares against.
		storeID = SharedPreferencesUtil.getInstance(mContext).getStringValue ("storeid");
		// The launching intent must carry extras with these keys; a null bundle throws here, and a
		// null ownerID throws in judgeMe.
		Bundle mBundle = getIntent().getExtras();//得到传过来的bundle
		wishID = mBundle.getString("wishID");
		ownerUrl = mBundle.getString("ownerUrl");
		ownerName = mBundle.getString("ownerName");
		ownerID = mBundle.getString("ownerID");
		// Computed before initTopView and initView, which both branch on mMeFlag.
		mMeFlag = judgeMe(ownerID);
		initTopView();
		initView ();
		initData ();
		initEvent ();
	}

	private void initEvent() {
		iv_wish_header.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				
				// Opens the owner's shop page in WebActivity, titled with shop_info formatted with
				// ownerName.
				Intent intent = new Intent(WishDetailActivity.this.mContext,
						WebActivity.class);
				intent.putExtra("title",
						mContext.getString(R.string.shop_info, ownerName));
				intent.putExtra("url", ownerUrl);
				mContext.startActivity(intent);
				
			}
		} ) ;
		
		rl_goods.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				// Passes ProductDetailUrl, which only a detail reply with a product sets.
				Intent webIntent = new Intent();
				
				webIntent.setClass(WishDetailActivity.this.mContext, GoodsDetailMoreActivity.class);
				webIntent.putExtra("url", ProductDetailUrl);
				mContext
						.startActivity(webIntent);
				
			}
		} ) ;
		
		// Each tap asks for the opposite of the current like state; taps while a praise request is
		// pending are dropped by the null check in runWishPraiseTask.
		tv_zan_count.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				
				//是否喜欢
				runWishPraiseTask ();
			}
		} ) ;
		
		btn_delete.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick(View v) {
			
				// The tap sends the delete request for wishID directly, with no confirmation step.
				runWishDeleteTask () ;
			}
		} ) ;
		
		btn_chat.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				
				// The owner's id goes under the key "storeid" for the chat screen.
				Intent intent = new Intent(WishDetailActivity.this.mContext,ChatActivity.class);
				intent.putExtra("name", ownerName);
				intent.putExtra("storeid", ownerID);
				mContext.startActivity(intent);
				
			}
		} ) ;
	}

	/**
	 * Returns true only when the ownerID field equals storeID; a null storeID gives false.
	 */
	private boolean judgeMe(String ownerID2) {
		boolean isMe = false;
		if(ownerID.equals(storeID)){
			isMe = true;
		}
		return isMe;
	}

	private void initData() {
		//wishDetail
		runWishDetailTask () ;
	}

	private void runWishPraiseTask() {
		if (mWishPraiseTask == null) {
			LoadingDialog
					.showProgressDialog(mContext, mHandler);
			mWishPraiseTask = new WishPraiseTask(mContext,
					mHandler);
			// The server receives the desired new state, the opposite of IfLiked, as "true" or
			// "false". A successful reply flips IfLiked and triggers a detail reload, which
			// overwrites IfLiked with the server's value.
			 String isLike = String.valueOf(!(IfLiked));
			mWishPraiseTask.execute(new String[] {
					wishID, storeID,
					isLike });
		}
	}

	private void runWishDetailTask() {
		
		// Called from initData and after each successful like; the null check keeps at most one
		// detail request in flight.
		if (mWishDetailTask == null) {
			LoadingDialog
					.showProgressDialog(mContext, mHandler);
			mWishDetailTask = new WishDetailTask(mContext,
					mHandler);
			mWishDetailTask.execute(new String[] {
					wishID });
		}
	}
	private void runWishDeleteTask() {
		
		if (mWishDeleteTask == null) {
			LoadingDialog
					.showProgressDialog(mContext, mHandler);
			mWishDeleteTask = new WishDeleteTask(mContext,
					mHandler);
			mWishDeleteTask.execute(new String[] {
					wishID });
		}
	
	}

	/**
	 * 初始化顶部控件
	 * 
	 * @return void
	 */
@Override
protected void initTopView() {

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
	
		ll_back.setVisibility(View.VISIBLE);

		tv_top_title.setVisibility(View.VISIBLE);
		img_share = (LinearLayout) findViewById(R.id.img_share);
		img_top_share = (ImageView) findViewById(R.id.img_top_share);
		// Kept hidden until a loaded wish shows whether it has a product; refreshWishDetail then
		// sets it VISIBLE or GONE.
		img_share.setVisibility(View.INVISIBLE);
		img_top_share.setBackgroundResource(R.drawable.ic_shares);
		// mMeFlag is already set by onCreate, so the title is either the own-wishes heading or the
		// owner's name.
		if (mMeFlag) {
			tv_top_title.setText(R.string.MyAllWishesActivity_all_my_wish);
		} else {
			tv_top_title.setText(ownerName);
		}
	
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareWish();
			}
		});

}

    /**
     * 分享心愿
     */
   protected void  shareWish() {
		try  {
			// Before a detail load json holds no keys, so the getString calls below throw and the
			// catch only logs it, and nothing is shared.
			if(!TextUtils.isEmpty(json.toString())){
				String productName = json.getString ( "ProductName" );//productName
				String productImage = json.getString ( "ProductImage" );//productImage
				String url = json.getString ( "WishShareUrl" );//url
				
				if (! TextUtils.isEmpty (
						url )) {
					String storeId = SharedPreferencesUtil
							.getInstance(mContext).getStringValue (
									"storeid");
					
					MySharePlatformView.ShareDialogOnClickListener mShareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener () {
	
						@Override
						public void onClick(int itembtn) {
						}
	
					};
					// The owner gets the common_share_wish_me text; other viewers get
					// common_share_wish.
					String shareContent = "";
					if(mMeFlag){
						shareContent = mContext.getString (  R.string.common_share_wish_me );
					}else{
						shareContent = mContext.getString (  R.string.common_share_wish );
					}
					// The title combines ownerName and productName; the viewer's store id, the
					// wish share url and the product image are passed with it, tagged "wish".
					OnekeyShare oks =setShareParam(mContext.getString(R.string.wish_share_title,ownerName,productName), shareContent, productImage, url, mShareDialogOnClickListener, false, String.valueOf(storeId), "", null,
							null,"wish");
					setShareFrameBtnVisibility (oks , false, false, false, false);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	
	}

	private void initView() {
		ll_me = (LinearLayout) findViewById(R.id.ll_me);
		rl_goods = (RelativeLayout) findViewById(R.id.rl_goods);
		
		btn_delete = (Button) findViewById ( R.id.btn_delete ) ;
		ll_zans = (LinearLayout) findViewById ( R.id.ll_zans ) ;
		gv_zans = (AddPicGridView) findViewById ( R.id.gv_zans ) ;
		mAppraiseAdapter = new WishAppraiseAdapter( mContext , mAppraiseArray ) ;
		gv_zans.setAdapter( mAppraiseAdapter ) ;
		
		btn_chat = (Button) findViewById ( R.id.btn_chat ) ;
		tv_gift_tip = (TextView) findViewById(R.id.tv_gift_tip);
		ll_images = (LinearLayout) findViewById ( R.id.ll_images ) ;
		iv_wish_header = (ImageView) findViewById ( R.id.iv_wish_header ) ;
		tv_wish_shopname = (TextView) findViewById ( R.id.tv_wish_shopname ) ;
		tv_zan_count = (TextView) findViewById ( R.id.tv_zan_count ) ;
		tv_wish_date = (TextView) findViewById ( R.id.tv_wish_date ) ;
		tv_wish_desc = (TextView) findViewById ( R.id.tv_wish_desc ) ;
		iv_product  = (ImageView) findViewById ( R.id.iv_product ) ;
		tv_product = (TextView) findViewById ( R.id.tv_product ) ;
		tv_price = (TextView) findViewById ( R.id.tv_price ) ;
		tv_now_price = (TextView) findViewById ( R.id.tv_now_price ) ;
		
		// The owner sees ll_me and no chat button; any other viewer sees only the chat button.
		if(mMeFlag){
			ll_me.setVisibility ( View.VISIBLE );
			btn_chat.setVisibility ( View.GONE );
		}else{
			ll_me.setVisibility ( View.GONE );
			btn_chat.setVisibility ( View.VISIBLE );
			
		}
	}

	@Override
protected void onDestroy() {
	// Pending tasks are cancelled before teardown so no request stays open for a destroyed screen.
	stopAllTask ();
	super.onDestroy();
}
	
}
