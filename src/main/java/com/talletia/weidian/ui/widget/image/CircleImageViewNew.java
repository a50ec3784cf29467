/*
 * Draws the image clipped to the largest circle centered in the padded content area.
 */
package com.talletia.weidian.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片裁成内容区内最大的圆。
 */
public class CircleImageViewNew extends ImageView {

	/**
	 * Reused on every draw so that no new path is made per frame.
	 */
	private final Path mClip = new Path();

	public CircleImageViewNew(Context context) {
		super(context);
	}

	public CircleImageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClip.reset();
		// E.g. 100x80 content with no padding gives a circle of radius 40 centered at (50, 40).
		mClip.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// Save and restore keep the clip from affecting anything drawn after this view's image.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
