/* Stand-in for Chris Banes' Android-PullToRefresh PullToRefreshBase (not served by any registry): a
 * vertical container holding a refreshable view between a header and a footer loading layout.
 * Pulling down while the view is at its start (mode PULL_FROM_START or BOTH), or up while it is at
 * its end (PULL_FROM_END or BOTH), grows the loading layout; letting go past the threshold starts a
 * refresh and calls onPullDownToRefresh / onPullUpToRefresh. onRefreshComplete() ends it. The mode
 * can also come from the ptrMode attribute. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.myapi.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * This stub has no MANUAL_REFRESH_ONLY mode (0x4), which the library has, so a ptrMode of
         * 4 falls back to PULL_FROM_START here.
         */
        DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

        private final int intValue;

        Mode(int intValue) {
            this.intValue = intValue;
        }

        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.intValue == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull moves the layout by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int refreshThreshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean draggingFromEnd;
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            mode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
        }
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // In this stub, a refresh needs a pull of a fixed 60 dp. The library instead uses the
        // loading layout's own height.
        refreshThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        refreshableView = createRefreshableView(context, attrs);
        // The view was built from this view's attributes; it must not inherit a hidden state.
        refreshableView.setVisibility(VISIBLE);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        headerLayout = new LoadingLayout(context, false);
        footerLayout = new LoadingLayout(context, true);
        addLoadingLayouts(headerLayout, footerLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its start, so that a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its end, so that a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the loading layouts; by default above and below the refreshable view. */
    protected void addLoadingLayouts(View header, View footer) {
        addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called when the header (end false) or footer (end true) changed height for a pull or a refresh,
     * so that the refreshable view can keep it in sight.
     */
    protected void onLoadingLayoutChanged(boolean end) {
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        // This stub only stores the mode. The library also updates the loading layouts to match
        // it.
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing header and calls onPullDownToRefresh, as a pull down would. */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefresh(false);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.reset();
            footerLayout.reset();
        }
    }

    /** The labels of the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    headerLayout.setPullLabel(pullLabel);
                }
                if (includeEnd) {
                    footerLayout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) {
                    headerLayout.setRefreshingLabel(refreshingLabel);
                }
                if (includeEnd) {
                    footerLayout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) {
                    headerLayout.setReleaseLabel(releaseLabel);
                }
                if (includeEnd) {
                    footerLayout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    private void startRefresh(boolean fromEnd) {
        refreshing = true;
        (fromEnd ? footerLayout : headerLayout).refreshing();
        onLoadingLayoutChanged(fromEnd);
        if (onRefreshListener != null) {
            if (fromEnd) {
                onRefreshListener.onPullUpToRefresh(this);
            } else {
                onRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /** Starts a drag once the finger has moved past the slop the way the mode and the view allow. */
    private void checkStartDrag(MotionEvent ev) {
        if (refreshing) {
            return;
        }
        float dy = ev.getY() - initialY;
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            dragging = true;
            draggingFromEnd = false;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            dragging = true;
            draggingFromEnd = true;
        }
        if (dragging) {
            initialY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                } else {
                    float travel = draggingFromEnd ? initialY - ev.getY() : ev.getY() - initialY;
                    int height = Math.max(0, Math.round(travel / FRICTION));
                    (draggingFromEnd ? footerLayout : headerLayout).pull(height, height >= refreshThreshold);
                    onLoadingLayoutChanged(draggingFromEnd);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    LoadingLayout layout = draggingFromEnd ? footerLayout : headerLayout;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && layout.isReleaseState()) {
                        startRefresh(draggingFromEnd);
                    } else {
                        layout.reset();
                    }
                }
                return true;
        }
        return false;
    }
}
