// Stand-in for DefaultSliderView of the AndroidImageSlider library (com.daimajia.slider):
// a slide that shows its image only.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        return createImageView();
    }
}
