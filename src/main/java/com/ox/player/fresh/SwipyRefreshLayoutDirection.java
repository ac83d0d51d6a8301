package com.ox.player.fresh;

/** The edges a pull may start from. */
public enum SwipyRefreshLayoutDirection {
    TOP, BOTTOM, BOTH
}
