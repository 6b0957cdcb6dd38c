/* Stand-in for the pull-to-refresh SwipeMenuListView (not served by any registry; built on Chris
 * Banes' Android-PullToRefresh and baoyz' SwipeMenuListView): the swipe-menu settings go to the
 * inner list. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class CPullToRefreshListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public CPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        getRefreshableView().setMenuCreator(menuCreator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        getRefreshableView().setOnMenuItemClickListener(listener);
    }
}
