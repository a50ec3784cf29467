/*
 * Sets up process-wide services when the app starts: a typeface helper, a crash handler, a Volley
 * request queue that sends traffic through OkHttp, the app's working folders, and the Universal
 * Image Loader defaults. It also keeps a list of open activities so that `exit` and
 * `finishNoLoginActivity` can finish them together. The login, organisation and shop helpers read
 * values from `SharedPreferencesUtil`; the organisation and shop helpers parse stored JSON and
 * return empty beans when parsing fails. `onCreate` assigns the static `instance` that
 * `getCacheDirectory` and `getLoginvalue()` read, so those helpers depend on `onCreate` having
 * run.
 */
package com.talletia.weidian.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.OkHttpClient;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ShoppingCart;
import com.talletia.weidian.bean.AgencyInfo;
import com.talletia.weidian.bean.ProfileInfo;
import com.talletia.weidian.bean.ShopInfo;
import com.talletia.weidian.http.OkHttpStack;
import com.talletia.weidian.typeface.TypefaceHelper;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiApplication extends Application {
	private final static String  TAG ="WeiApplication";
			
	private RequestQueue requestQueue;
	/**
	 * Activities that registered themselves through `addActivity`, kept in insertion order;
	 * duplicates are allowed, and `removeActivity` drops only the first matching entry.
	 */
	private List<Activity> mLists = new LinkedList<Activity>();
	private static WeiApplication instance = null;
	/**
	 * Replaced by a fresh map on each `getLoginvalue` call, so a map obtained earlier does not see
	 * values read later.
	 */
	public static HashMap<String, Object> loginvalue = new HashMap<String, Object>();
	private File mCacheDirectory;
	/**
	 * Cached version code, where 0 means not read yet; a failed lookup leaves it at 0, so the
	 * lookup is retried on the next call.
	 */
	private int vsersioncode = 0;
	private static ImageCache cache = null;

	public static synchronized WeiApplication getInstance() {
		if (null == instance) {
			instance = new WeiApplication();
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	// 添加Activity 到容器中
	public void addActivity(Activity activity) {
		mLists.add(activity);
	}

	// 删除Activity
	public void removeActivity(Activity activity) {
		mLists.remove(activity);
	}
	/**
	 * Compares exact runtime classes, so an instance of a subclass of `cls` does not count as a
	 * match.
	 */
	public boolean isActivityExist(Class<?> cls) {
		for (Activity tmp : mLists) {
			if (tmp.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finishes every tracked activity and cancels the notification whose tag is the package name
	 * and whose id is 0. `System.exit(0)` runs in `finally`, so the process ends even if the
	 * cancel call throws.
	 */
	public void exit() {
		try {
			for (Activity activity : mLists) {
				if (activity != null) {
					activity.finish();
				}
			}
			NotificationManager cancel = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			cancel.cancel(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}
	
	// 退出app
	public void exit(Context con) {

		// Unlike `exit()`, uses the notification service of the given context, and neither ends
		// the process nor empties `mLists`.
		try {
			for (Activity activity : mLists) {
				if (activity != null) {
					activity.finish();
				}
			}

			NotificationManager cancel = (NotificationManager) con
					.getSystemService(Context.NOTIFICATION_SERVICE);
			cancel.cancel(con.getPackageName(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes each tracked activity whose class name is not LoginActivity. The last entry that
	 * takes the else branch (a login activity or a null) is the one kept, and a null is not added
	 * back.
	 */
	public void finishNoLoginActivity() {// 除了LoginActivity ，其他结束

		Activity loginActivity = null;

		for (Activity activity : mLists) {
			if (activity != null
					&& !activity
							.getComponentName()
							.getClassName()
							.equals("com.talletia.weidian.activity.LoginActivity")) {
				activity.finish();
			} else {
				loginActivity = activity;
			}
		}
		// The list is rebuilt after the loop rather than edited inside it, which would throw
		// `ConcurrentModificationException` during the for-each.
		mLists.clear();
		if (loginActivity != null) {
			mLists.add(loginActivity);
		}
	}


	@Override
	public void onLowMemory() { // 低内存时，进行一些资源释放
		ShareSDK.stopSDK(this);
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() { // 全局结束事件
		TypefaceHelper.destroy();
		// The queue was created and started by `initVolley` during `onCreate`.
		requestQueue .stop();	
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TypefaceHelper.initialize(this);  //加载系统扩展字体

		// 全局异常捕获
		WeiHandler crashHandler = WeiHandler.getInstance();
		crashHandler.init(this);
		initVolley();
		// 创建文件夹
		File foder = new File(Contents.HOME_DIR);
		File path=new File(Contents.imagepathmemo);
		File path1=new File(Contents.SELECT_TEMPORARY_PATH);
		File f2=new File(Contents.apkdir);
		// Each folder is created only when missing, and the result of `mkdirs` is not checked.
		if (!foder.exists()) {
			foder.mkdirs();
		}
		if (!path.exists()) {
			path.mkdirs();
		}
		if (!f2.exists()) {
			f2.mkdirs();
		}
		if (!path1.exists()) {
			path1.mkdirs();
		}
		// From here on the static helpers that read `instance` can run.
		instance = this;
		initImageLoader(instance);
	}

	private void initVolley() {
		// `OkHttpStack` routes Volley's HTTP requests through a new `OkHttpClient`; `start()`
		// begins dispatching, and `onTerminate` stops the queue.
		requestQueue = Volley.newRequestQueue(
				getApplicationContext(),
				new OkHttpStack(new OkHttpClient()));
		requestQueue.start();

	}

	public static File getCacheDirectory() {
		// Falls back to the `StorageUtils` cache folder if `initImageLoader` has not stored one
		// yet.
		if (null == instance.mCacheDirectory) {
			instance.mCacheDirectory = StorageUtils
					.getCacheDirectory(instance);
		}
		return instance.mCacheDirectory;
	}

	private void initImageLoader(Context context) {
		// UIL
		File cacheDir = StorageUtils.getCacheDirectory(context);
		mCacheDirectory = cacheDir;
		// Makes sure an "imageCache" subfolder exists under the app cache folder.
		File imageCacheDir = new File(cacheDir.getAbsolutePath() + "/imageCache");
		if (!imageCacheDir.exists()) {
			if (!imageCacheDir.mkdir()) {
				cacheDir = StorageUtils.getCacheDirectory(context);
			}
		}

		// Default options show a placeholder while loading, cache in memory and on disk,
		// downsample by powers of two, honour EXIF orientation, and use `RGB_565`, which takes 2
		// bytes per pixel instead of 4 for `ARGB_8888`.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_load_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.resetViewBeforeLoading(false).build();
		// LIFO order loads the most recently requested images first, for example rows just
		// scrolled into view; threads run at priority 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Reads the stored username and password through the static `instance` and stores a new map in
	 * `loginvalue`.
	 */
	public static HashMap<String, Object> getLoginvalue() {
		SharedPreferencesUtil sPreference = SharedPreferencesUtil
				.getInstance(instance);
		WeiApplication.loginvalue = new HashMap<String, Object>();
		loginvalue.put("username",
				sPreference.getStringValue("username"));
		loginvalue.put("password",
				sPreference.getStringValue("password"));
		return loginvalue;
	}

	/**
	 * Same as the no-argument version, but uses the given context, so it does not depend on
	 * `instance` being set.
	 */
	public static HashMap<String, Object> getLoginvalue(Context contenxt) {
		SharedPreferencesUtil sPreference = SharedPreferencesUtil
				.getInstance(contenxt);
		WeiApplication.loginvalue = new HashMap<String, Object>();
		loginvalue.put("username",
				sPreference.getStringValue("username"));
		loginvalue.put("password",
				sPreference.getStringValue("password"));
		return loginvalue;
	}
	
	
	public static void setLoginvalue(HashMap<String, Object> loginvalue) {
		WeiApplication.loginvalue = loginvalue;
	}

	public int getVersionCode(Context context) {
		if (vsersioncode != 0) {
			return vsersioncode;
		}
		try {
			vsersioncode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			vsersioncode = 0;
			e.printStackTrace();
		}
		return vsersioncode;
	}

	public  ImageCache getCache() {
		if(cache==null){
			cache = ImageCache.getCache();
		}
		return cache;
	}

	/**
	 * Prefixes "V", so a versionName of "2.1" gives "V2.1"; returns an empty string on lookup
	 * failure and is not cached.
	 */
	public String getVersionName(Context context) {
		String versionname = "";
		try {
			versionname = "V" + context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionname = "";
			e.printStackTrace();
		}
		return versionname;
	}

	/**
	 * True only when the stored orgtype is 1; a missing key defaults to 0 and gives false.
	 */
	public boolean isAgency(){
		SharedPreferencesUtil sp=SharedPreferencesUtil.getInstance(getApplicationContext());
		int orgType=sp.getIntegerValue("orgtype", 0);
		if(orgType==1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Parses the "userOrgConfig" JSON; if it is malformed or lacks a key, the error is logged and
	 * the empty `AgencyInfo` is returned. `getString` also accepts a numeric orgtype, turning 1
	 * into "1".
	 */
	public AgencyInfo getAgencyInfo(){
		AgencyInfo agencyInfo=new AgencyInfo();
		SharedPreferencesUtil sp=SharedPreferencesUtil.getInstance(getApplicationContext());
		String userOrgConfig=sp.getStringValue("userOrgConfig");
		try{
			JSONObject jsonObject=new JSONObject(userOrgConfig);
			int orgId=jsonObject.getInt("orgid");
			String orgname=jsonObject.getString("orgname");
			String orgType =jsonObject.getString("orgtype");
			agencyInfo=new AgencyInfo(orgId,orgname,orgType);
		}catch (JSONException e){
			Log.e(TAG,e.toString());
		}
		return agencyInfo;
	}
	/**
	 * Uses the options from `UILApplication.setOptions` instead of the defaults set in
	 * `initImageLoader`.
	 */
	public void displayImage(String imgUrl,ImageView iv_pic){
	DisplayImageOptions options =UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgUrl,iv_pic,options);

	}
	/**
	 * Passes `degree` through to `UILApplication.setOptions(int)` to build this call's options.
	 */
	public void displayImage(String imgUrl,ImageView iv_pic,int degree){
		DisplayImageOptions options =UILApplication.setOptions(degree);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgUrl,iv_pic,options);

	}
	/**
	 * Combines the "myshop" JSON with the separately stored username, used as the phone, and sex;
	 * a parse failure is logged and the empty `ShopInfo` is returned.
	 */
	public ShopInfo getShopInfo(){
		ShopInfo shopInfo=new ShopInfo();
		SharedPreferencesUtil sharePreference=SharedPreferencesUtil.getInstance(getApplicationContext());
		String shopJson=sharePreference.getStringValue("myshop");
		try{
			JSONObject jsonObject=new JSONObject(shopJson);
			int  id=jsonObject.getInt("id");
			String storeLogo=jsonObject.getString("storeLogo");
			String storeName=jsonObject.getString("storeName");
			String storeUrl=jsonObject.getString("storeUrl");
			String defaultStoreBgImg=jsonObject.getString("defaultStoreBgImg");
			String levelName=jsonObject.getString("levelName");
			String storePhone=sharePreference.getStringValue("username");
			String sex=sharePreference.getStringValue("sex");
			shopInfo=new ShopInfo(id,storeLogo,storeName,storeUrl,defaultStoreBgImg,levelName,storePhone,sex);
		}catch (JSONException e){
			Log.e(TAG,e.toString());
		}
		return shopInfo;
	}

	public ProfileInfo getProfileInfo(){
		// Parses the stored "profile" JSON and logs a `JSONException` if it is malformed or lacks
		// a key.
		ProfileInfo profileInfo=new ProfileInfo();
		SharedPreferencesUtil sp=SharedPreferencesUtil.getInstance(getApplicationContext());
		String profile=sp.getStringValue("profile");
		try{
			JSONObject jsonObject=new JSONObject(profile);
			int  id=jsonObject.getInt("id");
			String storeLogo=jsonObject.getString("storeLogo");
			String storeName=jsonObject.getString("storeName");
			String storeUrl=jsonObject.getString("storeUrl");
			String defaultStoreBgImg=jsonObject.getString("defaultStoreBgImg");
			String levelName=jsonObject.getString("levelName");
			String storePhone=SharedPreferencesUtil.getInstance(getApplicationContext()).getStringValue("username");
			String sex=SharedPreferencesUtil.getInstance(getApplicationContext()).getStringValue("sex");
		}catch (JSONException e){
			Log.e(TAG,e.toString());
		}
		return profileInfo;
	}
	public void goToShoppingCart(Context context){

		Intent buyIntent = new Intent(context, ShoppingCart.class);
		// `NEW_TASK` is required because `startActivity` is called on the Application rather than
		// on an Activity.
		buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		buyIntent.putExtra("isToCart",true);
		startActivity(buyIntent);
	}

}
