// Stand-in for BaseAnimationInterface of the AndroidImageSlider library (com.daimajia.slider):
// an animation run on a slide's view when it becomes the current one.
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    void onNextItemAppear(View view);
}
