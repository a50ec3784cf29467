/*
 * Static helpers that set up the Universal Image Loader singleton and build reusable display
 * options for it. initImageLoader must run before any ImageLoader display call, and it sets
 * initState so callers can check for that through getInitState. The setOptions family and
 * setMyShopCustomOptions return options with rounded corners or plain display over a round or
 * square placeholder. setOptionsDefaultType picks a placeholder drawable by slot constant. Every
 * preset caches in memory and on disk and decodes as RGB_565.
 */
package com.talletia.weidian.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talletia.weidian.R;

public class UILApplication extends Application {

	/**
	 * Starts false and is set true only at the end of initImageLoader. No code here resets it.
	 */
	public static boolean initState = false;
	/**
	 * Slot keys for setOptionsDefaultType. DEFAULT_CATEGORY (5) and DEFAULT_DOBULE_GOOD (6) have
	 * no case of their own, so they get the default placeholder.
	 */
	public static final int DEFAULT_BANNER = 0;
	public static final int DEFAULT_TIMEBUY = 1;
	public static final int DEFAULT_HOT1 = 2;
	public static final int DEFAULT_HOT2 = 3;
	public static final int DEFAULT_SINGLE = 4;
	public static final int DEFAULT_CATEGORY = 5;
	public static final int DEFAULT_DOBULE_GOOD = 6;
	public static int DEGREE_90 = 90;
	public static int DEGREE_180 = 180;
	
	public static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2, which is 3. LIFO loads the newest request
		// first. Only one decoded size per URI is kept in memory. Disk files are named by MD5 of
		// the URI, and the disk cache is capped at 50 MB (52,428,800 bytes).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		// Set only after init returns, so true means the singleton is configured.
		initState = true;
	}

	public static boolean getInitState(){
		return initState;
	}
	
	/**
	 * degree is passed as the corner radius in pixels. RGB_565 uses 2 bytes per pixel against 4
	 * for ARGB_8888 and keeps no alpha.
	 */
	public static DisplayImageOptions setOptions(int degree){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_load_default_round)
		.showImageOnFail(R.drawable.ic_load_default_round)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(degree))
		.build();
		return options;
	}
	
	/**
	 * Same as the one-argument form, except margin is also given to the displayer, which insets
	 * the drawn image by that many pixels.
	 */
	public static DisplayImageOptions setOptions(int degree, int margin){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_load_default_round)
		.showImageOnFail(R.drawable.ic_load_default_round)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(degree, margin))
		.build();
		return options;
	}
	
	/**
	 * EXACTLY scales the decoded image down to the target view size, not to a power-of-two
	 * fraction.
	 */
	public static DisplayImageOptions setMyShopCustomOptions(int degree){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_load_default_round)
		.showImageOnFail(R.drawable.ic_load_default_round)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(degree))
		.build();
		return options;
	}
	
	/**
	 * No displayer is set, so images show unrounded over the square default placeholder.
	 */
	public static DisplayImageOptions setOptions(){
		// 普通类型的options
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_load_default)
		.showImageOnFail(R.drawable.ic_load_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}

	public static DisplayImageOptions setOptionsDefaultType(int type){
		DisplayImageOptions options = null;
		// Each branch differs only in its loading and failure drawables. The variable is assigned
		// on every path, so the method never returns null.
		switch (type) {
		case DEFAULT_BANNER:
			//  首页默认bannerr
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_default_banner)
			.showImageOnFail(R.drawable.ic_default_banner)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case DEFAULT_TIMEBUY:
			//  首页默认限时抢购
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_default_timebuy)
			.showImageOnFail(R.drawable.ic_default_timebuy)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case DEFAULT_HOT1:
			//  首页默认hotLeft
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_load_hot1)
			.showImageOnFail(R.drawable.ic_load_hot1)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case DEFAULT_HOT2:
			//  首页默认hotRight
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_load_hot2)
			.showImageOnFail(R.drawable.ic_load_hot2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case DEFAULT_SINGLE:
			//  首页，选购详情单个商品默认布局
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_load_single)
			.showImageOnFail(R.drawable.ic_load_hot2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		// Reached for 5, 6 and any value outside 0 to 4.
		default:
			// 首页 默认商品 窄图
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_load_default)
			.showImageOnFail(R.drawable.ic_load_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		}
		return options;
	}
}
