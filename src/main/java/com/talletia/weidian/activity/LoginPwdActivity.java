/*
 * Account-security screen with a single row that opens ChangePwdActivity when tapped; the title
 * bar is set up with a back action. Clicks go through BaseActivity.onClick first and then are
 * matched by view id.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;

public class LoginPwdActivity extends BaseActivity {
    private ArrowItemView arrow_settings_login_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwd);
        initTopView();
        initView();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.settings_account_safe));
    }

    private void initView() {
        arrow_settings_login_pwd = (ArrowItemView) getView(R.id.arrow_settings_login_pwd);
        arrow_settings_login_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.arrow_settings_login_pwd:
                turnToActivity(ChangePwdActivity.class, false);
                break;
        }
    }
}
