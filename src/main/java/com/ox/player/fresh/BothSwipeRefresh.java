/*
 * A SwipyRefreshLayout that can be inflated from XML, with no behavior of its own.
 */
package com.ox.player.fresh;

import android.content.Context;
import android.util.AttributeSet;

public class BothSwipeRefresh extends SwipyRefreshLayout {
    public BothSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
