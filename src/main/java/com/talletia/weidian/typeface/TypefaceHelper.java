package com.talletia.weidian.typeface;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets typefaces from the assets on views, layouts and whole view trees, through TypefaceCache.
 */
public final class TypefaceHelper {

	public static final String FONT_NORMAL = "fonts/xiyuan.ttf";
	public static final String FONT_BOLD = "fonts/zhunyuan.ttf";

	private static TypefaceHelper sHelper;

	private final Application mApplication;

	private TypefaceHelper(Application application) {
		mApplication = application;
	}

	/**
	 * Called once from Application.onCreate.
	 */
	public static synchronized void initialize(Application application) {
		if (sHelper == null) {
			sHelper = new TypefaceHelper(application);
		}
	}

	public static synchronized void destroy() {
		sHelper = null;
	}

	/**
	 * Throws IllegalStateException when initialize has not run.
	 */
	public static synchronized TypefaceHelper getInstance() {
		if (sHelper == null) {
			throw new IllegalStateException("TypefaceHelper is not initialized");
		}
		return sHelper;
	}

	public <V extends TextView> void setTypeface(V view, String typefaceName) {
		Typeface typeface = TypefaceCache.getInstance(mApplication).get(typefaceName);
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}

	/**
	 * Sets the typeface on every TextView under the group.
	 */
	public <V extends ViewGroup> void setTypeface(V viewGroup, String typefaceName) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				setTypeface((ViewGroup) child, typefaceName);
			} else if (child instanceof TextView) {
				setTypeface((TextView) child, typefaceName);
			}
		}
	}

	/**
	 * Inflates the layout and sets the typeface on its views; the result goes to setContentView.
	 */
	public View setTypeface(Context context, int layoutRes, String typefaceName) {
		return setTypeface(context, layoutRes, null, typefaceName);
	}

	/**
	 * Inflates the layout with the parent's layout params, without attaching it.
	 */
	public View setTypeface(Context context, int layoutRes, ViewGroup parent, String typefaceName) {
		View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		if (view instanceof ViewGroup) {
			setTypeface((ViewGroup) view, typefaceName);
		} else if (view instanceof TextView) {
			setTypeface((TextView) view, typefaceName);
		}
		return view;
	}
}
