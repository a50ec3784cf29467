// Stand-in for PullToRefreshListView of the Android-PullToRefresh library
// (com.handmark.pulltorefresh): a ListView that refreshes when pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // As in the library, the loading header is the list's first row, so list positions start at 1.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
