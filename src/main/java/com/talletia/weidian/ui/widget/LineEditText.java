/*
 * Edit field that, before the input method handles a key, looks up the view three parents above it
 * and logs that view's height in dp. It also reads that view's on-screen position and the screen
 * height. The key then goes to the normal handling unchanged.
 */
package com.talletia.weidian.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.talletia.weidian.util.ZteUtil;

public class LineEditText extends EditText {

	private Paint mPaint;
	private Context mcontext;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffff0000);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Requires this field to sit at least three levels deep and its context to be an Activity;
		// otherwise the parent lookup or the cast throws.
		View llComment = (View) getParent().getParent().getParent();
		Log.i("LineEditText", "高度："+ZteUtil.px2dip(mcontext, llComment.getHeight()));
		
		int[] location = new int[2];
		llComment.getLocationOnScreen(location);
		
		WindowManager wm = ((Activity)mcontext).getWindowManager();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ZteUtil.px2dip(mcontext, llComment.getHeight()) != 196) {
			if( (screenHeight - location[1]) > ZteUtil.dip2px(mcontext, 57)){
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
