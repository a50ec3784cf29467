/*
 * Confirmation screen shown after a successful real-name submission. Its top bar has a complete
 * action that writes 1 under "key_isidentity" in shared preferences and then closes the screen
 * through onFinish.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.util.SharedPreferencesUtil;

public class NameAuthDoneActivity extends BaseActivity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication_done);
        mContext = this;
        initTopView();
    }
    
    @Override
    protected void initTopView() 
    {
        super.initTopView();   
        setTopView(mContext.getResources().getString(R.string.common_commit_succeed), 
                getString(R.string.common_complete),new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Written before onFinish so the stored status is already 1 when later screens
                // read it.
                SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isidentity", 1);
                onFinish();
            }           
        });
    }
    
    
}
