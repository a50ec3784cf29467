/*
 * Shows a feedback screen with two actions: dialing a support number taken from string resources,
 * or passing an account string built from the stored user name to FeedbackManager.feedback.
 * onCreate sets the layout and then wires the header and body views, with this activity as the one
 * click listener that branches on view id. On destroy it passes the activity and both action views
 * to VpAux.destroyView before the base teardown runs.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.VpAux;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These view fields stay null until initView runs after the layout is set.
	 */
	private TextView tvInfo = null;
	private TextView tvCall = null;
	private TextView tvOnline = null;
	private TextView tv_feedvack_or1=null;
	private TextView tv_feedvack_or2=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Both init methods look views up with findViewById, so they must come after
		// setContentView or they get null.
		initTopView();
		initView();
	}

	private void initView() {
		tvInfo = (TextView) findViewById(R.id.feedback_info);
		tvCall = (TextView) findViewById(R.id.feedback_call);
		tvOnline = (TextView) findViewById(R.id.feedback_online);
		tv_feedvack_or2=(TextView) findViewById(R.id.tv_feedvack_or2);
		tv_feedvack_or1=(TextView) findViewById(R.id.tv_feedvack_or1);
		tvCall.setOnClickListener(this);
		tvOnline.setOnClickListener(this);
		// Body text uses one font file and the two tappable actions another.
		FontUtil.setFont(tvInfo, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_feedvack_or2, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_feedvack_or1, this, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvCall, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tvOnline, this, "fonts/zhunyuan.ttf");
	}

    private void initTopView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.feedback_title);
        LinearLayout ll_back=(LinearLayout) findViewById(R.id.ll_back); 
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_call:
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.setAction(Intent.ACTION_DIAL);
                String phone =
                        "tel:" + getString(R.string.feedback_phone_num);
                intent.setData(Uri.parse(phone));
                startActivity(intent);
                break;
            case R.id.feedback_online:
                String username =
                        SharedPreferencesUtil.getInstance(FeedbackActivity.this).getStringValue(
                                " username");
                // The buffer holds "{account:" plus the name plus "}", so a user name of "amy"
                // gives "{account:amy}". A missing (null) name is appended as the text "null".
                StringBuffer ap = new StringBuffer(125);
                ap.append("{account:").append(username).append("}");   //拼装account字符串
                FeedbackManager feedbackManger = new FeedbackManager(FeedbackActivity.this);
                feedbackManger.feedback(ap.toString());
                break;
            case R.id.ll_back:
                finish();
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Views are handed to VpAux before the base class finishes its own teardown.
        destoryImageBackGround();
        super.onDestroy();
    }

    private void destoryImageBackGround() {

        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.feedback_call));
        VpAux.destroyView(findViewById(R.id.feedback_online));

    }

}
