package com.talletia.weidian.typeface;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Internal cache for Typefaces. Prevents the same typeface from being loaded from the assets more than once.
 */
final class TypefaceCache {

	private final Application mApplication;

	private static TypefaceCache sInstance;

	/** Only successfully created typefaces are cached. */
	private final Hashtable<String, Typeface> mCache = new Hashtable<String, Typeface>();

	private TypefaceCache(Application application) {
		mApplication = application;
	}

	/**
	 * Only successful loads are cached. A failed load returns null and is not stored, so the next
	 * call for the same filename tries the asset again.
	 */
	public synchronized Typeface get(final String filename) {
		Typeface typeface = mCache.get(filename);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(mApplication.getAssets(), filename);
			} catch (Exception e) {
				return typeface;
			}
			mCache.put(filename, typeface);
		}
		return typeface;
	}

	/**
	 * Get TypefaceCache instance
	 */
	public static synchronized TypefaceCache getInstance(final Context context) {
		if (sInstance == null) {
			// The application context is stored instead of the given Context, so the singleton
			// does not keep an Activity alive.
			sInstance = new TypefaceCache((Application) context.getApplicationContext());
		}
		return sInstance;
	}

}
