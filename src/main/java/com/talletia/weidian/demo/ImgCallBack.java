package com.talletia.weidian.demo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/***
 * 下载图片回调
 */
public interface ImgCallBack {
    /**
     * 回调
     */
    void resultImgCall(ImageView imageView, Bitmap bitmap);
}
