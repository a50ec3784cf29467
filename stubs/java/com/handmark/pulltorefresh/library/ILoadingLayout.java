// Stand-in for ILoadingLayout of the Android-PullToRefresh library (com.handmark.pulltorefresh):
// the labels of the pull header and footer, as this app sets them.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
