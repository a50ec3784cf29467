/*
 * Shows a static help screen in the normal typeface, with a titled top bar whose back control
 * closes the activity. On destroy the activity and its six help images are passed to
 * VpAux.destroyView, then a garbage collection is requested before the normal teardown.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_help,TypefaceHelper.FONT_NORMAL));
        initTopBar();
    }

    @Override
    protected void onDestroy() {
        destoryImageBackGround();
        // Only a request to the runtime, which may ignore it.
        System.gc();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.iv_help1));
        VpAux.destroyView(findViewById(R.id.iv_help2));
        VpAux.destroyView(findViewById(R.id.iv_help3));
        VpAux.destroyView(findViewById(R.id.iv_help4));
        VpAux.destroyView(findViewById(R.id.iv_help5));
        VpAux.destroyView(findViewById(R.id.iv_help6));
    }

    private void initTopBar() {
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.set_menu_help);
        // The title gets its own font file on top of the layout-wide typeface.
        FontUtil.setFont(tvTopTitle,this,"fonts/zhunyuan.ttf");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // The activity is its own click listener; onClick matches ll_back by id.
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }
}
