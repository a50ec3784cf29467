// Stand-in for BaseSliderView of the AndroidImageSlider library (com.daimajia.slider): one slide
// with an image loaded by Universal Image Loader, a description and a click listener.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseSliderView {

    public enum ScaleType {
        Fit, CenterCrop, CenterInside
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    /** Tag of the description bar inside a slide's view. */
    public static final String DESCRIPTION_TAG = "slider_description";

    private final Context mContext;
    private String mDescription, mUrl;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mListener;
    private View mView;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mListener = listener;
        return this;
    }

    /** The slide's view, built once. */
    public View getView() {
        if (mView == null) {
            mView = createView();
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSliderClick(BaseSliderView.this);
                    }
                }
            });
        }
        return mView;
    }

    protected abstract View createView();

    protected ImageView createImageView() {
        ImageView image = new ImageView(mContext);
        image.setScaleType(mScaleType == ScaleType.CenterCrop ? ImageView.ScaleType.CENTER_CROP
                : mScaleType == ScaleType.CenterInside ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
        // Loads through Universal Image Loader and shows no image when that loader is not
        // initialised, while the library's BaseSliderView loads its images with Picasso.
        if (mUrl != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(mUrl, image);
        }
        return image;
    }
}
