// Stand-in for TextSliderView of the AndroidImageSlider library (com.daimajia.slider):
// a slide that shows its image with its description in a bar at the bottom.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(createImageView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getDescription() != null && getDescription().length() > 0) {
            TextView text = new TextView(getContext());
            int pad = Math.round(6 * getContext().getResources().getDisplayMetrics().density);
            text.setPadding(pad * 2, pad, pad * 2, pad);
            text.setText(getDescription());
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0x99000000);
            text.setSingleLine(true);
            // The description bar is found by this tag, while the library's DescriptionAnimation
            // looks it up by a view id.
            text.setTag(DESCRIPTION_TAG);
            frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return frame;
    }
}
