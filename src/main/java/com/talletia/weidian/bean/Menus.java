/*
 * Carries a menu entry's icon resource id, title and icon bitmap as a serializable bean. The
 * bitmap field is transient, so it is left out when the object is serialized and comes back null
 * in a deserialized copy.
 */
package com.talletia.weidian.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * @param imgResources 图标id
 * @param title        标题
 * @param imgages      图标bitmap
 */
public class Menus implements Serializable {
    private static final long serialVersionUID = -548753759996805207L;
    private int imgResources;
    private transient Bitmap imgages;
    private CharSequence title;

    public int getImgResources() {
        return imgResources;
    }

    public void setImgResources(int imgResources) {
        this.imgResources = imgResources;
    }

    public Bitmap getImgages() {
        return imgages;
    }

    public void setImgages(Bitmap imgages) {
        this.imgages = imgages;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
