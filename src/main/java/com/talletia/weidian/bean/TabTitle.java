/*
 * Serializable tab label that pairs a title with a number through getters and setters; the number
 * stays 0 until it is set.
 */
package com.talletia.weidian.bean;

import java.io.Serializable;

public class TabTitle implements Serializable {
    private static final long serialVersionUID = 5263593219335755994L;
    private CharSequence title;
    private int tutleNumber;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public int getTutleNumber() {
        return tutleNumber;
    }

    public void setTutleNumber(int tutleNumber) {
        this.tutleNumber = tutleNumber;
    }
}
