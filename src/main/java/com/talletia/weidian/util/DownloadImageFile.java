/*
 * Loads a remote image through the shared Universal Image Loader instance and shows it only if the
 * tag view still carries the same URL when loading completes, so a view reused for another image
 * is left alone. The public flags must be set before loadimage, since they choose memory caching
 * and corner rounding for that load. The bitmap goes to the target ImageView or, when target is
 * null, becomes the tag view's background.
 */
package com.talletia.weidian.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 异步加载图片：tagView 的 tag 仍是该地址时才显示，target 为空时设为 tagView 的背景
 */
public class DownloadImageFile {

	// 为 false 时使用内存缓存
	public boolean reflash_tag = true;
	// 圆角
	public boolean rectangle_tag = false;
	// 圆角半径
	public int pixels = 0;

	/**
	 * Null after the no-argument constructor; otherwise the decode size handed to the loader.
	 */
	private ImageSize imageSize;

	public DownloadImageFile() {
	}

	public DownloadImageFile(int width, int height) {
		imageSize = new ImageSize(width, height);
	}

	public void loadimage(final View tagView, final String url, final ImageView target) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(!reflash_tag).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The tag is compared only in the completion callback, so tagView's tag must equal url at
		// that moment or nothing is shown.
		ImageLoader.getInstance().loadImage(url, imageSize, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null || !url.equals(tagView.getTag())) {
					return;
				}
				// pixels is the corner radius in pixels for both axes.
				Bitmap bitmap = rectangle_tag ? toRoundCorner(loadedImage, pixels) : loadedImage;
				if (target != null) {
					target.setImageBitmap(bitmap);
				} else {
					tagView.setBackgroundDrawable(new BitmapDrawable(tagView.getResources(), bitmap));
				}
			}
		});
	}

	/**
	 * Draws a rounded rectangle on a new ARGB_8888 bitmap of the same size, then draws the source
	 * with SRC_IN so only pixels inside the rectangle remain. The alpha channel holds the
	 * transparent corners, which the RGB_565 input lacks. A radius of 0 yields a plain copy.
	 */
	private static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
