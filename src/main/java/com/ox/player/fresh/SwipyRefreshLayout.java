/*
 * Wraps one scrolling child and turns vertical drags at its edges into refreshes.
 * onInterceptTouchEvent decides once per gesture, at the first move past touch slop, whether the
 * drag is a pull from the top or the bottom edge. From then on onTouchEvent shows a progress bar
 * at that edge, scaled with distance if asked, and on release past 64 dp calls the listener with
 * the edge. The bar is created in onFinishInflate, so setRefreshing needs inflation to have
 * finished first.
 */
package com.ox.player.fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import xyz.doikki.videoplayer.util.PlayerUtils;

/** A pull past the threshold at an enabled edge that the child can't scroll past refreshes. */
public class SwipyRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /**
     * The smallest finger move, in pixels, before a drag counts as a pull.
     */
    private final int mTouchSlop;
    /**
     * 64 dp in pixels. A release beyond this distance refreshes, and a scaled indicator reaches
     * full size here.
     */
    private final int mThreshold;
    private ProgressBar mProgress;
    /**
     * TOP allows only pulls down from the top and BOTTOM only pulls up from the bottom. BOTH
     * allows either, since the checks only exclude the opposite value.
     */
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    /**
     * The edge of the current pull, or null while no pull has been decided. It is set on intercept
     * and cleared on down, up or cancel.
     */
    private SwipyRefreshLayoutDirection mPulling;
    private OnRefreshListener mListener;
    /**
     * Whether the indicator grows with the pull distance instead of appearing at full size.
     */
    private boolean mScale;
    /**
     * The y of the gesture's down event, from which both handlers measure the pull.
     */
    private float mDownY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = PlayerUtils.dp2px(context, 64);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the child so that it draws on top.
        mProgress = new ProgressBar(getContext());
        int size = PlayerUtils.dp2px(getContext(), 40);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        mProgress.setVisibility(GONE);
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Despite its name, this only turns distance-based scaling on or off.
     */
    public void setProgressViewOffset(boolean scale) {
        mScale = scale;
    }

    public void setRefreshing(boolean refreshing) {
        // Scale is reset because a short pull may have left the bar smaller than full size.
        mProgress.setScaleX(1);
        mProgress.setScaleY(1);
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // Each new gesture starts undecided.
            mPulling = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
            float dy = ev.getY() - mDownY;
            // Index 0 is the inflated child, because the progress bar was added after it. A child
            // must be present.
            View child = getChildAt(0);
            // With slop 16 px, a finger moving from y 100 to 130 gives dy 30. That becomes a top
            // pull only if the child cannot scroll further up.
            if (dy > mTouchSlop && mDirection != SwipyRefreshLayoutDirection.BOTTOM && !child.canScrollVertically(-1)) {
                mPulling = SwipyRefreshLayoutDirection.TOP;
            } else if (dy < -mTouchSlop && mDirection != SwipyRefreshLayoutDirection.TOP && !child.canScrollVertically(1)) {
                mPulling = SwipyRefreshLayoutDirection.BOTTOM;
            }
        }
        // Returning true once a pull is decided takes the rest of the gesture away from the child.
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No pull is in progress, so the event is not consumed.
        if (mPulling == null) {
            return false;
        }
        // The absolute distance lets both edges share one threshold.
        float pulled = Math.abs(ev.getY() - mDownY);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            ((LayoutParams) mProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
                    | (mPulling == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM);
            mProgress.setVisibility(VISIBLE);
            // With a threshold of 128 px, a 64 px pull gives scale 0.5. Any pull beyond the
            // threshold is capped at 1.
            float scale = mScale ? Math.min(1f, pulled / mThreshold) : 1f;
            mProgress.setScaleX(scale);
            mProgress.setScaleY(scale);
            // Relayout is needed for the gravity changed on the existing LayoutParams to take
            // effect.
            mProgress.requestLayout();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancel never refreshes. Releasing after 100 px against a 128 px threshold hides
            // the bar without calling the listener.
            boolean refresh = action == MotionEvent.ACTION_UP && pulled > mThreshold;
            // On a refresh the bar stays visible at full size until the owner calls
            // setRefreshing(false).
            setRefreshing(refresh);
            if (refresh && mListener != null) {
                mListener.onRefresh(mPulling);
            }
            mPulling = null;
        }
        return true;
    }
}
