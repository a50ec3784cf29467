// Stand-in for SlidingMenu of the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written
// from this app's calls: a menu view laid over the activity that slides in from the left over a
// dimmed screen; a tap on the dimmed part slides it out again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mMenu;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        mMenu = new FrameLayout(activity);
        mMenu.setBackgroundColor(Color.WHITE);
        mMenu.setClickable(true);
        addView(mMenu);
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
    }

    /** The menu always comes from the left (LEFT). */
    public void setMode(int mode) {
    }

    /** The menu opens through showMenu only, not by a swipe. */
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Lays the menu over the activity's window, above its content. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mMenu.removeAllViews();
        mMenu.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void showMenu(boolean animate) {
        int width = getResources().getDisplayMetrics().widthPixels - mBehindOffset;
        mMenu.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.argb(Math.round(255 * mFadeDegree), 0, 0, 0));
        setVisibility(View.VISIBLE);
        mShowing = true;
        mMenu.setTranslationX(animate ? -width : 0);
        mMenu.animate().translationX(0).setDuration(animate ? 250 : 0).withEndAction(null).start();
    }

    private void hideMenu() {
        mShowing = false;
        mMenu.animate().translationX(-mMenu.getWidth()).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }).start();
    }
}
