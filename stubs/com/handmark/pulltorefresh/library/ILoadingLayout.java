/* Stand-in for Chris Banes' Android-PullToRefresh ILoadingLayout (not served by any registry): the
 * labels of a loading layout in its three states. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
