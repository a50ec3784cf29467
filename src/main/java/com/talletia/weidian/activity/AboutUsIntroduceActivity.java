/*
 * Shows a fixed introduction layout. Its top bar is set through setTopViewTitleBack with the same
 * about-page title string that AboutUsActivity uses.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;

import com.talletia.weidian.R;

public class AboutUsIntroduceActivity extends BaseActivity {

    public AboutUsIntroduceActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus_introduce);
        initTopView();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.myinfo_about));
    }

}
