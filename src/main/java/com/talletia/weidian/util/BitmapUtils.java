/*
 * Prepares images for upload. It decodes a file at a reduced sample size near 480x800,
 * recompresses a bitmap as JPEG until it fits a size limit, and turns a bitmap into full-quality
 * JPEG bytes.
 */
package com.talletia.weidian.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 上传图片前的解码与压缩
 */
public class BitmapUtils {

	private static final int REQ_WIDTH = 480;
	private static final int REQ_HEIGHT = 800;
	// 压缩后的目标大小（KB）
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 按 480x800 采样解码，无法解码时返回 null
	 */
	public static Bitmap decodeSampledBitmapFromFilePath(String path) {
		return decodeSampled(path, REQ_WIDTH, REQ_HEIGHT);
	}

	static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass only reads the bounds: it fills outWidth and outHeight without decoding
		// pixels.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the halved image still covers both targets. E.g. 3000x4000
		// gives 2, then 4 (750x1000), and stops before 8 (375x500).
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 降低 JPEG 质量直到不超过 100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size is compared in whole KB after integer division. Quality stops dropping at 10 even
		// if the result is still too large.
		while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Returns a new bitmap decoded from the last JPEG bytes.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * Bitmap 转 JPEG 字节
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
