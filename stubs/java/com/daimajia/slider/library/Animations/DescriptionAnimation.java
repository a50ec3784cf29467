// Stand-in for DescriptionAnimation of the AndroidImageSlider library (com.daimajia.slider):
// slides the description bar of the current slide up into view.
package com.daimajia.slider.library.Animations;

import android.view.View;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
        if (description != null) {
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(400).start();
        }
    }
}
