// Stand-in for PullToRefreshBase of the Android-PullToRefresh library (com.handmark.pulltorefresh),
// written from this app's calls: a view that wraps a scrolling view, shows a header (pull down at
// the top) or footer (pull up at the end) and calls its refresh listener when the pull is released.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * The library's State also has MANUAL_REFRESHING and OVERSCROLLING; here a refresh started by
     * setRefreshing goes straight to REFRESHING, as a released pull does.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final LoadingLayout mHeader, mFooter;
    private final int mTouchSlop, mLoadingHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    /**
     * Scrolling while refreshing starts enabled here, unlike the library, where it defaults to
     * false so that touches are blocked until the refresh completes.
     */
    private boolean mFromStart, mBeingDragged, mScrollingWhileRefreshing = true;
    private float mInitialY;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // The library's own XML attributes (mode and the like) are not read here; the mode starts
        // as PULL_FROM_START and changes only through setMode.
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        mLoadingHeight = mHeader.dp(60);
        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view takes the XML attributes (divider, columns...) but not the id or visibility.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        setMode(mMode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Views declared inside this one in XML go into the refreshable view (e.g. a ScrollView's content). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            // When the refreshable view is not a ViewGroup, the child is added to this layout
            // here, while the library throws UnsupportedOperationException.
            super.addView(child, index, params);
        }
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mHeader.setVisibility(mode.showStart() ? View.VISIBLE : View.INVISIBLE);
        mFooter.setVisibility(mode.showEnd() ? View.VISIBLE : View.INVISIBLE);
        if (mState != State.REFRESHING) {
            reset();
        }
    }

    public State getState() {
        return mState;
    }

    /** While refreshing, the end that was pulled; otherwise the mode. */
    public Mode getCurrentMode() {
        return mState != State.REFRESHING ? mMode : mFromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshing = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                mHeader.setPullLabel(label);
                mFooter.setPullLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                mHeader.setReleaseLabel(label);
                mFooter.setReleaseLabel(label);
            }
        };
    }

    /** Starts a refresh as a pull would, from the start if the mode allows it, else from the end. */
    public void setRefreshing() {
        if (mMode != Mode.DISABLED && mState != State.REFRESHING) {
            mFromStart = mMode.showStart();
            refresh();
        }
    }

    public void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            reset();
        }
    }

    private void reset() {
        mBeingDragged = false;
        setState(State.RESET);
        smoothScrollTo(0);
    }

    private void refresh() {
        setState(State.REFRESHING);
        smoothScrollTo(mFromStart ? -mLoadingHeight : mLoadingHeight);
        // The listener is called at once, while the 200 ms scroll to the header or footer is still
        // running; the library calls it when that scroll has finished.
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (mFromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        mHeader.show(state);
        mFooter.show(state);
    }

    private void smoothScrollTo(int y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Whether a vertical move of dy may start a pull; sets the direction. */
    private boolean canPull(float dy) {
        // Only the vertical distance is checked, whereas the library by default also requires the
        // vertical move to be larger than the horizontal one before a pull starts.
        if (mState == State.REFRESHING || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mMode.showStart() && isReadyForPullStart()) {
            mFromStart = true;
        } else if (dy < 0 && mMode.showEnd() && isReadyForPullEnd()) {
            mFromStart = false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        if (mState == State.REFRESHING && !mScrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && canPull(ev.getY() - mInitialY)) {
                    mInitialY = ev.getY();
                    mBeingDragged = true;
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        if (mState == State.REFRESHING && !mScrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch, e.g. over an empty list.
                mInitialY = ev.getY();
                return (mMode.showStart() && isReadyForPullStart()) || (mMode.showEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && canPull(ev.getY() - mInitialY)) {
                    mInitialY = ev.getY();
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    int pulled = Math.round((ev.getY() - mInitialY) / FRICTION);
                    int y = mFromStart ? Math.min(0, -pulled) : Math.max(0, -pulled);
                    scrollTo(0, y);
                    setState(Math.abs(y) >= mLoadingHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        refresh();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** The refreshable view fills this view; the header sits just above it and the footer just below. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mRefreshableView.measure(widthMeasureSpec, heightMeasureSpec);
        int w = resolveSize(mRefreshableView.getMeasuredWidth(), widthMeasureSpec);
        int h = resolveSize(mRefreshableView.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        mRefreshableView.measure(exactW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        int loading = MeasureSpec.makeMeasureSpec(mLoadingHeight, MeasureSpec.EXACTLY);
        mHeader.measure(exactW, loading);
        mFooter.measure(exactW, loading);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        mHeader.layout(0, -mLoadingHeight, w, 0);
        mRefreshableView.layout(0, 0, w, h);
        mFooter.layout(0, h, w, h + mLoadingHeight);
    }
}
