/*
 * Shows a shop's level screen from the JSON passed in the "masterInfo" extra: experience value,
 * level name, a disabled seek bar at the experience percentage, and a hint text with a pointer
 * image placed above that bar position. AndroidAnnotations binds the views, then calls
 * onAfterView, which builds the top bar and runs initView; initView parses the JSON and hands the
 * hint text and percentage to initPoint for pixel placement. The seek-bar listener in initEvent
 * reuses the moveStep that initPoint computes.
 */
package com.talletia.weidian.activity;

import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.ZteUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_shop_level_2)
public class ShopLevelActivity2 extends BaseActivity {

    @ViewById
    TextView tv_text;
    @ViewById
    ImageView iv_pic;
    @ViewById
    ArrowItemView aiv_level_data;
    @ViewById
    ArrowItemView aiv_level_name;
    @ViewById
    SeekBar sb_progress;
    /**
     * Pixels per percentage point of the bar, set in initPoint and read by the seek-bar listener.
     */
    private float moveStep;
    private int screenWidth;
    private int marginLeft;

    @AfterViews
    protected void onAfterView() {
        // mContext must be set before initView, because initPoint passes it to ZteUtil.dip2px.
        mContext = this;
        initTopBar();
        initView();
    }

    private void initView() {
        String myshopStr = getIntent().getStringExtra("masterInfo");
        JSONObject myShopJsonObject;
        try {
            myShopJsonObject = new JSONObject(myshopStr);
            // Any missing key or wrong type throws JSONException, which is caught below, so the
            // views keep their layout defaults.
            int shopLevel = myShopJsonObject.getInt("experienceValue");
            String shopLevelName = myShopJsonObject.getString("levelName");
            int needPercentage = myShopJsonObject.getInt("needPercentage");
            int experiencePercentage = myShopJsonObject.getInt("experiencePercentage");

            aiv_level_data.setMiddleText(String.valueOf(shopLevel));
            aiv_level_name.setMiddleText(shopLevelName);
            sb_progress.setProgress(experiencePercentage);
            // Disabling the bar makes it display-only, so the user cannot move the shown progress.
            sb_progress.setEnabled(false);

            String pointTxt = getString(R.string.improve_level_point, needPercentage);
            initPoint(pointTxt, experiencePercentage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the pointer image at the progress position and shifts the text left if it would run
     * past the usable width.
     */
    private void initPoint(String text, int progress) {
        // The usable width is the display width minus the dip2px inset of 40.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth() - ZteUtil.dip2px(mContext, 40);
        int oppsiteWidth = screenWidth - ZteUtil.dip2px(mContext, 45);
        // Example: usable width 960 and inset 45 giving 825 leaves moveStep 8.25, so progress 40
        // puts the image at leftMargin 330.
        moveStep = (float)(oppsiteWidth)/100;
        marginLeft = (int) (moveStep * progress);
        tv_text.setText(text);

        LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
        ivParams.leftMargin = marginLeft;
        Log.d("fish", "iv_pic leftMargin: " + ivParams.leftMargin + "topMargin: " + ivParams.topMargin );
        iv_pic.setLayoutParams(ivParams);

        int tvXOffset = 0;
        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv_text.getLayoutParams();
        int tvWidth = getTextViewSize(text);
        // Example with text 300 wide and image 60 wide: at progress 40, 330+300+60=690 is within
        // 960, so the offset stays 0. At progress 90, marginLeft 742 gives 1102, which is wider.
        if ((marginLeft + tvWidth + ivParams.width) > screenWidth) {
            int tvX = screenWidth - tvWidth - ivParams.width - ZteUtil.dip2px(mContext, 30);
            // Continuing that example with a 90-pixel inset: tvX = 960-300-60-90 = 510, so the
            // offset is 510-742 = -232, a negative margin that pulls the text back inside.
            tvXOffset = tvX - marginLeft;
        }
        tvParams.leftMargin = tvXOffset;
        Log.d("fish", "tv_text : " + tvParams.leftMargin + "topMargin: " + tvParams.topMargin );
        tv_text.setLayoutParams(tvParams);
    }

    /**
     * Returns the pixel width of the text drawn with tv_text's own paint, truncated to int.
     */
    private int getTextViewSize(String text)
    {
        TextPaint textPaint = tv_text.getPaint();
        float textPaintWidth = textPaint.measureText(text);
        return (int) textPaintWidth;
    }

    private void initEvent() {
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Lays tv_text out directly at the progress position between tops 20 and 80, using
                // the moveStep from initPoint.
                tv_text.layout((int)(progress * moveStep), 20, screenWidth, 80);
            }
        });
    }

    private void initTopBar() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.profile_level));
    }
}
