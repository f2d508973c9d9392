/*
 * Adds a refresh header as list row 0 and drives it through four states (tap, pull, release,
 * refreshing) from header clicks and touch events. The constructor inflates the header and wires
 * its click. onTouchEvent records where a touch went down, switches between pull and release while
 * the first row is visible, and on lift either refreshes or falls back to tap. setState is the one
 * place that updates the header's progress bar, arrow and label together. refresh() enters
 * REFRESHING before calling the listener, and the header stays there until onRefreshComplete().
 */
package cn.m15.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A ListView whose first row (position 0) is a refresh header: tapping it, or pulling the list
 * down past it and letting go, calls the OnRefreshListener; onRefreshComplete() resets it.
 */
public class PullToRefreshListView extends ListView {

    /**
     * Values held only in mRefreshState; every change goes through setState so the header views
     * always match the current value.
     */
    private static final int TAP_TO_REFRESH = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private OnRefreshListener mOnRefreshListener;
    private final RelativeLayout mRefreshView;
    private final TextView mRefreshViewText;
    private final ImageView mRefreshViewImage;
    private final ProgressBar mRefreshViewProgress;
    /**
     * While this is REFRESHING, header taps and drags leave the state alone until
     * onRefreshComplete() resets it.
     */
    private int mRefreshState = TAP_TO_REFRESH;
    /**
     * Y of the latest ACTION_DOWN, the origin against which each move measures the pull distance.
     */
    private float mDownY;

    /** Called when the list is to be refreshed. */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is false because addHeaderView attaches it below; the cast requires the
        // layout's root to be a RelativeLayout.
        mRefreshView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
        mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
        mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
        mRefreshView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Keeps a second tap from calling onRefresh again while a refresh is still
                // running.
                if (mRefreshState != REFRESHING) {
                    refresh();
                }
            }
        });
        // Done in the constructor, so it precedes any setAdapter call and the header is always
        // adapter position 0.
        addHeaderView(mRefreshView);
        setState(TAP_TO_REFRESH);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /** Resets the header once the refresh has finished. */
    public void onRefreshComplete() {
        // Does not call the listener; it only returns the header to its tap label and hides the
        // progress bar and arrow.
        setState(TAP_TO_REFRESH);
    }

    private void setState(int state) {
        mRefreshState = state;
        mRefreshViewProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        // The arrow shows only while dragging and is flipped 180 degrees once the pull has gone
        // far enough to refresh on release.
        mRefreshViewImage.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
        mRefreshViewImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
        mRefreshViewText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
                : state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
                : state == PULL_TO_REFRESH ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_tap_label);
    }

    private void refresh() {
        // The state is set before the listener runs, so a listener that calls onRefreshComplete
        // synchronously ends in TAP_TO_REFRESH; in the reverse order the header would stay stuck
        // on refreshing.
        setState(REFRESHING);
        // With no listener the header still shows refreshing until onRefreshComplete is called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Only reacts while the header row is the first visible position; drags further down
            // the list leave the state unchanged.
            if (mRefreshState != REFRESHING && getFirstVisiblePosition() == 0) {
                // Past means the finger is more than one header height below the down point and
                // the header's top is not above the list. Example: header 60px, down at 100, move
                // to 170 gives 70 > 60, so RELEASE; moving back to 150 gives 50, so PULL again.
                boolean past = event.getY() - mDownY > mRefreshView.getHeight() && mRefreshView.getTop() >= 0;
                setState(past ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Lifting past the threshold refreshes; lifting short of it cancels back to tap; a
            // lift in any other state changes nothing.
            if (mRefreshState == RELEASE_TO_REFRESH) {
                refresh();
            } else if (mRefreshState == PULL_TO_REFRESH) {
                setState(TAP_TO_REFRESH);
            }
            break;
        }
        // The event always reaches ListView as well, so scrolling and item clicks keep working,
        // and its result is returned.
        return super.onTouchEvent(event);
    }
}
