/*
 * Resolves a content, document or file Uri to a filesystem path and decodes images at a reduced
 * size. getPath first handles document Uris from the external storage, downloads and media
 * providers, then plain content and file schemes. Where needed it reads the _data column through
 * the content resolver, and unrecognized cases return null. The decoding methods delegate to
 * BitmapUtils.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片路径与缩放
 */
public class PictureUtil {

	/**
	 * 由 Uri 得到文件路径（4.4 起兼容文档 Uri）
	 */
	@SuppressLint("NewApi")
	public static String getPath(Context context, Uri uri) {
		// Document Uris exist from API 19; older devices and non-document Uris fall through to the
		// scheme checks.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest, e.g. "image:42" splits into "image" and "42".
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Appends the part after the colon to the external storage root, e.g.
				// "primary:DCIM/a.jpg" gives root + "/DCIM/a.jpg"; the part before the colon is
				// not consulted.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (docId.startsWith("raw:")) {
					// A "raw:" id already holds a path; 4 is the length of that prefix.
					return docId.substring(4);
				}
				try {
					// Other download ids become a row id on the public downloads table; a
					// non-numeric id returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri contentUri = null;
				// The type before the colon picks the media table, and the part after it is
				// matched against _id.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A plain content Uri is asked for its _data column directly.
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Returns _data from the first row, or null when the query gives no cursor or no rows; the
	 * finally block closes the cursor on every path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider's result has no _data column.
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * 按宽高采样解码
	 */
	public static Bitmap compressBitmap(String path, int width, int height) {
		return BitmapUtils.decodeSampled(path, width, height);
	}

	/**
	 * 按 480x800 采样解码
	 */
	public static Bitmap getSmallBitmap(String path) {
		return BitmapUtils.decodeSampledBitmapFromFilePath(path);
	}
}
