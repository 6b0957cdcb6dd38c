/* Stand-in for Chris Banes' Android-PullToRefresh LoadingLayout (not served by any registry): the
 * header or footer of a pull-to-refresh view, inflated from pull_to_refresh_header_vertical. It is
 * collapsed while idle, grows with the pull (showing the pull or release label) and shows the
 * refreshing label and a progress spinner while refreshing. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.myapi.R;

class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final boolean end;
    private final View inner;
    private final TextView text;
    private final View image;
    private final View progress;
    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;
    private int state;

    LoadingLayout(Context context, boolean end) {
        super(context);
        this.end = end;
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        inner = findViewById(R.id.fl_inner);
        text = (TextView) findViewById(R.id.pull_to_refresh_text);
        image = findViewById(R.id.pull_to_refresh_image);
        progress = findViewById(R.id.pull_to_refresh_progress);
        pullLabel = context.getString(end ? R.string.pull_to_refresh_from_bottom_pull_label
                : R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getString(end ? R.string.pull_to_refresh_from_bottom_release_label
                : R.string.pull_to_refresh_release_label);
        refreshingLabel = context.getString(end ? R.string.pull_to_refresh_from_bottom_refreshing_label
                : R.string.pull_to_refresh_refreshing_label);
        reset();
    }

    void reset() {
        state = STATE_RESET;
        setInnerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        inner.setVisibility(GONE);
        showLabel();
    }

    /** Shows the layout at height px of pull; release says the pull is far enough to refresh. */
    void pull(int height, boolean release) {
        state = release ? STATE_RELEASE : STATE_PULL;
        setInnerHeight(height);
        inner.setVisibility(VISIBLE);
        showLabel();
    }

    void refreshing() {
        state = STATE_REFRESHING;
        setInnerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        inner.setVisibility(VISIBLE);
        showLabel();
    }

    /** The height the layout takes now: 0 while idle, else the pull or its natural height. */
    int getShownHeight() {
        if (inner.getVisibility() != VISIBLE) {
            return 0;
        }
        if (inner.getLayoutParams().height >= 0) {
            return inner.getLayoutParams().height;
        }
        inner.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return inner.getMeasuredHeight();
    }

    boolean isReleaseState() {
        return state == STATE_RELEASE;
    }

    private void setInnerHeight(int height) {
        ViewGroup.LayoutParams lp = inner.getLayoutParams();
        lp.height = height;
        inner.setLayoutParams(lp);
    }

    private void showLabel() {
        text.setText(state == STATE_REFRESHING ? refreshingLabel : state == STATE_RELEASE ? releaseLabel : pullLabel);
        image.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
        // The arrow points the way to pull, and turns round once letting go would refresh.
        image.setRotation(end != (state == STATE_RELEASE) ? 180 : 0);
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        showLabel();
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        showLabel();
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        showLabel();
    }
}
