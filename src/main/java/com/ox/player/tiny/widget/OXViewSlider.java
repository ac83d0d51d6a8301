/*
 * Turns horizontal drags on a view into a slide. The host forwards touch events to onTouch, which
 * moves the view with the finger once a drag is recognised. On release it either reports
 * completion or animates the view back. The allowed directions are fixed at construction.
 */
package com.ox.player.tiny.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OXViewSlider {
    public interface OnSliderListener {
        void onComplete();

        /** x is the offset, state the MotionEvent action, code 2 sliding right and 3 left. */
        void onSliding(float x, int state, int code);
    }

    private final View mView;
    private final boolean mRightSlide;
    private final boolean mLeftSlide;
    private final int mTouchSlop;
    private OnSliderListener mListener;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;

    public OXViewSlider(View view, boolean rightSlide, boolean leftSlide) {
        mView = view;
        mRightSlide = rightSlide;
        mLeftSlide = leftSlide;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setOnSliderListener(OnSliderListener listener) {
        mListener = listener;
    }

    public boolean onTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            mSliding = false;
            return false;
        }
        float dx = ev.getRawX() - mDownX;
        // A slide starts on a move past the touch slop that is more horizontal than vertical and
        // goes in an allowed direction. Until then, events are left for other handlers.
        if (!mSliding && action == MotionEvent.ACTION_MOVE && Math.abs(dx) > mTouchSlop
                && Math.abs(dx) > Math.abs(ev.getRawY() - mDownY) && (dx > 0 ? mRightSlide : mLeftSlide)) {
            mSliding = true;
        }
        if (!mSliding) {
            return false;
        }
        // Clamps out a forbidden direction: with only right allowed, -30 becomes 0 and 50 stays
        // 50.
        dx = mRightSlide ? dx : Math.min(dx, 0);
        dx = mLeftSlide ? dx : Math.max(dx, 0);
        mView.setTranslationX(dx);
        if (mListener != null) {
            mListener.onSliding(dx, action, dx > 0 ? 2 : 3);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSliding = false;
            // A release past a third of the width completes, for example beyond 300 px on a 900 px
            // view. A cancel or a shorter drag springs back. On completion the view stays offset.
            if (action == MotionEvent.ACTION_UP && Math.abs(dx) > mView.getWidth() / 3f) {
                if (mListener != null) {
                    mListener.onComplete();
                }
            } else {
                mView.animate().translationX(0);
            }
        }
        return true;
    }
}
