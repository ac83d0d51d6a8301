package com.ox.player.fresh;

import android.content.Context;
import android.util.AttributeSet;

/** The refresh layout around the full-screen pager. */
public class BothSwipeRefresh extends SwipyRefreshLayout {
    public BothSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
