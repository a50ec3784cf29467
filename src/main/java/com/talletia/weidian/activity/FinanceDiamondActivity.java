/*
 * Shows a static help page about diamonds; it only sets up the top bar, whose back control closes
 * the activity.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

public class FinanceDiamondActivity extends BaseActivity {

    private LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_diamond);
        mContext = this;
        initTopBar();
    }

    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);

        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_top_title.setText(R.string.my_dou_help_content);
    
        // Only the title gets the bundled zhunyuan font; the rest of the layout keeps its default
        // typeface.
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }
}
