// Stand-in for PullToRefreshAdapterViewBase of the Android-PullToRefresh library
// (com.handmark.pulltorefresh): the pull view around a list or grid. Public, so that the app's
// ui.widget.PullToRefreshGridViewHeaderAndFooter can extend it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        // The empty view is only handed to the inner view, which shows or hides it; the library
        // also moves it into its own layout, so here it must already sit in the view tree to
        // appear.
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    private boolean isEmpty() {
        T view = getRefreshableView();
        return view.getAdapter() == null || view.getAdapter().isEmpty();
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        if (isEmpty()) {
            return true;
        }
        View first = view.getChildAt(0);
        return view.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (isEmpty()) {
            return true;
        }
        int last = view.getLastVisiblePosition();
        View lastChild = view.getChildAt(last - view.getFirstVisiblePosition());
        return last >= view.getCount() - 1 && lastChild != null
                && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
