// Stand-in for SliderLayout of the AndroidImageSlider library (com.daimajia.slider), written from
// this app's calls: a ViewPager over its slides that turns to the next one every "duration" ms,
// with a row of dots for the current slide.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    /**
     * Only two presets exist here, while the library's Transformer enum offers many more page
     * effects.
     */
    public enum Transformer {
        Default, Accordion
    }

    /**
     * Only one position exists here, while the library also offers indicator presets at the other
     * bottom corners and at the top.
     */
    public enum PresetIndicators {
        Center_Bottom
    }

    private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private BaseAnimationInterface mAnimation;
    private long mDuration = 4000;

    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mSliders.size() > 1) {
                // Wraps from the last slide back to the first with a scroll across every page,
                // while the library's SliderLayout pages through an endlessly repeating adapter
                // and keeps moving forward.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
        }
    };

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mSliders.get(position).getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrent();
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        setPresetIndicator(PresetIndicators.Center_Bottom);
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setPresetTransformer(Transformer transformer) {
        mPager.setPageTransformer(false, transformer != Transformer.Accordion ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        });
    }

    public void setPresetIndicator(PresetIndicators indicator) {
        removeView(mIndicator);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicator, lp);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mAnimation = animation;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        showCurrent();
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        showCurrent();
    }

    public void removeAllSliders() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        showCurrent();
    }

    /** Marks the current dot, runs the animation on the current slide and plans the next turn. */
    private void showCurrent() {
        int current = mPager.getCurrentItem();
        mIndicator.removeAllViews();
        for (int i = 0; mSliders.size() > 1 && i < mSliders.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = lp.rightMargin = dp(3);
            mIndicator.addView(dot, lp);
        }
        if (mAnimation != null && current < mSliders.size()) {
            mAnimation.onNextItemAppear(mSliders.get(current).getView());
        }
        removeCallbacks(mCycle);
        if (mSliders.size() > 1) {
            postDelayed(mCycle, mDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCycle);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showCurrent();
    }
}
