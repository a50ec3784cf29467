/*
 * Shows the success screen after a card is submitted; its top bar's complete action stores
 * key_isbank as 1 and then closes the screen.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.util.SharedPreferencesUtil;

public class BindcardDoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_bindcard_done);
        mContext = this;
        
        initTopView();
    }
    
    protected void initTopView() {
        super.initTopView();
        setTopView(mContext.getResources().getString(R.string.common_commit_succeed), getString(R.string.common_complete), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Later screens read this value as a bound card and load its data.
            	SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isbank", 1);
                onFinish();
            }
        });
    }
}
