/*
 * Plain data holder for a custom share entry: enabled and disabled logo bitmaps, a label and a
 * click listener.
 */
package com.talletia.weidian.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public String label;
	public View.OnClickListener listener;
}
