// Stand-in for the loading header/footer of the Android-PullToRefresh library
// (com.handmark.pulltorefresh): a label with a spinner, built in code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ProgressBar mProgress;
    private final TextView mText;
    private CharSequence mPullLabel, mReleaseLabel;
    /**
     * The refreshing label is fixed here and no setter changes it, unlike the library, whose
     * loading layouts also take a refreshing label through ILoadingLayout.
     */
    private final CharSequence mRefreshingLabel = "正在加载...";
    private PullToRefreshBase.State mState;

    LoadingLayout(Context context, boolean start) {
        super(context);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
        mText = new TextView(context);
        mText.setTextColor(Color.DKGRAY);
        mText.setPadding(dp(8), 0, 0, 0);
        addView(mText);
        mPullLabel = start ? "下拉刷新" : "上拉加载更多";
        mReleaseLabel = start ? "松开刷新" : "松开加载";
        show(PullToRefreshBase.State.RESET);
    }

    int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    void show(PullToRefreshBase.State state) {
        mState = state;
        boolean refreshing = state == PullToRefreshBase.State.REFRESHING;
        mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mText.setText(refreshing ? mRefreshingLabel
                : state == PullToRefreshBase.State.RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
        show(mState);
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
        show(mState);
    }
}
