/* Stand-in for Chris Banes' Android-PullToRefresh PullToRefreshAdapterViewBase (not served by any
 * registry): pull-to-refresh around an AbsListView. For a ListView the header loading layout is the
 * list's one header view (ahead of the data, so data row i sits at list position i + 1) and the
 * footer loading layout its footer view. The adapter, click and scroll listeners go to the list;
 * the empty view is shown over the list while the adapter is empty. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    /** Set while the superclass constructor places the loading layouts. */
    private LoadingLayout footer;
    private boolean keepFooterInSight;
    private ListAdapter adapter;
    private View emptyView;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (keepFooterInSight) {
                    keepFooterInSight = false;
                    scrollFooterIntoSight();
                }
            }
        });
    }

    @Override
    protected void addLoadingLayouts(View header, View footer) {
        if (getRefreshableView() instanceof ListView) {
            ListView listView = (ListView) getRefreshableView();
            listView.addHeaderView(header, null, false);
            listView.addFooterView(footer, null, false);
            this.footer = (LoadingLayout) footer;
        } else {
            super.addLoadingLayouts(header, footer);
        }
    }

    /**
     * The header sits at the top of the list and grows downwards by itself; after the footer has
     * grown, the next layout is followed by a scroll that brings it into sight.
     */
    @Override
    protected void onLoadingLayoutChanged(boolean end) {
        if (end && footer != null) {
            keepFooterInSight = true;
        }
    }

    private void scrollFooterIntoSight() {
        T view = getRefreshableView();
        if (view.getChildCount() == 0) {
            return;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        int overflow = last.getBottom() - (view.getHeight() - view.getPaddingBottom());
        if (view.getLastVisiblePosition() < view.getCount() - 1) {
            overflow += footer.getShownHeight();
        }
        if (overflow > 0) {
            view.scrollListBy(overflow);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The loading header (position 0) has no height while idle, so the list may show row 1 first.
        if (view.getFirstVisiblePosition() > 1) {
            return false;
        }
        View first = view.getChildAt(0);
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // The loading footer (last position) has no height while idle, so it may lie just outside.
        if (view.getLastVisiblePosition() < view.getCount() - 2) {
            return false;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        getRefreshableView().setAdapter(adapter);
        updateEmptyView();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /** Shows emptyView centred over the list while the adapter has no rows. */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (this.emptyView != null) {
            wrapper.removeView(this.emptyView);
        }
        this.emptyView = emptyView;
        if (emptyView != null) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(adapter == null || adapter.isEmpty() ? VISIBLE : GONE);
        }
    }
}
