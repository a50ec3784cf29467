/*
 * Adds nothing to CircleImageViewNew; it draws the same circle-clipped image under another name.
 */
package com.talletia.weidian.ui.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 头像图片：裁成圆形显示。
 */
public class CustomShapeImageView extends CircleImageViewNew {

	public CustomShapeImageView(Context context) {
		super(context);
	}

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
