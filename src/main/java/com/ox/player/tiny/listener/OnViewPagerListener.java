/*
 * Page events: first layout done, a page released, a page selected.
 */
package com.ox.player.tiny.listener;

public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
