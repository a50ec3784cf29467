/*
 * Base class for the app's activities. onCreate registers the activity with WeiApplication, and
 * onDestroy removes it. The first activity to be created builds the image loader, which is held in
 * static fields, so every later activity shares it; onPause and onResume pause and resume its
 * loading. The title-bar helpers work only after initTopView has looked up the bar's views. Server
 * replies are JSON objects whose ResultCode "1000" marks success; helpers check them and read
 * their Data and Message fields, and other helpers build share configurations and open shared
 * screens.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.ui.widget.SystemBarTintManager;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.WeiApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//基类，封装公共方法
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements OnClickListener{
	
	/**
	 * Static, so one instance is shared by every activity; it is built only while it is still
	 * null, so later activities reuse the first one's options.
	 */
	public static DisplayImageOptions mOptions;// 初始化图片显示参数
	public static ImageLoader mImageLoader;
	/**
	 * Left null here; the reply-check toasts, the share helpers and goToGoodsDetail all read it,
	 * so a subclass must assign it before calling them.
	 */
	protected Context mContext = null;
	/**
	 * These fields are null until initTopView runs; every setTop* helper dereferences them.
	 */
	protected TextView tv_top_title, tv_right_title,tv_top_title_first,tv_top_title_second;
	protected ImageButton iv_top_left, iv_top_right;
	protected EditText et_top_title;
	/**
	 * Kept between calls so a new message replaces the one on screen instead of stacking a second
	 * toast.
	 */
	protected Toast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with removeActivity in onDestroy, so the application's list holds each activity
		// from creation until it is destroyed.
		WeiApplication.getInstance().addActivity(this);

		// 异步加载图片，web链接地址获得图片设置
		initImageLoader();
	}

	/**
	 * The unchecked generic cast lets callers assign without writing a cast; a mismatched view
	 * type fails with ClassCastException at the assignment.
	 */
	protected <T extends View> T getView(int resId) {
		return (T) findViewById(resId);
	}
	
	/**
	 * Builds the display options and configuration while mOptions is null, then initialises the
	 * singleton loader with that configuration if no loader is held yet; any exception is printed
	 * and swallowed, so the activity still starts.
	 */
	private void initImageLoader(){
		try {
			ImageLoaderConfiguration config = null;
			if(mOptions == null){
				ImageLoaderConfiguration.Builder localBuilder = new ImageLoaderConfiguration.Builder(this)
				.writeDebugLogs();
				
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
				// memory; EXACTLY scales to the target view size, and images are cached in memory
				// and on disk, with a placeholder shown while loading.
				mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer(new SimpleBitmapDisplayer()).imageScaleType(ImageScaleType.EXACTLY) //图片放缩方式
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.ic_load_default)
				.cacheOnDisk(true).considerExifParams(true).build();
				
				localBuilder.defaultDisplayImageOptions(mOptions);
				config = localBuilder.build();
			}			
			if(mImageLoader == null){
				mImageLoader = ImageLoader.getInstance();
				mImageLoader.init(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The new activity is started before this one finishes, so the back stack is never left empty
	 * between the two steps.
	 */
	public void turnToActivity(Class<?> classz,boolean isFinish){
		startActivity(new Intent(this, classz));
		if(isFinish) finishWithAnim();
	}
	
	public void finishWithAnim(){
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes loading that onPause suspended; the isInited check avoids calling into a loader
		// that was never configured.
		if (mImageLoader != null && mImageLoader.isInited()) mImageLoader.resume(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		WeiApplication.getInstance().removeActivity(this);

		if (mImageLoader != null && !mImageLoader.isInited())mImageLoader.destroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mImageLoader != null && mImageLoader.isInited())mImageLoader.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (mImageLoader != null && !mImageLoader.isInited())mImageLoader.stop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {}
	
	/**
	 * Must be called after setContentView with a layout holding these ids; an id that is missing
	 * leaves its field null.
	 */
	protected void initTopView() {
		tv_top_title = getView(R.id.tv_top_title);
		iv_top_left = getView(R.id.iv_top_left);
		tv_right_title = getView(R.id.tv_right_title);
		iv_top_right = getView(R.id.iv_top_right);
		et_top_title = getView(R.id.et_top_title);
		tv_top_title_first=getView(R.id.tv_top_title_first);
		tv_top_title_second=getView(R.id.tv_top_title_second);
	}

	// 设置顶部标题
	protected void setTopViewTitle(CharSequence title) {
		tv_top_title.setText(title);
	}

	
	// 设置顶部标题
	protected void setTopViewTitleBack(CharSequence title) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_right.setVisibility(View.INVISIBLE);
		// Routes through onFinish, and so onBackPressed, so a subclass that overrides either one
		// controls what the back arrow does.
		iv_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
	}
	
	// 设置顶部标题
	protected void setTopViewTitleBack(CharSequence title1,CharSequence title2) {
		// Unlike the one-title overload, this fills the two-part title and changes no button's
		// visibility.
		tv_top_title_first.setText(title1);
		tv_top_title_second.setText(title2);
		iv_top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
	}

	// 设置顶部标题
	/*
	 * 返回按钮和返回监听器
	 */
	protected void setTopViewTitleLeft(CharSequence title, int leftResId,
			OnClickListener leftClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_right.setVisibility(View.INVISIBLE);
		iv_top_left.setBackgroundResource(leftResId);
		iv_top_left.setOnClickListener(leftClickListener);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, int righResId,
			OnClickListener rightClickListener) {
		// Reuses the back-button setup, which hides the right image, and then shows it again with
		// the given icon and listener.
		setTopViewTitleBack(title);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setBackgroundResource(righResId);
		iv_top_right.setOnClickListener(rightClickListener);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, CharSequence righText,
			OnClickListener rightClickListener) {
		// The right image stays INVISIBLE from setTopViewTitleBack; the text button takes its
		// place.
		setTopViewTitleBack(title);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setText(righText);
		tv_right_title.setOnClickListener(rightClickListener);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, int leftResId,
			OnClickListener leftClickListener, String righText,
			OnClickListener rightClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setBackgroundResource(leftResId);
		iv_top_left.setOnClickListener(leftClickListener);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setText(righText);
		tv_right_title.setOnClickListener(rightClickListener);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, int leftResId,
			OnClickListener leftClickListener, int rightResId,
			OnClickListener rightClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setBackgroundResource(leftResId);
		iv_top_left.setOnClickListener(leftClickListener);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setBackgroundResource(rightResId);
		iv_top_right.setOnClickListener(rightClickListener);
	}
	
	protected void setTopView(CharSequence titleFirst,CharSequence tileSecond, CharSequence righText,
			OnClickListener rightClickListener) {
		// Right-text visibility is not changed here, so it appears only if the layout already
		// shows it.
		setTopViewTitleBack(titleFirst,tileSecond);
		tv_right_title.setText(righText);
		tv_right_title.setOnClickListener(rightClickListener);
	}

	protected void onFinish() {
		onBackPressed();
	}

	// 释放控件的背景和图片
	protected void destroyView(View v) {
		// Setting each drawable's callback to null detaches it from the view, so the drawable no
		// longer refers back to the view; every step is skipped for a null view.
		if (v != null) {
			try {
	        	Drawable d = v.getBackground();
	            if(d != null){
	            	d.setCallback(null);
					
					// setBackground exists only from API 16 (JELLY_BEAN); older devices need the
					// deprecated setBackgroundDrawable.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
						v.setBackgroundDrawable(null);
					}else{
						v.setBackground(null);
					}
					 v.setBackgroundResource(0);
	            }
	            
	            if(v instanceof ImageView){
	            	Drawable dw = ((ImageView)v).getDrawable();
	            	if(dw!=null){
	            		dw.setCallback(null);
	            		((ImageView)v).setImageDrawable(null);
	            		((ImageView)v).setImageResource(0);
	            	}
	            }
	            
			    v.destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 处理服务端http接口返回结果，并有 提示信息
	protected Boolean handleHttpResult(JSONObject jo, boolean datatag, boolean showtag) {
		// Returns true only when ResultCode is "1000" and, if datatag is set, Data is neither
		// "null" nor 6 characters or fewer. For example, Data "[]" has length 2 and gives false. A
		// missing key throws and yields false with no toast.
		try {
			if (!jo.getString("ResultCode").equals("1000")
					|| (datatag && (jo.getString("Data").equalsIgnoreCase("null") || 
					(jo.getString("Data").length()<=6)))) {
				if (showtag)
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	// 处理服务端http接口返回结果，并有 提示信息
	public Boolean handleHttpResult2(Object obj, boolean datatag, boolean showtag) {
		// Uses the same acceptance rule as handleHttpResult but parses obj.toString(); a null obj
		// or unparsable text returns false without a toast.
		if(obj==null) return false;
		boolean b=false;
		try {
			JSONObject jo=new JSONObject(obj.toString());
			if (jo.getString("ResultCode").equals("1000") && (!datatag || (!jo.getString("Data").equalsIgnoreCase("null") && (jo.getString("Data").length()>6)))) {		
				b = true;		
			}	
			if(!b&&showtag){
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
		return b;
	}
		
	// 获取服务器返回的数据
	public String getServerData(String result) {
		// Returns null when the text is not JSON or has no Data key.
		String message = null;
		try {
			message = new JSONObject(result).getString("Data");
		} catch (JSONException e) {
		}
		return message;
	}
	
	// 显示服务器备注信息
	public void showServerMessage(String result) {
		try {
			showToast(new JSONObject(result).getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 按指定字段降序排列
	protected JSONArray sortJsonArray(JSONArray ja, String key) {
		// Each element is copied out as a string, sorted with the shared comparator, then parsed
		// back into JSONObjects. The key reaches the comparator only through key_comparator, so it
		// is set first. On any exception the partly filled result is returned.
		JSONArray result = new JSONArray();
		try {
			this.key_comparator = key;
			ArrayList<String> value = new ArrayList<String>();
			for (int i = 0; i < ja.length(); i++) {
				value.add(ja.getString(i));
			}
			Collections.sort(value, comparator);
			for (int i = 0; i < value.size(); i++) {
				result.put(new JSONObject(value.get(i)));
			}
		} catch (Exception e) {
		}
		return result;
	}

	public String key_comparator = "";
	Comparator<String> comparator = new Comparator<String>() {
		public int compare(String lhs, String rhs) {
			try {
				JSONObject j1 = new JSONObject(lhs);
				JSONObject j2 = new JSONObject(rhs);
				// Comparing j2 with j1 gives descending order. Values compare as strings: "9"
				// sorts before "10" because '9' > '1'. A missing key makes the pair compare as
				// equal.
				return j2.getString(key_comparator).compareTo(j1.getString(key_comparator));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	};

	protected void onShareDialog(final String sid, final String pid, final String name,
		final String img, final String url, String price, String rebate, String type){
		
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, sid, pid, name, img,
		url, price, rebate, type);
		
		mdialog.setGiveupOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The give-up button only cancels the dialog.
				mdialog.cancel();
			}
		});
		
		mdialog.show();
	}
	/**
	 * 动态分享菜单
	 * @param title
	 * @param text
	 * @param img
	 * @param url
	 * @param shareDialogOnClickListener
	 * @return
	 */
	public OnekeyShare setShareParam(String title, String text, String img,
			String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
			boolean flag,String sid,String pid,String rebates,String integ,String type) {
		
		// Builds an OnekeyShare but does not show it; callers pass the result to
		// setShareFrameBtnVisibility.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getResources().getString(R.string.app_name));

		// title标题
		oks.setTitle(title);
		// 分享连接
		oks.setTitleUrl(url);

		// text是分享文本
		if(flag){
			// When flag is set, the fixed shop-share text replaces the caller's text.
			oks.setText(getString(R.string.myshop_share_text));
		}else{
			oks.setText(text);
		}
		oks.setFlag(flag);
		// A null, empty or GIF image falls back to the launcher icon on the image server.
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		} else {
			// imageUrl是图片的网络路径
			oks.setImageUrl(img);
		}
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.MyShopActivity_share_des));

		oks.setProductId(pid);
		oks.setStoreId(sid);
		
		oks.setSilent(false);
		// The caller tag is set only for a non-empty pid, that is, for a product share.
		if (pid != null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setShareType(type);
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		return oks;
	}

	/**设置分享框按钮的显示并弹出分享框**/
	public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden,boolean isBtnPreHidden,boolean isBtnEditHidden,boolean isBtnDelHidden){
		// Applies the four hide flags and then shows the share frame, so the flags must be set
		// before show.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}
	/**自定义toast**/
	public void showToast(String msg) {
        // The toast is created once with this activity and then reused, so rapid calls update one
        // toast.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
    public void showToast(int resId) {
        String msg = getResources().getString(resId);
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
    /**跳转到指定商品详情页**/
    protected void goToGoodsDetail(String id,boolean isFinish){
    	// If isFinish is set, onFinish runs onBackPressed after the detail screen starts.
    	Intent intent = new Intent(mContext,GoodsDetailActivity.class);
    	intent.putExtra("id", id);
    	mContext.startActivity(intent);
    	if(isFinish)onFinish();
    }
    
    //设置状态栏颜色
    public void initSystemBar() {
		// Translucent status bars exist from KitKat (API 19); the tint manager paints a white view
		// behind the bar, and older versions keep the default bar.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.white);//通知栏所需颜色
		}	
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// The bit operations change only FLAG_TRANSLUCENT_STATUS and leave every other window
			// flag as it was.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
