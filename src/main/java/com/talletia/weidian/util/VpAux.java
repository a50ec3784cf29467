/*
 * Releases images held by views: clears background and ImageView drawables and detaches their
 * callbacks, then requests garbage collection. It works on one view, an array of views, or every
 * View-typed field an Activity's class declares, found through reflection.
 */
package com.talletia.weidian.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class VpAux {

	/** 
	* @description 销毁view上资源
	* @type void
	 */
	public static void destroyView(View view){
		if(view != null){
			Drawable drawable = view.getBackground();
			if(drawable != null){
				drawable.setCallback(null);
				view.destroyDrawingCache();
				view.setBackgroundResource(0);
				// setBackground exists only from API 16, so older versions use the deprecated
				// setter.
				if (android.os.Build.VERSION.SDK_INT < 16) {
					view.setBackgroundDrawable(null);
				} else {
					view.setBackground(null);
				}
			}
			if(view instanceof ImageView){
				drawable = ((ImageView) view).getDrawable();
				if(drawable != null){
					drawable.setCallback(null);
					((ImageView) view).setImageResource(0);
					((ImageView) view).setImageDrawable(null);
				}
			}
			System.gc();
		}
		
	}
	
	public static void destroyView(View[] views){
		// A null or empty array does nothing, not even the gc request.
		if(views != null && views.length != 0){
			for (View view : views) {
				destroyView(view);
			}
			System.gc();
		}
	}
	
	public static void destroyView(Activity activity){
		
		// getDeclaredFields covers only the runtime class itself, not inherited fields. Non-View
		// fields are skipped. A field that fails is printed and the loop moves on.
		Field[] fields = activity.getClass().getDeclaredFields();
		Object o;
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				o = field.get(activity);
				if(o instanceof View){
					destroyView((View)o);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		System.gc();
		
	}
}
