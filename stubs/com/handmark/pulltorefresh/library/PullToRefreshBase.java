// Stand-in for the Android-PullToRefresh library's PullToRefreshBase (1.x-style API): a layout around a refreshable view that
// reports a pull down at the top (mode 1) or a pull up at the end (mode 2) to its OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    public static final int MODE_PULL_UP_TO_REFRESH = 2;

    /** Distance, in dp, that a pull must cover before it refreshes. */
    static final int PULL_DISTANCE_DP = 48;

    public interface OnRefreshListener {
        void onRefresh(int currMode);
    }

    private final T refreshableView;
    private final float pullDistance;
    private OnRefreshListener onRefreshListener;
    private boolean pullEnabled = true;
    private boolean refreshing;
    private boolean tracking;
    private float anchorY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its end. */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Switches pulling off or on. */
    public void setPullToRefreshEnabled(boolean enable) {
        pullEnabled = enable;
    }

    public boolean isPullToRefreshEnabled() {
        return pullEnabled;
    }

    /** Ends the refresh that a pull started; pulls are taken again. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = pullEnabled && !refreshing;
                anchorY = event.getY();
                return handled || tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking) trackPull(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return handled;
    }

    private void trackPull(float y) {
        float dy = y - anchorY;
        int pull = dy > 0 ? MODE_PULL_DOWN_TO_REFRESH : MODE_PULL_UP_TO_REFRESH;
        boolean ready = pull == MODE_PULL_DOWN_TO_REFRESH ? isReadyForPullDown() : isReadyForPullUp();
        if (!pullEnabled || refreshing || !ready) {
            anchorY = y;   // the pull counts only from where the view reached its edge
        } else if (Math.abs(dy) >= pullDistance) {
            tracking = false;
            refreshing = true;
            if (onRefreshListener != null) onRefreshListener.onRefresh(pull);
        }
    }
}
