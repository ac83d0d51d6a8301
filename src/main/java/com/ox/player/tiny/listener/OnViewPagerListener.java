package com.ox.player.tiny.listener;

public interface OnViewPagerListener {
    /** A layout left exactly one page attached: the first layout, or one after scrollToPosition. */
    void onInitComplete();

    /** A page was detached; isNext tells the direction of the last scroll. */
    void onPageRelease(boolean isNext, int position);

    /** A scroll settled on a page. */
    void onPageSelected(int position, boolean isBottom);
}
