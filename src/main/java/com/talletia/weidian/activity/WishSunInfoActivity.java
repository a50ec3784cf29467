/*
 * Loads one share order's details and its comment list through two background tasks that onCreate
 * starts with the ID from the launching intent, and lets the user add a comment, open the shop
 * page, open the product page or share. Every task reports to the single Handler, which switches
 * on the message code, parses msg.obj as JSON and fills the views. Each task field doubles as a
 * busy flag: a run method starts a task only while its field is null, and the handler nulls it on
 * the result codes it handles. mWishSunInfo, the product, owner and share-order IDs, ownerName and
 * ownerUrl stay null until the details message has been handled, so clicks before then pass nulls
 * on.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.CommentAddTask;
import com.talletia.weidian.task.CommentListTask;
import com.talletia.weidian.task.WishSunInfoTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.image.CustomShapeImageView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单品晒单详细
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class WishSunInfoActivity extends BaseActivity {

	private LinearLayout ll_back;
	private TextView tv_top_title;
	private CustomShapeImageView userHeader;

	private WishSunInfoTask mWishSunInfoTask;
	private EditText et_comment;
	private Button btn_shopping;
	private Button btn_comment;
	private HorizontalScrollView hs_comment_user;
	private LinearLayout ll_comment_user_list;
	private LinearLayout ll_comment_1;
	private LinearLayout ll_comment_2;
	private LinearLayout ll_comment_3;

	private CommentAddTask mCommentAddTask;
	private CommentListTask mCommentListTask;

	// The "Data" object of the details response; onShareWishsun reads it again later, so it stays
	// null until the details have loaded.
	private JSONObject mWishSunInfo = null;
	// Replaced wholesale each time a comment list arrives.
	private JSONArray mCommentData = new JSONArray();
	private String mProductID;
	// Taken from the details response and used when posting a comment, while shareOrderID below
	// comes from the intent and is used to load the details and the comment list.
	private String mShareOrderID;
	private String mOwnerID;
	private ImageView img_top_share;
	private LinearLayout img_share;
	private String shareOrderID;
	private String ownerUrl;
	private String ownerName;
	// URIs that have already faded in once; the cover listener and every gallery listener share
	// it.
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	// Receives results from the three tasks; codes 274/275 are details success/failure, 293/294
	// comment list success/failure, 277/278 comment add success/failure, and 0 cancels all tasks.
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Done first for every message, so whichever task answered, the progress dialog
			// closes.
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;

			try {
				if (msg.obj != null) {
					// A non-null obj that is not JSON throws here, is caught below and the message
					// is dropped; a null obj leaves jsonObject null, which only the codes that
					// ignore it tolerate.
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// 关闭任务
				case 0:
					stopAllTask();
					break;

				case 274:// 获取晒单信息（不分页）
					onJsonProcessing(jsonObject);
					break;
				case 275:// 获取晒单信息失败
					UiUtils.toastMessage(WishSunInfoActivity.this, getString(R.string.get_sell));
					break;

				case 293:// 获取晒单购后评论信息(不分页)
					// Nulling the field lets runCommentListTask start again on the next reload.
					mCommentListTask = null;
					handleCommentData(jsonObject);
					break;
				case 294:
					mCommentListTask = null;
					break;
				case 277:// 添加晒单购后评论
					mCommentAddTask = null;
					// After a successful post, the box is cleared and the list is fetched again so
					// the new comment appears.
					et_comment.setText("");
					// 重新加载评论列表
					runCommentListTask();
					break;
				case 278:
					mCommentAddTask = null;
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 处理评论信息，按顺序分配到三行评论栏
		 * 
		 * @param jsonObject
		 * @throws JSONException
		 */
		private void handleCommentData(JSONObject jsonObject) throws JSONException {
			mCommentData = jsonObject.getJSONArray("Data");
			if (mCommentData != null) {
				// Clearing all three rows makes a reload replace the comments instead of appending
				// them.
				if (ll_comment_1.getChildCount() > 0) {
					ll_comment_1.removeAllViews();
				}
				if (ll_comment_2.getChildCount() > 0) {
					ll_comment_2.removeAllViews();
				}
				if (ll_comment_3.getChildCount() > 0) {
					ll_comment_3.removeAllViews();
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
				// Every item gets weight 1 and a 100dp right margin, and the same params object is
				// shared by every item.
				lp.setMargins(0, 0, UiUtils.dip2px(mContext, 100.0F), 0);
				// Comments are dealt round-robin to the three rows: with 7 comments i runs 0, 3,
				// 6, so row 1 gets 0, 3, 6, row 2 gets 1, 4 and row 3 gets 2, 5.
				for (int i=0;i<mCommentData.length();i+=3) {
					View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_comment, null);
					ImageView iv = (ImageView) itemView.findViewById(R.id.iv_logo);
					TextView tv = (TextView) itemView.findViewById(R.id.tv_comment);
					JSONObject json = mCommentData.getJSONObject(i);
					String logo = json.getString("portrait");
					String content = json.getString("content");
					mImageLoader.displayImage(Contents.url_image + logo, iv);
					tv.setText(content);
					itemView.setLayoutParams(lp);
					ll_comment_1.addView(itemView);
					// These bounds checks stop the last pass when the count is not a multiple of
					// three.
					if((i+1)<mCommentData.length()){
						View itemView2 = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_comment, null);
						ImageView iv2 = (ImageView) itemView2.findViewById(R.id.iv_logo);
						TextView tv2 = (TextView) itemView2.findViewById(R.id.tv_comment);
						JSONObject json2 = mCommentData.getJSONObject((i+1));
						logo = json2.getString("portrait");
						content = json2.getString("content");
						mImageLoader.displayImage(Contents.url_image + logo, iv2);
						tv2.setText(content);
						itemView2.setLayoutParams(lp);
						ll_comment_2.addView(itemView2);
					}
					if((i+2)<mCommentData.length()){
						View itemView3 = LayoutInflater.from(mContext).inflate(R.layout.item_wishsun_comment, null);
						ImageView iv2 = (ImageView) itemView3.findViewById(R.id.iv_logo);
						TextView tv2 = (TextView) itemView3.findViewById(R.id.tv_comment);
						JSONObject json3 = mCommentData.getJSONObject((i+2));
						logo = json3.getString("portrait");
						content = json3.getString("content");
						mImageLoader.displayImage(Contents.url_image + logo, iv2);
						tv2.setText(content);
						itemView3.setLayoutParams(lp);
						ll_comment_3.addView(itemView3);
					}
				}
			}
		}

		/**
		 * 处理晒单信息
		 * */
		private void onJsonProcessing(JSONObject jsonObject) throws JSONException {
			// Every getString below throws JSONException when a key is missing, which aborts the
			// rest of this method.
			mWishSunInfo = jsonObject.getJSONObject("Data");
			//店铺名称
			 ownerName=mWishSunInfo.getString("ownerName");
			//店铺链接
			 ownerUrl=mWishSunInfo.getString("ownerUrl");
				
			((TextView) findViewById(R.id.header_title)).setText(mWishSunInfo.getString("ownerName"));
			((TextView) findViewById(R.id.header_date)).setText(mWishSunInfo.getString("shareOrderTime"));// 晒单时间
			// Portrait and cover are paths joined to Contents.url_image, whereas productPic below
			// is passed to the loader unchanged.
			String userUrl=Contents.url_image + mWishSunInfo.getString("ownerPortrait");
			String coverUrl=Contents.url_image + mWishSunInfo.getString("coverPic");
			mImageLoader.displayImage(userUrl,userHeader);
			((TextView) findViewById(R.id.sun_info)).setText(mWishSunInfo.getString("shareOrderContent"));// 晒单内容

			((TextView) findViewById(R.id.product_name)).setText(mWishSunInfo.getString("productName"));// 商品名称
			((TextView) findViewById(R.id.product_price)).setText(getString(R.string.common_money_unit) + mWishSunInfo.getString("productPrice"));// 商品售价

			ImageView httpImage = (ImageView) findViewById(R.id.product_image); // 商品图片
			String productPic=mWishSunInfo.getString("productPic");
			mImageLoader.displayImage(productPic, httpImage);
			// 封面图片
			ImageView coverImage=(ImageView) findViewById(R.id.cover_image);
			mImageLoader.displayImage(coverUrl, coverImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// This list is shared by all callbacks, so an image fades in only on its first
					// display.

					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							// Fades in over 500 ms; later displays of the same URI show without
							// animation.
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				}
			});
			// 晒单图片
			final LinearLayout layout = (LinearLayout) findViewById(R.id.http_images);
			JSONArray array = mWishSunInfo.getJSONArray("images");
			if (array != null) {
				int size = array.length();
				for (int i = 0; i < size; i++) {
					// Each gallery image gets its own view, full width and fixed at 300dp high,
					// stretched to fit.
					String url = Contents.url_image + array.getString(i);
					ImageView view = new ImageView(WishSunInfoActivity.this);
					view.setScaleType(ImageView.ScaleType.FIT_XY);// 自适宽高
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, UiUtils
							.dip2px(mContext, 300.0F)));
					mImageLoader.displayImage(url, view, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);

							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									displayedImages.add(imageUri);
								}
							}
						}
					});

					layout.addView(view);
				}
			}

			// 评论用户头像
			JSONArray jaCommenterList = mWishSunInfo.getJSONArray("CommenterList");
			// The avatar strip is hidden entirely when nobody has commented.
			if (jaCommenterList.length() <= 0) {
				hs_comment_user.setVisibility(View.GONE);
			} else {
				hs_comment_user.setVisibility(View.VISIBLE);
				for (int i = 0; i < jaCommenterList.length(); i++) {
					JSONObject object = jaCommenterList.getJSONObject(i);
					CustomShapeImageView commUsers = new CustomShapeImageView(mContext);
					// Avatar size and padding here are raw pixels, not converted with dip2px.
					commUsers.setLayoutParams(new ViewGroup.LayoutParams(75, 75));
					commUsers.setPadding(10, 10, 10, 10);
					String users = object.getString("portrait");
					mImageLoader.displayImage(Contents.url_image + users, commUsers);
					ll_comment_user_list.addView(commUsers);
				}
			}

			// These IDs feed the shopping button and the comment post; until this point they are
			// null.
			mProductID = mWishSunInfo.getString("productID");
			mOwnerID = mWishSunInfo.getString("ownerID");
			mShareOrderID = mWishSunInfo.getString("shareOrderID");
			LoadingDialog.dismissProgressDialog();
			// Nulling the field allows runWishDataTask to start a new load.
			mWishSunInfoTask = null;
		}

		/**
		 * 关闭任务
		 */
		private void stopAllTask() {

			// Each running task is cancelled and its field nulled, so the matching run method can
			// start a fresh one.
			if (mWishSunInfoTask != null) {
				mWishSunInfoTask.cancel(true);
				mWishSunInfoTask = null;
			}

			if (mCommentAddTask != null) {
				mCommentAddTask.cancel(true);
				mCommentAddTask = null;
			}

			if (mCommentListTask != null) {
				mCommentListTask.cancel(true);
				mCommentListTask = null;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Panning instead of resizing keeps the comment box in view when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_wishsun_info, TypefaceHelper.FONT_NORMAL));// 设置normal字体

		mContext = this;

		initTopView();
		initView();
		initEvent();

		Intent intent = getIntent();
		if (intent != null) {
			// The intent extra under this key carries the share-order ID that both loads below
			// need.
			shareOrderID=intent.getStringExtra("weidain_xml");
			// The two loads run independently and may answer in either order; the comment list
			// does not wait for the details.
			runWishDataTask();
			runCommentListTask();
		}
	}

	private void initEvent() {
		// 跳转到商家详情页面
		userHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,WebActivity.class);
				intent.putExtra("title", mContext.getString(R.string.shop_info, ownerName));
				intent.putExtra("url", ownerUrl);
				mContext.startActivity(intent);
			}
		});
		
	}

	/**
	 * 初始化top
	 */
	@Override
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		img_share = (LinearLayout) findViewById(R.id.img_share);
		img_top_share = (ImageView) findViewById(R.id.img_top_share);
		img_share.setVisibility(View.VISIBLE);
		img_top_share.setBackgroundResource(R.drawable.ic_shares);
		tv_top_title.setText(R.string.wish_share_order_detail);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareWishsun();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 用户头像
		userHeader = (CustomShapeImageView) findViewById(R.id.user_headers);
		// 商品底部
		btn_shopping = (Button) findViewById(R.id.btn_shopping);
		btn_shopping.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		// 评论栏
		et_comment = (EditText) findViewById(R.id.et_comment);
		hs_comment_user = (HorizontalScrollView) findViewById(R.id.hs_comment_user);
		ll_comment_user_list = (LinearLayout) findViewById(R.id.ll_comment_user_list);// 评论用户头像
		ll_comment_1 = (LinearLayout) findViewById(R.id.ll_comment_1);
		ll_comment_2 = (LinearLayout) findViewById(R.id.ll_comment_2);
		ll_comment_3 = (LinearLayout) findViewById(R.id.ll_comment_3);
	}

	public void onBackClick(View view) {
		finishWithAnim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			runCommentAddTask();
			break;
		case R.id.btn_shopping:
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			// The owner ID is sent under both the "storeId" and "ownerID" keys.
			intent.putExtra("id", mProductID);
			intent.putExtra("storeId", mOwnerID);
			intent.putExtra("ownerID", mOwnerID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 获取晒单信息（不分页） */
	private void runWishDataTask() {
		// While a load is in flight the field is non-null, so repeated calls do nothing.
		if (mWishSunInfoTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mWishSunInfoTask = new WishSunInfoTask(this, handler);
			String[] params = { shareOrderID };
			mWishSunInfoTask.execute(params);
		}
	}

	/**
	 * 添加晒单购后评论
	 */
	private void runCommentAddTask() {
		if (mCommentAddTask == null) {

			mCommentAddTask = new CommentAddTask(mContext, handler);
			// This dialog is shown without the handler, but the handler closes it as its first
			// step when the add task answers.
			LoadingDialog.showProgressDialog(mContext);
			// The trimmed text is sent even when empty.
			String content = et_comment.getText().toString().trim();
			SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
			String ownerID = helper.getStringValue("storeid");
			String ownerName = helper.getStringValue("username");
			
			// Parameter order is share-order ID, text, then the stored "storeid" and "username"
			// preference values.
			String[] params = { mShareOrderID, content, ownerID, ownerName};
			mCommentAddTask.execute(params);
		}
	}

	/**
	 * 获取晒单购后评论列表
	 */
	private void runCommentListTask() {
		// No progress dialog is shown for the comment list, though the handler still dismisses one
		// when it answers.
		if (mCommentListTask == null) {
			mCommentListTask = new CommentListTask(mContext, handler);
			String[] params = { shareOrderID };
			mCommentListTask.execute(params);
		}
	}
	
	
	/**
	 * 分享
	 */
	public void onShareWishsun() {

		try {
			// If the details have not loaded, or a key is missing, the exception is caught below
			// and nothing is shared.
			String productImage = mWishSunInfo.getString("productPic");
			MySharePlatformView.ShareDialogOnClickListener myShareOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};
			String url = mWishSunInfo.getString("shareUrl");
			getResources().getString(R.string.myshop_share_text);
			String ownerName=mWishSunInfo.getString("ownerName");
			String productName=mWishSunInfo.getString("productName");
			// Title is the owner name, a fixed resource string, then the product name, joined with
			// no separators.
			String shareTitle=ownerName+getResources().getString(R.string.wishsun_share_title)+productName;
			OnekeyShare oks = setShareParam(shareTitle, "", productImage,url, myShareOnClickListener, true, "","", "","","");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
