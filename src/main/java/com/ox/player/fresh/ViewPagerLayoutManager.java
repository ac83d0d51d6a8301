/*
 * Pages through items one at a time with a PagerSnapHelper and reports page events to an
 * OnViewPagerListener. onInitComplete fires after a layout that leaves exactly one child, at most
 * once per scrollToPosition. A page is reported as selected when scrolling goes idle, with its
 * snapped position and a last-item flag. A detached child is reported as released, with a
 * direction taken from the sign of the latest scroll delta.
 */
package com.ox.player.fresh;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ox.player.tiny.listener.OnViewPagerListener;

public class ViewPagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mListener;
    /**
     * The latest dx or dy handed to a scroll. Zero or positive means movement toward later items.
     */
    private int mDrift;
    /**
     * Stays true from creation, or from the last scrollToPosition, until a single-child layout
     * with a listener present. Detaches are not reported while it is true.
     */
    private boolean mInitPending = true;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Snapping begins only once the layout manager is attached to its RecyclerView.
        mSnapHelper.attachToRecyclerView(view);
        // This registration is what routes child detaches to onChildViewDetachedFromWindow.
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void scrollToPosition(int position) {
        mInitPending = true;
        super.scrollToPosition(position);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // If no listener is set yet, the flag stays true, so init is reported on a later
        // single-child layout once a listener exists.
        if (mInitPending && getChildCount() == 1 && mListener != null) {
            mInitPending = false;
            mListener.onInitComplete();
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    /** Pages detached by the layout after scrollToPosition are not releases. */
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (mListener != null && !mInitPending) {
            // Swiping to the next page with dy 35 reports isNext true, together with the detached
            // view's adapter position.
            mListener.onPageRelease(mDrift >= 0, getPosition(view));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The snap view is the child the helper would settle on.
        View view = mSnapHelper.findSnapView(this);
        if (state == RecyclerView.SCROLL_STATE_IDLE && view != null && mListener != null) {
            int position = getPosition(view);
            // With 10 items, position 9 reports isBottom true.
            mListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is stored before scrolling so that children detached during this scroll
        // already see its direction.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
